/*
 * Manages the app-wide data models supplied by App.injector. On app start it migrates stored
 * preferences across version upgrades, counts launches and starts several conditional requests. On
 * login, logout, authorization errors, deeplinks or store resets it aborts in-flight requests and
 * clears cached data. The model fields are lateinit and are filled by loadModels, which runs only
 * through onAppCreationFinished, so that call must come before any method that touches them. Edits
 * to persisted values go through a Transaction, either begun and ended here or passed in by the
 * caller, so related changes are committed together.
 */
package me.ralverex.ralverex.features.common.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.FirebaseMessagingService
import me.ralverex.ralverex.features.checkout.model.Cards
import me.ralverex.ralverex.features.checkout.model.Checkout
import me.ralverex.ralverex.features.checkout.model.Stripe
import me.ralverex.ralverex.features.checkout.presenter.CheckoutPresenter
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.presenter.NotificationsPermissionFeature
import me.ralverex.ralverex.features.profile.model.DeliveryAddress
import me.ralverex.ralverex.features.profile.model.Facebook
import me.ralverex.ralverex.features.profile.model.NotificationsPermissionActivateRequest
import me.ralverex.ralverex.features.profile.model.Profile
import me.ralverex.ralverex.features.profile.model.Subscriptions
import me.ralverex.ralverex.features.profile.model.Token
import me.ralverex.ralverex.features.profile.model.Verification
import me.ralverex.ralverex.features.profile.presenter.InviteFriendsOnboardingPresenter
import me.ralverex.ralverex.features.profile.presenter.ProfilePresenter
import me.ralverex.ralverex.features.shop.model.Cart
import me.ralverex.ralverex.features.shop.model.Categories
import me.ralverex.ralverex.features.shop.model.FlashSaleActivateRequest
import me.ralverex.ralverex.features.shop.model.Lifestyle
import me.ralverex.ralverex.features.shop.presenter.CoffeeCardPresenter
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinBonusPointsFeature
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.utils.CommonUtils

class Models {

    /**
     * Besides holding the token model, this field marks whether loadModels has run, via
     * ::token.isInitialized.
     */
    private lateinit var token: Token
    private lateinit var profile: Profile
    private lateinit var facebook: Facebook
    /**
     * Version code of the last build that recorded itself here; -1 means nothing has been recorded
     * yet, i.e. a fresh install.
     */
    private val appVersionCodePreference: PreferenceInterface<Int> =
        App.injector.getIntPreference("appVersionCode",  -1)
    private val appLaunchNumberPreference: PreferenceInterface<Int> =
        App.injector.getIntPreference("appLaunchAmount", 0)
    private lateinit var stripe: Stripe
    private lateinit var deliveryAddress: DeliveryAddress
    private lateinit var cart: Cart
    private lateinit var checkout: Checkout
    private lateinit var cards: Cards
    private lateinit var subscriptions: Subscriptions
    private lateinit var categories: Categories
    private lateinit var weeklyDropProducts: WeeklyDropProducts
    private lateinit var verification: Verification
    private lateinit var flashSaleActivateRequest: FlashSaleActivateRequest
    private lateinit var lifestyle: Lifestyle
    private lateinit var notificationsPermissionActivateRequest: NotificationsPermissionActivateRequest

    /**
     * This is captured once when Models is constructed, so later writes of the version code in
     * onSplashViewCreationStarted do not change it for the rest of the process.
     */
    val isFirstAppLaunch: Boolean =
        appVersionCodePreference.get() == -1

    /**
     * updateData runs first so the lateinit models are loaded and stale preferences are migrated
     * before the requests below. notificationsPermissionActivateRequest is assigned only here, and
     * abortAndClearAuthorizedRequests aborts it, so login, logout and onAuthorizationError require
     * this method to have run.
     */
    fun onAppCreationFinished() {
        updateData()

        // Increment app launch number
        appLaunchNumberPreference.set(appLaunchNumberPreference.get() + 1)

        App.injector.deviceToken.requestRegisterDeviceTokenIfRequired()

        App.injector.acquisition.requestAcquisitionIfRequired()

        notificationsPermissionActivateRequest =
            App.injector.notificationsPermissionActivateRequest
        notificationsPermissionActivateRequest.requestNotificationsPermissionActivateIfRequired()

        App.injector.newFeatures.onAppLaunched()
    }

    /**
     * Each migration block runs when the stored version is at or below its threshold, so the
     * blocks stack. For example, a stored 3300 passes all four checks, while a stored 3380 passes
     * only the 3386 and 3402 checks. Every edit accumulates in one transaction that ti.end()
     * commits at the end.
     */
    private fun updateData() {
        loadModels()
        if (!isFirstAppLaunch) {
            val ti = Transaction.begin()
            // Remove preferences that are no longer used by newer versions
            if (appVersionCodePreference.get() <= 3324) {
                ti
                    .remove("emulateExternalStorageUnmounted")
                    .remove("isShoppingForMyself")
                    .remove("verifyPhoneNumberPhoneStartTime")
                    .remove("lastSentVerifyEmail")
                    .remove("isDailySpinNotificationEnabled")
                    .remove("isDeviceTokenRegistered")
                    .remove("keyboardGiftLinkUrl")
                    .remove("iskeyboardHintShown")
                    .remove("isWeeklyDropDeliveryDelayDialogShown")
            }
            if (appVersionCodePreference.get() <= 3330) {
                ti
                    .remove("referralUserId")
                    .remove("isTutorialCompleted")
                    .remove("birthdaysContacts")
                    .remove("checkoutMessage")
                    .remove("isSurpriseGift")
                    .remove("isCountrySelectorShown")
                    .remove("spinAndWinDailySpinLastStreakDay")
                    .remove("isFacebookBirthdaysRetrieved")
            }
            if (appVersionCodePreference.get() <= 3386) {
                ti
                    .remove("isInviteFriendsNewFeatureShown")
                    .remove("isInviteFriendsOrderToGetBonusPoints")
                    .remove("facebookInvitesFriendsIds")
                    .remove("sendFacebookInvitesRetryCount")
                    .remove("facebookInvitesLastSendTime")
                    .remove("isSmsInvitationsSent")
                    .remove("isInitialSetupCompleted")
                // The old flag's value is copied into the profile new-feature flag before its key
                // is removed, and both steps go into the same transaction.
                val isInviteFriendsProfileOpenedPreference =
                    App.injector.getBooleanPreference("isInviteFriendsProfileOpened", false)
                ProfilePresenter.putProfileNewFeatureOpenedInTransaction(
                    ti, isInviteFriendsProfileOpenedPreference.get())
                ti
                    .remove("isInviteFriendsProfileOpened")
            }
            // Clear cached store data when the half annual trial plan has no monthly price
            if (appVersionCodePreference.get() <= 3402
                    && subscriptions.subscriptionPlans.subscription?.plans?.premiumHalfAnnualTrial
                        ?.let { it.pricePerMonth == null } == true) {
                // The ?.let { } == true chain counts a missing plan anywhere along the path as
                // false. Clearing therefore happens only when the half-annual trial plan exists
                // and its pricePerMonth is null. This relies on loadModels having set
                // subscriptions, cart, checkout and categories.
                cart.clear()
                checkout.clear(true, ti)
                categories.clear()
                subscriptions.clear(false, ti)
            }
            // The stored version is passed on so that this feature's own migration lands in the
            // same transaction before the commit.
            NotificationsPermissionFeature.onAppUpdated(appVersionCodePreference.get(), ti)

            ti.end()
        }
    }

    /**
     * Repeat calls return early once token is set. notificationsPermissionActivateRequest is not
     * fetched here.
     */
    private fun loadModels() {
        if (::token.isInitialized) {
            return
        }

        token = App.injector.token
        profile = App.injector.profile
        facebook = App.injector.facebook
        stripe = App.injector.stripe
        deliveryAddress = App.injector.deliveryAddress
        cart = App.injector.cart
        checkout = App.injector.checkout
        cards = App.injector.cards
        subscriptions = App.injector.subscriptions
        categories = App.injector.categories
        weeklyDropProducts = App.injector.weeklyDropProducts
        verification = App.injector.verification
        flashSaleActivateRequest = App.injector.flashSaleActivateRequest
        lifestyle = App.injector.lifestyle
    }

    /**
     * appInstalled fires only while no version is stored, and appLaunched fires on every call. The
     * stored version is then replaced with the current build whenever the two differ, after which
     * isAppUpdating returns false.
     */
    fun onSplashViewCreationStarted() {
        if (appVersionCodePreference.get() == -1) {
            App.injector.analytics.appInstalled()
        }
        App.injector.analytics.appLaunched()
        if (isAppUpdating()) {
            // App is being installed or updated
            appVersionCodePreference.set(CommonUtils.getVersionCode(App.injector.applicationContext))
        }
    }

    /**
     * Returns true on a fresh install, where the stored -1 never equals a real code, and whenever
     * the stored code differs from the running build in either direction.
     */
    fun isAppUpdating(): Boolean =
            appVersionCodePreference.get() != CommonUtils.getVersionCode(
                    App.injector.applicationContext)

    /**
     * With keepSession true, the token, profile, facebook and logout state and the bonus flags
     * survive. The caller owns the transaction and must end it, yet onAuthorizationChanged
     * notifies listeners and fires requests before that commit.
     */
    fun login(keepSession: Boolean, transaction: TransactionInterface) {
        abortAndClearAuthorizedRequests(true, transaction)
        if (!keepSession) {
            resetBonuses(transaction)
        }
        onAuthorizationChanged()
    }

    /**
     * Clears session and store data and resets bonuses in its own transaction, committing it
     * before listeners are notified, so refreshed views read the cleared state.
     */
    fun logout() {
        val ti = Transaction.begin()
        abortAndClearAuthorizedRequests(false, ti)
        resetBonuses(ti)
        ti.end()
        onAuthorizationChanged()
    }

    /**
     * Only writes into ti: referral and bonus flags become false and the banner and new-feature
     * flags become true. Nothing persists until the owning transaction ends.
     */
    private fun resetBonuses(ti: TransactionInterface) {
        FirebaseMessagingService.putInviteFriendsReferralRegisteredInTransaction(ti, false)
        InviteFriendsOnboardingPresenter.putInviteFriendsRegisterToGetBonusPointsInTransaction(ti,
            false)
        SpinAndWinBonusPointsFeature.resetSpinAndWinBonusPointsInTransaction(ti)
        FirebaseMessagingService.putInviteFriendsReferralRegisteredNotificationOpenedInTransaction(
            ti, false)
        ProfilePresenter.putInviteFriendsProfileBannerClosedInTransaction(ti,
            true)
        ProfilePresenter.putNotificationsPermissionProfileBannerClosedInTransaction(ti, true)
        ProfilePresenter.putSpinAndWinBonusPointsProfileBannerClosedInTransaction(ti,
            true)
        ProfilePresenter.putProfileNewFeatureOpenedInTransaction(ti, true)
    }

    /**
     * Drops the session like logout, but keeps the bonus flags. It uses the overload that opens
     * its own transaction block.
     */
    fun onAuthorizationError() {
        abortAndClearAuthorizedRequests(false)
        onAuthorizationChanged()
    }

    /**
     * Listeners are notified right after the clearing, and then fresh cart content and lifestyle
     * data are requested. Checkout's subscription-on-order visibility is reset to null.
     */
    private fun onAuthorizationChanged() {
        cart.cartContentForCheckout.notifyListeners()
        cart.cartContentForCheckout.requestCartContent()
        CheckoutPresenter.setSubscriptionOnOrderVisibility(null)
        lifestyle.notifyListeners()
        lifestyle.requestLifestyle()
    }

    /**
     * Keeps token and login state, and resets profile and facebook only by aborting them. The
     * delivery address is aborted and cleared only when clearDelivery is true.
     */
    fun abortAndClearIfRequiredRequestsForDeeplink(clearDelivery: Boolean) {
        val ti = Transaction.begin()
        profile.abort()
        facebook.abort()
        if (clearDelivery) {
            deliveryAddress.abort()
            deliveryAddress.clear()
        }
        cart.abort()
        cart.clear()
        checkout.abort()
        checkout.clear(true, ti)
        categories.abort()
        categories.clear()
        subscriptions.abort()
        subscriptions.clear(true, ti)
        verification.abort()
        verification.clear()
        flashSaleActivateRequest.abort()
        flashSaleActivateRequest.clear()
        ti.end()
    }

    /**
     * Transaction.transaction runs the block with the transaction as its receiver, and that
     * transaction is passed on as ti.
     */
    private fun abortAndClearAuthorizedRequests(keepSession: Boolean) {
        Transaction.transaction {
            abortAndClearAuthorizedRequests(keepSession, this)
        }
    }

    /**
     * keepSession decides whether the session group (token, profile, facebook, logout) is aborted
     * and cleared, and it is also forwarded to checkout.clear. Every other model is aborted and
     * then cleared in either case, except notificationsPermissionActivateRequest, which is only
     * aborted.
     */
    private fun abortAndClearAuthorizedRequests(keepSession: Boolean, ti: TransactionInterface) {
        if (!keepSession) {
            token.abort()
            token.clear(ti)
            profile.abort()
            profile.clear(ti)
            facebook.abort()
            facebook.clear(ti)
            App.injector.logout.abort()
            App.injector.logout.clear()
        }

        stripe.abort()
        stripe.clear()
        deliveryAddress.abort()
        deliveryAddress.clear()
        cart.abort()
        cart.clear()
        checkout.abort()
        checkout.clear(keepSession, ti)
        cards.abort()
        cards.clear(false)
        subscriptions.abort()
        subscriptions.clear(false, ti)
        categories.abort()
        categories.clear()
        weeklyDropProducts.abort()
        weeklyDropProducts.clear(ti)
        verification.abort()
        verification.clear()
        flashSaleActivateRequest.abort()
        flashSaleActivateRequest.clear()
        CoffeeCardPresenter.clear(ti)
        notificationsPermissionActivateRequest.abort()
        lifestyle.abort()
        lifestyle.clear()
    }

    /**
     * Resets only the store data: delivery address, cart, checkout and categories. The session,
     * subscriptions and cards are left untouched.
     */
    fun abortAndClearStore() {
        val ti = Transaction.begin()
        deliveryAddress.abort()
        deliveryAddress.clear()
        cart.abort()
        cart.clear()
        checkout.abort()
        checkout.clear(true, ti)
        categories.abort()
        categories.clear()
        ti.end()
    }
}
