/*
 * Lays out one scrolling page of the weekly drop screen: an optional banner at the top, a centered
 * title with a close button, a product list, and a special-product section below the list.
 * onMeasure derives every size from the parent MainFragmentLayout's scroll height and window
 * insets. It stores the resulting offsets (contentTopMargin, contentTop, listHeight and the
 * section heights) in fields that onLayout reads afterwards, so layout relies on a measure pass
 * having run first. The special product is sized in one of two modes. In full mode it fits
 * entirely on screen; when that size would be too small, it is made taller and only its leading
 * strip shows below the list.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.utils.CommonUtils;

public class MainFragmentLayoutScrollContent extends ViewGroup {
   private final MainFragmentLayout mainFragmentLayout;

   private final View viewSubscriptionBanner;
   private final View viewFreeShippingBanner;
   private final TextView textTitle;
   private final Button buttonClose;
   private final RecyclerView list;
   private final TextView textSpecialProductTitle;
   private final MainFragmentSpecialProductParentLayout viewSpecialProduct;

   /**
    * Counted inside listHeight above the products.
    */
   private final int cardTopMargin;
   /**
    * Added only to the list's measured height, not to listHeight, so the list's bottom reaches
    * into the gap before the special-product title.
    */
   private final int cardBottomMargin;

   private final int titleTopMargin;
   private final int titleSpecialProductTopMargin;
   private final int viewSpecialProductTopMargin;
   private final int viewSpecialProductFirstVisibleHeight;
   private final int viewSpecialProductBottomMargin;
   private final int listPadding;
   /**
    * Horizontal inset per side that is used to derive the product width: the list padding plus the
    * item decoration gap.
    */
   private final int listFullPadding;
   private final int listDecorationGap;

   /**
    * cardTopMargin plus the products layout height, excluding cardBottomMargin.
    */
   private int listHeight;
   // visible height of the special product section
   private int specialProductHeight;
   // full height of the special product section
   private int specialProductFullHeight;
   // space above content: the larger of the top inset and the visible banner
   private int contentTopMargin;
   // top of the vertically centered content
   private int contentTop;

   /**
    * The parent must be non-null, since its context is read before anything else; it also supplies
    * the insets and scroll height used during measuring.
    */
   public MainFragmentLayoutScrollContent(MainFragmentLayout mainFragmentLayout) {
      super(mainFragmentLayout.getContext());
      this.mainFragmentLayout = mainFragmentLayout;

      Resources resources = getResources();

      cardTopMargin = resources.getDimensionPixelSize(R.dimen.weekly_drop_product_item_card_margin_top);
      cardBottomMargin = resources.getDimensionPixelSize(R.dimen.weekly_drop_product_item_card_outer_margin_bottom);

      titleTopMargin = CommonUtils.dpToPx(getContext(), 8);
      titleSpecialProductTopMargin = CommonUtils.dpToPx(getContext(), 12);
      viewSpecialProductTopMargin = CommonUtils.dpToPx(getContext(), 4);
      viewSpecialProductFirstVisibleHeight = resources.getDimensionPixelSize(R.dimen.weekly_drop_special_product_first_visible_height);
      viewSpecialProductBottomMargin = CommonUtils.dpToPx(getContext(), 4);
      listPadding = resources.getDimensionPixelSize(R.dimen.weekly_drop_product_list_padding);
      listDecorationGap = resources.getDimensionPixelSize(R.dimen.weekly_drop_product_list_decoration_gap);
      listFullPadding = listDecorationGap + listPadding;

      viewSubscriptionBanner = LayoutInflater.from(getContext()).inflate(R.layout.weekly_drop_main_fragment_subscription_banner, this, false);
      addView(viewSubscriptionBanner);

      viewFreeShippingBanner = LayoutInflater.from(getContext()).inflate(R.layout.weekly_drop_main_fragment_free_shipping_banner, this, false);
      addView(viewFreeShippingBanner);

      textTitle = new TextView(getContext());
      textTitle.setId(R.id.text_title);
      textTitle.setText(
              new SpannedStringBuilder(textTitle.getContext())
                      .setAllerBoldTypeface()
                      .setTextSizeDp(24)
                      .setTextColorRes(R.color.black_87per)
                      .append(R.string.weekly_drop_main_title)
                      .build()
      );
      addView(textTitle);

      buttonClose = new Button(getContext(), null, 0, R.style.Button_Close_TransparentCircle_LightBg);
      buttonClose.setId(R.id.button_close);
      addView(buttonClose);

      list = new RecyclerView(getContext());
      list.setId(R.id.list);
      // Only horizontal padding is set; with clipping off, items can draw into the padding and
      // outside the list bounds.
      list.setPadding(listPadding, 0, listPadding, 0);
      list.setClipToPadding(false);
      list.setClipChildren(false);
      addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

      textSpecialProductTitle = new TextView(getContext());
      textSpecialProductTitle.setText(
              new SpannedStringBuilder(textSpecialProductTitle.getContext())
                      .setAllerBoldTypeface()
                      .setTextSizeDp(24)
                      .setTextColorRes(R.color.black_87per)
                      .append(R.string.weekly_drop_main_special_product_title)
                      .build()
      );
      addView(textSpecialProductTitle);

      viewSpecialProduct = (MainFragmentSpecialProductParentLayout)LayoutInflater.from(getContext()).inflate(R.layout.weekly_drop_product_special_parent, this, false);
      addView(viewSpecialProduct);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Only the width is taken from the spec; the height comes entirely from the parent's scroll
      // height.
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);

      // At most one banner is measured; when both are visible, the subscription banner wins.
      int bannerHeight = 0;
      if (viewSubscriptionBanner.getVisibility() == VISIBLE) {
         RootLayout.measureView(viewSubscriptionBanner, widthSize);
         bannerHeight = viewSubscriptionBanner.getMeasuredHeight();
      }
      else if (viewFreeShippingBanner.getVisibility() == VISIBLE) {
         RootLayout.measureView(viewFreeShippingBanner, widthSize);
         bannerHeight = viewFreeShippingBanner.getMeasuredHeight();
      }

      // For example, with a top inset of 24 px and a 120 px banner, content starts at 120; with no
      // banner it starts at 24.
      contentTopMargin = Math.max(mainFragmentLayout.getWindowInsetTop(), bannerHeight);
      // This first pass assumes full mode, so the extra 8dp bottom margin is reserved.
      int availableHeight = mainFragmentLayout.getScrollHeight() - contentTopMargin - getContentBottomMargin(true);

      RootLayout.measureView(textTitle, widthSize);
      RootLayout.measureView(buttonClose, widthSize);
      RootLayout.measureView(textSpecialProductTitle, widthSize);

      int listWidth = widthSize - listFullPadding * 2;
      int specialProductWidth = listWidth - MainFragmentProductsLayout.getBorderMargin() * 2;
      // Everything outside the special product card is subtracted from the available height,
      // including the title, card margin, non-product part of the list, the section's title and
      // margins. A third of the remainder is passed as the height hint for a card as wide as a
      // list product.
      int specialProductHeight = MainFragmentProductsLayout.getProductHeight(listWidth, (availableHeight - getTitleHeight() - cardTopMargin - MainFragmentProductsLayout.getNotProductHeight(getResources()) - titleSpecialProductTopMargin - textSpecialProductTitle.getMeasuredHeight() - viewSpecialProductTopMargin - viewSpecialProductBottomMargin) / 3, getResources());

      boolean isFullMode = !isProductHeightSmall(specialProductHeight);
      // When the full-mode height falls under 150dp, the height is recomputed: the 8dp bottom
      // margin is dropped, only the first visible strip is reserved instead of the bottom margin,
      // and the remainder is halved, so the card grows taller.
      if (!isFullMode) {
         availableHeight = mainFragmentLayout.getScrollHeight() - contentTopMargin - getContentBottomMargin(isFullMode);
         specialProductHeight = MainFragmentProductsLayout.getProductHeight(listWidth, (availableHeight - getTitleHeight() - cardTopMargin - MainFragmentProductsLayout.getNotProductHeight(getResources()) - titleSpecialProductTopMargin - textSpecialProductTitle.getMeasuredHeight() - viewSpecialProductTopMargin - viewSpecialProductFirstVisibleHeight) / 2, getResources());
      }

      viewSpecialProduct.measure(
              MeasureSpec.makeMeasureSpec(specialProductWidth, MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(specialProductHeight, MeasureSpec.EXACTLY)
      );

      // The on-screen part of the section: the whole card in full mode, otherwise only the first
      // visible strip.
      this.specialProductHeight = titleSpecialProductTopMargin
              + textSpecialProductTitle.getMeasuredHeight()
              + viewSpecialProductTopMargin
              + (isFullMode ? viewSpecialProduct.getMeasuredHeight() + viewSpecialProductBottomMargin : viewSpecialProductFirstVisibleHeight);
      // Always the whole section, which is used for the total content height.
      specialProductFullHeight = titleSpecialProductTopMargin
              + textSpecialProductTitle.getMeasuredHeight()
              + viewSpecialProductTopMargin
              + viewSpecialProduct.getMeasuredHeight()
              + viewSpecialProductBottomMargin;

      // The products layout receives whatever remains after the title, the card margin and the
      // visible part of the special section.
      int productsLayoutHeight = MainFragmentProductsLayout.calculateHeight(listWidth, availableHeight - getTitleHeight() - cardTopMargin - this.specialProductHeight, getResources());
      listHeight = cardTopMargin + productsLayoutHeight;
      list.measure(
              MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(listHeight + cardBottomMargin, MeasureSpec.EXACTLY)
      );

      // center content vertically in the available height, never above the top margin
      int contentHeight = getTitleHeight() + listHeight + specialProductFullHeight;
      contentTop = contentTopMargin + Math.max((availableHeight - contentHeight) / 2 - CommonUtils.dpToPx(getContext(), 10), 0);

      // The height can exceed the parent's scroll height, because the full special section is
      // always included.
      setMeasuredDimension(
              widthSize,
              contentTop + contentHeight + getContentBottomMargin(isFullMode)
      );
   }

   /**
    * Static so other layouts can share the 150dp threshold; for that reason it reads the
    * application context rather than a view's context.
    */
   static boolean isProductHeightSmall(int height) {
      return height < CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 150);
   }

   private int getTitleHeight() {
      return titleTopMargin + textTitle.getMeasuredHeight();
   }

   /**
    * The 8dp gap is added only in full mode; otherwise the inset alone applies.
    */
   private int getContentBottomMargin(boolean isFullShow) {
      return mainFragmentLayout.getWindowInsetBottom() + (
              isFullShow ?
                      CommonUtils.dpToPx(getContext(), 8)
                      : 0
      );
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      if (viewSubscriptionBanner.getVisibility() == VISIBLE) {
         viewSubscriptionBanner.layout(0, 0, viewSubscriptionBanner.getMeasuredWidth(), viewSubscriptionBanner.getMeasuredHeight());
      }
      else if (viewFreeShippingBanner.getVisibility() == VISIBLE) {
         viewFreeShippingBanner.layout(0, 0, viewFreeShippingBanner.getMeasuredWidth(), viewFreeShippingBanner.getMeasuredHeight());
      }

      int left0 = (getMeasuredWidth() - textTitle.getMeasuredWidth()) / 2;
      int top0 = contentTop + titleTopMargin;
      textTitle.layout(left0, top0, left0 + textTitle.getMeasuredWidth(), top0 + textTitle.getMeasuredHeight());

      // The close button is anchored to contentTopMargin rather than contentTop, so it stays just
      // under the banner or inset while the title moves down with centering.
      left0 = getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.weekly_drop_close_margin_right) - buttonClose.getMeasuredWidth();
      top0 = contentTopMargin + CommonUtils.dpToPx(getContext(), 5);
      buttonClose.layout(left0, top0, left0 + buttonClose.getMeasuredWidth(), top0 + buttonClose.getMeasuredHeight());

      // The list starts directly at the title's bottom, that is contentTop + titleTopMargin +
      // title height.
      top0 = textTitle.getBottom();
      list.layout(0, top0, list.getMeasuredWidth(), top0 + list.getMeasuredHeight());

      left0 = (getMeasuredWidth() - textSpecialProductTitle.getMeasuredWidth()) / 2;
      // The title is positioned by listHeight rather than the list's measured height, so it sits
      // cardBottomMargin inside the list's bounds.
      top0 = textTitle.getBottom() + listHeight + titleSpecialProductTopMargin;
      textSpecialProductTitle.layout(left0, top0, left0 + textSpecialProductTitle.getMeasuredWidth(), top0 + textSpecialProductTitle.getMeasuredHeight());

      left0 = (getMeasuredWidth() - viewSpecialProduct.getMeasuredWidth()) / 2;
      top0 = textSpecialProductTitle.getBottom() + viewSpecialProductTopMargin;
      viewSpecialProduct.layout(left0, top0, left0 + viewSpecialProduct.getMeasuredWidth(), top0 + viewSpecialProduct.getMeasuredHeight());
   }
}
