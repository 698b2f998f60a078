/*
 * Drives the profile screen by loading subscriptions and, for a signed-in user, the profile, then
 * repainting the fragment whenever either request changes state. Content counts as loaded only
 * once the subscriptions list exists, and every repaint waits for it. A bonus banner adds up
 * points from invite-friends, notification-permission and spin-and-win sources, gated by three
 * stored "banner closed" flags kept in the companion object. Taps open other activities, start
 * sign-in or sign-up through AuthorizationFeature, or send a logout request whose success repaints
 * the screen. onCreate must run before anything else, because it assigns the lateinit fields and
 * registers the request listeners.
 */
package me.ralverex.ralverex.features.profile.presenter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.FirebaseMessagingService
import me.ralverex.ralverex.features.checkout.view.CardsActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.AuthorizationFeature
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.presenter.RateUsFeature
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.profile.model.Logout
import me.ralverex.ralverex.features.profile.model.Profile
import me.ralverex.ralverex.features.profile.model.SubscriptionsRequest
import me.ralverex.ralverex.features.profile.view.InviteFriendsActivity
import me.ralverex.ralverex.features.profile.view.OrdersActivity
import me.ralverex.ralverex.features.profile.view.ProfileEditActivity
import me.ralverex.ralverex.features.profile.view.ProfileFragment
import me.ralverex.ralverex.features.profile.view.SubscriptionUnsubscribeReviewActivity
import me.ralverex.ralverex.features.shop.view.CurrencyChangeActivity
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinBonusPointsFeature
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class ProfilePresenter : BaseFragmentPresenter(), ProfilePresenterInterface {
  private lateinit var fragment: ProfileFragment
  private lateinit var profile: Profile
  private lateinit var logout: Logout
  private lateinit var subscriptionsRequest: SubscriptionsRequest
  private lateinit var rateUsFeature: RateUsFeature
  private lateinit var authorizationFeature: AuthorizationFeature

  /**
   * Gets the profile, logout and subscriptions requests from the app injector and attaches one
   * listener to each; any other method that ran before this would hit an unset lateinit field.
   */
  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)

    fragment = getFragment() as ProfileFragment
    profile = App.injector.getProfile()
    logout = App.injector.getLogout()
    subscriptionsRequest = App.injector.getSubscriptions().subscriptions
    rateUsFeature = RateUsFeature(this, bundle)
    // Repaints as soon as the user signs in, so the signed-in sections appear without waiting for
    // the next resume.
    authorizationFeature = AuthorizationFeature(this, bundle, object : AuthorizationFeature.Listener() {
      override fun onAuthorized() {
        updateView()
      }
    }, Analytics.Source.Profile)

    registerRequestListener(profile, profileListener)
    registerRequestListener(logout, logoutListener)
    registerRequestListener(subscriptionsRequest, subscriptionsRequestListener)
  }

  /**
   * A loaded but empty list still counts as visible, since only null hides the content.
   */
  override fun isContentVisible(): Boolean {
    return subscriptionsRequest.subscriptions != null
  }

  override fun onBackPressed(): Boolean {
    activity.popFragmentFromStack(true)
    return false
  }

  override fun onBackClicked() {
    activity.popFragmentFromStack(true)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)

    // The currency branch checks only the "storeChanged" extra and ignores resultCode, while the
    // profile-edit branch needs RESULT_OK and "profileRemoved" set to true.
    if (requestCode == Requests.REQUEST_CURRENCY_CHANGE && intent != null && intent.getBooleanExtra("storeChanged", false)) {
      (activityPresenter as MainPresenterInterface).onCurrencyChanged()
    } else if (requestCode == Requests.REQUEST_PROFILE_EDIT && resultCode == Activity.RESULT_OK && intent != null && intent.getBooleanExtra("profileRemoved", false)) {
      fragment.showProfileRemovedDialog()
    }
  }

  /**
   * Skips the request once a list is cached, so repeated onStart calls and successful logouts do
   * not refetch it.
   */
  private fun requestSubscriptionsIfRequired() {
    if (subscriptionsRequest.subscriptions == null) {
      subscriptionsRequest.requestSubscriptions()
    }
  }

  override fun onViewAttached() {
    super.onViewAttached()
    (activity as MainActivity).updateAppBarVisibility(false)
    (activity as MainActivity).updateBottomNavigationBarVisibility(false)

    // Marks the profile's new-feature flag as seen; other code reads it through
    // isProfileNewFeatureOpened.
    isProfileNewFeatureOpenedPreference.set(true)
  }

  override fun onViewDetached() {
    super.onViewDetached()
    // Only the profile and subscriptions listeners are removed here and in onStartActivity; the
    // logout listener is not in either list.
    removeRequestsListeners(false, profile, subscriptionsRequest)
  }

  override fun onStartActivity() {
    super.onStartActivity()
    removeRequestsListeners(false, profile, subscriptionsRequest)
  }

  override fun onLoginClicked() {
    authorizationFeature.onLoginClicked()
  }

  override fun onSignUpClicked() {
    authorizationFeature.onSignUpClicked()
  }

  override fun onEditProfileClicked() {
    startActivityForResult(Intent(context, ProfileEditActivity::class.java), Requests.REQUEST_PROFILE_EDIT)
  }

  override fun onStart() {
    super.onStart()

    requestSubscriptionsIfRequired()

    // The profile is fetched only for signed-in users, matching the authorized checks in
    // updateView that read profile.data with !!.
    if (App.injector.isAuthorized()) {
      profile.requestProfile()
    }
  }

  override fun onResume() {
    super.onResume()
    updateView()
  }

  override fun updateContentVisibility() {
    super.updateContentVisibility()
    // The log-out row needs both loaded content and a signed-in user.
    fragment.setLogOutVisibility(isContentVisible() && App.injector.isAuthorized())
  }

  /**
   * Rebuilds every section from the current request and preference state and returns early until
   * subscriptions have loaded; it runs on resume, on sign-in, on profile and subscription state
   * changes, and after logout succeeds.
   */
  private fun updateView() {
    if (isContentVisible()) {
      val authorized = App.injector.isAuthorized()

      fragment.setAuthorizedVisibility(authorized)

      fragment.setCurrency(App.injector.getCurrencyCode())

      fragment.setBonusPointsVisibility(authorized)

      // The row appears for one or more subscriptions, which onSubscriptionClicked relies on when
      // it reads index 0.
      fragment.setSubscriptionVisibility(subscriptionsRequest.subscriptions!!.isNotEmpty())

      var inviteFriendsExists = false
      val spinAndWinExists: Boolean
      val notificationsEnabledExists: Boolean
      var bonusExists = false
      // bonusExists is set only while at least one of the three banners is still open; a guest
      // always qualifies, while a signed-in user also needs a non-zero bonus balance from the
      // loaded profile.
      if (!isInviteFriendsProfileBannerClosedPreference.get() ||
          !isNotificationsPermissionProfileBannerClosedPreference.get() ||
          !isSpinAndWinBonusPointsProfileBannerClosedPreference.get()) {
        if (authorized) {
          val data = profile.data!!
          bonusExists = data.bonusPoints != 0
        } else {
          bonusExists = true
        }
      }

      // Invite friends also needs the remote config switch, plus either a registered referral or
      // the onboarding's register-for-bonus state.
      if (bonusExists && App.injector.getConfig().inviteFriends.isEnabled) {
        inviteFriendsExists = FirebaseMessagingService.isInviteFriendsReferralRegistered() ||
            InviteFriendsOnboardingPresenter.isInviteFriendsRegisterToGetBonusPoints()
      }
      notificationsEnabledExists = bonusExists && App.injector.getNotificationsPermissionActivateRequest().isActivatedSuccessfully == true
      spinAndWinExists = bonusExists && SpinAndWinBonusPointsFeature.spinAndWinBonusPointsExists
      // Each source that exists adds its points, so invite friends worth 50 and notifications
      // worth 20 with no spin-and-win give a banner total of 70.
      val isExists: Boolean = inviteFriendsExists || notificationsEnabledExists || spinAndWinExists
      // The second argument tells the fragment whether to show the guest variant of the banner.
      fragment.setBannerBonusesVisibility(isExists, !authorized)
      if (isExists) {
        var bonusPoints = 0
        if (inviteFriendsExists) {
          bonusPoints += App.injector.getConfig().bonusPoints.bonusPointsForRegistration
        }
        if (notificationsEnabledExists) {
          bonusPoints += App.injector.getConfig().bonusPoints.bonusPointsForNotificationsPermission
        }
        if (spinAndWinExists) {
          // The !! expects spinAndWinBonusPointsExists being true to mean a non-null amount is
          // available.
          bonusPoints += SpinAndWinBonusPointsFeature.getSpinAndWinBonusPoints()!!
        }
        fragment.setBannerBonusPoints(bonusPoints)
        // Analytics gets the combined invite flag together with its two raw inputs, so it can tell
        // which one made the invite part qualify.
        analytics.profileBannerBonusesShown(
            inviteFriendsExists,
            FirebaseMessagingService.isInviteFriendsReferralRegistered(),
            InviteFriendsOnboardingPresenter.isInviteFriendsRegisterToGetBonusPoints(),
            notificationsEnabledExists,
            spinAndWinExists,
            authorized
        )
      }

      // This row follows only the config switch, independent of whether the banner is shown.
      fragment.setInviteFriendsVisibility(App.injector.getConfig().inviteFriends.isEnabled)

      if (authorized) {
        val data = profile.data!!

        fragment.setProfilePhoto(data.imageUrl)

        // Joins the non-empty parts with a space, so first name F with last name L gives "F L", F
        // alone gives "F", L alone gives "L", and both empty leave userName null.
        var userName: String? = null
        val firstName: String? = data.firstName
        if (!(firstName.isNullOrEmpty() && data.lastName.isNullOrEmpty())) {
          userName = if (!firstName.isNullOrEmpty()) {
            if (!data.lastName.isNullOrEmpty()) {
              data.firstName + " " + data.lastName
            } else {
              data.firstName
            }
          } else {
            data.lastName
          }
        }

        var login: String? = null
        val username = data.username
        // A username u is shown as "@u"; a null or empty username leaves login null.
        if (!username.isNullOrEmpty()) {
          login = "@" + data.username
        }

        fragment.setName(userName, login)

        fragment.setBonusPoints(data.bonusPoints)
      }
    }
  }

  override fun updateProgressVisibility() {
    super.updateProgressVisibility()

    // Only the subscriptions request drives the initial full-screen progress, because content
    // depends on it alone.
    setInitialProgressVisibility(subscriptionsRequest.isUpdating)
  }

  override fun isProgressDialogSmallVisible(): Boolean {
    // The small progress dialog is shown only while a logout request is in flight.
    return logout.isUpdating
  }

  /**
   * Repaints whenever the profile request changes state, including when the first response arrives
   * after onStart.
   */
  private val profileListener = object : RequestBase.Listener {
    override fun onStateUpdated() {
      updateView()
    }
  }

  override fun onInviteFriendsClicked() {
    startActivity(Intent(context, InviteFriendsActivity::class.java))
  }

  /**
   * A signed-in user closes all three banner flags in one transaction and then goes to the main
   * presenter's spend flow; a guest is sent to sign-up and the flags stay as they are.
   */
  override fun onBonusesBannerButtonClicked() {
    val isAuthorized = App.injector.isAuthorized()
    if (isAuthorized) {
      Transaction.transaction {
        putInviteFriendsProfileBannerClosedInTransaction(this, true)
        putNotificationsPermissionProfileBannerClosedInTransaction(this, true)
        putSpinAndWinBonusPointsProfileBannerClosedInTransaction(this, true)
      }

      (activityPresenter as MainPresenterInterface).onProfileSpendClicked()
    } else {
      authorizationFeature.onSignUpClicked()
    }
  }

  /**
   * Writing all three flags together makes the banner condition in updateView false for every
   * source, and hideBannerBonuses removes the banner now without a full repaint.
   */
  override fun onBonusesBannerReceivedCoinsCloseClicked() {
    Transaction.transaction {
      putInviteFriendsProfileBannerClosedInTransaction(this, true)
      putNotificationsPermissionProfileBannerClosedInTransaction(this, true)
      putSpinAndWinBonusPointsProfileBannerClosedInTransaction(this, true)
    }

    fragment.hideBannerBonuses()
  }

  override fun onPaymentCardsClicked() {
    startActivity(Intent(context, CardsActivity::class.java))
  }

  override fun onOrdersClicked() {
    startActivity(Intent(context, OrdersActivity::class.java))
  }

  override fun onCurrencyChangeClicked() {
    startActivityForResult(Intent(context, CurrencyChangeActivity::class.java), Requests.REQUEST_CURRENCY_CHANGE)
  }

  override fun onFeedbackClicked() {
    CommonUtils.sendFeedbackEmail(this)
  }

  override fun onRateUsClicked() {
    rateUsFeature.showRateUsDialog(true, Analytics.RatingSource.Profile)
  }

  /**
   * Uses only the first subscription; the price extras are added only when an unsubscription trial
   * exists with monthsCount exactly 3, so otherwise the review screen receives just the id and end
   * time.
   */
  override fun onSubscriptionClicked() {
    val subscription = subscriptionsRequest.subscriptions!![0]
    val intent = Intent(context, SubscriptionUnsubscribeReviewActivity::class.java)
        .putExtra("subscriptionId", subscription.id)
        .putExtra("subscriptionEndTime", subscription.endTime)
    if (subscription.unsubscriptionTrial != null && subscription.unsubscriptionTrial!!.monthsCount == 3) {
      intent
          .putExtra("subscriptionPricePerMonth", subscription.pricePerMonth)
          .putExtra("subscriptionPriceSaved", subscription.unsubscriptionTrial!!.priceSaved)
          .putExtra("subscriptionCurrencyCode", subscription.currencyCode)
    }
    startActivityForResult(intent, Requests.REQUEST_SUBSCRIPTION_UNSUBSCRIBE)

    analytics.profileUnsubscribeClicked(subscription.name, subscription.currencyCode)
  }

  override fun onAboutClicked() {
    // If no installed app handles ACTION_VIEW for this address, the ActivityNotFoundException is
    // caught and the tap has no effect.
    val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://about.example"))
    try {
      startActivity(i)
    } catch (e: ActivityNotFoundException) {
      // Do nothing
    }
  }

  override fun onTermsClicked() {
    CommonUtils.openTerms(this)
  }

  override fun onLogOutClicked() {
    logout.requestLogout()
  }

  /**
   * On success, application logout runs first, then subscriptions are fetched if none are cached,
   * and finally the view is repainted.
   */
  private val logoutListener = object : RequestBase.Listener {
    override fun onStateUpdatedWithoutError() {
      application.logout(true)
      requestSubscriptionsIfRequired()
      updateView()
    }

    override fun onError(error: RequestError) {
      // On a network error the snackbar's retry sends the same logout request again.
      fragment.showErrorSnackBarWithRetryOnNetworkError(error) { logout.requestLogout() }
    }

    override fun updateProgress() {
      // Goes through updateProgressVisibility, which reads isProgressDialogSmallVisible and so
      // follows logout.isUpdating.
      updateProgressVisibility()
    }
  }

  private val subscriptionsRequestListener = object : RequestBase.Listener {
    override fun onStateUpdated() {
      updateView()
    }

    override fun onError(error: RequestError) {
      fragment.showErrorSnackBarWithRetryOnNetworkError(error) { subscriptionsRequest.requestSubscriptions() }
    }

    override fun updateProgress() {
      // Content and progress are refreshed together, since both content visibility and initial
      // progress depend on this request.
      updateContentAndProgressVisibility()
    }
  }

  /**
   * The preferences are shared by every presenter instance, and the put helpers only stage writes
   * in a transaction the caller supplies, so other code can change these flags in the same commit
   * as its own writes.
   */
  companion object {
    private val isInviteFriendsProfileBannerClosedPreference: PreferenceInterface<Boolean> = App.injector.getBooleanPreference("isInviteFriendsProfileBannerClosed", true)
    private val isNotificationsPermissionProfileBannerClosedPreference: PreferenceInterface<Boolean> = App.injector.getBooleanPreference("isNotificationsPermissionProfileBannerClosed", true)
    private val isSpinAndWinBonusPointsProfileBannerClosedPreference: PreferenceInterface<Boolean> = App.injector.getBooleanPreference("isSpinAndWinBonusPointsProfileBannerClosed", true)
    private val isProfileNewFeatureOpenedPreference: PreferenceInterface<Boolean> = App.injector.getBooleanPreference("isProfileNewFeatureOpened", false)

    fun putInviteFriendsProfileBannerClosedInTransaction(transaction: TransactionInterface, value: Boolean) {
      transaction.put(isInviteFriendsProfileBannerClosedPreference, value)
    }

    fun putNotificationsPermissionProfileBannerClosedInTransaction(transaction: TransactionInterface, value: Boolean) {
      transaction.put(isNotificationsPermissionProfileBannerClosedPreference, value)
    }

    fun putSpinAndWinBonusPointsProfileBannerClosedInTransaction(transaction: TransactionInterface, value: Boolean) {
      transaction.put(isSpinAndWinBonusPointsProfileBannerClosedPreference, value)
    }

    fun isProfileNewFeatureOpened(): Boolean {
      return isProfileNewFeatureOpenedPreference.get()
    }

    fun putProfileNewFeatureOpenedInTransaction(transaction: TransactionInterface, value: Boolean) {
      transaction.put(isProfileNewFeatureOpenedPreference, value)
    }
  }
}
