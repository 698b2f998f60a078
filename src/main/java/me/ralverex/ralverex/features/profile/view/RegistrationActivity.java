/*
 * Runs the sign-up screen. It renders two tappable link lines, forwards every edit in the four
 * text fields and each button tap to a RegistrationPresenter, and exposes the field contents and
 * the sign-up button state for that presenter to read and set. Data flows one way: the view
 * reports that something changed without passing any text, and the presenter pulls values through
 * the getters and pushes state back through setSignUpButtonEnabled. createPresenter() must have
 * run before any listener fires, since every callback reads the presenter field.
 */
package me.ralverex.ralverex.features.profile.view;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.profile.presenter.RegistrationPresenter;
import me.ralverex.ralverex.features.profile.presenter.RegistrationPresenterInterface;
import me.ralverex.ralverex.utils.CommonUtils;

public class RegistrationActivity extends BaseActivity {
    @BindView(R.id.edit_first_name)
    EditTextEx editFirstName;
    @BindView(R.id.edit_last_name)
    EditTextEx editLastName;
    @BindView(R.id.edit_email)
    EditTextEx editEmail;
    @BindView(R.id.edit_password)
    EditTextEx editPassword;
    @BindView(R.id.button_sign_up)
    TextView buttonSignUp;
    @BindView(R.id.text_terms)
    TextView textTerms;
    @BindView(R.id.text_login)
    TextView textLogin;

    private RegistrationPresenterInterface presenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration, R.id.scroll);
        // Builds the terms line as a grey regular prefix, a line break, then a semi-bold link.
        // unsetTextAppearance() ends the prefix style so it does not stack with the link style.
        textTerms.setText(new SpannedStringBuilder(this)
                .setTextAppearance(R.style.TextInterRegular_14sp_Black38per)
                .append(R.string.registration_terms_of_service_prefix)
                .appendNewLine()
                .unsetTextAppearance()
                .setTextAppearance(R.style.TextInterSemiBold_14sp_Black87per)
                .setClickable(textTerms, () -> {
                    // A tap is dropped whenever checkClick() returns true. The same guard fronts
                    // the login link, the Done key and the sign-up button.
                    if (checkClick()) {
                        return;
                    }
                    presenter.onTermsOfServiceClicked();
                }, false)
                .append(R.string.registration_terms_of_service)
                .build());
        // Follows the same pattern as the terms line, but the link also gets a color resource on
        // top of its semi-bold style.
        textLogin.setText(new SpannedStringBuilder(this)
                .setTextAppearance(R.style.TextInterRegular_14sp_Black38per)
                .append(R.string.registration_login_prefix)
                .appendNewLine()
                .unsetTextAppearance()
                .setTextAppearance(R.style.TextInterSemiBold_14sp)
                .setTextColorRes(R.color.blue31)
                .setClickable(textLogin, () -> {
                    if (checkClick()) {
                        return;
                    }
                    presenter.onLoginClicked();
                }, false)
                .append(R.string.registration_login)
                .build());

        // Each field reports only that its text changed. The presenter reads the current values
        // itself through the getters below.
        editFirstName.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(final EditText editText) {
                presenter.onFirstNameChanged();
            }
        });
        editLastName.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(final EditText editText) {
                presenter.onLastNameChanged();
            }
        });
        editEmail.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(final EditText editText) {
                presenter.onEmailChanged();
            }
        });
        editPassword.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(final EditText editText) {
                presenter.onPasswordChanged();
            }

            @Override
            public boolean onEditorAction(final EditText editText, final int actionId) {
                // The guard runs before the action check, so any editor action is ignored while
                // checkClick() returns true. Only IME_ACTION_DONE reaches the presenter, and false
                // is returned in every case, so the action is reported as unhandled.
                if (checkClick()) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onActionDoneClicked();
                }
                return false;
            }
        });

        // Called last, after all views are bound and every listener is attached.
        onViewCreationFinished();
    }

    @Override
    protected RegistrationPresenterInterface createPresenter() {
        // Kept in a field typed as RegistrationPresenterInterface so the listeners above can call
        // its specific methods. They read the field when they fire, not when they are created.
        presenter = new RegistrationPresenter();
        return presenter;
    }

    /**
     * Only toggles the enabled state. onSignUpClicked() itself does not check it.
     */
    public void setSignUpButtonEnabled(final boolean enabled) {
        buttonSignUp.setEnabled(enabled);
    }

    public String getFirstName() {
        return CommonUtils.getTextViewText(editFirstName);
    }

    public String getLastName() {
        return CommonUtils.getTextViewText(editLastName);
    }

    public String getEmail() {
        return CommonUtils.getTextViewText(editEmail);
    }

    public String getPassword() {
        return CommonUtils.getTextViewText(editPassword);
    }

    /**
     * Wired by the view binding to button_sign_up. The checkClick() guard applies on top of the
     * binding's own debouncing listener.
     */
    @OnClick
    void onSignUpClicked() {
        if (!checkClick()) {
            presenter.onSignUpClicked();
        }
    }

    public void updateConnectWithFacebookButton(final boolean hasExistingAccountHint, final boolean facebookSelected, final boolean showProgress) {
    }
}
