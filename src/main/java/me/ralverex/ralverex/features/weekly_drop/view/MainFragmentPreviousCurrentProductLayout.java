/*
 * Lays out one product card: a product image with up to eight position indicators and left/right
 * thumb buttons, a name text, a "products sent" count text and one bottom-right button.
 * updateIndicators, the thumb click handlers and selectIndicator(int) share selectedProductPos and
 * productsCount, and each of them ends by repainting the indicator images. onMeasure picks one
 * placement for the count by trying name heights in a fixed order: below the name, above the
 * button, left of the button, at the bottom, or hidden. It records that choice in four boolean
 * flags, and onLayout reads those flags to position the count. The parent must be a
 * MainFragmentPreviousCurrentProductsLayout, because onMeasure casts getParent() to it.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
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
import me.ralverex.ralverex.features.common.view.utils.TextDimensionsUtils;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.utils.CommonUtils;

public class MainFragmentPreviousCurrentProductLayout extends MainFragmentProductLayout {
    /**
     * Computed once when the class initialises, from the application context, so App's injector
     * must be ready before this class is first used; being static, the static layoutButtons can
     * use it too.
     */
    static final int textButtonBottomMargin = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 8);
    static final int productBorderWidth = CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 2);

    /**
     * Number of indicator positions: products.size() + 1 when there are products, else 0; the
     * thumb handlers wrap selectedProductPos within 0 to productsCount - 1.
     */
    private int productsCount;

    @BindView(R.id.text_name)
    FlexibleTextView textName;
    /**
     * Eight fixed indicator slots, so at most eight indicators show however many products are
     * passed.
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
    @BindView(R.id.text_products_sent_count)
    FlexibleTextView textProductsSentCount;
    @BindView(R.id.text_order_details)
    TextView textOrderDetails;
    @BindView(R.id.text_buy)
    TextView textBuy;
    @BindView(R.id.view_indicators)
    View viewIndicators;

    /**
     * Index of the highlighted indicator, set by updateIndicators, the thumb handlers and
     * selectIndicator(int); it is not range-checked here.
     */
    private int selectedProductPos;

    /**
     * textButtonWidth is this 134dp cap, or the text column width when that is narrower.
     */
    private final int textButtonTopMarginMin = CommonUtils.dpToPx(getContext(), 8);
    private final int textButtonMaxWidth = CommonUtils.dpToPx(getContext(), 134);

    /**
     * Height reserved for one line of the count: the Aller regular line height at 12dp; the
     * measure helpers take the larger of this and the height of the count's left drawable.
     */
    private final float textProductsSentCountLineHeight = TextDimensionsUtils.getTextLineHeight(SpannedStringBuilder.getAllerRegularTypeface(), CommonUtils.dpToPxPrecise(getContext(), 12));
    /**
     * Gaps around the count: 8dp under the name, at least 4dp above it and 8dp below it when it
     * sits over the button.
     */
    private final int textProductsSentCountTopMarginForText = CommonUtils.dpToPx(getContext(), 8);
    private final int textProductsSentCountTopMarginMin = CommonUtils.dpToPx(getContext(), 4);
    private final int textProductsSentCountBottomMarginForButton = CommonUtils.dpToPx(getContext(), 8);

    /**
     * Placement chosen by the latest onMeasure; onMeasure clears all four first, and onLayout
     * checks them in this order, so if none is set the count is hidden.
     */
    private boolean isTextProductsSentCountBelowText;
    private boolean isTextProductsSentCountAboveButton;
    private boolean isTextProductsSentCountToLeftOfButton;
    private boolean isTextProductsSentCountBottom;
    public MainFragmentPreviousCurrentProductLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Styles the name and count once after inflation, before any measure pass reads their
        // sizes.
        textName.setTextSize(getResources().getDimension(R.dimen.weekly_drop_product_name_text_size));
        textName.setLineSpacingExtra(CommonUtils.dpToPx(getContext(), 1));
        textName.setEllipsize(TextUtils.TruncateAt.END);
        textName.setTextColorRes(R.color.black_87per);
        textName.setAllerBoldTypeface();

        textProductsSentCount.setTextSize(getResources().getDimension(R.dimen.weekly_drop_product_products_sent_count_text_size));
        textProductsSentCount.setEllipsize(TextUtils.TruncateAt.END);
        textProductsSentCount.setTextColorRes(R.color.green3);
        textProductsSentCount.setAllerRegularTypeface();
        textProductsSentCount.setDrawableLeftRes(R.drawable.weekly_drop_main_products_items_sent_green);
        textProductsSentCount.setDrawablePaddingDp(2f);
    }

    /**
     * Shows one indicator per position and both thumb buttons when the list is non-empty, hides
     * them all otherwise, then repaints the selection.
     */
    void updateIndicators(List products, int selectedProductPos) {
        boolean visible = products != null && !products.isEmpty();
        // The extra one means indicators 0 and 1 both show for a single product; e.g. 3 products
        // give productsCount 4 and indicators 0 to 3 visible.
        productsCount = visible ? (products.size() + 1) : 0;
        this.selectedProductPos = selectedProductPos;

        imageIndicator0.setVisibility(visible ? View.VISIBLE : View.GONE);
        imageIndicator1.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Indicator k, for k of 2 or more, shows only when size >= k, so the number of visible
        // indicators equals productsCount up to the eighth slot.
        imageIndicator2.setVisibility(visible && products.size() > 1 ? View.VISIBLE : View.GONE);
        imageIndicator3.setVisibility(visible && products.size() > 2 ? View.VISIBLE : View.GONE);
        imageIndicator4.setVisibility(visible && products.size() > 3 ? View.VISIBLE : View.GONE);
        imageIndicator5.setVisibility(visible && products.size() > 4 ? View.VISIBLE : View.GONE);
        imageIndicator6.setVisibility(visible && products.size() > 5 ? View.VISIBLE : View.GONE);
        imageIndicator7.setVisibility(visible && products.size() > 6 ? View.VISIBLE : View.GONE);
        imageThumbButtonLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
        imageThumbButtonRight.setVisibility(visible ? View.VISIBLE : View.GONE);
        selectIndicator();
    }

    /**
     * Steps back one position, wrapping from 0 to the last; e.g. with productsCount 4, position 0
     * becomes 3.
     */
    void onThumbButtonLeftClicked() {
        if (selectedProductPos == 0) {
            selectedProductPos = productsCount - 1;
        } else {
            selectedProductPos--;
        }
        selectIndicator();
    }

    /**
     * Steps forward one position, wrapping from productsCount - 1 back to 0.
     */
    void onThumbButtonRightClicked() {
        if (selectedProductPos == productsCount - 1) {
            selectedProductPos = 0;
        } else {
            selectedProductPos++;
        }
        selectIndicator();
    }

    void selectIndicator(int position) {
        selectedProductPos = position;
        selectIndicator();
    }

    /**
     * Only visible indicators are repainted, so hidden ones keep whatever image they had; the one
     * equal to selectedProductPos gets the selected drawable and every other visible one gets the
     * unselected drawable.
     */
    private void selectIndicator() {
        if (imageIndicator0.getVisibility() == View.VISIBLE) {
            imageIndicator0.setImageResource(selectedProductPos == 0 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        }
        if (imageIndicator1.getVisibility() == View.VISIBLE) {
            imageIndicator1.setImageResource(selectedProductPos == 1 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        }
        if (imageIndicator2.getVisibility() == View.VISIBLE) {
            imageIndicator2.setImageResource(selectedProductPos == 2 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        }
        if (imageIndicator3.getVisibility() == View.VISIBLE) {
            imageIndicator3.setImageResource(selectedProductPos == 3 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        }
        if (imageIndicator4.getVisibility() == View.VISIBLE) {
            imageIndicator4.setImageResource(selectedProductPos == 4 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        }
        if (imageIndicator5.getVisibility() == View.VISIBLE) {
            imageIndicator5.setImageResource(selectedProductPos == 5 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        }
        if (imageIndicator6.getVisibility() == View.VISIBLE) {
            imageIndicator6.setImageResource(selectedProductPos == 6 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        }
        if (imageIndicator7.getVisibility() == View.VISIBLE) {
            imageIndicator7.setImageResource(selectedProductPos == 7 ? R.drawable.weekly_drop_thumbs_indicator_selected : R.drawable.weekly_drop_thumbs_indicator_unselected);
        }
    }

    int getSelectedProductPos() {
        return selectedProductPos;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text widths below are derived from imageProduct's measured width, read after the
        // superclass measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        RootLayout.measureView(viewIndicators);
        if (imageThumbButtonLeft.getVisibility() == View.VISIBLE) {
            RootLayout.measureView(imageThumbButtonLeft);
        }
        if (imageThumbButtonRight.getVisibility() == View.VISIBLE) {
            RootLayout.measureView(imageThumbButtonRight);
        }

        // Width right of the image, less a margin on each side; e.g. width 400, image 150 and a
        // textBorderMargin of 12 give 226, and the button width is min(textButtonMaxWidth, 226).
        int textMaxWidth = width - imageProduct.getMeasuredWidth() - textBorderMargin - textBorderMargin;
        int textButtonWidth = Math.min(textButtonMaxWidth, textMaxWidth);
        if (textBuy.getVisibility() == View.VISIBLE) {
            RootLayout.measureView(textBuy, textButtonWidth);
        }
        if (textOrderDetails.getVisibility() == View.VISIBLE) {
            RootLayout.measureView(textOrderDetails, textButtonWidth);
        }
        // Only GONE counts as absent; an INVISIBLE button still reserves its height.
        boolean noButtons = textBuy.getVisibility() == View.GONE && textOrderDetails.getVisibility() == View.GONE;

        // The parent decides whether a claimed or sold-out label shows, and is told whether this
        // is the view_product_0 card; the cast throws for any other parent type.
        boolean isClaimedOrSoldOutVisible = ((MainFragmentPreviousCurrentProductsLayout) getParent()).isClaimedOrSoldOutVisible(getId() == R.id.view_product_0);
        // Cleared so that onLayout sees only this pass's choice.
        isTextProductsSentCountBelowText = false;
        isTextProductsSentCountAboveButton = false;
        isTextProductsSentCountToLeftOfButton = false;
        isTextProductsSentCountBottom = false;
        // Right edge for a count placed left of the button;
        // measureTextProductsSentCountToLeftOfButtonIfPossible subtracts the left edge, so the
        // example above with a 134 px button gives 250 - 162 = 88 px of width.
        int textProductsSentCountToLeftOfButtonMaxWidth = width - textBorderMargin - textButtonWidth - CommonUtils.dpToPx(getContext(), 4);
        int textProductsSentCountToLeftOfButtonLeft = imageProduct.getMeasuredWidth() + textBorderMargin;

        // With the label showing, the card height decides: below 130dp no flag is set, so the
        // count is hidden; below 160dp it may sit left of the button; taller cards use the general
        // fallback with text size given priority.
        if (isClaimedOrSoldOutVisible) {
            if (noButtons) {
                isTextProductsSentCountBottom = true;
                measureNameTextWithoutButton(textMaxWidth, height);
                measureTextProductsSentCountOneLine(textMaxWidth);
            } else if (height < CommonUtils.dpToPx(getContext(), 130)) {
                measureNameTextProductsSentCountToLeftOfButton(textMaxWidth, height);
            } else if (height < CommonUtils.dpToPx(getContext(), 160)) {
                measureNameTextProductsSentCountToLeftOfButton(textMaxWidth, height);
                measureTextProductsSentCountToLeftOfButtonIfPossible(textProductsSentCountToLeftOfButtonMaxWidth, textProductsSentCountToLeftOfButtonLeft);
            } else {
                measureViewsTextProductsSentCountNotBelowText(textMaxWidth, textProductsSentCountToLeftOfButtonMaxWidth, textProductsSentCountToLeftOfButtonLeft, height, true);
            }
        } else {
            // Without the label, the count goes below the name if the name fits with one count
            // line and the button under it; otherwise the fallback chain runs.
            FlexibleTextView.MeasureResult measureResult = measureNameTextProductsSentCountBelowText(textMaxWidth, height, false);
            if (measureResult.isEnoughSpace()) {
                isTextProductsSentCountBelowText = true;
                measureTextProductsSentCountOneLine(textMaxWidth);
            } else {
                measureViewsTextProductsSentCountNotBelowText(textMaxWidth, textProductsSentCountToLeftOfButtonMaxWidth, textProductsSentCountToLeftOfButtonLeft, height, false);
            }
        }
    }

    /**
     * Fallback order: first the count above the button; then the count left of the button in up to
     * two lines, with the name using all the height above the button; then the count above the
     * button regardless, with the name measured forcibly. When hasPriorityToTextSize is false, a
     * last check may still move the count below the name.
     */
    private void measureViewsTextProductsSentCountNotBelowText(int textMaxWidth, int textProductsSentCountToLeftOfButtonMaxWidth, int textProductsSentCountToLeftOfButtonLeft, int height, boolean hasPriorityToTextSize) {
        FlexibleTextView.MeasureResult measureResult = measureNameTextProductsSentCountAboveButton(textMaxWidth, height, false);
        if (measureResult.isEnoughSpace()) {
            isTextProductsSentCountAboveButton = true;
            measureTextProductsSentCountOneLine(textMaxWidth);
        } else {
            measureTextProductsSentCountToLeftOfButtonIfPossible(textProductsSentCountToLeftOfButtonMaxWidth, textProductsSentCountToLeftOfButtonLeft);
            if (isTextProductsSentCountToLeftOfButton) {
                measureNameTextProductsSentCountToLeftOfButton(textMaxWidth, height);
            } else {
                // The first try passed forceLayout false; if it reports the text as not measured,
                // it is measured again with forceLayout true so textName has a size for layout.
                if (!measureResult.isTextMeasured()) {
                    measureNameTextProductsSentCountAboveButton(textMaxWidth, height, true);
                }
                measureTextProductsSentCountOneLine(textMaxWidth);
                isTextProductsSentCountAboveButton = true;
                // Compares the name's actual measured height with the space left after the count
                // and the button; e.g. if 60 px remain and the name measured 48 px, the count
                // moves below the name.
                if (!hasPriorityToTextSize) {
                    float freeHeight = height
                            - textNameTopMargin
                            - textProductsSentCountTopMarginForText
                            - textProductsSentCount.getMeasuredHeight()
                            - textButtonTopMarginMin
                            - getButtonFullHeight();
                    if (freeHeight >= textName.getMeasuredHeight()) {
                        isTextProductsSentCountBelowText = true;
                        isTextProductsSentCountAboveButton = false;
                    }
                }
            }
        }
    }

    /**
     * Name height budget when the count sits below it: card height minus the name's top margin, an
     * 8dp gap, one count line, the 8dp minimum gap above the button and the full button height.
     */
    private FlexibleTextView.MeasureResult measureNameTextProductsSentCountBelowText(int textMaxWidth, int height, boolean forceLayout) {
        float textMaxHeight = height
                - textNameTopMargin
                - textProductsSentCountTopMarginForText
                - Math.max(textProductsSentCount.getDrawableLeft().getIntrinsicHeight(), textProductsSentCountLineHeight)
                - textButtonTopMarginMin
                - getButtonFullHeight();
        return textName.measureLayout(textMaxWidth, (int) textMaxHeight, forceLayout);
    }

    /**
     * Same budget for a count above the button: a 4dp gap above the count and an 8dp gap below it
     * replace the two 8dp gaps of the below-name case.
     */
    private FlexibleTextView.MeasureResult measureNameTextProductsSentCountAboveButton(int textMaxWidth, int height, boolean forceLayout) {
        float textMaxHeight = height
                - textNameTopMargin
                - textProductsSentCountTopMarginMin
                - Math.max(textProductsSentCount.getDrawableLeft().getIntrinsicHeight(), textProductsSentCountLineHeight)
                - textProductsSentCountBottomMarginForButton
                - getButtonFullHeight();
        return textName.measureLayout(textMaxWidth, (int) textMaxHeight, forceLayout);
    }

    /**
     * The count does not stack with the name here, so the name gets everything above the button
     * and is laid out forcibly.
     */
    private void measureNameTextProductsSentCountToLeftOfButton(int textMaxWidth, int height) {
        float textMaxHeight = height
                - textNameTopMargin
                - textButtonTopMarginMin
                - getButtonFullHeight();
        textName.measureLayout(textMaxWidth, (int) textMaxHeight, true);
    }

    private void measureTextProductsSentCountOneLine(int textMaxWidth) {
        // Measured for a single line at the full text width; used whenever the count stacks with
        // the name.
        textProductsSentCount.measureLayout(textMaxWidth, 1);
    }

    /**
     * textMaxWidth arrives as a right edge measured from the card's left, so subtracting textLeft
     * gives the usable width.
     */
    private void measureTextProductsSentCountToLeftOfButtonIfPossible(int textMaxWidth, int textLeft) {
        textMaxWidth -= textLeft;
        // At zero width or less the flag keeps the false value set by onMeasure.
        if (textMaxWidth > 0) {
            // True only when the count fits in two lines at that width.
            isTextProductsSentCountToLeftOfButton = textProductsSentCount.measureLayout(textMaxWidth, 2).isEnoughSpace();
        }
    }

    /**
     * For cards with no button: reserves one count line with a 4dp gap above it, plus the bottom
     * margin and the border, but no button height.
     */
    private void measureNameTextWithoutButton(int textMaxWidth, int height) {
        float textMaxHeight = height
                - textNameTopMargin
                - textProductsSentCountTopMarginMin
                - Math.max(textProductsSentCount.getDrawableLeft().getIntrinsicHeight(), textProductsSentCountLineHeight)
                - textButtonBottomMargin
                - productBorderWidth;
        textName.measureLayout(textMaxWidth, (int) textMaxHeight, true);
    }

    /**
     * Uses textOrderDetails when it is visible, otherwise textBuy's measured height, matching
     * layoutButtons, which places just one of them.
     */
    private int getButtonHeight() {
        return (textOrderDetails.getVisibility() == View.VISIBLE ? textOrderDetails : textBuy).getMeasuredHeight();
    }

    /**
     * Button height plus the 8dp bottom margin and the 2dp border below it.
     */
    private int getButtonFullHeight() {
        return getButtonHeight() + textButtonBottomMargin + productBorderWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The name starts right of the image, after the border margin, at the fixed top margin.
        int textLeft = imageProduct.getRight() + textBorderMargin;
        int textTop = textNameTopMargin;
        textName.layout(textLeft, textTop, textLeft + textName.getMeasuredWidth(), textTop + textName.getMeasuredHeight());
        // Centred on the image's width and raised 16dp above the image's bottom, so it overlaps
        // the image.
        int indicatorsViewLeft = (imageProduct.getMeasuredWidth() - viewIndicators.getMeasuredWidth()) / 2;
        int indicatorsViewTop = imageProduct.getBottom() - CommonUtils.dpToPx(getContext(), 16);
        viewIndicators.layout(indicatorsViewLeft, indicatorsViewTop, indicatorsViewLeft + viewIndicators.getMeasuredWidth(), indicatorsViewTop + viewIndicators.getMeasuredHeight());
        if (imageThumbButtonLeft.getVisibility() == View.VISIBLE) {
            int imageThumbButtonLeftLeft = 0;
            // Both thumb buttons are centred on the image's height; the left one sits at x 0 and
            // the right one is flush with the image's right edge.
            int imageThumbButtonLeftTop = (imageProduct.getMeasuredHeight() - imageThumbButtonLeft.getMeasuredHeight()) / 2;
            imageThumbButtonLeft.layout(imageThumbButtonLeftLeft, imageThumbButtonLeftTop, imageThumbButtonLeftLeft + imageThumbButtonLeft.getMeasuredWidth(), imageThumbButtonLeftTop + imageThumbButtonLeft.getMeasuredHeight());
        }
        if (imageThumbButtonRight.getVisibility() == View.VISIBLE) {
            int imageThumbButtonRightLeft = imageProduct.getRight() - imageThumbButtonRight.getMeasuredWidth();
            int imageThumbButtonRightTop = (imageProduct.getMeasuredHeight() - imageThumbButtonRight.getMeasuredHeight()) / 2;
            imageThumbButtonRight.layout(imageThumbButtonRightLeft, imageThumbButtonRightTop, imageThumbButtonRightLeft + imageThumbButtonRight.getMeasuredWidth(), imageThumbButtonRightTop + imageThumbButtonRight.getMeasuredHeight());
        }
        // The count is first placed below the name, then placed again by whichever flag onMeasure
        // set.
        int textProductsSentCountLeft = textName.getLeft();
        int textProductsSentCountTop = textName.getBottom() + textProductsSentCountTopMarginForText;
        textProductsSentCount.layout(textProductsSentCountLeft, textProductsSentCountTop, textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(), textProductsSentCountTop + textProductsSentCount.getMeasuredHeight());

        if (isTextProductsSentCountBelowText) {
            textProductsSentCountTop = textName.getBottom() + textProductsSentCountTopMarginForText;
            textProductsSentCount.layout(textProductsSentCountLeft, textProductsSentCountTop, textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(), textProductsSentCountTop + textProductsSentCount.getMeasuredHeight());
        } else if (isTextProductsSentCountAboveButton) {
            // The count's bottom sits 8dp above the full button height.
            textProductsSentCountTop = getMeasuredHeight() - getButtonFullHeight() - textProductsSentCountBottomMarginForButton - textProductsSentCount.getMeasuredHeight();
            textProductsSentCount.layout(textProductsSentCountLeft, textProductsSentCountTop, textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(), textProductsSentCountTop + textProductsSentCount.getMeasuredHeight());
        } else if (isTextProductsSentCountToLeftOfButton) {
            // Bottom-aligned with the button's bottom edge; a count wrapped onto more than one
            // line moves down another 2dp.
            textProductsSentCountTop = getMeasuredHeight() - productBorderWidth - textButtonBottomMargin - textProductsSentCount.getMeasuredHeight() + (textProductsSentCount.getLinesCount() > 1 ? CommonUtils.dpToPx(getContext(), 2) : 0);
            textProductsSentCount.layout(textProductsSentCountLeft, textProductsSentCountTop, textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(), textProductsSentCountTop + textProductsSentCount.getMeasuredHeight());
        } else if (isTextProductsSentCountBottom) {
            textProductsSentCountTop = getMeasuredHeight() - productBorderWidth - textButtonBottomMargin - textProductsSentCount.getMeasuredHeight();
            textProductsSentCount.layout(textProductsSentCountLeft, textProductsSentCountTop, textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(), textProductsSentCountTop + textProductsSentCount.getMeasuredHeight());
        } else {
            // No flag is set, e.g. on a short card with the label showing, so the count gets a
            // hidden layout.
            RootLayout.layoutHidden(textProductsSentCount);
        }
        // Buttons are placed last and do not depend on where the count went.
        layoutButtons(getMeasuredWidth(), getMeasuredHeight(), textOrderDetails, textBuy);
    }

    /**
     * Places at most one button, textOrderDetails before textBuy, right-aligned by
     * textBorderMargin with its bottom 8dp plus the 2dp border above the given height. It is
     * static and reads only its arguments and static fields.
     */
    static void layoutButtons(int width, int height, TextView textOrderDetails, TextView textBuy) {
        if (textOrderDetails.getVisibility() == View.VISIBLE) {
            int textLeft = width - textBorderMargin - textOrderDetails.getMeasuredWidth();
            int textTop = height - productBorderWidth - textButtonBottomMargin - textOrderDetails.getMeasuredHeight();
            textOrderDetails.layout(textLeft, textTop, textLeft + textOrderDetails.getMeasuredWidth(), textTop + textOrderDetails.getMeasuredHeight());
        } else if (textBuy.getVisibility() == View.VISIBLE) {
            int textLeft = width - textBorderMargin - textBuy.getMeasuredWidth();
            int textTop = height - productBorderWidth - textButtonBottomMargin - textBuy.getMeasuredHeight();
            textBuy.layout(textLeft, textTop, textLeft + textBuy.getMeasuredWidth(), textTop + textBuy.getMeasuredHeight());
        }
    }
}
