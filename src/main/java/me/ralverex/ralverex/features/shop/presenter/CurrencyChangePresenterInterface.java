/*
 * Callbacks that the currency-change screen calls on its presenter: back navigation, search
 * updates, and checking or choosing a currency by code.
 */
package me.ralverex.ralverex.features.shop.presenter;

import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

public interface CurrencyChangePresenterInterface extends PresenterInterface {
    void onBackClicked();
    void onSearchTextChanged();
    boolean isCurrencySelected(String currencyCode);
    void selectCurrency(String currencyCode);
}
