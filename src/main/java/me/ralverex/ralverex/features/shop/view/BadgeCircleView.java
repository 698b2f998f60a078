/*
 * A circular count badge: a BadgeCircleDrawable background behind a TextView inflated from
 * badge_count. setCount ignores unchanged values. Otherwise it shows or hides the badge and can
 * play a scale pulse that resizes the drawable and the text together, starting from
 * defaultDiameter. Subclasses may delay that pulse by overriding getDelayBeforeAnimate. The
 * delayed run is posted to the main thread and cancelled whenever the count changes again.
 */
package me.ralverex.ralverex.features.shop.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.BadgeCircleDrawable;
import me.ralverex.ralverex.features.common.view.utils.UpdateListener;
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData;
import me.ralverex.ralverex.utils.CommonUtils;

public class BadgeCircleView extends FrameLayout {
    @BindView(R.id.text_count)
    TextView textCount;
    private BadgeCircleDrawable background;
    private ValueAnimatorWithData animator;
    private int defaultDiameter;
    /**
     * Null and 0 both hide the badge.
     */
    private Integer count;

    /**
     * Kept as a single instance so removeCallbacksOnMainThread can cancel a delayed animation.
     */
    private final Runnable animateRunnable = () -> setCountStaff(true);

    public BadgeCircleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.badge_count, this, true);
        ButterKnife.bind(this);
        background = new BadgeCircleDrawable(getContext());
        // The base diameter is 20dp until setDiameter replaces it. update() always recomputes
        // from it.
        defaultDiameter = CommonUtils.dpToPx(getContext(), 20);
        background.setDiameter(defaultDiameter);
        // The badge stays hidden until a non-zero count is set.
        setBackground(null);
        textCount.setVisibility(View.GONE);
    }

    public void setDiameter(int diameter) {
        // Also becomes the base that animation scales are applied to.
        defaultDiameter = diameter;
        background.setDiameter(diameter);
    }

    public void setColor(@ColorInt int color) {
        background.setColor(color);
    }

    public void setCount(Integer newCount, boolean animateIfNeeded) {
        // An equal count, or null on both sides, returns early, so repeating a count never
        // restarts the pulse.
        if (CommonUtils.isObjectsBothNullOrEquals(count, newCount)) return;

        count = newCount;
        // Drops a delayed animation queued for an earlier count.
        CommonUtils.removeCallbacksOnMainThread(animateRunnable);

        if (animateIfNeeded) {
            Integer delayBeforeAnimate = getDelayBeforeAnimate();
            // A null delay animates at once.
            if (delayBeforeAnimate == null) setCountStaff(true);
            else CommonUtils.postToMainThread(animateRunnable, delayBeforeAnimate);
        }
        else setCountStaff(false);
    }

    public Integer getCount() {
        return count;
    }

    @SuppressLint("SetTextI18n")
    private void setCountStaff(boolean animate) {
        // A running pulse is cancelled first so its frames do not overwrite the new state.
        if (animator != null) animator.cancel();
        if (count == null || count == 0) {
            setBackground(null);
            textCount.setVisibility(View.GONE);
        } else {
            setBackground(background);
            textCount.setVisibility(View.VISIBLE);
            // The display is capped at 99, so a count of 150 shows "99".
            textCount.setText(Integer.toString(count > 99 ? 99 : count));
            if (animate) {
                // Keyframes 1, 1.55, 0.8, 1 make the badge overshoot, shrink, then settle at
                // normal size.
                animator = ValueAnimatorWithData.ofFloat(1000, new Listener(), 1f, 1.55f, .8f, 1f);
                animator.start();
            }
            else update(1f);
        }
    }

    private void update(float scale) {
        // Recomputed from defaultDiameter on each frame. Example: 20dp at scale 1.55 gives 31dp,
        // and the int cast truncates the pixel value.
        background.setDiameter((int) (defaultDiameter * scale));
        textCount.setScaleX(scale);
        textCount.setScaleY(scale);
    }

    @Nullable
    protected Integer getDelayBeforeAnimate() {
        // Null means animate without delay. Subclasses return a delay instead.
        return null;
    }

    private class Listener extends UpdateListener {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            update(scale);
        }
    }
}
