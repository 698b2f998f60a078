package me.ralverex.ralverex.features.checkout.presenter

import android.text.format.DateUtils
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class CheckoutPresenter : BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {
	companion object {
		fun setSubscriptionOnOrderVisibility(visibility: SubscriptionOnOrderVisibility?) {
			me.ralverex.ralverex.features.checkout.presenter.CheckoutPresenter.Companion.subscriptionOnOrderVisibility = visibility
		}

		fun resetSubscriptionOnOrderGetDiscountDialogLastShownTime(transaction: TransactionInterface) {
			transaction.put(subscriptionOnOrderGetDiscountDialogLastShownTimePreference, 0L)
		}

		private lateinit var hintSubscriptionOnOrderDialogLastShownTimePreference: PreferenceInterface
		fun getHintSubscriptionOnOrderDialogLastShownTimePreference(): PreferenceInterface {
			return me.ralverex.ralverex.features.checkout.presenter.CheckoutPresenter.Companion.hintSubscriptionOnOrderDialogLastShownTimePreference
		}
	}
	private lateinit var fragment: CheckoutFragment
	private lateinit var presenterMain: MainPresenterInterface
	private lateinit var presenterWeeklyDrop: WeeklyDropPresenterInterface
	private lateinit var cartContentForCheckout: CartContentForCheckout
	private lateinit var checkoutForProduct: CheckoutForProduct
	private var isGetDiscountDialogShown: Boolean = false
	private var isHintSubscriptionOnOrderDialogShown: Boolean = false
	private var isSubscriptionSelected: Boolean = false
	private var isSubscriptionBundleBundle: Boolean = false
	private var paymentMethod: Analytics.CheckoutPaymentMethod? = null
	private var orderId: Long = 0
	private lateinit var productSource: WebClient.OrderOrSubscriptionSource
	private fun onOrderCreated() {
		analyticsOrderCreated()
		// With a subscription or bundle, order creation leads straight into payment. Otherwise the
		// order alone completes checkout.
		if (isSubscriptionSelected || isSubscriptionBundleBundle) {
			fragment.disableButtons()
			// For Google Pay the failed-bar animation runs first. Its completion callback reopens
			// Google Pay.
			if (paymentMethod == Analytics.CheckoutPaymentMethod.GooglePay) {
				fragment.animatePaymentFailedBar(true, true)
			} else {
				pay()
			}
		} else {
			onSuccess()
		}
	}

	override fun onPaymentFailedBarAnimationCompleted() {
		onPayWithGoogleClicked(false)
	}

	private fun analyticsOrderCreated() {
		// Cart fields and single-product fields are mutually exclusive: whichever source is not in
		// use is sent as null.
		getAnalytics().checkoutOrderCreated(
			getCheckoutAnalyticsAttributes(),
			getAnalyticsScreenAttributes(),
			isSubscriptionSelected || isSubscribedDiscountVisible(),
			orderId,
			if (isFromCart()) null else productSource,
			if (isFromCart()) cartContentForCheckout.data else null,
			if (isFromCart()) null else getProductId(),
			if (isFromCart()) null else checkoutForProduct.data,
			App.injector.getCurrency()
		)
	}

	private fun analyticsSubscriptionCreated() {
		SubscriptionCreate.setAnalyticsSubscriptionDimension(getAnalyticsSubscription())
		// paymentMethod must already be set when a subscription is created, or this throws.
		getAnalytics().checkoutSubscriptionCreated(
			paymentMethod!!,
			getAnalyticsScreenAttributes()
		)
	}

	/**
	 * A selected premium drop plan maps to PremiumDd only when it equals the plans' premiumDd,
	 * else PremiumWd. Every other case is a trial chosen by the A/B test.
	 */
	private fun getAnalyticsSubscription(): SubscriptionCreate.Subscription =
		if (isPremiumDropSubscription() && isSubscriptionSelected) {
			if (getSubscription() == CartPresenter.getSubscriptionPlans().subscription?.plans?.premiumDd) SubscriptionCreate.Subscription.PremiumDd else SubscriptionCreate.Subscription.PremiumWd
		} else {
			if (App.injector.getAbTest().isSixMonthCartSubscriptionActive()) SubscriptionCreate.Subscription.PremiumHalfAnnualTrial else SubscriptionCreate.Subscription.Premium3DaysTrial
		}

	override fun onAddPremiumMembershipCheckedChanged() {
		// A call with the check box already matching the stored selection is a no-op, so
		// onAddPremiumMembershipClicked can set the box and call this without double-counting.
		if (CartPresenter.isSubscriptionOnOrderSelected() == fragment.isSubscriptionOnOrderAddPremiumMembershipChecked()) {
			return
		} else {
			CartPresenter.setSubscriptionOnOrderSelected(fragment.isSubscriptionOnOrderAddPremiumMembershipChecked())
			// After the user toggles membership, neither the get-discount dialog nor the hint is
			// offered again by this presenter.
			isGetDiscountDialogShown = true
			isHintSubscriptionOnOrderDialogShown = true
			requestCheckoutIfRequired()
			fragment.beginSubscriptionOnOrderDiscountTransaction()
			fragment.setSubscriptionOnOrderDiscountVisibility(CartPresenter.isSubscriptionOnOrderSelected())
			if (isFromCart()) {
				updateCartItems()
			} else {
				updateDropItems()
			}
			updateSubscribedOrSubscriptionOnOrderDiscount()
			updateDiscountsPrice()
			if (CartPresenter.isSubscriptionOnOrderSelected()) {
				fragment.animateSubscriptionOnOrder()
			}
			updateTerms()
			updatePayButton()
			if (CartPresenter.isSubscriptionOnOrderSelected()) {
				getAnalytics().subscriptionOnOrderCheckoutAddPremiumMembershipChecked(
					getActivity().isDialogShowing(),
					getCheckoutAnalyticsAttributes(),
					getAnalyticsScreenAttributes()
				)
			}
		}
	}

	override fun onAddPremiumMembershipClicked() {
		fragment.setSubscriptionOnOrderAddPremiumMembershipChecked(true)
		onAddPremiumMembershipCheckedChanged()
	}

	private fun onGetDiscountClickedStaff() {
		fragment.setSubscriptionOnOrderAddPremiumMembershipChecked(true)
		CartPresenter.setSubscriptionOnOrderSelected(true)
		updateView()
		updatePayButton()
		requestCheckoutIfRequired()
	}

	override fun onGetDiscountClicked() {
		onGetDiscountClickedStaff()
		getAnalytics().subscriptionOnOrderCheckoutGetDiscountGetClicked()
	}

	override fun onLoseDiscountClicked() {
		getAnalytics().subscriptionOnOrderCheckoutGetDiscountLoseClicked()
		// Losing the discount counts as a dismissal, so the hint may follow.
		onGetDiscountDialogDismissed()
	}

	override fun onGetDiscountDialogDismissed() {
		// The hint is tried at most once per presenter, only under the A/B test and while content
		// is visible. The screen hosting this checkout must not be mid-animation: the main
		// presenter for the store, the weekly drop presenter otherwise.
		if (!isHintSubscriptionOnOrderDialogShown
			&& getAbTest().isHintCheckoutActive()
			&& isContentVisible()
			&& (!isStore() || !presenterMain.isAnimatingScreenMove())
			&& (isStore() || !presenterWeeklyDrop.isAnimatingScreenMove())
		) {
			if (isSubscriptionOnOrderVisible() && !CartPresenter.isSubscriptionOnOrderSelected()) {
				// The hint is shown at most once a day
				if (CommonUtils.getCurrentTimeMillis() - (hintSubscriptionOnOrderDialogLastShownTimePreference.get() as Long) > DateUtils.DAY_IN_MILLIS) {
					isHintSubscriptionOnOrderDialogShown = true
					fragment.showHintSubscriptionOnOrderDialogIfPossible(
						getSubscriptionOnOrderDiscountPossible(),
						App.injector.getCurrency()
					)
					hintSubscriptionOnOrderDialogLastShownTimePreference.set(CommonUtils.getCurrentTimeMillis())
					getAnalytics().hintCheckoutSubscriptionOnOrderDialogShown()
				}
			}
		}
	}

	/**
	 * The discount is selected before payment continues down the path the user chose.
	 */
	override fun onGetDiscountAfterBuyClicked(isOtherMethod: Boolean) {
		onGetDiscountClickedStaff()
		getAnalytics().subscriptionOnOrderCheckoutInstantDiscountGetClicked(isOtherMethod)
		if (isOtherMethod) {
			onPayWithOtherMethodClicked(false)
		} else {
			onPayClickedStaff()
		}
	}

	override fun onLoseDiscountAfterBuyClicked(isOtherMethod: Boolean) {
		getAnalytics().subscriptionOnOrderCheckoutInstantDiscountLoseClicked(isOtherMethod)
		if (isOtherMethod) {
			onPayWithOtherMethodClicked(false)
		} else {
			onPayClickedStaff()
		}
	}

	private fun updateTerms() {
		if (isSubscriptionOnOrderVisible()) {
			if (isPremiumDropSubscription()) {
				// Prices are null while subscription on order is unselected. Premium drop shows
				// both price and full price, other plans only the full price.
				fragment.updateTerms(
					if (CartPresenter.isSubscriptionOnOrderSelected()) getSubscription()!!.price else null,
					if (CartPresenter.isSubscriptionOnOrderSelected()) getSubscription()!!.priceFull else null,
					getSubscriptionCurrency()
				)
			} else {
				fragment.updateTerms(
					if (CartPresenter.isSubscriptionOnOrderSelected()) getSubscription()!!.priceFull else null,
					null,
					getSubscriptionCurrency()
				)
			}
		} else {
			// A bundle shows terms even without subscription on order, using the full price.
			if (isSubscriptionBundleBundle) {
				fragment.updateTerms(
					getSubscription()!!.priceFull,
					null,
					getSubscriptionCurrency(),
					true
				)
			}
		}
	}

	override fun onSubscriptionOnOrderInfoClicked() {
		// Requires a subscription with priceFull and deliveryDiscountPercent, plus a premium
		// discount on the cart or product data. Any of these being null throws.
		CartFragment.Companion.showSubscriptionOnOrderInfoDialog(
			getActivity(),
			getSubscriptionOnOrderDiscountPossible(),
			getSubscription()!!.priceFull!!,
			getSubscriptionCurrency(),
			getSubscription()!!.deliveryDiscountPercent!!.toInt(),
			if (isFromCart()) cartContentForCheckout.data!!.premiumDiscount!! else checkoutForProduct.data!!.cartPremiumDiscount!!,
			App.injector.getCurrency(),
			!CartPresenter.isSubscriptionOnOrderSelected(),
			this
		)
		getAnalytics().subscriptionOnOrderCheckoutInfoDialogShown()
	}

	override fun onSubscriptionOnOrderInfoItemClicked() {
		onSubscriptionOnOrderInfoClicked()
	}
}
