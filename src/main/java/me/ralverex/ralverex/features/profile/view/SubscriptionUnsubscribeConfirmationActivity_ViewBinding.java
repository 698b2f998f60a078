/*
 * Binds the unsubscribe confirmation layout to its activity. The email input, its wrapper layout
 * and the unsubscribe button go into the activity's fields, and three buttons route clicks to
 * onUnsubscribeClicked(), onCloseClicked() and onBackToAppClicked(). Every lookup is required, so
 * a missing id makes the constructor throw. unbind() throws on a second call; otherwise it clears
 * the fields and all three listeners.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx;

public final class SubscriptionUnsubscribeConfirmationActivity_ViewBinding implements Unbinder {
  private SubscriptionUnsubscribeConfirmationActivity target;

  private View buttonUnsubscribeView;

  private View buttonCloseView;

  private View buttonBackToAppView;

  public SubscriptionUnsubscribeConfirmationActivity_ViewBinding(SubscriptionUnsubscribeConfirmationActivity target,
      View source) {
    this.target = target;

    View view;
    target.viewEmail = Utils.findRequiredViewAsType(source, R.id.view_email, "field 'viewEmail'", TextInputLayoutEx.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditTextEx.class);
    // One View local is reused for each clickable button. The per-button fields keep the
    // references that unbind() needs after the local is overwritten.
    view = Utils.findRequiredView(source, R.id.button_unsubscribe, "field 'buttonUnsubscribe' and method 'onUnsubscribeClicked'");
    target.buttonUnsubscribe = Utils.castView(view, R.id.button_unsubscribe, "field 'buttonUnsubscribe'", Button.class);
    buttonUnsubscribeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnsubscribeClicked();
      }
    });
    // Close and back-to-app are click targets only, with no activity field. The binding's own
    // references are therefore the only way unbind() can reach them.
    view = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseClicked'");
    buttonCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back_to_app, "method 'onBackToAppClicked'");
    buttonBackToAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackToAppClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SubscriptionUnsubscribeConfirmationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewEmail = null;
    target.editEmail = null;
    target.buttonUnsubscribe = null;

    // Listeners are cleared on all three buttons because each anonymous listener captures the
    // activity.
    buttonUnsubscribeView.setOnClickListener(null);
    buttonUnsubscribeView = null;
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
    buttonBackToAppView.setOnClickListener(null);
    buttonBackToAppView = null;
  }
}
