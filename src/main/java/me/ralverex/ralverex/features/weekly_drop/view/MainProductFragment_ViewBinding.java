/*
 * Connects a MainProductFragment to the views of its inflated layout. The constructor looks up
 * each view by id under the source view, stores it in the fragment's field with a type check, and
 * attaches click listeners that forward taps to the fragment's handler methods. unbind reverses
 * this exactly once: it nulls every field and detaches the four listeners, so the fragment stops
 * holding views and the views stop holding the fragment.
 */
package me.ralverex.ralverex.features.weekly_drop.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class MainProductFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the binding has already been
   * released.
   */
  private MainProductFragment target;

  /**
   * The four clickable views are also kept in this binding's own fields, because unbind nulls the
   * fragment's fields first and still needs these views afterwards to remove their listeners.
   */
  private View thumbButtonLeftView;

  private View thumbButtonRightView;

  private View buttonCloseView;

  private View getFreeProductView;

  /**
   * target is final because the anonymous listeners capture it. If source lacks any id used below,
   * or holds a view of the wrong class there, the lookup throws, so the layout must contain all of
   * them.
   */
  public MainProductFragment_ViewBinding(final MainProductFragment target, View source) {
    this.target = target;

    // The quoted text only names the field in the error message when the view is absent or
    // mistyped.
    target.viewContent = Utils.findRequiredViewAsType(source, R.id.view_content, "field 'viewContent'", MainProductFragmentLayout.class);
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.viewHeader = Utils.findRequiredViewAsType(source, R.id.view_header, "field 'viewHeader'", ViewGroup.class);
    target.imageDummy = Utils.findRequiredViewAsType(source, R.id.image_dummy, "field 'imageDummy'", ImageView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    View view;
    // For a clickable view, the view is fetched untyped first and then cast for the field, and
    // that same instance receives the listener. The message names both the field and the handler
    // because both depend on this id.
    view = Utils.findRequiredView(source, R.id.image_thumb_button_left, "field 'imageThumbButtonLeft' and method 'onThumbButtonLeftClicked'");
    target.imageThumbButtonLeft = Utils.castView(view, R.id.image_thumb_button_left, "field 'imageThumbButtonLeft'", ImageView.class);
    thumbButtonLeftView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so doClick runs the fragment's handler
    // once per accepted click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbButtonLeftClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_thumb_button_right, "field 'imageThumbButtonRight' and method 'onThumbButtonRightClicked'");
    target.imageThumbButtonRight = Utils.castView(view, R.id.image_thumb_button_right, "field 'imageThumbButtonRight'", ImageView.class);
    thumbButtonRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbButtonRightClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_close, "field 'buttonClose' and method 'onCloseClicked'");
    target.buttonClose = Utils.castView(view, R.id.button_close, "field 'buttonClose'", ImageView.class);
    buttonCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    target.viewIndicators = Utils.findRequiredViewAsType(source, R.id.view_indicators, "field 'viewIndicators'", ViewGroup.class);
    target.viewSpecialBadge = Utils.findRequiredViewAsType(source, R.id.view_badge, "field 'viewSpecialBadge'", SpecialPriceBadgeView.class);
    target.viewCounter = Utils.findRequiredViewAsType(source, R.id.view_counter, "field 'viewCounter'", CounterViewFull.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textSubtotalPrice = Utils.findRequiredViewAsType(source, R.id.text_subtotal_price, "field 'textSubtotalPrice'", TextView.class);
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'textPrice'", TextView.class);
    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_get_free_product, "field 'viewGetFreeProduct' and method 'onGetFreeProductClicked'");
    // No cast is needed here because the fragment field takes a plain View.
    target.viewGetFreeProduct = view;
    getFreeProductView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetFreeProductClicked();
      }
    });
    target.imageGetFreeProduct = Utils.findRequiredViewAsType(source, R.id.image_get_free_product, "field 'imageGetFreeProduct'", ImageView.class);
    target.textGetFreeProduct = Utils.findRequiredViewAsType(source, R.id.text_get_free_product, "field 'textGetFreeProduct'", TextView.class);
    target.viewSubscriptionBadge = Utils.findRequiredViewAsType(source, R.id.view_subscription_badge, "field 'viewSubscriptionBadge'", MainFragmentCurrentProductSubscriptionBadge.class);
    target.viewBottomShadow = Utils.findRequiredView(source, R.id.view_bottom_shadow, "field 'viewBottomShadow'");
  }

  @Override
  public void unbind() {
    MainProductFragment target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind trips the guard above even if a step below
    // throws.
    this.target = null;

    target.viewContent = null;
    target.scroll = null;
    target.viewHeader = null;
    target.imageDummy = null;
    target.pager = null;
    target.imageThumbButtonLeft = null;
    target.imageThumbButtonRight = null;
    target.buttonClose = null;
    target.viewIndicators = null;
    target.viewSpecialBadge = null;
    target.viewCounter = null;
    target.textName = null;
    target.textSubtotalPrice = null;
    target.textPrice = null;
    target.textDescription = null;
    target.viewGetFreeProduct = null;
    target.imageGetFreeProduct = null;
    target.textGetFreeProduct = null;
    target.viewSubscriptionBadge = null;
    target.viewBottomShadow = null;

    // Removing the listeners stops these views, which may outlive the binding, from reaching the
    // fragment through the captured target.
    thumbButtonLeftView.setOnClickListener(null);
    thumbButtonLeftView = null;
    thumbButtonRightView.setOnClickListener(null);
    thumbButtonRightView = null;
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
    getFreeProductView.setOnClickListener(null);
    getFreeProductView = null;
  }
}
