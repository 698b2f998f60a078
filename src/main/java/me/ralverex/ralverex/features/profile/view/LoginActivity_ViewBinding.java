/*
 * Binds LoginActivity's login and password fields, login button and sign-up text from a view tree.
 * It attaches debounced listeners to the login and forgot-password buttons, which call the
 * matching activity handlers. unbind clears the four fields and detaches both listeners, and it
 * may run only once.
 */
package me.ralverex.ralverex.features.profile.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.EditTextEx;

public class LoginActivity_ViewBinding implements Unbinder {

    private LoginActivity target;

    /**
     * The clickable views are kept only so that unbind can remove their listeners.
     */
    private View loginView;

    private View forgotPasswordView;

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.editLogin = Utils.findRequiredViewAsType(source, R.id.edit_login, "field 'editLogin'", EditTextEx.class);
        target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditTextEx.class);
        // This local shadows the field of the same name, and a later line copies it into the field
        // so that unbind can see it.
        View loginView = Utils.findRequiredView(source, R.id.button_login, "field 'buttonLogin' and method 'onLoginClicked'");
        target.buttonLogin = Utils.castView(loginView, R.id.button_login, "field 'buttonLogin'", Button.class);
        this.loginView = loginView;
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // This calls the constructor's target parameter, not the field, so clearing the
                // field in unbind does not stop the listener; only removing the listener does.
                target.onLoginClicked();
            }
        });
        target.textSignUp = Utils.findRequiredViewAsType(source, R.id.text_sign_up, "field 'textSignUp'", TextView.class);
        // The forgot-password button has no activity field, so only its click method is bound.
        View forgotPasswordView = Utils.findRequiredView(source, R.id.button_forgot_password, "method 'onForgotPasswordClicked'");
        this.forgotPasswordView = forgotPasswordView;
        forgotPasswordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onForgotPasswordClicked();
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // target is set to null on the first call, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editLogin = null;
        target.editPassword = null;
        target.buttonLogin = null;
        target.textSignUp = null;

        loginView.setOnClickListener(null);
        loginView = null;
        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
    }

}
