/*
 * Lays out one special-product card: a full-size product image, a bottom gradient strip, a name
 * label, two text buttons, a mark icon and optional left and right thumb buttons, all clipped to a
 * 16dp rounded rectangle. Children are bound in onFinishInflate, measured in onMeasure, and then
 * placed in onLayout using the sizes onMeasure recorded. The class also keeps a wrap-around
 * selection index over a product count that updateThumbs sets. The thumb click methods move that
 * index but leave the views unchanged, so a caller reads getSelectedProductPos to act on the new
 * position.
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

public class MainFragmentSpecialProductLayoutOld extends ViewGroup {
    /**
     * Horizontal insets for textName: it is measured at the card width minus both insets and
     * placed at the left inset, so at density 3 a 1080px card gives it 1080 - 150 - 342 = 588px.
     */
    private final int textNameLeftMargin = CommonUtils.dpToPx(getContext(), 50);
    private final int textNameRightMargin = CommonUtils.dpToPx(getContext(), 114);

    @BindView(R.id.image_product)
    ImageView imageProduct;
    @BindView(R.id.image_mark)
    ImageView imageMark;
    @BindView(R.id.text_order_details)
    TextView textOrderDetails;
    @BindView(R.id.text_product_info)
    TextView textProductInfo;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.view_gradient)
    View viewGradient;
    @BindView(R.id.image_thumb_button_left)
    ImageView imageThumbButtonLeft;
    @BindView(R.id.image_thumb_button_right)
    ImageView imageThumbButtonRight;

    /**
     * Number of selectable positions: one more than the list passed to updateThumbs, or 0 when
     * that list is null or empty; it bounds the wrap in the thumb click methods.
     */
    private int productsCount;
    private int selectedProductPos;

    public MainFragmentSpecialProductLayoutOld(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // The outline is recomputed from the view's current width and height, so the 16dp rounded
        // clip follows any resize and cuts every child, including the full-size image.
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        CommonUtils.dpToPxPrecise(getContext(), 16));
            }
        });
    }

    /**
     * Example: three previous products give productsCount 4 and visible thumb buttons, while a
     * null or empty list gives 0 and GONE buttons, which onMeasure and onLayout then skip. The
     * position is stored as given and is not checked against the count.
     */
    void updateThumbs(List prevProducts, int selectedProductPos) {
        boolean hasThumbs = prevProducts != null && !prevProducts.isEmpty();
        this.productsCount = hasThumbs ? prevProducts.size() + 1 : 0;
        this.selectedProductPos = selectedProductPos;

        imageThumbButtonLeft.setVisibility(hasThumbs ? View.VISIBLE : View.GONE);
        imageThumbButtonRight.setVisibility(hasThumbs ? View.VISIBLE : View.GONE);
    }

    void setProductPos(int pos) {
        this.selectedProductPos = pos;
    }

    void onThumbButtonLeftClicked(){
        // Wraps from the first position to the last: with productsCount 4, position 0 becomes 3;
        // any other position steps down by one.
        if (selectedProductPos == 0) selectedProductPos = productsCount - 1;
        else selectedProductPos--;
    }

    void onThumbButtonRightClicked(){
        // Wraps from the last position to the first: with productsCount 4, position 3 becomes 0;
        // any other position steps up by one.
        if (selectedProductPos == productsCount - 1) selectedProductPos = 0;
        else selectedProductPos++;
    }

    int getSelectedProductPos() {
        return selectedProductPos;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so the card always takes the spec sizes as its own size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        RootLayout.measureView(imageProduct, width, height);
        // The gradient spans the full width at a fixed 70dp height; onLayout pins it to the card's
        // bottom edge.
        RootLayout.measureView(viewGradient, width, CommonUtils.dpToPx(getContext(),70));
        // Hidden thumb buttons and text buttons are not measured, and onLayout places only the
        // visible ones.
        if (imageThumbButtonLeft.getVisibility() == VISIBLE)
            RootLayout.measureView(imageThumbButtonLeft, width, height);

        if (imageThumbButtonRight.getVisibility() == VISIBLE)
            RootLayout.measureView(imageThumbButtonRight, width, height);

        if(textOrderDetails.getVisibility() == VISIBLE) RootLayout.measureView(textOrderDetails, width, height);
        if(textProductInfo.getVisibility() == VISIBLE) RootLayout.measureView(textProductInfo, width, height);

        RootLayout.measureView(textName, width - textNameLeftMargin - textNameRightMargin, height);
        RootLayout.measureView(imageMark, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        imageProduct.layout(0, 0, imageProduct.getMeasuredWidth(), imageProduct.getMeasuredHeight());

        int bottomViewTop = getMeasuredHeight() - viewGradient.getMeasuredHeight();
        viewGradient.layout(0, bottomViewTop, viewGradient.getMeasuredWidth(), bottomViewTop + viewGradient.getMeasuredHeight());

        // Places both thumb buttons 54dp above the bottom unless that would lift them above the
        // vertical centre; the left button's height is used for both. Example with a 120px button
        // and 54dp = 162px: height 600 gives max(318, 240) = 318, and height 300 gives max(18, 90)
        // = 90, so the buttons are centred.
        int buttonTop = Math.max(getMeasuredHeight() - CommonUtils.dpToPx(getContext(), 54) - imageThumbButtonLeft.getMeasuredHeight(),
                (getMeasuredHeight() - imageThumbButtonLeft.getMeasuredHeight()) / 2);

        if (imageThumbButtonLeft.getVisibility() == View.VISIBLE)
            imageThumbButtonLeft.layout(0, buttonTop, imageThumbButtonLeft.getMeasuredWidth(), buttonTop + imageThumbButtonLeft.getMeasuredHeight());

        if (imageThumbButtonRight.getVisibility() == View.VISIBLE) {
            // The right button's right edge matches the product image's right edge, which was set
            // to the image's measured width a few lines above.
            final int rightButtonLeft = imageProduct.getRight() - imageThumbButtonRight.getMeasuredWidth();
            imageThumbButtonRight.layout(rightButtonLeft, buttonTop, rightButtonLeft + imageThumbButtonRight.getMeasuredWidth(), buttonTop + imageThumbButtonRight.getMeasuredHeight());
        }

        final int nameLeft = textNameLeftMargin;
        // The name's bottom edge sits the shared text-button bottom margin above the card's
        // bottom.
        final int nameTop = getMeasuredHeight() - MainFragmentPreviousCurrentProductLayoutOld.getTextButtonBottomMargin() - textName.getMeasuredHeight();
        textName.layout(nameLeft, nameTop, nameLeft + textName.getMeasuredWidth(), nameTop + textName.getMeasuredHeight());

        // The two text buttons are placed by
        // MainFragmentPreviousCurrentProductLayoutOld.layoutButtons from the card size alone.
        MainFragmentPreviousCurrentProductLayoutOld.layoutButtons(getMeasuredWidth(), getMeasuredHeight(),
                textOrderDetails, textProductInfo);

        final int markLeft = getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_item_current_product_mark_margin);
        // The mark sits at the image's bottom-left corner, inset by the same dimension on both
        // axes; it reads imageProduct.getBottom(), so the image must already be laid out.
        final int markTop = imageProduct.getBottom() - getResources().getDimensionPixelSize(R.dimen.weekly_drop_product_item_current_product_mark_margin) - imageMark.getMeasuredHeight();
        imageMark.layout(markLeft, markTop, markLeft + imageMark.getMeasuredWidth(), markTop + imageMark.getMeasuredHeight());
    }
}
