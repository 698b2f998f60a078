/*
 * Shows the invite-friends screen: a styled title, three sections that expand and collapse, and
 * invite, login and back buttons whose clicks go to the presenter. Bonus amounts come from
 * App.injector.config and are formatted into the string resources. A global layout listener
 * recomputes each section's collapsed height from its measured title and reapplies the section
 * heights. Window insets become side and bottom padding, and the top inset becomes a margin on the
 * back button, so the content can draw under the status bar.
 */
package me.ralverex.ralverex.features.profile.view

import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import butterknife.BindView
import butterknife.OnClick
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.profile.presenter.InviteFriendsPresenter
import me.ralverex.ralverex.features.profile.presenter.InviteFriendsPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

class InviteFriendsActivity : BaseActivity() {

    @BindView(R.id.view_get_coins)
    lateinit var viewGetCoins: View

    @BindView(R.id.view_spend_coins)
    lateinit var viewSpendCoins: View

    @BindView(R.id.view_earn_coins)
    lateinit var viewEarnCoins: View

    @BindView(R.id.image_get_coins_arrow)
    lateinit var imageGetCoinsArrow: ImageView

    @BindView(R.id.image_spend_coins_arrow)
    lateinit var imageSpendCoinsArrow: View

    @BindView(R.id.image_earn_coins_arrow)
    lateinit var imageEarnCoinsArrow: View

    @BindView(R.id.view_get_coins_title)
    lateinit var viewGetCoinsTitle: View

    @BindView(R.id.view_spend_coins_title)
    lateinit var viewSpendCoinsTitle: View

    @BindView(R.id.view_earn_coins_title)
    lateinit var viewEarnCoinsTitle: View

    @BindView(R.id.text_title)
    lateinit var textTitle: TextView

    @BindView(R.id.text_get_coins_title)
    lateinit var textGetCoinsTitle: TextView

    @BindView(R.id.text_get_coins_both_get_coins)
    lateinit var textGetCoinsBothGetCoins: TextView

    @BindView(R.id.text_spend_coins_description)
    lateinit var textSpendCoinsDescription: TextView

    @BindView(R.id.text_earn_coins_description)
    lateinit var textEarnCoinsDescription: TextView

    @BindView(R.id.text_register_description)
    lateinit var textRegisterDescription: TextView

    @BindView(R.id.button_back)
    lateinit var buttonBack: Button

    @BindView(R.id.button_login)
    lateinit var buttonLogin: Button

    @BindView(R.id.button_invite)
    lateinit var buttonInvite: Button

    /**
     * Assigned only in createPresenter; the click handlers call it, so they rely on that having
     * run first.
     */
    private lateinit var presenter: InviteFriendsPresenterInterface

    /**
     * Each flag records whether its section is open; both the layout listener and the animate
     * methods read it to choose WRAP_CONTENT or the collapsed height.
     */
    private var isGetCoinsExpanded = false
    private var isSpendCoinsExpanded = false
    private var isEarnCoinsExpanded = false

    /**
     * Pixel heights that stay 0 until the first global layout. Each one is dpToPx(32) plus its
     * title's height; for example, if dpToPx gives 64 and the title is 48px tall, the height is
     * 112px.
     */
    private var getCoinsCollapsedHeight = 0
    private var spendCoinsCollapsedHeight = 0
    private var earnCoinsCollapsedHeight = 0

    /**
     * Limits the expand and collapse animation to the views whose bounds move when a section
     * changes height.
     */
    private val expandCollapseTransition: Transition = AutoTransition()
            .addTarget(R.id.view_scroll)
            .addTarget(R.id.view_questions)
            .addTarget(R.id.view_get_coins)
            .addTarget(R.id.view_spend_coins)
            .addTarget(R.id.view_earn_coins)
            .addTarget(R.id.text_android_only)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_friends)
        // The side and bottom insets for system bars, keyboard and cutout become padding. The top
        // inset is stored and applied to the back button instead, so the header can sit under the
        // status bar. Returning CONSUMED keeps child views from applying the insets again.
        ViewCompat.setOnApplyWindowInsetsListener(viewContent) { _, insets ->
            val windowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.displayCutout())
            viewContent.setPadding(windowInsets.left, 0, windowInsets.right, windowInsets.bottom)
            windowInsetTop = windowInsets.top
            updateWindowInsets()
            WindowInsetsCompat.CONSUMED
        }

        // Builds the title from two runs with different text appearances: a small prefix, then a
        // large bold suffix with the registration bonus formatted in.
        textTitle.text = SpannedStringBuilder(context)
                .setTextAppearance(R.style.TextInterMedium_14sp_Black87per).append(R.string.invite_friends_title_prefix).unsetTextAppearance()
                .setTextAppearance(R.style.TextInterBold_32sp_Black87per).append(String.format(getString(R.string.invite_friends_title_suffix), Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForRegistration))).build()

        textGetCoinsTitle.text = String.format(getString(R.string.invite_friends_get_coins_title), Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForRegistration))
        textGetCoinsBothGetCoins.text = String.format(getString(R.string.invite_friends_get_both_get_coins), Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForRegistration))

        // This description formats the percent limit, while the other descriptions use the
        // registration bonus.
        textSpendCoinsDescription.text = String.format(getString(R.string.invite_friends_spend_coins_description), Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsPercentLimit))
        textEarnCoinsDescription.text = String.format(getString(R.string.invite_friends_earn_coins_description), Formatter.formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsForRegistration))

        // Runs after every layout pass, so collapsed heights follow the titles' measured heights
        // (for example after text wraps), and each section is re-sized to match its flag.
        viewContent.viewTreeObserver.addOnGlobalLayoutListener {
            getCoinsCollapsedHeight = CommonUtils.dpToPx(context, 32) + viewGetCoinsTitle.height
            spendCoinsCollapsedHeight = CommonUtils.dpToPx(context, 32) + viewSpendCoinsTitle.height
            earnCoinsCollapsedHeight = CommonUtils.dpToPx(context, 32) + viewEarnCoinsTitle.height

            viewGetCoins.updateHeightIfRequired(if (isGetCoinsExpanded) ViewGroup.LayoutParams.WRAP_CONTENT else getCoinsCollapsedHeight)
            viewSpendCoins.updateHeightIfRequired(if (isSpendCoinsExpanded) ViewGroup.LayoutParams.WRAP_CONTENT else spendCoinsCollapsedHeight)
            viewEarnCoins.updateHeightIfRequired(if (isEarnCoinsExpanded) ViewGroup.LayoutParams.WRAP_CONTENT else earnCoinsCollapsedHeight)
        }

        // Sets the layout flags that let content extend behind the system bars; the inset listener
        // above then supplies the padding.
        setFullscreen()
        onViewCreationFinished()
    }

    override fun createPresenter(): InviteFriendsPresenterInterface {
        presenter = InviteFriendsPresenter()
        return presenter
    }

    private fun updateWindowInsets() {
        // windowInsetTop is assigned in the inset listener just before this call, so the non-null
        // assertion holds on that path. The margin is the inset plus 4dp.
        buttonBack.updateMarginsIfRequired(top = windowInsetTop!! + CommonUtils.dpToPx(context, 4))
    }

    /**
     * Reapplies the fullscreen layout flags each time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            setFullscreen()
        }
    }

    private fun setFullscreen() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    @OnClick
    fun onInviteClicked() {
        // A true result from checkClick drops the click; the same guard is used on every click
        // handler.
        if (checkClick()) return
        presenter.onInviteClicked()
    }

    /**
     * True means the authorized state: the button reads "invite", and the login button and
     * register text are hidden. False shows them, and the button reads "register".
     */
    fun setAuthorizedVisibility(viewsVisibility: Boolean) {
        buttonInvite.setText(if (viewsVisibility) R.string.invite_friends_invite else R.string.invite_friends_register)
        buttonLogin.visibility = if (viewsVisibility) View.GONE else View.VISIBLE
        textRegisterDescription.visibility = if (viewsVisibility) View.GONE else View.VISIBLE
    }

    @OnClick
    fun onLoginClicked() {
        if (checkClick()) return
        presenter.onLoginClicked()
    }

    @OnClick
    fun onBackClicked() {
        if (checkClick()) return
        presenter.onBackClicked()
    }

    @OnClick
    fun onGetCoinsClicked() {
        if (checkClick()) return
        // Toggles the section: open becomes closed and closed becomes open.
        animateGetCoins(!isGetCoinsExpanded)
    }

    private fun animateGetCoins(isExpand: Boolean) {
        // The transition must start before the height change so that the change is animated. The
        // cast requires viewContent to be a ViewGroup.
        TransitionUtils.beginDelayedTransitionIfPossible(viewContent as ViewGroup, expandCollapseTransition)

        isGetCoinsExpanded = isExpand
        viewGetCoins.updateHeightIfRequired(if (isGetCoinsExpanded) ViewGroup.LayoutParams.WRAP_CONTENT else getCoinsCollapsedHeight)
        // The arrow turns 180 degrees when open and back to 0 when closed.
        imageGetCoinsArrow.animate().rotation(if (isExpand) 180f else 0f).start()
    }

    @OnClick
    fun onSpendCoinsClicked() {
        if (checkClick()) return
        animateSpendCoins(!isSpendCoinsExpanded)
    }

    private fun animateSpendCoins(isExpand: Boolean) {
        // Same sequence as animateGetCoins: start the transition, store the flag, set the height,
        // rotate the arrow.
        TransitionUtils.beginDelayedTransitionIfPossible(viewContent as ViewGroup, expandCollapseTransition)

        isSpendCoinsExpanded = isExpand
        viewSpendCoins.updateHeightIfRequired(if (isSpendCoinsExpanded) ViewGroup.LayoutParams.WRAP_CONTENT else spendCoinsCollapsedHeight)
        imageSpendCoinsArrow.animate().rotation(if (isExpand) 180f else 0f).start()
    }

    @OnClick
    fun onEarnCoinsClicked() {
        if (checkClick()) return
        animateEarnCoins(!isEarnCoinsExpanded)
    }

    private fun animateEarnCoins(isExpand: Boolean) {
        // Same sequence again, using the earn section's flag and its collapsed height.
        TransitionUtils.beginDelayedTransitionIfPossible(viewContent as ViewGroup, expandCollapseTransition)

        isEarnCoinsExpanded = isExpand
        viewEarnCoins.updateHeightIfRequired(if (isEarnCoinsExpanded) ViewGroup.LayoutParams.WRAP_CONTENT else earnCoinsCollapsedHeight)
        imageEarnCoinsArrow.animate().rotation(if (isExpand) 180f else 0f).start()
    }
}
