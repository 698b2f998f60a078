package me.ralverex.ralverex.features.profile.presenter;

import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

/**
 * Callbacks the email screen sends to its presenter when the field changes or an action is
 * pressed.
 */
public interface FillInEmailPresenterInterface extends PresenterInterface {

    void onEmailChanged();

    void onActionDoneClicked();

    void onProceedClicked();
}
