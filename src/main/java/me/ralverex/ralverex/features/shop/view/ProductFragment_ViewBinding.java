/*
 * Wires ProductFragment's view fields and six click handlers to the views under a source view, and
 * tears that wiring down in unbind. The constructor fills each target field by id. For each
 * clickable view it also keeps the view in a private field and installs a debouncing listener that
 * forwards to the fragment's handler method. unbind nulls every target field and then detaches
 * each stored listener. It must run after the constructor and at most once.
 */
package me.ralverex.ralverex.features.shop.view;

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
import me.ralverex.ralverex.features.weekly_drop.view.MainFragmentCurrentProductSubscriptionBadge;
import me.ralverex.ralverex.features.weekly_drop.view.MainProductFragmentLayout;

public class ProductFragment_ViewBinding implements Unbinder {
  private ProductFragment target;

  /**
   * These six views are stored here, separately from the fragment's own fields, so unbind can
   * still remove their listeners after the fragment's references have been nulled.
   */
  private View thumbButtonLeftView;
  private View thumbButtonRightView;
  private View buttonCloseView;
  private View getFreeProductView;
  private View coffeeCardButtonView;
  private View cartAddView;

  public ProductFragment_ViewBinding(final ProductFragment target, View source) {
    this.target = target;

    // Each required lookup throws when the id is absent or the view has a different type. The
    // quoted text names the field only for that error.
    target.viewContent = Utils.findRequiredViewAsType(source, R.id.view_content, "field 'viewContent'", MainProductFragmentLayout.class);
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", NestedScrollView.class);
    target.viewHeader = Utils.findRequiredViewAsType(source, R.id.view_header, "field 'viewHeader'", ViewGroup.class);
    target.imageDummy = Utils.findRequiredViewAsType(source, R.id.image_dummy, "field 'imageDummy'", ImageView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    View view;
    // For clickable views, the lookup and the cast are done as separate steps. The view is first
    // found as a plain View and kept for the listener, and only then cast for the typed field. The
    // description names both the field and the handler, so an error about a missing view points at
    // both.
    view = Utils.findRequiredView(source, R.id.image_thumb_button_left, "field 'imageThumbButtonLeft' and method 'onThumbButtonLeftClicked'");
    target.imageThumbButtonLeft = Utils.castView(view, R.id.image_thumb_button_left, "field 'imageThumbButtonLeft'", ImageView.class);
    thumbButtonLeftView = view;
    // ButterKnife's debouncing listener ignores further clicks until it re-enables itself, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler uses the final constructor parameter rather than this.target. It therefore
        // keeps reaching the fragment even after unbind nulls this.target, which is why unbind
        // must also remove the listener.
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
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textSubtotalPrice = Utils.findRequiredViewAsType(source, R.id.text_subtotal_price, "field 'textSubtotalPrice'", TextView.class);
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'textPrice'", TextView.class);
    target.textFreeShipping = Utils.findRequiredViewAsType(source, R.id.text_free_shipping, "field 'textFreeShipping'", TextView.class);
    target.textFreeProduct = Utils.findRequiredViewAsType(source, R.id.text_free_product, "field 'textFreeProduct'", TextView.class);
    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", TextView.class);
    // This field is typed as plain View, so the lookup is assigned directly with no cast step.
    view = Utils.findRequiredView(source, R.id.view_get_free_product, "field 'viewGetFreeProduct' and method 'onGetFreeProductClicked'");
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
    // This view follows the same pattern: stored as a plain View and forwarded to the coffee card
    // handler.
    view = Utils.findRequiredView(source, R.id.view_coffee_card_button, "field 'viewCoffeeCardButton' and method 'onCoffeeCardClaimGiftClicked'");
    target.viewCoffeeCardButton = view;
    coffeeCardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoffeeCardClaimGiftClicked();
      }
    });
    target.imageCoffeeCardBuyLock = Utils.findRequiredViewAsType(source, R.id.image_coffee_card_buy_lock, "field 'imageCoffeeCardBuyLock'", ImageView.class);
    target.textCoffeeCardBuy = Utils.findRequiredViewAsType(source, R.id.text_coffee_card_buy, "field 'textCoffeeCardBuy'", TextView.class);
    // A text view that is also clickable, so it gets the split lookup-then-cast treatment.
    view = Utils.findRequiredView(source, R.id.text_cart_add, "field 'textCartAdd' and method 'onCartAddClicked'");
    target.textCartAdd = Utils.castView(view, R.id.text_cart_add, "field 'textCartAdd'", TextView.class);
    cartAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCartAddClicked();
      }
    });
    // Bound with findRequiredView only, which checks that the view exists but does no type check.
    target.viewBottomShadow = Utils.findRequiredView(source, R.id.view_bottom_shadow, "field 'viewBottomShadow'");
  }

  @Override
  public void unbind() {
    ProductFragment target = this.target;
    // A second unbind throws here, because this.target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields means the fragment no longer holds references into the bound view
    // hierarchy.
    target.viewContent = null;
    target.scroll = null;
    target.viewHeader = null;
    target.imageDummy = null;
    target.pager = null;
    target.imageThumbButtonLeft = null;
    target.imageThumbButtonRight = null;
    target.buttonClose = null;
    target.viewIndicators = null;
    target.textName = null;
    target.textSubtotalPrice = null;
    target.textPrice = null;
    target.textFreeShipping = null;
    target.textFreeProduct = null;
    target.textDescription = null;
    target.viewGetFreeProduct = null;
    target.imageGetFreeProduct = null;
    target.textGetFreeProduct = null;
    target.viewSubscriptionBadge = null;
    target.viewCoffeeCardButton = null;
    target.imageCoffeeCardBuyLock = null;
    target.textCoffeeCardBuy = null;
    target.textCartAdd = null;
    target.viewBottomShadow = null;

    // Listeners are removed through the stored views because each listener captured the fragment.
    // Without this, taps on the views would keep calling the fragment's handlers.
    thumbButtonLeftView.setOnClickListener(null);
    thumbButtonLeftView = null;
    thumbButtonRightView.setOnClickListener(null);
    thumbButtonRightView = null;
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
    getFreeProductView.setOnClickListener(null);
    getFreeProductView = null;
    coffeeCardButtonView.setOnClickListener(null);
    coffeeCardButtonView = null;
    cartAddView.setOnClickListener(null);
    cartAddView = null;
  }
}
