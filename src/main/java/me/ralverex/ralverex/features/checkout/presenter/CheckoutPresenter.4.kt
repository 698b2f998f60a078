package me.ralverex.ralverex.features.checkout.presenter

import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class CheckoutPresenter : BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {
    companion object {
        /**
         * Stored in App.varPreference and shared by all instances. The default 0 means the dialog
         * has never been shown.
         */
        private val subscriptionOnOrderGetDiscountDialogLastShownTimePreference: PreferenceInterface<Long> =
            App.getInjector().preferenceFactory.create(
                App.varPreference,
                "subscriptionOnOrderGetDiscountDialogLastShownTime",
                0L
            )
        private val hintSubscriptionOnOrderDialogLastShownTimePreference: PreferenceInterface<Long> =
            App.getInjector().preferenceFactory.create(
                App.varPreference,
                "hintSubscriptionOnOrderDialogLastShownTime",
                0L
            )

        fun setSubscriptionOnOrderVisibility(subscriptionOnOrderVisibility: SubscriptionOnOrderVisibility) {
            CheckoutPresenter.subscriptionOnOrderVisibility = subscriptionOnOrderVisibility
        }

        /**
         * With the stored time at 0, the current time minus 0 is more than 20 minutes, so the next
         * check can show the dialog again.
         */
        fun resetSubscriptionOnOrderGetDiscountDialogLastShownTime(transaction: TransactionInterface) {
            transaction.put(subscriptionOnOrderGetDiscountDialogLastShownTimePreference, 0L)
        }

        fun getHintSubscriptionOnOrderDialogLastShownTimePreference(): PreferenceInterface<Long> =
            hintSubscriptionOnOrderDialogLastShownTimePreference
    }

    private lateinit var fragment: CheckoutFragment

    private lateinit var presenterMain: MainPresenterInterface
    private lateinit var presenterWeeklyDrop: WeeklyDropPresenterInterface
    private lateinit var googlePayFeature: GooglePayFeature
    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature
    private lateinit var lastPaymentMethod: LastPaymentMethod
    private var isSubscriptionBundleBundle = false
    private var isSubscriptionBundleProduct = false
    private var isGetDiscountDialogShown = false
    private var isHintSubscriptionOnOrderDialogShown = false
    private var isOrderCreated = false
    private var stripeTokenGooglePay: String? = null


    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // The Google Pay feature belongs to the host presenter. Each view creation sets this
        // presenter and a new listener on it, so callbacks reach the current fragment.
        googlePayFeature = (if (isStore()) {
            presenterMain.googlePayFeature
        } else {
            presenterWeeklyDrop.googlePayFeature
        }).apply {
            setPresenter(this@CheckoutPresenter)
            setListener(object : GooglePayFeature.Listener {
                override fun isGooglePayReady(googlePayReady: Boolean) {
                    // Readiness may be reported after the fragment has been removed or detached.
                    if (fragment.isRemovedOrDetached) return

                    updatePayButton()
                    updateContentAndProgressVisibility()
                }

                override fun onGooglePayStripeTokenReceived(token: String, email: String?) {
                    lastPaymentMethod.isGooglePaySelected = true
                    paymentMethodsBottomSheetFeature.dismissDialog()
                    updatePayButton()

                    // The token is stored before pay() so the payment can use it.
                    stripeTokenGooglePay = token

                    pay()
                }

                override fun onGooglePayError(error: Map<String, Any?>?) {
                    fragment.animatePaymentFailedDim(false)

                    analytics.checkoutGooglePayError(
                        error,
                        checkoutAnalyticsAttributes,
                        analyticsScreenAttributes
                    )
                }

                override fun onGooglePayCancelled() {
                    fragment.animatePaymentFailedDim(false)

                    analytics.checkoutGooglePayCancelled(checkoutAnalyticsAttributes, analyticsScreenAttributes)
                }
            })
        }

        paymentMethodsBottomSheetFeature = PaymentMethodsBottomSheetFeature(this, activity)

        requestDataIfRequired()
        updateView()

        updatePayButton()

        // A recreated view would enable the buttons again, so they are disabled once more after an
        // order has been created.
        if (isOrderCreated) {
            fragment.disableButtons()
        }

        App.getInjector().stripe.requestStripeKeyIfRequired()
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // Store checkout is hosted in MainActivity and the other flow in WeeklyDropActivity, and
        // these casts rely on that.
        if (isStore()) {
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

    /**
     * Product is checked before Bundle, so it wins if both flags are set.
     */
    override fun getAnalyticsBundleOfferProduct(): Analytics.BundleOfferProduct? = if (isSubscriptionBundleProduct) {
        Analytics.BundleOfferProduct.Product
    } else if (isSubscriptionBundleBundle) {
        Analytics.BundleOfferProduct.Bundle
    } else {
        null
    }

    override fun onStop() {
        super.onStop()

        // The checkout notification is requested only when a weekly-drop checkout without a bundle
        // offer is left without creating an order.
        if (!isOrderCreated && !isStore() && !isSubscriptionBundleProduct && !isSubscriptionBundleBundle) {
            App.getInjector().notifications.requestNotificationSendForCheckout(productId)
        }
    }

    override fun onAnimatingScreenMoveEnd() {
        super.onAnimatingScreenMoveEnd()

        showGetDiscountDialogIfRequired()
    }

    override fun updateContentVisibility() {
        super.updateContentVisibility()

        showGetDiscountDialogIfRequired()
    }

    private fun updateView() {
        if (!isFromCart()) {
            updateDropView()
        } else {
            updateCartView()
        }
    }

    /**
     * Runs from both onAnimatingScreenMoveEnd and updateContentVisibility, so the shown flags stop
     * a second dialog being scheduled. The 20 * 60 * 1000 gap is 1,200,000 ms, that is 20 minutes
     * since the get-discount dialog was last shown.
     */
    private fun showGetDiscountDialogIfRequired() {
        // The get-discount dialog takes precedence; the hint dialog is only tried when it isn't scheduled
        if (!isFromCart() && !isGetDiscountDialogShown && !isHintSubscriptionOnOrderDialogShown && isContentVisible() && (
                    !isStore() && !presenterWeeklyDrop.isAnimatingScreenMove ||
                            isStore() && !presenterMain.isAnimatingScreenMove
                    ) && isSubscriptionOnOrderVisible && !CartPresenter.isSubscriptionOnOrderSelected() &&
            CommonUtils.getCurrentTimeMillis() - subscriptionOnOrderGetDiscountDialogLastShownTimePreference.get() >
            20 * 60 * 1000
        ) {
            // The flag is set before the delay and never cleared, so even if the dialog is skipped
            // later, this presenter will not schedule it again.
            isGetDiscountDialogShown = true
            activity.enableTouches(false)

            CommonUtils.launchDelayed(300L) {
                activity.enableTouches(true)

                // Conditions are checked again because the screen, the animation state or the cart
                // selection may change during the 300 ms delay.
                if (isContentVisible() && (
                            !isStore() && !presenterWeeklyDrop.isAnimatingScreenMove ||
                                    isStore() && !presenterMain.isAnimatingScreenMove
                            ) && isSubscriptionOnOrderVisible && !CartPresenter.isSubscriptionOnOrderSelected()
                ) {
                    fragment.showGetDiscountDialog(
                        subscriptionOnOrderDiscountPossible,
                        App.getInjector().currency
                    )

                    // The time is stored only when the dialog is really shown, so a skipped
                    // attempt does not start the 20-minute wait.
                    subscriptionOnOrderGetDiscountDialogLastShownTimePreference.set(CommonUtils.getCurrentTimeMillis())
                    analytics.subscriptionOnOrderCheckoutGetDiscountDialogShown()
                }
            }

            // Returning here keeps the hint dialog from being scheduled in the same pass as the
            // get-discount dialog.
            return
        }

        if (!isHintSubscriptionOnOrderDialogShown && !isGetDiscountDialogShown && abTest.isHintCheckoutActive &&
            isContentVisible() && (
                    !isStore() && !presenterWeeklyDrop.isAnimatingScreenMove ||
                            isStore() && !presenterMain.isAnimatingScreenMove
                    )
        ) {
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which still fits in an Int before it
            // is compared with the Long difference.
            if (isSubscriptionOnOrderVisible && !CartPresenter.isSubscriptionOnOrderSelected() &&
                CommonUtils.getCurrentTimeMillis() - hintSubscriptionOnOrderDialogLastShownTimePreference.get() > 24 * 60 * 60 * 1000
            ) {
                isHintSubscriptionOnOrderDialogShown = true
                activity.enableTouches(false)

                CommonUtils.launchDelayed(1000L) {
                    activity.enableTouches(true)

                    run {
                        // Checked again after the 1000 ms delay, for the same reasons as the
                        // get-discount dialog.
                        if (isContentVisible() && (
                                    !isStore() && !presenterWeeklyDrop.isAnimatingScreenMove ||
                                            isStore() && !presenterMain.isAnimatingScreenMove
                                    ) && isSubscriptionOnOrderVisible &&
                            !CartPresenter.isSubscriptionOnOrderSelected()
                        ) {
                            fragment.showHintSubscriptionOnOrderDialogIfPossible(
                                subscriptionOnOrderDiscountPossible,
                                App.getInjector().currency
                            )

                            hintSubscriptionOnOrderDialogLastShownTimePreference.set(CommonUtils.getCurrentTimeMillis())
                            analytics.hintCheckoutSubscriptionOnOrderDialogShown()
                        }
                    }
                }
            }
        }
    }

    private fun updateSubscribedOrSubscriptionOnOrderDiscount() {
        // && binds tighter than ||, so the discount shows when the user is subscribed, or when the
        // on-order offer is visible and selected.
        val discountVisible = isSubscribedDiscountVisible || isSubscriptionOnOrderVisible &&
                CartPresenter.isSubscriptionOnOrderSelected()

        fragment.setSubscriptionDiscountVisibility(discountVisible)

        if (discountVisible) {
            // Cart and bundle-offer checkouts pass no delivery discount percent.
            val deliveryDiscountPercent = if (isFromCart() || isSubscriptionBundleProduct || isSubscriptionBundleBundle) {
                null
            } else if (isSubscribedDiscountVisible) {
                CartPresenter.getActiveSubscription()!!.deliveryDiscountPercent
            } else {
                subscription!!.deliveryDiscountPercent
            }

            fragment.setSubscribedDeliveryDiscount(
                deliveryDiscountPercent,
                if (isSubscribedDiscountVisible) {
                    subscribedDiscount
                } else {
                    subscriptionOnOrderDiscount
                },
                App.getInjector().currency
            )
        }
    }
}
