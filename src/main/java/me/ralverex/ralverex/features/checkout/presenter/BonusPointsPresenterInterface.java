/*
 * Edit and done events a bonus-points screen forwards to its presenter; both presenters shown
 * handle the two done events identically.
 */
package me.ralverex.ralverex.features.checkout.presenter;

import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

public interface BonusPointsPresenterInterface extends PresenterInterface {

    void onBonusPointsChanged();
    void onDoneClicked();
    void onActionDoneClicked();

}
