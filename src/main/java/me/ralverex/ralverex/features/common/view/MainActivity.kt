/*
 * Runs the main screen: a content area above a bottom navigation bar whose tab highlight and
 * single optional promo button are set by the presenter. Taps on the bar are passed to the
 * presenter after a checkClick() gate, and the presenter answers through the public methods here,
 * such as selectTab, setInviteFriendsOrSubscribeButton, the cart hint and the dialog helpers. One
 * insets listener stores the top and bottom insets in inherited fields, notifies the presenter,
 * then applies them to the app bar padding, the bar's bottom spacer and the cart hint. The
 * presenter field is assigned only in createPresenter, and the handlers, the insets listener and
 * updateTab all read it.
 */
package me.ralverex.ralverex.features.common.view

import android.animation.Animator
import android.os.Bundle
import android.transition.AutoTransition
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import butterknife.BindView
import butterknife.OnClick

import com.airbnb.lottie.LottieAnimationView

import java.math.BigDecimal

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.presenter.MainPresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.shop.view.ProductCountBadgeCircleView

class MainActivity: BaseActivity() {

  //region Enums
  enum class Tab {
    Home,
    Cart,
    CoffeeCard,
    Catalog,
    SubscriptionLifetime,
    Lifestyle
  }

  /**
   * Chooses which single promo slot the bar shows; None hides every slot, and Subscribe resolves
   * to either the lifetime or the regular subscribe view depending on the A/B flag.
   */
  enum class InviteFriendsOrSubscribeButton {
    CoffeeCard,
    InviteFriends,
    Subscribe,
    SubscriptionBundle,
    Lifestyle,
    None
  }
  //endregion

  //region Variables
  private lateinit var presenter: MainPresenterInterface

  /**
   * AutoTransition fades and moves only these targets, so visibility swaps in
   * setInviteFriendsOrSubscribeButton animate just the bar content and its buttons.
   */
  private val bottomNavigationBarContentTransition = AutoTransition()
    .addTarget(R.id.view_bottom_navigation_bar_content)
    .addTarget(R.id.view_weekly_drop)
    .addTarget(R.id.view_home)
    .addTarget(R.id.view_cart)
    .addTarget(R.id.view_catalog)
    .addTarget(R.id.view_coffee_card)
    .addTarget(R.id.view_invite_friends)
    .addTarget(R.id.view_subscribe)
    .addTarget(R.id.view_subscribe_lifetime)
    .addTarget(R.id.view_subscription_bundle)
    .addTarget(R.id.view_lifestyle)

  @BindView(R.id.view_bottom_navigation_bar)
  lateinit var viewBottomNavigationBar: ViewGroup

  @BindView(R.id.view_bottom_navigation_bar_content)
  lateinit var viewBottomNavigationBarContent: ViewGroup

  /**
   * Spacer under the bar whose height is set to the bottom inset in updateWindowInsets.
   */
  @BindView(R.id.view_bottom_navigation_bar_bottom)
  lateinit var viewBottomNavigationBarBottom: View

  @BindView(R.id.text_home)
  lateinit var textHome: TextView

  @BindView(R.id.text_cart)
  lateinit var textCart: TextView

  @BindView(R.id.text_catalog)
  lateinit var textCatalog: TextView

  @BindView(R.id.text_coffee_card)
  lateinit var textCoffeeCard: TextView

  /**
   * Separate view from the bar, so updateBottomNavigationBarVisibility hides it explicitly along
   * with the bar.
   */
  @BindView(R.id.view_cart_product_count)
  lateinit var viewCartProductCount: ProductCountBadgeCircleView

  @BindView(R.id.view_coffee_card)
  lateinit var viewCoffeeCard: View

  @BindView(R.id.view_invite_friends)
  lateinit var viewInviteFriends: View

  @BindView(R.id.view_cart_dim)
  lateinit var viewCartDim: CartHintView

  @BindView(R.id.view_content_fragments)
  lateinit var viewContentFragments: View

  @BindView(R.id.view_confetti)
  lateinit var viewConfetti: LottieAnimationView

  @BindView(R.id.view_subscribe_lifetime)
  lateinit var viewSubscribeLifetime: View

  @BindView(R.id.image_subscribe_lifetime_new_feature)
  lateinit var imageSubscribeLifetimeNewFeature: ImageView

  @BindView(R.id.text_subscribe_lifetime)
  lateinit var textSubscribeLifetime: TextView

  @BindView(R.id.view_subscribe)
  lateinit var viewSubscribe: View

  @BindView(R.id.view_subscription_bundle)
  lateinit var viewSubscriptionBundle: View

  @BindView(R.id.text_subscription_bundle)
  lateinit var textSubscriptionBundle: TextView

  @BindView(R.id.image_subscription_bundle_new_feature)
  lateinit var imageSubscriptionBundleNewFeature: ImageView

  @BindView(R.id.view_lifestyle)
  lateinit var viewLifestyle: View

  @BindView(R.id.text_lifestyle)
  lateinit var textLifestyle: TextView
  //endregion

  //region Lifecycle
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.main)

    // The lambda calls presenter, so createPresenter must have run before insets are dispatched,
    // or the lateinit access throws.
    ViewCompat.setOnApplyWindowInsetsListener(viewContent) { _, windowInsets ->
      val systemBars = windowInsets.getInsets(
        WindowInsetsCompat.Type.systemBars()
        or WindowInsetsCompat.Type.ime()
        or WindowInsetsCompat.Type.displayCutout()
      )
      // Only side insets become padding; top and bottom are applied later to the app bar and the
      // bar spacer instead.
      viewContent.setPadding(systemBars.left, 0, systemBars.right, 0)

      windowInsetTop = systemBars.top
      windowInsetBottom = systemBars.bottom

      displayCutoutTop = windowInsets.displayCutout?.safeInsetTop
      // The stored insets are set before the presenter is notified, so it can read fresh values.
      presenter.onApplyWindowInsetsFinished()
      updateWindowInsets()

      // Returning CONSUMED stops these insets from being passed down to child views.
      WindowInsetsCompat.CONSUMED
    }

    setSystemUi(false, true)

    viewConfetti.setFailureListener { }

    if (
      abTest.isStorePaywallActive
    ) {
      // Under the store paywall test the Home tab shows a different top icon; updateTab later
      // tints whatever top drawable is present.
      textHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_navigation_home_new, 0, 0)
    }

    onViewCreationFinished()
  }

  override fun createPresenter(): MainPresenterInterface {
    presenter = MainPresenter()
    return presenter
  }

  private fun updateWindowInsets() {
    // The !! holds when called from the insets listener, which assigns both fields just before; a
    // call before the first insets would throw.
    appBarLayout.updatePaddingsIfRequired(top = windowInsetTop!!)
    viewBottomNavigationBarBottom.updateHeightIfRequired(windowInsetBottom!!)
    viewCartDim.updateBottomInset(windowInsetBottom!!)
  }
  //endregion

  //region Events
  @OnClick(R.id.view_weekly_drop)
  fun onWeeklyDropClicked() {
    // When checkClick() returns true the tap is dropped and the presenter is not called; every bar
    // handler below follows the same gate.
    if (checkClick()) return
    presenter.onWeeklyDropClicked()
  }

  @OnClick(R.id.view_home)
  fun onHomeClicked() {
    if (checkClick()) return
    presenter.onHomeClicked(true)
  }

  @OnClick(R.id.view_cart)
  fun onCartClicked() {
    if (checkClick()) return
    presenter.onCartClicked(true)
  }

  @OnClick(R.id.view_catalog)
  fun onCatalogClicked() {
    if (checkClick()) return
    presenter.onCatalogClicked()
  }

  @OnClick(R.id.view_lifestyle)
  fun onLifestyleClicked() {
    if (checkClick()) return
    presenter.onLifestyleClicked(true)
  }

  @OnClick(R.id.view_coffee_card)
  fun onCoffeeCardClicked() {
    if (checkClick()) return
    presenter.onCoffeeCardClicked(true)
  }

  @OnClick(R.id.view_invite_friends)
  fun onInviteFriendsClicked() {
    if (checkClick()) return
    presenter.onInviteFriendsClicked()
  }

  @OnClick(R.id.view_subscribe_lifetime)
  fun onSubscribeClicked() {
    if (checkClick()) return

    // The new-feature badge is hidden locally on the first tap, before the presenter reacts.
    imageSubscribeLifetimeNewFeature.visibility = View.GONE

    presenter.onSubscribeClicked()
  }

  @OnClick(R.id.view_subscription_bundle)
  fun onSubscriptionBundleClicked() {
    if (checkClick()) return

    imageSubscriptionBundleNewFeature.visibility = View.GONE

    presenter.onSubscriptionBundleClicked()
  }

  @OnClick(R.id.view_cart_dim)
  fun onCartDimClicked() {
    // Unlike the bar taps, this has no checkClick() gate; the hint fades out, then the presenter
    // is told.
    setCartDimVisibility(false)
    presenter.onCartDimHidden()
  }
  //endregion

  //region Public
  fun selectTab(tab: Tab) {
    // Every tab is refreshed, not just the new one, so the previous selection loses its highlight
    // in the same call.
    updateTab(Tab.Home, tab == Tab.Home)
    updateTab(Tab.Cart, tab == Tab.Cart)
    updateTab(Tab.Catalog, tab == Tab.Catalog)
    updateTab(Tab.CoffeeCard, tab == Tab.CoffeeCard)
    updateTab(Tab.SubscriptionLifetime, tab == Tab.SubscriptionLifetime)
    updateTab(Tab.Lifestyle, tab == Tab.Lifestyle)
  }

  fun setCartDimVisibility(visible: Boolean) {
    if (visible) {
      // Cancelling a running fade-out matters: its end action would otherwise set GONE after the
      // view was just shown.
      viewCartDim.animate().cancel()
      viewCartDim.visibility = View.VISIBLE
      viewCartDim.alpha = 1f
    }
    else {
      // Hiding only animates when currently VISIBLE; during the 100 ms fade the view still counts
      // as visible, and it turns GONE only when the fade ends normally.
      if (isCartDimVisible()) {
        viewCartDim.animate()
          .alpha(0f)
          .setDuration(100)
          .withEndAction {
            viewCartDim.visibility = View.GONE
          }
      }
    }
  }

  fun isCartDimVisible() = viewCartDim.visibility == View.VISIBLE

  fun setSubscriptionBundlePrice(price: BigDecimal, currency: Currency) {
    textSubscriptionBundle.text = Formatter.formatPrice(price, currency)
  }

  fun setInviteFriendsOrSubscribeButton(inviteFriendsOrSubscribeButton: InviteFriendsOrSubscribeButton, animate: Boolean = true) {
    if (animate) {
      // Any running transition is ended first so the new one starts from settled layout instead of
      // mid-animation.
      TransitionUtils.endTransitionsIfPossible(viewBottomNavigationBarContent)
      TransitionUtils.beginDelayedTransitionIfPossible(viewBottomNavigationBarContent, bottomNavigationBarContentTransition)
    }

    viewCoffeeCard.visibility = if (inviteFriendsOrSubscribeButton == InviteFriendsOrSubscribeButton.CoffeeCard) View.VISIBLE else View.GONE
    viewInviteFriends.visibility = if (inviteFriendsOrSubscribeButton == InviteFriendsOrSubscribeButton.InviteFriends) View.VISIBLE else View.GONE
    // Example: Subscribe with isLifetimeSubscriptionActive true shows only the lifetime view; with
    // it false, only the regular subscribe view appears.
    viewSubscribeLifetime.visibility = if (abTest.isLifetimeSubscriptionActive && inviteFriendsOrSubscribeButton == InviteFriendsOrSubscribeButton.Subscribe) View.VISIBLE else View.GONE
    viewSubscribe.visibility = if (!abTest.isLifetimeSubscriptionActive && inviteFriendsOrSubscribeButton == InviteFriendsOrSubscribeButton.Subscribe) View.VISIBLE else View.GONE
    viewSubscriptionBundle.visibility = if (inviteFriendsOrSubscribeButton == InviteFriendsOrSubscribeButton.SubscriptionBundle) View.VISIBLE else View.GONE
    viewLifestyle.visibility = if (inviteFriendsOrSubscribeButton == InviteFriendsOrSubscribeButton.Lifestyle) View.VISIBLE else View.GONE
  }

  fun updateAppBarVisibility(visible: Boolean) {
    appBarLayout.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun updateBottomNavigationBarVisibility(visible: Boolean) {
    viewBottomNavigationBar.visibility = if (visible) View.VISIBLE else View.GONE
    viewCartProductCount.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun updateBottomNavigationBarElevation(resume: Boolean) {
    // Full elevation from the dimension resource when resume is true, otherwise flat at 0.
    viewBottomNavigationBar.elevation =
      if (resume) {
        resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_elevation).toFloat()
      }
      else {
        0f
      }
  }

  fun animateConfetti() {
    // Cancelling first lets repeated calls restart the confetti from the start rather than
    // overlap.
    viewConfetti.cancelAnimation()
    viewConfetti.visibility = View.VISIBLE
    // A new listener is added on each call; it hides the view only when the listener's
    // onAnimationEndWithoutCancel fires.
    viewConfetti.addAnimatorListener(object: UpdateListener() {
      override fun onAnimationEndWithoutCancel(animation: Animator) {
        viewConfetti.visibility = View.GONE
      }
    })
    viewConfetti.playAnimation()
  }

  fun showInviteFriendsOnboardingDialog() {
    // Set before dismiss() in the spend handler, so the lambda handed to showDialogApp, if it runs
    // on that dismissal, skips the dismissed callback and only the spend callback reaches the
    // presenter.
    var isSpendClicked = false

    val dialog = showDialogApp(R.layout.invite_friends_onboarding_dialog) {
      if (!isSpendClicked) {
        presenter.onInviteFriendsOnboardingDialogDismissed()
      }
    }
    // The title string takes one format argument, filled with the registration bonus points
    // formatted as an integer.
    dialog.findViewById<TextView>(R.id.text_title).text = getString(R.string.invite_friends_onboarding_dialog_title).format(
      Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForRegistration)
    )
    dialog.findViewById<View>(R.id.button_spend).setOnClickListener {
      isSpendClicked = true
      dialog.dismiss()
      presenter.onInviteFriendsOnboardingSpendClicked()
    }
    dialog.findViewById<View>(R.id.button_close).setOnClickListener {
      dialog.dismiss()
    }
  }

  fun showInviteFriendsReferralRegisteredDialog() {
    // Same flag pattern as the onboarding dialog: spend suppresses the dismissed notification.
    var isSpendClicked = false

    val dialog = showDialogApp(R.layout.invite_friends_referral_registered_dialog) {
      if (!isSpendClicked) {
        presenter.onInviteFriendsReferralRegisteredDialogDismissed()
      }
    }
    dialog.findViewById<TextView>(R.id.text_description).text = getString(R.string.invite_friends_referral_registered_dialog_description).format(
      Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForRegistration)
    )
    dialog.findViewById<View>(R.id.button_spend).setOnClickListener {
      isSpendClicked = true
      dialog.dismiss()
      presenter.onInviteFriendsReferralRegisteredSpendClicked()
    }
    dialog.findViewById<View>(R.id.button_close).setOnClickListener {
      dialog.dismiss()
    }
  }

  fun showSubscriptionInAppSuccessDialog() {
    val dialog = showDialogApp(R.layout.subscription_premium_in_app_success_dialog)
    dialog.findViewById<View>(R.id.button_ok).setOnClickListener {
      dialog.dismiss()
    }
  }
  //endregion

  //region Private
  private fun updateTab(tab: Tab, selected: Boolean) {
    // The when covers all six Tab values, so adding a value forces a branch here.
    val textView = when (tab) {
      Tab.Home             -> textHome
      Tab.Cart             -> textCart
      Tab.CoffeeCard       -> textCoffeeCard
      Tab.Catalog          -> textCatalog
      Tab.SubscriptionLifetime -> textSubscribeLifetime
      Tab.Lifestyle               -> textLifestyle
    }

    if (selected) {
      if (tab == Tab.Lifestyle) {
        // Comparing with true also covers a nullable result, so null is treated as not subscribed.
        if (presenter.isLifestyleSubscribed() == true) {
          textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_navigation_lifestyle_selected, 0, 0)
        }
        else {
          textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_navigation_lifestyle, 0, 0)

          // compoundDrawables[1] is the top drawable; mutate() keeps the tint and alpha from
          // changing other views that share the same drawable state.
          textView.compoundDrawables[1].mutate().apply {
            setTint(ContextCompat.getColor(context, R.color.blue31))
            alpha = 0xff
          }
        }
      }
      else {
        // Non-Lifestyle tabs keep their layout icon and rely on the layout having a top drawable,
        // which is indexed here without a null check.
        textView.compoundDrawables[1].mutate().apply {
          setTint(ContextCompat.getColor(context, R.color.blue31))
          alpha = 0xff
        }
      }
    }
    else {
      if (tab == Tab.Lifestyle) {
        if (presenter.isLifestyleSubscribed() == true) {
          // A subscribed Lifestyle tab keeps the selected icon even when unselected but is dimmed
          // with a black tint at alpha 0x33.
          textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_navigation_lifestyle_selected, 0, 0)

          textView.compoundDrawables[1].mutate().apply {
            setTint(ContextCompat.getColor(context, R.color.black))
            alpha = 0x33
          }
        }
        else {
          textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_navigation_lifestyle, 0, 0)

          textView.compoundDrawables[1].mutate().apply {
            alpha = 0x33
          }
        }
      }
      else {
        textView.compoundDrawables[1].mutate().apply {
          // Clearing the tint undoes the blue applied when the tab was selected, and alpha 0x33
          // dims it.
          setTintList(null)
          alpha = 0x33
        }
      }
    }

    // Text colour follows selection in every branch: blue31 when selected, black_30per otherwise.
    textView.setTextColor(ContextCompat.getColor(context, if (selected) R.color.blue31 else R.color.black_30per))
  }
  //endregion
}
