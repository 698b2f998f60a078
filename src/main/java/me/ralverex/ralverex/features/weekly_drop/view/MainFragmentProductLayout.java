/*
 * Lays out a rounded-corner product card whose only positioned child is a square product image
 * pinned to the top-left corner. After inflation, ButterKnife binds imageProduct, and an outline
 * provider clips the card to a 16 dp rounded rectangle. onMeasure sizes the image from a width
 * fraction read from resources, capped by the available height, and onLayout places it at the
 * origin. The static sizing helpers let other code work out the card height before measuring, and
 * MainFragmentSpecialProductLayout reads textBorderMargin.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;
import me.ralverex.ralverex.utils.CommonUtils;

/**
 * Product layout
 */
public abstract class MainFragmentProductLayout extends ViewGroup {

    //UI
    @BindView(R.id.image_product) ImageView imageProduct;

    //Constants
    final int textNameTopMargin = CommonUtils.dpToPx(getContext(), 16);
    /**
     * Static, so it is computed once when the class is initialized, using the application context
     * from App's injector rather than a view context.
     */
    static final int textBorderMargin = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 12);

    public MainFragmentProductLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        //Round corners
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is recomputed on every outline request, and the rectangle uses the
                // view's current size, so the rounding follows size changes.
                float cornerRadius = CommonUtils.dpToPxPrecise(getContext(), 16);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //Image product
        int imageProductHeight = getRecommendedImageProductHeight(width, getResources());
        // Keeps the square image inside the given height: with a fraction of 0.8, width 1000 and
        // height 700, the side of 800 is cut to 700 and the image is measured 700 by 700.
        imageProductHeight = Math.min(imageProductHeight, height);
        RootLayout.measureView(imageProduct, imageProductHeight, imageProductHeight);

        //Self
        setMeasuredDimension(width, height);
    }

    static int getRecommendedImageProductHeight(int width, Resources resources) {
        TypedValue typedValue = new TypedValue();
        // The dimen holds a float fraction and is read with references resolved; the product is
        // truncated to int, so 0.75 of 1001 px gives 750.
        resources.getValue(R.dimen.weekly_drop_product_image_width_fraction, typedValue, true);
        float imageWidthFraction = typedValue.getFloat();
        return (int)(imageWidthFraction * width);
    }

    /**
     * The recommended card height equals the image side, so a card measured at this height never
     * has its image capped.
     */
    static int getRecommendedHeight(int width, Resources resources) {
        return getRecommendedImageProductHeight(width, resources);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //Image product
        imageProduct.layout(
            0,
            0,
            imageProduct.getMeasuredWidth(),
            imageProduct.getMeasuredHeight()
        );
    }
}
