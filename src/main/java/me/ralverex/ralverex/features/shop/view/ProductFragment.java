/*
 * Shows a product detail screen whose header image can grow out of a source ImageView's on-screen
 * bounds into the fragment's own header, and shrink back into those bounds when the screen closes
 * or the user drags it down. setFraction is the single place that lays this out: 0 maps the header
 * and its controls onto the source bounds, and 1 maps them onto the final layout. The show
 * animation, the drag gesture, the settle animation after touch-up and the close runnable all
 * drive it. The start and end bounds are captured on enter and kept across instance state, and one
 * animator field holds whichever animation is running. During any transition, imageDummy stands in
 * for the ViewPager. The presenter is told onShown, onHideStart and onHidden, and it fills the
 * screen through the public setters and show(ViewState).
 */
package me.ralverex.ralverex.features.shop.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.transition.TransitionViewUtils;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import eu.zalmelio.simpleviewpager.ImageUrlLoader;

import java.math.BigDecimal;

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
import me.ralverex.ralverex.features.shop.presenter.ProductPresenter;
import me.ralverex.ralverex.features.shop.presenter.ProductPresenterInterface;
import me.ralverex.ralverex.features.weekly_drop.view.MainFragmentCurrentProductSubscriptionBadge;
import me.ralverex.ralverex.features.weekly_drop.view.MainProductFragmentLayout;
import me.ralverex.ralverex.utils.ColorUtils;
import me.ralverex.ralverex.utils.CommonUtils;

public class ProductFragment extends BaseFragment implements MainProductFragmentLayout.Listener {

    /**
     * Selects which action controls show() makes visible. CartAdd and Buy2Items both show the cart
     * text, but Buy2Items also recolours the subtotal and hides the bottom shadow.
     */
    public enum ViewState {
        GetFreeProduct,
        CoffeeCard,
        CartAdd,
        Buy2Items,
    }

    /**
     * Source image on the previous screen. When it is null, the screen opens without the grow
     * transition.
     */
    private ImageView imageView;
    /**
     * Captured when setImageView is called, so the dummy and the pager's current page can show the
     * same drawable as the source.
     */
    private Drawable initialDrawable;

    /**
     * These dp sizes are converted once, through the application context, when the fragment is
     * constructed. headerMinHeight is the visible header height that updateScroll collapses down
     * to.
     */
    private final int headerMinHeight = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 180);
    private final float headerOutlineRadiusMax = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 16);
    /**
     * A downward drag only counts as a hide gesture after it passes hideScrollThreshold, and the
     * distance is capped at maxScrollDistance. For example, a 150dp drag gives a fraction of 1 -
     * 150/300 = 0.5.
     */
    private final float maxScrollDistance = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 300);
    private final float hideScrollThreshold = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 100);

    /**
     * Size of the source image (start) and of the laid-out header (end). setFraction interpolates
     * between them.
     */
    private int startWidth;
    private int startHeight;
    private int endWidth;
    private int endHeight;

    /**
     * Start position is measured relative to view_content_fragments. End position is the header's
     * own left and top inside its parent.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    /**
     * Vertical gap between the source's bottom edge and the header's bottom edge. When positive,
     * setFraction moves the whole scroll view instead of each text view.
     */
    private int bottomScrollTranslation;

    /**
     * Read by the header's outline provider on every invalidateOutline, so changing it and
     * invalidating reshapes the clip.
     */
    private float headerOutlineRadius;
    /**
     * At most one transition animator is held here. abortAnimator cancels it before a new one
     * starts or a touch takes over.
     */
    private ValueAnimatorWithData animator;
    /**
     * While either flag is set, checkClickWithoutScroll returns true, so touches and clicks are
     * swallowed during the transition.
     */
    private boolean isShowAnimationStarted;
    private boolean isHideAnimationStarted;
    /**
     * Drag tracking: startScrollY is the reference y, scrollDistance is the capped downward
     * offset, and scrollStarted marks a hide drag in progress.
     */
    private float startScrollY;
    private float scrollDistance;
    private boolean scrollStarted;
    /**
     * Stays null until setFraction first runs or state is restored. It lets setFraction skip
     * repeated values and gives animations their starting point.
     */
    private Float fraction = null;
    private ImageViewPagerAdapterUrls pagerAdapter;

    /**
     * Created only when the coffee card button is visible at bind time, so it is null for other
     * screen states.
     */
    private ProductCoffeeCardButtonGradientDrawable productCoffeeCardButtonGradientDrawable;

    @BindView(R.id.view_content)
    MainProductFragmentLayout viewContent;

    @BindView(R.id.view_header)
    ViewGroup viewHeader;
    @BindView(R.id.button_close)
    ImageView buttonClose;
    @BindView(R.id.view_coffee_card_button)
    View viewCoffeeCardButton;
    @BindView(R.id.image_coffee_card_buy_lock)
    ImageView imageCoffeeCardBuyLock;
    @BindView(R.id.text_coffee_card_buy)
    TextView textCoffeeCardBuy;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.image_dummy)
    ImageView imageDummy;
    @BindView(R.id.view_indicators)
    ViewGroup viewIndicators;
    @BindView(R.id.image_thumb_button_left)
    ImageView imageThumbButtonLeft;
    @BindView(R.id.image_thumb_button_right)
    ImageView imageThumbButtonRight;
    @BindView(R.id.view_subscription_badge)
    MainFragmentCurrentProductSubscriptionBadge viewSubscriptionBadge;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_subtotal_price)
    TextView textSubtotalPrice;
    @BindView(R.id.text_price)
    TextView textPrice;
    @BindView(R.id.text_description)
    TextView textDescription;
    @BindView(R.id.view_get_free_product)
    View viewGetFreeProduct;
    @BindView(R.id.text_free_product)
    TextView textFreeProduct;
    @BindView(R.id.text_get_free_product)
    TextView textGetFreeProduct;
    @BindView(R.id.image_get_free_product)
    ImageView imageGetFreeProduct;
    @BindView(R.id.text_free_shipping)
    TextView textFreeShipping;
    @BindView(R.id.text_cart_add)
    TextView textCartAdd;
    @BindView(R.id.view_bottom_shadow)
    View viewBottomShadow;
    @BindView(R.id.scroll)
    NestedScrollView scroll;

    private ProductPresenterInterface presenter;

    @Override
    protected ProductPresenterInterface createPresenter() {
        // Kept in a typed field so the fragment can call the product-specific presenter methods
        // directly.
        presenter = new ProductPresenter();
        return presenter;
    }

    /**
     * Must be called before onCreateView, which decides between the transition path and the plain
     * path based on whether this field is set.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        initialDrawable = imageView.getDrawable();
    }

    @Override
    protected ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container) {
        // No source image: on enter, only the scroll-dependent header layout is applied, and the
        // callback then unregisters itself.
        if (imageView == null) {
            setOnEnterListener(() -> {
                updateScroll();

                setOnEnterListener(null);
            });
        }
        else {
            // Sizes are read when the enter callback runs rather than at inflation, because the
            // header has no width or height until it has been laid out.
            setOnEnterListener(() -> {
                startWidth = imageView.getWidth();
                startHeight = imageView.getHeight();

                endWidth = viewHeader.getWidth();
                endHeight = viewHeader.getHeight();

                Point viewPositionOnScreen = CommonUtils.getGlobalViewPositionOnScreen(imageView, R.id.view_content_fragments);
                startX = viewPositionOnScreen.x;
                startY = viewPositionOnScreen.y;
                endX = viewHeader.getLeft();
                endY = viewHeader.getTop();
                // For example, a source at top 400 with height 200 has its bottom at 600. A header
                // at top 0 with height 500 has its bottom at 500. That gives 100, so setFraction
                // shifts the scroll view.
                bottomScrollTranslation = (startY + startHeight) - (endY + endHeight);

                // Blocks touches and clicks until the show animation's end callback clears the
                // flag.
                isShowAnimationStarted = true;

                // Drives the fraction from 0 to 1 with transit false, so the header's alpha is not
                // faded while it grows.
                animator = ValueAnimatorWithData.ofFloat(250L, new UpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animationValue = (float) animation.getAnimatedValue();
                        setFraction(animationValue, false);
                    }

                    @Override
                    public void onAnimationEndWithoutCancel(Animator animation) {
                        // Completion clears the animator and the click block, swaps the dummy for
                        // the live pager, starts the button gradient and notifies the presenter,
                        // after which the screen behaves as fully shown.
                        ProductFragment.this.animator = null;
                        isShowAnimationStarted = false;
                        setOnEnterListener(null);
                        setPagerVisibility(true);
                        productCoffeeCardButtonGradientDrawable.launchAnimation();
                        presenter.onShown();
                    }
                }, 0f, 1f).start();
            });
        }
        return (ViewGroup) inflater.inflate(R.layout.product, container, false);
    }

    @Override
    protected void onViewBound(Bundle savedInstanceState) {
        // A restored screen rebuilds the saved bounds and recomputes the bottom gap the same way
        // as on enter. Setting fraction to 1 marks the screen as fully shown, so a later
        // setFraction(1, …) returns early.
        if (savedInstanceState != null) {
            startWidth = savedInstanceState.getInt("startWidth");
            startHeight = savedInstanceState.getInt("startHeight");
            endWidth = savedInstanceState.getInt("endWidth");
            endHeight = savedInstanceState.getInt("endHeight");
            startX = savedInstanceState.getInt("startX");
            startY = savedInstanceState.getInt("startY");
            endX = savedInstanceState.getInt("endX");
            endY = savedInstanceState.getInt("endY");
            bottomScrollTranslation = (startY + startHeight) - (endY + endHeight);
            fraction = 1f;
        }

        // Without a source image there is no show animation, so the presenter is told the screen
        // is shown immediately. With one, the dummy carries the source drawable and the pager
        // stays hidden until the animation ends.
        if (imageView == null) {
            imageDummy.setVisibility(View.GONE);
            presenter.onShown();
        }
        else {
            imageDummy.setImageDrawable(initialDrawable);
            pager.setVisibility(View.GONE);
        }

        viewContent.setListener(this);

        // The header starts with full corner rounding, and updateScroll reduces it to 0 as the
        // header collapses.
        headerOutlineRadius = headerOutlineRadiusMax;
        viewHeader.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        headerOutlineRadius);
                // Outline alpha scales the shadow cast by the rounded header.
                outline.setAlpha(0.5f);
            }
        });
        viewHeader.setClipToOutline(true);

        // Each scroll change recomputes the header collapse through updateScroll.
        scroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> updateScroll());

        // The current image reuses the drawable from the source view to avoid a reload flicker
        ImageUrlLoader imageUrlLoader = (imageView, url, position) -> {
            // A placeholder source drawable is not reused, so a real image is loaded for that
            // page. Pages other than the current one always load from their URL with a fresh
            // placeholder.
            if (initialDrawable != null && position == presenter.getCurrentProductImagePosition() && !(initialDrawable instanceof ProductPlaceholderDrawable)) {
                imageView.setImageDrawable(initialDrawable);
            }
            else {
                ImageUtils.loadUrl(imageView, url, new ProductPlaceholderDrawable(getContext(), false));
            }
        };
        pagerAdapter = new ImageViewPagerAdapterUrls(imageUrlLoader, ImageView.ScaleType.CENTER_CROP);
        pager.setAdapter(pagerAdapter);
        // Only page selection matters here; it keeps the indicator highlight in sync with swipes
        // and thumb clicks.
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
        // Visibility is checked once at bind time, so this clipping and background apply only if
        // the button is already visible when the view is bound.
        if (viewCoffeeCardButton.getVisibility() == View.VISIBLE) {
            viewCoffeeCardButton.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                            view.getResources().getDimensionPixelSize(R.dimen.weekly_drop_get_free_product_corner_radius));
                }
            });
            viewCoffeeCardButton.setClipToOutline(true);
            productCoffeeCardButtonGradientDrawable = new ProductCoffeeCardButtonGradientDrawable();
            // The gradient is started by the show animation's end callback rather than on its own.
            // It sits between the yellow fill and the selector drawable, which is drawn on top.
            productCoffeeCardButtonGradientDrawable.setLaunchAnimationAutomatically(false);
            viewCoffeeCardButton.setBackground(new LayerDrawable(new Drawable[]{
                    new ColorDrawable(ContextCompat.getColor(getContext(), R.color.yellow6)),
                    productCoffeeCardButtonGradientDrawable,
                    ContextCompat.getDrawable(getContext(), R.drawable.selector_dark_bg)
            }));
        }
    }

    private void updateScroll() {
        // Negative scroll values from overscroll are clamped to 0.
        int scrollY = Math.max(0, scroll.getScrollY());

        // maxDiff is how far the header can collapse. For example, a 300dp header with a 180dp
        // minimum gives 120dp; beyond that, the header is translated by the excess so its visible
        // part stays 180dp tall.
        float maxDiff = Math.max(0, viewHeader.getHeight() - headerMinHeight);
        viewHeader.setTranslationY(scrollY > maxDiff ? scrollY - maxDiff : 0);

        // With scrollY 50dp and the numbers above, diff is 50dp and the visible header height is
        // 250dp. The pager moves down 25dp to stay centred in the visible part, and the close
        // button moves down 50dp.
        float diff = Math.min(scrollY, maxDiff);
        float newHeaderHeight = viewHeader.getHeight() - diff;
        pager.setTranslationY((viewHeader.getHeight() - newHeaderHeight) / 2);
        buttonClose.setTranslationY(diff);
        // thumbOffset is the thumb's centred position in the full header. Subtracting it makes the
        // translation re-centre the thumbs inside the shrunken visible height, and the right thumb
        // copies the left one's value.
        float thumbOffset = (viewHeader.getHeight() - imageThumbButtonLeft.getHeight()) / 2;
        imageThumbButtonLeft.setTranslationY(diff + (newHeaderHeight - imageThumbButtonLeft.getHeight()) / 2 - thumbOffset);
        imageThumbButtonRight.setTranslationY(imageThumbButtonLeft.getTranslationY());

        // Radius falls linearly with the collapse: with a 16dp maximum and 60 of 120dp collapsed,
        // it is 8dp. It reaches 0 once the header is fully collapsed.
        headerOutlineRadius = headerOutlineRadiusMax * (1 - Math.min(scrollY, maxDiff) / maxDiff);
        viewHeader.invalidateOutline();
    }

    @Override
    public void updateWindowInsets() {
        Integer displayCutoutTop = presenter.getActivity().getDisplayCutoutTop();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonClose.getLayoutParams();
        int currentTopMargin = layoutParams.topMargin;
        // Places the close button 8dp below a display cutout, or 20dp from the top when there is
        // none. Layout is requested only when the margin actually changes.
        int newTopMargin = displayCutoutTop == null ? CommonUtils.dpToPx(getContext(), 20) :
                displayCutoutTop + CommonUtils.dpToPx(getContext(), 8);
        layoutParams.topMargin = newTopMargin;
        if (currentTopMargin != newTopMargin) {
            buttonClose.requestLayout();
        }

        // Bottom padding is the window's bottom inset plus the bottom bar height while that bar is
        // visible. It is reapplied only when it differs, which avoids needless relayouts.
        int paddingBottom = activity.getWindowInsetBottom() +
                (presenter.isBottomNavigationBarVisible() ? getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height) : 0);
        if (getView().getPaddingBottom() != paddingBottom) {
            getView().setPadding(0, 0, 0, paddingBottom);
        }
    }

    @Override
    public Boolean onDispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event. Returning null, as on the other paths, leaves the
        // event to normal dispatch.
        if (checkClickWithoutScroll()) {
            return true;
        }

        // Any touch cancels a running settle animation, so the finger takes over from the current
        // fraction.
        abortAnimator();

        int action = ev.getAction();
        float y = ev.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            startScrollY = y;
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (scrollStarted) {
                if (scrollDistance > 0) {
                    animateAfterTouchUp();
                }
            }

            scrollStarted = false;

            return null;
        }

        // Pulling down while the content is scrolled to the top starts the hide gesture
        if (scroll.getScrollY() == 0) {
            // The first check measures from the ACTION_DOWN point. Once the drag passes the
            // threshold, startScrollY is moved to the current y so the fraction starts at 1
            // without a jump, and the dummy takes the current page's image.
            if (!scrollStarted) {
                scrollDistance = Math.min(y - startScrollY, maxScrollDistance);
                scrollStarted = scrollDistance > hideScrollThreshold;
                if (scrollStarted) {
                    startScrollY = y;
                    updateImageDummyFromPager();
                }
            }

            if (scrollStarted) {
                // For example, with max 300dp, moving 60dp past the new start gives a fraction of
                // 0.8. The event is consumed so the scroll view does not scroll, and the presenter
                // hears onHideStart on each such move.
                scrollDistance = Math.min(y - startScrollY, maxScrollDistance);
                if (scrollDistance > 0) {
                    setFraction(1 - scrollDistance / maxScrollDistance, true);
                    setPagerVisibility(false);
                    presenter.onHideStart();

                    return true;
                }
                else {
                    // Dragging back above the start point restores the full layout and the live
                    // pager while keeping the drag active.
                    scrollDistance = 0;
                    setFraction(1, false);

                    setPagerVisibility(true);
                }
            }
            else {
                // Content at the top but no drag yet: the layout is reset only if a fraction has
                // ever been applied.
                if (fraction != null)
                    setFraction(1, false);
                setPagerVisibility(true);
            }
        }
        else {
            // Once the content is scrolled, any partial hide drag is cancelled and the full layout
            // is restored.
            scrollDistance = 0;
            setFraction(1, false);

            setPagerVisibility(true);
        }

        return null;
    }

    private void updateImageDummyFromPager() {
        // Copies the visible page's drawable so the shrinking image matches the current page. The
        // result is null when the adapter has no view for that position.
        ImageView imageViewByPosition = pagerAdapter.getImageViewByPosition(pager.getCurrentItem());
        Drawable drawable = imageViewByPosition == null ? null : imageViewByPosition.getDrawable();
        imageDummy.setImageDrawable(drawable);
    }

    private void animateAfterTouchUp() {
        // The drag closes the screen when it exceeds 30% of the maximum, that is 90dp of 300dp;
        // shorter drags spring back to 1. Touches are blocked only while closing.
        boolean exit = (scrollDistance / maxScrollDistance) > 0.3f;
        isHideAnimationStarted = exit;
        setPagerVisibility(false);
        animator = ValueAnimatorWithData.ofFloat(250L, new UpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationValue = (float) animation.getAnimatedValue();
                setFraction(animationValue, exit);
            }

            @Override
            public void onAnimationEndWithoutCancel(Animator animation) {
                ProductFragment.this.animator = null;
                if (exit) {
                    presenter.onHidden();
                }
                else {
                    setPagerVisibility(true);
                }
            }
        }, fraction, exit ? 0f : 1f).start();
    }

    @OnClick(R.id.button_close)
    public void onCloseClicked() {
        // Ignored during transitions and drags.
        if (checkClick()) {
            return;
        }

        presenter.onCloseClicked();
    }

    public void animateClose() {
        // isHideAnimationStarted is set before any delay, so touches stay blocked while the
        // content scrolls back to the top.
        abortAnimator();

        isHideAnimationStarted = true;

        // When the content is scrolled, the shrink is posted 200L later so it starts from the
        // unscrolled layout. Otherwise it runs at once.
        if (scroll.getScrollY() > 0) {
            scroll.smoothScrollTo(0, 0);
            CommonUtils.postToMainThread(animateCloseRunnable, 200L);
        }
        else {
            animateCloseRunnable.run();
        }
    }

    /**
     * Kept as a field so prepareForRemove can remove it if it is still pending. It shrinks from
     * the current fraction, or from 1 if none was set, down to 0 with transit fading, then reports
     * onHidden.
     */
    private final Runnable animateCloseRunnable = new Runnable() {
        @Override
        public void run() {
            updateImageDummyFromPager();

            setPagerVisibility(false);

            animator = ValueAnimatorWithData.ofFloat(250L, new UpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setFraction(value, true);
                }

                @Override
                public void onAnimationEndWithoutCancel(Animator animation) {
                    ProductFragment.this.animator = null;
                    presenter.onHidden();
                }
            }, fraction == null ? 1f : fraction, 0f).start();
        }
    };

    private void setPagerVisibility(boolean visible) {
        // Pager and dummy are always shown as exact opposites, so exactly one image view is
        // visible in the header.
        pager.setVisibility(visible ? View.VISIBLE : View.GONE);
        imageDummy.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void abortAnimator() {
        if (animator != null) {
            animator.cancel();
            // Cleared so a later call does not cancel it again, and so the next transition starts
            // with an empty slot.
            animator = null;
        }
    }

    public void prepareForRemove() {
        // Cancels the animator and any pending close run, so neither touches views after the
        // fragment is removed.
        markAsRemoved();
        abortAnimator();
        CommonUtils.removeCallbacksOnMainThread(animateCloseRunnable);
    }

    private boolean checkClickWithoutScroll() {
        // Touch dispatch uses this variant so drag moves keep flowing; checkClick below also
        // blocks clicks while a drag is active.
        return super.checkClick() || isShowAnimationStarted || isHideAnimationStarted;
    }

    @Override
    public boolean checkClick() {
        return checkClickWithoutScroll() || scrollStarted;
    }

    // Interpolates the header and its controls between the source image bounds (0) and the final layout (1)
    private void setFraction(float fraction, boolean transit) {
        // Equal values return early, which avoids re-laying out views. After a restore with
        // fraction 1, a call with 1 does nothing.
        if (this.fraction != null && this.fraction == fraction) {
            return;
        }

        this.fraction = fraction;

        // For example, with startX 40, endX 0, startWidth 200, endWidth 1000 and fraction 0.5:
        // left is 20 and right is 20 + 200 + 400 = 620.
        int left = (int) (startX + (endX - startX) * fraction);
        int top = (int) (startY + (endY - startY) * fraction);
        int right = (int) (left + startWidth + (endWidth - startWidth) * fraction);
        int bottom = (int) (top + startHeight + (endHeight - startHeight) * fraction);

        // Goes from the full bottom gap at 0 to no offset at 1.
        float translation = getTranslationTo0(bottomScrollTranslation, fraction);
        // With a positive gap, the scroll view moves as a whole and the header keeps its current
        // bottom edge while its height interpolates upward. Otherwise the header takes the
        // interpolated rectangle, and each visible text view is shifted by the gap.
        if (bottomScrollTranslation > 0) {
            scroll.setTranslationY(translation);
            TransitionViewUtils.setLeftTopRightBottom(viewHeader, left,
                    viewHeader.getBottom() - (int) (startHeight + (endHeight - startHeight) * fraction), right, viewHeader.getBottom());
        }
        else {
            TransitionViewUtils.setLeftTopRightBottom(viewHeader, left, top, right, bottom);

            textName.setTranslationY(translation);
            if (textSubtotalPrice.getVisibility() == View.VISIBLE) {
                textSubtotalPrice.setTranslationY(translation);
                textPrice.setTranslationY(translation);
            }
            if (textFreeShipping.getVisibility() == View.VISIBLE) {
                textFreeShipping.setTranslationY(translation);
                textFreeProduct.setTranslationY(translation);
            }
            textDescription.setTranslationY(translation);
        }

        // The dummy is resized each step to fill the header's current bounds.
        TransitionViewUtils.setLeftTopRightBottom(imageDummy, 0, 0, viewHeader.getWidth(), viewHeader.getHeight());

        // At 0, the close button is centred horizontally within the source width. For example,
        // startWidth 200, button width 40 and left 900 give an offset of 80 - 900 = -820, which is
        // -410 at fraction 0.5.
        float buttonCloseTranslationX = (startWidth - buttonClose.getWidth()) / 2 - buttonClose.getLeft();
        buttonClose.setTranslationX(getTranslationTo0(buttonCloseTranslationX, fraction));

        // At 0, the indicators are centred horizontally within the source width and sit at the
        // source's bottom edge, respecting their bottom margin.
        float viewIndicatorsTranslationX = (startWidth - viewIndicators.getWidth()) / 2 - viewIndicators.getLeft();
        viewIndicators.setTranslationX(getTranslationTo0(viewIndicatorsTranslationX, fraction));
        float viewIndicatorsTranslationY = startHeight -
                ((ViewGroup.MarginLayoutParams) viewIndicators.getLayoutParams()).bottomMargin -
                viewIndicators.getHeight() -
                viewIndicators.getTop();
        viewIndicators.setTranslationY(getTranslationTo0(viewIndicatorsTranslationY, fraction));

        // At 0, the thumbs are vertically centred in the source height, and the right thumb sits
        // at the source's right edge minus its margin.
        float imageThumbButtonLeftTranslationY = (startHeight - imageThumbButtonLeft.getHeight()) / 2 - imageThumbButtonLeft.getTop();
        imageThumbButtonLeft.setTranslationY(getTranslationTo0(imageThumbButtonLeftTranslationY, fraction));
        imageThumbButtonRight.setTranslationY(imageThumbButtonLeft.getTranslationY());

        float imageThumbButtonRightTranslationX = startWidth -
                ((ViewGroup.MarginLayoutParams) imageThumbButtonRight.getLayoutParams()).rightMargin -
                imageThumbButtonRight.getWidth() -
                imageThumbButtonRight.getLeft();
        imageThumbButtonRight.setTranslationX(getTranslationTo0(imageThumbButtonRightTranslationX, fraction));

        // Background blends from transparent to white, so the previous screen shows through early
        // in the transition.
        int startColor = ContextCompat.getColor(getContext(), R.color.transparent);
        int endColor = ContextCompat.getColor(getContext(), R.color.white);
        viewContent.setBackgroundColor(ColorUtils.lerpColor(startColor, endColor, fraction));

        // During transit, the header fades only over the first tenth: fraction 0.05 gives alpha
        // 0.5, and 0.1 or more gives full alpha.
        if (transit) {
            viewHeader.setAlpha(fraction < 0.1f ? fraction / 0.1f : 1f);
        }

        // Controls stay invisible up to 0.5 and then fade in linearly: 0.75 gives alpha 0.5.
        float alpha = fraction > 0.5f ? (fraction - 0.5f) / 0.5f : 0f;
        buttonClose.setAlpha(alpha);
        imageThumbButtonLeft.setAlpha(alpha);
        imageThumbButtonRight.setAlpha(alpha);
        viewIndicators.setAlpha(alpha);

        // During transit, the text uses the same late fade as the controls. Otherwise it uses the
        // raw fraction. Only the local parameter changes; this.fraction keeps the unmodified
        // value.
        if (transit) {
            fraction = fraction > 0.5f ? (fraction - 0.5f) / 0.5f : 0f;
        }
        textName.setAlpha(fraction);
        if (textSubtotalPrice.getVisibility() == View.VISIBLE) {
            textSubtotalPrice.setAlpha(fraction);
            textPrice.setAlpha(fraction);
        }
        if (textFreeShipping.getVisibility() == View.VISIBLE) {
            textFreeShipping.setAlpha(fraction);
            textFreeProduct.setAlpha(fraction);
        }
        textDescription.setAlpha(fraction);
        // Only the first visible one of the three action views is faded.
        if (viewGetFreeProduct.getVisibility() == View.VISIBLE) {
            viewGetFreeProduct.setAlpha(fraction);
        }
        else if (viewCoffeeCardButton.getVisibility() == View.VISIBLE) {
            viewCoffeeCardButton.setAlpha(fraction);
        }
        else if (textCartAdd.getVisibility() == View.VISIBLE) {
            textCartAdd.setAlpha(fraction);
        }
        if (viewBottomShadow.getVisibility() == View.VISIBLE) {
            viewBottomShadow.setAlpha(fraction);
        }
    }

    public void setImageUrls(String[] imageUrls, int initialPosition) {
        // Must run after onViewBound, which creates the adapter.
        pagerAdapter.update(imageUrls);

        viewIndicators.removeAllViews();
        // Builds one equal-weight indicator per URL, with a 4dp gap before each one except the
        // first. Indicators are hidden when there are fewer than two images.
        for (int i = 0; i < imageUrls.length; i++) {
            View indicator = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.leftMargin = CommonUtils.dpToPx(getContext(), i == 0 ? 0 : 4);
            viewIndicators.addView(indicator, params);
        }
        viewIndicators.setVisibility(imageUrls.length > 1 ? View.VISIBLE : View.GONE);

        pager.setCurrentItem(initialPosition);
        selectIndicator(initialPosition);
    }

    private void selectIndicator(int position) {
        // Positions past the indicator count are ignored, for example when the list is empty or
        // indicators are not built yet.
        if (position > viewIndicators.getChildCount() - 1) {
            return;
        }

        for (int i = 0; i < viewIndicators.getChildCount(); i++) {
            viewIndicators.getChildAt(i).setBackgroundResource(i == position ?
                    R.drawable.weekly_drop_main_product_pager_indicator_selected :
                    R.drawable.weekly_drop_main_product_pager_indicator_unselected);
        }
    }

    @OnClick(R.id.image_thumb_button_left)
    void onThumbButtonLeftClicked() {
        if (checkClick()) {
            return;
        }

        // The left thumb wraps from the first page to the last. The indicator count serves as the
        // page count because setImageUrls builds one indicator per URL.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
        else {
            pager.setCurrentItem(viewIndicators.getChildCount() - 1, true);
        }
    }

    @OnClick(R.id.image_thumb_button_right)
    void onThumbButtonRightClicked() {
        if (checkClick()) {
            return;
        }

        // The right thumb wraps from the last page back to the first.
        if (pager.getCurrentItem() < viewIndicators.getChildCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
        else {
            pager.setCurrentItem(0, true);
        }
    }

    @OnClick(R.id.view_get_free_product)
    void onGetFreeProductClicked() {
        if (checkClick()) {
            return;
        }

        presenter.onGetFreeProductClicked();
    }

    @OnClick(R.id.view_coffee_card_button)
    void onCoffeeCardClaimGiftClicked() {
        if (checkClick()) {
            return;
        }

        presenter.onCoffeeCardClaimGiftClicked();
    }

    @OnClick(R.id.text_cart_add)
    void onCartAddClicked() {
        if (checkClick()) {
            return;
        }

        presenter.onCartAddClicked();
    }

    public void setProductName(String productName) {
        textName.setText(productName);
    }

    public void setProductDescription(String description) {
        textDescription.setText(CommonUtils.fromHtmlReplaceNbsp(description));
    }

    public void setProductPriceVisibility(boolean visible) {
        textSubtotalPrice.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The struck-through price mirrors the subtotal's visibility. setFraction checks only the
        // subtotal when deciding whether to animate both.
        textPrice.setVisibility(textSubtotalPrice.getVisibility());
    }

    public void setProductPrice(BigDecimal subtotalPriceUSD, BigDecimal priceUSD, Currency currency) {
        textSubtotalPrice.setText(Formatter.formatPrice(subtotalPriceUSD, currency));
        // The subtotal is plain formatted text. The second price is built with strikethrough
        // applied before the price is appended.
        textPrice.setText(new SpannedStringBuilder(textPrice.getContext()).setStrikethrough().appendPrice(priceUSD, currency).build());
    }

    public void updateGetFreeProduct(String imageUrl, boolean loggedIn) {
        ImageUtils.loadUrl(imageGetFreeProduct, imageUrl, null);
        textGetFreeProduct.setText(loggedIn ? R.string.weekly_drop_main_get_product : R.string.weekly_drop_main_buy_now);
    }

    public void setSubscriptionDeliveryDiscountPercent(Integer subscriptionDeliveryDiscountPercent) {
        // A null percent hides the badge. Otherwise the badge is shown with that percent.
        viewSubscriptionBadge.setVisibility(subscriptionDeliveryDiscountPercent == null ? View.GONE : View.VISIBLE);
        if (viewSubscriptionBadge.getVisibility() == View.VISIBLE) {
            viewSubscriptionBadge.setDeliveryDiscountPercent(subscriptionDeliveryDiscountPercent);
        }
    }

    public void show(ViewState viewState) {
        // The free-product text and the coffee card button follow the free-shipping text, so all
        // three appear only for CoffeeCard.
        viewGetFreeProduct.setVisibility(viewState == ViewState.GetFreeProduct ? View.VISIBLE : View.GONE);
        textFreeShipping.setVisibility(viewState == ViewState.CoffeeCard ? View.VISIBLE : View.GONE);
        textFreeProduct.setVisibility(textFreeShipping.getVisibility());
        viewCoffeeCardButton.setVisibility(textFreeShipping.getVisibility());
        textCartAdd.setVisibility(viewState == ViewState.CartAdd || viewState == ViewState.Buy2Items ? View.VISIBLE : View.GONE);
        textSubtotalPrice.setTextColor(ContextCompat.getColor(getContext(), viewState == ViewState.Buy2Items ? R.color.orange12 : R.color.pink1));
        viewBottomShadow.setVisibility(viewState != ViewState.Buy2Items ? View.VISIBLE : View.GONE);
    }

    public void setProductInCart(boolean inCart, Integer price) {
        // Without a price, the regular add or proceed labels are shown. With a price, the
        // Buy2Items remove or buy labels are shown, with the price formatted in USD without a
        // fraction. Only the price branch sets the text colour.
        if (price == null) {
            textCartAdd.setText(inCart ? R.string.cart_proceed : R.string.cart_add);
        }
        else {
            textCartAdd.setText(inCart ? getString(R.string.buy_2_items_remove_from_cart) :
                    String.format(getString(R.string.buy_2_items_buy), Formatter.formatPriceWithoutFraction(price, Currency.getUSD())));
            textCartAdd.setTextColor(ContextCompat.getColor(getContext(), inCart ? R.color.orange12 : R.color.white));
        }

        // The background follows the same two-by-two choice: whether a price is given, and whether
        // the product is in the cart.
        textCartAdd.setBackgroundResource(price == null ?
                (inCart ? R.drawable.product_cart_proceed_bg : R.drawable.product_cart_add_bg) :
                inCart ? R.drawable.buy_2_items_product_big_cart_remove_bg : R.drawable.buy_2_items_product_big_cart_add_bg);
    }

    public void setCoffeeCardBuyStickersCount(Integer stickersCount) {
        // A null count shows the claim text with the lock hidden. A count shows the pluralised
        // collect text with the lock visible.
        if (stickersCount == null) {
            textCoffeeCardBuy.setText(R.string.product_coffee_card_claim_product);
        }
        else {
            textCoffeeCardBuy.setText(getResources().getQuantityString(R.plurals.product_coffee_card_collect_stickers,
                    stickersCount, Formatter.formatIntegerNumber(stickersCount)));
        }

        imageCoffeeCardBuyLock.setVisibility(stickersCount == null ? View.GONE : View.VISIBLE);
    }

    public void launchCoffeeCardCollectButtonAnimation() {
        // The button scales up 4% and back while, at the same time, the lock rotates to -20, then
        // to 20, then to 0. Each step lasts 250 ms.
        animateCoffeeCardCollectButtonScale(1.04f).withEndAction(() -> animateCoffeeCardCollectButtonScale(1f));
        animateCoffeeCardCollectLockRotation(-20f).withEndAction(() -> animateCoffeeCardCollectLockRotation(20f)
                .withEndAction(() -> animateCoffeeCardCollectLockRotation(0f)));
    }

    private ViewPropertyAnimator animateCoffeeCardCollectButtonScale(float value) {
        return viewCoffeeCardButton.animate().scaleX(value).scaleY(value).setDuration(250);
    }

    private ViewPropertyAnimator animateCoffeeCardCollectLockRotation(float value) {
        return imageCoffeeCardBuyLock.animate().rotation(value).setDuration(250);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the transition bounds are saved. The fraction is not saved, and onViewBound
        // restores it as 1.
        outState.putInt("startWidth", startWidth);
        outState.putInt("startHeight", startHeight);
        outState.putInt("endWidth", endWidth);
        outState.putInt("endHeight", endHeight);
        outState.putInt("startX", startX);
        outState.putInt("startY", startY);
        outState.putInt("endX", endX);
        outState.putInt("endY", endY);
    }

    private float getTranslationTo0(float translation, float fraction) {
        // Linear interpolation from the given offset to 0. For example, an offset of 100 at
        // fraction 0.25 gives 75.
        return translation + (0 - translation) * fraction;
    }

    @Override
    public boolean isSnackbarScrollHeightChangeEnabled() {
        return false;
    }

    @Override
    protected int getViewContentId() {
        return 0;
    }
}
