/*
 * Lets the user choose how many bonus points to apply when checking out a single product, and
 * previews the discount before confirming. The checkout model is looked up in a cache by the
 * modification, merchant, delivery option and source passed in the intent. Its data is
 * snapshotted, pending requests are cancelled and the profile is reloaded. Checkout and profile
 * listeners keep the cap, discount and balance on the activity current. Edits re-request the
 * checkout with the new amount, and Done finishes with the amount once a non-zero discount exists.
 * Back puts the snapshot back into the cached model.
 */
package me.ralverex.ralverex.features.checkout.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct;
import me.ralverex.ralverex.features.checkout.model.dto.CheckoutForProductResponse;
import me.ralverex.ralverex.features.checkout.view.BonusPointsActivity;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.utils.RequestError;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.profile.model.Profile;
import me.ralverex.ralverex.features.shop.view.ShopUtils;
import me.ralverex.ralverex.network.WebClient;

public class BonusPointsPresenterForProduct extends BasePresenter implements BonusPointsPresenterInterface {

    private BonusPointsActivity activity;
    private CheckoutForProduct checkoutForProduct;
    private Profile profile;

    /**
     * Entered amount; null until the user types one, and saved only when non-null.
     */
    private Integer bonusPoints;
    /**
     * Per-product cap from the latest checkout data; it bounds the entry together with the profile
     * balance.
     */
    private int maxAvailableBonuses;
    /**
     * Current discount, or null when none, zero or pending; it drives the enabled state of Done.
     */
    private BigDecimal discount;
    /**
     * Tells the checkout listener whether the pending request should close the screen when a
     * discount arrives.
     */
    private boolean needFinishAfterBonusPointsApply;
    /**
     * Product checkout data from before this screen, restored when the user backs out.
     */
    private CheckoutForProductResponse oldData;

    @Override
    public void onViewCreationStarted(Bundle savedInstanceState) {
        super.onViewCreationStarted(savedInstanceState);
        activity = (BonusPointsActivity) getActivity();
        if (savedInstanceState != null) {
            maxAvailableBonuses = savedInstanceState.getInt("maxAvailableBonuses");
            if (savedInstanceState.containsKey("bonusPoints")) {
                bonusPoints = savedInstanceState.getInt("bonusPoints");
            }
            discount = (BigDecimal) savedInstanceState.getSerializable("discount");
        }

        profile = App.getInjector().getProfile();
        // All four intent extras are required: getExtras() is dereferenced directly. The cache
        // returns the model matching this product, merchant, delivery option and source.
        checkoutForProduct = App.getInjector().getCheckout().getCheckoutForProductCache()
                .getCheckoutForProduct(getIntent().getExtras().getLong("modificationId"),
                        getIntent().getExtras().getLong("merchantId"), getIntent().getExtras().getLong("deliveryOptionId"),
                        (WebClient.OrderOrSubscriptionSource) getIntent().getExtras().getParcelable("source"));
        // Snapshot taken before any request, so the preview can be rolled back.
        oldData = checkoutForProduct.getData();
        registerRequestListener(checkoutForProduct, checkoutForProductListener);
        registerRequestListener(profile, profileListener);
        // Drops any request in flight; a new one is issued with the current amount after view
        // creation.
        checkoutForProduct.abort();
        profile.abort();
        profile.requestProfile();
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        super.onViewCreationFinished(savedInstanceState);
        // Uses the amount restored from the bundle, or null when there was none, and then shows
        // any data that is already cached.
        requestCheckout(bonusPoints);
        updateMaxBonusPoints();
        updateDiscount();
    }

    private final RequestBase.Listener checkoutForProductListener = new RequestBase.Listener() {

        @Override
        public void onStateUpdated(boolean success, RequestError error) {
            updateMaxBonusPoints();
            // Reset on each update so a stale discount cannot enable Done or trigger finishing.
            discount = null;

            // A warning is shown instead of a discount, and a request error gets a snackbar whose
            // retry calls requestData.
            if (!success) {
                if (error == null) {
                    if (checkoutForProduct.getData().getWarning() == null) {
                        // A zero discount counts as no discount, which keeps Done disabled.
                        discount = !ShopUtils.isPriceZero(checkoutForProduct.getData().getDiscount())
                                ? checkoutForProduct.getData().getDiscount()
                                : null;
                        // Finishes only if the request was started from Done.
                        if (needFinishAfterBonusPointsApply && discount != null) {
                            finishWithBonusPoints();
                        }
                    } else {
                        activity.showSnackBar(checkoutForProduct.getData().getWarning().getPrintableMessage());
                    }
                } else {
                    activity.showErrorSnackBarWithRetryOnNetworkError(error, v -> requestData());
                }
            }

            updateDiscount();
        }

        @Override
        public void updateProgress() {
            updateContentAndProgressVisibility();
        }

    };

    private final RequestBase.Listener profileListener = new RequestBase.Listener() {

        @Override
        public void onStateUpdated(boolean success, RequestError error) {
            // Nothing is shown until the profile reaches its loaded state.
            if (profile.getState() == Profile.State.Profile) {
                activity.setBonusPointsBalance(profile.getData().getBonusPoints());
                if (!success && error != null) {
                    activity.showErrorSnackBarWithRetryOnNetworkError(error, v -> requestData());
                }
            }
        }

        @Override
        public void updateProgress() {
            updateContentAndProgressVisibility();
        }

    };

    /**
     * Reloads the profile only when it failed, then always re-requests the checkout in preview
     * mode.
     */
    private void requestData() {
        if (profile.getError() != null) {
            profile.abort();
            profile.requestProfile();
        }
        requestBonusPointsApply(false);
    }

    private void requestCheckout(Integer bonusPoints) {
        checkoutForProduct.requestCheckout(bonusPoints);
    }

    @Override
    public boolean isContentVisible() {
        // Hidden until product checkout data is present and the profile has finished loading
        // without error.
        return checkoutForProduct.getData() != null
                && !profile.isUpdating()
                && profile.getError() == null;
    }

    @Override
    public void updateProgressVisibility() {
        super.updateProgressVisibility();
        // && groups first: the spinner shows while the first checkout load runs with no data, or
        // while the profile loads.
        setInitialProgressVisibility(checkoutForProduct.getData() == null && checkoutForProduct.isUpdating() || profile.isUpdating());
    }

    @Override
    public void updateContentVisibility() {
        super.updateContentVisibility();
        if (isContentVisible()) {
            activity.showKeyboard();
        }
    }

    private void updateMaxBonusPoints() {
        if (checkoutForProduct.getData() != null) {
            maxAvailableBonuses = checkoutForProduct.getData().getMaxAvailableBonuses();
            activity.setBonusPointsBalanceDescription(maxAvailableBonuses);
        }
    }

    private void updateDiscount() {
        if (checkoutForProduct.getData() != null) {
            activity.setBonusPointsBalanceSave(checkoutForProduct.getData().getBonusesConversionRate(), discount, App.getInjector().getCurrency());
            activity.setDoneButtonEnabled(discount != null);
        }
    }

    @Override
    public void onBonusPointsChanged() {
        activity.dismissSnackbar();
        bonusPoints = activity.getBonusPoints();
        // Example: with a balance of 120 and a cap of 200, an entry of 150 becomes min(120, 200) =
        // 120 and replaces the input. The balance is read directly, so profile data must already
        // be loaded.
        if (bonusPoints != null && (bonusPoints > profile.getData().getBonusPoints() || bonusPoints > maxAvailableBonuses)) {
            bonusPoints = Math.min(profile.getData().getBonusPoints(), maxAvailableBonuses);
            activity.setBonusPoints(bonusPoints);
        }
        // Every edit recalculates the discount but never closes the screen.
        requestBonusPointsApply(false);
    }

    @Override
    public void onDoneClicked() {
        requestBonusPointsApply(true);
    }

    @Override
    public void onActionDoneClicked() {
        onDoneClicked();
    }

    private void requestBonusPointsApply(boolean needFinishAfterBonusPointsApply) {
        this.needFinishAfterBonusPointsApply = needFinishAfterBonusPointsApply;
        requestCheckout(bonusPoints);
        // When no request is running after the call and a discount is already known, the screen
        // finishes at once. Otherwise the listener finishes it once the new discount arrives.
        if (!checkoutForProduct.isUpdating() && discount != null && needFinishAfterBonusPointsApply) {
            finishWithBonusPoints();
        }
    }

    @Override
    public boolean onFinishingAfterBackPress() {
        super.onFinishingAfterBackPress();
        // Cancels any preview and restores the earlier data in the cached model, so later readers
        // see the state from before this screen.
        checkoutForProduct.abort();
        checkoutForProduct.setData(oldData, false);
        return true;
    }

    private void finishWithBonusPoints() {
        App.getInjector().getAnalytics().bonusPointsAdded();
        // Returns the chosen amount to the caller as the "bonusPoints" extra with RESULT_OK.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("bonusPoints", bonusPoints));
        activity.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("maxAvailableBonuses", maxAvailableBonuses);
        // Omitted when null, so on restore containsKey separates "not entered" from zero.
        if (bonusPoints != null) {
            outState.putInt("bonusPoints", bonusPoints);
        }
        outState.putSerializable("discount", discount);
    }

}
