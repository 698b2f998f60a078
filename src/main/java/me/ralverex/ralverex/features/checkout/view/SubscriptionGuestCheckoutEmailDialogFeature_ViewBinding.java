/*
 * Binds an email-entry dialog's window, title and email input into a
 * SubscriptionGuestCheckoutEmailDialogFeature and sends taps on its close and pay buttons to
 * onCloseClicked and onPayClicked. Every lookup in the constructor throws IllegalStateException if
 * the view is absent or of the wrong class, and unbind may be called only once.
 */
package me.ralverex.ralverex.features.checkout.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx;

public final class SubscriptionGuestCheckoutEmailDialogFeature_ViewBinding implements Unbinder {
  private SubscriptionGuestCheckoutEmailDialogFeature target;

  private View view1022;

  private View view988;

  public SubscriptionGuestCheckoutEmailDialogFeature_ViewBinding(
      final SubscriptionGuestCheckoutEmailDialogFeature target, View source) {
    this.target = target;

    View view;
    target.viewDialogWindow = Utils.findRequiredViewAsType(source, R.id.view_dialog_window, "field 'viewDialogWindow'", ViewGroup.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.viewEmail = Utils.findRequiredViewAsType(source, R.id.view_email, "field 'viewEmail'", TextInputLayoutEx.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditTextEx.class);
    // Neither button gets a field on the target; view1022 and view988 hold them only so unbind can
    // remove their listeners.
    view = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseClicked'");
    view1022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    // Debounce state is shared by all DebouncingOnClickListener instances, so a pay tap landing
    // right after a close tap, before the main thread re-enables clicks, is ignored.
    view = Utils.findRequiredView(source, R.id.button_pay, "method 'onPayClicked'");
    view988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SubscriptionGuestCheckoutEmailDialogFeature target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewDialogWindow = null;
    target.textTitle = null;
    target.viewEmail = null;
    target.editEmail = null;

    // Detaching the listeners drops the handlers that hold the dialog feature through the captured
    // target.
    view1022.setOnClickListener(null);
    view1022 = null;
    view988.setOnClickListener(null);
    view988 = null;
  }
}
