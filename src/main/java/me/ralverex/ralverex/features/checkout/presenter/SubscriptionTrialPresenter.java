/*
 * Runs the premium subscription offer screen, where the user picks either the regular plan with
 * deduction or the month trial and pays for it by saved card or Google Pay. On creation it loads
 * four things: the plans, the saved cards, the last delivery address and Google Pay readiness. It
 * shows the content only once all four are known. Paying sends a subscription-create request. If
 * the reply carries no subscription data, Stripe authentication is started, and its result comes
 * back through onActivityResult as a second create request. The chosen plan, payment method, email
 * and authentication flag are shared by all the callbacks and kept across recreation.
 */
package me.ralverex.ralverex.features.checkout.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.StripeIntentResult;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.StripeIntent;

import java.util.Map;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.checkout.model.CardsRequest;
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod;
import me.ralverex.ralverex.features.checkout.view.CardActivity;
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment;
import me.ralverex.ralverex.features.checkout.view.SubscriptionTrialActivity;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.common.model.dto.Currency;
import me.ralverex.ralverex.features.common.model.utils.RequestError;
import me.ralverex.ralverex.features.common.presenter.BasePresenter;
import me.ralverex.ralverex.features.common.presenter.Requests;
import me.ralverex.ralverex.features.common.presenter.SplashPresenter;
import me.ralverex.ralverex.features.common.view.Toast;
import me.ralverex.ralverex.features.profile.model.DeliveryAddressRequest;
import me.ralverex.ralverex.features.profile.model.Profile;
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate;
import me.ralverex.ralverex.features.profile.model.SubscriptionPlans;
import me.ralverex.ralverex.features.profile.model.dto.DeliveryAddressType;
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription;
import me.ralverex.ralverex.features.profile.model.dto.ProfileType;
import me.ralverex.ralverex.features.profile.model.dto.Subscriptions;
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsAll;
import me.ralverex.ralverex.features.profile.view.FillInEmailActivity;
import me.ralverex.ralverex.network.WebClient;
import me.ralverex.ralverex.utils.Analytics;
import me.ralverex.ralverex.utils.Analytics.CardAddedSource;
import me.ralverex.ralverex.utils.Analytics.CheckoutPaymentMethod;
import me.ralverex.ralverex.utils.Analytics.SubscriptionPremiumTrialPlan;
import me.ralverex.ralverex.utils.CommonUtils;

import static me.ralverex.ralverex.utils.Analytics.Source.SubscriptionTrial;

/**
 * View callbacks from the activity, the email dialog and the payment-methods sheet arrive through
 * the interface methods, while the four request listeners react to network state changes.
 */
public class SubscriptionTrialPresenter extends BasePresenter implements SubscriptionTrialPresenterInterface {

    /**
     * The host activity is cast directly, so this presenter only works inside a
     * SubscriptionTrialActivity.
     */
    private SubscriptionTrialActivity activity;
    private SubscriptionPlans subscriptionPlansRequest;
    private CardsRequest cardsRequest;
    private LastPaymentMethod lastPaymentMethod;
    private Analytics.CheckoutPaymentMethod paymentMethod;
    /**
     * Stays null for card payments, which clear it. It is set by the guest email dialog or by the
     * email Google Pay returns, and it is sent as-is to the create request.
     */
    private String emailForPay;
    /**
     * Only passed to the create request when the payment method is not Card.
     */
    private String stripeTokenGooglePay;
    private SubscriptionCreate subscriptionCreate;
    private Profile profile;
    private DeliveryAddressRequest deliveryAddressRequest;
    /**
     * Decides whether a guest must be asked for an email before paying, and whether Google Pay
     * must collect one.
     */
    private boolean isEmailInDeliveryAddressExists;
    private SubscriptionsAll subscriptionPlans;
    /**
     * The plan that will be charged. It stays null until initIfPossible finds both plans, and
     * pay() and onPayWithGoogleClicked dereference it.
     */
    private PremiumSubscription subscription;
    /**
     * True from launching Stripe authentication until its result is handled. It keeps the full
     * progress dialog up and survives recreation.
     */
    private boolean isPaymentAuthentication;
    /**
     * True means the regular plan with deduction and false means the month trial. The default
     * false makes the trial the initial choice.
     */
    private boolean isSubscriptionSelected;
    /**
     * Copied from the plan inside pay(), so the activity result reports the discount of the plan
     * that was actually sent, even if the selection changes later.
     */
    private int subscriptionDeliveryDiscountPercent;
    /**
     * Once any create request has failed, closing the screen also clears the shared
     * subscription-create state instead of only unregistering listeners.
     */
    private boolean isErrorOnSubscriptionCreation;
    private SubscriptionGuestCheckoutEmailFeature guestCheckoutEmailFeature;
    private GooglePayFeature googlePayFeature;
    private PaymentMethodsBottomSheetFeature paymentMethodsBottomSheetFeature;
    private WebClient.OrderOrSubscriptionSource source;

    @Override
    public void onViewCreationStarted(Bundle savedInstanceState) {
        super.onViewCreationStarted(savedInstanceState);

        // All request objects come from the app injector and are shared, so data already loaded
        // elsewhere is reused here.
        activity = (SubscriptionTrialActivity) getActivity();
        subscriptionPlansRequest = App.getInjector().getSubscriptions().getSubscriptionPlans();
        cardsRequest = App.getInjector().getCards().getCardsRequest();
        lastPaymentMethod = App.getInjector().getCheckout().getLastPaymentMethod();
        subscriptionCreate = App.getInjector().getSubscriptions().getSubscriptionCreate();
        profile = App.getInjector().getProfile();
        deliveryAddressRequest = App.getInjector().getDeliveryAddress().getDeliveryAddress();

        // Each listener stays registered until onClose or
        // clearAndNotifyAfterPossibleSubscriptionCreation unregisters them all.
        registerRequestListener(subscriptionPlansRequest, subscriptionPlansRequestListener);
        registerRequestListener(cardsRequest, cardsListener);
        registerRequestListener(subscriptionCreate, subscriptionCreateRequestListener);
        registerRequestListener(deliveryAddressRequest, deliveryAddressListener);

        // After recreation the flags are restored from the bundle. On a fresh start the email flag
        // is taken from whatever delivery address the shared request already holds.
        if (savedInstanceState != null) {
            paymentMethod = savedInstanceState.getParcelable("paymentMethod");
            emailForPay = savedInstanceState.getString("emailForPay");
            isEmailInDeliveryAddressExists = savedInstanceState.getBoolean("isEmailInDeliveryAddressExists");
            isSubscriptionSelected = savedInstanceState.getBoolean("isSubscriptionSelected");
            isPaymentAuthentication = savedInstanceState.getBoolean("isPaymentAuthentication");
            subscriptionDeliveryDiscountPercent = savedInstanceState.getInt("subscriptionDeliveryDiscountPercent");
            isErrorOnSubscriptionCreation = savedInstanceState.getBoolean("isErrorOnSubscriptionCreation");
        } else {
            isEmailInDeliveryAddressExists = deliveryAddressRequest.isEmailExists();
        }

        // The guest email dialog stores the entered email and then pays directly, with the payment
        // method already set to Card by handlePayByCardAfterCardSelection.
        guestCheckoutEmailFeature = new SubscriptionGuestCheckoutEmailFeature(new SubscriptionGuestCheckoutEmailFeature.Listener() {
            @Override
            public void setEmailForPay(String email) {
                emailForPay = email;
            }

            @Override
            public void onPayClicked() {
                pay();
            }
        }, activity);

        getIntent().getParcelableExtra("source");
        // The launch source is forwarded both to the create request and to the subscribed
        // analytics event.
        source = getIntent().getParcelableExtra("source");
    }

    @Override
    public void onViewCreationFinished(Bundle savedInstanceState) {
        super.onViewCreationFinished(savedInstanceState);

        // The Google Pay feature is only created here, after the view exists. Methods such as
        // isContentVisible and updatePayButton dereference it, so they rely on this having run.
        googlePayFeature = new GooglePayFeature(this, savedInstanceState, new GooglePayFeature.Listener() {
            @Override
            public void onGooglePayReadyChecked(boolean ready) {
                updatePayButton();
                updateContentAndProgressVisibility();
            }

            @Override
            public void onGooglePayStripeTokenReceived(String stripeToken, String email) {
                lastPaymentMethod.setGooglePaySelected(true);
                paymentMethodsBottomSheetFeature.dismissDialog();
                updatePayButton();
                stripeTokenGooglePay = stripeToken;
                emailForPay = email;
                pay();
            }

            @Override
            public void onGooglePayCancelled() {

            }

            @Override
            public void onGooglePayError(Map data) {

            }
        });
        googlePayFeature.init();

        paymentMethodsBottomSheetFeature = new PaymentMethodsBottomSheetFeature(this, getActivity());

        // The pay button is updated first, then cached plans are shown if present, and only the
        // data still missing is requested.
        updatePayButton();
        initIfPossible();
        requestDataIfRequired();

        // The Stripe key is fetched early so the Stripe API is available if authentication is
        // needed after the create request.
        App.getInjector().getStripe().requestStripeKeyIfRequired();

        activity.setIsForOldOrder(getIntent().getBooleanExtra("fromSubscriptionTrialPush", false));
    }

    /**
     * Each request is sent only if its data is missing. The same method is used as the snackbar
     * retry action, so a retry refetches just what failed.
     */
    private void requestDataIfRequired() {
        requestSubscriptionPlansIfRequired();
        requestCardsIfRequired();
        requestDeliveryAddressIfRequired();
    }

    private void requestSubscriptionPlansIfRequired() {
        if (!isSubscriptionsExist()) {
            subscriptionPlansRequest.requestSubscriptionPlans();
        }
    }

    private void requestCardsIfRequired() {
        // Null means the cards were never loaded; an empty list counts as loaded.
        if (cardsRequest.getCards() == null) {
            cardsRequest.requestCards();
        }
    }

    private void requestDeliveryAddressIfRequired() {
        if (getDeliveryAddress() == null) {
            deliveryAddressRequest.requestLastDeliveryAddress();
        }
    }

    private DeliveryAddressType getDeliveryAddress() {
        return deliveryAddressRequest.getLastDeliveryAddress();
    }

    /**
     * When the plans request settles, content is initialised if possible. No further action is
     * taken while a payment or Google Pay flow is showing progress. Otherwise a successful load
     * without both plans closes the screen, and an error with nothing shown offers a retry.
     */
    private final RequestBase.Listener subscriptionPlansRequestListener = new RequestBase.Listener() {
        @Override
        public void onStateUpdated(boolean isUpdating, RequestError error) {
            if (!isUpdating) {
                initIfPossible();
                if (!isProgressDialogShowing() && !googlePayFeature.isGooglePayStarted()) {
                    if (error == null) {
                        if (!isSubscriptionsExist()) {
                            onClose();
                            activity.finish();
                        }
                    } else {
                        if (!isContentVisible()) {
                            activity.showErrorSnackBarWithRetryOnNetworkError(error, v -> requestDataIfRequired());
                        }
                    }
                }
            }
        }

        @Override
        public void updateProgress() {
            updateContentAndProgressVisibility();
        }
    };

    /**
     * Both plans must exist. For example, a reply with only the month trial returns false, which
     * makes the plans listener close the screen after a successful load.
     */
    private boolean isSubscriptionsExist() {
        final Subscriptions subscriptions = App.getInjector().getSubscriptions().getSubscriptionPlans().getSubscription();
        if (subscriptions != null) {
            final SubscriptionsAll subscriptionsAll = App.getInjector().getSubscriptions().getSubscriptionPlans().getSubscription().getPlans();
            return subscriptionsAll.getPremiumWithDeduction() != null && subscriptionsAll.getPremiumMonthTrial() != null;
        }
        return false;
    }

    /**
     * The content is shown only when all four sources are ready. A null from isReady() means the
     * Google Pay check has not finished yet.
     */
    @Override
    public boolean isContentVisible() {
        return isSubscriptionsExist()
                && googlePayFeature.isReady() != null
                && cardsRequest.getCards() != null
                && getDeliveryAddress() != null;
    }

    private final RequestBase.Listener cardsListener = new RequestBase.Listener() {
        @Override
        public void onStateUpdated() {
            // Card changes can alter the selected card shown on the pay button.
            updatePayButton();
        }

        @Override
        public void onError(RequestError error) {
            // The error is surfaced only while the screen is still empty; once content is visible,
            // a failed card refresh is not reported.
            if (!isContentVisible()) {
                activity.showErrorSnackBarWithRetryOnNetworkError(error, v -> requestDataIfRequired());
            }
        }

        @Override
        public void updateProgress() {
            updateContentAndProgressVisibility();
        }
    };

    /**
     * Nothing happens until both the cards and Google Pay readiness are known. Google Pay is shown
     * on the button only when it is ready and was the last method used.
     */
    private void updatePayButton() {
        if (cardsRequest.getCards() != null && googlePayFeature.isReady() != null) {
            activity.updatePayButton(cardsRequest.getSelectedCard(), googlePayFeature.isReady() && lastPaymentMethod.isGooglePaySelected());
        }
    }

    private final RequestBase.Listener deliveryAddressListener = new RequestBase.Listener() {
        @Override
        public void onStateUpdated() {
            // A refreshed address may now contain an email, which changes whether guests are asked
            // for one.
            isEmailInDeliveryAddressExists = deliveryAddressRequest.isEmailExists();
        }

        @Override
        public void onError(RequestError error) {
            if (!isContentVisible()) {
                activity.showErrorSnackBarWithRetryOnNetworkError(error, v -> requestDataIfRequired());
            }
        }

        @Override
        public void updateProgress() {
            updateContentAndProgressVisibility();
        }
    };

    private final RequestBase.Listener subscriptionCreateRequestListener = new RequestBase.Listener() {
        // A success without subscription data means Stripe needs more steps. Without a payment
        // method id the payment intent's next action is handled; with one, the setup intent is
        // confirmed. With data, the subscription exists, so analytics is sent, the shared state is
        // cleared and the screen finishes with RESULT_OK.
        @Override
        public void onStateUpdatedWithoutError() {
            if (subscriptionCreate.getData().getSubscriptionData() == null) {
                if (subscriptionCreate.getData().getStripePaymentMethodId() == null) {
                    authenticatePayment();
                } else {
                    confirmSetupIntent();
                }
            } else {
                SubscriptionCreate.setAnalyticsSubscriptionDimension(getAnalyticsSubscription());
                getAnalytics().subscriptionPremiumTrialSubscribed(
                        paymentMethod,
                        isSubscriptionSelected ? SubscriptionPremiumTrialPlan.Regular : SubscriptionPremiumTrialPlan.Trial,
                        source);

                clearAndNotifyAfterPossibleSubscriptionCreation();
                // The result carries the delivery discount captured in pay().
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("deliveryDiscountPercent", subscriptionDeliveryDiscountPercent));
                activity.finish();
            }
        }

        @Override
        public void onError(RequestError error) {
            // Setting this flag makes any later close clear the shared create state.
            isErrorOnSubscriptionCreation = true;

            getAnalytics().subscriptionError(error.toPrintableString(), SubscriptionTrial, (isSubscriptionSelected ? SubscriptionPremiumTrialPlan.Regular : SubscriptionPremiumTrialPlan.Trial).name(), paymentMethod);

            // An active_subscription error is treated like success for the caller: the user
            // already subscribes, so the screen returns RESULT_OK with the discount.
            if (error.getBaseResponseError() != null && error.getBaseResponseError().containsCode("active_subscription")) {
                Toast.showErrorToast(error);

                onClose();
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("deliveryDiscountPercent", subscriptionDeliveryDiscountPercent));
                activity.finish();
            } else {
                // With content on screen, the user gets a dialog offering to retry or to change
                // the payment method. Without content, a toast is shown and the screen closes,
                // unless plans are still loading; in that case the plans listener decides later.
                if (isContentVisible()) {
                    CheckoutFragment.Companion.showPaymentFailedDialog(activity, error.toPrintableString(), SubscriptionTrialPresenter.this);
                } else {
                    Toast.showErrorToast(error);

                    if (!subscriptionPlansRequest.isUpdating()) {
                        onClose();
                        activity.finish();
                    }
                }
            }
        }

        @Override
        public void updateProgress() {
            updateProgressVisibility();
        }
    };

    /**
     * Listeners are unregistered first, then the static shared subscription-create state is
     * cleared and notified.
     */
    private void clearAndNotifyAfterPossibleSubscriptionCreation() {
        unregisterRequestListeners();
        SubscriptionCreate.clearAndNotifyAfterPossibleSubscriptionCreation();
    }

    @Override
    public boolean onFinishingAfterBackPress() {
        super.onFinishingAfterBackPress();

        onClose();

        return true;
    }

    /**
     * After a failed creation the shared state is cleared as well; otherwise only this presenter's
     * listeners are removed.
     */
    private void onClose() {
        if (isErrorOnSubscriptionCreation) {
            clearAndNotifyAfterPossibleSubscriptionCreation();
        } else {
            unregisterRequestListeners();
        }
    }

    @Override
    public void onCloseClicked() {
        onClose();
        activity.finish();
    }

    @Override
    public void onJoinPremiumClubClicked() {
        // Only analytics is sent here; the plan picked sets which event fires.
        if (isSubscriptionSelected) {
            getAnalytics().subscriptionPremiumTrialJoinClicked();
        } else {
            getAnalytics().subscriptionPremiumTrialAcceptClicked();
        }
    }

    @Override
    public void onPayClicked() {
        // Without a selected card the payment-methods sheet is opened instead of paying.
        if (cardsRequest.getSelectedCard() == null) {
            onPayWithOtherMethodClicked();
        } else {
            handlePayByCardAfterCardSelection();
        }
    }

    @Override
    public void onPayWithGoogleClicked() {
        paymentMethod = CheckoutPaymentMethod.GooglePay;
        // Google Pay is asked to collect an email only when the delivery address has none and the
        // user is either a guest or has an empty profile email. For example, an authorized user
        // with a profile email passes false.
        googlePayFeature.payWithGoogle(subscription.getPrice(),
                getSubscriptionCurrency(),
                !isEmailInDeliveryAddressExists && (!App.getInjector().isAuthorized() || CommonUtils.isStringEmpty(profile.getData().getEmail())));
        getAnalytics().subscriptionPremiumTrialPayButtonClicked(paymentMethod, isSubscriptionSelected ? SubscriptionPremiumTrialPlan.Regular : SubscriptionPremiumTrialPlan.Trial);
    }

    @Override
    public void onPaymentMethodsSheetCardAddClicked() {
        // The added card comes back with REQUEST_CARD_FOR_PAY, which onActivityResult turns into a
        // card payment.
        startActivityForResult(new Intent(getContext(), CardActivity.class), Requests.REQUEST_CARD_FOR_PAY);
        getAnalytics().startCardAdded(CardAddedSource.SubscriptionTrial);
    }

    @Override
    public void onPaymentMethodsSheetCardSelected(long cardId) {
        // The chosen card becomes the last used one before paying, so the pay button and the card
        // id sent by pay() both reflect it.
        lastPaymentMethod.selectCard(cardId);
        updatePayButton();
        handlePayByCardAfterCardSelection();
    }

    @Override
    public void onPaymentMethodsSheetGooglePayClicked() {
        onPayWithGoogleClicked();
    }

    @Override
    public void onPaymentMethodsSheetDismissed(boolean isSelectedCardClicked) {

    }

    @Override
    public void onPayWithOtherMethodClicked() {
        paymentMethodsBottomSheetFeature.showPaymentMethodsBottomSheet(cardsRequest.getCards(), googlePayFeature.isReady());
    }

    @Override
    public void onPaymentFailedRetry() {
        // A Google Pay retry starts the Google Pay sheet again for a new token, while a card retry
        // resends the same request.
        if (paymentMethod == CheckoutPaymentMethod.GooglePay) {
            onPayWithGoogleClicked();
        } else {
            pay();
        }
    }

    @Override
    public void onPaymentFailedChangePaymentMethod() {
        onPayWithOtherMethodClicked();
    }

    private void handlePayByCardAfterCardSelection() {
        // Clearing the email means an address left over from an earlier Google Pay attempt is not
        // sent with a card payment.
        paymentMethod = CheckoutPaymentMethod.Card;
        emailForPay = null;
        // An authorized user without a profile email is sent to fill one in, and payment resumes
        // in onActivityResult. A guest without an email in the delivery address gets the email
        // dialog. Everyone else pays at once.
        if (App.getInjector().isAuthorized()) {
            if (CommonUtils.isStringEmpty(profile.getData().getEmail())) {
                startActivityForResult(new Intent(getContext(), FillInEmailActivity.class), Requests.REQUEST_FILL_IN_EMAIL);
            } else {
                pay();
            }
        } else {
            if (isEmailInDeliveryAddressExists) {
                pay();
            } else {
                guestCheckoutEmailFeature.showEmailRequestDialog(SubscriptionTrial);
            }
        }
        getAnalytics().subscriptionPremiumTrialPayButtonClicked(paymentMethod, isSubscriptionSelected ? SubscriptionPremiumTrialPlan.Regular : SubscriptionPremiumTrialPlan.Trial);
    }

    private void pay() {
        // The discount is captured at send time so the success result matches the plan sent.
        subscriptionDeliveryDiscountPercent = subscription.getDeliveryDiscountPercent();

        // Card payments send the selected card id and no token. Other methods send the Google Pay
        // token and no card id.
        subscriptionCreate.requestSubscriptionCreate(subscription.getId(),
                emailForPay,
                paymentMethod == CheckoutPaymentMethod.Card ? lastPaymentMethod.getSelectedCardId() : null,
                paymentMethod == CheckoutPaymentMethod.Card ? null : stripeTokenGooglePay,
                ProfileType.Store.WW,
                null,
                source,
                SplashPresenter.getPushId());
    }

    private Currency getSubscriptionCurrency() {
        // The plan's currency code is resolved through the geo config to the Currency used for
        // display and for Google Pay.
        return App.getInjector().getConfig().getGeo().getCurrencyByCode(subscription.getCurrencyCode());
    }

    @Override
    public void updateProgressVisibility() {
        super.updateProgressVisibility();
        // The initial full-screen progress shows while any missing source is loading, or while
        // Google Pay readiness is still unknown.
        setInitialProgressVisibility(!isSubscriptionsExist() && subscriptionPlansRequest.isUpdating()
                || cardsRequest.getCards() == null && cardsRequest.isUpdating()
                || getDeliveryAddress() == null && deliveryAddressRequest.isUpdating()
                || googlePayFeature.isReady() == null);
        boolean isGooglePayProgressVisible = googlePayFeature.isProgressVisible();
        boolean isOrderCreationOrPaymentAuthenticationProgressVisible = subscriptionCreate.isUpdating() || isPaymentAuthentication;
        // The small Google Pay progress wins over the full payment-processing dialog; with neither
        // active, the dialog is hidden.
        if (isGooglePayProgressVisible) {
            activity.setProgressDialogSmallVisibility(true);
        } else if (isOrderCreationOrPaymentAuthenticationProgressVisible) {
            activity.setProgressDialogFullVisibility(true, R.string.checkout_payment_processing);
        } else {
            activity.hideProgressDialog();
        }
    }

    private boolean isProgressDialogShowing() {
        // Same conditions as the dialogs in updateProgressVisibility, and used to hold back
        // plan-load reactions during a payment.
        return googlePayFeature.isProgressVisible()
                || subscriptionCreate.isUpdating()
                || isPaymentAuthentication;
    }

    private void initIfPossible() {
        if (isSubscriptionsExist()) {
            subscriptionPlans = App.getInjector().getSubscriptions().getSubscriptionPlans().getSubscription().getPlans();
            // The plan is picked from the restored flag, so after recreation the previously chosen
            // plan stays selected.
            subscription = isSubscriptionSelected ? subscriptionPlans.getPremiumWithDeduction() : subscriptionPlans.getPremiumMonthTrial();

            activity.updateSubscriptions(subscriptionPlans.getPremiumWithDeduction(), subscriptionPlans.getPremiumMonthTrial(), getSubscriptionCurrency());
            updateSelectedSubscription();
        }
    }

    @Override
    public void onSubscriptionClicked() {
        // Switching happens only on a real change, so the plan-changed analytics event is not sent
        // for repeated taps.
        if (!isSubscriptionSelected) {
            subscription = subscriptionPlans.getPremiumWithDeduction();
            isSubscriptionSelected = true;
            updateSelectedSubscription();
            getAnalytics().subscriptionPremiumTrialPlanChanged(SubscriptionPremiumTrialPlan.Regular);
        }
    }

    @Override
    public void onSubscriptionTrialClicked() {
        if (isSubscriptionSelected) {
            subscription = subscriptionPlans.getPremiumMonthTrial();
            isSubscriptionSelected = false;
            updateSelectedSubscription();
            getAnalytics().subscriptionPremiumTrialPlanChanged(SubscriptionPremiumTrialPlan.Trial);
        }
    }

    @Override
    public void onSubscriptionPolicyClicked() {
        CommonUtils.openPolicy(this);
    }

    @Override
    public void onSubscriptionTermsClicked() {
        CommonUtils.openTerms(this);
    }

    private void updateSelectedSubscription() {
        activity.updateSelectedSubscription(subscription, getSubscriptionCurrency(), isSubscriptionSelected);
    }

    private void confirmSetupIntent() {
        // The flag is set before launching Stripe so the processing dialog stays up until
        // onSetupResult clears it.
        isPaymentAuthentication = true;

        final ConfirmSetupIntentParams confirmSetupIntentParams = ConfirmSetupIntentParams.create(
                subscriptionCreate.getData().getStripePaymentMethodId(),
                subscriptionCreate.getData().getStripeClientSecret());

        // Stripe confirms the setup intent using the payment method id and client secret from the
        // create reply; the outcome is delivered to onActivityResult.
        App.getInjector().getStripe().getStripeApi().confirmSetupIntent(activity, confirmSetupIntentParams);

        getAnalytics().threeDSecureAuthenticationStart(SubscriptionTrial, true, paymentMethod, getAnalyticsSubscription());
    }

    private void authenticatePayment() {
        // Same pattern as confirmSetupIntent, but only the client secret is needed to run the
        // payment intent's next action.
        isPaymentAuthentication = true;

        App.getInjector().getStripe().getStripeApi().handleNextActionForPayment(activity, subscriptionCreate.getData().getStripeClientSecret());

        getAnalytics().threeDSecureAuthenticationStart(SubscriptionTrial, false, paymentMethod, getAnalyticsSubscription());
    }

    private SubscriptionCreate.Subscription getAnalyticsSubscription() {
        return isSubscriptionSelected ? SubscriptionCreate.Subscription.PremiumDeduction : SubscriptionCreate.Subscription.PremiumTrial;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Payment resumes after the email screen only if the profile now really holds an email. A
        // newly added card closes the sheet and goes through the normal card flow.
        if (requestCode == Requests.REQUEST_FILL_IN_EMAIL && App.getInjector().isAuthorized() && !CommonUtils.isStringEmpty(profile.getData().getEmail())) {
            pay();
        } else if (requestCode == Requests.REQUEST_CARD_FOR_PAY && resultCode == Activity.RESULT_OK) {
            paymentMethodsBottomSheetFeature.dismissDialog();
            updatePayButton();
            handlePayByCardAfterCardSelection();
        }

        // Every result is also forwarded to Google Pay and to Stripe, which each act only on their
        // own request codes.
        googlePayFeature.onActivityResult(requestCode, resultCode, data);

        if (App.getInjector().getStripe().getStripeApi() != null) {
            App.getInjector().getStripe().getStripeApi().onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(@NonNull PaymentIntentResult result) {
                    final StripeIntent.Status status = result.getIntent().getStatus();
                    // On success the create request is sent again with the payment intent id, and
                    // the create listener then receives the subscription data. Outcomes other than
                    // the three checked show no dialog.
                    if (result.getOutcome() == StripeIntentResult.Outcome.SUCCEEDED) {
                        subscriptionCreate.requestSubscriptionCreate(result.getIntent().getId(), null);
                    } else if (result.getOutcome() == StripeIntentResult.Outcome.FAILED) {
                        CheckoutFragment.Companion.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, SubscriptionTrialPresenter.this);
                    } else if (result.getOutcome() == StripeIntentResult.Outcome.UNKNOWN) {
                        CheckoutFragment.Companion.showPaymentFailedDialog(activity, R.string.common_error_unknown, SubscriptionTrialPresenter.this);
                    }

                    // The flag is cleared for every outcome, so the processing dialog hides even
                    // when no new request follows.
                    isPaymentAuthentication = false;
                    updateProgressVisibility();

                    getAnalytics().threeDSecureAuthenticationResult(SubscriptionTrial, false, paymentMethod, getAnalyticsSubscription(), result.getOutcome(), status, null);
                }

                @Override
                public void onError(@NonNull Exception e) {
                    CheckoutFragment.Companion.showPaymentFailedDialog(activity, R.string.common_error_unknown, SubscriptionTrialPresenter.this);

                    isPaymentAuthentication = false;
                    updateProgressVisibility();

                    getAnalytics().threeDSecureAuthenticationResult(SubscriptionTrial, false, paymentMethod, getAnalyticsSubscription(), null, null, e.toString());
                }
            });

            App.getInjector().getStripe().getStripeApi().onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
                @Override
                public void onSuccess(@NonNull SetupIntentResult result) {
                    final StripeIntent.Status status = result.getIntent().getStatus();
                    if (result.getOutcome() == StripeIntentResult.Outcome.SUCCEEDED) {
                        // The setup intent id goes in the second argument, where the payment flow
                        // passes its intent id first.
                        subscriptionCreate.requestSubscriptionCreate(null, result.getIntent().getId());
                    } else if (result.getOutcome() == StripeIntentResult.Outcome.FAILED) {
                        CheckoutFragment.Companion.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, SubscriptionTrialPresenter.this);
                    } else if (result.getOutcome() == StripeIntentResult.Outcome.UNKNOWN) {
                        CheckoutFragment.Companion.showPaymentFailedDialog(activity, R.string.common_error_unknown, SubscriptionTrialPresenter.this);
                    }

                    isPaymentAuthentication = false;
                    updateProgressVisibility();

                    getAnalytics().threeDSecureAuthenticationResult(SubscriptionTrial, true, paymentMethod, getAnalyticsSubscription(), result.getOutcome(), status, null);
                }

                @Override
                public void onError(@NonNull Exception e) {
                    CheckoutFragment.Companion.showPaymentFailedDialog(activity, R.string.common_error_unknown, SubscriptionTrialPresenter.this);

                    isPaymentAuthentication = false;
                    updateProgressVisibility();

                    getAnalytics().threeDSecureAuthenticationResult(SubscriptionTrial, true, paymentMethod, getAnalyticsSubscription(), null, null, e.toString());
                }
            });
        } else {
            // Without a Stripe API no authentication result can arrive, so the flag is dropped to
            // avoid a stuck processing dialog.
            isPaymentAuthentication = false;
            updateProgressVisibility();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys mirror those read in onViewCreationStarted. The Google Pay feature writes its
        // own state into the same bundle, which it receives again through its constructor.
        outState.putParcelable("paymentMethod", paymentMethod);
        googlePayFeature.onSaveInstanceState(outState);
        outState.putString("emailForPay", emailForPay);
        outState.putBoolean("isEmailInDeliveryAddressExists", isEmailInDeliveryAddressExists);
        outState.putBoolean("isPaymentAuthentication", isPaymentAuthentication);
        outState.putBoolean("isSubscriptionSelected", isSubscriptionSelected);
        outState.putInt("subscriptionDeliveryDiscountPercent", subscriptionDeliveryDiscountPercent);
        outState.putBoolean("isErrorOnSubscriptionCreation", isErrorOnSubscriptionCreation);
    }

}
