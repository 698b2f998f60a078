/*
 * Drives the sign-up screen in the same way the login presenter drives login. Each change to the
 * first name, last name, email or password field checks whether all four are non-empty and enables
 * the sign-up button to match. Registration, switching to login and progress display are handed to
 * an AuthorizationFeature created at view creation, and its authorization callback closes the
 * screen.
 */
package me.ralverex.ralverex.features.profile.presenter;

import android.os.Bundle;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.presenter.AuthorizationFeature;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.profile.model.Facebook;
import me.ralverex.ralverex.features.profile.view.RegistrationActivity;
import me.ralverex.ralverex.utils.Analytics;
import me.ralverex.ralverex.utils.CommonUtils;

public class RegistrationPresenter extends BasePresenter implements RegistrationPresenterInterface {

    private RegistrationActivity activity;
    private Facebook facebook;
    private AuthorizationFeature authorizationFeature;

    @Override
    public void onViewCreationStarted(Bundle savedInstanceState) {
        super.onViewCreationStarted(savedInstanceState);
        activity = (RegistrationActivity) getActivity();

        facebook = App.getInjector().getFacebook();
        // Uses the SignUp analytics source; all handlers below depend on this field, so none may
        // run before onViewCreationStarted.
        authorizationFeature = new AuthorizationFeature(this, savedInstanceState, new AuthorizationFeature.Listener() {

            @Override
            public void onAuthorized() {
                activity.finish();
            }
        }, Analytics.Source.SignUp);
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        super.onViewCreationFinished(savedInstanceState);

        activity.updateConnectWithFacebookButton(App.getInjector().getConfig().isFacebookConnectEnabled(),
                facebook.isFacebookFriendsInvitesEnabled(), true);
        // Sets the initial button state before any field change is reported.
        updateSignUpButton();
    }

    @Override
    public void onFirstNameChanged() {
        updateSignUpButton();
    }

    @Override
    public void onLastNameChanged() {
        updateSignUpButton();
    }

    @Override
    public void onEmailChanged() {
        updateSignUpButton();
    }

    @Override
    public void onPasswordChanged() {
        updateSignUpButton();
    }

    private boolean isAllFieldsEntered() {
        // All four must be non-empty: a first name of "Ann" with an empty last name gives false,
        // which keeps the button disabled.
        return !activity.getFirstName().isEmpty() && !activity.getLastName().isEmpty() && !activity.getEmail().isEmpty() && !activity.getPassword().isEmpty();
    }
    private void updateSignUpButton() {
        activity.setSignUpButtonEnabled(isAllFieldsEntered());
    }

    @Override
    public void onActionDoneClicked() {
        // The keyboard action bypasses the button, so it repeats the same four-field check before
        // signing up.
        if (isAllFieldsEntered()) {
            onSignUpClicked();
        }
    }

    @Override
    public void onSignUpClicked() {
        // No check here, because the sign-up button is enabled only when all fields are filled.
        authorizationFeature.onSignUpClicked(activity.getEmail(), activity.getPassword(), activity.getFirstName(), activity.getLastName());
    }

    @Override
    public void onLoginClicked() {
        // Coming from the authorization screen, this just closes the screen instead of starting
        // login through the feature. Otherwise it passes the main-activity extra (false if absent)
        // and true.
        if (getIntent().getBooleanExtra("isFromAuthorizationActivity", false)) {
            activity.finish();
        } else {
            authorizationFeature.onLoginClicked(getIntent().getBooleanExtra("isFromMainActivity", false), true);
        }
    }

    @Override
    public void onTermsOfServiceClicked() {
        CommonUtils.openTerms(this);
    }

    @Override
    public void updateProgressVisibility() {
        super.updateProgressVisibility();

        getActivity().setProgressDialogSmallVisibility(authorizationFeature.isProgressVisible());
    }

    @Override
    public boolean isContentViewHiddenInitial() {
        return false;
    }
}
