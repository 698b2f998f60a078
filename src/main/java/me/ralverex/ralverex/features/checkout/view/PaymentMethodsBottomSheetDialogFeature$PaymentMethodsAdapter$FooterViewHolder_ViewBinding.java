/*
 * Binds the footer row of the payment list to its holder. The Google Pay view is stored in the
 * holder's field and wired to onGooglePayClicked, and the add-card view is wired to
 * onCardAddClicked without being stored on the holder. unbind clears the stored field and both
 * listeners, and throws if it is called a second time.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public class PaymentMethodsBottomSheetDialogFeature$PaymentMethodsAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private PaymentMethodsBottomSheetDialogFeature.PaymentMethodsAdapter.FooterViewHolder target;

  /**
   * The same view as target.viewGooglePay, kept here so the listener can still be removed after
   * the holder's field is cleared.
   */
  private View viewGooglePay1;

  /**
   * The holder has no field for this view, so this reference is the only way unbind can reach it.
   */
  private View viewCardAdd;

  public PaymentMethodsBottomSheetDialogFeature$PaymentMethodsAdapter$FooterViewHolder_ViewBinding(
      final PaymentMethodsBottomSheetDialogFeature.PaymentMethodsAdapter.FooterViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.view_google_pay, "field 'viewGooglePay' and method 'onGooglePayClicked'");
    // The view is both exposed to the holder, whose populate toggles its visibility, and used as a
    // click target.
    target.viewGooglePay = view;
    viewGooglePay1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGooglePayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_card_add, "method 'onCardAddClicked'");
    viewCardAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardAddClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentMethodsBottomSheetDialogFeature.PaymentMethodsAdapter.FooterViewHolder target = this.target;
    // The target is read into a local and the field is nulled first, so a second call fails here
    // instead of partway through.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewGooglePay = null;

    viewGooglePay1.setOnClickListener(null);
    viewGooglePay1 = null;
    viewCardAdd.setOnClickListener(null);
    viewCardAdd = null;
  }
}
