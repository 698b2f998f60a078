/*
 * Runs a two-step password reset inside one container. setLogin() shows the login entry step, and
 * setPassword() swaps in the code and new-password step, re-binding the activity's view fields to
 * the newly inflated content each time. Text changes and the keyboard's Done action go to a
 * ResetPasswordPresenter, which reads values back through the getters and drives the footer
 * button's enabled state. Fields of the step not currently shown are bound as optional, so they
 * hold null after a swap.
 */
package me.ralverex.ralverex.features.profile.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.common.view.BaseActivity;
import me.ralverex.ralverex.features.common.view.EditTextEx;
import me.ralverex.ralverex.features.common.view.TextInputLayoutEx;
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils;
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder;
import me.ralverex.ralverex.features.profile.presenter.ResetPasswordPresenter;
import me.ralverex.ralverex.features.profile.presenter.ResetPasswordPresenterInterface;
import me.ralverex.ralverex.utils.CommonUtils;

public class ResetPasswordActivity extends BaseActivity {
    @BindView(R.id.view_content)
    ViewGroup viewContent;

    // Login
    @BindView(R.id.edit_login)
    EditTextEx editLogin;

    // Password
    @BindView(R.id.edit_code)
    EditTextEx editCode;
    @BindView(R.id.view_password)
    TextInputLayoutEx viewPassword;
    @BindView(R.id.edit_password)
    EditTextEx editPassword;

    // Footer
    @BindView(R.id.button_footer)
    Button buttonFooter;

    private ResetPasswordPresenterInterface presenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the outer frame is inflated here. No step is shown until setLogin() or
        // setPassword() is called.
        setContentView(R.layout.reset_password, R.id.scroll);

        onViewCreationFinished();
    }

    @Override
    protected ResetPasswordPresenterInterface createPresenter() {
        presenter = new ResetPasswordPresenter();
        return presenter;
    }

    public void setLogin() {
        // The transition starts before removeAllViews(), so it captures the old state and the swap
        // that follows can animate from it.
        TransitionUtils.beginDelayedTransitionIfPossible(viewContent);
        viewContent.removeAllViews();
        // With attachToRoot true, inflate() returns viewContent itself. The binding below
        // therefore searches the container together with the new step inside it.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.reset_password_login, viewContent, true);
        // Re-binding replaces every bound field: views from the previous step become null, and the
        // new step's views are in place before listeners are set on them.
        ButterKnife.bind(this, view);
        editLogin.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(final EditText editText) {
                presenter.onLoginChanged();
            }

            @Override
            public boolean onEditorAction(final EditText editText, final int actionId) {
                // Only IME_ACTION_DONE is forwarded. Returning false reports the action as
                // unhandled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onActionDoneClicked();
                }
                return false;
            }
        });
    }

    public void setPassword() {
        TransitionUtils.beginDelayedTransitionIfPossible(viewContent);
        viewContent.removeAllViews();
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.reset_password_password, viewContent, true);
        ButterKnife.bind(this, view);
        editCode.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(final EditText editText) {
                presenter.onCodeChanged();
            }
        });
        // The keyboard request is posted with a delay of 100L instead of made directly. It
        // therefore runs on a later main-thread pass, after the new field is in place.
        CommonUtils.postToMainThread(() -> CommonUtils.showSoftKeyboard(editCode), 100L);

        // Applied on every swap because the password layout is freshly inflated each time.
        viewPassword.setTypeface(SpannedStringBuilder.getAllerLightTypeface());
        editPassword.setListener(new EditTextEx.SimpleListener() {
            @Override
            public void onTextChanged(final EditText editText) {
                presenter.onPasswordChanged();
            }

            @Override
            public boolean onEditorAction(final EditText editText, final int actionId) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.onActionDoneClicked();
                }
                return false;
            }
        });
    }

    @OnClick
    @Optional
    void onFooterClicked() {
        presenter.onFooterClicked();
    }

    public void setFooterButtonEnabled(final boolean enabled) {
        buttonFooter.setEnabled(enabled);
    }

    public String getLogin() {
        return CommonUtils.getTextViewText(editLogin);
    }

    public String getCode() {
        return CommonUtils.getTextViewText(editCode);
    }

    public String getPassword() {
        return CommonUtils.getTextViewText(editPassword);
    }
}
