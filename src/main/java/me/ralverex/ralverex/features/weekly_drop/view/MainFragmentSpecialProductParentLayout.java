/*
 * Wraps a MainFragmentSpecialProductLayout in the decorations drawn around it: a background one dp
 * larger on every side, an optional subscription plate to its left, a price badge at its top-left
 * corner and an optional claimed overlay. onMeasure sizes the product to the full space first,
 * because every other child is sized or placed from the product's measurements. It also records
 * whether the plate will be shown. onLayout reads that recorded flag, so it depends on the measure
 * pass that ran before it.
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

/**
 * Special product parent layout
 */
public class MainFragmentSpecialProductParentLayout extends ViewGroup {

    //UI
    @BindView(R.id.view_special_product) MainFragmentSpecialProductLayout viewProduct;
    @BindView(R.id.view_product_bg) View viewProductBg;
    @BindView(R.id.view_subscription_plate) MainFragmentCurrentProductSubscriptionPlate viewSubscriptionPlate;
    @BindView(R.id.view_badge) SpecialPriceBadgeView viewBadge;
    @BindView(R.id.view_claimed) MainFragmentPreviousCurrentProductsClaimed viewClaimed;

    //State
    private boolean isSubscriptionPlateVisible;

    //Constants
    private final int bgLeftMargin = (int)CommonUtils.dpToPxPrecise(getContext(), -1);
    /**
     * Negative one dp offsets: the background starts one dp left of and above the product, and
     * since it is measured with twice the absolute value added, it also extends one dp past the
     * product on the other two sides.
     */
    private final int bgTopMargin = (int)CommonUtils.dpToPxPrecise(getContext(), -1);
    private final int badgeLeftMargin = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_left);
    private final int badgeTopMargin = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_price_badge_margin_top);

    public MainFragmentSpecialProductParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        //Badge
        viewBadge.setZeroPivot();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //View product
        viewProduct.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );

        //View product bg
        viewProductBg.measure(
            MeasureSpec.makeMeasureSpec(viewProduct.getMeasuredWidth() + Math.abs(bgLeftMargin) * 2, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(viewProduct.getMeasuredHeight() + Math.abs(bgTopMargin) * 2, MeasureSpec.EXACTLY)
        );

        //View subscription plate
        isSubscriptionPlateVisible = viewSubscriptionPlate.getVisibility() == View.VISIBLE;
        // The flag ends up true only if the plate is VISIBLE and its own
        // isSubscriptionPlateVisible() also reports true after measuring.
        if (isSubscriptionPlateVisible) {
            // The plate's width may not exceed the product height minus 16 dp at each end, while
            // its height is left unconstrained.
            viewSubscriptionPlate.measure(
                MeasureSpec.makeMeasureSpec(viewProduct.getMeasuredHeight() - CommonUtils.dpToPx(getContext(), 16) * 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
            isSubscriptionPlateVisible = viewSubscriptionPlate.isSubscriptionPlateVisible();
        }

        //View badge
        RootLayout.measureView(viewBadge, width, height);
        // The badge uses its minimum scale when MainFragmentLayoutScrollContentOld judges the
        // measured product height small, and its default scale otherwise.
        if (MainFragmentLayoutScrollContentOld.isProductHeightSmall(viewProduct.getMeasuredHeight())) {
            viewBadge.setMinimumScale();
        } else {
            viewBadge.setDefaultScale();
        }

        //Products claimed
        if (viewClaimed.getVisibility() == View.VISIBLE) {
            // The claimed view is measured only while visible, and it is offered the full size.
            RootLayout.measureView(viewClaimed, width, height);
        }

        //Self
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //View product
        viewProduct.layout(
            0,
            0,
            viewProduct.getMeasuredWidth(),
            viewProduct.getMeasuredHeight()
        );

        //View product bg
        int viewProductBgLeft = bgLeftMargin;
        int viewProductBgTop = bgTopMargin;
        viewProductBg.layout(
            viewProductBgLeft,
            viewProductBgTop,
            viewProductBgLeft + viewProductBg.getMeasuredWidth(),
            viewProductBgTop + viewProductBg.getMeasuredHeight()
        );

        //View subscription plate
        if (isSubscriptionPlateVisible) {
            // The left edge is the background's left edge minus the plate's measured height: a
            // background left of -3 px and a plate height of 60 px give -63 px.
            int viewSubscriptionPlateLeft = viewProductBg.getLeft() - viewSubscriptionPlate.getMeasuredHeight();
            // The top is the product bottom minus half the difference between product height and
            // plate width: product height 800 and plate width 600 give 800 - 100 = 700.
            int viewSubscriptionPlateTop = viewProduct.getBottom() - (viewProduct.getMeasuredHeight() - viewSubscriptionPlate.getMeasuredWidth()) / 2;
            viewSubscriptionPlate.layout(
                viewSubscriptionPlateLeft,
                viewSubscriptionPlateTop,
                viewSubscriptionPlateLeft + viewSubscriptionPlate.getMeasuredWidth(),
                viewSubscriptionPlateTop + viewSubscriptionPlate.getMeasuredHeight()
            );
        } else {
            // When the flag is false, the plate is handed to RootLayout.layoutHidden instead of
            // being positioned.
            RootLayout.layoutHidden(viewSubscriptionPlate);
        }

        //View badge
        int viewBadgeLeft = viewProduct.getLeft() + badgeLeftMargin;
        // The badge is offset from the product's top-left corner by the two dimen margins read at
        // construction.
        int viewBadgeTop = viewProduct.getTop() + badgeTopMargin;
        viewBadge.layout(
            viewBadgeLeft,
            viewBadgeTop,
            viewBadgeLeft + viewBadge.getMeasuredWidth(),
            viewBadgeTop + viewBadge.getMeasuredHeight()
        );

        //Claimed
        MainFragmentPreviousCurrentProductsLayout.layoutClaimed(0, getMeasuredWidth(), getMeasuredHeight(), viewClaimed);
    }
}
