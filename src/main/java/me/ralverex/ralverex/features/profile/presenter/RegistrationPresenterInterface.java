package me.ralverex.ralverex.features.profile.presenter;

import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

/**
 * Callbacks from the sign-up screen: edits to its four fields, its keyboard action, and the
 * sign-up, login and terms buttons.
 */
public interface RegistrationPresenterInterface extends PresenterInterface {

    void onFirstNameChanged();
    void onLastNameChanged();
    void onEmailChanged();
    void onPasswordChanged();
    void onActionDoneClicked();
    void onSignUpClicked();
    void onLoginClicked();
    void onTermsOfServiceClicked();
}
