/*
 * Looks up the registration layout's views, assigns them to the activity's annotated fields, and
 * routes sign-up button clicks to onSignUpClicked(); unbind() reverses all of it. Every lookup is
 * required, so a layout missing any of these ids makes the constructor throw. Any fields assigned
 * before the failing lookup stay set.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.EditTextEx;

public class RegistrationActivity_ViewBinding implements Unbinder {
  private RegistrationActivity target;

  private View buttonSignUpView;

  public RegistrationActivity_ViewBinding(RegistrationActivity target, View source) {
    this.target = target;

    View view;
    target.editFirstName = Utils.findRequiredViewAsType(source, R.id.edit_first_name, "field 'editFirstName'", EditTextEx.class);
    target.editLastName = Utils.findRequiredViewAsType(source, R.id.edit_last_name, "field 'editLastName'", EditTextEx.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditTextEx.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditTextEx.class);
    // The sign-up button is both a field and a click target. It is found once, cast for the field,
    // and kept in buttonSignUpView for unbind().
    view = Utils.findRequiredView(source, R.id.button_sign_up, "field 'buttonSignUp' and method 'onSignUpClicked'");
    target.buttonSignUp = Utils.castView(view, R.id.button_sign_up, "field 'buttonSignUp'", TextView.class);
    buttonSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClicked();
      }
    });
    target.textTerms = Utils.findRequiredViewAsType(source, R.id.text_terms, "field 'textTerms'", TextView.class);
    target.textLogin = Utils.findRequiredViewAsType(source, R.id.text_login, "field 'textLogin'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies target to a local before clearing the field. A second unbind() then hits the null
    // check and throws, while this call can still null the activity's fields.
    RegistrationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editFirstName = null;
    target.editLastName = null;
    target.editEmail = null;
    target.editPassword = null;
    target.buttonSignUp = null;
    target.textTerms = null;
    target.textLogin = null;

    // Removing the listener drops the anonymous listener's captured reference to the activity,
    // which the button would otherwise keep.
    buttonSignUpView.setOnClickListener(null);
    buttonSignUpView = null;
  }
}
