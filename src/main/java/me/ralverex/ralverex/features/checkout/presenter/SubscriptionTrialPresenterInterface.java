/*
 * Declares the actions a subscription trial screen reports to its presenter. It also inherits the
 * payment-methods bottom sheet listener and the checkout fragment's payment-failed dialog
 * listener, so one presenter object can serve all three callers.
 */
package me.ralverex.ralverex.features.checkout.presenter;

import me.ralverex.ralverex.features.checkout.view.CheckoutFragment;
import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

public interface SubscriptionTrialPresenterInterface extends PresenterInterface,
        PaymentMethodsBottomSheetFeature.Listener, CheckoutFragment.PaymentFailedDialogListener {
    void onJoinPremiumClubClicked();
    void onSubscriptionPolicyClicked();
    void onSubscriptionTermsClicked();
    void onPayWithOtherMethodClicked();
    void onCloseClicked();
    void onSubscriptionTrialClicked();
    void onSubscriptionClicked();
    void onPayClicked();
    void onPayWithGoogleClicked();
}
