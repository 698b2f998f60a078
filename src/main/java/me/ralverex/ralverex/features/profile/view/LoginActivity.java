/*
 * Activity with login and password fields that sends events to its presenter: each text change,
 * the done action on the password field, the login and forgot-password clicks, and a tap on the
 * sign-up text. Every click, the sign-up tap and the editor action first call checkClick and stop
 * when it returns true; text changes skip that check. The presenter reads the field texts back
 * through getLogin and getPassword and toggles the login button with setLoginButtonEnabled.
 */
package me.ralverex.ralverex.features.profile.view;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.profile.presenter.LoginPresenter;
import me.ralverex.ralverex.features.profile.presenter.LoginPresenterInterface;
import me.ralverex.ralverex.utils.CommonUtils;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.edit_login)
    EditTextEx editLogin;

    @BindView(R.id.edit_password)
    EditTextEx editPassword;

    @BindView(R.id.button_login)
    Button buttonLogin;

    @BindView(R.id.text_sign_up)
    TextView textSignUp;

    private LoginPresenterInterface presenter;

    @Override
    protected LoginPresenterInterface createPresenter() {
        // The listeners and click handlers all read this field, so input must not arrive before
        // createPresenter has stored it.
        presenter = new LoginPresenter();
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login, R.id.scroll);

        // The sign-up text is built in order. First the prefix is added in the first appearance,
        // followed by a line break. That appearance is then unset, and a second appearance and
        // colour are applied before the click handler and suffix are appended.
        textSignUp.setText(new SpannedStringBuilder(this)
                .setTextAppearance(R.style.TextInterRegular_14sp_Black38per)
                .append(R.string.login_sign_up_prefix)
                .appendNewLine()
                .unsetTextAppearance()
                .setTextAppearance(R.style.TextInterSemiBold_14sp)
                .setTextColorRes(R.color.blue31)
                .setClickable(textSignUp, () -> {
                    if (checkClick()) {
                        return;
                    }

                    presenter.onSignUpClicked();
                }, false)
                .append(R.string.login_sign_up_suffix)
                .build());

        editLogin.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(EditText editText) {
                presenter.onLoginChanged();
            }
        });

        editPassword.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(EditText editText) {
                presenter.onPasswordChanged();
            }

            @Override
            public boolean onEditorAction(EditText editText, int actionId) {
                // The check runs before actionId is tested, so a blocked call returns false for
                // any action, not only DONE.
                if (checkClick()) {
                    return false;
                }

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onActionDoneClicked();
                }

                // False is returned in every case, so the action is reported as not consumed.
                return false;
            }
        });

        onViewCreationFinished();
    }

    @OnClick
    void onLoginClicked() {
        if (checkClick()) {
            return;
        }

        presenter.onLoginClicked();
    }

    @OnClick
    void onForgotPasswordClicked() {
        if (checkClick()) {
            return;
        }

        presenter.onForgotPasswordClicked();
    }

    /**
     * Text change callbacks carry no value, so the presenter reads the current field text back
     * through these getters.
     */
    public String getLogin() {
        return CommonUtils.getTextViewText(editLogin);
    }

    public String getPassword() {
        return CommonUtils.getTextViewText(editPassword);
    }

    public void updateConnectWithFacebookButton(boolean visible, boolean enabled, boolean loading) {
    }

    public void setLoginButtonEnabled(boolean enabled) {
        buttonLogin.setEnabled(enabled);
    }
}
