/*
 * Builds the invite onboarding page from the configured bonus values and a presenter. onCreate
 * formats the title and three step texts, then shows the steps in a horizontal list that snaps one
 * page at a time. The three indicator dots move to the page that comes to rest. The register and
 * close buttons, wired by ButterKnife's OnClick, pass their clicks to the presenter created in
 * createPresenter.
 */
package me.ralverex.ralverex.features.profile.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.OnClick
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.profile.presenter.InviteFriendsOnboardingPresenter
import me.ralverex.ralverex.features.profile.presenter.InviteFriendsOnboardingPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

/**
 * Shown to a user who opened a friend's invite link: three steps swiped one page at a time, with
 * an indicator per step, and a button to register for the bonus points.
 */
class InviteFriendsOnboardingActivity : BaseActivity() {

    @BindView(R.id.text_title) lateinit var textTitle: TextView
    @BindView(R.id.list_steps) lateinit var listSteps: RecyclerView
    @BindView(R.id.view_indicator_0) lateinit var viewIndicator0: View
    @BindView(R.id.view_indicator_1) lateinit var viewIndicator1: View
    @BindView(R.id.view_indicator_2) lateinit var viewIndicator2: View

    private lateinit var presenter: InviteFriendsOnboardingPresenterInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_friends_onboarding)

        val bonusPoints = App.injector.config.bonusPoints
        // The title's placeholder takes the registration bonus, as formatted by
        // Formatter.formatIntegerNumber.
        textTitle.text = String.format(getString(R.string.invite_friends_get_coins_title), Formatter.formatIntegerNumber(bonusPoints.bonusPointsForRegistration))

        // The step texts, in page order. The first and third use the registration bonus and the
        // second uses the percent limit, each run through formatIntegerNumber.
        val steps = listOf(
            String.format(getString(R.string.invite_friends_get_both_get_coins), Formatter.formatIntegerNumber(bonusPoints.bonusPointsForRegistration)),
            String.format(getString(R.string.invite_friends_spend_coins_description), Formatter.formatIntegerNumber(bonusPoints.bonusPointsPercentLimit)),
            String.format(getString(R.string.invite_friends_earn_coins_description), Formatter.formatIntegerNumber(bonusPoints.bonusPointsForRegistration))
        )
        // Horizontal and not reversed, so position 0 is the leftmost step.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        listSteps.layoutManager = layoutManager
        listSteps.adapter = StepsAdapter(steps)
        // One step per swipe; the indicator follows the step that settles.
        PagerSnapHelper().attachToRecyclerView(listSteps)
        listSteps.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The list is read only once it settles, so the dot does not pass through pages
                // during a swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // While no page is fully in view this is NO_POSITION, and the dot stays where
                    // it was.
                    val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                    if (position != RecyclerView.NO_POSITION) {
                        selectIndicator(position)
                    }
                }
            }
        })
        // The scroll listener first fires on a scroll, so the first dot is marked here by hand.
        selectIndicator(0)

        onViewCreationFinished()
    }

    override fun createPresenter(): InviteFriendsOnboardingPresenterInterface {
        // Kept in a field so the click handlers can reach it.
        presenter = InviteFriendsOnboardingPresenter()
        return presenter
    }

    private fun selectIndicator(position: Int) {
        // The three dots are fixed to match the three steps. A position outside 0 to 2 leaves
        // every dot unselected.
        listOf(viewIndicator0, viewIndicator1, viewIndicator2).forEachIndexed { i, indicator ->
            indicator.setBackgroundResource(
                if (i == position) R.drawable.weekly_drop_main_product_pager_indicator_selected
                else R.drawable.weekly_drop_main_product_pager_indicator_unselected
            )
        }
    }

    @OnClick(R.id.button_register)
    fun onRegisterClicked() {
        // A click for which checkClick() returns true is dropped.
        if (checkClick()) return
        presenter.onRegisterClicked()
    }

    @OnClick(R.id.button_close)
    fun onCloseClicked() {
        if (checkClick()) return
        presenter.onCloseClicked()
    }

    /**
     * Each step is one page as wide as the list, its text centred.
     */
    private class StepsAdapter(private val steps: List<String>) : RecyclerView.Adapter<StepsAdapter.StepViewHolder>() {

        override fun getItemCount() = steps.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepViewHolder {
            val text = TextView(parent.context)
            // Full width and height, so each step fills the list and the snap helper lands on
            // exactly one page.
            text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            text.gravity = android.view.Gravity.CENTER
            // 16dp, converted to pixels for this context.
            val padding = CommonUtils.dpToPx(parent.context, 16)
            text.setPadding(padding, padding, padding, padding)
            return StepViewHolder(text)
        }

        override fun onBindViewHolder(holder: StepViewHolder, position: Int) {
            holder.text.text = steps[position]
        }

        class StepViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
    }
}
