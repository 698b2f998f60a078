/*
 * Connects a Buy2ItemsFragment to the views of its layout. The constructor looks up each required
 * id under source and stores the typed view in the matching fragment field. It also attaches
 * debounced click listeners that forward taps on the question mark, the checkout text and the
 * close button to the fragment's handlers. unbind reverses all of this and may be called only
 * once, so the fragment's view fields are valid only between construction and unbind.
 */
package me.ralverex.ralverex.features.spin_and_win.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class Buy2ItemsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind; a null value is how unbind detects
   * that it has already run.
   */
  private Buy2ItemsFragment target;

  /**
   * Kept as plain View references, apart from the fragment's fields, so that unbind can still
   * detach the listeners it registered after those fields are nulled.
   */
  private View imageQuestionMarkView;

  private View textCheckoutView;

  /**
   * Has no counterpart field on the fragment, because the close button is bound only for its click
   * handler.
   */
  private View buttonCloseView;

  /**
   * Each lookup throws IllegalStateException if source lacks the id, and the quoted description
   * names the field in the message. Because assignments run in order, a failure partway leaves the
   * earlier fields set and the later ones untouched.
   */
  public Buy2ItemsFragment_ViewBinding(final Buy2ItemsFragment target, View source) {
    this.target = target;

    target.viewHeader = Utils.findRequiredView(source, R.id.view_header, "field 'viewHeader'");
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.viewFooter = Utils.findRequiredView(source, R.id.view_footer, "field 'viewFooter'");
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.textCouponDiscount = Utils.findRequiredViewAsType(source, R.id.text_coupon_discount, "field 'textCouponDiscount'", TextView.class);
    View view;
    // Looked up once as an untyped View so that the same instance serves the typed field, the
    // stored reference and the listener registration.
    view = Utils.findRequiredView(source, R.id.image_question_mark, "field 'imageQuestionMark' and method 'onCouponQuestionClicked'");
    target.imageQuestionMark = Utils.castView(view, R.id.image_question_mark, "field 'imageQuestionMark'", ImageView.class);
    imageQuestionMarkView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled.
    // The anonymous class captures the constructor's target parameter, not this.target, so it
    // keeps calling the fragment until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCouponQuestionClicked();
      }
    });
    target.imageTooltip = Utils.findRequiredViewAsType(source, R.id.image_tooltip, "field 'imageTooltip'", ImageView.class);
    target.dividerHeader = Utils.findRequiredView(source, R.id.divider_header, "field 'dividerHeader'");
    target.viewCounter = Utils.findRequiredView(source, R.id.view_counter, "field 'viewCounter'");
    target.textCounterHours = Utils.findRequiredViewAsType(source, R.id.text_counter_hours, "field 'textCounterHours'", TextView.class);
    target.textCounterMins = Utils.findRequiredViewAsType(source, R.id.text_counter_mins, "field 'textCounterMins'", TextView.class);
    target.textCounterSecs = Utils.findRequiredViewAsType(source, R.id.text_counter_secs, "field 'textCounterSecs'", TextView.class);
    target.viewCart = Utils.findRequiredViewAsType(source, R.id.view_cart, "field 'viewCart'", ViewGroup.class);
    target.textCartCounter = Utils.findRequiredViewAsType(source, R.id.text_cart_counter, "field 'textCartCounter'", TextView.class);
    target.textTotal = Utils.findRequiredViewAsType(source, R.id.text_total, "field 'textTotal'", TextView.class);
    target.textBuy2MoreItems = Utils.findRequiredViewAsType(source, R.id.text_buy_2_more_items, "field 'textBuy2MoreItems'", TextView.class);
    target.textBuy2MoreItemsCoupon = Utils.findRequiredViewAsType(source, R.id.text_buy_2_more_items_coupon, "field 'textBuy2MoreItemsCoupon'", TextView.class);
    target.viewBuy2MoreItemsProgress = Utils.findRequiredView(source, R.id.view_buy_2_more_items_progress, "field 'viewBuy2MoreItemsProgress'");
    target.imageBuy2MoreItemsThumb = Utils.findRequiredViewAsType(source, R.id.image_buy_2_more_items_thumb, "field 'imageBuy2MoreItemsThumb'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.text_checkout, "field 'textCheckout' and method 'onCheckoutClicked'");
    target.textCheckout = Utils.castView(view, R.id.text_checkout, "field 'textCheckout'", TextView.class);
    textCheckoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckoutClicked();
      }
    });
    target.imageFingerCheckout = Utils.findRequiredViewAsType(source, R.id.image_finger_checkout, "field 'imageFingerCheckout'", ImageView.class);
    target.imageFingerProduct = Utils.findRequiredViewAsType(source, R.id.image_finger_product, "field 'imageFingerProduct'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseClicked'");
    buttonCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the field into a local and clears it before anything else, so a second call fails the
    // null check instead of repeating the work.
    Buy2ItemsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are nulled, the fragment no longer holds views of a torn-down layout; any later
    // fragment code that reads them sees null.
    target.viewHeader = null;
    target.textTitle = null;
    target.viewFooter = null;
    target.list = null;
    target.textCouponDiscount = null;
    target.imageQuestionMark = null;
    target.imageTooltip = null;
    target.dividerHeader = null;
    target.viewCounter = null;
    target.textCounterHours = null;
    target.textCounterMins = null;
    target.textCounterSecs = null;
    target.viewCart = null;
    target.textCartCounter = null;
    target.textTotal = null;
    target.textBuy2MoreItems = null;
    target.textBuy2MoreItemsCoupon = null;
    target.viewBuy2MoreItemsProgress = null;
    target.imageBuy2MoreItemsThumb = null;
    target.textCheckout = null;
    target.imageFingerCheckout = null;
    target.imageFingerProduct = null;

    // The listeners are removed too, since a view that is still alive would otherwise keep
    // invoking the fragment's handlers through the captured target.
    imageQuestionMarkView.setOnClickListener(null);
    imageQuestionMarkView = null;
    textCheckoutView.setOnClickListener(null);
    textCheckoutView = null;
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
  }
}
