/*
 * Adds a divider band and two claimed overlays on top of the two-product layout it extends.
 * Measuring runs the superclass first, so the products are sized and viewProduct1Top is set; then
 * the band is sized to full width, and each overlay is sized only when it is visible. Layout also
 * runs the superclass first, so the band can sit directly under the first product's bottom edge.
 * Each visible overlay is then centered over its product's slot.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;

public abstract class MainFragmentPreviousCurrentProductsLayout extends MainFragmentProductsLayout {
    @BindView(R.id.view_claimed_0)
    MainFragmentPreviousCurrentProductsClaimed viewClaimed0;

    @BindView(R.id.view_claimed_1)
    MainFragmentPreviousCurrentProductsClaimed viewClaimed1;

    @BindView(R.id.view_or)
    View viewOr;

    public MainFragmentPreviousCurrentProductsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        RootLayout.measureView(viewOr, width, getOrHeight(getResources()));

        // Hidden overlays are skipped here and in layoutClaimed, so they keep whatever size and
        // position they last had.
        if (viewClaimed0.getVisibility() == VISIBLE) {
            RootLayout.measureView(viewClaimed0);
        }

        if (viewClaimed1.getVisibility() == VISIBLE) {
            RootLayout.measureView(viewClaimed1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int viewOrTop = viewProduct0.getBottom();

        viewOr.layout(0, viewOrTop, viewOr.getMeasuredWidth(), viewOrTop + viewOr.getMeasuredHeight());

        layoutClaimed(getTopMargin(), getMeasuredWidth(), viewProduct0.getMeasuredHeight(), viewClaimed0);
        // The second overlay centers on the slot that starts at viewProduct1Top from onMeasure,
        // using the second product's height.
        layoutClaimed(viewProduct1Top, getMeasuredWidth(), viewProduct1.getMeasuredHeight(), viewClaimed1);
    }

    /**
     * Returns true when the chosen product shows its claimed overlay, or, for
     * MainFragmentPreviousProductsLayout instances only, its sold-out image. isFirstProduct picks
     * product 0 or 1.
     */
    boolean isClaimedOrSoldOutVisible(boolean isFirstProduct) {
        if (this instanceof MainFragmentPreviousProductsLayout) {
            MainFragmentPreviousProductsLayout previousProductsLayout = (MainFragmentPreviousProductsLayout) this;
            if (isFirstProduct ? previousProductsLayout.imageSoldOut0.getVisibility() == VISIBLE
                    : previousProductsLayout.imageSoldOut1.getVisibility() == VISIBLE) {
                return true;
            }
        }

        return isFirstProduct ? viewClaimed0.getVisibility() == VISIBLE : viewClaimed1.getVisibility() == VISIBLE;
    }

    /**
     * Centers claimed across layoutWidth and inside the band from productTop to productTop +
     * layoutHeight. Example: width 1000, claimed 200x100, productTop 60 and layoutHeight 300 give
     * left 400 and top 60 + 100 = 160. Odd remainders are rounded down.
     */
    static void layoutClaimed(int productTop, int layoutWidth, int layoutHeight, MainFragmentPreviousCurrentProductsClaimed claimed) {
        if (claimed.getVisibility() == VISIBLE) {
            int claimedLeft = (layoutWidth - claimed.getMeasuredWidth()) / 2;
            int claimedTop = productTop + (layoutHeight - claimed.getMeasuredHeight()) / 2;
            claimed.layout(claimedLeft, claimedTop, claimed.getMeasuredWidth() + claimedLeft, claimedTop + claimed.getMeasuredHeight());
        }
    }
}
