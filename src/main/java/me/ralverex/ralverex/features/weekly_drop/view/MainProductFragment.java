/*
 * Shows one weekly-drop product in a screen whose header image morphs from a source ImageView's
 * on-screen rectangle into the header slot, and morphs back when the screen is closed or dragged
 * down. One value, fraction, drives the whole effect: at 0 the views sit on the source rectangle,
 * and at 1 they sit at their laid-out places. setFraction applies that value to the header bounds,
 * the control offsets, the alphas and the background color. The entry animation runs it from 0 to
 * 1, while close and drag-release run it toward 0 or back to 1. While anything moves, the pager is
 * swapped for imageDummy, which holds a static copy of the current image. The presenter is told
 * onShown, onHideStart and onHidden, and it fills the content through the public setters.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.transition.TransitionViewUtils;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import java.math.BigDecimal;
import java.util.Calendar;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.view.BaseFragment;
import me.ralverex.ralverex.features.common.view.ImageViewPagerAdapterUrls;
import me.ralverex.ralverex.features.common.view.utils.Formatter;
import me.ralverex.ralverex.features.common.view.utils.ImageUtils;
import me.ralverex.ralverex.features.common.view.utils.UpdateListener;
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.shop.view.ProductPlaceholderDrawable;
import me.ralverex.ralverex.features.weekly_drop.presenter.MainProductPresenter;
import me.ralverex.ralverex.features.weekly_drop.presenter.MainProductPresenterInterface;
import me.ralverex.ralverex.utils.ColorUtils;
import me.ralverex.ralverex.utils.CommonUtils;

/**
 * viewContent is given this fragment as its listener in onViewBound.
 */
public class MainProductFragment extends BaseFragment implements MainProductFragmentLayout.Listener {
    @BindView(R.id.view_content)
    MainProductFragmentLayout viewContent;
    @BindView(R.id.view_header)
    ViewGroup viewHeader;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_subtotal_price)
    TextView textSubtotalPrice;
    @BindView(R.id.text_price)
    TextView textPrice;
    @BindView(R.id.text_description)
    TextView textDescription;
    @BindView(R.id.view_counter)
    CounterViewFull viewCounter;
    @BindView(R.id.view_get_free_product)
    View viewGetFreeProduct;
    @BindView(R.id.image_get_free_product)
    ImageView imageGetFreeProduct;
    @BindView(R.id.text_get_free_product)
    TextView textGetFreeProduct;
    @BindView(R.id.image_thumb_button_left)
    ImageView imageThumbButtonLeft;
    @BindView(R.id.image_thumb_button_right)
    ImageView imageThumbButtonRight;
    @BindView(R.id.view_bottom_shadow)
    View viewBottomShadow;
    @BindView(R.id.view_indicators)
    ViewGroup viewIndicators;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.image_dummy)
    ImageView imageDummy;
    @BindView(R.id.scroll)
    NestedScrollView scroll;
    @BindView(R.id.view_badge)
    SpecialPriceBadgeView viewSpecialBadge;
    @BindView(R.id.view_subscription_badge)
    MainFragmentCurrentProductSubscriptionBadge viewSubscriptionBadge;
    @BindView(R.id.button_close)
    ImageView buttonClose;

    /**
     * Kept with its concrete interface type by createPresenter so that the lifecycle callbacks
     * (onShown, onHideStart, onHidden) can be sent to it.
     */
    private MainProductPresenterInterface presenter;

    private ImageViewPagerAdapterUrls pagerAdapter;
    /**
     * Source image from the previous screen. When it is null, the fragment appears without the
     * morph and calls presenter.onShown directly in onViewBound.
     */
    private ImageView imageView;
    /**
     * Captured when the source image is set, so the dummy and the matching pager page can show the
     * image at once without reloading it.
     */
    private Drawable initialDrawable;

    /**
     * The single running animation, if any. abortAnimator cancels and clears it, and each end
     * callback nulls it.
     */
    private ValueAnimatorWithData animator;
    /**
     * Null until setFraction first runs; animateCloseRunnable treats null as fully shown (1).
     */
    private Float fraction = null;
    /**
     * start* fields hold the source image's size and position, and end* fields hold the header's;
     * setFraction interpolates between them.
     */
    private int startWidth;
    private int startHeight;
    private int startX;
    private int startY;
    private int endWidth;
    private int endHeight;
    private int endX;
    private int endY;
    /**
     * Badge translations at fraction 0 and 1, filled by updateSpecialBadgeStartEndPositions.
     */
    private int specialBadgeStartX;
    private int specialBadgeStartY;
    private int specialBadgeEndX;
    private int specialBadgeEndY;
    /**
     * Becomes true once a downward drag at scroll top passes hideScrollThreshold; from then on,
     * touch moves drive the fraction.
     */
    private boolean scrollStarted;
    /**
     * Set on ACTION_DOWN and reset to the current y when the drag crosses the threshold. The
     * fraction therefore starts at 1 instead of jumping by the threshold distance.
     */
    private float startScrollY;
    /**
     * Drag distance capped at maxScrollDistance; the fraction is 1 - distance / max, so 150dp of
     * 300dp gives 0.5.
     */
    private float scrollDistance;
    /**
     * Source bottom minus header bottom. Its sign picks which branch setFraction uses to move the
     * layout.
     */
    private int bottomScrollTranslation;
    /**
     * These flags make checkClickWithoutScroll swallow touches and clicks while the show or hide
     * morph is running.
     */
    private boolean isShowAnimationStarted;
    private boolean isHideAnimationStarted;
    /**
     * These sizes are converted from dp once, through the application context, when the fragment
     * is constructed.
     */
    private final int headerMinHeight = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 180);
    private final float headerOutlineRadiusMax = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 16);
    private final float maxScrollDistance = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 300);
    private final float hideScrollThreshold = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 100);
    /**
     * Read by the header outline provider and lowered by updateScroll from headerOutlineRadiusMax
     * to 0 as the header collapses.
     */
    private float headerOutlineRadius;

    @Override
    protected MainProductPresenterInterface createPresenter() {
        // Stores the instance as well as returning it, so this class keeps its own typed
        // reference.
        return presenter = new MainProductPresenter();
    }

    @Override
    protected int getViewContentId() {
        return 0;
    }

    /**
     * Must be called before onCreateView for the animated entry to be set up. The drawable is
     * captured at this moment.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        initialDrawable = imageView.getDrawable();
    }

    @Override
    protected ViewGroup onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // With no source image, the enter listener only places the scroll-dependent views once and
        // then unregisters itself.
        if (imageView == null)
            setOnEnterListener(() -> {
                updateScroll();

                setOnEnterListener(null);
            });
        else {
            // Animate the header from the source image position to its own place
            setOnEnterListener(() -> {
                // Sizes and positions are read when the enter listener runs, so they depend on
                // both views being measured by then.
                startWidth = imageView.getWidth();
                startHeight = imageView.getHeight();
                endWidth = viewHeader.getWidth();
                endHeight = viewHeader.getHeight();

                // The start point is measured relative to view_content_fragments, while the end
                // point uses the header's own left and top; setFraction mixes the two directly.
                Point startPosition = CommonUtils.getGlobalViewPositionOnScreen(imageView, R.id.view_content_fragments);
                startX = startPosition.x;
                startY = startPosition.y;
                endX = viewHeader.getLeft();
                endY = viewHeader.getTop();

                // Example: a source at y 600 with height 300 ends at 900; a header at top 0 with
                // height 800 ends at 800. The result is 100, so setFraction pins the header's
                // bottom edge and moves the scroll view instead.
                bottomScrollTranslation = startY + startHeight - (endY + endHeight);

                if (viewSpecialBadge.getVisibility() == View.VISIBLE)
                    updateSpecialBadgeStartEndPositions();

                // Set before the animator starts, so touches during the 250 ms morph are consumed.
                isShowAnimationStarted = true;
                animator = ValueAnimatorWithData.ofFloat(
                        250,
                        new UpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                float value = (float) animator.getAnimatedValue();
                                setFraction(value, false);
                            }

                            @Override
                            public void onAnimationEndWithoutCancel(Animator animator) {
                                // Cleared first so a later abortAnimator does not cancel a
                                // finished animator.
                                MainProductFragment.this.animator = null;
                                isShowAnimationStarted = false;

                                setOnEnterListener(null);

                                // The live pager replaces the static dummy only after the morph
                                // has finished.
                                setPagerVisibility(true);
                                presenter.onShown();
                            }
                        },
                        0f,
                        1f);
                animator.start();
            });
        }

        // The listeners above only read bound views when they run, which is after this inflate.
        return (ViewGroup) inflater.inflate(R.layout.weekly_drop_main_product, container, false);
    }

    /**
     * The badge starts at the source origin, shifted by the list card's badge margins minus this
     * layout's margins, so it begins where it showed on the source. It ends at the header's
     * top-left corner. Its scale is picked from the source height.
     */
    private void updateSpecialBadgeStartEndPositions() {
        ViewGroup.MarginLayoutParams specialBadgeLayoutParams = (ViewGroup.MarginLayoutParams) viewSpecialBadge.getLayoutParams();
        specialBadgeStartX = startX + getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_left) - specialBadgeLayoutParams.leftMargin;
        specialBadgeStartY = startY + getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_top) - specialBadgeLayoutParams.topMargin;
        specialBadgeEndX = endX;
        specialBadgeEndY = endY;

        if (MainFragmentLayoutScrollContentOld.isProductHeightSmall(startHeight))
            viewSpecialBadge.setMinimumScale();
        else
            viewSpecialBadge.setDefaultScale();
    }

    /**
     * On restore, the geometry comes back from the bundle and fraction is set to 1, because the
     * screen was already fully shown. Badge positions are recomputed here whether or not the badge
     * is visible.
     */
    @Override
    protected void onViewBound(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            startWidth = savedInstanceState.getInt("startWidth");
            startHeight = savedInstanceState.getInt("startHeight");
            endWidth = savedInstanceState.getInt("endWidth");
            endHeight = savedInstanceState.getInt("endHeight");
            startX = savedInstanceState.getInt("startX");
            startY = savedInstanceState.getInt("startY");
            endX = savedInstanceState.getInt("endX");
            endY = savedInstanceState.getInt("endY");

            bottomScrollTranslation = startY + startHeight - (endY + endHeight);

            updateSpecialBadgeStartEndPositions();

            fraction = 1f;
        }

        // Without a source image, the presenter is notified at once. Otherwise the dummy shows the
        // source drawable and the pager stays hidden until the entry animation ends.
        if (imageView == null) {
            imageDummy.setVisibility(View.GONE);

            presenter.onShown();
        } else {
            imageDummy.setImageDrawable(initialDrawable);
            pager.setVisibility(View.GONE);
        }

        viewContent.setListener(this);

        // The outline provider reads headerOutlineRadius each time the outline is invalidated, so
        // updateScroll can change the corner radius later.
        headerOutlineRadius = headerOutlineRadiusMax;
        viewHeader.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), headerOutlineRadius);
                outline.setAlpha(0.5f);
            }
        });

        // Clips the header content to the rounded rectangle.
        viewHeader.setClipToOutline(true);

        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateScroll();
            }
        });

        viewSpecialBadge.setZeroPivot();

        // The page at the product's current image position reuses initialDrawable, unless that
        // drawable is a placeholder, which avoids a blank flash. Other pages load their URL over a
        // placeholder.
        pagerAdapter = new ImageViewPagerAdapterUrls(
                (imageView, url, position) -> {
                    if (initialDrawable != null
                            && position == presenter.getCurrentProductImagePosition()
                            && !(initialDrawable instanceof ProductPlaceholderDrawable)) {
                        imageView.setImageDrawable(initialDrawable);
                    } else
                        ImageUtils.loadUrl(imageView, url, null, new ProductPlaceholderDrawable(getContext(), false));
                },
                ImageView.ScaleType.CENTER_CROP);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The bottom shadow shows only when the store paywall test is active; setFraction fades it
        // only in that case.
        viewBottomShadow.setVisibility(getAbTest().isStorePaywallActive() ? View.VISIBLE : View.GONE);
    }

    /**
     * The header collapses by scrolling up to threshold = header height - headerMinHeight; past
     * that point it is translated down so it sticks at the minimum height. Example: header 500px,
     * minimum 400px, threshold 100. At scrollY 150 the header shifts by 50, the clamped scroll is
     * 100, and the shown height is 400. The pager then moves down 50 to stay centered, and the
     * close button moves 100 to stay at the top of the viewport.
     */
    private void updateScroll() {
        int scrollY = Math.max(0, scroll.getScrollY());
        float threshold = Math.max(0, viewHeader.getHeight() - headerMinHeight);
        viewHeader.setTranslationY(scrollY > threshold ? scrollY - threshold : 0);

        scrollY = Math.min(scrollY, (int) threshold);
        float headerShownHeight = viewHeader.getHeight() - scrollY;

        pager.setTranslationY((viewHeader.getHeight() - headerShownHeight) / 2);
        buttonClose.setTranslationY(scrollY);

        // The thumb buttons stay vertically centered within the visible part of the header; the
        // right one copies the left one's offset.
        float imageThumbButtonLeftStartTranslation = (viewHeader.getHeight() - imageThumbButtonLeft.getHeight()) / 2;
        imageThumbButtonLeft.setTranslationY((headerShownHeight - imageThumbButtonLeft.getHeight()) / 2 + scrollY - imageThumbButtonLeftStartTranslation);
        imageThumbButtonRight.setTranslationY(imageThumbButtonLeft.getTranslationY());

        if (viewSpecialBadge.getVisibility() == View.VISIBLE) {
            // The badge tracks the thumb buttons' top edge. It is clamped to at most 0, so it only
            // moves up from its laid-out place.
            float newTranslationY = imageThumbButtonLeft.getTop() - scrollY + imageThumbButtonLeft.getTranslationY() - viewSpecialBadge.getHeight() + CommonUtils.dpToPx(getContext(), 16);
            newTranslationY -= ((ViewGroup.MarginLayoutParams) viewSpecialBadge.getLayoutParams()).topMargin;
            newTranslationY = Math.min(0, newTranslationY);

            viewSpecialBadge.setTranslationY(newTranslationY);
        }

        // The corner radius goes linearly from its maximum at scroll 0 to 0 at the threshold.
        headerOutlineRadius = ((1f - (Math.min(scrollY, threshold) / threshold)) * headerOutlineRadiusMax);
        viewHeader.invalidateOutline();
    }

    @Override
    public void updateWindowInsets() {
        // The close button gets a top margin of 20dp when no cutout height is given, otherwise the
        // cutout plus 8dp. The badge gets 0 or the cutout minus 10dp.
        Integer topInset = activity.getDisplayCutoutTop();

        ViewGroup.MarginLayoutParams buttonCloseLayoutParams = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
        int oldMargin = buttonCloseLayoutParams.topMargin;
        int newMargin = topInset == null ? CommonUtils.dpToPx(getContext(), 20) : topInset + CommonUtils.dpToPx(getContext(), 8);
        buttonCloseLayoutParams.topMargin = newMargin;

        // requestLayout runs only when the margin really changes, so repeated inset updates do not
        // cause relayouts.
        if (oldMargin != newMargin)
            buttonClose.requestLayout();

        if (viewSpecialBadge.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams viewSpecialBadgeLayoutParams = (ViewGroup.MarginLayoutParams) viewSpecialBadge.getLayoutParams();
            oldMargin = viewSpecialBadgeLayoutParams.topMargin;
            newMargin = topInset == null ? 0 : topInset + CommonUtils.dpToPx(getContext(), -10);
            viewSpecialBadgeLayoutParams.topMargin = newMargin;

            if (oldMargin != newMargin)
                viewSpecialBadge.requestLayout();
        }

        // Bottom padding is the window inset, plus the navigation bar height when the store
        // paywall is active.
        int newPaddingBottom = activity.getWindowInsetBottom() + (getAbTest().isStorePaywallActive() ? getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height) : 0);
        if (getView().getPaddingBottom() != newPaddingBottom)
            getView().setPadding(0, 0, 0, newPaddingBottom);
    }

    /**
     * Returns true when the event is consumed here and null otherwise.
     */
    @Nullable
    @Override
    public Boolean onDispatchTouchEvent(MotionEvent ev) {
        // During click debouncing or a show/hide morph, every touch is swallowed.
        if (checkClickWithoutScroll())
            return true;

        // Any touch stops a running animation and leaves the fraction where it stopped, so a new
        // drag continues from there.
        abortAnimator();

        int action = ev.getAction();
        float y = ev.getY();

        if (action == MotionEvent.ACTION_DOWN)
            startScrollY = y;
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release, the content only animates if a drag moved it; a settle animation then
            // picks exit or return.
            if (scrollStarted && scrollDistance > 0f)
                animateAfterTouchUp();

            scrollStarted = false;

            return null;
        }

        // The drag-to-hide gesture only starts while the content is scrolled to the top.
        if (scroll.getScrollY() == 0) {
            if (!scrollStarted) {
                scrollDistance = Math.min(y - startScrollY, maxScrollDistance);
                // The first 100dp of downward drag is ignored. Once it is passed, the dummy takes
                // the current pager image before the morph begins.
                scrollStarted = scrollDistance > hideScrollThreshold;

                if (scrollStarted) {
                    startScrollY = y;
                    updateImageDummyFromPager();
                }
            }

            if (scrollStarted) {
                scrollDistance = Math.min(y - startScrollY, maxScrollDistance);

                if (scrollDistance > 0f) {
                    // Example: 90dp into a 300dp maximum gives fraction 0.7, with liftView on
                    // because the screen is being dragged out.
                    float fraction = 1f - (scrollDistance / maxScrollDistance);

                    setFraction(fraction, true);
                    setPagerVisibility(false);

                    // Called on every move that changes the drag, not only on the first.
                    presenter.onHideStart();

                    return true;
                } else {
                    scrollDistance = 0f;

                    setFraction(1f, false);
                    setPagerVisibility(true);
                }
            } else {
                // When no drag has started, the view is reset to fully shown if a fraction was
                // ever set.
                if (fraction != null)
                    setFraction(1f, false);
                setPagerVisibility(true);
            }
        } else {
            // Once the content is scrolled, any partial drag state is dropped and the view shows
            // fully.
            scrollDistance = 0f;

            setFraction(1f, false);
            setPagerVisibility(true);
        }

        return null;
    }

    /**
     * Copies the drawable of the current pager page into the dummy; the dummy is cleared if that
     * page has no view yet.
     */
    private void updateImageDummyFromPager() {
        ImageView pagerImageView = pagerAdapter.getImageViewByPosition(pager.getCurrentItem());
        Drawable pagerDrawable = pagerImageView == null ? null : pagerImageView.getDrawable();
        imageDummy.setImageDrawable(pagerDrawable);
    }

    private void animateAfterTouchUp() {
        // The view exits when the drag passed 30% of the maximum: 120dp of 300dp (0.4) animates to
        // 0, while 60dp (0.2) springs back to 1. The exit flag also sets liftView.
        boolean exit = (scrollDistance / maxScrollDistance) > 0.3f;
        isHideAnimationStarted = exit;
        setPagerVisibility(false);

        animator = ValueAnimatorWithData.ofFloat(
                250,
                new UpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float value = (float) animator.getAnimatedValue();
                        setFraction(value, exit);
                    }

                    @Override
                    public void onAnimationEndWithoutCancel(Animator animator) {
                        MainProductFragment.this.animator = null;

                        if (exit)
                            presenter.onHidden();
                        else
                            setPagerVisibility(true);
                    }
                },
                fraction,
                exit ? 0f : 1f);
        animator.start();
    }

    @OnClick(R.id.button_close)
    public void onCloseClicked() {
        if (checkClick())
            return;

        presenter.onCloseClicked();
    }

    /**
     * If the content is scrolled, it first scrolls back to the top and waits 200 ms, so the header
     * is at rest when the morph starts.
     */
    public void animateClose() {
        abortAnimator();

        isHideAnimationStarted = true;
        if (scroll.getScrollY() > 0) {
            scroll.smoothScrollTo(0, 0);

            CommonUtils.postToMainThread(animateCloseRunnable, 200);
        } else
            animateCloseRunnable.run();
    }

    /**
     * Held in a field so prepareForRemove can remove it from the main-thread queue if it is still
     * pending.
     */
    private final Runnable animateCloseRunnable = new Runnable() {
        @Override
        public void run() {
            updateImageDummyFromPager();
            setPagerVisibility(false);

            animator = ValueAnimatorWithData.ofFloat(
                    250,
                    new UpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float value = (float) animator.getAnimatedValue();
                            setFraction(value, true);
                        }

                        @Override
                        public void onAnimationEndWithoutCancel(Animator animator) {
                            MainProductFragment.this.animator = null;
                            presenter.onHidden();
                        }
                    },
                    fraction == null ? 1f : fraction,
                    0f);
            animator.start();
        }
    };

    /**
     * The pager and the dummy are never visible together.
     */
    private void setPagerVisibility(boolean show) {
        pager.setVisibility(show ? View.VISIBLE : View.GONE);
        imageDummy.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void abortAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Stops any morph and any pending delayed close before the fragment is removed.
     */
    public void prepareForRemove() {
        markAsRemoved();

        abortAnimator();
        CommonUtils.removeCallbacksOnMainThread(animateCloseRunnable);
    }

    /**
     * Leaves out scrollStarted so an ongoing drag keeps getting touch events. checkClick adds it,
     * so clicks are ignored during a drag.
     */
    private boolean checkClickWithoutScroll() {
        return super.checkClick() || isShowAnimationStarted || isHideAnimationStarted;
    }

    @Override
    public boolean checkClick() {
        return checkClickWithoutScroll() || scrollStarted;
    }

    /**
     * Turns one fraction into every visual property. Positions use start + (end - start) *
     * fraction; for example, startX 40, endX 0 and fraction 0.25 give left 30. A repeated
     * identical value returns early.
     */
    private void setFraction(float fraction, boolean liftView) {
        if (this.fraction != null && this.fraction == fraction)
            return;

        this.fraction = fraction;

        int newLeft = (int) (startX + (endX - startX) * fraction);
        int newTop = (int) (startY + (endY - startY) * fraction);
        int newRight = (int) (newLeft + startWidth + (endWidth - startWidth) * fraction);
        int newBottom = (int) (newTop + startHeight + (endHeight - startHeight) * fraction);

        float  translationY = getTranslationTo0(bottomScrollTranslation, fraction);
        // When the source bottom lies below the header's, the header keeps its bottom edge and
        // grows upward, and the whole scroll view slides from bottomScrollTranslation to 0.
        // Otherwise the header rectangle is interpolated directly and only the info views slide.
        if (bottomScrollTranslation > 0) {
            scroll.setTranslationY(translationY);

            TransitionViewUtils.setLeftTopRightBottom(
                viewHeader,
                newLeft,
                viewHeader.getBottom() - (int)(startHeight + (endHeight - startHeight) * fraction),
                newRight,
                viewHeader.getBottom());
        } else {
            TransitionViewUtils.setLeftTopRightBottom(viewHeader, newLeft, newTop, newRight, newBottom);

            viewCounter.setTranslationY(translationY);
            textName.setTranslationY(translationY);
            textSubtotalPrice.setTranslationY(translationY);
            textPrice.setTranslationY(translationY);
            textDescription.setTranslationY(translationY);
        }

        // The dummy is resized to the header on every step, so the static image fills the moving
        // header.
        TransitionViewUtils.setLeftTopRightBottom(imageDummy, 0, 0, viewHeader.getWidth(), viewHeader.getHeight());

        // The close button starts centered in the source width and slides to its laid-out place.
        float buttonCloseTranslationX = (startWidth - buttonClose.getWidth()) / 2 - buttonClose.getLeft();
        buttonClose.setTranslationX(getTranslationTo0(buttonCloseTranslationX, fraction));

        float viewIndicatorsTranslationX = (startWidth - viewIndicators.getWidth()) / 2 - viewIndicators.getLeft();
        viewIndicators.setTranslationX(getTranslationTo0(viewIndicatorsTranslationX, fraction));

        // The indicators start near the source's bottom edge, keeping their bottom margin.
        float viewIndicatorsBottom = startHeight - ((ViewGroup.MarginLayoutParams) viewIndicators.getLayoutParams()).bottomMargin - viewIndicators.getHeight() - viewIndicators.getTop();
        viewIndicators.setTranslationY(getTranslationTo0(viewIndicatorsBottom, fraction));

        // The thumbs start vertically centered in the source height; the right one starts at the
        // source's right edge, keeping its margin.
        float imageThumbButtonLeftTranslationY = (startHeight - imageThumbButtonLeft.getHeight()) / 2 - imageThumbButtonLeft.getTop();
        imageThumbButtonLeft.setTranslationY(getTranslationTo0(imageThumbButtonLeftTranslationY, fraction));
        imageThumbButtonRight.setTranslationY(imageThumbButtonLeft.getTranslationY());

        float imageThumbButtonRightTranslationX = startWidth - ((ViewGroup.MarginLayoutParams) imageThumbButtonRight.getLayoutParams()).rightMargin - imageThumbButtonRight.getWidth() - imageThumbButtonRight.getLeft();
        imageThumbButtonRight.setTranslationX(getTranslationTo0(imageThumbButtonRightTranslationX, fraction));

        if (viewSpecialBadge.getVisibility() == View.VISIBLE) {
            // The badge is translated to absolute interpolated coordinates, truncated to whole
            // pixels.
            float specialBadgeTranslationX = (int) (specialBadgeStartX + (specialBadgeEndX - specialBadgeStartX) * fraction);
            float specialBadgeTranslationy = (int) (specialBadgeStartY + (specialBadgeEndY - specialBadgeStartY) * fraction);
            viewSpecialBadge.setTranslationX(specialBadgeTranslationX);
            viewSpecialBadge.setTranslationY(specialBadgeTranslationy);
        }

        // The background fades from transparent at 0 to white at 1.
        viewContent.setBackgroundColor(ColorUtils.lerpColor(
                ContextCompat.getColor(getContext(), R.color.transparent),
                ContextCompat.getColor(getContext(), R.color.white),
                fraction));

        // While hiding, the header fades only in the last tenth: fraction 0.05 gives alpha 0.5.
        if (liftView)
            viewHeader.setAlpha(fraction < 0.1f ? fraction / 0.1f : 1f);

        // The controls show only in the second half: fraction 0.75 gives alpha 0.5, and 0.5 or
        // lower gives 0.
        float controlViewsAlpha = fraction > 0.5f ? (fraction - 0.5f) / 0.5f : 0f;
        buttonClose.setAlpha(controlViewsAlpha);
        imageThumbButtonLeft.setAlpha(controlViewsAlpha);
        imageThumbButtonRight.setAlpha(controlViewsAlpha);
        viewIndicators.setAlpha(controlViewsAlpha);

        // The info views follow the fraction linearly on show and on spring-back, and use the
        // second-half curve while hiding.
        float infoViewsAlpha = fraction;
        if (liftView)
            infoViewsAlpha = fraction > 0.5f ? (fraction - 0.5f) / 0.5f : 0f;

        viewCounter.setAlpha(infoViewsAlpha);
        textName.setAlpha(infoViewsAlpha);
        textSubtotalPrice.setAlpha(infoViewsAlpha);
        textPrice.setAlpha(infoViewsAlpha);
        textDescription.setAlpha(infoViewsAlpha);

        if (viewBottomShadow.getVisibility() == View.VISIBLE)
            viewBottomShadow.setAlpha(infoViewsAlpha);
    }

    /**
     * Builds one indicator per URL with equal weight and a 4dp gap before each one except the
     * first. The indicators are hidden when there is at most one image. The pager position is set
     * after this so the indicator exists to be highlighted.
     */
    public void setImageUrls(String[] imageUrls, int imagePosition) {
        pagerAdapter.update(imageUrls);

        viewIndicators.removeAllViews();
        for (int i = 0; i < imageUrls.length; i++) {
            View view = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1f;
            layoutParams.leftMargin = CommonUtils.dpToPx(getContext(), i == 0 ? 0 : 4);

            viewIndicators.addView(view, layoutParams);
        }

        viewIndicators.setVisibility(imageUrls.length > 1 ? View.VISIBLE : View.GONE);

        pager.setCurrentItem(imagePosition);
        selectIndicator(imagePosition);
    }

    /**
     * Ignores an index past the last indicator, for example one that arrives before the indicators
     * are built.
     */
    private void selectIndicator(int selectedIndex) {
        if (selectedIndex > viewIndicators.getChildCount() - 1)
            return;

        for (int i = 0; i < viewIndicators.getChildCount(); i++) {
            viewIndicators.getChildAt(i).setBackgroundResource(i == selectedIndex ? R.drawable.weekly_drop_main_product_pager_indicator_selected : R.drawable.weekly_drop_main_product_pager_indicator_unselected);
        }
    }

    public int getCurrentImagePosition() {
        return pager.getCurrentItem();
    }

    /**
     * At the first image, left wraps to the last one; the indicator count equals the image count.
     */
    @OnClick(R.id.image_thumb_button_left)
    void onThumbButtonLeftClicked() {
        if (checkClick())
            return;

        if (pager.getCurrentItem() > 0)
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        else
            pager.setCurrentItem(viewIndicators.getChildCount() - 1, true);
    }

    @OnClick(R.id.image_thumb_button_right)
    void onThumbButtonRightClicked() {
        if (checkClick())
            return;

        // At the last image, right wraps to the first one.
        if (pager.getCurrentItem() < viewIndicators.getChildCount() - 1)
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        else
            pager.setCurrentItem(0, true);
    }

    @OnClick(R.id.view_get_free_product)
    void onGetFreeProductClicked() {
        if (checkClick())
            return;

        presenter.onGetFreeProductClicked();
    }

    /**
     * The counter and the get-free button show only for the current product; the description's
     * bottom margin is then 100dp instead of 24dp.
     */
    public void setIsCurrentProduct(boolean isCurrentProduct) {
        this.viewCounter.setVisibility(isCurrentProduct ? View.VISIBLE : View.GONE);
        this.viewGetFreeProduct.setVisibility(isCurrentProduct ? View.VISIBLE : View.GONE);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.textDescription.getLayoutParams();
        layoutParams.bottomMargin = CommonUtils.dpToPx(getContext(), isCurrentProduct ? 100 : 24);
        this.textDescription.requestLayout();
    }

    public void setProductName(String name) {
        textName.setText(name);
    }

    public void setProductDescription(String description) {
        textDescription.setText(CommonUtils.fromHtmlReplaceNbsp(description));
    }

    public void setProductPriceVisibility(boolean visible) {
        this.textSubtotalPrice.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.textPrice.setVisibility(this.textSubtotalPrice.getVisibility());
    }

    /**
     * The subtotal is shown plain, and price is shown with a strikethrough.
     */
    public void setProductPrice(BigDecimal subtotalPrice, BigDecimal price, Currency currency) {
        textSubtotalPrice.setText(Formatter.formatPrice(subtotalPrice, currency));
        textPrice.setText(new SpannedStringBuilder(textPrice.getContext())
                                  .setStrikethrough()
                                  .appendPrice(price, currency)
                                  .build());
    }

    public void tick(Calendar calendar) {
        viewCounter.update(calendar);
    }

    public void setSpecialProductBadgeVisibility(boolean visible) {
        viewSpecialBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSpecialProductBadgePrice(BigDecimal price, BigDecimal originalPrice, Currency currency) {
        viewSpecialBadge.setPrice(price, originalPrice, currency);
    }

    /**
     * isAnotherProduct takes precedence over isPurchase when picking the label.
     */
    public void updateGetFreeProduct(String iconUrl, boolean isAnotherProduct, boolean isPurchase) {
        ImageUtils.loadUrl(imageGetFreeProduct, iconUrl, null);

        textGetFreeProduct.setText(isAnotherProduct
                                   ? R.string.weekly_drop_main_get_another_product
                                   : isPurchase
                                     ? R.string.weekly_drop_main_buy_now
                                     : R.string.weekly_drop_main_get_product);
    }

    /**
     * A null percent hides the badge; otherwise the badge is shown with that percent.
     */
    public void setSubscriptionBadgeDeliveryDiscountPercent(Integer percent) {
        viewSubscriptionBadge.setVisibility(percent == null ? View.GONE : View.VISIBLE);

        if (viewSubscriptionBadge.getVisibility() == View.VISIBLE)
            viewSubscriptionBadge.setDeliveryDiscountPercent(percent);
    }

    /**
     * Only the morph geometry is saved; onViewBound restores the fraction as 1.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("startWidth", startWidth);
        outState.putInt("startHeight", startHeight);
        outState.putInt("endWidth", endWidth);
        outState.putInt("endHeight", endHeight);
        outState.putInt("startX", startX);
        outState.putInt("startY", startY);
        outState.putInt("endX", endX);
        outState.putInt("endY", endY);
    }

    /**
     * Moves linearly from start at fraction 0 to 0 at fraction 1: start 80 at fraction 0.25 gives
     * 60.
     */
    private float getTranslationTo0(float start, float fraction) {
        return start + (0 - start) * fraction;
    }
}
