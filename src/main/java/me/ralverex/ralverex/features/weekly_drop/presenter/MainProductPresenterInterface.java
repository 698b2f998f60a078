/*
 * Callbacks from the product detail view to its presenter: show and hide stages, button clicks,
 * and the image position to open on.
 */
package me.ralverex.ralverex.features.weekly_drop.presenter;

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface;

public interface MainProductPresenterInterface extends FragmentPresenterInterface {
    int getCurrentProductImagePosition();
    void onShown();
    void onHideStart();
    void onHidden();
    void onGetFreeProductClicked();
    void onCloseClicked();
}
