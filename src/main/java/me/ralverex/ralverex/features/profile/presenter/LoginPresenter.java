/*
 * Drives the login screen. The login button stays enabled only while both login and password are
 * non-empty. Sign-in, password recovery, sign-up navigation and progress state are handed to an
 * AuthorizationFeature built at view creation, and the screen closes once that feature reports
 * authorization. Intent extras steer navigation: "isFromMainActivity" is passed on to the feature,
 * and "isFromAuthorizationActivity" makes sign-up simply close this screen.
 */
package me.ralverex.ralverex.features.profile.presenter;

import android.os.Bundle;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.presenter.AuthorizationFeature;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.profile.model.Facebook;
import me.ralverex.ralverex.features.profile.view.LoginActivity;
import me.ralverex.ralverex.utils.Analytics;

public class LoginPresenter extends BasePresenter implements LoginPresenterInterface {

    private LoginActivity activity;
    private Facebook facebook;
    private AuthorizationFeature authorizationFeature;

    @Override
    public void onViewCreationStarted(Bundle savedInstanceState) {
        super.onViewCreationStarted(savedInstanceState);
        activity = (LoginActivity) getActivity();

        facebook = App.getInjector().getFacebook();
        // Every click handler below uses this field, so none of them may run before
        // onViewCreationStarted.
        authorizationFeature = new AuthorizationFeature(this, savedInstanceState, new AuthorizationFeature.Listener() {
            @Override
            public void onAuthorized() {
                activity.finish();
            }
        }, Analytics.Source.Login);
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        super.onViewCreationFinished(savedInstanceState);

        activity.updateConnectWithFacebookButton(App.getInjector().getConfig().isFacebookConnectEnabled(),
                facebook.isFacebookFriendsInvitesEnabled(), true);
        updateLoginButton();
    }

    @Override
    public void onActionDoneClicked() {
        // Guards the keyboard action, which can fire with an empty field; the login button is
        // already disabled in that case.
        if (isAllFieldsEntered()) {
            onLoginClicked();
        }
    }

    @Override
    public void onLoginClicked() {
        // The extra defaults to false, so when it is absent the feature receives true as its third
        // argument.
        authorizationFeature.onLoginClicked(activity.getLogin(), activity.getPassword(), !getIntent().getBooleanExtra("isFromMainActivity", false));
    }

    @Override
    public void onForgotPasswordClicked() {
        authorizationFeature.onForgotPasswordClicked(getIntent().getBooleanExtra("isFromMainActivity", false));
    }

    @Override
    public void onSignUpClicked() {
        // Coming from the authorization screen, this closes this screen instead of opening sign-up
        // through the feature.
        if (getIntent().getBooleanExtra("isFromAuthorizationActivity", false)) {
            activity.finish();
        } else {
            authorizationFeature.onSignUpClicked(getIntent().getBooleanExtra("isFromMainActivity", false), true);
        }
    }

    @Override
    public void onLoginChanged() {
        updateLoginButton();

    }

    @Override
    public void onPasswordChanged() {
        updateLoginButton();
    }

    private boolean isAllFieldsEntered() {
        return !activity.getLogin().isEmpty() && !activity.getPassword().isEmpty();
    }

    private void updateLoginButton() {
        activity.setLoginButtonEnabled(isAllFieldsEntered());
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
