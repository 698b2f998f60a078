/*
 * Shows a discount badge in a FrameLayout. init sets the background, inflates the content and
 * rotates the title by 45 degrees. setDeliveryDiscountPercent writes a two-line label: a large
 * "-N%" over a small uppercase delivery word. Both draw and dispatchDraw mirror the canvas about
 * the view's centre whenever isFlipHorizontally is true.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;

public class MainFragmentCurrentProductSubscriptionBadge extends FrameLayout {
    @BindView(R.id.text_title)
    TextView textTitle;

    private boolean isFlipHorizontally;

    public MainFragmentCurrentProductSubscriptionBadge(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.weekly_drop_subscription_badge_bg);

        LayoutInflater.from(getContext()).inflate(R.layout.weekly_drop_subscription_badge, this);
        ButterKnife.bind(this);

        // Rotation uses the title's default pivot, its centre.
        textTitle.setRotation(45f);
    }

    public void setDeliveryDiscountPercent(int discountPercent) {
        // e.g. 15 becomes "-15%" at 15dp, then a new line, then the uppercased string at 9dp; the
        // number is formatted by Formatter.formatIntegerNumber.
        textTitle.setText(new SpannedStringBuilder(getContext())
                .setTextSizeDp(15)
                .append("-").append(Formatter.formatIntegerNumber(discountPercent)).append("%")
                .unsetTextSize()
                .appendNewLine()
                .setTextSizeDp(9)
                .append(getContext().getString(R.string.weekly_drop_main_subscription_badge_delivery).toUpperCase())
                .build());
    }

    @Override
    public void draw(Canvas canvas) {
        if (isFlipHorizontally) {
            canvas.save();
            // Scaling x by -1 about the centre mirrors left and right; the matching restore keeps
            // the transform from leaking past this view.
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }

        super.draw(canvas);

        if (isFlipHorizontally) {
            canvas.restore();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls dispatchDraw, so on that path the children are mirrored twice, which
        // cancels out, while the background stays mirrored.
        if (isFlipHorizontally) {
            canvas.save();
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }

        super.dispatchDraw(canvas);

        if (isFlipHorizontally) {
            canvas.restore();
        }
    }
}
