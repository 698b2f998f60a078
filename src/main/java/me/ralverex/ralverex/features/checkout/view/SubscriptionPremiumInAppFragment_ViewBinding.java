/*
 * Connects a SubscriptionPremiumInAppFragment's view fields to views found under a source view,
 * and sends taps on the try-now button to the fragment's onTryNowClicked through a Butterknife
 * debouncing listener. The constructor binds once against the inflated layout, and unbind releases
 * the bindings once afterwards.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class SubscriptionPremiumInAppFragment_ViewBinding implements Unbinder {
  private SubscriptionPremiumInAppFragment target;

  /**
   * Keeps the try-now button after binding, so unbind can still detach its click listener after
   * the fragment's field has been cleared.
   */
  private View view7f0a00c5;

  public SubscriptionPremiumInAppFragment_ViewBinding(
      final SubscriptionPremiumInAppFragment target,
      View source) {
    this.target = target;

    View view;
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textBenefit1 = Utils.findRequiredViewAsType(source, R.id.text_benefit_1, "field 'textBenefit1'", TextView.class);
    target.textBenefit2 = Utils.findRequiredViewAsType(source, R.id.text_benefit_2, "field 'textBenefit2'", TextView.class);
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'textPrice'", TextView.class);
    // One lookup serves both the field and the click handler, and the description names both so
    // that a missing view reports every binding that needed it.
    view = Utils.findRequiredView(source, R.id.button_try_now, "field 'buttonTryNow' and method 'onTryNowClicked'");
    target.buttonTryNow = Utils.castView(view, R.id.button_try_now, "field 'buttonTryNow'", Button. class);
    view7f0a00c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryNowClicked();
      }
    });
    target.textTerms = Utils.findRequiredViewAsType(source, R.id.text_terms, "field 'textTerms'", TextView.class);
  }

  @Override
  public void unbind() {
    SubscriptionPremiumInAppFragment target = this.target;
    // A second unbind fails here, because the target is cleared before anything else is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitle = null;
    target.textBenefit1 = null;
    target.textBenefit2 = null;
    target.textPrice = null;
    target.buttonTryNow = null;
    target.textTerms = null;

    view7f0a00c5.setOnClickListener(null);
    view7f0a00c5 = null;
  }
}
