/*
 * Binds the views of a subscription bundle layout into the fields of a SubscriptionBundleFragment
 * and sends taps on seven of them to the fragment's handler methods. The constructor finds every
 * view in the given source hierarchy, casting where a typed field needs it, and keeps each clicked
 * view in a private field. unbind reverses this once: it nulls the fragment's view fields and
 * detaches each kept listener. The fragment's view fields are therefore usable only between
 * construction and unbind.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class SubscriptionBundleFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which sets it to null and uses that null to detect a
   * second call.
   */
  private SubscriptionBundleFragment target;

  /**
   * Each viewNNN field keeps a view that was given a click listener so unbind can detach it; views
   * that only fill a fragment field are not kept here.
   */
  private View view920;

  private View view947;

  private View view943;

  private View view912;

  private View view913;

  private View view909;

  private View view908;

  public SubscriptionBundleFragment_ViewBinding(final SubscriptionBundleFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException if the id is absent from source or the view is not
    // of the requested class, so a layout missing any of these ids fails during binding rather
    // than later through a null field.
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.viewScroll = Utils.findRequiredView(source, R.id.view_scroll, "field 'viewScroll'");
    // The view is found once and cast separately, so the same instance serves both the buttonClose
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.button_close, "field 'buttonClose' and method 'onCloseClicked'");
    target.buttonClose = Utils.castView(view, R.id.button_close, "field 'buttonClose'", Button.class);
    view908 = view;
    // The anonymous listener captures target, so while it stays on the view the view keeps the
    // fragment reachable, which is why unbind removes it. DebouncingOnClickListener ignores a
    // click that arrives before the previous click's re-enable has run on the main thread, which
    // guards the handlers against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    target.viewImage24hOffer = Utils.findRequiredView(source, R.id.view_image_24h_offer, "field 'viewImage24hOffer'");
    target.image24hOffer = Utils.findRequiredViewAsType(source, R.id.image_24h_offer, "field 'image24hOffer'", ImageView.class);
    // viewProduct is stored as a plain View, so no cast is needed before attaching its listener.
    view = Utils.findRequiredView(source, R.id.view_product, "field 'viewProduct' and method 'onProductClicked'");
    target.viewProduct = view;
    view909 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProductClicked();
      }
    });
    target.textProductPrice = Utils.findRequiredViewAsType(source, R.id.text_product_price, "field 'textProductPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_bundle, "field 'viewBundle' and method 'onBundleClicked'");
    target.viewBundle = view;
    view912 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBundleClicked();
      }
    });
    target.textBundlePrice = Utils.findRequiredViewAsType(source, R.id.text_bundle_price, "field 'textBundlePrice'", TextView.class);
    target.textBundleSelectedTitle = Utils.findRequiredViewAsType(source, R.id.text_bundle_selected_title, "field 'textBundleSelectedTitle'", TextView.class);
    target.textTerms = Utils.findRequiredViewAsType(source, R.id.text_terms, "field 'textTerms'", TextView.class);
    target.viewBottomBar = Utils.findRequiredView(source, R.id.view_bottom_bar, "field 'viewBottomBar'");
    target.textTotalPrice = Utils.findRequiredViewAsType(source, R.id.text_total_price, "field 'textTotalPrice'", TextView.class);
    target.viewPaymentMethodsStaff = Utils.findRequiredView(source, R.id.view_payment_methods_staff, "field 'viewPaymentMethodsStaff'");
    view = Utils.findRequiredView(source, R.id.button_pay, "field 'buttonPay' and method 'onPaymentMethodClicked'");
    target.buttonPay = Utils.castView(view, R.id.button_pay, "field 'buttonPay'", Button.class);
    view913 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentMethodClicked();
      }
    });
    // The Google Pay button is only assigned to a field and gets no click listener from this
    // binding.
    target.buttonPayWithGoogle = Utils.findRequiredView(source, R.id.button_pay_with_google, "field 'buttonPayWithGoogle'");
    view = Utils.findRequiredView(source, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod' and method 'onPayWithOtherMethodClicked'");
    target.buttonPayWithOtherMethod = Utils.castView(view, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod'", Button.class);
    view920 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithOtherMethodClicked();
      }
    });
    // Both textBuyBundle and buttonBuyProduct call onBuyClicked, so that handler cannot tell which
    // of the two was tapped.
    view = Utils.findRequiredView(source, R.id.text_buy_bundle, "field 'textBuyBundle' and method 'onBuyClicked'");
    target.textBuyBundle = Utils.castView(view, R.id.text_buy_bundle, "field 'textBuyBundle'", TextView.class);
    view947 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_buy_product, "field 'buttonBuyProduct' and method 'onBuyClicked'");
    target.buttonBuyProduct = Utils.castView(view, R.id.button_buy_product, "field 'buttonBuyProduct'", Button.class);
    view943 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied to a local before being cleared so the nulling below can still reach the
    // fragment; a second call finds null and throws.
    SubscriptionBundleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references into the layout, so any code that
    // reads them after unbind sees null.
    target.scroll = null;
    target.viewScroll = null;
    target.buttonClose = null;
    target.viewImage24hOffer = null;
    target.image24hOffer = null;
    target.viewProduct = null;
    target.textProductPrice = null;
    target.viewBundle = null;
    target.textBundlePrice = null;
    target.textBundleSelectedTitle = null;
    target.textTerms = null;
    target.viewBottomBar = null;
    target.textTotalPrice = null;
    target.viewPaymentMethodsStaff = null;
    target.buttonPay = null;
    target.buttonPayWithGoogle = null;
    target.buttonPayWithOtherMethod = null;
    target.textBuyBundle = null;
    target.buttonBuyProduct = null;

    // Removing each listener frees the anonymous handler and the fragment it captured from the
    // view; the kept field is then nulled too.
    view908.setOnClickListener(null);
    view908 = null;
    view909.setOnClickListener(null);
    view909 = null;
    view912.setOnClickListener(null);
    view912 = null;
    view913.setOnClickListener(null);
    view913 = null;
    view920.setOnClickListener(null);
    view920 = null;
    view947.setOnClickListener(null);
    view947 = null;
    view943.setOnClickListener(null);
    view943 = null;
  }
}
