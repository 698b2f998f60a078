/*
 * Connects MainFragment to its layout. It assigns twelve view fields by id and attaches click
 * listeners that forward the close button, the get-free-product button and the special-product
 * view to the fragment's handlers. The three clicked views are also kept here so that unbind can
 * detach their listeners after nulling the fragment's fields. The constructor must run against the
 * inflated fragment view before any of those fields are used, and unbind may be called only once.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * Views that have listeners attached, held only so that unbind can remove those listeners.
   */
  private View closeButtonView;

  private View getFreeProductButtonView;

  private View specialProductView;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    target.viewLayout = Utils.findRequiredViewAsType(source, R.id.view_content, "field 'viewLayout'", MainFragmentLayoutOld.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    // The view is looked up once as a plain View for the listener and then cast to Button for the
    // field; the description names both uses so that a missing id reports each of them.
    view = Utils.findRequiredView(source, R.id.button_close, "field 'buttonClose' and method 'onCloseClicked'");
    target.buttonClose = Utils.castView(view, R.id.button_close, "field 'buttonClose'", Button.class);
    closeButtonView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive before its posted re-enable
    // runs, so a quick double tap calls onCloseClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    target.viewBanner = Utils.findRequiredView(source, R.id.view_banner, "field 'viewBanner'");
    target.imageBannerLogo = Utils.findRequiredViewAsType(source, R.id.image_banner_logo, "field 'imageBannerLogo'", ImageView.class);
    target.textBannerTitle = Utils.findRequiredViewAsType(source, R.id.text_banner_title, "field 'textBannerTitle'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.viewSpecialProduct = Utils.findRequiredViewAsType(source, R.id.view_special_product_parent, "field 'viewSpecialProduct'", MainFragmentSpecialProductParentLayoutOld.class);
    view = Utils.findRequiredView(source, R.id.view_get_free_product_button, "field 'viewGetFreeProductButton' and method 'onGetFreeProductClicked'");
    target.viewGetFreeProductButton = view;
    getFreeProductButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetFreeProductClicked();
      }
    });
    target.imageGetFreeProduct = Utils.findRequiredViewAsType(source, R.id.image_get_free_product, "field 'imageGetFreeProduct'", ImageView.class);
    target.textGetFreeProduct = Utils.findRequiredViewAsType(source, R.id.text_get_free_product, "field 'textGetFreeProduct'", TextView.class);
    target.viewSubscriptionBadge = Utils.findRequiredViewAsType(source, R.id.view_subscription_badge, "field 'viewSubscriptionBadge'", MainFragmentCurrentProductSubscriptionBadge.class);
    // This id is bound only for its click, and no fragment field holds it; the fragment's
    // viewSpecialProduct field refers to the parent at a different id.
    view = Utils.findRequiredView(source, R.id.view_special_product, "method 'onSpecialProductClicked'");
    specialProductView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpecialProductClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // Guards against a second unbind, because target is cleared before any field is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewLayout = null;
    target.textTitle = null;
    target.buttonClose = null;
    target.viewBanner = null;
    target.imageBannerLogo = null;
    target.textBannerTitle = null;
    target.list = null;
    target.viewSpecialProduct = null;
    target.viewGetFreeProductButton = null;
    target.imageGetFreeProduct = null;
    target.textGetFreeProduct = null;
    target.viewSubscriptionBadge = null;

    // Removing the listeners stops these views from keeping handlers that call back into the
    // fragment.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    getFreeProductButtonView.setOnClickListener(null);
    getFreeProductButtonView = null;
    specialProductView.setOnClickListener(null);
    specialProductView = null;
  }
}
