/*
 * Binds an email-entry dialog's window, title and email input into a
 * SubscriptionEmailDialogFeature and sends taps on its subscribe button to onSubscribeClicked. The
 * constructor throws IllegalStateException for any missing or mistyped view. unbind clears the
 * four fields and the listener and may run only once.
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

public final class SubscriptionEmailDialogFeature_ViewBinding implements Unbinder {
  private SubscriptionEmailDialogFeature target;

  private View view1459;

  public SubscriptionEmailDialogFeature_ViewBinding(final SubscriptionEmailDialogFeature target,
      View source) {
    this.target = target;

    View view;
    target.viewDialogWindow = Utils.findRequiredViewAsType(source, R.id.view_dialog_window, "field 'viewDialogWindow'", ViewGroup.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.viewEmail = Utils.findRequiredViewAsType(source, R.id.view_email, "field 'viewEmail'", TextInputLayoutEx.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditTextEx.class);
    // The subscribe button is bound only for its click, with no field on the target, so view1459
    // is the sole reference unbind has for detaching the listener.
    view = Utils.findRequiredView(source, R.id.button_subscribe, "method 'onSubscribeClicked'");
    view1459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscribeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SubscriptionEmailDialogFeature target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind call throw.
    this.target = null;

    target.viewDialogWindow = null;
    target.textTitle = null;
    target.viewEmail = null;
    target.editEmail = null;

    view1459.setOnClickListener(null);
    view1459 = null;
  }
}
