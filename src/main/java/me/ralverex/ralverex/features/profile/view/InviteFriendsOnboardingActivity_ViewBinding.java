/*
 * Binds InviteFriendsOnboardingActivity's title, step list and three indicator views from a
 * layout. It also attaches debounced click listeners to a register button and a close button,
 * which forward to the activity's handlers. The two buttons have no activity field: only their
 * listeners are bound, and the views are kept here so unbind can detach them.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class InviteFriendsOnboardingActivity_ViewBinding implements Unbinder {
  private InviteFriendsOnboardingActivity target;

  private View registerView;

  private View closeView;

  /**
   * Both listeners capture the final target and call its handlers directly.
   */
  public InviteFriendsOnboardingActivity_ViewBinding(final InviteFriendsOnboardingActivity target,
      View source) {
    this.target = target;

    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.listSteps = Utils.findRequiredViewAsType(source, R.id.list_steps, "field 'listSteps'", RecyclerView.class);
    target.viewIndicator0 = Utils.findRequiredView(source, R.id.view_indicator_0, "field 'viewIndicator0'");
    target.viewIndicator1 = Utils.findRequiredView(source, R.id.view_indicator_1, "field 'viewIndicator1'");
    target.viewIndicator2 = Utils.findRequiredView(source, R.id.view_indicator_2, "field 'viewIndicator2'");
    View view;
    // The description names only the method because this view has no matching activity field.
    view = Utils.findRequiredView(source, R.id.button_register, "method 'onRegisterClicked'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InviteFriendsOnboardingActivity target = this.target;
    // target is set to null before anything else is cleared, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitle = null;
    target.listSteps = null;
    target.viewIndicator0 = null;
    target.viewIndicator1 = null;
    target.viewIndicator2 = null;

    // The listeners are removed only after the activity fields are cleared, using the views stored
    // in the constructor.
    registerView.setOnClickListener(null);
    registerView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
