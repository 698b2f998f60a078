/*
 * Fills a product card for the next product: after the base layout measures and places its own
 * children, it puts the name to the right of the product image and a description under the name.
 * The description is shown only if at least one of its lines fits in the height left below the
 * name. onMeasure records that result in isTextDescriptionVisible, which onLayout reads, so layout
 * depends on the preceding measure.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.FlexibleTextView;
import me.ralverex.ralverex.features.common.view.RootLayout;
import me.ralverex.ralverex.utils.CommonUtils;

public class MainFragmentNextProductLayout extends MainFragmentProductLayout {
   @BindView(R.id.text_description)
   FlexibleTextView textDescription;
   @BindView(R.id.text_name)
   TextView textName;

   private final int textDescriptionBottomMargin;
   private final int textDescriptionTopMargin;

   private boolean isTextDescriptionVisible;

   public MainFragmentNextProductLayout(Context context, AttributeSet attrs) {
      super(context, attrs);

      textDescriptionBottomMargin = CommonUtils.dpToPx(getContext(), 8);
      textDescriptionTopMargin = CommonUtils.dpToPx(getContext(), 16);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();

      // The description is styled once here after inflation, before any measure pass counts how
      // many of its lines fit.
      textDescription.setTextSize(getResources().getDimension(R.dimen.weekly_drop_item_next_product_description_text_size));
      textDescription.setLineSpacingExtra(CommonUtils.dpToPx(getContext(), 1));
      textDescription.setEllipsize(TextUtils.TruncateAt.END);
      textDescription.setTextColorRes(R.color.gray24);
      textDescription.setAllerRegularTypeface();

   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);

      // The text column is the card width minus the image width and textBorderMargin on both
      // sides.
      int textWidth = width - imageProduct.getMeasuredWidth() - MainFragmentProductLayout.textBorderMargin * 2;

      RootLayout.measureView(textName, textWidth);
      // The height left below the name after both description margins; on a short card it can be
      // zero or negative.
      int textHeight = height - textNameTopMargin - textName.getMeasuredHeight() - textDescriptionTopMargin - textDescriptionBottomMargin;
      // The description is visible only when measureLayout reports at least one line available in
      // that space.
      isTextDescriptionVisible = textDescription.measureLayout(textWidth, textHeight, false).getLinesCountAvailable() > 0;
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);

      left = imageProduct.getRight() + MainFragmentProductLayout.textBorderMargin;
      top = textNameTopMargin;
      textName.layout(left, top, left + textName.getMeasuredWidth(), top + textName.getMeasuredHeight());

      if (isTextDescriptionVisible) {
         left = textName.getLeft();
         top = textName.getBottom() + textDescriptionTopMargin;
         textDescription.layout(left, top, left + textDescription.getMeasuredWidth(), top + textDescription.getMeasuredHeight());
      }
      else {
         // With no line fitting, the description goes through RootLayout.layoutHidden instead of a
         // normal layout.
         RootLayout.layoutHidden(textDescription);
      }
   }
}
