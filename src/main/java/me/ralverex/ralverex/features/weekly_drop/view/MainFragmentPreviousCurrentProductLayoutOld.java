/*
 * Lays out a product card on top of the base product layout. It adds a strip of up to eight dot
 * indicators with left and right thumb buttons, a product name, a sent-count text and one
 * bottom-right action button. updateIndicators sets how many positions exist and which one is
 * selected. The thumb handlers and selectIndicator(int) then move that position, wrapping around,
 * and repaint the dots. onMeasure tries four places for the sent-count text in turn and records
 * the winner in four flags that onLayout reads to position it. The claimed or sold-out state comes
 * from the parent view and narrows those choices.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import java.util.List;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.FlexibleTextView;
import me.ralverex.ralverex.features.common.view.RootLayout;
import me.ralverex.ralverex.utils.CommonUtils;

public abstract class MainFragmentPreviousCurrentProductLayoutOld extends MainFragmentProductLayoutOld {
    /**
     * Container holding all eight dots; it is measured and placed as one unit, overlapping the
     * bottom edge of the product image.
     */
    @BindView(R.id.view_indicators)
    View viewIndicators;

    /**
     * Dot k stands for product position k. Dots 0 and 1 show whenever any previous product exists,
     * and each later dot shows only when the list is long enough.
     */
    @BindView(R.id.image_indicator_0)
    ImageView imageIndicator0;

    @BindView(R.id.image_indicator_1)
    ImageView imageIndicator1;

    @BindView(R.id.image_indicator_2)
    ImageView imageIndicator2;

    @BindView(R.id.image_indicator_3)
    ImageView imageIndicator3;

    @BindView(R.id.image_indicator_4)
    ImageView imageIndicator4;

    @BindView(R.id.image_indicator_5)
    ImageView imageIndicator5;

    @BindView(R.id.image_indicator_6)
    ImageView imageIndicator6;

    @BindView(R.id.image_indicator_7)
    ImageView imageIndicator7;

    @BindView(R.id.image_thumb_button_left)
    ImageView imageThumbButtonLeft;

    @BindView(R.id.image_thumb_button_right)
    ImageView imageThumbButtonRight;

    @BindView(R.id.text_name)
    FlexibleTextView textName;

    @BindView(R.id.text_products_sent_count)
    FlexibleTextView textProductsSentCount;

    @BindView(R.id.text_order_details)
    TextView textOrderDetails;

    @BindView(R.id.text_product_info)
    TextView textProductInfo;

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * view's context here. This is the least gap kept above the button when the code works out how
     * tall the name or the sent count may be.
     */
    private final int textButtonTopMarginMin = CommonUtils.dpToPx(getContext(), 8); //8

    private final int textProductsSentCountTopMarginMin = CommonUtils.dpToPx(getContext(), 8); //8
    /**
     * Gap below the name when the sent count sits under it; onMeasure and onLayout both use it, so
     * the reserved space and the drawn position agree.
     */
    private final int textProductsSentCountTopMarginForText = CommonUtils.dpToPx(getContext(), 12); //12
    /**
     * Space kept between the sent count and the button when the count is placed just above the
     * button.
     */
    private final int textProductsSentCountBottomMarginForButton = CommonUtils.dpToPx(getContext(), 4); //4

    /**
     * Number of positions the wrap-around paging cycles through: previous products plus one, or 0
     * when there are none.
     */
    private int productsCount;
    private int selectedProductPos;

    /**
     * After onMeasure at most one of these four flags is true, or none when the text fits nowhere.
     * They are tried in declaration order, and onLayout reads them to choose a position.
     */
    private boolean isTextProductsSentCountBelowImage;
    private boolean isTextProductsSentCountBelowText;
    private boolean isTextProductsSentCountAboveButton;
    private boolean isTextProductsSentCountButtonBottom;

    public MainFragmentPreviousCurrentProductLayoutOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Name and sent count get their size, ellipsizing, colour and typeface once, after
        // inflation has bound the views.
        textName.setTextSizeDp(18);
        textName.setEllipsize(TextUtils.TruncateAt.END);
        textName.setTextColorRes(R.color.black_87per);
        textName.setInterSemiBoldTypeface();

        textProductsSentCount.setAllowRequestLayout(false);
        textProductsSentCount.setLineSpacingExtra(CommonUtils.dpToPx(getContext(), 1));
        textProductsSentCount.setTextSizeDp(12);
        textProductsSentCount.setEllipsize(TextUtils.TruncateAt.END);
        textProductsSentCount.setTextColorRes(R.color.black_87per);
        textProductsSentCount.setInterRegularTypeface();
    }

    /**
     * A null or empty list hides the whole strip and sets productsCount to 0. A list of 3 gives
     * productsCount 4 and shows dots 0 to 3. The selected position is stored as given.
     */
    void updateIndicators(List previousProducts, int firstProductPos) {
        boolean visible = previousProducts != null && !previousProducts.isEmpty();
        productsCount = visible ? previousProducts.size() + 1 : 0;
        selectedProductPos = firstProductPos;

        imageIndicator0.setVisibility(visible ? VISIBLE : GONE);
        imageIndicator1.setVisibility(visible ? VISIBLE : GONE);
        // Dot k for k of 2 or more shows when size > k - 1. With more than seven previous products
        // the strip still stops at eight dots.
        imageIndicator2.setVisibility(visible && previousProducts.size() > 1 ? VISIBLE : GONE);
        imageIndicator3.setVisibility(visible && previousProducts.size() > 2 ? VISIBLE : GONE);
        imageIndicator4.setVisibility(visible && previousProducts.size() > 3 ? VISIBLE : GONE);
        imageIndicator5.setVisibility(visible && previousProducts.size() > 4 ? VISIBLE : GONE);
        imageIndicator6.setVisibility(visible && previousProducts.size() > 5 ? VISIBLE : GONE);
        imageIndicator7.setVisibility(visible && previousProducts.size() > 6 ? VISIBLE : GONE);

        imageThumbButtonLeft.setVisibility(visible ? VISIBLE : GONE);
        imageThumbButtonRight.setVisibility(visible ? VISIBLE : GONE);

        // This call must come after the visibility changes, because selectIndicator only repaints
        // dots that are VISIBLE.
        selectIndicator();
    }

    /**
     * Steps back with wrap-around: with productsCount 4, position 0 goes to 3 and position 2 goes
     * to 1.
     */
    void onThumbButtonLeftClicked() {
        if (selectedProductPos == 0)
            selectedProductPos = productsCount - 1;
        else
            selectedProductPos--;

        selectIndicator();
    }

    /**
     * Steps forward with wrap-around: with productsCount 4, position 3 goes to 0.
     */
    void onThumbButtonRightClicked() {
        if (selectedProductPos == productsCount - 1)
            selectedProductPos = 0;
        else
            selectedProductPos++;

        selectIndicator();
    }

    /**
     * The position is stored with no range check; a value that matches no visible dot leaves every
     * dot unselected.
     */
    void selectIndicator(int pos) {
        selectedProductPos = pos;
        selectIndicator();
    }

    /**
     * Gives the selected drawable to the one visible dot whose index equals selectedProductPos and
     * the unselected drawable to the others; hidden dots are left untouched.
     */
    private void selectIndicator() {
        if (imageIndicator0.getVisibility() == VISIBLE)
            imageIndicator0.setImageResource(selectedProductPos == 0 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        if (imageIndicator1.getVisibility() == VISIBLE)
            imageIndicator1.setImageResource(selectedProductPos == 1 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        if (imageIndicator2.getVisibility() == VISIBLE)
            imageIndicator2.setImageResource(selectedProductPos == 2 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        if (imageIndicator3.getVisibility() == VISIBLE)
            imageIndicator3.setImageResource(selectedProductPos == 3 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        if (imageIndicator4.getVisibility() == VISIBLE)
            imageIndicator4.setImageResource(selectedProductPos == 4 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        if (imageIndicator5.getVisibility() == VISIBLE)
            imageIndicator5.setImageResource(selectedProductPos == 5 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        if (imageIndicator6.getVisibility() == VISIBLE)
            imageIndicator6.setImageResource(selectedProductPos == 6 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        if (imageIndicator7.getVisibility() == VISIBLE)
            imageIndicator7.setImageResource(selectedProductPos == 7 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
    }

    int getSelectedProductPos() {
        return selectedProductPos;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first, and the code below relies on imageProduct's measured size
        // and on textNameTopMargin.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        RootLayout.measureView(viewIndicators);
        if (imageThumbButtonLeft.getVisibility() == VISIBLE)
            RootLayout.measureView(imageThumbButtonLeft);
        if (imageThumbButtonRight.getVisibility() == VISIBLE)
            RootLayout.measureView(imageThumbButtonRight);
        if (textOrderDetails.getVisibility() == VISIBLE)
            RootLayout.measureView(textOrderDetails);
        if (textProductInfo.getVisibility() == VISIBLE)
            RootLayout.measureView(textProductInfo);

        // Button width is taken from order details when it is visible, otherwise from product
        // info, matching the choice made in layoutButtons.
        int buttonWidth = (textOrderDetails.getVisibility() == VISIBLE ? textOrderDetails : textProductInfo).getMeasuredWidth();

        // The name may use the full height minus its top margin, the minimum gap and the whole
        // button block.
        int textNameMaxHeight = height - textNameTopMargin - textButtonTopMarginMin - getButtonFullHeight();
        // The name's width is what remains right of the image after a border margin on each side.
        int textNameMaxWidth = width - imageProduct.getMeasuredWidth() - getTextBorderMargin() * 2;
        textName.measureLayout(textNameMaxWidth, textNameMaxHeight, true);

        boolean claimedOrSoldOutVisible;
        // The parent must be one of these two layout types, or the cast throws. A products parent
        // is asked with a flag saying whether this card has id view_product_0.
        if (getParent() instanceof MainFragmentPreviousCurrentProductsLayout)
            claimedOrSoldOutVisible = ((MainFragmentPreviousCurrentProductsLayout) getParent()).isClaimedOrSoldOutVisible(getId() == R.id.view_product_0);
        else
            claimedOrSoldOutVisible = ((MainFragmentCurrentProductParentLayout) getParent()).isClaimedVisible();

        // The flags are reset on every pass, so a placement chosen for an earlier size never
        // carries over.
        isTextProductsSentCountBelowImage = false;
        isTextProductsSentCountBelowText = false;
        isTextProductsSentCountAboveButton = false;
        isTextProductsSentCountButtonBottom = false;

        // Place the sent count below the image, else below the name, else above the button, else beside the button
        textProductsSentCount.setAlignment(Layout.Alignment.ALIGN_CENTER);
        // First choice is centred under the image, as wide as the image, within the height left
        // below it minus the recommended margin on both sides.
        int textProductsSentCountMaxHeight = height - imageProduct.getMeasuredHeight() - getTextProductsSentCountLeftVerticalMarginRecommended() * 2;
        // The if both stores the result in the flag and tests it. When the text does not fit under
        // the image, alignment goes back to normal for the left-aligned placements below.
        if (!(isTextProductsSentCountBelowImage = textProductsSentCount.measureLayout(imageProduct.getMeasuredWidth(), textProductsSentCountMaxHeight, 1, false).isEnoughSpace()))
            textProductsSentCount.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        // Second choice is under the name, with the same width as the name. It is skipped whenever
        // the claimed or sold-out state is shown.
        if (!isTextProductsSentCountBelowImage && !claimedOrSoldOutVisible) {
            int textProductsSentCountMaxHeightBelowText = height - textNameTopMargin - textName.getMeasuredHeight() - textProductsSentCountTopMarginForText - textButtonTopMarginMin - getButtonFullHeight();
            isTextProductsSentCountBelowText = textProductsSentCount.measureLayout(textName.getMeasuredWidth(), textProductsSentCountMaxHeightBelowText, 2, false).isEnoughSpace();
        }
        // Third choice is just above the button. While claimed or sold-out is shown, it is tried
        // only when the card is taller than 160dp.
        if (!isTextProductsSentCountBelowImage && !isTextProductsSentCountBelowText && (!claimedOrSoldOutVisible || height > CommonUtils.dpToPx(getContext(), 160))) {
            int textProductsSentCountMaxHeightAboveButton = height - textNameTopMargin - textName.getMeasuredHeight() - textProductsSentCountTopMarginMin - textProductsSentCountBottomMarginForButton - getButtonFullHeight();
            isTextProductsSentCountAboveButton = textProductsSentCount.measureLayout(textName.getMeasuredWidth(), textProductsSentCountMaxHeightAboveButton, 2, false).isEnoughSpace();
        }
        if (!isTextProductsSentCountBelowImage && !isTextProductsSentCountBelowText && !isTextProductsSentCountAboveButton) {
            // Last choice sits beside the button. Its width is what remains between the image
            // block and the button, minus a 4dp gap. For example, width 360, border margin 16,
            // button 100 and image 120 give 360 - 16 - 100 - 4 - 136 = 104.
            int textProductsSentCountWidthButtonBottom = width - getTextBorderMargin() - buttonWidth - CommonUtils.dpToPx(getContext(), 4) - (imageProduct.getMeasuredWidth() + getTextBorderMargin());
            // A zero or negative width leaves the flag false, and the text is hidden in onLayout.
            if (textProductsSentCountWidthButtonBottom > 0)
                isTextProductsSentCountButtonBottom = textProductsSentCount.measureLayout(textProductsSentCountWidthButtonBottom, 2).isEnoughSpace();
        }
    }

    private int getButtonHeight() {
        return (textOrderDetails.getVisibility() == VISIBLE ? textOrderDetails : textProductInfo).getMeasuredHeight();
    }

    /**
     * Height reserved at the bottom for the button: its measured height plus the 8dp bottom margin
     * plus the 2dp product border.
     */
    private int getButtonFullHeight() {
        return getButtonHeight() + getTextButtonBottomMargin() + getProductBorderWidth();
    }

    /**
     * Uses the application context from the injector rather than a view's context, so the static
     * layoutButtons can use it as well.
     */
    static int getTextButtonBottomMargin() {
        return CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 8); //8
    }

    private static int getProductBorderWidth() {
        return CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The strip is centred across the image width, and its top sits 16dp above the image
        // bottom, so it overlaps the image.
        int selViewLeft = (imageProduct.getMeasuredWidth() - viewIndicators.getMeasuredWidth()) / 2;
        int selViewTop = imageProduct.getBottom() - CommonUtils.dpToPx(getContext(), 16);
        viewIndicators.layout(selViewLeft, selViewTop, selViewLeft + viewIndicators.getMeasuredWidth(), selViewTop + viewIndicators.getMeasuredHeight());

        if (imageThumbButtonLeft.getVisibility() == VISIBLE) {
            int imageIndicatorLeftLeft = 0;
            // Both thumb buttons are centred vertically on the image height. The left one is
            // pinned to x = 0 and the right one ends at the image's right edge.
            int imageIndicatorLeftTop = (imageProduct.getMeasuredHeight() - imageThumbButtonLeft.getMeasuredHeight()) / 2;
            imageThumbButtonLeft.layout(imageIndicatorLeftLeft, imageIndicatorLeftTop, imageIndicatorLeftLeft + imageThumbButtonLeft.getMeasuredWidth(), imageIndicatorLeftTop + imageThumbButtonLeft.getMeasuredHeight());
        }
        if (imageThumbButtonRight.getVisibility() == VISIBLE) {
            int imageIndicatorRightLeft = imageProduct.getRight() - imageThumbButtonRight.getMeasuredWidth();
            int imageIndicatorRightTop = (imageProduct.getMeasuredHeight() - imageThumbButtonRight.getMeasuredHeight()) / 2;
            imageThumbButtonRight.layout(imageIndicatorRightLeft, imageIndicatorRightTop, imageIndicatorRightLeft + imageThumbButtonRight.getMeasuredWidth(), imageIndicatorRightTop + imageThumbButtonRight.getMeasuredHeight());
        }

        // The name's left edge also serves as the left edge for the three placements that are not
        // under the image.
        int textNameLeft = textName.getLeft();

        if (isTextProductsSentCountBelowImage) {
            int textProductsSentCountLeft = (imageProduct.getMeasuredWidth() - textProductsSentCount.getMeasuredWidth()) / 2;
            // Centred in the space below the image. For example, measured height 200, image 150
            // and text 20 give a top of image bottom + 15.
            int textProductsSentCountTop = imageProduct.getBottom() + (getMeasuredHeight() - imageProduct.getMeasuredHeight() - textProductsSentCount.getMeasuredHeight()) / 2;
            textProductsSentCount.layout(textProductsSentCountLeft, textProductsSentCountTop, textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(), textProductsSentCountTop + textProductsSentCount.getMeasuredHeight());
        }
        else if (isTextProductsSentCountBelowText) {
            int textProductsSentCountLeft = textNameLeft;
            // Uses the same 12dp gap that onMeasure subtracted, so the text lands in the height
            // that was reserved for it.
            int textProductsSentCountTop = textName.getBottom() + textProductsSentCountTopMarginForText;
            textProductsSentCount.layout(textProductsSentCountLeft, textProductsSentCountTop, textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(), textProductsSentCountTop + textProductsSentCount.getMeasuredHeight());
        }
        else if (isTextProductsSentCountAboveButton) {
            int textProductsSentCountLeft = textNameLeft;
            // The bottom edge ends 4dp above the button block, mirroring the height subtracted in
            // onMeasure.
            int textProductsSentCountTop = getMeasuredHeight() - getButtonFullHeight() - textProductsSentCountBottomMarginForButton - textProductsSentCount.getMeasuredHeight();
            textProductsSentCount.layout(textProductsSentCountLeft, textProductsSentCountTop, textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(), textProductsSentCountTop + textProductsSentCount.getMeasuredHeight());
        }
        else if (isTextProductsSentCountButtonBottom) {
            int textProductsSentCountLeft = textNameLeft;
            // The text's bottom is lined up with the button's bottom, and it is pushed 2dp lower
            // when it wraps to more than one line.
            int textProductsSentCountTop = getMeasuredHeight() - getProductBorderWidth() - getTextButtonBottomMargin() - textProductsSentCount.getMeasuredHeight() + (textProductsSentCount.getLinesCount() > 1 ? CommonUtils.dpToPx(getContext(), 2) : 0);
            textProductsSentCount.layout(textProductsSentCountLeft, textProductsSentCountTop, textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(), textProductsSentCountTop + textProductsSentCount.getMeasuredHeight());
        }
        else
            RootLayout.layoutHidden(textProductsSentCount);

        // The button is placed last, using this view's full measured size.
        layoutButtons(getMeasuredWidth(), getMeasuredHeight(), textOrderDetails, textProductInfo);
    }

    /**
     * Right-aligns the visible button at the text border margin and sets its bottom above the
     * border and the bottom margin. Order details wins when both buttons are visible, and nothing
     * is placed when neither is.
     */
    static void layoutButtons(int width, int height, TextView textOrderDetails, TextView textProductInfo) {
        if (textOrderDetails.getVisibility() == VISIBLE) {
            int textOrderDetailsLeft = width - getTextBorderMargin() - textOrderDetails.getMeasuredWidth();
            int textOrderDetailsTop = height - getProductBorderWidth() - getTextButtonBottomMargin() - textOrderDetails.getMeasuredHeight();
            textOrderDetails.layout(textOrderDetailsLeft, textOrderDetailsTop, textOrderDetailsLeft + textOrderDetails.getMeasuredWidth(), textOrderDetailsTop + textOrderDetails.getMeasuredHeight());
        }
        else if (textProductInfo.getVisibility() == VISIBLE) {
            int textProductInfoLeft = width - getTextBorderMargin() - textProductInfo.getMeasuredWidth();
            int textProductInfoTop = height - getProductBorderWidth() - getTextButtonBottomMargin() - textProductInfo.getMeasuredHeight();
            textProductInfo.layout(textProductInfoLeft, textProductInfoTop, textProductInfoLeft + textProductInfo.getMeasuredWidth(), textProductInfoTop + textProductInfo.getMeasuredHeight());
        }
    }
}
