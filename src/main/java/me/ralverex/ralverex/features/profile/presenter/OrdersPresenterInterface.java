package me.ralverex.ralverex.features.profile.presenter;

import me.ralverex.ralverex.features.common.presenter.PresenterInterface;
import me.ralverex.ralverex.features.profile.model.dto.Order;

/**
 * Lets the orders list tell its presenter which order the user tapped.
 */
public interface OrdersPresenterInterface extends PresenterInterface {

    void onOrderClicked(Order order);
}
