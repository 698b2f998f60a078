/*
 * Lays out the special product card: a full-size product image under a bottom gradient, a centered
 * row of up to eight page indicators, left and right thumb buttons, the product name, a sent
 * count, and either an order-details or a buy button. updateThumbs sets how many pages exist and
 * which one is selected. The thumb-button handlers and selectIndicator(int) then move
 * selectedProductPos with wraparound, and every change goes through the private selectIndicator()
 * to swap indicator drawables. onMeasure must run before onLayout, because layout reads measured
 * sizes, and several bottom offsets and the button placement come from
 * MainFragmentPreviousCurrentProductLayout.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;
import me.ralverex.ralverex.utils.CommonUtils;

/**
 * Special product layout
 */
public class MainFragmentSpecialProductLayout extends ViewGroup {

    //UI
    @BindView(R.id.image_product) ImageView imageProduct;
    @BindView(R.id.view_gradient) View viewGradient;
    @BindView(R.id.view_indicators) View viewIndicators;
    @BindView(R.id.image_indicator_0) ImageView imageIndicator0;
    @BindView(R.id.image_indicator_1) ImageView imageIndicator1;
    @BindView(R.id.image_indicator_2) ImageView imageIndicator2;
    @BindView(R.id.image_indicator_3) ImageView imageIndicator3;
    @BindView(R.id.image_indicator_4) ImageView imageIndicator4;
    @BindView(R.id.image_indicator_5) ImageView imageIndicator5;
    @BindView(R.id.image_indicator_6) ImageView imageIndicator6;
    @BindView(R.id.image_indicator_7) ImageView imageIndicator7;
    @BindView(R.id.image_thumb_button_left) ImageView imageThumbButtonLeft;
    @BindView(R.id.image_thumb_button_right) ImageView imageThumbButtonRight;
    @BindView(R.id.text_name) TextView textName;
    @BindView(R.id.text_products_sent_count) TextView textProductsSentCount;
    @BindView(R.id.text_order_details) TextView textOrderDetails;
    @BindView(R.id.text_buy) TextView textBuy;

    //State
    private int productsCount;
    /**
     * productsCount is one more than the size of the list passed to updateThumbs, so with thumbs
     * shown this position runs from 0 up to that list size.
     */
    private int selectedProductPos;

    //Constants
    private final int textNameLeftMargin = CommonUtils.dpToPx(getContext(), 12);
    /**
     * Field initializers run after the ViewGroup constructor returns, so getContext() is already
     * set here; both name margins are 12 dp.
     */
    private final int textNameRightMargin = CommonUtils.dpToPx(getContext(), 12);

    public MainFragmentSpecialProductLayout(Context context, AttributeSet attrs) {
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
                float cornerRadius = CommonUtils.dpToPxPrecise(getContext(), 16);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
    }

    void updateThumbs(List specialProductImagesResponseModels, int selectedProductPos) {
        // Null and empty lists are treated alike: both hide every indicator and both thumb buttons
        // and set productsCount to 0.
        boolean thumbsVisible = specialProductImagesResponseModels != null && !specialProductImagesResponseModels.isEmpty();
        productsCount = thumbsVisible ? (1 + specialProductImagesResponseModels.size()) : 0;
        this.selectedProductPos = selectedProductPos;

        // Indicators 0 and 1 show whenever there is at least one image, and indicator k for k of 2
        // or more shows when size exceeds k-1, so indicators 0 through size are visible: a list of
        // 2 gives productsCount 3 and shows indicators 0, 1 and 2.
        imageIndicator0.setVisibility(thumbsVisible ? View.VISIBLE : View.GONE);
        imageIndicator1.setVisibility(thumbsVisible ? View.VISIBLE : View.GONE);
        imageIndicator2.setVisibility(thumbsVisible && specialProductImagesResponseModels.size() > 1 ? View.VISIBLE : View.GONE);
        imageIndicator3.setVisibility(thumbsVisible && specialProductImagesResponseModels.size() > 2 ? View.VISIBLE : View.GONE);
        imageIndicator4.setVisibility(thumbsVisible && specialProductImagesResponseModels.size() > 3 ? View.VISIBLE : View.GONE);
        imageIndicator5.setVisibility(thumbsVisible && specialProductImagesResponseModels.size() > 4 ? View.VISIBLE : View.GONE);
        imageIndicator6.setVisibility(thumbsVisible && specialProductImagesResponseModels.size() > 5 ? View.VISIBLE : View.GONE);
        imageIndicator7.setVisibility(thumbsVisible && specialProductImagesResponseModels.size() > 6 ? View.VISIBLE : View.GONE);

        imageThumbButtonLeft.setVisibility(thumbsVisible ? View.VISIBLE : View.GONE);
        imageThumbButtonRight.setVisibility(thumbsVisible ? View.VISIBLE : View.GONE);

        // Runs after the visibility changes, because selectIndicator() repaints only the
        // indicators that are currently visible.
        selectIndicator();
    }

    void onThumbButtonLeftClicked() {
        // Wraps backwards: with productsCount 4, pressing left at position 0 moves to 3.
        if (selectedProductPos == 0) {
            selectedProductPos = productsCount - 1;
        } else {
            --selectedProductPos;
        }
        selectIndicator();
    }

    void onThumbButtonRightClicked() {
        // Wraps forwards: with productsCount 4, pressing right at position 3 returns to 0.
        if (selectedProductPos == productsCount - 1) {
            selectedProductPos = 0;
        } else {
            ++selectedProductPos;
        }
        selectIndicator();
    }

    /**
     * Sets the position directly, without checking it against productsCount, then repaints the
     * indicators.
     */
    void selectIndicator(int pos) {
        selectedProductPos = pos;
        selectIndicator();
    }

    /**
     * Gives the selected drawable to the visible indicator whose index equals selectedProductPos
     * and the unselected drawable to every other visible indicator; hidden indicators are left
     * untouched.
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
        // Sizes are taken straight from the specs whatever their mode, and the view claims exactly
        // that size at the end.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //Image product
        RootLayout.measureView(imageProduct, width, height);

        //View gradient
        int viewGradientHeight = CommonUtils.dpToPx(getContext(), 80);
        // The gradient spans the full width at a fixed 80 dp height.
        RootLayout.measureView(viewGradient, width, viewGradientHeight);

        //View dots
        RootLayout.measureView(viewIndicators);

        //Image thumb button left
        if (imageThumbButtonLeft.getVisibility() == View.VISIBLE) {
            // Thumb buttons and the two action texts are measured only while visible; a hidden one
            // keeps whatever measured size it last had.
            RootLayout.measureView(imageThumbButtonLeft);
        }

        //Image thumb button right
        if (imageThumbButtonRight.getVisibility() == View.VISIBLE) {
            RootLayout.measureView(imageThumbButtonRight);
        }

        //Text order details and text button buy (one of them is hidden)
        if (textOrderDetails.getVisibility() == View.VISIBLE) {
            RootLayout.measureView(textOrderDetails);
        }
        if (textBuy.getVisibility() == View.VISIBLE) {
            RootLayout.measureView(textBuy);
        }

        //Text name
        View textOrderDetailsBuy = textOrderDetails.getVisibility() == View.VISIBLE ? textOrderDetails : textBuy;
        // Whichever of order details or buy is visible takes space on the right, so the name can
        // only be sized once that view's width is known; this is why both were measured first.
        int textOrderDetailsBuyWidth = textOrderDetailsBuy.getMeasuredWidth();
        // Example: with width 1000 px, a 300 px button and the three 12 dp margins at 36 px each,
        // the name gets 1000 - 36 - 300 - 36 - 36 = 592 px.
        int textNameAvailableWidth = width - MainFragmentProductLayout.textBorderMargin - textOrderDetailsBuyWidth - textNameRightMargin - textNameLeftMargin;
        RootLayout.measureView(textName, textNameAvailableWidth);

        //Text products sent count
        int textProductsSentCountAvailableWidth = (width - viewIndicators.getMeasuredWidth()) / 2 - textNameLeftMargin - CommonUtils.dpToPx(getContext(), 8);
        // The count gets half of the width left beside the centered indicator row, minus its left
        // margin and an 8 dp gap: width 1000, indicators 200, margin 36 and gap 24 give 400 - 36 -
        // 24 = 340 px.
        RootLayout.measureView(textProductsSentCount, textProductsSentCountAvailableWidth);

        //Self
        setMeasuredDimension(width, height);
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

        //View gradient
        int viewGradientTop = getMeasuredHeight() - viewGradient.getMeasuredHeight();
        // The gradient's bottom edge meets the card's bottom edge.
        viewGradient.layout(
            0,
            viewGradientTop,
            viewGradient.getMeasuredWidth(),
            viewGradientTop + viewGradient.getMeasuredHeight()
        );

        //View dots
        int viewIndicatorsLeft = (getMeasuredWidth() - viewIndicators.getMeasuredWidth()) / 2;
        // The indicator row is centered horizontally, and its bottom sits above the product border
        // width plus the button bottom margin, both taken from
        // MainFragmentPreviousCurrentProductLayout.
        int viewIndicatorsTop = getMeasuredHeight() - MainFragmentPreviousCurrentProductLayout.productBorderWidth - MainFragmentPreviousCurrentProductLayout.textButtonBottomMargin - viewIndicators.getMeasuredHeight();
        viewIndicators.layout(
            viewIndicatorsLeft,
            viewIndicatorsTop,
            viewIndicatorsLeft + viewIndicators.getMeasuredWidth(),
            viewIndicatorsTop + viewIndicators.getMeasuredHeight()
        );

        //Thumb buttons
        int thumbButtonsTop = getMeasuredHeight() - CommonUtils.dpToPx(getContext(), 70) - imageThumbButtonLeft.getMeasuredHeight();

        //Image thumb button left
        if (imageThumbButtonLeft.getVisibility() == View.VISIBLE) {
            // The shared top puts the buttons 70 dp plus the left button's height above the card
            // bottom; the right button reuses this top.
            imageThumbButtonLeft.layout(
                0,
                thumbButtonsTop,
                imageThumbButtonLeft.getMeasuredWidth(),
                thumbButtonsTop + imageThumbButtonLeft.getMeasuredHeight()
            );
        }

        //Image thumb button right
        if (imageThumbButtonRight.getVisibility() == View.VISIBLE) {
            // Aligned to the image's right edge, so imageProduct must already be laid out above;
            // because the image is measured to the full width, this is also the card's right edge.
            int imageThumbButtonRightLeft = imageProduct.getRight() - imageThumbButtonRight.getMeasuredWidth();
            imageThumbButtonRight.layout(
                imageThumbButtonRightLeft,
                thumbButtonsTop,
                imageThumbButtonRightLeft + imageThumbButtonRight.getMeasuredWidth(),
                thumbButtonsTop + imageThumbButtonRight.getMeasuredHeight()
            );
        }

        //Text products sent count
        int textProductsSentCountLeft = textNameLeftMargin;
        // Uses the same bottom offset as the indicator row, so the count and the indicators share
        // a bottom edge.
        int textProductsSentCountTop = getMeasuredHeight() - MainFragmentPreviousCurrentProductLayout.productBorderWidth - MainFragmentPreviousCurrentProductLayout.textButtonBottomMargin - textProductsSentCount.getMeasuredHeight();
        textProductsSentCount.layout(
            textProductsSentCountLeft,
            textProductsSentCountTop,
            textProductsSentCountLeft + textProductsSentCount.getMeasuredWidth(),
            textProductsSentCountTop + textProductsSentCount.getMeasuredHeight()
        );

        //Text name
        int textNameLeft = textNameLeftMargin;
        // The name sits 2 dp above the count and reads textProductsSentCount.getTop(), so the
        // count must be laid out before it.
        int textNameTop = textProductsSentCount.getTop() - CommonUtils.dpToPx(getContext(), 2) - textName.getMeasuredHeight();
        textName.layout(
            textNameLeft,
            textNameTop,
            textNameLeft + textName.getMeasuredWidth(),
            textNameTop + textName.getMeasuredHeight()
        );

        //Text order details or text buy
        MainFragmentPreviousCurrentProductLayout.layoutButtons(getMeasuredWidth(), getMeasuredHeight(), textOrderDetails, textBuy);
    }
}
