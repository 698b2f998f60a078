package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.RootLayout;
import me.ralverex.ralverex.utils.CommonUtils;

/**
 * The scroll content of the drops screen that runs: the banner, title, close button, product list,
 * current-product cards and special product of weekly_drop_main_layout_scroll_content. The banner
 * already takes the top inset as padding. The content is at least as tall as the scroll, and ends
 * above the get-free-product panel that MainFragmentLayoutOld draws over the scroll's bottom, so
 * the last card can be scrolled clear of it.
 */
public class MainFragmentLayoutScrollContentOld extends ViewGroup {
   private final MainFragmentLayoutOld mainFragmentLayout;

   private final View viewContent;

   public MainFragmentLayoutScrollContentOld(MainFragmentLayoutOld mainFragmentLayout) {
      super(mainFragmentLayout.getContext());
      this.mainFragmentLayout = mainFragmentLayout;

      viewContent = LayoutInflater.from(getContext()).inflate(R.layout.weekly_drop_main_layout_scroll_content, this, false);
      addView(viewContent);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);

      RootLayout.measureView(viewContent, widthSize);

      // MainFragmentLayoutOld measures the panel before the scroll, so its height is known here.
      setMeasuredDimension(
              widthSize,
              Math.max(viewContent.getMeasuredHeight() + mainFragmentLayout.getGetFreeProductHeight(), mainFragmentLayout.getScrollHeight())
      );
   }

   /**
    * Shared with the product layouts. It uses the application context because it is static.
    */
   static boolean isProductHeightSmall(int height) {
      return height < CommonUtils.dpToPx(App.getInjector().getApplicationContext(), 150);
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      viewContent.layout(0, 0, viewContent.getMeasuredWidth(), viewContent.getMeasuredHeight());
   }
}
