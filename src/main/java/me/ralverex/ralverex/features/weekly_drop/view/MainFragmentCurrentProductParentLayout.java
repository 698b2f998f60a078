/*
 * Sizes and positions a product card with its overlays: the product view, a slightly larger
 * background behind it, a claimed marker, a side subscription plate and a price badge at the top
 * left. onMeasure derives all heights from the available width, with a border margin taken off
 * each side. It also records whether the plate will show, and onLayout reads that flag, so layout
 * relies on a prior measure pass. Child fields are bound in onFinishInflate and are null before
 * it.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;
import me.ralverex.ralverex.utils.CommonUtils;

public class MainFragmentCurrentProductParentLayout extends ViewGroup {
    @BindView(R.id.view_product)
    View viewProduct;
    @BindView(R.id.view_product_bg)
    View viewProductBg;
    @BindView(R.id.view_claimed)
    MainFragmentPreviousCurrentProductsClaimed viewClaimed;
    @BindView(R.id.view_subscription_plate)
    MainFragmentCurrentProductSubscriptionPlate viewSubscriptionPlate;
    @BindView(R.id.view_badge)
    PriceBadgeView viewBadge;

    /**
     * Written in onMeasure and read in onLayout; true only when the plate view is VISIBLE and its
     * own isSubscriptionPlateVisible also returns true.
     */
    private boolean isSubscriptionPlateVisible;
    /**
     * -1dp in pixels, truncated toward zero by the cast (density 1.5 gives -1.5 and then -1);
     * negative so the background starts above-left of the product.
     */
    private final int bgLeftMargin = (int) CommonUtils.dpToPxPrecise(getContext(), -1);
    private final int bgTopMargin = (int) CommonUtils.dpToPxPrecise(getContext(), -1);
    /**
     * Badge offsets from the product view's top-left corner, read from dimension resources.
     */
    private final int badgeLeftMargin = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_left);
    private final int badgeTopMargin = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_top);

    public MainFragmentCurrentProductParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // Runs after binding because viewBadge is null until then.
        viewBadge.setZeroPivot();
    }

    boolean isClaimedVisible() {
        return viewClaimed.getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Base measurement is overwritten by the setMeasuredDimension call at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the width size is used; the height spec is ignored and the height comes from the
        // width alone.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MainFragmentProductLayoutOld.getRecommendedImageProductHeight(width - MainFragmentProductsLayout.getBorderMargin() * 2, getResources());

        // Product width is the width less the border margin on both sides, e.g. 1080 - 2 * 32 =
        // 1016.
        viewProduct.measure(
                MeasureSpec.makeMeasureSpec(width - MainFragmentProductsLayout.getBorderMargin() * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
        // Background adds the absolute margin on each side, e.g. with -1px: 1016 + 2 = 1018 wide.
        viewProductBg.measure(
                MeasureSpec.makeMeasureSpec(viewProduct.getMeasuredWidth() + Math.abs(bgLeftMargin) * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewProduct.getMeasuredHeight() + Math.abs(bgTopMargin) * 2, MeasureSpec.EXACTLY)
        );

        boolean isClaimedVisible = viewClaimed.getVisibility() == VISIBLE;

        if (isClaimedVisible) {
            RootLayout.measureView(viewClaimed);
        }

        isSubscriptionPlateVisible = viewSubscriptionPlate.getVisibility() == VISIBLE;
        if (isSubscriptionPlateVisible) {
            // Width is capped at the product height less 16dp at top and bottom; onLayout then
            // uses the plate's measured width along the vertical axis.
            viewSubscriptionPlate.measure(
                    MeasureSpec.makeMeasureSpec(viewProduct.getMeasuredHeight() - CommonUtils.dpToPx(getContext(), 16) * 2, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );

            // A VISIBLE plate can still report that it shows nothing, and onLayout then hides it.
            isSubscriptionPlateVisible = viewSubscriptionPlate.isSubscriptionPlateVisible();
        }

        RootLayout.measureView(viewBadge);

        // Badge scale is picked from the product height, so it is set on every measure pass.
        if (MainFragmentLayoutScrollContentOld.isProductHeightSmall(viewProduct.getMeasuredHeight())) {
            viewBadge.setMinimumScale();
        } else {
            viewBadge.setDefaultScale();
        }

        // Height is the product height alone, so the 1dp background overhang lies outside these
        // bounds.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = MainFragmentProductsLayout.getBorderMargin();
        viewProduct.layout(left, 0, left + viewProduct.getMeasuredWidth(), viewProduct.getMeasuredHeight());

        // Negative margins shift the background up and left so it surrounds the product.
        left += bgLeftMargin;
        int top = bgTopMargin;
        viewProductBg.layout(left, top, left + viewProductBg.getMeasuredWidth(), top + viewProductBg.getMeasuredHeight());

        // Claimed marker placement is delegated, given the full width and the product height.
        MainFragmentPreviousCurrentProductsLayout.layoutClaimed(0, getMeasuredWidth(), viewProduct.getMeasuredHeight(), viewClaimed);

        if (isSubscriptionPlateVisible) {
            // e.g. product height 600 and plate width 400 give top = 600 - (600 - 400) / 2 = 500,
            // with the left one plate height before the background's left.
            left = viewProductBg.getLeft() - viewSubscriptionPlate.getMeasuredHeight();
            top = viewProduct.getBottom() - (viewProduct.getMeasuredHeight() - viewSubscriptionPlate.getMeasuredWidth()) / 2;

            viewSubscriptionPlate.layout(left, top, left + viewSubscriptionPlate.getMeasuredWidth(), top + viewSubscriptionPlate.getMeasuredHeight());
        } else {
            // Hidden plate goes through RootLayout.layoutHidden instead of a computed position.
            RootLayout.layoutHidden(viewSubscriptionPlate);
        }

        // Badge is placed relative to the product's top-left, not the parent's.
        left = viewProduct.getLeft() + badgeLeftMargin;
        top = viewProduct.getTop() + badgeTopMargin;
        viewBadge.layout(left, top, left + viewBadge.getMeasuredWidth(), top + viewBadge.getMeasuredHeight());
    }
}
