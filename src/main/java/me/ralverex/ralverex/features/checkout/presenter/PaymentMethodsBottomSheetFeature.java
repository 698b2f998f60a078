/*
 * Connects a payment-methods bottom sheet dialog to a listener, relaying each user action from the
 * dialog to the listener. The dialog helper is built with this object so that it can call back
 * into it.
 */
package me.ralverex.ralverex.features.checkout.presenter;

import java.util.List;

import me.ralverex.ralverex.features.checkout.view.PaymentMethodsBottomSheetDialogFeature;
import me.ralverex.ralverex.features.common.view.ActivityInterface;

public class PaymentMethodsBottomSheetFeature {

    private final Listener listener;
    private final PaymentMethodsBottomSheetDialogFeature dialogFeature;

    public PaymentMethodsBottomSheetFeature(Listener listener, ActivityInterface activityInterface) {
        this.listener = listener;
        dialogFeature = new PaymentMethodsBottomSheetDialogFeature(activityInterface, this);
    }

    /**
     * The list is raw and goes to the dialog unchanged.
     */
    public void showPaymentMethodsBottomSheet(List stripeCardPaymentMethods, boolean isVerificationNeeded) {
        dialogFeature.showPaymentMethodsBottomSheet(stripeCardPaymentMethods, isVerificationNeeded);
    }

    /**
     * Only reports the dismissal, with manually set to true; it does not close the dialog itself.
     */
    public void onDismissDialogManually() {
        listener.onPaymentMethodsSheetDismissed(true);
    }

    /**
     * Reports a non-manual dismissal before closing the dialog.
     */
    public void dismissDialog() {
        listener.onPaymentMethodsSheetDismissed(false);
        dialogFeature.dismissDialog();
    }

    /**
     * The selection is reported first, and then dismissDialog sends its own dismissal callback
     * with false.
     */
    public void onCardSelected(long cardId) {
        listener.onPaymentMethodsSheetCardSelected(cardId);
        dismissDialog();
    }

    public void onCardAddClicked() {
        listener.onPaymentMethodsSheetCardAddClicked();
    }

    public void onGooglePayClicked() {
        listener.onPaymentMethodsSheetGooglePayClicked();
    }

    public interface Listener {

        void onPaymentMethodsSheetDismissed(boolean manually);
        void onPaymentMethodsSheetCardSelected(long cardId);
        void onPaymentMethodsSheetCardAddClicked();
        void onPaymentMethodsSheetGooglePayClicked();

    }

}
