/*
 * Lets the user search the currencies supported by the configured Geo and pick one. Picking a code
 * other than the current one starts a currency-only change through StoreChangeFeature, and a
 * successful change finishes the activity with RESULT_OK. The pending code is held in
 * currencyCodeToChange and survives recreation, so the list can mark it as selected while the
 * request runs. onViewCreationStarted must run first because it sets activity, geo and the feature
 * that the other callbacks use.
 */
package me.ralverex.ralverex.features.shop.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.model.dto.Geo;
import me.ralverex.ralverex.features.common.model.utils.RequestError;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.shop.view.CurrencyChangeActivity;
import me.ralverex.ralverex.utils.Analytics;

public class CurrencyChangePresenter extends BasePresenter implements CurrencyChangePresenterInterface {
    private CurrencyChangeActivity activity;
    /**
     * Code chosen but not yet confirmed. Null means nothing is pending, and isCurrencySelected
     * then falls back to the injector's current code.
     */
    private String currencyCodeToChange;
    private StoreChangeFeature storeChangeFeature;
    private Geo geo;

    @Override
    public boolean isContentViewHiddenInitial() {
        return false;
    }

    @Override
    public void onViewCreationStarted(Bundle savedInstanceState) {
        super.onViewCreationStarted(savedInstanceState);

        activity = (CurrencyChangeActivity) getActivity();
        // StoreChangeFeature restores its own pending values under separate keys, so both copies
        // come back after recreation.
        currencyCodeToChange = savedInstanceState == null ? null : savedInstanceState.getString("currencyCodeToChange");
        geo = App.getInjector().getConfig().getGeo();

        storeChangeFeature = new StoreChangeFeature(this, savedInstanceState, new StoreChangeFeature.ListenerWithSnackbars() {
            @Override
            public void onStoreChangeStarted() {

            }

            @Override
            public void onStoreChanged(boolean storeChanged, boolean currencyChanged) {
                activity.updateCurrencies();
                // The extra is set to true here whatever flags the feature reports.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("storeChanged", true));
                activity.finish();
            }

            @Override
            public void onStoreChangeError() {
                // Clearing the pending code makes the list mark the still-active currency again.
                currencyCodeToChange = null;
                activity.updateCurrencies();
            }

            @Override
            public void showErrorSnackBarWithRetryOnNetworkError(RequestError requestError, boolean flag, View.OnClickListener retryListener) {
                activity.showErrorSnackBarWithRetryOnNetworkError(requestError, flag, retryListener);
            }
        });
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        super.onViewCreationFinished(savedInstanceState);

        // The full sorted list is shown first, then replaced by the matches for whatever search
        // text the activity holds.
        activity.updateCurrencies(geo.getSupportedCurrenciesSortedByCode());
        updateSearchResults();
    }

    @Override
    public void onBackClicked() {
        simulateBackPress();
    }

    @Override
    public void onSearchTextChanged() {
        activity.resetScrolling();
        updateSearchResults();
    }

    private void updateSearchResults() {
        // An empty result hides the items and shows the not-found message with the query that
        // produced it.
        List<Currency> currencies = geo.findSupportedCurrencies(activity.getSearch());
        activity.updateCurrencies(currencies);
        activity.setItemsVisibility(!currencies.isEmpty());
        activity.setSearchResultsNotFoundVisibility(currencies.isEmpty());
        if(currencies.isEmpty())
            activity.setSearchResultsNotFoundQuery(activity.getSearch());
    }

    @Override
    public boolean isCurrencySelected(String currencyCode) {
        // Example: the current code is "USD" and nothing is pending, so only USD reports selected.
        // After picking "EUR", only EUR does until the change succeeds or fails.
        if (currencyCodeToChange == null) return App.getInjector().getCurrencyCode().equals(currencyCode);
        else return currencyCode.equals(currencyCodeToChange);
    }

    @Override
    public void selectCurrency(String currencyCode) {
        // Choosing the active currency just closes the screen, with no request and no analytics
        // event.
        if (App.getInjector().getCurrencyCode().equals(currencyCode)) activity.finish();
        else {
            currencyCodeToChange = currencyCode;
            App.getInjector().getAnalytics().startStoreChange(Analytics.Source.CurrencyChange);
            // The store argument is null, so only the currency is requested.
            storeChangeFeature.changeStoreAndCurrency(null, currencyCode);
            // currencyCodeToChange is already set here, so isCurrencySelected reports the new code
            // during this refresh.
            activity.updateCurrencies();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("currencyCodeToChange", currencyCodeToChange);
    }
}
