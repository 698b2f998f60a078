/*
 * Binds StoreFragment's list, banner, counter and wheel fields to views under a source view, and
 * routes seven clickable views to four fragment handlers. Several views share a handler: both
 * subscription banners and the subscription "more" button call onSubscriptionBannerClicked, and
 * the flash sale banner and its "more" text call onFlashSaleBannerClicked. unbind clears every
 * bound field, then removes the listeners through views kept in private fields. It can succeed
 * only once.
 */
package me.ralverex.ralverex.features.shop.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinWheelView;

/**
 * Declared final, so the class cannot be subclassed to add further bindings.
 */
public final class StoreFragment_ViewBinding implements Unbinder {
  private StoreFragment target;

  /**
   * There is one stored view per click listener, kept so unbind can detach each listener after the
   * fragment's fields are nulled. There are seven stored views but only six clickable target
   * fields, because the subscription "more" button has no field.
   */
  private View subscriptionBannerView;
  private View subscriptionBannerSmallView;
  private View flashSaleBannerView;
  private View flashSaleBannerMoreView;
  private View subscriptionBundleBannerView;
  private View lifestyleBannerView;
  private View buttonSubscriptionBannerMoreView;

  public StoreFragment_ViewBinding(final StoreFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.view_subscription_banner, "field 'viewSubscriptionBanner' and method 'onSubscriptionBannerClicked'");
    target.viewSubscriptionBanner = view;
    subscriptionBannerView = view;
    // The listener captures the final constructor parameter, so it keeps reaching the fragment
    // after this.target is cleared. unbind therefore has to remove it explicitly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionBannerClicked();
      }
    });
    // The small banner forwards to the same handler as the full banner, so the handler cannot tell
    // which of the two was tapped.
    view = Utils.findRequiredView(source, R.id.view_subscription_banner_small, "field 'viewSubscriptionBannerSmall' and method 'onSubscriptionBannerClicked'");
    target.viewSubscriptionBannerSmall = view;
    subscriptionBannerSmallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionBannerClicked();
      }
    });
    target.textFreeShippingBanner = Utils.findRequiredViewAsType(source, R.id.text_free_shipping_banner, "field 'textFreeShippingBanner'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_flash_sale_banner, "field 'viewFlashSaleBanner' and method 'onFlashSaleBannerClicked'");
    target.viewFlashSaleBanner = view;
    flashSaleBannerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashSaleBannerClicked();
      }
    });
    target.imageFlashSaleBannerBeams = Utils.findRequiredViewAsType(source, R.id.image_flash_sale_banner_beams, "field 'imageFlashSaleBannerBeams'", ImageView.class);
    target.imageFlashSaleBannerLogo = Utils.findRequiredViewAsType(source, R.id.image_flash_sale_banner_logo, "field 'imageFlashSaleBannerLogo'", ImageView.class);
    target.textFlashSaleBannerDescription = Utils.findRequiredViewAsType(source, R.id.text_flash_sale_banner_description, "field 'textFlashSaleBannerDescription'", TextView.class);
    // Both counters are HomeDropsCounterView instances, whose package-private update methods the
    // fragment can call because it is in the same package.
    target.viewFlashSaleBannerCounter = Utils.findRequiredViewAsType(source, R.id.view_flash_sale_banner_counter, "field 'viewFlashSaleBannerCounter'", HomeDropsCounterView.class);
    // This uses the split lookup and cast, as for other clickable views: the untyped view is kept
    // for the listener and the cast copy goes into the TextView field.
    view = Utils.findRequiredView(source, R.id.text_flash_sale_banner_more, "field 'textFlashSaleBannerMore' and method 'onFlashSaleBannerClicked'");
    target.textFlashSaleBannerMore = Utils.castView(view, R.id.text_flash_sale_banner_more, "field 'textFlashSaleBannerMore'", TextView.class);
    flashSaleBannerMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashSaleBannerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_subscription_bundle_banner, "field 'viewSubscriptionBundleBanner' and method 'onSubscriptionBundleBannerClicked'");
    target.viewSubscriptionBundleBanner = view;
    subscriptionBundleBannerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionBundleBannerClicked();
      }
    });
    target.textSubscriptionBundleBannerTitle = Utils.findRequiredViewAsType(source, R.id.text_subscription_bundle_banner_title, "field 'textSubscriptionBundleBannerTitle'", TextView.class);
    target.viewSubscriptionBundleBannerCounter = Utils.findRequiredViewAsType(source, R.id.view_subscription_bundle_banner_counter, "field 'viewSubscriptionBundleBannerCounter'", HomeDropsCounterView.class);
    view = Utils.findRequiredView(source, R.id.view_lifestyle_banner, "field 'viewLifestyleBanner' and method 'onLifestyleBannerClicked'");
    target.viewLifestyleBanner = view;
    lifestyleBannerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLifestyleBannerClicked();
      }
    });
    target.viewSpinAndWinWheel = Utils.findRequiredViewAsType(source, R.id.view_spin_and_win_wheel, "field 'viewSpinAndWinWheel'", SpinAndWinWheelView.class);
    // Bound without a type check, so this field stays a plain View.
    target.viewSpinAndWinCheckout = Utils.findRequiredView(source, R.id.view_spin_and_win_checkout, "field 'viewSpinAndWinCheckout'");
    // This button gets a listener but no fragment field. The fragment never holds a reference to
    // it, and only the private field here can detach its listener.
    view = Utils.findRequiredView(source, R.id.button_subscription_banner_more, "method 'onSubscriptionBannerClicked'");
    buttonSubscriptionBannerMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionBannerClicked();
      }
    });
  }

  @Override
  public void unbind() {
    StoreFragment target = this.target;
    // A second unbind throws here instead of failing on the field writes below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.viewSubscriptionBanner = null;
    target.viewSubscriptionBannerSmall = null;
    target.textFreeShippingBanner = null;
    target.viewFlashSaleBanner = null;
    target.imageFlashSaleBannerBeams = null;
    target.imageFlashSaleBannerLogo = null;
    target.textFlashSaleBannerDescription = null;
    target.viewFlashSaleBannerCounter = null;
    target.textFlashSaleBannerMore = null;
    target.viewSubscriptionBundleBanner = null;
    target.textSubscriptionBundleBannerTitle = null;
    target.viewSubscriptionBundleBannerCounter = null;
    target.viewLifestyleBanner = null;
    target.viewSpinAndWinWheel = null;
    target.viewSpinAndWinCheckout = null;

    // Each view stored in the constructor loses its listener, so taps after unbinding no longer
    // reach the fragment.
    subscriptionBannerView.setOnClickListener(null);
    subscriptionBannerView = null;
    subscriptionBannerSmallView.setOnClickListener(null);
    subscriptionBannerSmallView = null;
    flashSaleBannerView.setOnClickListener(null);
    flashSaleBannerView = null;
    flashSaleBannerMoreView.setOnClickListener(null);
    flashSaleBannerMoreView = null;
    subscriptionBundleBannerView.setOnClickListener(null);
    subscriptionBundleBannerView = null;
    lifestyleBannerView.setOnClickListener(null);
    lifestyleBannerView = null;
    buttonSubscriptionBannerMoreView.setOnClickListener(null);
    buttonSubscriptionBannerMoreView = null;
  }
}
