/*
 * Lays out one product card: a square product image pinned to the top-left, a name view to its
 * right, and a corner mask over the image's bottom-right when the image is shorter than the card.
 * The whole card is clipped to a 16dp rounded rectangle. onMeasure decides the image size and
 * whether the mask shows, storing the latter in isViewRoundedCornerVisible for onLayout. Static
 * helpers expose the same sizing rules, so parent layouts can compute card heights before
 * measuring.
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
import me.ralverex.ralverex.features.common.view.utils.TextDimensionsUtils;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.utils.CommonUtils;

public abstract class MainFragmentProductLayoutOld extends ViewGroup {
    /**
     * Found by id in onFinishInflate instead of being bound by ButterKnife. onLayout places it
     * using whatever measured size it already has.
     */
    private View textName;

    @BindView(R.id.image_product)
    ImageView imageProduct;

    @BindView(R.id.view_rounded_corner)
    MainFragmentProductRoundedCornerView viewRoundedCorner;

    final int textNameTopMargin = CommonUtils.dpToPx(getContext(), 16);

    /**
     * Set in onMeasure and read in onLayout, so layout must follow a measure pass.
     */
    boolean isViewRoundedCornerVisible;

    /**
     * The static helpers use the application context from the injector because they run without a
     * view instance.
     */
    static int getTextBorderMargin() {
        return CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 12);
    }

    public MainFragmentProductLayoutOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static int getTextProductsSentCountLeftVerticalMarginRecommended() {
        return CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 10);
    }

    private static float getTextProductsSentCountLineHeight() {
        return TextDimensionsUtils.getTextLineHeight(SpannedStringBuilder.getInterRegularTypeface(), CommonUtils.dpToPxPrecise(App.getInjector().getApplicationContext(), 12));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textName = findViewById(R.id.text_name);

        ButterKnife.bind(this);

        setClipToOutline(true);
        // The outline is computed from the view's current size, so the rounded clip follows
        // resizes.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), CommonUtils.dpToPxPrecise(getContext(), 16));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int size = getRecommendedImageProductHeight(width, this.getResources());
        // Example: width 1000, a fraction of 0.3 and height 400 give size 300; because 300 < 400,
        // the corner mask is measured. With height 250, the image is capped at 250 and the mask is
        // dropped.
        size = Math.min(size, height);

        RootLayout.measureView(imageProduct, size, size);

        isViewRoundedCornerVisible = size < height;
        if (isViewRoundedCornerVisible) {
            RootLayout.measureView(viewRoundedCorner, width, height);
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Reads the float dimension resource, resolving references, as a width fraction, then
     * truncates width × fraction to whole pixels.
     */
    static int getRecommendedImageProductHeight(int width, Resources resources) {
        TypedValue typedValue = new TypedValue();
        resources.getValue(R.dimen.weekly_drop_product_image_width_fraction, typedValue, true);

        return (int) (width * typedValue.getFloat());
    }

    static int getRecommendedHeight(int width, Resources resources) {
        int height = getRecommendedImageProductHeight(width, resources);
        height += getTextProductsSentCountLeftVerticalMarginRecommended() * 2;
        // Truncating the line height and adding 1 always covers the full fractional height, e.g.
        // 16.4 becomes 17.
        height += (int) getTextProductsSentCountLineHeight() + 1;

        return height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        imageProduct.layout(0, 0, imageProduct.getMeasuredWidth(), imageProduct.getMeasuredHeight());

        if (isViewRoundedCornerVisible) {
            // Aligns the mask's bottom-right corner with the image's bottom-right corner.
            int roundedCornerLeft = imageProduct.getMeasuredWidth() - viewRoundedCorner.getMeasuredWidth();
            int roundedCornerTop = imageProduct.getMeasuredHeight() - viewRoundedCorner.getMeasuredHeight();
            viewRoundedCorner.layout(roundedCornerLeft, roundedCornerTop, roundedCornerLeft + viewRoundedCorner.getMeasuredWidth(), roundedCornerTop + viewRoundedCorner.getMeasuredHeight());
        } else {
            RootLayout.layoutHidden(viewRoundedCorner);
        }

        // The name starts 12dp past the image's right edge and sits 16dp from the top.
        int textNameLeft = imageProduct.getRight() + getTextBorderMargin();
        int textNameTop = textNameTopMargin;
        textName.layout(textNameLeft, textNameTop, textNameLeft + textName.getMeasuredWidth(), textNameTop + textName.getMeasuredHeight());
    }
}
