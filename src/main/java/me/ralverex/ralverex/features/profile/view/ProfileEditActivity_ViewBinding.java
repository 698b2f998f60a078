/*
 * Binds the profile edit form's input layouts and edit fields to a ProfileEditActivity. Taps on
 * the birthday field, the save button and the account-remove button go to the activity's handlers
 * through debounced click listeners. The birthday view is both stored on the target and listened
 * to, while the two buttons only get listeners. unbind clears the target's ten fields, then
 * detaches the three listeners, and throws if the bindings were already cleared.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.AutoCompleteTextViewEx;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx;

public final class ProfileEditActivity_ViewBinding implements Unbinder {
  private ProfileEditActivity target;

  /**
   * Held here so unbind can detach the birthday listener after target.editBirthday has been
   * nulled.
   */
  private View editBirthdayView;

  private View buttonSaveView;

  private View buttonAccountRemoveView;

  public ProfileEditActivity_ViewBinding(final ProfileEditActivity target, View source) {
    this.target = target;

    target.viewUsername = Utils.findRequiredViewAsType(source, R.id.view_username, "field 'viewUsername'", TextInputLayoutEx.class);
    target.editUsername = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'editUsername'", EditTextEx.class);
    target.viewFirstName = Utils.findRequiredViewAsType(source, R.id.view_first_name, "field 'viewFirstName'", TextInputLayoutEx.class);
    target.editFirstName = Utils.findRequiredViewAsType(source, R.id.edit_first_name, "field 'editFirstName'", EditTextEx.class);
    target.viewLastName = Utils.findRequiredViewAsType(source, R.id.view_last_name, "field 'viewLastName'", TextInputLayoutEx.class);
    target.editLastName = Utils.findRequiredViewAsType(source, R.id.edit_last_name, "field 'editLastName'", EditTextEx.class);
    target.editGender = Utils.findRequiredViewAsType(source, R.id.edit_gender, "field 'editGender'", AutoCompleteTextViewEx.class);
    View view;
    // The description string appears only in the exception message when the id is missing;
    // castView then throws separately if the view is not an EditTextEx.
    view = Utils.findRequiredView(source, R.id.edit_birthday, "field 'editBirthday' and method 'onBirthdayClicked'");
    target.editBirthday = Utils.castView(view, R.id.edit_birthday, "field 'editBirthday'", EditTextEx.class);
    editBirthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthdayClicked();
      }
    });
    target.viewEmail = Utils.findRequiredViewAsType(source, R.id.view_email, "field 'viewEmail'", TextInputLayoutEx.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditTextEx.class);
    // The target gets no field for this button, so buttonSaveView is the only handle unbind has
    // for removing its listener.
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onSaveClicked'");
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    // The handler is reached only through this listener, and a tap that lands before a previous
    // debounced tap has been re-enabled on the main thread is ignored.
    view = Utils.findRequiredView(source, R.id.button_account_remove, "method 'onAccountRemoveClicked'");
    buttonAccountRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountRemoveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewUsername = null;
    target.editUsername = null;
    target.viewFirstName = null;
    target.editFirstName = null;
    target.viewLastName = null;
    target.editLastName = null;
    target.editGender = null;
    target.editBirthday = null;
    target.viewEmail = null;
    target.editEmail = null;

    // Clearing the listeners releases the target references captured by the anonymous listener
    // classes, so the views no longer keep the activity reachable.
    editBirthdayView.setOnClickListener(null);
    editBirthdayView = null;
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
    buttonAccountRemoveView.setOnClickListener(null);
    buttonAccountRemoveView = null;
  }
}
