/*
 * Drives a subscription purchase screen: it loads the premium-full plan, saved cards and the last
 * delivery address through shared request objects, then creates the subscription with a selected
 * card or a Google Pay token. Listeners registered in onViewCreationStarted route each request's
 * state changes back into view updates. onViewCreationFinished must run after
 * onViewCreationStarted, because it builds the Google Pay and bottom-sheet features that those
 * listeners, isContentVisible and the progress logic read. When the create response carries no
 * subscription data, Stripe next-action authentication starts, and its outcome returns through
 * onActivityResult. The payment state flags survive activity recreation through the saved-instance
 * bundle.
 */
package me.ralverex.ralverex.features.checkout.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.StripeIntent;

import java.util.Map;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.R;
import me.ralverex.ralverex.features.checkout.model.CardsRequest;
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod;
import me.ralverex.ralverex.features.checkout.view.CardActivity;
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment;
import me.ralverex.ralverex.features.checkout.view.SubscriptionActivity;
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
import me.ralverex.ralverex.features.profile.view.FillInEmailActivity;
import me.ralverex.ralverex.network.WebClient;
import me.ralverex.ralverex.utils.Analytics;
import me.ralverex.ralverex.utils.CommonUtils;

public class SubscriptionPresenter extends BasePresenter implements SubscriptionPresenterInterface
{
    /**
     * Acts only while noMoreUpdate is false. It fills the plan texts when possible. With no
     * payment in progress, it closes the screen if loading succeeded without a premium-full plan,
     * or offers a retry snackbar on error while the content is still hidden.
     */
    private final RequestBase.Listener subscriptionPlansRequestListener = new RequestBase.Listener()
    {
        @Override public void onStateUpdated(boolean noMoreUpdate, RequestError requestError)
        {
            if (!noMoreUpdate)
            {
                initIfPossible();
                // Skipped while a payment dialog or the Google Pay flow is active, so a plan
                // refresh cannot close the screen or cover it with a snackbar in the middle of a
                // payment.
                if (!isProgressDialogShowing() && !googlePayFeature.isGooglePayStarted())
                {
                    if (requestError == null)
                    {
                        // A successful load that has no premium-full plan leaves nothing to buy,
                        // so the screen closes without a result.
                        if (!isSubscriptionsExist())
                        {
                            onClose();
                            activity.finish();
                        }
                    }
                    else
                        if (!isContentVisible())
                            activity.showErrorSnackBarWithRetryOnNetworkError(requestError, view -> requestDataIfRequired());
                }
            }
        }
        @Override public void updateProgress()
        {
            updateContentAndProgressVisibility();
        }
    };
    /**
     * A change in the card list refreshes the pay button. Errors raise the retry snackbar only
     * while the initial content is hidden, and the retry asks again only for data that is still
     * missing.
     */
    private final RequestBase.Listener cardsListener = new RequestBase.Listener()
    {
        @Override public void onStateUpdated() { updatePayButton(); }
        @Override public void onError(RequestError requestError)
        {
            if (!isContentVisible())
                activity.showErrorSnackBarWithRetryOnNetworkError(requestError, view -> requestDataIfRequired());
        }
        @Override public void updateProgress() { updateContentAndProgressVisibility(); }
    };
    private final RequestBase.Listener deliveryAddressListener = new RequestBase.Listener()
    {
        // Keeps the guest email flag in step with the latest delivery address. The flag decides
        // whether guests must give an email before paying.
        @Override public void onStateUpdated() { isEmailInDeliveryAddressExists = deliveryAddressRequest.isEmailExists(); }
        @Override public void onError(RequestError requestError)
        {
            if (!isContentVisible())
                activity.showErrorSnackBarWithRetryOnNetworkError(requestError, view -> requestDataIfRequired());
        }
        @Override public void updateProgress() { updateContentAndProgressVisibility(); }
    };
    private SubscriptionActivity activity;
    private SubscriptionPlans subscriptionPlansRequest;
    private CardsRequest cardsRequest;
    private LastPaymentMethod lastPaymentMethod;
    private GooglePayFeature googlePayFeature;
    private PaymentMethodsBottomSheetFeature paymentMethodsBottomSheetFeature;
    /**
     * The method of the current attempt. pay() uses it to choose between the card id and the
     * Google Pay token, and onPaymentFailedRetry uses it to choose the retry path.
     */
    private Analytics.CheckoutPaymentMethod paymentMethod;
    /**
     * Token from the last Google Pay result. pay() sends it only when paymentMethod is not Card.
     */
    private String stripeTokenGooglePay;
    /**
     * Email sent with the create request. The card path resets it to null, and the guest dialog or
     * the Google Pay result fills it.
     */
    private String emailForPay;
    private PremiumSubscription subscription;
    private boolean isEmailInDeliveryAddressExists;
    /**
     * True from the start of Stripe next-action authentication until its result is handled. While
     * true it keeps the full processing dialog visible and holds back plan-listener reactions.
     */
    private boolean isPaymentAuthentication;
    private DeliveryAddressRequest deliveryAddressRequest;
    private Profile profile;
    private SubscriptionGuestCheckoutEmailFeature guestCheckoutEmailFeature;
    /**
     * Copied from the plan at pay time and returned to the caller as the "deliveryDiscountPercent"
     * extra on RESULT_OK.
     */
    private int subscriptionDeliveryDiscountPercent;
    private WebClient.OrderOrSubscriptionSource source;
    /**
     * Set by any failed create request. From then on, closing the screen also resets the shared
     * create state.
     */
    private boolean isErrorOnSubscriptionCreation;
    private SubscriptionCreate subscriptionCreate;
    /**
     * On success without subscription data, the payment still needs Stripe authentication. With
     * data, the subscription is logged, the shared create state is reset and the screen finishes
     * with RESULT_OK and the discount extra.
     */
    private final RequestBase.Listener subscriptionCreateRequestListener = new RequestBase.Listener()
    {
        @Override public void onStateUpdatedWithoutError()
        {
            if (subscriptionCreate.getData().getSubscriptionData() == null)
                authenticatePayment();
            else
            {
                SubscriptionCreate.setAnalyticsSubscriptionDimension(SubscriptionCreate.Subscription.PremiumFull);
                getAnalytics().subscriptionPremiumFullSubscribed(paymentMethod, source);
                clearAndNotifyAfterPossibleSubscriptionCreation();
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("deliveryDiscountPercent", subscriptionDeliveryDiscountPercent));
                activity.finish();
            }
        }
        @Override public void onError(RequestError requestError)
        {
            isErrorOnSubscriptionCreation = true;
            getAnalytics().subscriptionError(requestError.toPrintableString(), Analytics.Source.Subscription, null, paymentMethod);
            // Subscription is already active: close the screen with a success result
            if (requestError.getBaseResponseError() != null && requestError.getBaseResponseError().containsCode("active_subscription"))
            {
                Toast.showErrorToast(requestError);
                onClose();
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("deliveryDiscountPercent", subscriptionDeliveryDiscountPercent));
                activity.finish();
            }
            else
                if (isContentVisible())
                    CheckoutFragment.Companion.showPaymentFailedDialog(activity, requestError.toPrintableString(), SubscriptionPresenter.this);
                else
                {
                    Toast.showErrorToast(requestError);
                    if (!subscriptionPlansRequest.isUpdating())
                    {
                        onClose();
                        activity.finish();
                    }
                }
        }
        @Override public void updateProgress() { updateProgressVisibility(); }
    };

    /**
     * Takes the shared request objects from the app injector and registers this presenter's
     * listeners on them. It then restores the payment state from a saved bundle, or on first start
     * reads the email flag from the cached delivery address. The caller's "source" extra is kept
     * for analytics and the create request.
     */
    @Override public void onViewCreationStarted(Bundle savedInstanceState)
    {
        super.onViewCreationStarted(savedInstanceState);
        activity = (SubscriptionActivity)getActivity();
        subscriptionPlansRequest = App.getInjector().getSubscriptions().getSubscriptionPlans();
        cardsRequest = App.getInjector().getCards().getCardsRequest();
        lastPaymentMethod = App.getInjector().getCheckout().getLastPaymentMethod();
        subscriptionCreate = App.getInjector().getSubscriptions().getSubscriptionCreate();
        deliveryAddressRequest = App.getInjector().getDeliveryAddress().getDeliveryAddress();
        profile = App.getInjector().getProfile();

        registerRequestListener(subscriptionPlansRequest, subscriptionPlansRequestListener);
        registerRequestListener(cardsRequest, cardsListener);
        registerRequestListener(subscriptionCreate, subscriptionCreateRequestListener);
        registerRequestListener(deliveryAddressRequest, deliveryAddressListener);

        if (savedInstanceState != null)
        {
            paymentMethod = savedInstanceState.getParcelable("paymentMethod");
            emailForPay = savedInstanceState.getString("emailForPay");
            isEmailInDeliveryAddressExists = savedInstanceState.getBoolean("isEmailInDeliveryAddressExists");
            isPaymentAuthentication = savedInstanceState.getBoolean("isPaymentAuthentication");
            subscriptionDeliveryDiscountPercent = savedInstanceState.getInt("subscriptionDeliveryDiscountPercent");
            isErrorOnSubscriptionCreation = savedInstanceState.getBoolean("isErrorOnSubscriptionCreation");
        }
        else
            isEmailInDeliveryAddressExists = deliveryAddressRequest.isEmailExists();

        // The guest email dialog stores the entered email in emailForPay and then pays directly.
        guestCheckoutEmailFeature = new SubscriptionGuestCheckoutEmailFeature(new SubscriptionGuestCheckoutEmailFeature.Listener()
        {
            @Override public void setEmailForPay(String emailForPay) { SubscriptionPresenter.this.emailForPay = emailForPay; }
            @Override public void onPayClicked() { pay(); }
        }, activity);

        getIntent().getParcelableExtra("source");
        source = getIntent().getParcelableExtra("source");
    }

    @Override public void onViewCreationFinished(Bundle savedInstanceState)
    {
        super.onViewCreationFinished(savedInstanceState);
        // Until the readiness check reports, isReady() returns null, which keeps the initial
        // progress on and leaves the pay button unchanged.
        googlePayFeature = new GooglePayFeature(this, savedInstanceState, new GooglePayFeature.Listener()
        {
            @Override public void onGooglePayReadyChecked(boolean isGooglePayReady)
            {
                updatePayButton();
                updateContentAndProgressVisibility();
            }
            @Override public void onGooglePayError(Map errorMessages) { }
            // A received token marks Google Pay as the last method used and closes the method
            // sheet. It then pays at once with the token and the email from the Google Pay result.
            @Override public void onGooglePayStripeTokenReceived(String stripeToken, String email)
            {
                lastPaymentMethod.setGooglePaySelected(true);
                paymentMethodsBottomSheetFeature.dismissDialog();
                updatePayButton();

                stripeTokenGooglePay = stripeToken;
                emailForPay = email;
                pay();
            }
            @Override public void onGooglePayCancelled() { }
        });
        googlePayFeature.init();

        paymentMethodsBottomSheetFeature = new PaymentMethodsBottomSheetFeature(this, activity);

        // These calls come after both features exist, because each of them reads googlePayFeature.
        updatePayButton();
        initIfPossible();
        requestDataIfRequired();
        App.getInjector().getStripe().requestStripeKeyIfRequired();
    }

    /**
     * Each helper requests only what is still absent. The same call therefore serves both the
     * first load and the snackbar retry, without repeating finished requests.
     */
    private void requestDataIfRequired()
    {
        requestSubscriptionPlansIfRequired();
        requestCardsIfRequired();
        requestDeliveryAddressIfRequired();
    }

    private void requestSubscriptionPlansIfRequired()
    {
        if (!isSubscriptionsExist())
            subscriptionPlansRequest.requestSubscriptionPlans();
    }

    private void requestCardsIfRequired()
    {
        if (cardsRequest.getCards() == null)
            cardsRequest.requestCards();
    }

    private void requestDeliveryAddressIfRequired()
    {
        if (getDeliveryAddress() == null)
            deliveryAddressRequest.requestLastDeliveryAddress();
    }

    private DeliveryAddressType getDeliveryAddress()
    {
        return deliveryAddressRequest.getLastDeliveryAddress();
    }

    /**
     * True only when the shared subscription response is loaded and names a premium-full plan. The
     * rest of this presenter uses it as the "plans loaded" test.
     */
    private boolean isSubscriptionsExist()
    {
        Subscriptions subscriptions = App.getInjector().getSubscriptions().getSubscriptionPlans().getSubscription();
        if (subscriptions == null)
            return false;
        else
            return App.getInjector().getSubscriptions().getSubscriptionPlans().getSubscription().getPlans().getPremiumFull() != null;
    }

    /**
     * Content counts as visible only when the plan, the cards, Google Pay readiness and the last
     * delivery address are all known. Errors pick a snackbar, the failure dialog or a toast
     * according to this value.
     */
    @Override public boolean isContentVisible() { return isSubscriptionsExist() && googlePayFeature.isReady() != null && cardsRequest.getCards() != null && getDeliveryAddress() != null; }

    /**
     * Does nothing until both the cards and Google Pay readiness are known. The button marks
     * Google Pay only when it is ready and was also the last method chosen.
     */
    private void updatePayButton() { if (cardsRequest.getCards() != null && googlePayFeature.isReady() != null) activity.updatePayButton(cardsRequest.getSelectedCard(), googlePayFeature.isReady() && lastPaymentMethod.isGooglePaySelected()); }

    /**
     * Listeners are removed first, so this closing presenter does not react to the notification
     * sent by the shared reset.
     */
    private void clearAndNotifyAfterPossibleSubscriptionCreation()
    {
        unregisterRequestListeners();
        SubscriptionCreate.clearAndNotifyAfterPossibleSubscriptionCreation();
    }

    @Override public boolean onFinishingAfterBackPress()
    {
        super.onFinishingAfterBackPress();
        onClose();
        return true;
    }

    /**
     * After a failed create, leaving the screen also resets the shared create request. Otherwise
     * only this presenter's listeners are removed.
     */
    private void onClose()
    {
        if (isErrorOnSubscriptionCreation)
            clearAndNotifyAfterPossibleSubscriptionCreation();
        else
            unregisterRequestListeners();
    }

    @Override public void onCloseClicked()
    {
        onClose();
        activity.finish();
    }

    /**
     * With no selected card, the method sheet opens instead of a payment.
     */
    @Override public void onPayClicked()
    {
        if (cardsRequest.getSelectedCard() == null)
            onPayWithOtherMethodClicked();
        else
            handlePayByCardAfterCardSelection();
    }

    @Override public void onPaymentMethodsSheetCardSelected(long cardId)
    {
        lastPaymentMethod.selectCard(cardId);
        updatePayButton();
        handlePayByCardAfterCardSelection();
    }

    /**
     * Card path: authorized users need a profile email, and guests need an email from the delivery
     * address or the dialog. emailForPay is cleared first so that an email from an earlier Google
     * Pay attempt is not reused. The click is logged whichever branch runs.
     */
    private void handlePayByCardAfterCardSelection()
    {
        paymentMethod = Analytics.CheckoutPaymentMethod.Card;
        emailForPay = null;
        if (App.getInjector().isAuthorized())
        {
            // For example, an authorized user with an empty profile email is sent to the email
            // screen, and the payment resumes in onActivityResult only if an email has been set by
            // then.
            if (CommonUtils.isStringEmpty(profile.getData().getEmail()))
                startActivityForResult(new Intent(getContext(), FillInEmailActivity.class), Requests.REQUEST_FILL_IN_EMAIL);
            else
                pay();
        }
        else
            if (isEmailInDeliveryAddressExists)
                pay();
            else
                guestCheckoutEmailFeature.showEmailRequestDialog(Analytics.Source.Subscription);
        getAnalytics().subscriptionPremiumFullPayButtonClicked(paymentMethod);
    }

    @Override public void onPaymentMethodsSheetCardAddClicked()
    {
        startActivityForResult(new Intent(getContext(), CardActivity.class), Requests.REQUEST_CARD_FOR_PAY);
        getAnalytics().startCardAdded(Analytics.CardAddedSource.Subscription);
    }

    @Override public void onPayWithGoogleClicked()
    {
        paymentMethod = Analytics.CheckoutPaymentMethod.GooglePay;
        // The last argument asks Google Pay to collect an email only when none is known: the
        // delivery address has no email, and the user is a guest or an authorized user with an
        // empty profile email.
        googlePayFeature.payWithGoogle(subscription.getPrice(), getSubscriptionCurrency(), !isEmailInDeliveryAddressExists && (!App.getInjector().isAuthorized() || CommonUtils.isStringEmpty(profile.getData().getEmail())));
        getAnalytics().subscriptionPremiumFullPayButtonClicked(paymentMethod);
    }

    @Override public void onPaymentMethodsSheetGooglePayClicked()
    {
        onPayWithGoogleClicked();
    }

    @Override public void onPaymentMethodsSheetDismissed(boolean isCloseClicked) { /* nothing to do */ }

    @Override public void onPayWithOtherMethodClicked() { paymentMethodsBottomSheetFeature.showPaymentMethodsBottomSheet(cardsRequest.getCards(), googlePayFeature.isReady()); }

    /**
     * Repeats the method that failed. Google Pay opens its sheet again for a new token, while a
     * card resends the create request with the same card and email.
     */
    @Override public void onPaymentFailedRetry()
    {
        if (paymentMethod == Analytics.CheckoutPaymentMethod.GooglePay)
            onPayWithGoogleClicked();
        else
            pay();
    }

    @Override public void onPaymentFailedChangePaymentMethod()
    {
        onPayWithOtherMethodClicked();
    }

    /**
     * Sends exactly one payment source: the selected card id for Card, otherwise the Google Pay
     * token. The plan's discount is stored first so that the success path and the
     * active-subscription path can return it.
     */
    private void pay()
    {
        subscriptionDeliveryDiscountPercent = subscription.getDeliveryDiscountPercent();
        subscriptionCreate.requestSubscriptionCreate(subscription.getId(), emailForPay, paymentMethod == Analytics.CheckoutPaymentMethod.Card ? lastPaymentMethod.getSelectedCardId() : null,
                paymentMethod != Analytics.CheckoutPaymentMethod.Card ? stripeTokenGooglePay : null, ProfileType.Store.WW, null, source, SplashPresenter.getPushId());
    }

    private Currency getSubscriptionCurrency() { return App.getInjector().getConfig().getGeo().getCurrencyByCode(subscription.getCurrencyCode()); }

    /**
     * Progress has two layers. The initial progress covers the screen while any missing item is
     * still loading or Google Pay readiness is unknown. The dialog shows small progress during
     * Google Pay, otherwise the full processing dialog during creation or authentication.
     */
    @Override public void updateProgressVisibility()
    {
        super.updateProgressVisibility();
        // && binds tighter than ||. For example, with plans and cards loaded but a null delivery
        // address still updating, the initial progress stays on.
        setInitialProgressVisibility(!isSubscriptionsExist() && subscriptionPlansRequest.isUpdating() || cardsRequest.getCards() == null && cardsRequest.isUpdating()
                || getDeliveryAddress() == null && deliveryAddressRequest.isUpdating() || googlePayFeature.isReady() == null);
        boolean isProgressVisibleInGooglePay = googlePayFeature.isProgressVisible();
        boolean isProgressVisibleInCreateSubscription = subscriptionCreate.isUpdating() || isPaymentAuthentication;
        if (isProgressVisibleInGooglePay)
            activity.setProgressDialogSmallVisibility(true);
        else
            if (isProgressVisibleInCreateSubscription)
                activity.setProgressDialogFullVisibility(true, R.string.checkout_payment_processing);
            else
                activity.hideProgressDialog();
    }

    /**
     * Uses the same conditions as the dialog branch of updateProgressVisibility. The plan listener
     * uses it to keep still during a payment.
     */
    private boolean isProgressDialogShowing() { return googlePayFeature.isProgressVisible() || subscriptionCreate.isUpdating() || isPaymentAuthentication; }

    /**
     * Caches the premium-full plan in subscription, which pay, onPayWithGoogleClicked and
     * getSubscriptionCurrency read, and fills the price, discount, terms and description texts.
     * Does nothing until the plan exists.
     */
    private void initIfPossible()
    {
        if (isSubscriptionsExist())
        {
            subscription = App.getInjector().getSubscriptions().getSubscriptionPlans().getSubscription().getPlans().getPremiumFull();
            activity.setSubscriptionDeliveryDiscount(subscription.getDeliveryDiscountPercent());
            activity.setSubscriptionPrice(subscription.getPrice(), getSubscriptionCurrency(), subscription.getPaymentPeriod());
            activity.setSubscriptionDescriptionBottomText(subscription.getPaymentDescription());
            activity.setSubscriptionTerms(subscription.getPrice(), getSubscriptionCurrency());
        }
    }

    @Override public void onSubscriptionPolicyClicked()
    {
        CommonUtils.openPolicy(this);
    }

    @Override public void onSubscriptionTermsClicked()
    {
        CommonUtils.openTerms(this);
    }

    /**
     * Hands the client secret from the create response to Stripe for its next action. The outcome
     * comes back through onActivityResult, and the flag keeps the processing dialog up until then.
     */
    private void authenticatePayment()
    {
        isPaymentAuthentication = true;
        App.getInjector().getStripe().getStripeApi().handleNextActionForPayment(activity, subscriptionCreate.getData().getStripeClientSecret());
        getAnalytics().threeDSecureAuthenticationStart(Analytics.Source.Subscription, false, paymentMethod, SubscriptionCreate.Subscription.PremiumFull);
    }

    /**
     * Return from the email screen pays if an email is now set, and a newly added card closes the
     * sheet and goes back into the card path. Every result is then also passed to Google Pay and,
     * when a Stripe API object exists, to Stripe's payment result handling.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == Requests.REQUEST_FILL_IN_EMAIL)
        {
            if (App.getInjector().isAuthorized() && !CommonUtils.isStringEmpty(profile.getData().getEmail()))
                pay();
        }
        else
            if (requestCode == Requests.REQUEST_CARD_FOR_PAY && resultCode == Activity.RESULT_OK)
            {
                paymentMethodsBottomSheetFeature.dismissDialog();
                updatePayButton();
                handlePayByCardAfterCardSelection();
            }
        googlePayFeature.onActivityResult(requestCode, resultCode, intent);
        if (App.getInjector().getStripe().getStripeApi() != null)
            App.getInjector().getStripe().getStripeApi().onPaymentResult(requestCode, intent, new ApiResultCallback<PaymentIntentResult>()
            {
                @Override public void onSuccess(PaymentIntentResult result)
                {
                    StripeIntent.Status intentStatus = result.getIntent().getStatus();
                    // A succeeded intent is confirmed by a second create request carrying the
                    // intent id, handled by the same create listener. Failed and unknown outcomes
                    // show the failure dialog with a matching message.
                    if (result.getOutcome() == PaymentIntentResult.Outcome.SUCCEEDED)
                        subscriptionCreate.requestSubscriptionCreate(result.getIntent().getId(), null);
                    else
                        if (result.getOutcome() == PaymentIntentResult.Outcome.FAILED)
                            CheckoutFragment.Companion.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, SubscriptionPresenter.this);
                        else
                            if (result.getOutcome() == PaymentIntentResult.Outcome.UNKNOWN)
                                CheckoutFragment.Companion.showPaymentFailedDialog(activity, R.string.common_error_unknown, SubscriptionPresenter.this);
                    // Authentication is over whatever the outcome, so the flag clears and progress
                    // is recomputed.
                    isPaymentAuthentication = false;
                    updateProgressVisibility();
                    getAnalytics().threeDSecureAuthenticationResult(Analytics.Source.Subscription, false, paymentMethod, SubscriptionCreate.Subscription.PremiumFull, result.getOutcome(),
                            intentStatus, null);
                }
                @Override public void onError(Exception e)
                {
                    CheckoutFragment.Companion.showPaymentFailedDialog(activity, R.string.common_error_unknown, SubscriptionPresenter.this);
                    isPaymentAuthentication = false;
                    updateProgressVisibility();
                    getAnalytics().threeDSecureAuthenticationResult(Analytics.Source.Subscription, false, paymentMethod, SubscriptionCreate.Subscription.PremiumFull, null, null, e.toString());
                }
            });
        else
        {
            // With no Stripe API object, no authentication result can arrive, so the flag is
            // cleared here as well.
            isPaymentAuthentication = false;
            updateProgressVisibility();
        }
    }

    /**
     * Writes the same keys that onViewCreationStarted reads back. Google Pay state is saved by its
     * feature, which receives the bundle again in onViewCreationFinished.
     */
    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("paymentMethod", paymentMethod);
        googlePayFeature.onSaveInstanceState(outState);
        outState.putString("emailForPay", emailForPay);
        outState.putBoolean("isEmailInDeliveryAddressExists", isEmailInDeliveryAddressExists);
        outState.putBoolean("isPaymentAuthentication", isPaymentAuthentication);
        outState.putInt("subscriptionDeliveryDiscountPercent", subscriptionDeliveryDiscountPercent);
        outState.putBoolean("isErrorOnSubscriptionCreation", isErrorOnSubscriptionCreation);
    }
}
