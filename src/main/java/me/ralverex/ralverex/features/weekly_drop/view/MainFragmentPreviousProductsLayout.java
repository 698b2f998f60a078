/*
 * Extends the two-product layout with a sold-out image for each product. Each pass calls the
 * superclass first, so the products, divider and claimed overlays are already sized and placed.
 * The visible sold-out images are then measured and centered over their product slots, in the same
 * positions the claimed overlays use.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;

public class MainFragmentPreviousProductsLayout extends MainFragmentPreviousCurrentProductsLayout {
    @BindView(R.id.image_sold_out_0)
    ImageView imageSoldOut0;

    @BindView(R.id.image_sold_out_1)
    ImageView imageSoldOut1;

    /**
     * These fields redeclare the product fields under the same ids as the inherited ones. Both
     * sets resolve to the same child views, and code in this class reads these copies.
     */
    @BindView(R.id.view_product_0)
    View viewProduct0;

    @BindView(R.id.view_product_1)
    View viewProduct1;

    public MainFragmentPreviousProductsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (imageSoldOut0.getVisibility() == VISIBLE) {
            RootLayout.measureView(imageSoldOut0);
        }

        if (imageSoldOut1.getVisibility() == VISIBLE) {
            RootLayout.measureView(imageSoldOut1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutSoldOut(getTopMargin(), imageSoldOut0);
        layoutSoldOut(viewProduct1Top, imageSoldOut1);
    }

    private void layoutSoldOut(int productTop, ImageView imageSoldOut) {
        if (imageSoldOut.getVisibility() == VISIBLE) {
            int soldOutLeft = (getMeasuredWidth() - imageSoldOut.getMeasuredWidth()) / 2;
            // Both products use the first product's measured height, which equals the second's
            // because the superclass measures them identically.
            int soldOutTop = productTop + (viewProduct0.getMeasuredHeight() - imageSoldOut.getMeasuredHeight()) / 2;
            imageSoldOut.layout(soldOutLeft, soldOutTop, soldOutLeft + imageSoldOut.getMeasuredWidth(), soldOutTop + imageSoldOut.getMeasuredHeight());
        }
    }
}
