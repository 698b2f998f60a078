package me.ralverex.ralverex.features.profile.presenter;

import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

/**
 * Callbacks from the login screen: text changes in its two fields, plus its buttons and keyboard
 * action.
 */
public interface LoginPresenterInterface extends PresenterInterface {

    void onLoginChanged();

    void onPasswordChanged();

    void onActionDoneClicked();

    void onLoginClicked();

    void onForgotPasswordClicked();

    void onSignUpClicked();
}
