/*
 * Shows a premium subscription offer screen in a fragment. It inflates the layout, fills in the
 * benefit and terms text, and passes the try-now, policy and terms clicks to a presenter made in
 * createPresenter. The title and button wording switch between two variants based on isAfterOrder,
 * which can be set before or after the views are bound. The price text comes in from outside
 * through setPlanPrice.
 */
package me.ralverex.ralverex.features.checkout.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionPremiumInAppPresenter
import me.ralverex.ralverex.features.checkout.presenter.SubscriptionPremiumInAppPresenterInterface
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder

class SubscriptionPremiumInAppFragment : BaseFragment() {

  var isAfterOrder: Boolean = false
    set(value) {
      field = value
      // While isNoContentView is true, the setter only stores the value, because touching the
      // unbound lateinit views would throw. onViewBound later calls updateAfterOrder, so the
      // stored value still applies.
      if (isNoContentView) return
      updateAfterOrder()
    }

  @BindView(R.id.text_title) lateinit var textTitle: TextView
  @BindView(R.id.text_price) lateinit var textPrice: TextView
  @BindView(R.id.text_benefit_1) lateinit var textBenefit1: TextView
  @BindView(R.id.text_benefit_2) lateinit var textBenefit2: TextView
  @BindView(R.id.button_try_now) lateinit var buttonTryNow: Button

  private lateinit var presenter: SubscriptionPremiumInAppPresenterInterface

  @BindView(R.id.text_terms) lateinit var textTerms: TextView

  override fun getViewContentId(): Int = R.id.scroll

  override fun createPresenter(): SubscriptionPremiumInAppPresenterInterface {
    presenter = SubscriptionPremiumInAppPresenter()
    return presenter
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup =
      container.inflate(R.layout.subscription_premium_in_app) as ViewGroup

  override fun onViewBound(savedInstanceState: Bundle?) {
    // The numbers fill the format placeholders in the two benefit strings.
    textBenefit1.text = String.format(getString(R.string.subscription_premium_in_app_benefit_1), 2_000)
    textBenefit2.text = String.format(getString(R.string.subscription_premium_in_app_benefit_2), 80)

    // Builds the terms line as: the description, then a bold black policy link, then "and", then a
    // bold black terms link, then the cancelling note. Each set call has a matching unset call
    // after its link text, which limits the styling and click area to that link.
    textTerms.text = SpannedStringBuilder(context)
      .append(R.string.subscription_premium_in_app_terms_description).appendSpace()
      .setInterSemiBoldTypeface()
      .setTextColorRes(R.color.black_87per)
      .setClickable(textTerms, { presenter.onPolicyClicked() }, false)
      .append(R.string.checkout_subscription_policy)
      .unsetClickable().unsetTypeface().unsetTextColor()
      .appendSpace().append(R.string.common_and).appendSpace()
      .setInterSemiBoldTypeface()
      .setTextColorRes(R.color.black_87per)
      .setClickable(textTerms, { presenter.onTermsClicked() }, false)
      .append(R.string.checkout_subscription_terms_full)
      .unsetClickable().unsetTypeface().unsetTextColor()
      .append(". ").append(R.string.subscription_premium_in_app_terms_description_cancelling)
      .build()
    updateAfterOrder()
  }

  override fun updateWindowInsets() {
    getScrollNullable()!!.updateMarginsIfRequired(top = activity.windowInsetTop!!)
    // The root's bottom margin is the bottom inset plus the navigation bar height. For example, an
    // inset of 48 px and a bar of 56 px give 104 px.
    view.updateMarginsIfRequired(bottom = activity.windowInsetBottom!! + resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height))
  }

  private fun updateAfterOrder() {
    textTitle.setText(if (isAfterOrder) R.string.subscription_premium_in_app_title_after_order else R.string.subscription_premium_in_app_title)
    buttonTryNow.setText(if (isAfterOrder) R.string.subscription_premium_in_app_unlock else R.string.subscription_premium_in_app_try_now)
  }

  /**
   * Picks the price template by trial availability and formats the price into it. The views must
   * already be bound.
   */
  fun setPlanPrice(price: String, isTrialAvailable: Boolean) {
    textPrice.text = String.format(getString(
        if (isTrialAvailable)
          R.string.subscription_premium_in_app_price
        else
          R.string.subscription_premium_in_app_price_without_trial
    ), price)
  }

  @OnClick(R.id.button_try_now) fun onTryNowClicked() {
    // When checkClick returns true, the click is dropped and the presenter is not called.
    if (checkClick()) return
    presenter.onTryNowClicked()
  }

}
