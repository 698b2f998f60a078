/*
 * Stacks two equal-size product views with a fixed-height divider band between them. Each product
 * is backed by a background view that extends 1dp past it on every side. onMeasure derives the
 * product height from half the height left after the margins and band, records viewProduct1Top for
 * onLayout and subclasses, and sizes the backgrounds from the first product. Static helpers repeat
 * the height rules, so a parent can size this layout ahead of measuring through calculateHeight.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.utils.CommonUtils;

public abstract class MainFragmentProductsLayout extends ViewGroup {
    @BindView(R.id.view_product_0)
    View viewProduct0;

    @BindView(R.id.view_product_1)
    View viewProduct1;

    @BindView(R.id.view_product_0_bg)
    View viewProduct0Bg;

    @BindView(R.id.view_product_1_bg)
    View viewProduct1Bg;

    /**
     * Top of the second product slot as computed in onMeasure; subclasses position their overlays
     * from it.
     */
    int viewProduct1Top;

    /**
     * These offsets are negative. Their absolute value enlarges each background on both sides, and
     * the sign shifts it up and left. For example, -3px gives a box 6px larger that starts 3px
     * before the product.
     */
    private final int bgLeftMargin = (int) CommonUtils.dpToPxPrecise(getContext(), -1);
    private final int bgTopMargin = (int) CommonUtils.dpToPxPrecise(getContext(), -1);

    static int getTopMargin() {
        return CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 24);
    }

    private static int getBottomMargin() {
        return CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 8);
    }

    public static int getBorderMargin() {
        return CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 8);
    }

    public MainFragmentProductsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int productWidth = width - getBorderMargin() * 2;
        // Example in pixels: height 2000, top 72, bottom 24 and band 60 leave (2000 - 156) / 2 =
        // 922 per product. With a recommended height of 400, the product gets 400 and
        // viewProduct1Top becomes 72 + 400 + 60 = 532.
        int productHeight = getProductHeight(width, (height - getNotProductHeight(getResources())) / 2, getResources());
        viewProduct0.measure(MeasureSpec.makeMeasureSpec(productWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(productHeight, MeasureSpec.EXACTLY));
        // The second product copies the first's measured size, so both slots match.
        viewProduct1.measure(MeasureSpec.makeMeasureSpec(viewProduct0.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewProduct0.getMeasuredHeight(), MeasureSpec.EXACTLY));

        viewProduct1Top = getTopMargin() + productHeight + getOrHeight(getResources());

        viewProduct0Bg.measure(MeasureSpec.makeMeasureSpec(viewProduct0.getMeasuredWidth() + Math.abs(bgLeftMargin) * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewProduct0.getMeasuredHeight() + Math.abs(bgTopMargin) * 2, MeasureSpec.EXACTLY));
        viewProduct1Bg.measure(MeasureSpec.makeMeasureSpec(viewProduct0Bg.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewProduct0Bg.getMeasuredHeight(), MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    static int getOrHeight(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.weekly_drop_product_item_or_height);
    }

    static int getNotProductHeight(Resources resources) {
        return getTopMargin() + getBottomMargin() + getOrHeight(resources);
    }

    /**
     * When the available height is below the recommended card height, the card shrinks to the
     * image height, further capped by the available height. Otherwise it keeps the recommended
     * height and any extra space is left unused.
     */
    static int getProductHeight(int layoutWidth, int height, Resources resources) {
        int productWidth = layoutWidth - getBorderMargin() * 2;
        int recommendedHeight = MainFragmentProductLayoutOld.getRecommendedHeight(productWidth, resources);
        int recommendedImageHeight = MainFragmentProductLayoutOld.getRecommendedImageProductHeight(productWidth, resources);

        return height < recommendedHeight ? Math.min(recommendedImageHeight, height) : recommendedHeight;
    }

    /**
     * Returns the total height that exactly fits two products, the margins and the band.
     * Re-measuring at this height yields the same product height, so the bottom-aligned second
     * product lands on viewProduct1Top. In the example, 2 × 400 + 156 = 956, and 956 - 24 - 400 =
     * 532.
     */
    static int calculateHeight(int layoutWidth, int height, Resources resources) {
        return getProductHeight(layoutWidth, (height - getNotProductHeight(resources)) / 2, resources) * 2 + getNotProductHeight(resources);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewProduct0Left = getBorderMargin();
        int viewProduct0Top = getTopMargin();
        viewProduct0.layout(viewProduct0Left, viewProduct0Top, viewProduct0Left + viewProduct0.getMeasuredWidth(), viewProduct0Top + viewProduct0.getMeasuredHeight());

        // This local shadows the field. The second product is aligned to the bottom margin, which
        // matches the measured slot only at the calculateHeight height.
        int viewProduct1Top = getMeasuredHeight() - getBottomMargin() - viewProduct1.getMeasuredHeight();
        int viewProduct1Left = getBorderMargin();
        viewProduct1.layout(viewProduct1Left, viewProduct1Top, viewProduct1Left + viewProduct1.getMeasuredWidth(), viewProduct1Top + viewProduct1.getMeasuredHeight());

        {
            int left = getBorderMargin() + bgLeftMargin;
            int top = getTopMargin() + bgTopMargin;
            viewProduct0Bg.layout(left, top, left + viewProduct0Bg.getMeasuredWidth(), top + viewProduct0Bg.getMeasuredHeight());
        }

        {
            // Background follows the top computed in onMeasure, not the bottom-aligned product position
            int left = getBorderMargin() + bgLeftMargin;
            int top = this.viewProduct1Top + bgTopMargin;
            viewProduct1Bg.layout(left, top, left + viewProduct1Bg.getMeasuredWidth(), top + viewProduct1Bg.getMeasuredHeight());
        }
    }
}
