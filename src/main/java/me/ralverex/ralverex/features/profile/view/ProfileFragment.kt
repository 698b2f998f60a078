/*
 * Drives the profile screen. ButterKnife binds the views, and createPresenter creates a
 * ProfilePresenter that receives every click handled here. The presenter in turn shows state
 * through the public setters, which switch whole sections and their dividers between VISIBLE and
 * GONE. A scroll listener fades the back button, updateWindowInsets moves content and buttons away
 * from the system bars, and the bonuses banner animates only when hidden through
 * hideBannerBonuses.
 */
package me.ralverex.ralverex.features.profile.view

import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import butterknife.BindView
import butterknife.OnClick

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.math.min

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.profile.presenter.ProfilePresenter
import me.ralverex.ralverex.features.profile.presenter.ProfilePresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

class ProfileFragment : BaseFragment() {
    @BindView(R.id.scroll)
    lateinit var scroll: NestedScrollView
    @BindView(R.id.view_scroll)
    lateinit var viewScroll: ViewGroup
    @BindView(R.id.view_unauthorized)
    lateinit var viewUnauthorized: View
    @BindView(R.id.view_banner_bonuses)
    lateinit var viewBannerBonuses: View
    @BindView(R.id.text_banner_bonuses_title)
    lateinit var textBannerBonusesTitle: TextView
    @BindView(R.id.text_banner_bonuses_description)
    lateinit var textBannerBonusesDescription: TextView
    @BindView(R.id.button_banner_bonuses)
    lateinit var buttonBannerBonuses: Button
    @BindView(R.id.button_banner_bonuses_received_coins_close)
    lateinit var buttonBannerBonusesReceivedCoinsClose: Button
    @BindView(R.id.divider_bonuses_top)
    lateinit var dividerBonusesTop: View
    @BindView(R.id.button_back)
    lateinit var buttonBack: Button
    @BindView(R.id.view_authorized)
    lateinit var viewAuthorized: View
    @BindView(R.id.image_profile)
    lateinit var imageProfile: CircleImageView
    @BindView(R.id.text_name)
    lateinit var textName: TextView
    @BindView(R.id.view_bonus_points)
    lateinit var viewBonusPoints: View
    @BindView(R.id.text_currency)
    lateinit var textCurrency: TextView
    @BindView(R.id.text_bonus_points)
    lateinit var textBonusPoints: TextView
    @BindView(R.id.divider_bonus_points_top)
    lateinit var dividerBonusPoints: View
    @BindView(R.id.text_subscription)
    lateinit var textSubscription: TextView
    @BindView(R.id.divider_subscription_top)
    lateinit var dividerSubscription: View
    @BindView(R.id.text_invite_friends)
    lateinit var textInviteFriends: TextView
    @BindView(R.id.divider_invite_friends)
    lateinit var dividerInviteFriends: View
    @BindView(R.id.button_log_out)
    lateinit var buttonLogOut: Button

    /**
     * The back button fades out over 160dp of scroll, converted to pixels. The application context
     * from App.injector is used, so the value can be computed when the fragment is constructed,
     * before it has a context of its own.
     */
    private val closeButtonAlphaVerticalDistance = CommonUtils.dpToPx(App.injector.applicationContext, 160)
    /**
     * Assigned only in createPresenter, so every click handler below depends on that call having
     * happened first.
     */
    private lateinit var presenter: ProfilePresenterInterface

    override fun getViewContentId(): Int =
        R.id.scroll
    override fun getEnableAppBarLayoutTopMargin(): Boolean =
        true

    /**
     * Restricts the animation to the scroll container, the banner, its top divider and
     * view_buttons. It is started only by hideBannerBonuses.
     */
    private val bannerBonusesTransition: Transition = AutoTransition()
            .addTarget(R.id.view_scroll)
            .addTarget(R.id.view_banner_bonuses)
            .addTarget(R.id.divider_bonuses_top)
            .addTarget(R.id.view_buttons)

    override fun createPresenter(): ProfilePresenterInterface {
        presenter = ProfilePresenter()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        return inflater.inflate(R.layout.profile, container, false) as ViewGroup
    }

    /**
     * Listener registration follows super.onViewBound so that scroll is already bound. The direct
     * updateScroll call sets the button alpha for the current position without waiting for a
     * scroll event.
     */
    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)

        scroll.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ -> updateScroll() })
        updateScroll()
    }

    /**
     * Returns early if the views are not bound yet. Example: at density 2 the distance is 320px,
     * so scrollY 80 gives alpha 1 - 80/320 = 0.75. Any scrollY of 320 or more is capped by min,
     * which gives alpha 0, and the button becomes GONE.
     */
    private fun updateScroll() {
        if (!this::buttonBack.isInitialized) {
            return
        }
        buttonBack.alpha = 1f - min(scroll.scrollY, closeButtonAlphaVerticalDistance).toFloat() / closeButtonAlphaVerticalDistance
        buttonBack.visibility = if (buttonBack.alpha == 0f) View.GONE else View.VISIBLE
    }

    /**
     * The !! calls throw if the activity has no insets yet. The back and log-out buttons sit 4dp
     * below the top inset, while the content gets the top inset and the root view gets the bottom
     * inset.
     */
    override fun updateWindowInsets() {
        viewContent.updateMarginsIfRequired(top = activity.windowInsetTop!!)
        view.updateMarginsIfRequired(bottom = activity.windowInsetBottom!!)
        val marginTop = activity.windowInsetTop!! + CommonUtils.dpToPx(context, 4)
        buttonBack.updateMarginsIfRequired(top = marginTop)
        buttonLogOut.updateMarginsIfRequired(top = marginTop)
    }

    /**
     * Exactly one of the two views is visible for either value of authorized.
     */
    fun setAuthorizedVisibility(authorized: Boolean) {
        viewUnauthorized.visibility = if (!authorized) View.VISIBLE else View.GONE
        viewAuthorized.visibility = if (authorized) View.VISIBLE else View.GONE
    }

    fun setProfilePhoto(profilePhoto: String?) {
        ImageUtils.loadFitUrlCenterCrop(imageProfile, profilePhoto, R.drawable.profile_photo)
    }

    /**
     * name is preferred, and fallbackName is used when name is null or empty. Example: (null,
     * "Alex") shows "Alex". If both are empty, the view is hidden and its old text is left
     * untouched.
     */
    fun setName(name: String?, fallbackName: String?) {
        textName.visibility = if (!name.isNullOrEmpty() || !fallbackName.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (textName.visibility == View.VISIBLE) {
            textName.text = if (!name.isNullOrEmpty()) name else fallbackName
        }
    }

    /**
     * Unlike hideBannerBonuses, this method does not start bannerBonusesTransition. It first
     * passes viewScroll to TransitionUtils.endTransitionsIfPossible and then sets visibility
     * directly.
     */
    fun setBannerBonusesVisibility(visible: Boolean, isReferral: Boolean) {
        TransitionUtils.endTransitionsIfPossible(viewScroll)

        viewBannerBonuses.visibility = if (visible) View.VISIBLE else View.GONE
        // The divider follows the banner's resulting visibility, so the two never disagree.
        dividerBonusesTop.visibility = if (viewBannerBonuses.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // Texts are refreshed only when the banner is shown, so a hidden banner keeps its previous
        // wording. The referral variant hides the close button, which leaves the main button as
        // its only action here.
        if (visible) {
            buttonBannerBonusesReceivedCoinsClose.visibility = if (isReferral) View.GONE else View.VISIBLE
            textBannerBonusesDescription.setText(
                    if (isReferral) R.string.invite_friends_profile_referral_register_description
                    else R.string.invite_friends_profile_received_coins_description)
            buttonBannerBonuses.setText(
                    if (isReferral) R.string.invite_friends_profile_referral_register_register
                    else R.string.invite_friends_profile_received_coins_spend)
        }
    }

    /**
     * The transition is started before the visibility changes, so the changes made just after it
     * fall inside the animation.
     */
    fun hideBannerBonuses() {
        TransitionUtils.beginDelayedTransitionIfPossible(viewScroll, bannerBonusesTransition)

        viewBannerBonuses.visibility = View.GONE
        // This always evaluates to GONE, because the banner was hidden on the previous line.
        dividerBonusesTop.visibility = if (viewBannerBonuses.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    fun setBannerBonusPoints(bonusPoints: Int) {
        // The bonus amount is first formatted by Formatter. It is then substituted as the only
        // argument of the title string, using the default locale.
        textBannerBonusesTitle.text = String.format(getString(R.string.invite_friends_profile_title), Formatter.formatIntegerNumber(bonusPoints))
    }

    fun setInviteFriendsVisibility(visible: Boolean) {
        textInviteFriends.visibility = if (visible) View.VISIBLE else View.GONE
        dividerInviteFriends.visibility = if (textInviteFriends.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * Every click handler follows the same pattern. When checkClick() returns true the click is
     * dropped; otherwise it is forwarded to the presenter method of the same name.
     */
    @OnClick
    fun onLoginClicked() {
        if (checkClick()) {
            return
        }
        presenter.onLoginClicked()
    }

    @OnClick
    fun onSignUpClicked() {
        if (checkClick()) {
            return
        }
        presenter.onSignUpClicked()
    }

    @OnClick
    fun onEditProfileClicked() {
        if (checkClick()) {
            return
        }
        presenter.onEditProfileClicked()
    }

    /**
     * The flag sets the divider, and the section copies the divider's visibility, so both appear
     * or disappear together. setSubscriptionVisibility uses the same pairing.
     */
    fun setBonusPointsVisibility(visible: Boolean) {
        dividerBonusPoints.visibility = if (visible) View.VISIBLE else View.GONE
        viewBonusPoints.visibility = if (dividerBonusPoints.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    fun setSubscriptionVisibility(visible: Boolean) {
        dividerSubscription.visibility = if (visible) View.VISIBLE else View.GONE
        textSubscription.visibility = if (dividerSubscription.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    fun setLogOutVisibility(visible: Boolean) {
        buttonLogOut.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setCurrency(currencyCode: String) {
        textCurrency.text = currencyCode
    }

    /**
     * Uses the same Formatter as the banner title, so both show the number in the same format.
     */
    fun setBonusPoints(bonusPoints: Int) {
        textBonusPoints.text = Formatter.formatIntegerNumber(bonusPoints)
    }

    @OnClick
    fun onInviteFriendsClicked() {
        if (checkClick()) {
            return
        }
        presenter.onInviteFriendsClicked()
    }

    @OnClick
    fun onBonusesBannerButtonClicked() {
        if (checkClick()) {
            return
        }
        presenter.onBonusesBannerButtonClicked()
    }

    @OnClick
    fun onBonusesBannerReceivedCoinsCloseClicked() {
        if (checkClick()) {
            return
        }
        presenter.onBonusesBannerReceivedCoinsCloseClicked()
    }

    @OnClick
    fun onPaymentCardsClicked() {
        if (checkClick()) {
            return
        }
        presenter.onPaymentCardsClicked()
    }

    @OnClick
    fun onOrdersClicked() {
        if (checkClick()) {
            return
        }
        presenter.onOrdersClicked()
    }

    @OnClick
    fun onCurrencyChangeClicked() {
        if (checkClick()) {
            return
        }
        presenter.onCurrencyChangeClicked()
    }

    @OnClick
    fun onFeedbackClicked() {
        if (checkClick()) {
            return
        }
        presenter.onFeedbackClicked()
    }

    @OnClick
    fun onRateUsClicked() {
        if (checkClick()) {
            return
        }
        presenter.onRateUsClicked()
    }

    @OnClick
    fun onSubscriptionClicked() {
        if (checkClick()) {
            return
        }
        presenter.onSubscriptionClicked()
    }

    @OnClick
    fun onAboutClicked() {
        if (checkClick()) {
            return
        }
        presenter.onAboutClicked()
    }

    @OnClick
    fun onTermsClicked() {
        if (checkClick()) {
            return
        }
        presenter.onTermsClicked()
    }

    @OnClick
    fun onBackClicked() {
        if (checkClick()) {
            return
        }
        presenter.onBackClicked()
    }

    @OnClick
    fun onLogOutClicked() {
        if (checkClick()) {
            return
        }
        presenter.onLogOutClicked()
    }

    /**
     * Only the OK button is wired, and it just dismisses the dialog. The presenter is not told
     * when it closes.
     */
    fun showProfileRemovedDialog() {
        val profileRemovedDialog = activity.showDialogApp(R.layout.profile_removed_dialog)
        profileRemovedDialog.findViewById<View>(R.id.button_ok).setOnClickListener { profileRemovedDialog.dismiss() }
    }
}
