/*
 * Hosts the special-product card and places around it a slightly larger background, a side
 * subscription plate, a price badge and a claimed overlay. onMeasure fixes the card to the full
 * spec size and sizes the background and plate from the card's measured size. It also picks the
 * badge scale and caches whether the plate will be shown, and onLayout reads that cached flag, so
 * measure must come before layout. The card always sits at the origin, and the other children are
 * positioned relative to it.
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

public class MainFragmentSpecialProductParentLayoutOld extends ViewGroup {
    /**
     * Negative offsets: the background starts 1dp up and left of the card and is measured 2dp
     * larger in each dimension, so it overhangs by 1dp on every side. At density 3, a 900x600 card
     * gives a 906x606 background placed at (-3, -3).
     */
    private final int bgLeftMargin = (int) CommonUtils.dpToPxPrecise(getContext(), -1);
    private final int bgTopMargin = (int) CommonUtils.dpToPxPrecise(getContext(), -1);
    private final int badgeLeftMargin = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_left);
    private final int badgeTopMargin = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_top);

    @BindView(R.id.view_special_product)
    MainFragmentSpecialProductLayoutOld viewProduct;
    @BindView(R.id.view_subscription_plate)
    MainFragmentCurrentProductSubscriptionPlate viewSubscriptionPlate;
    @BindView(R.id.view_product_bg)
    View viewProductBg;
    @BindView(R.id.view_badge)
    SpecialPriceBadgeView viewBadge;
    @BindView(R.id.view_claimed)
    MainFragmentPreviousCurrentProductsClaimed viewClaimed;

    private boolean isSubscriptionPlateVisible;

    public MainFragmentSpecialProductParentLayoutOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Called once after binding, before onMeasure sets any badge scale.
        viewBadge.setZeroPivot();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        viewProduct.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        viewProductBg.measure(
                MeasureSpec.makeMeasureSpec(viewProduct.getMeasuredWidth() + Math.abs(bgLeftMargin) * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewProduct.getMeasuredHeight() + Math.abs(bgTopMargin) * 2, MeasureSpec.EXACTLY));

        // The flag starts from visibility but is replaced by the plate's own answer after it is
        // measured, so a visible plate can still be treated as hidden; onLayout relies on this
        // cached value.
        isSubscriptionPlateVisible =  viewSubscriptionPlate.getVisibility() == View.VISIBLE;
        if (isSubscriptionPlateVisible){
            // The plate's width is capped at the card height minus 16dp at each end, so a 600px
            // card at density 3 allows at most 504px; its height is left unconstrained.
            viewSubscriptionPlate.measure(
                    MeasureSpec.makeMeasureSpec(viewProduct.getMeasuredHeight() - CommonUtils.dpToPx(getContext(), 16) * 2, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            isSubscriptionPlateVisible = viewSubscriptionPlate.isSubscriptionPlateVisible();
        }

        RootLayout.measureView(viewBadge, width, height);
        // The badge scale is chosen again on every measure pass from the card's measured height.
        if(MainFragmentLayoutScrollContentOld.isProductHeightSmall(viewProduct.getMeasuredHeight())) viewBadge.setMinimumScale();
        else viewBadge.setDefaultScale();

        // The claimed overlay is measured only when visible, but onLayout passes it to
        // layoutClaimed either way.
        if (viewClaimed.getVisibility() == View.VISIBLE) {
            RootLayout.measureView(viewClaimed, width, height);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        viewProduct.layout(0, 0, viewProduct.getMeasuredWidth(), viewProduct.getMeasuredHeight());
        // l and t are reused as scratch coordinates; the incoming bounds go unused because
        // children are placed relative to this view's origin.
        l = bgLeftMargin; t = bgTopMargin;
        viewProductBg.layout(l, t, l + viewProductBg.getMeasuredWidth(), t + viewProductBg.getMeasuredHeight());

        if (isSubscriptionPlateVisible) {
            // The plate's measured height sets how far left of the background it starts, and its
            // measured width sets its vertical position. Example: background left -3, plate 480x60
            // and card height 600 give l = -63 and t = 600 - (600 - 480) / 2 = 540.
            l = viewProductBg.getLeft() - viewSubscriptionPlate.getMeasuredHeight(); t = viewProduct.getBottom() - (viewProduct.getMeasuredHeight() - viewSubscriptionPlate.getMeasuredWidth()) / 2;
            viewSubscriptionPlate.layout(l, t, l + viewSubscriptionPlate.getMeasuredWidth(), t + viewSubscriptionPlate.getMeasuredHeight());
        } else {
            // When the plate is not shown, RootLayout.layoutHidden handles it instead of a normal
            // placement.
            RootLayout.layoutHidden(viewSubscriptionPlate);
        }

        // The badge is anchored at the card's top-left corner plus the two dimension margins.
        l = viewProduct.getLeft() + badgeLeftMargin; t = viewProduct.getTop() + badgeTopMargin;
        viewBadge.layout(l, t, l + viewBadge.getMeasuredWidth(), t + viewBadge.getMeasuredHeight());

        MainFragmentPreviousCurrentProductsLayout.layoutClaimed(0, getMeasuredWidth(), getMeasuredHeight(), viewClaimed);
    }
}
