/*
 * Lists the actions the subscription screen calls on its presenter, together with the
 * payment-method sheet and payment-failed dialog callbacks that the presenter must also handle.
 */
package me.ralverex.ralverex.features.checkout.presenter;

import me.ralverex.ralverex.features.checkout.view.CheckoutFragment;
import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

public interface SubscriptionPresenterInterface extends PresenterInterface, PaymentMethodsBottomSheetFeature.Listener, CheckoutFragment.PaymentFailedDialogListener
{
    void onPayClicked();
    void onPayWithGoogleClicked();
    void onCloseClicked();
    void onSubscriptionPolicyClicked();
    void onSubscriptionTermsClicked();
    void onPayWithOtherMethodClicked();
}
