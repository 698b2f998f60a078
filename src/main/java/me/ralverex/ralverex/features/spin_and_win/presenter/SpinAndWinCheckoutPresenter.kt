/*
 * Runs the spin-and-win checkout screen. It loads cart totals, saved cards and weekly drop data,
 * shows the coupon countdown, and pays for the cart, optionally together with a premium trial
 * subscription. Payment happens in two stages. While isOrderCreated is false, pay() creates the
 * order; once it is true, the same method creates the subscription for that order. Each request
 * listener either finishes through onSuccess, reports the error, or starts Stripe authentication,
 * whose result arrives in onActivityResult and resends the request with the intent id. Progress
 * flags are saved in onSaveInstanceState and restored in onCreate, and isStore picks the store or
 * the weekly drop presenter for navigation.
 */
package me.ralverex.ralverex.features.spin_and_win.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import android.text.format.DateUtils
import androidx.activity.ComponentActivity

import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.SetupIntentResult
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.StripeIntent

import java.math.BigDecimal

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.model.OrderCreateForCart
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.checkout.presenter.CheckoutPresenter
import me.ralverex.ralverex.features.checkout.presenter.GooglePayFeature
import me.ralverex.ralverex.features.checkout.presenter.PaymentMethodsBottomSheetFeature
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.CommonPresenterInterface
import me.ralverex.ralverex.features.common.presenter.MainPresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinCheckoutFragment
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropNeedOrderCompleteNotification
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.Timer

class SpinAndWinCheckoutPresenter : BaseStoreAnalyticsPresenter(), SpinAndWinCheckoutPresenterInterface {
    /**
     * The activity presenter seen through the common interface. It supplies the shared Google Pay
     * feature and handles back navigation.
     */
    private lateinit var presenter: CommonPresenterInterface
    /**
     * Only one of presenterMain and presenterWeeklyDrop is ever initialized, chosen by isStore in
     * onCreate. Every use below is guarded by isStore, because reading the other lateinit would
     * throw.
     */
    private lateinit var presenterMain: MainPresenterInterface
    private lateinit var presenterWeeklyDrop: WeeklyDropPresenterInterface
    private lateinit var fragment: SpinAndWinCheckoutFragment
    /**
     * Request objects taken from App.injector. Their cached data is what the screen renders, what
     * isContentVisible checks and what the payment steps read.
     */
    private lateinit var weeklyDropProducts: WeeklyDropProducts
    private lateinit var cardsRequest: CardsRequest
    private lateinit var lastPaymentMethod: LastPaymentMethod
    private lateinit var orderForCart: OrderCreateForCart
    private lateinit var cartContentForCheckout: CartContentForCheckout
    /**
     * Non-null only while a countdown timer is scheduled. cancelTimer cancels it and sets it back
     * to null.
     */
    private var timer: Timer? = null
    private lateinit var googlePayFeature: GooglePayFeature
    /**
     * Set when Google Pay returns a token. pay() sends it whenever paymentMethod is not Card, and
     * it keeps its value until the next token replaces it.
     */
    private var stripeTokenGooglePay: String? = null
    /**
     * Null until a method is chosen, and onPayClickedStaff resets it to null. pay(), the
     * authentication steps and the analytics calls unwrap it with !!, so it must be set before any
     * of them run.
     */
    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null
    /**
     * True from the start of a Stripe authentication until its result is handled. While true it
     * keeps the full progress dialog shown.
     */
    private var isPaymentAuthentication = false
    /**
     * Once true, pay() creates the subscription instead of the order, Google Pay charges the
     * subscription price, and the buttons are disabled again after recreation.
     */
    private var isOrderCreated = false
    /**
     * This flag and isErrorOnSubscriptionCreation make back() run the clear-and-notify step even
     * when no order was created.
     */
    private var isErrorOnOrderCreation = false
    private var isErrorOnSubscriptionCreation = false
    private var isHintSubscriptionOnOrderDialogShown = false
    /**
     * Id of the created order. The subscription stage of pay() passes it so the subscription is
     * linked to this order.
     */
    private var orderId: Long = 0L
    private var isSubscriptionCreated = false
    /**
     * Bonus points from the order response. Both navigation branches of onSuccess pass them on.
     */
    private var orderSpinAndWinBonusPoints: Int = 0
    /**
     * Snapshot, taken when the order request is sent, of whether the subscription-on-order option
     * was visible and selected. onOrderCreated uses it to decide on the second stage, and the
     * post-authentication order resend reuses it.
     */
    private var isSubscriptionSelected = false
    private lateinit var subscriptionCreate: SubscriptionCreate
    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature
    /**
     * Delay passed to postToMainThread before re-requesting weekly drop data after the ten-minute
     * counter runs out. It starts at 0 (request at once) and grows by 2000 after each finished
     * count, so retries go 0, 2000, 4000. A tick that still sees time left resets it to 0.
     */
    private var delayRequestWeeklyDropAfterCounterFinished = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity presenter is cast to whichever interface matches the flow. A screen in the
        // store flow never touches presenterWeeklyDrop, and the reverse holds for the weekly drop
        // flow.
        if (isStore) {
            presenterMain = activityPresenter as MainPresenterInterface
        } else {
            presenterWeeklyDrop = activityPresenter as WeeklyDropPresenterInterface
        }

        presenter = activityPresenter as CommonPresenterInterface

        // The screen's fragment is always a SpinAndWinCheckoutFragment. All view updates go
        // through this reference.
        fragment = getFragment() as SpinAndWinCheckoutFragment

        weeklyDropProducts = App.injector.weeklyDropProducts
        cardsRequest = App.injector.cards.cardsRequest
        lastPaymentMethod = App.injector.checkout.lastPaymentMethod
        orderForCart = App.injector.checkout.orderCreateForCart
        cartContentForCheckout = App.injector.cart.cartContentForCheckout
        subscriptionCreate = App.injector.subscriptions.subscriptionCreate

        // Restores the payment progress flags, so a recreated screen continues at the same stage.
        // The keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            paymentMethod =
                savedInstanceState.getParcelable("paymentMethod") as Analytics.CheckoutPaymentMethod?
            isPaymentAuthentication =
                savedInstanceState.getBoolean("isPaymentAuthentication")
            isSubscriptionSelected = savedInstanceState.getBoolean("isSubscriptionSelected")
            isOrderCreated = savedInstanceState.getBoolean("isOrderCreated")
            isSubscriptionCreated = savedInstanceState.getBoolean("isSubscriptionCreated")
            orderSpinAndWinBonusPoints = savedInstanceState.getInt("orderSpinAndWinBonusPoints")
            orderId = savedInstanceState.getLong("orderId")
            isErrorOnOrderCreation =
                savedInstanceState.getBoolean("isErrorOnOrderCreation")
            isErrorOnSubscriptionCreation =
                savedInstanceState.getBoolean("isErrorOnSubscriptionCreation")
            isHintSubscriptionOnOrderDialogShown =
                savedInstanceState.getBoolean("isHintSubscriptionOnOrderDialogShown")

        }

        // All five requests report to this presenter. clearAndNotifyAfterPossibleOrderCreation
        // unregisters them again.
        registerRequestListener(weeklyDropProducts, weeklyDropProductsListener)
        registerRequestListener(cardsRequest, cardsListener)
        registerRequestListener(subscriptionCreate, subscriptionCreateRequestListener)
        registerRequestListener(cartContentForCheckout, cartContentForCheckoutListener)
        registerRequestListener(orderForCart, createOrderForCartListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // The Google Pay feature belongs to the activity presenter. Setting this presenter and
        // listener routes its results to this screen.
        googlePayFeature = presenter.googlePayFeature
        googlePayFeature.setPresenter(this)
        googlePayFeature.setListener(object : GooglePayFeature.Listener {
            override fun onGooglePayReadyChecked(isReady: Boolean) {
                // The readiness check may finish after the fragment is gone, and then nothing is
                // updated.
                if (fragment.isRemovedOrDetached) {
                    return
                }

                // isContentVisible needs googlePayFeature.isReady to be non-null, so a finished
                // readiness check can reveal the content.
                updateContentAndProgressVisibility()
            }

            override fun onGooglePayStripeTokenReceived(
                token: String,
                stripePaymentMethodId: String?
            ) {
                // onPayWithGoogleClicked has already set paymentMethod to GooglePay. Here the
                // token is stored, the sheet closed and pay() sends the token with whichever stage
                // is current.
                lastPaymentMethod.isGooglePaySelected = true
                paymentMethodsBottomSheetFeature.dismissDialog()
                stripeTokenGooglePay = token
                pay()
            }

            override fun onGooglePayError(e: Map<String, String?>?) {
                analytics.checkoutGooglePayError(
                    e,
                    checkoutAnalyticsAttributes,
                    analyticsScreenAttributes
                )
            }

            override fun onGooglePayCancelled() {
                analytics.checkoutGooglePayCancelled(
                    checkoutAnalyticsAttributes,
                    analyticsScreenAttributes
                )
            }
        })
        // The bottom sheet is created after the Google Pay setup, because the sheet's option list
        // reads googlePayFeature.isReady.
        paymentMethodsBottomSheetFeature = PaymentMethodsBottomSheetFeature(this, activity)

        // Starts the missing requests, then renders whatever data is already cached. The listeners
        // fill in the rest as responses arrive.
        requestDataIfRequired()
        updateView()

        // After recreation with an order already created, the buttons stay disabled as they were
        // before.
        if (isOrderCreated) {
            fragment.disableButtons()
        }

        // The later stripeApi!! calls and the null check in onActivityResult need the Stripe
        // client that this key request prepares.
        App.injector.stripe.requestStripeKeyIfRequired()
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // The store flow hides the main app bar and bottom bar. The weekly drop flow sets its
        // system UI and hides its bottom bar only while the store paywall test is active.
        if (isStore) {
            (activity as MainActivity).updateAppBarVisibility(false)
            (activity as MainActivity).updateBottomNavigationBarVisibility(false)
        } else {
            activity.setSystemUi(true, true)

            if (abTest.isStorePaywallActive) {
                (activity as WeeklyDropActivity).updateBottomNavigationBarVisibility(false)
            }
        }

        setTitle(R.string.checkout_title)
    }

    private fun updateView() {
        // Renders each data source independently, so it can run after any single response. Missing
        // data leaves its part of the view unchanged.
        var cartContentForCheckoutData = cartContentForCheckout.data
        if (cartContentForCheckoutData != null) {
            fragment.setTotalPrice(cartContentForCheckoutData.totalPrice, App.injector.currency)
            // A response without spinAndWinDiscount shows no discount.
            fragment.setDiscountPrice(
                cartContentForCheckoutData.spinAndWinDiscount ?: BigDecimal.ZERO,
                App.injector.currency
            )
            // The subscription-on-order row needs isSubscriptionOnOrderVisible, and its badge
            // additionally needs the option to be selected in CartPresenter.
            fragment.setSubscriptionOnOrderDiscountVisibility(isSubscriptionOnOrderVisible)
            fragment.setSubscriptionOnOrderBadgeDiscountVisibility(
                isSubscriptionOnOrderVisible && CartPresenter.isSubscriptionOnOrderSelected
            )

            if (isSubscriptionOnOrderVisible) {
                fragment.setSubscriptionOnOrderAddPremiumMembershipChecked(CartPresenter.isSubscriptionOnOrderSelected)
                // isSubscriptionOnOrderVisible already requires isPremiumDiscountExists, which
                // passes premiumDiscount to ShopUtils.isPriceZeroOrNull before this !! is reached.
                fragment.setSubscriptionOnOrderDescription(
                    cartContentForCheckoutData.premiumDiscount!!,
                    App.injector.currency
                )
                fragment.setSubscriptionOnOrderDiscount(
                    cartContentForCheckoutData.premiumDiscount,
                    App.injector.currency
                )
            }
        }

        val weeklyDropProductsData = weeklyDropProducts.data
        if (weeklyDropProductsData != null) {
            // Coupon fields are only set when the response carries spin-and-win data. The coupon
            // image depends on whether the ten-minute deadline exists.
            weeklyDropProductsData.spinAndWin?.let {
                fragment.setCouponPrice(getDiscountInDollars())
                fragment.setImageCoupon(it.tenMinutesTimerExpired != null)
            }
        }
    }

    /**
     * Returns 200 when tenMinutesTimerExpired is null, and 300 once it is set. It also returns 200
     * when weekly drop data or spinAndWin is missing. onResume and checkoutAnalyticsAttributes
     * repeat the same 200/300 rule inline but give null when spinAndWin is missing, so a change
     * must be made in all three places.
     */
    private fun getDiscountInDollars(): Int {
        val weeklyDropProductsData = weeklyDropProducts.data

        if (weeklyDropProductsData != null) {
            val spinAndWin = weeklyDropProductsData.spinAndWin
            if (spinAndWin != null) {
                return if (spinAndWin.tenMinutesTimerExpired == null) 200 else 300
            }
        }

        return 200
    }

    /**
     * Called on view creation and by every retry snackbar. Cart content is always re-requested,
     * while cards and weekly drop data are requested only when nothing is cached.
     */
    private fun requestDataIfRequired() {
        requestCheckoutIfRequired()
        requestCardsIfRequired()

        if (weeklyDropProducts.data == null) {
            weeklyDropProducts.requestWeeklyDropProducts()
        }
    }

    /**
     * Has no cache check, so cart totals are fetched again on each call. This includes calls after
     * toggling the subscription option and after a bonus_points warning.
     */
    private fun requestCheckoutIfRequired() {
        cartContentForCheckout.requestCartContent()
    }

    private fun requestCardsIfRequired() {
        if (cardsRequest.cards == null) {
            cardsRequest.requestCards()
        }
    }

    /**
     * Content shows only when Google Pay readiness is known, and cards, cart data and weekly drop
     * data with spinAndWin are all present. tick and the hint dialog rely on this before
     * dereferencing weeklyDropProducts.data!!.spinAndWin!!.
     */
    override fun isContentVisible(): Boolean {
        return googlePayFeature.isReady != null &&
                cardsRequest.cards != null &&
                cartContentForCheckout.data != null &&
                weeklyDropProducts.data != null &&
                weeklyDropProducts.data!!.spinAndWin != null
    }

    /**
     * The hint is skipped while the screen is animating in, so it is tried again once the
     * animation ends.
     */
    override fun onAnimatingScreenMoveEnd() {
        super.onAnimatingScreenMoveEnd()

        showHintSubscriptionOnOrderDialogIfRequired()
    }

    /**
     * Each content visibility change restarts the countdown timer and retries the hint, because
     * both depend on isContentVisible.
     */
    override fun updateContentVisibility() {
        super.updateContentVisibility()

        updateTimer()
        showHintSubscriptionOnOrderDialogIfRequired()
    }

    /**
     * The hint may show once per screen instance (the flag survives state restore) and at most
     * once per 24 hours across screens (the shared preference).
     */
    private fun showHintSubscriptionOnOrderDialogIfRequired() {
        if (isHintSubscriptionOnOrderDialogShown ||
            !abTest.isHintCheckoutActive ||
            !isContentVisible()
        ) {
            return
        }

        // The hint is not shown during a screen move. onAnimatingScreenMoveEnd calls this again
        // afterwards.
        if (isStore) {
            if (presenterMain.isAnimatingScreenMove) {
                return
            }
        } else {
            if (presenterWeeklyDrop.isAnimatingScreenMove) {
                return
            }
        }

        // The hint is shown at most once a day
        if (isSubscriptionOnOrderVisible &&
            !CartPresenter.isSubscriptionOnOrderSelected &&
            CommonUtils.getCurrentTimeMillis() - CheckoutPresenter.hintSubscriptionOnOrderDialogLastShownTimePreference.get()
            > DateUtils.DAY_IN_MILLIS
        ) {
            // The flag is set before the 1000 ms delay, so repeated calls during that second
            // cannot queue a second hint. Touches are disabled for the same second.
            isHintSubscriptionOnOrderDialogShown = true
            activity.enableTouches(false)

            CommonUtils.launchDelayed(1000L) {
                // Touches are re-enabled before the checks below, so an early return never leaves
                // the screen locked.
                activity.enableTouches(true)

                // Data, animation state and the selection may change during the delay, so all
                // conditions are checked again before showing.
                if (!isContentVisible()) {
                    return@launchDelayed
                }

                if (if (isStore) presenterMain.isAnimatingScreenMove else presenterWeeklyDrop.isAnimatingScreenMove) {
                    return@launchDelayed
                }

                if (isSubscriptionOnOrderVisible && !CartPresenter.isSubscriptionOnOrderSelected) {
                    fragment.showHintSubscriptionOnOrderDialogIfPossible(
                        subscriptionOnOrderDiscountPossible,
                        App.injector.currency
                    )
                    // The stored time feeds the 24-hour rule above. The current time minus this
                    // value must exceed DateUtils.DAY_IN_MILLIS (86,400,000 ms), so a hint shown
                    // at time T allows another only after T plus 86,400,000 ms.
                    CheckoutPresenter.hintSubscriptionOnOrderDialogLastShownTimePreference.set(
                        CommonUtils.getCurrentTimeMillis()
                    )
                    analytics.hintCheckoutSubscriptionOnOrderDialogShown()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Reports 200 or 300 with the same rule as getDiscountInDollars, but reports null when
        // spin-and-win data is missing rather than a default.
        analytics.checkoutSpinAndWinShown(
            if (weeklyDropProducts.data?.spinAndWin != null) {
                if (weeklyDropProducts.data!!.spinAndWin!!.tenMinutesTimerExpired == null) {
                    200
                } else {
                    300
                }
            } else {
                null
            }
        )
    }

    override fun onStop() {
        super.onStop()

        // Stops the countdown and any delayed weekly drop request while the screen is stopped. The
        // timer is rebuilt by updateTimer on the next content visibility update.
        cancelTimer()
        abortRequestWeeklyDropProductsRunnable()
    }

    private fun updateTimer() {
        // The old timer is cancelled first, so at most one timer drives tick() at a time. No timer
        // is created until all content is loaded.
        cancelTimer()

        if (isContentVisible()) {
            timer = Timer()
            timer!!.schedule({ tick() }, 100)
        }
    }

    private fun tick() {
        // Content may disappear, for example when cart data is cleared, so the !! reads below run
        // only while it is visible.
        if (!isContentVisible()) {
            return
        }

        // The ten-minute deadline takes precedence over the four-hour one. With neither set,
        // timeInMillis is null.
        val timeInMillis = weeklyDropProducts.data!!.spinAndWin!!.tenMinutesTimerExpired?.timeInMillis
            ?: weeklyDropProducts.data!!.spinAndWin!!.fourHoursTimerExpired?.timeInMillis
        // With no deadline the remaining time is 0, which counts as not finished. For example, a
        // deadline 5000 ms away gives 5000, and one passed 1000 ms ago gives -1000, which ends the
        // count.
        val millisUntilFinished =
            if (timeInMillis == null) 0L else timeInMillis - CommonUtils.getCurrentTimeMillis()

        // Only an expired ten-minute deadline triggers a weekly drop refresh. An expired four-hour
        // deadline just stops the timer.
        if (millisUntilFinished < 0) {
            if (weeklyDropProducts.data!!.spinAndWin!!.tenMinutesTimerExpired != null) {
                onCounterFinished()
            }

            cancelTimer()
        } else {
            // Time is still left, so the retry delay for the next expiry starts again from 0.
            delayRequestWeeklyDropAfterCounterFinished = 0
        }

        // The fragment receives the deadline itself, possibly null, not the remaining time.
        fragment.updateCounter(timeInMillis)
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    private fun onCounterFinished() {
        // The first expiry requests weekly drop data at once. If a later response still carries an
        // expired deadline, the next expiry posts the request after 2000 ms, then 4000 ms, and so
        // on. Any pending post is removed first, so only one is queued.
        if (delayRequestWeeklyDropAfterCounterFinished == 0) {
            weeklyDropProducts.requestWeeklyDropProducts()
        } else {
            abortRequestWeeklyDropProductsRunnable()
            CommonUtils.postToMainThread(
                requestWeeklyDropProductsRunnable,
                delayRequestWeeklyDropAfterCounterFinished
            )
        }

        delayRequestWeeklyDropAfterCounterFinished += 2000
    }

    /**
     * Held in a field so abortRequestWeeklyDropProductsRunnable can remove this same instance from
     * the main thread queue.
     */
    private val requestWeeklyDropProductsRunnable: Runnable = Runnable {
        weeklyDropProducts.requestWeeklyDropProducts()
    }

    private fun abortRequestWeeklyDropProductsRunnable() {
        CommonUtils.removeCallbacksOnMainThread(requestWeeklyDropProductsRunnable)
    }

    /**
     * Looks up the plan's currency by its code. It throws if no subscription plan is loaded or the
     * code is unknown.
     */
    private val subscriptionCurrency: Currency
        get() = App.injector.config.geo.getCurrencyByCode(subscription!!.currencyCode)!!

    /**
     * The amount depends on the stage. Before the order exists Google Pay charges the cart total
     * in the app currency; afterwards it charges the subscription price in the plan's currency.
     * The token then arrives in the listener, which calls pay().
     */
    override fun onPayWithGoogleClicked(sendAnalytics: Boolean) {
        paymentMethod = Analytics.CheckoutPaymentMethod.GooglePay
        if (isOrderCreated) {
            googlePayFeature.payWithGoogle(
                subscription!!.price,
                subscriptionCurrency,
                false
            )
        } else {
            googlePayFeature.payWithGoogle(
                cartContentForCheckout.data!!.totalPrice,
                App.injector.currency,
                false
            )
        }

        if (sendAnalytics) {
            analyticsCheckoutPayButtonClicked()
        }
    }

    override fun onPayClicked() {
        onPayClickedStaff()
    }

    /**
     * The pay button only opens the method sheet. paymentMethod is cleared so that the choice made
     * in the sheet sets it.
     */
    private fun onPayClickedStaff() {
        onPayWithOtherMethodClicked()
        paymentMethod = null

        analyticsCheckoutPayButtonClicked()
    }

    override fun onPaymentMethodsSheetCardSelected(cardId: Long) {
        analytics.checkoutCardOnOtherMethodClicked(
            checkoutAnalyticsAttributes,
            analyticsScreenAttributes
        )
        // pay() reads lastPaymentMethod.selectedCardId, so the chosen card must be stored before
        // handlePayByCardAfterCardSelection runs.
        lastPaymentMethod.selectCard(cardId)
        handlePayByCardAfterCardSelection()
    }

    override fun onPaymentMethodsSheetCardAddClicked() {
        // On RESULT_OK with this request code, onActivityResult closes the sheet and pays by card.
        // The extra carries the current 200/300 value under the key isBuy2ItemsDiscountInDollars.
        startActivityForResult(
            Intent(context, CardActivity::class.java).putExtra("isBuy2ItemsDiscountInDollars", getDiscountInDollars()),
            Requests.REQUEST_CARD_FOR_PAY
        )
        analytics.startCardAdded(Analytics.CardAddedSource.Checkout)
        analytics.checkoutCardAddOnOtherMethodClicked(
            checkoutAnalyticsAttributes,
            analyticsScreenAttributes
        )
    }

    override fun onPaymentMethodsSheetGooglePayClicked() {
        analytics.checkoutGooglePayOnOtherMethodClicked(
            checkoutAnalyticsAttributes,
            analyticsScreenAttributes
        )
        onPayWithGoogleClicked()
    }

    fun onPayWithOtherMethodClicked() {
        // Google Pay is offered only when it is ready and the subscription-on-order option is not
        // both visible and selected. isReady!! relies on readiness already being known, as
        // isContentVisible requires.
        paymentMethodsBottomSheetFeature.showPaymentMethodsBottomSheet(
            cardsRequest.cards,
            googlePayFeature.isReady!! && (!isSubscriptionOnOrderVisible || !CartPresenter.isSubscriptionOnOrderSelected)
        )
        analytics.checkoutPaymentsMethodsSheetShown()
    }

    override fun onPaymentMethodsSheetDismissed(isCancelled: Boolean) {
        // The same Google Pay rule is reported, but as null while readiness is still unknown, and
        // the card count is null when cards are not loaded.
        analytics.checkoutPaymentsMethodsSheetDismissed(
            isCancelled,
            cardsRequest.cards?.size,
            googlePayFeature.isReady?.let { it && (!isSubscriptionOnOrderVisible || !CartPresenter.isSubscriptionOnOrderSelected) },
            checkoutAnalyticsAttributes,
            analyticsScreenAttributes
        )
    }

    override fun onPaymentFailedRetry() {
        // Google Pay is retried by opening Google Pay again without repeating the pay analytics.
        // Other methods call pay() again, which reuses the selected card and the current stage.
        if (paymentMethod == Analytics.CheckoutPaymentMethod.GooglePay) {
            onPayWithGoogleClicked(false)
        } else {
            pay()
        }
    }

    override fun onPaymentFailedChangePaymentMethod() {
        onPayWithOtherMethodClicked()
    }

    private fun handlePayByCardAfterCardSelection() {
        // The method is fixed to Card before pay() runs, so pay() sends the selected card id and
        // no Google Pay token.
        paymentMethod = Analytics.CheckoutPaymentMethod.Card
        pay()

        analyticsCheckoutPayButtonClicked()
    }

    private fun analyticsCheckoutPayButtonClicked() {
        analytics.checkoutPayButtonClicked(
            checkoutAnalyticsAttributes,
            analyticsScreenAttributes
        )
    }

    /**
     * The getter rebuilds the attributes on every read, so events see the current stage and
     * selection. The subscription selection is null when the option is not visible, and the last
     * value follows the same 200/300 rule as onResume.
     */
    private val checkoutAnalyticsAttributes: Map<String, Any?>
        get() = analytics.createCheckoutSpinAndWinAttributes(
            paymentMethod,
            CartPresenter.activeSubscription,
            if (isSubscriptionOnOrderVisible) CartPresenter.isSubscriptionOnOrderSelected else null,
            cartContentForCheckout.data?.totalPrice,
            App.injector.currency,
            isOrderCreated,
            isSubscriptionCreated,
            cardsRequest.selectedCard != null,
            googlePayFeature.isReady,
            cartContentForCheckout.data?.itemsCount,
            weeklyDropProducts.data?.spinAndWin?.let { if (it.tenMinutesTimerExpired == null) 200 else 300 }
        )

    private fun pay() {
        // In the second stage the subscription is created for orderId, using the selected card for
        // Card and the stored Google Pay token otherwise. The response goes to
        // subscriptionCreateRequestListener.
        if (isOrderCreated) {
            subscriptionCreate.requestSubscriptionCreate(
                subscription!!.id,
                null,
                if (paymentMethod == Analytics.CheckoutPaymentMethod.Card)
                    lastPaymentMethod.selectedCardId
                else null,
                if (paymentMethod == Analytics.CheckoutPaymentMethod.Card)
                    null
                else
                    stripeTokenGooglePay,
                ProfileType.Store.WW,
                orderId,
                WebClient.OrderOrSubscriptionSource.SubscriptionCheckout,
                SplashPresenter.pushId
            )
            // paymentMethod!! and subscription!! require a chosen method and a loaded plan, both
            // of which hold when this stage is reached from onOrderCreated or from a retry.
            analytics.checkoutSubscriptionPaymentStart(
                analyticsScreenAttributes,
                paymentMethod!!,
                subscription!!,
                if (isSubscriptionOnOrderVisible) CartPresenter.isSubscriptionOnOrderSelected else null
            )
        } else {
            // The selection is captured here and not read live, because onOrderCreated and the
            // post-authentication resend must use the value the order was sent with.
            isSubscriptionSelected = isSubscriptionOnOrderVisible &&
                    CartPresenter.isSubscriptionOnOrderSelected
            orderForCart.requestOrderCreate(
                if (paymentMethod == Analytics.CheckoutPaymentMethod.Card)
                    lastPaymentMethod.selectedCardId
                else null,
                if (paymentMethod == Analytics.CheckoutPaymentMethod.Card)
                    null
                else
                    stripeTokenGooglePay,
                ProfileType.Store.WW,
                null,
                true,
                SplashPresenter.pushId,
                isSubscriptionSelected
            )
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // The initial progress shows when cards are loading with none cached, Google Pay readiness
        // is unknown, or cart data is loading with none cached. For example, cached cards being
        // refreshed do not show it.
        setInitialProgressVisibility(
            cardsRequest.cards == null && cardsRequest.isUpdating ||
                    googlePayFeature.isReady == null || cartContentForCheckout.data == null && cartContentForCheckout.isUpdating
        )
    }

    override fun isProgressDialogSmallVisible(): Boolean {
        return googlePayFeature.isProgressVisible
    }

    override fun isProgressDialogFullVisible(): Boolean {
        // The blocking dialog covers order creation, subscription creation and Stripe
        // authentication. That keeps the user from starting a second payment in between.
        return orderForCart.isUpdating || subscriptionCreate.isUpdating || isPaymentAuthentication
    }

    override fun getProgressDialogFullMessage(): String {
        return fragment.getString(R.string.checkout_payment_processing)
    }

    private fun clearAndNotifyAfterPossibleOrderCreation() {
        // Unregisters this presenter's listeners, then tells OrderCreateForCart whether an order
        // was created and whether the subscription step ended, whether it succeeded or failed.
        unregisterRequestListeners()
        OrderCreateForCart.clearAndNotifyAfterPossibleOrderCreation(
            isOrderCreated,
            isErrorOnSubscriptionCreation || isSubscriptionCreated
        )
    }

    override fun onOptionsItemUpSelected(): Boolean {
        back()

        return false
    }

    override fun onBackPressed(): Boolean {
        back()

        return false
    }

    private fun back() {
        // isSubscriptionsAnnualExists is read before the clearing step and passed to navigation.
        // Clearing happens only when an order was created or one of the requests failed.
        analytics.checkoutBackClicked(checkoutAnalyticsAttributes, analyticsScreenAttributes)
        val isSubscriptionsAnnualExists = MainPresenter.isSubscriptionsAnnualExists()
        if (isOrderCreated || isErrorOnOrderCreation || isErrorOnSubscriptionCreation) {
            clearAndNotifyAfterPossibleOrderCreation()
        }
        presenter.moveBackFromSpinAndWinCheckout(isOrderCreated, isSubscriptionsAnnualExists)
    }

    private fun confirmSetupIntent() {
        // The flags are set before Stripe starts its own screen, so the full progress dialog stays
        // up until onSetupResult in onActivityResult clears it.
        isPaymentAuthentication = true
        isActivityStartedForResult = true

        // Confirms the setup intent with the payment method id and client secret from the
        // subscription response. The !! reads require both, and subscriptionCreateRequestListener
        // calls this only when stripePaymentMethodId is present.
        App.injector.stripe.stripeApi!!.confirmSetupIntent(
            activity.activity as ComponentActivity,
            ConfirmSetupIntentParams.create(
                subscriptionCreate.data!!.stripePaymentMethodId!!,
                subscriptionCreate.data!!.stripeClientSecret!!
            )
        )

        analytics.threeDSecureAuthenticationStart(
            Analytics.Source.Checkout,
            true,
            paymentMethod!!,
            analyticsSubscription
        )
    }

    /**
     * The subscription stage authenticates with the subscription response's client secret, and the
     * order stage with orderForCart.clientSecret. Either result comes back through onPaymentResult
     * in onActivityResult.
     */
    private fun authenticatePayment(isSubscriptionCheckout: Boolean) {
        isPaymentAuthentication = true
        isActivityStartedForResult = true

        if (isSubscriptionCheckout) {
            App.injector.stripe.stripeApi!!.handleNextActionForPayment(
                activity.activity as ComponentActivity,
                subscriptionCreate.data!!.stripeClientSecret!!
            )

            analytics.threeDSecureAuthenticationStart(
                Analytics.Source.Checkout,
                false,
                paymentMethod!!,
                analyticsSubscription
            )
        } else {
            App.injector.stripe.stripeApi!!.handleNextActionForPayment(
                activity.activity as ComponentActivity,
                orderForCart.clientSecret!!
            )

            analytics.threeDSecureAuthenticationStart(
                Analytics.Source.Checkout,
                false,
                paymentMethod!!,
                null
            )
        }
    }

    private val createOrderForCartListener: RequestBase.Listener =
        object : RequestBase.Listener {
            override fun onStateUpdatedWithoutError() {
                // A successful response without an order means a payment action is still required,
                // so authentication starts. After it succeeds the order request is resent with the
                // intent id.
                if (orderForCart.order == null) {
                    authenticatePayment(false)
                } else {
                    isOrderCreated = true
                    // A subscription in the order response marks the subscription as created, so
                    // onOrderCreated goes straight to onSuccess without a second stage.
                    isSubscriptionCreated = orderForCart.subscription != null
                    orderId = orderForCart.order!!.id
                    // bonusPoints!! requires every response that has an order to carry bonus
                    // points.
                    orderSpinAndWinBonusPoints = orderForCart.bonusPoints!!
                    onOrderCreated()
                }
            }

            override fun onError(error: RequestError) {
                // The error flag makes back() clear and notify. The failure dialog, which offers
                // retry and change of method, appears only over visible content; otherwise a toast
                // is shown.
                isErrorOnOrderCreation = true
                analytics.checkoutOrderError(
                    error.toPrintableString(),
                    checkoutAnalyticsAttributes,
                    analyticsScreenAttributes
                )
                if (isContentVisible()) {
                    CheckoutFragment.Companion.showPaymentFailedDialog(
                        activity,
                        error.toPrintableString(),
                        this@SpinAndWinCheckoutPresenter
                    )
                } else {
                    Toast.showErrorToast(error)
                }
            }

            override fun updateProgress() {
                updateProgressVisibility()
            }
        }

    private fun onSuccess() {
        // A customer who already holds an active subscription gets the subscription-after-order
        // navigation with the subscribed discount. Everyone else gets the order navigation, with
        // delivery and premium discounts only when a subscription was created here.
        if (CartPresenter.activeSubscription != null) {
            val subscriptionAfterOrder = MainPresenter.getSubscriptionAfterOrder()
            val subscribedDiscount: BigDecimal = this.subscribedDiscount

            // The navigation values are read before the clearing step runs, and the clearing
            // happens just before navigating away.
            clearAndNotifyAfterPossibleOrderCreation()

            if (isStore) {
                presenterMain.moveToStoreFromCheckoutAfterSubscriptionOrderPayment(
                    subscriptionAfterOrder,
                    subscribedDiscount,
                    App.injector.currency,
                    0,
                    true,
                    orderSpinAndWinBonusPoints
                )
            } else {
                // In the weekly drop flow, the pending order-completion notification is cancelled
                // before moving on.
                WeeklyDropNeedOrderCompleteNotification.cancelNotification()
                presenterWeeklyDrop.moveToMainFromCheckoutAfterSubscriptionOrderPayment(
                    subscriptionAfterOrder,
                    subscribedDiscount,
                    WebClient.OrderOrSubscriptionSource.Cart,
                    orderSpinAndWinBonusPoints,
                    App.injector.currency
                )
            }
        } else {
            val isSubscriptionsAnnualExists = MainPresenter.isSubscriptionsAnnualExists()

            val deliveryDiscountPercent =
                if (isSubscriptionCreated)
                    // These !! reads run only when isSubscriptionCreated is true, and then require
                    // the plan's delivery discount and the cart's premium discount to be present.
                    subscription!!.deliveryDiscountPercent!!
                else null

            val premiumDiscount: BigDecimal? =
                if (isSubscriptionCreated)
                    cartContentForCheckout.data!!.premiumDiscount!!
                else null

            clearAndNotifyAfterPossibleOrderCreation()

            if (isStore) {
                presenterMain.moveToStoreFromCheckoutAfterOrderPayment(
                    isSubscriptionCreated,
                    isSubscriptionsAnnualExists,
                    deliveryDiscountPercent,
                    premiumDiscount,
                    App.injector.currency,
                    true,
                    false,
                    orderSpinAndWinBonusPoints
                )
            } else {
                WeeklyDropNeedOrderCompleteNotification.cancelNotification()
                presenterWeeklyDrop.moveToMainFromCheckoutAfterOrderPayment(
                    isSubscriptionCreated,
                    isSubscriptionsAnnualExists,
                    deliveryDiscountPercent,
                    premiumDiscount,
                    App.injector.currency,
                    WebClient.OrderOrSubscriptionSource.Cart,
                    false, orderSpinAndWinBonusPoints
                )
            }
        }
    }

    private fun onOrderCreated() {
        analyticsOrderCreated()

        // If the customer selected the subscription and the order response did not already create
        // it, the buttons are disabled and pay() runs again. Now that isOrderCreated is true, that
        // call creates the subscription. For example, selected with no subscription in the
        // response leads to the second stage, and selected with a subscription leads to onSuccess.
        if (isSubscriptionSelected && !isSubscriptionCreated) {
            fragment.disableButtons()
            pay()
        } else {
            onSuccess()
        }
    }

    private fun analyticsOrderCreated() {
        // The subscription flag sent is true if a subscription was selected or the customer
        // already has one with a premium discount.
        analytics.checkoutOrderCreated(
            checkoutAnalyticsAttributes,
            analyticsScreenAttributes,
            isSubscriptionSelected || isSubscribedDiscountVisible,
            orderId,
            null,
            cartContentForCheckout.data,
            null,
            null,
            App.injector.currency
        )
    }

    private fun analyticsSubscriptionCreated() {
        // Sets the analytics subscription dimension before reporting the created subscription with
        // the chosen payment method.
        SubscriptionCreate.setAnalyticsSubscriptionDimension(analyticsSubscription)
        analytics.checkoutSubscriptionCreated(paymentMethod!!, analyticsScreenAttributes)
    }

    private val subscriptionCreateRequestListener: RequestBase.Listener =
        object : RequestBase.Listener {
            override fun onStateUpdatedWithoutError() {
                // A response without subscription data needs Stripe. Without a payment method id
                // the payment intent's next action is handled; with one, the setup intent is
                // confirmed.
                if (subscriptionCreate.data!!.subscriptionData == null) {
                    if (subscriptionCreate.data!!.stripePaymentMethodId == null) {
                        authenticatePayment(true)
                    } else {
                        confirmSetupIntent()
                    }
                } else {
                    // The subscription exists, so the flow finishes through onSuccess, where
                    // isSubscriptionCreated selects the discounts passed on.
                    isSubscriptionCreated = true
                    analyticsSubscriptionCreated()
                    onSuccess()
                }
            }

            override fun onError(error: RequestError) {
                // The error flag makes back() clear and notify even though the order itself
                // succeeded.
                isErrorOnSubscriptionCreation = true
                analytics.checkoutSubscriptionError(
                    error.toPrintableString(),
                    checkoutAnalyticsAttributes,
                    analyticsScreenAttributes
                )
                // An active_subscription error code is treated as success. A toast shows the
                // error, the subscription counts as created, and the flow finishes normally.
                if (error.baseResponseError != null &&
                    error.baseResponseError!!.containsCode("active_subscription")
                ) {
                    Toast.showErrorToast(error)

                    isSubscriptionCreated = true
                    onSuccess()

                    return
                }

                // Other errors show the failure dialog over visible content, where retry repeats
                // the subscription stage because isOrderCreated is still true. Otherwise a toast
                // is shown.
                if (isContentVisible()) {
                    CheckoutFragment.Companion.showPaymentFailedDialog(
                        activity, error.toPrintableString(), this@SpinAndWinCheckoutPresenter
                    )
                } else {
                    Toast.showErrorToast(error)
                }
            }

            override fun updateProgress() {
                updateProgressVisibility()
            }
        }

    override fun onAddPremiumMembershipCheckedChanged() {
        // Ignores calls where the checkbox already matches the stored selection, for example after
        // updateView sets it from CartPresenter. Toggling in either direction also suppresses the
        // hint from then on.
        if (CartPresenter.isSubscriptionOnOrderSelected == fragment.isSubscriptionOnOrderAddPremiumMembershipChecked) {
            return
        }

        CartPresenter.isSubscriptionOnOrderSelected =
            fragment.isSubscriptionOnOrderAddPremiumMembershipChecked
        isHintSubscriptionOnOrderDialogShown = true

        // Cart content is re-requested after the change, and its listener calls updateView when
        // the response arrives. The discount badge is updated right away.
        requestCheckoutIfRequired()
        fragment.beginSubscriptionOnOrderDiscountTransaction()
        fragment.setSubscriptionOnOrderBadgeDiscountVisibility(
            CartPresenter.isSubscriptionOnOrderSelected
        )

        // Only checking the box is reported to analytics; unchecking is not.
        if (CartPresenter.isSubscriptionOnOrderSelected) {
            analytics.subscriptionOnOrderCheckoutAddPremiumMembershipChecked(
                activity.isDialogShowing,
                checkoutAnalyticsAttributes,
                analyticsScreenAttributes
            )
        }
    }

    override fun onAddPremiumMembershipClicked() {
        // Checks the box and runs the same handler. If it was already checked, the handler returns
        // without changes.
        fragment.setSubscriptionOnOrderAddPremiumMembershipChecked(true)
        onAddPremiumMembershipCheckedChanged()
    }

    override fun onSubscriptionOnOrderInfoClicked() {
        // The !! reads require the trial plan with full price and delivery discount, and a premium
        // discount in the cart. The last flag shows the add action only while the option is not
        // yet selected.
        CartFragment.Companion.showSubscriptionOnOrderInfoDialog(
            activity,
            subscriptionOnOrderDiscountPossible,
            subscription!!.priceFull!!,
            subscriptionCurrency,
            subscription!!.deliveryDiscountPercent!!,
            cartContentForCheckout.data!!.premiumDiscount!!,
            App.injector.currency,
            !CartPresenter.isSubscriptionOnOrderSelected,
            this
        )
        analytics.subscriptionOnOrderCheckoutInfoDialogShown()
    }

    /**
     * Gives ShopUtils.ZERO_PRICE whenever the option is hidden, so callers need no separate
     * visibility check.
     */
    private val subscriptionOnOrderDiscountPossible: BigDecimal
        get() = if (isSubscriptionOnOrderVisible) cartContentForCheckout.data!!.premiumDiscount!! else ShopUtils.ZERO_PRICE

    /**
     * All four conditions are needed: the test is active, the customer has no active subscription,
     * the trial plan is loaded, and the cart has a premium discount.
     */
    private val isSubscriptionOnOrderVisible: Boolean
        get() = abTest.isSubscriptionOnOrderActive &&
                CartPresenter.activeSubscription == null &&
                subscription != null &&
                isPremiumDiscountExists

    /**
     * Always the premiumMonth3DaysTrial plan. It is null while plans are not loaded.
     */
    private val subscription: PremiumSubscription?
        get() = CartPresenter.subscriptionPlans.subscription?.plans?.premiumMonth3DaysTrial

    private val analyticsSubscription: SubscriptionCreate.Subscription
        get() =
            SubscriptionCreate.Subscription.Premium3DaysTrial

    /**
     * Applies to customers who already have a subscription. It gives ShopUtils.ZERO_PRICE when
     * there is no premium discount.
     */
    private val subscribedDiscount: BigDecimal
        get() = if (isSubscribedDiscountVisible) cartContentForCheckout.data!!.premiumDiscount!! else ShopUtils.ZERO_PRICE

    private val isSubscribedDiscountVisible: Boolean
        get() = CartPresenter.activeSubscription != null && isPremiumDiscountExists

    /**
     * False while cart data is missing, which also hides the subscription-on-order option.
     */
    private val isPremiumDiscountExists: Boolean
        get() = cartContentForCheckout.data?.let { !ShopUtils.isPriceZeroOrNull(it.premiumDiscount) } ?: false

    private val cartContentForCheckoutListener: RequestBase.Listener =
        object : RequestBase.Listener {
            // On success, any warning is shown as a toast. A warning naming the bonus_points field
            // clears the cart data and requests it again. On error the data is cleared and a retry
            // snackbar offered. The view is updated in every case.
            override fun onStateUpdated(updating: Boolean, e: RequestError?) {
                if (e == null) {
                    cartContentForCheckout.data?.let {
                        if (it.warning != null) {
                            Toast.showToast(it.warning!!.printableMessage!!, true)

                            if (it.warning!!.containsField("bonus_points")) {
                                cartContentForCheckout.clear()
                                requestCheckoutIfRequired()
                            }
                        }
                    }
                } else {
                    // Clearing the data makes isContentVisible false, so the content hides and the
                    // timer is not restarted until the retry succeeds.
                    cartContentForCheckout.clear()
                    fragment.showErrorSnackBarWithRetryOnNetworkError(e) { requestDataIfRequired() }
                }

                updateView()
            }

            override fun updateProgress() {
                updateContentAndProgressVisibility()
            }
        }

    private val cardsListener: RequestBase.Listener = object : RequestBase.Listener {
        override fun onStateUpdated() {}

        override fun onError(error: RequestError) {
            // Card errors show a retry snackbar only while the content is hidden, so a failed
            // refresh on the visible screen stays silent.
            if (!isContentVisible()) {
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestDataIfRequired() }
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    private val weeklyDropProductsListener: RequestBase.Listener =
        object : RequestBase.Listener {
            // Each new weekly drop response re-renders the coupon. The progress callback updates
            // content visibility, which restarts the countdown against the new deadlines.
            override fun onStateUpdated() {
                updateView()
            }

            override fun onError(error: RequestError) {
                if (!isContentVisible()) {
                    fragment.showErrorSnackBarWithRetryOnNetworkError(error) { requestDataIfRequired() }
                }
            }

            override fun updateProgress() {
                updateContentAndProgressVisibility()
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A card added in CardActivity is paid for at once by card, after closing the method
        // sheet.
        if (requestCode == Requests.REQUEST_CARD_FOR_PAY && resultCode == Activity.RESULT_OK) {
            paymentMethodsBottomSheetFeature.dismissDialog()
            handlePayByCardAfterCardSelection()
        }

        // Every activity result is handed to Google Pay, and below to both Stripe handlers,
        // without filtering here.
        googlePayFeature.onActivityResult(requestCode, resultCode, data)

        if (App.injector.stripe.stripeApi != null) {
            App.injector.stripe.stripeApi!!.onPaymentResult(
                requestCode,
                data,
                object : ApiResultCallback<PaymentIntentResult> {
                    override fun onSuccess(result: PaymentIntentResult) {
                        val status: StripeIntent.Status? = result.intent.status

                        // After successful authentication, the subscription or the order request
                        // is sent again with the payment intent id to finish it.
                        if (result.outcome == StripeIntentResult.Outcome.SUCCEEDED && isOrderCreated) {
                            // The stage decides what is resent. After the order exists, the
                            // subscription request gets the payment intent id; before that, the
                            // order request gets the intent id and the stored selection. Outcomes
                            // other than the three checked, such as cancellation, show no dialog.
                            subscriptionCreate.requestSubscriptionCreate(
                                result.intent.id,
                                null
                            )
                        } else if (result.outcome == StripeIntentResult.Outcome.SUCCEEDED) {
                            orderForCart.requestOrderCreate(
                                result.intent.id!!,
                                isSubscriptionSelected
                            )
                        } else if (result.outcome == StripeIntentResult.Outcome.FAILED) {
                            CheckoutFragment.Companion.showPaymentFailedDialog(
                                activity,
                                R.string.checkout_authentication_failed,
                                this@SpinAndWinCheckoutPresenter
                            )
                        } else if (result.outcome == StripeIntentResult.Outcome.UNKNOWN) {
                            CheckoutFragment.Companion.showPaymentFailedDialog(
                                activity,
                                R.string.common_error_unknown,
                                this@SpinAndWinCheckoutPresenter
                            )
                        }

                        // Cleared whatever the outcome, so the full progress dialog goes away when
                        // authentication ends.
                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        analytics.threeDSecureAuthenticationResult(
                            Analytics.Source.Checkout,
                            false,
                            paymentMethod!!,
                            null,
                            result.outcome,
                            status
                        )
                    }

                    override fun onError(e: Exception) {
                        CheckoutFragment.Companion.showPaymentFailedDialog(
                            activity,
                            R.string.common_error_unknown,
                            this@SpinAndWinCheckoutPresenter
                        )
                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        analytics.threeDSecureAuthenticationResult(
                            Analytics.Source.Checkout,
                            false,
                            paymentMethod!!,
                            null, null, null,
                            e.toString()
                        )
                    }
                }
            )

            App.injector.stripe.stripeApi!!.onSetupResult(
                requestCode,
                data,
                object : ApiResultCallback<SetupIntentResult> {
                    override fun onSuccess(result: SetupIntentResult) {
                        val status: StripeIntent.Status? = result.intent.status

                        // A confirmed setup intent resends the subscription request with the setup
                        // intent id as its second argument.
                        if (result.outcome == StripeIntentResult.Outcome.SUCCEEDED) {
                            subscriptionCreate.requestSubscriptionCreate(
                                null,
                                result.intent.id
                            )
                        } else if (result.outcome == StripeIntentResult.Outcome.FAILED) {
                            CheckoutFragment.Companion.showPaymentFailedDialog(
                                activity,
                                R.string.checkout_authentication_failed,
                                this@SpinAndWinCheckoutPresenter
                            )
                        } else if (result.outcome == StripeIntentResult.Outcome.UNKNOWN) {
                            CheckoutFragment.Companion.showPaymentFailedDialog(
                                activity,
                                R.string.common_error_unknown,
                                this@SpinAndWinCheckoutPresenter
                            )
                        }

                        // As with payment results, the authentication flag is cleared for every
                        // outcome before the progress dialog is updated.
                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        analytics.threeDSecureAuthenticationResult(
                            Analytics.Source.Checkout,
                            true,
                            paymentMethod!!,
                            analyticsSubscription,
                            result.outcome,
                            status
                        )
                    }

                    override fun onError(e: Exception) {
                        CheckoutFragment.Companion.showPaymentFailedDialog(
                            activity,
                            R.string.common_error_unknown,
                            this@SpinAndWinCheckoutPresenter
                        )
                        isPaymentAuthentication = false
                        updateProgressVisibility()

                        analytics.threeDSecureAuthenticationResult(
                            Analytics.Source.Checkout,
                            true,
                            paymentMethod!!,
                            analyticsSubscription,
                            null, null,
                            e.toString()
                        )
                    }
                }
            )
        } else {
            // Without a Stripe client no result can arrive, so the flag is cleared here to keep
            // the progress dialog from staying open.
            isPaymentAuthentication = false
            updateProgressVisibility()
        }
    }

    override fun onPolicyClicked() {
        CommonUtils.openPolicy(this)
    }

    override fun onTermsClicked() {
        CommonUtils.openTerms(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The keys must match the reads in onCreate. Request data is not stored here; it comes
        // back from the injected requests' cache or new requests.
        outState.putParcelable("paymentMethod", paymentMethod)
        outState.putBoolean("isPaymentAuthentication", isPaymentAuthentication)
        outState.putBoolean("isSubscriptionSelected", isSubscriptionSelected)
        outState.putBoolean("isOrderCreated", isOrderCreated)
        outState.putBoolean("isSubscriptionCreated", isSubscriptionCreated)
        outState.putInt("orderSpinAndWinBonusPoints", orderSpinAndWinBonusPoints)
        outState.putLong("orderId", orderId)
        outState.putBoolean("isErrorOnOrderCreation", isErrorOnOrderCreation)
        outState.putBoolean("isErrorOnSubscriptionCreation", isErrorOnSubscriptionCreation)
        outState.putBoolean(
            "isHintSubscriptionOnOrderDialogShown",
            isHintSubscriptionOnOrderDialogShown
        )
    }

    /**
     * The screen uses an options menu and its toolbar as the action bar with an up arrow. The up
     * arrow goes through onOptionsItemUpSelected to back().
     */
    override fun getHasOptionsMenu(): Boolean {
        return true
    }

    override fun isToolbarAsActionBarEnabled(): Boolean {
        return true
    }

    override fun isToolbarHomeAsUpEnabled(): Boolean {
        return true
    }

    companion object
}
