/*
 * Lets the user choose how many bonus points to apply to the cart checkout, and previews the
 * resulting discount before confirming. On creation it snapshots the shared cart checkout data,
 * cancels in-flight requests and reloads the profile. Once the view exists, it asks the checkout
 * model to recalculate with the current amount. Two listeners react to checkout and profile
 * updates and refresh the cap, discount and balance shown on the activity. Each edit re-requests
 * the checkout, and Done closes the screen with the amount once a non-zero discount is known; back
 * restores the snapshot.
 */
package me.ralverex.ralverex.features.checkout.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse;
import me.ralverex.ralverex.features.checkout.view.BonusPointsActivity;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.utils.RequestError;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.profile.model.Profile;
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout;
import me.ralverex.ralverex.features.shop.view.ShopUtils;

public class BonusPointsPresenterForCart extends BasePresenter implements BonusPointsPresenterInterface {

    private BonusPointsActivity activity;
    private CartContentForCheckout cartContentForCheckout;
    private Profile profile;

    /**
     * Amount the user entered; null means nothing entered yet, and it is written to the bundle
     * only when set.
     */
    private Integer bonusPoints;
    /**
     * Cap taken from the latest checkout data; the entered amount is clamped to the smaller of
     * this and the profile balance.
     */
    private int maxAvailableBonuses;
    /**
     * Discount for the current amount, or null when unknown, zero or being recalculated; Done is
     * enabled only while it is non-null.
     */
    private BigDecimal discount;
    /**
     * Set by requestBonusPointsApply so the checkout listener knows whether a fresh discount
     * should close the screen.
     */
    private boolean needFinishAfterBonusPointsApply;
    /**
     * Checkout data as it was before this screen changed anything; it is put back on back press.
     */
    private CartContentForCheckoutResponse oldData;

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
        cartContentForCheckout = App.getInjector().getCart().getCartContentForCheckout();
        // Taken before any request is made, so previews made on this screen can be undone.
        oldData = cartContentForCheckout.getData();
        registerRequestListener(cartContentForCheckout, cartContentForCheckoutListener);
        registerRequestListener(profile, profileListener);
        // Cancels whatever was pending; a new checkout request is issued once the view is created.
        cartContentForCheckout.abort();
        profile.abort();
        profile.requestProfile();
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        super.onViewCreationFinished(savedInstanceState);
        // Re-requests with the restored amount, or with null on a first start, then fills the cap
        // and discount from any data already held.
        requestCheckout(bonusPoints);
        updateMaxBonusPoints();
        updateDiscount();
    }

    private final RequestBase.Listener cartContentForCheckoutListener = new RequestBase.Listener() {

        @Override
        public void onStateUpdated(boolean success, RequestError error) {
            updateMaxBonusPoints();
            // Cleared on every update, so a discount computed for an earlier amount is never shown
            // or used to finish.
            discount = null;
            // A warning is shown as a snackbar instead of a discount, and a request error offers a
            // retry that goes through requestData.
            if (!success) {
                if (error == null) {
                    if (cartContentForCheckout.getData().getWarning() == null) {
                        // A zero discount is treated as none and leaves Done disabled.
                        discount = !ShopUtils.isPriceZero(cartContentForCheckout.getData().getDiscount())
                                ? cartContentForCheckout.getData().getDiscount()
                                : null;
                        // Only a request that came from Done closes the screen; edits only
                        // preview.
                        if (needFinishAfterBonusPointsApply && discount != null) {
                            finishWithBonusPoints();
                        }
                    } else {
                        activity.showSnackBar(cartContentForCheckout.getData().getWarning().getPrintableMessage());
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
            // The balance and errors are shown only while the profile is in its loaded state.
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
     * Retry path for both snackbars: the profile is reloaded only if it failed, and the checkout
     * is always re-requested without finishing.
     */
    private void requestData() {
        if (profile.getError() != null) {
            profile.abort();
            profile.requestProfile();
        }
        requestBonusPointsApply(false);
    }

    private void requestCheckout(Integer bonusPoints) {
        cartContentForCheckout.requestCartContent(bonusPoints);
    }

    @Override
    public boolean isContentVisible() {
        // Content stays hidden until checkout data exists and the profile has loaded without
        // error.
        return cartContentForCheckout.getData() != null
                && !profile.isUpdating()
                && profile.getError() == null;
    }

    @Override
    public void updateProgressVisibility() {
        super.updateProgressVisibility();
        // Because && binds tighter than ||, the spinner shows while the first checkout load runs
        // with no data, or whenever the profile is loading.
        setInitialProgressVisibility(cartContentForCheckout.getData() == null && cartContentForCheckout.isUpdating() || profile.isUpdating());
    }

    @Override
    public void updateContentVisibility() {
        super.updateContentVisibility();
        if (isContentVisible()) {
            activity.showKeyboard();
        }
    }

    private void updateMaxBonusPoints() {
        if (cartContentForCheckout.getData() != null) {
            maxAvailableBonuses = cartContentForCheckout.getData().getMaxAvailableBonuses();
            activity.setBonusPointsBalanceDescription(maxAvailableBonuses);
        }
    }

    private void updateDiscount() {
        if (cartContentForCheckout.getData() != null) {
            activity.setBonusPointsBalanceSave(cartContentForCheckout.getData().getBonusesConversionRate(), discount, App.getInjector().getCurrency());
            activity.setDoneButtonEnabled(discount != null);
        }
    }

    @Override
    public void onBonusPointsChanged() {
        activity.dismissSnackbar();
        bonusPoints = activity.getBonusPoints();
        // Example: with a balance of 500 and a cap of 300, an entry of 400 becomes min(500, 300) =
        // 300 and is written back to the input. The balance is read without a check, so profile
        // data must already be loaded.
        if (bonusPoints != null && (bonusPoints > profile.getData().getBonusPoints() || bonusPoints > maxAvailableBonuses)) {
            bonusPoints = Math.min(profile.getData().getBonusPoints(), maxAvailableBonuses);
            activity.setBonusPoints(bonusPoints);
        }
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
        // If the model is not updating right after the call and a discount is already known, the
        // screen finishes here. Otherwise the checkout listener finishes it when the response
        // arrives.
        if (!cartContentForCheckout.isUpdating() && discount != null && needFinishAfterBonusPointsApply) {
            finishWithBonusPoints();
        }
    }

    @Override
    public boolean onFinishingAfterBackPress() {
        super.onFinishingAfterBackPress();
        // Stops any preview in flight and restores the snapshot, so the shared cart keeps the data
        // it had before this screen opened.
        cartContentForCheckout.abort();
        cartContentForCheckout.setData(oldData, false);
        return true;
    }

    private void finishWithBonusPoints() {
        App.getInjector().getAnalytics().bonusPointsAdded();
        // The caller receives the amount under the "bonusPoints" extra with RESULT_OK.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("bonusPoints", bonusPoints));
        activity.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("maxAvailableBonuses", maxAvailableBonuses);
        // Skipped when null, so the containsKey check on restore can tell "nothing entered" apart
        // from zero.
        if (bonusPoints != null) {
            outState.putInt("bonusPoints", bonusPoints);
        }
        outState.putSerializable("discount", discount);
    }

}
