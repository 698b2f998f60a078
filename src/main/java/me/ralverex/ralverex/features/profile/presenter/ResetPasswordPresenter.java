/*
 * Drives a two-step password reset. In the Login step the user enters a login, and the presenter
 * asks the shared Profile for a reset code. When that request completes, the screen moves to the
 * Password step, which sends the code and a new password together with the remembered login.
 * Success there, seen as profile state Login, returns RESULT_OK and closes the screen. The step
 * and login survive activity recreation through the saved instance state.
 */
package me.ralverex.ralverex.features.profile.presenter;

import android.app.Activity;
import android.os.Bundle;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.utils.RequestError;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.profile.model.Profile;
import me.ralverex.ralverex.features.profile.view.ResetPasswordActivity;
import me.ralverex.ralverex.utils.Analytics;

public class ResetPasswordPresenter extends BasePresenter implements ResetPasswordPresenterInterface {

    private ResetPasswordActivity activity;
    private Profile profile;
    /**
     * Current step. Apart from the assignment at view creation, only setLogin and setPassword
     * change it.
     */
    private State state;
    /**
     * Taken from the field when the code is requested, then reused for the set-password request in
     * the second step.
     */
    private String login;

    @Override
    public void onViewCreationStarted(Bundle savedInstanceState) {
        super.onViewCreationStarted(savedInstanceState);
        activity = (ResetPasswordActivity) getActivity();

        // Restores the step and login saved by onSaveInstanceState; a fresh start begins at Login
        // with no stored login.
        if (savedInstanceState != null) {
            state = (State) savedInstanceState.getSerializable("resetPasswordState");
            login = savedInstanceState.getString("login");
        } else {
            state = ResetPasswordPresenter.State.Login;
        }

        profile = App.getInjector().getProfile();
        registerRequestListener(profile, profileListener);
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        super.onViewCreationFinished(savedInstanceState);

        if (state == State.Login) {
            setLogin();
        } else {
            setPassword();
        }
    }

    @Override
    public boolean isContentViewHiddenInitial() {
        return false;
    }

    private void setLogin() {
        state = ResetPasswordPresenter.State.Login;

        activity.setLogin();

        updateFooterButton();
    }

    private void setPassword() {
        state = ResetPasswordPresenter.State.Password;

        activity.setPassword();

        updateFooterButton();
    }

    @Override
    public void onLoginChanged() {
        updateFooterButton();
    }

    @Override
    public void onCodeChanged() {
        updateFooterButton();
    }

    @Override
    public void onPasswordChanged() {
        updateFooterButton();
    }

    @Override
    public void onActionDoneClicked() {
        // Like the footer button, this path sends the request only when the step's fields are filled.
        if (state == State.Login ? !activity.getLogin().isEmpty()
                : !activity.getCode().isEmpty() && !activity.getPassword().isEmpty()) {
            request();
        }
    }

    /**
     * Reads the fields for the current step and aborts any running profile request before starting
     * the new one.
     */
    private void request() {
        if (state == State.Login) {
            login = activity.getLogin();

            profile.abort();
            profile.requestPasswordResetCode(login);
        } else {
            profile.abort();
            profile.requestPasswordSetPassword(activity.getCode(), login,
                    activity.getPassword(), !getIntent().getBooleanExtra("isFromMainActivity", false));

            getAnalytics().startRegistration(Analytics.Source.ResetPassword);
        }
    }

    private void updateFooterButton() {
        if (state == State.Login) {
            activity.setFooterButtonEnabled(!activity.getLogin().isEmpty());
        } else {
            // The second step needs both fields: a code of "1234" with an empty password leaves
            // the footer disabled.
            activity.setFooterButtonEnabled(!activity.getCode().isEmpty() && !activity.getPassword().isEmpty());
        }
    }

    @Override
    public void onFooterClicked() {
        // No field check here: the footer stays disabled until the step's fields are filled, and
        // the error retry also comes through this method.
        request();
    }

    @Override
    public void updateProgressVisibility() {
        super.updateProgressVisibility();

        // Shows the small progress dialog only while the profile is updating one of the three
        // states this screen tracks.
        activity.setProgressDialogSmallVisibility(
                (profile.getState() == Profile.State.PasswordResetCode||
                        profile.getState() == Profile.State.PasswordResetSetPassword ||
                        profile.getState() == Profile.State.Login) && profile.isUpdating());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("resetPasswordState", state);
        outState.putString("login", login);
    }

    private final RequestBase.Listener profileListener = new RequestBase.Listener() {

        @Override
        public void onStateUpdatedWithoutError() {
            // Any other profile state that finishes without error is ignored here.
            if (profile.getState() == Profile.State.PasswordResetCode) {
                setPassword();
            } else if (profile.getState() == Profile.State.Login) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        public void onError(RequestError error) {
            // Retry re-sends the request for whichever step is current when the user taps it.
            activity.showErrorSnackBarWithRetryOnNetworkError(error, v -> onFooterClicked());
        }

        @Override
        public void updateProgress() {
            updateProgressVisibility();
        }
    };

    /**
     * The two screen steps; as an enum it is serializable, which lets it be stored in the instance
     * state bundle.
     */
    private enum State {
        Login,
        Password
    }
}
