/*
 * Binds the reset-password activity's fields to whatever layout is passed as source and routes
 * footer taps to onFooterClicked(); unbind() clears them. Only view_content is required. The step
 * fields and the footer are looked up optionally, so the same binding works for either step and
 * leaves absent views null.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  private View buttonFooterView;

  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.viewContent = Utils.findRequiredViewAsType(source, R.id.view_content, "field 'viewContent'", ViewGroup.class);
    target.editLogin = Utils.findOptionalViewAsType(source, R.id.edit_login, "field 'editLogin'", EditTextEx.class);
    target.editCode = Utils.findOptionalViewAsType(source, R.id.edit_code, "field 'editCode'", EditTextEx.class);
    target.viewPassword = Utils.findOptionalViewAsType(source, R.id.view_password, "field 'viewPassword'", TextInputLayoutEx.class);
    target.editPassword = Utils.findOptionalViewAsType(source, R.id.edit_password, "field 'editPassword'", EditTextEx.class);
    // Uses plain findViewById instead of a required lookup, so a missing footer yields null.
    // castView passes that null through, and the listener is set only when the view exists.
    view = source.findViewById(R.id.button_footer);
    target.buttonFooter = Utils.castView(view, R.id.button_footer, "field 'buttonFooter'", Button.class);
    if (view != null) {
      buttonFooterView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onFooterClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    ResetPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewContent = null;
    target.editLogin = null;
    target.editCode = null;
    target.viewPassword = null;
    target.editPassword = null;
    target.buttonFooter = null;

    // Mirrors the null check in the constructor, since buttonFooterView stays null when no footer
    // was found.
    if (buttonFooterView != null) {
      buttonFooterView.setOnClickListener(null);
      buttonFooterView = null;
    }
  }
}
