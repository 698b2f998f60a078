/*
 * Connects the remove button of a ProfileRemoveActivity layout to the activity's
 * onProfileRemoveClicked() handler, and unbind() undoes that link. Only the click listener is
 * bound and the activity gets no view field, so this binding holds the only reference it can
 * clear.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;

public final class ProfileRemoveActivity_ViewBinding implements Unbinder {
  private ProfileRemoveActivity target;

  private View buttonProfileRemoveView;

  public ProfileRemoveActivity_ViewBinding(ProfileRemoveActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no button_profile_remove; the quoted text names the missing binding
    // in that error.
    view = Utils.findRequiredView(source, R.id.button_profile_remove, "method 'onProfileRemoveClicked'");
    buttonProfileRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileRemoveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    buttonProfileRemoveView.setOnClickListener(null);
    buttonProfileRemoveView = null;
  }
}
