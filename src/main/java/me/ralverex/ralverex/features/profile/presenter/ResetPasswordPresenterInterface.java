/*
 * Callbacks with no arguments that a view sends to its presenter: three field changes, a done
 * action and a footer click.
 */
package me.ralverex.ralverex.features.profile.presenter;

import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

public interface ResetPasswordPresenterInterface extends PresenterInterface {

    void onLoginChanged();

    void onCodeChanged();

    void onPasswordChanged();

    void onActionDoneClicked();

    void onFooterClicked();

}
