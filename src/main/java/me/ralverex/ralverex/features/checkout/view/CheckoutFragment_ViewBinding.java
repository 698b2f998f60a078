/*
 * Connects a CheckoutFragment to its inflated layout. The constructor looks up each view by
 * resource id and stores it in the fragment's fields. It also attaches listeners that forward
 * taps, and one checkbox change, to fragment methods. The binding keeps its own references to
 * every view that got a listener, so unbind can detach those listeners after it has already nulled
 * the fragment's fields. The constructor runs against a view that contains every id, and unbind
 * may be called only once after that.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class CheckoutFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value here is the only sign that unbind
   * already ran, and a second unbind call throws on it.
   */
  private CheckoutFragment target;

  /**
   * Views that received a listener are kept apart from the fragment's fields because unbind nulls
   * those fields before it removes the listeners. Each is non-null once the constructor returns.
   */
  private View textUseBonusPointsView;
  private View imageDiscountApplyRemoveView;
  private View buttonPayView;
  private View buttonPayWithGoogleView;
  private View buttonPayWithOtherMethodView;
  private View checkSubscriptionOnOrderAddPremiumMembershipView;
  private View textSubscriptionOnOrderInfoView;
  private View textSubscriptionOnOrderDescriptionView;

  /**
   * Every lookup is required. If the layout lacks an id, findRequiredView throws
   * IllegalStateException with the quoted description in its message, so an incomplete layout
   * fails at bind time instead of causing a NullPointerException later. Fields bound before the
   * failing line stay set on the fragment.
   */
  public CheckoutFragment_ViewBinding(final CheckoutFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that gets both a field and a listener.
    View view;
    // findRequiredViewAsType combines the lookup with a checked cast, so a view of the wrong class
    // throws IllegalStateException naming the field instead of a bare ClassCastException.
    target.viewContent = Utils.findRequiredViewAsType(source, R.id.view_content, "field 'viewContent'", CheckoutContentLayout.class);
    target.textPaymentFailed = Utils.findRequiredViewAsType(source, R.id.text_payment_failed, "field 'textPaymentFailed'", TextView.class);
    target.viewPaymentFailed = Utils.findRequiredView(source, R.id.view_payment_failed, "field 'viewPaymentFailed'");
    target.viewPaymentFailedDim = Utils.findRequiredView(source, R.id.view_payment_failed_dim, "field 'viewPaymentFailedDim'");
    target.viewScroll = Utils.findRequiredViewAsType(source, R.id.view_scroll, "field 'viewScroll'", ViewGroup.class);
    target.textItemsTitle = Utils.findRequiredViewAsType(source, R.id.text_items_title, "field 'textItemsTitle'", TextView.class);
    target.viewItems = Utils.findRequiredViewAsType(source, R.id.view_items, "field 'viewItems'", LinearLayout.class);
    target.dividerItems = Utils.findRequiredView(source, R.id.divider_items, "field 'dividerItems'");
    target.textItemsPrice = Utils.findRequiredViewAsType(source, R.id.text_items_price, "field 'textItemsPrice'", TextView.class);
    // The description names both the field and the handler, so an error for a missing id reports
    // every binding that depends on it.
    view = Utils.findRequiredView(source, R.id.text_use_bonus_points, "field 'textUseBonusPoints' and method 'onBonusPointsUseClicked'");
    target.textUseBonusPoints = Utils.castView(view, R.id.text_use_bonus_points, "field 'textUseBonusPoints'", TextView.class);
    textUseBonusPointsView = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread resets its shared
    // enabled flag, so a fast double tap calls the handler only once. The flag is shared by all
    // such listeners, so a tap on one bound view also blocks a near-simultaneous tap on another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is ignored, and the handler takes no parameters, so it must read any
        // state it needs from the fragment's fields.
        target.onBonusPointsUseClicked();
      }
    });
    target.viewDiscountApplyResult = Utils.findRequiredView(source, R.id.view_discount_apply_result, "field 'viewDiscountApplyResult'");
    target.textDiscountApplyPrice = Utils.findRequiredViewAsType(source, R.id.text_discount_apply_price, "field 'textDiscountApplyPrice'", TextView.class);
    target.textDiscountApply = Utils.findRequiredViewAsType(source, R.id.text_discount_apply, "field 'textDiscountApply'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_discount_apply_remove, "field 'imageDiscountApplyRemove' and method 'onDiscountApplyRemoveClicked'");
    target.imageDiscountApplyRemove = Utils.castView(view, R.id.image_discount_apply_remove, "field 'imageDiscountApplyRemove'", ImageView.class);
    imageDiscountApplyRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiscountApplyRemoveClicked();
      }
    });
    target.textDiscountsTitle = Utils.findRequiredViewAsType(source, R.id.text_discounts_title, "field 'textDiscountsTitle'", TextView.class);
    target.textDiscount = Utils.findRequiredViewAsType(source, R.id.text_discount, "field 'textDiscount'", TextView.class);
    target.textDiscountPrice = Utils.findRequiredViewAsType(source, R.id.text_discount_price, "field 'textDiscountPrice'", TextView.class);
    target.textSubscriptionDiscountPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_discount_price, "field 'textSubscriptionDiscountPrice'", TextView.class);
    target.textSubscriptionDiscount = Utils.findRequiredViewAsType(source, R.id.text_subscription_discount, "field 'textSubscriptionDiscount'", TextView.class);
    target.textFlashSaleDiscountPrice = Utils.findRequiredViewAsType(source, R.id.text_flash_sale_discount_price, "field 'textFlashSaleDiscountPrice'", TextView.class);
    target.textFlashSaleDiscount = Utils.findRequiredViewAsType(source, R.id.text_flash_sale_discount, "field 'textFlashSaleDiscount'", TextView.class);
    target.textDiscountsPrice = Utils.findRequiredViewAsType(source, R.id.text_discounts_price, "field 'textDiscountsPrice'", TextView.class);
    target.textDeliveryPrice = Utils.findRequiredViewAsType(source, R.id.text_delivery_price, "field 'textDeliveryPrice'", TextView.class);
    target.textHandlingFee = Utils.findRequiredViewAsType(source, R.id.text_handling_fee, "field 'textHandlingFee'", TextView.class);
    target.textHandlingFeePrice = Utils.findRequiredViewAsType(source, R.id.text_handling_fee_price, "field 'textHandlingFeePrice'", TextView.class);
    target.viewCoffeeCardBonus = Utils.findRequiredView(source, R.id.view_coffee_card_bonus, "field 'viewCoffeeCardBonus'");
    target.textCoffeeCardBonusDescription = Utils.findRequiredViewAsType(source, R.id.text_coffee_card_bonus_description, "field 'textCoffeeCardBonusDescription'", TextView.class);
    target.textTotalPrice = Utils.findRequiredViewAsType(source, R.id.text_total_price, "field 'textTotalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_pay, "field 'buttonPay' and method 'onPaymentMethodClicked'");
    target.buttonPay = Utils.castView(view, R.id.button_pay, "field 'buttonPay'", Button.class);
    buttonPayView = view;
    // The pay buttons use the same debouncing, which keeps a quick double tap from calling
    // onPaymentMethodClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentMethodClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_with_google, "field 'buttonPayWithGoogle' and method 'onPayWithGoogleClicked'");
    // No cast is applied here. The fragment field takes the found View as it is, so any view class
    // in the layout works for this id.
    target.buttonPayWithGoogle = view;
    buttonPayWithGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithGoogleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod' and method 'onPayWithOtherMethodClicked'");
    target.buttonPayWithOtherMethod = Utils.castView(view, R.id.button_pay_with_other_method, "field 'buttonPayWithOtherMethod'", Button.class);
    buttonPayWithOtherMethodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayWithOtherMethodClicked();
      }
    });
    target.textSubscriptionOnOrderPrice = Utils.findRequiredViewAsType(source, R.id.text_subscription_on_order_price, "field 'textSubscriptionOnOrderPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.check_subscription_on_order_add_premium_membership, "field 'checkSubscriptionOnOrderAddPremiumMembership' and method 'onSubscriptionOnOrderAddPremiumMembershipCheckedChanged'");
    target.checkSubscriptionOnOrderAddPremiumMembership = Utils.castView(view, R.id.check_subscription_on_order_add_premium_membership, "field 'checkSubscriptionOnOrderAddPremiumMembership'", CheckBox.class);
    // The checkbox gets a CompoundButton checked-change listener instead of a click listener. It
    // is not debounced, and it also fires when code calls setChecked, so programmatic state
    // changes reach the handler too. The cast to CompoundButton holds because castView above
    // already checked that the view is a CheckBox.
    checkSubscriptionOnOrderAddPremiumMembershipView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Both the button and the new checked state are dropped, so the handler has to read
        // checkSubscriptionOnOrderAddPremiumMembership to learn the state.
        target.onSubscriptionOnOrderAddPremiumMembershipCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_subscription_on_order_info, "field 'textSubscriptionOnOrderInfo' and method 'onSubscriptionOnOrderInfoClicked'");
    target.textSubscriptionOnOrderInfo = Utils.castView(view, R.id.text_subscription_on_order_info, "field 'textSubscriptionOnOrderInfo'", TextView.class);
    textSubscriptionOnOrderInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionOnOrderInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_subscription_on_order_description, "field 'textSubscriptionOnOrderDescription' and method 'onSubscriptionOnOrderDescriptionClicked'");
    target.textSubscriptionOnOrderDescription = Utils.castView(view, R.id.text_subscription_on_order_description, "field 'textSubscriptionOnOrderDescription'", TextView.class);
    textSubscriptionOnOrderDescriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionOnOrderDescriptionClicked();
      }
    });
    // The views from here on are display-only and get no listener.
    target.dividerSubscriptionOnOrder = Utils.findRequiredView(source, R.id.divider_subscription_on_order, "field 'dividerSubscriptionOnOrder'");
    target.textSubscriptionOnOrderSubscriptionDiscount = Utils.findRequiredViewAsType(source, R.id.text_subscription_on_order_subscription_discount, "field 'textSubscriptionOnOrderSubscriptionDiscount'", TextView.class);
    target.textFlashSaleDiscountBadge = Utils.findRequiredViewAsType(source, R.id.text_flash_sale_discount_badge, "field 'textFlashSaleDiscountBadge'", TextView.class);
    target.textTerms = Utils.findRequiredViewAsType(source, R.id.text_terms, "field 'textTerms'", TextView.class);
  }

  /**
   * Copies target to a local and nulls this.target before anything else, so a repeated call fails
   * fast with IllegalStateException instead of clearing twice.
   */
  @Override
  public void unbind() {
    CheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the old view tree. Fragment code that
    // touches these fields after unbind sees null.
    target.viewContent = null;
    target.textPaymentFailed = null;
    target.viewPaymentFailed = null;
    target.viewPaymentFailedDim = null;
    target.viewScroll = null;
    target.textItemsTitle = null;
    target.viewItems = null;
    target.dividerItems = null;
    target.textItemsPrice = null;
    target.textUseBonusPoints = null;
    target.viewDiscountApplyResult = null;
    target.textDiscountApplyPrice = null;
    target.textDiscountApply = null;
    target.imageDiscountApplyRemove = null;
    target.textDiscountsTitle = null;
    target.textDiscount = null;
    target.textDiscountPrice = null;
    target.textSubscriptionDiscountPrice = null;
    target.textSubscriptionDiscount = null;
    target.textFlashSaleDiscountPrice = null;
    target.textFlashSaleDiscount = null;
    target.textDiscountsPrice = null;
    target.textDeliveryPrice = null;
    target.textHandlingFee = null;
    target.textHandlingFeePrice = null;
    target.viewCoffeeCardBonus = null;
    target.textCoffeeCardBonusDescription = null;
    target.textTotalPrice = null;
    target.buttonPay = null;
    target.buttonPayWithGoogle = null;
    target.buttonPayWithOtherMethod = null;
    target.textSubscriptionOnOrderPrice = null;
    target.checkSubscriptionOnOrderAddPremiumMembership = null;
    target.textSubscriptionOnOrderInfo = null;
    target.textSubscriptionOnOrderDescription = null;
    target.dividerSubscriptionOnOrder = null;
    target.textSubscriptionOnOrderSubscriptionDiscount = null;
    target.textFlashSaleDiscountBadge = null;
    target.textTerms = null;

    // Listeners are removed through the binding's own view references because the fragment fields
    // were just nulled. The anonymous listeners capture target, so leaving them attached would
    // keep the fragment reachable from any view still referenced. The checkbox listener was set
    // through CompoundButton, so clearing it needs the same cast; setOnClickListener(null) would
    // leave it attached.
    textUseBonusPointsView.setOnClickListener(null);
    textUseBonusPointsView = null;
    imageDiscountApplyRemoveView.setOnClickListener(null);
    imageDiscountApplyRemoveView = null;
    buttonPayView.setOnClickListener(null);
    buttonPayView = null;
    buttonPayWithGoogleView.setOnClickListener(null);
    buttonPayWithGoogleView = null;
    buttonPayWithOtherMethodView.setOnClickListener(null);
    buttonPayWithOtherMethodView = null;
    ((CompoundButton) checkSubscriptionOnOrderAddPremiumMembershipView).setOnCheckedChangeListener(null);
    checkSubscriptionOnOrderAddPremiumMembershipView = null;
    textSubscriptionOnOrderInfoView.setOnClickListener(null);
    textSubscriptionOnOrderInfoView = null;
    textSubscriptionOnOrderDescriptionView.setOnClickListener(null);
    textSubscriptionOnOrderDescriptionView = null;
  }
}
