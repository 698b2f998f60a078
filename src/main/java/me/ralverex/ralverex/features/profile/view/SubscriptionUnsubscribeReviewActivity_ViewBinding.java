/*
 * Binds the unsubscribe review layout. The reasons container and the send button go into the
 * activity's fields, and the send, close and back-to-app buttons route clicks to onSendClicked(),
 * onCloseClicked() and onBackToAppClicked(). All lookups are required and throw if an id is
 * missing. The send button is found once and serves as both field and click target.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class SubscriptionUnsubscribeReviewActivity_ViewBinding implements Unbinder {
  private SubscriptionUnsubscribeReviewActivity target;

  private View buttonSendView;

  private View buttonCloseView;

  private View buttonBackToAppView;

  public SubscriptionUnsubscribeReviewActivity_ViewBinding(SubscriptionUnsubscribeReviewActivity target, View source) {
    this.target = target;

    View view;
    // Bound as a plain ViewGroup, so this binding gives the activity no typed access to the
    // container's children.
    target.viewReasons = Utils.findRequiredViewAsType(source, R.id.view_reasons, "field 'viewReasons'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.button_send, "field 'buttonSend' and method 'onSendClicked'");
    target.buttonSend = Utils.castView(view, R.id.button_send, "field 'buttonSend'", Button.class);
    buttonSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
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
    SubscriptionUnsubscribeReviewActivity target = this.target;
    // A second unbind() throws here, before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewReasons = null;
    target.buttonSend = null;

    // Fields are cleared first. Then each listener is removed, so the buttons drop their
    // references to the activity.
    buttonSendView.setOnClickListener(null);
    buttonSendView = null;
    buttonCloseView.setOnClickListener(null);
    buttonCloseView = null;
    buttonBackToAppView.setOnClickListener(null);
    buttonBackToAppView = null;
  }
}
