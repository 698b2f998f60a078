/*
 * Renders the checkout screen and forwards the user's taps to the presenter. The screen shows the
 * item rows, the discount and fee lines, the total, the pay buttons and an optional
 * premium-membership add-on. The presenter created in createPresenter drives the screen by calling
 * the public setters, and every tap handler hands control back to it. A payment-failed bar slides
 * down from the top over a dim layer. showPaymentFailedBar moves that bar, the app bar and the
 * scroll area together for a given fraction, and CheckoutContentLayout can call it back through
 * the listener interface. Running animators are kept in fields so they can be cancelled, and
 * onDestroyView cancels them all. Two AutoTransitions animate layout changes; item rows are added
 * to or removed from the larger one's targets as rows are inflated or dropped.
 */
package me.ralverex.ralverex.features.checkout.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.OnCheckedChanged
import butterknife.OnClick

import java.math.BigDecimal

import kotlin.math.max
import kotlin.math.min

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.dto.Card
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.checkout.presenter.CheckoutPresenter
import me.ralverex.ralverex.features.checkout.presenter.CheckoutPresenter.SubscriptionOnOrderVisibility
import me.ralverex.ralverex.features.checkout.presenter.CheckoutPresenterInterface
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.Formatter.formatIntegerNumber
import me.ralverex.ralverex.features.common.view.utils.Formatter.formatPrice
import me.ralverex.ralverex.features.common.view.utils.Formatter.formatPriceWithoutFraction
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.setTextColorRes
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.utils.CommonUtils

/**
 * Acts as the checkout view for CheckoutPresenterInterface and as the listener that
 * CheckoutContentLayout calls to position the payment-failed bar.
 */
class CheckoutFragment : BaseFragment(), CheckoutContentLayout.ShowPaymentFailedBarListener {
    /**
     * Assigned in createPresenter. Every tap handler and dialog callback calls it, so it must be
     * set before any of them runs.
     */
    lateinit var presenter: CheckoutPresenterInterface
    /**
     * Animates only the discount, delivery and bonus block. resetDiscount and setBonusPoints start
     * it with viewScroll as the scene root.
     */
    private val discountTransition: Transition = AutoTransition()
        .addTarget(R.id.view_scroll)
        .addTarget(R.id.text_discounts_title)
        .addTarget(R.id.text_use_bonus_points)
        .addTarget(R.id.view_discount_apply_result)
        .addTarget(R.id.text_discount_price)
        .addTarget(R.id.text_discount)
        .addTarget(R.id.text_subscription_discount_price)
        .addTarget(R.id.text_subscription_discount)
        .addTarget(R.id.text_flash_sale_discount_price)
        .addTarget(R.id.text_flash_sale_discount)
        .addTarget(R.id.divider_discounts_price)
        .addTarget(R.id.text_discounts_price)
        .addTarget(R.id.divider_delivery)
        .addTarget(R.id.text_delivery_title)
        .addTarget(R.id.text_delivery_price)
        .addTarget(R.id.text_handling_fee)
        .addTarget(R.id.text_handling_fee_price)
        .addTarget(R.id.text_delivery)
        .addTarget(R.id.view_coffee_card_bonus)
    /**
     * Animates the whole content area, including the bottom panel with the total and the buy
     * buttons. prepareItems adds each inflated item row to its targets and removes each dropped
     * row, so the rows move along. beginSubscriptionOnOrderDiscountTransaction starts it on
     * viewContent.
     */
    private var subscriptionOnOrderDiscountTransition: Transition = AutoTransition()
        .addTarget(R.id.view_content)
        .addTarget(R.id.scroll)
        .addTarget(R.id.view_scroll)
        .addTarget(R.id.view_items)
        .addTarget(R.id.divider_items)
        .addTarget(R.id.text_items_price)
        .addTarget(R.id.divider_discounts)
        .addTarget(R.id.text_discounts_title)
        .addTarget(R.id.text_use_bonus_points)
        .addTarget(R.id.view_discount_apply_result)
        .addTarget(R.id.text_discount_price)
        .addTarget(R.id.text_discount)
        .addTarget(R.id.text_subscription_discount_price)
        .addTarget(R.id.text_subscription_discount)
        .addTarget(R.id.text_flash_sale_discount_price)
        .addTarget(R.id.text_flash_sale_discount)
        .addTarget(R.id.divider_discounts_price)
        .addTarget(R.id.text_discounts_price)
        .addTarget(R.id.divider_delivery)
        .addTarget(R.id.text_delivery_title)
        .addTarget(R.id.text_delivery_price)
        .addTarget(R.id.text_handling_fee)
        .addTarget(R.id.text_handling_fee_price)
        .addTarget(R.id.text_delivery)
        .addTarget(R.id.view_coffee_card_bonus)
        .addTarget(R.id.view_bottom_panel_shadow)
        .addTarget(R.id.view_bottom_panel)
        .addTarget(R.id.text_subscription_on_order_price)
        .addTarget(R.id.check_subscription_on_order_add_premium_membership)
        .addTarget(R.id.text_subscription_on_order_info)
        .addTarget(R.id.text_subscription_on_order_description)
        .addTarget(R.id.divider_subscription_on_order)
        .addTarget(R.id.text_subscription_on_order_subscription_discount)
        .addTarget(R.id.text_flash_sale_discount_badge)
        .addTarget(R.id.text_total_price)
        .addTarget(R.id.text_total_price_title)
        .addTarget(R.id.view_buy_buttons)
        .addTarget(R.id.text_terms)

    /**
     * These views are injected by ButterKnife from the checkout layout, so they cannot be used
     * before binding has run.
     */
    @BindView(R.id.view_payment_failed) lateinit var viewPaymentFailed: View
    @BindView(R.id.view_payment_failed_dim) lateinit var viewPaymentFailedDim: View
    @BindView(R.id.text_payment_failed) lateinit var textPaymentFailed: TextView
    @BindView(R.id.view_content) lateinit var viewContent: CheckoutContentLayout
    @BindView(R.id.view_scroll) lateinit var viewScroll: ViewGroup
    /**
     * Non-null only while the bar slide is running. The animator's end hook or
     * cancelPaymentFailedBarAnimation sets it back to null.
     */
    private var animatorPaymentFailedBar: ValueAnimatorWithData? = null
    /**
     * The short pause that animatePaymentFailedDim starts after a dim fade ends. When the dim was
     * fading in, the bar slides in once this pause ends.
     */
    var animatorWaitAfterPaymentFailedBar: ValueAnimatorWithData? = null
    /**
     * The dim layer's alpha fade. It is cleared when the fade ends or is cancelled.
     */
    var animatorPaymentFailedDim: ViewPropertyAnimator? = null

    @BindView(R.id.text_items_title) lateinit var textItemsTitle: TextView
    @BindView(R.id.divider_items) lateinit var dividerItems: View
    @BindView(R.id.text_items_price) lateinit var textItemsPrice: TextView
    @BindView(R.id.view_items) lateinit var viewItems: LinearLayout
    @BindView(R.id.text_subscription_on_order_price) lateinit var textSubscriptionOnOrderPrice: TextView
    @BindView(R.id.check_subscription_on_order_add_premium_membership) lateinit var checkSubscriptionOnOrderAddPremiumMembership: CheckBox
    @BindView(R.id.text_subscription_on_order_info) lateinit var textSubscriptionOnOrderInfo: TextView
    @BindView(R.id.text_subscription_on_order_description) lateinit var textSubscriptionOnOrderDescription: TextView
    @BindView(R.id.text_terms) lateinit var textTerms: TextView
    @BindView(R.id.divider_subscription_on_order) lateinit var dividerSubscriptionOnOrder: View
    @BindView(R.id.text_subscription_on_order_subscription_discount) lateinit var textSubscriptionOnOrderSubscriptionDiscount: TextView
    /**
     * The colour fade on the membership row's product text started by animateSubscriptionOnOrder.
     * It is null when no fade is running.
     */
    private var animatorSubscriptionOnOrder: ValueAnimatorWithData? = null

    @BindView(R.id.text_discounts_title) lateinit var textDiscountsTitle: TextView
    @BindView(R.id.text_use_bonus_points) lateinit var textUseBonusPoints: TextView
    @BindView(R.id.view_discount_apply_result) lateinit var viewDiscountApplyResult: View
    @BindView(R.id.image_discount_apply_remove) lateinit var imageDiscountApplyRemove: ImageView
    @BindView(R.id.text_discount_apply) lateinit var textDiscountApply: TextView
    @BindView(R.id.text_discount_apply_price) lateinit var textDiscountApplyPrice: TextView
    @BindView(R.id.text_discount) lateinit var textDiscount: TextView
    @BindView(R.id.text_discount_price) lateinit var textDiscountPrice: TextView
    @BindView(R.id.text_discounts_price) lateinit var textDiscountsPrice: TextView
    @BindView(R.id.text_subscription_discount) lateinit var textSubscriptionDiscount: TextView
    @BindView(R.id.text_subscription_discount_price) lateinit var textSubscriptionDiscountPrice: TextView
    @BindView(R.id.text_flash_sale_discount) lateinit var textFlashSaleDiscount: TextView
    @BindView(R.id.text_flash_sale_discount_price) lateinit var textFlashSaleDiscountPrice: TextView
    @BindView(R.id.text_delivery_price) lateinit var textDeliveryPrice: TextView
    @BindView(R.id.text_handling_fee) lateinit var textHandlingFee: TextView
    @BindView(R.id.text_handling_fee_price) lateinit var textHandlingFeePrice: TextView
    @BindView(R.id.view_coffee_card_bonus) lateinit var viewCoffeeCardBonus: View
    @BindView(R.id.text_coffee_card_bonus_description) lateinit var textCoffeeCardBonusDescription: TextView
    @BindView(R.id.text_total_price) lateinit var textTotalPrice: TextView
    @BindView(R.id.text_flash_sale_discount_badge) lateinit var textFlashSaleDiscountBadge: TextView

    @BindView(R.id.button_pay) lateinit var buttonPay: Button
    @BindView(R.id.button_pay_with_google) lateinit var buttonPayWithGoogle: View
    @BindView(R.id.button_pay_with_other_method) lateinit var buttonPayWithOtherMethod: Button
    var isSubscriptionOnOrderAddPremiumMembershipChecked: Boolean
        get() = checkSubscriptionOnOrderAddPremiumMembership.isChecked
        set(value) {
            checkSubscriptionOnOrderAddPremiumMembership.isChecked = value
        }

    /**
     * animatePaymentFailedDim reads this to decide whether a fade-out is needed at all.
     */
    val isPaymentFailedDimVisible: Boolean
        get() = viewPaymentFailedDim.visibility == VISIBLE

    override protected fun getViewContentId() = R.id.view_content

    /**
     * Keeps the created presenter in the field as well as returning it, so the fragment's own
     * handlers can reach it.
     */
    override fun createPresenter(): CheckoutPresenterInterface {
        presenter = CheckoutPresenter()
        return presenter
    }

    /**
     * The view is inflated without being attached; the caller adds it to the container.
     */
    override protected fun onCreateView(inflater: LayoutInflater, container: ViewGroup)
        = inflater.inflate(R.layout.checkout, container, false) as ViewGroup

    /**
     * Hands the app bar and this listener to the content layout, and starts the add-on price at
     * zero in the injected currency.
     */
    override fun onViewBound(savedInstanceState: Bundle?) {
        viewContent.init(appBarLayout, this)
        textSubscriptionOnOrderPrice.text = formatPrice(ShopUtils.ZERO_PRICE, App.injector.currency)

        // The behavior makes CoordinatorLayout treat appBarLayout as a dependency of viewContent,
        // so viewContent is laid out after the app bar and notified when the app bar changes.
        // onDestroyView removes it again.
        val viewContentLayoutParams = viewContent.layoutParams as CoordinatorLayout.LayoutParams
        viewContentLayoutParams.behavior = object : CoordinatorLayout.Behavior<View>() {
            override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View) =
                dependency == appBarLayout
        }
    }

    override fun isSnackbarScrollHeightChangeEnabled() = false

    /**
     * Each non-null assertion needs the activity to know its insets already. The bar gets top
     * padding equal to the status-bar inset. The content sits below the status bar and the toolbar
     * and above the navigation bar. Example: a top inset of 24 and a toolbar height of 56 give a
     * top margin of 80.
     */
    override fun updateWindowInsets() {
        viewPaymentFailed.updatePaddingsIfRequired(top = activity.windowInsetTop!!)
        viewContent.setWindowInsetTop(activity.windowInsetTop!!)
        viewContent.updateMarginsIfRequired(top = activity.windowInsetTop!! + CommonUtils.getToolbarHeight(viewContent.context),
                bottom = activity.windowInsetBottom!!)
        viewNavigationBarDummy.updateHeightIfRequired(activity.windowInsetBottom!!)
    }

    override fun onAnimatingScreenMoveEnd() {}

    /**
     * A layout pass can change measured heights. While the presenter reports the content as not
     * visible, this reapplies the bar offsets from the last fraction stored in viewContent.
     */
    override fun onLayout() {
        if(!presenter.isContentVisible) showPaymentFailedBar(viewContent.paymentFailedBarFraction)
    }

    /**
     * A fraction of 0 means the bar is hidden and 1 means it is fully shown. Example with a text
     * height of 40 and a bar height of 100. At fraction 0: bottom = 100, the bar is moved up 60,
     * the app bar is moved up 40 and the dim offset is 0. At fraction 0.5: bottom = 50, the bar is
     * moved up 10 and the app bar up 40. At fraction 1: neither moves and the dim is moved down
     * 100.
     */
    override fun showPaymentFailedBar(fraction: Float) {
        val textPaymentFailedHeight = textPaymentFailed.measuredHeight.toFloat()
        val viewPaymentFailedHeight = viewPaymentFailed.measuredHeight.toFloat()
        val viewPaymentFailedBottom = viewPaymentFailedHeight * (1 - fraction)

        viewPaymentFailed.translationY = -max(0f, viewPaymentFailedBottom - textPaymentFailedHeight)
        appBarLayout.translationY = -min(textPaymentFailedHeight, viewPaymentFailedBottom)
        // Makes the scroll area follow the app bar's shifted bottom edge relative to its top
        // margin. Example: an app bar height of 80, an offset of -40, an inset of 24 and a toolbar
        // height of 56 give 80 - 40 - 80 = -40.
        viewContent.scroll.translationY = appBarLayout.measuredHeight + appBarLayout.translationY - (activity.windowInsetTop!! + CommonUtils.getToolbarHeight(context))
        viewPaymentFailedDim.translationY = viewPaymentFailedHeight * fraction
    }

    /**
     * animatePaymentFailedBar may have switched the status-bar background away from light, so it
     * is switched back when the view is detached.
     */
    override fun onViewDetached() {
        super.onViewDetached()
        CommonUtils.setLightStatusBarBackground(activity.viewContentParent, true)
    }

    /**
     * The three animators are cancelled first so that none of their callbacks can touch views
     * after teardown. The CoordinatorLayout behavior is removed before the base class runs.
     */
    override fun onDestroyView() {
        cancelSubscriptionOnOrderAnimation()
        cancelPaymentFailedBarAnimation()
        cancelPaymentFailedDimAnimation()

        val viewContentLayoutParams = viewContent.layoutParams as CoordinatorLayout.LayoutParams
        viewContentLayoutParams.behavior = null
        super.onDestroyView()
    }

    /**
     * The status-bar background is light only while the bar is hidden. If the top inset is still
     * unknown, the bar has no height to slide through, so this only sets the final visibility and
     * updates viewContent. Otherwise the bar stays VISIBLE during the slide, and a hide first
     * tells viewContent to prepare. The dim animation is requested in both cases.
     */
    fun animatePaymentFailedBar(visible: Boolean, withDimAnimation: Boolean) {
        cancelPaymentFailedBarAnimation()
        CommonUtils.setLightStatusBarBackground(activity.viewContentParent, !visible)
        if(activity.windowInsetTop == null) {
            viewPaymentFailed.visibility = if(visible) VISIBLE else INVISIBLE
            viewContent.update(visible)
        } else {
            viewPaymentFailed.visibility = VISIBLE
            if(!visible) viewContent.prepareToHide()

            // The last two arguments run the fraction from 0 to 1 when showing and from 1 to 0
            // when hiding. Each frame applies the offsets and stores the fraction in viewContent,
            // so that onLayout can reapply them.
            animatorPaymentFailedBar = ValueAnimatorWithData.ofFloat(250, object : UpdateListener() {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val fraction = animation.animatedValue as Float
                    showPaymentFailedBar(fraction)
                    viewContent.paymentFailedBarFraction = fraction
                }

                // Once the slide has finished, this sets the final visibility. A shown bar
                // requests a new layout of the scroll area so it settles at its offset; a hidden
                // bar undoes prepareToHide.
                override fun onAnimationEndWithoutCancel(animation: Animator) {
                    animatorPaymentFailedBar = null
                    viewPaymentFailed.visibility = if(visible) VISIBLE else INVISIBLE
                    if(visible) {
                        viewContent.scroll.requestLayout()
                    } else {
                        viewContent.resetPrepareToHide()
                    }
                }
            }, if(visible) 0f else 1f, if(visible) 1f else 0f)
                .start()
        }

        animatePaymentFailedDim(withDimAnimation)
    }

    /**
     * Stops a running slide and clears the field, so the next animation starts fresh.
     */
    private fun cancelPaymentFailedBarAnimation() {
        if(animatorPaymentFailedBar != null) {
            animatorPaymentFailedBar!!.cancel()
            animatorPaymentFailedBar = null
        }
    }

    /**
     * A hide request does nothing when the dim is already hidden. Otherwise the dim is forced
     * visible at the start alpha and fades to the other end. When the fade ends, the status bar
     * turns light again only if the bar is also hidden. The short wait animator then starts, and a
     * fade-in is followed by sliding the bar in with withDimAnimation false, so the dim does not
     * start again. When showing, the order is dim fade, pause, bar slide.
     */
    fun animatePaymentFailedDim(isVisible: Boolean) {
        if(isVisible || isPaymentFailedDimVisible) {
            cancelPaymentFailedDimAnimation()

            viewPaymentFailedDim.visibility = VISIBLE
            viewPaymentFailedDim.alpha = if(isVisible) 0f else 1f

            animatorPaymentFailedDim = viewPaymentFailedDim.animate()
                .alpha(if(isVisible) 1f else 0f)
                .setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animatorPaymentFailedDim = null
                        viewPaymentFailedDim.visibility = if(isVisible) VISIBLE else INVISIBLE
                        if(!isVisible && viewPaymentFailed.visibility != VISIBLE) {
                            CommonUtils.setLightStatusBarBackground(activity.viewContentParent, true)
                        }

                        animatorWaitAfterPaymentFailedBar = ValueAnimatorWithData.ofFloat(10, object : UpdateListener() {
                            override fun onAnimationEndWithoutCancel(animation: Animator) {
                                animatorWaitAfterPaymentFailedBar = null
                                if(isVisible) animatePaymentFailedBar(true, false)
                            }
                        }, 0f, 1f)
                        animatorWaitAfterPaymentFailedBar!!.start()
                    }
                })
        }
    }

    /**
     * Cancels both the dim fade and the pause after it, so a cancelled show cannot still slide the
     * bar in.
     */
    private fun cancelPaymentFailedDimAnimation() {
        if(animatorPaymentFailedDim != null) {
            animatorPaymentFailedDim!!.cancel()
            animatorPaymentFailedDim = null
        }
        if(animatorWaitAfterPaymentFailedBar != null) {
            animatorWaitAfterPaymentFailedBar!!.cancel()
            animatorWaitAfterPaymentFailedBar = null
        }
    }

    /**
     * The Full state shows every add-on widget, but the add-on discount line also needs
     * animateSubscriptionOnOrderDiscount. The terms text is hidden only for Hidden and shown for
     * any other value. The margins are recomputed last because they depend on these visibilities.
     */
    fun setSubscriptionOnOrderAndFlashSaleDiscountVisibility(subscriptionOnOrderVisibility: SubscriptionOnOrderVisibility,
        animateSubscriptionOnOrderDiscount: Boolean, isFlashSaleDiscountVisible: Boolean) {
        textSubscriptionOnOrderPrice.visibility = if(subscriptionOnOrderVisibility == SubscriptionOnOrderVisibility.Full) VISIBLE else GONE
        checkSubscriptionOnOrderAddPremiumMembership.visibility = if(subscriptionOnOrderVisibility == SubscriptionOnOrderVisibility.Full) VISIBLE else GONE
        textSubscriptionOnOrderInfo.visibility = if(subscriptionOnOrderVisibility == SubscriptionOnOrderVisibility.Full) VISIBLE else GONE
        textSubscriptionOnOrderDescription.visibility = if(subscriptionOnOrderVisibility == SubscriptionOnOrderVisibility.Full) VISIBLE else GONE
        dividerSubscriptionOnOrder.visibility = if(subscriptionOnOrderVisibility == SubscriptionOnOrderVisibility.Full) VISIBLE else GONE
        textSubscriptionOnOrderSubscriptionDiscount.visibility = if(subscriptionOnOrderVisibility == SubscriptionOnOrderVisibility.Full && animateSubscriptionOnOrderDiscount) VISIBLE else GONE
        textTerms.visibility = if(subscriptionOnOrderVisibility == SubscriptionOnOrderVisibility.Hidden) GONE else VISIBLE

        textFlashSaleDiscount.visibility = if(isFlashSaleDiscountVisible) VISIBLE else GONE
        textFlashSaleDiscountPrice.visibility = if(isFlashSaleDiscountVisible) VISIBLE else GONE
        textFlashSaleDiscountBadge.visibility = if(isFlashSaleDiscountVisible) VISIBLE else GONE

        updateTermsMargin()
        updateTotalPriceMargin()
    }

    /**
     * The total's top margin depends on whether this line is visible, so it is recomputed here.
     */
    fun setSubscriptionOnOrderDiscountVisibility(isVisible: Boolean) {
        textSubscriptionOnOrderSubscriptionDiscount.visibility = if(isVisible) VISIBLE else GONE
        updateTotalPriceMargin()
    }

    /**
     * Brings the number of rows to exactly count. Rows are removed from the front, so the trailing
     * rows survive, and new rows are appended at the end. Example: with 4 rows and a count of 2,
     * the row at index 0 is removed twice. Each row added or removed is also added to or removed
     * from subscriptionOnOrderDiscountTransition.
     */
    private fun prepareItems(count: Int) {
        if(viewItems.childCount > count) {
            for (i in 0 until viewItems.childCount - count) {
                val view = viewItems.getChildAt(0)
                viewItems.removeViewAt(0)
                subscriptionOnOrderDiscountTransition.removeTarget(view)
            }
        } else {
            for (i in 0 until count - viewItems.childCount) {
                val view = viewItems.inflate(R.layout.cart_checkout_item)
                viewItems.addView(view)
                subscriptionOnOrderDiscountTransition.addTarget(view)
            }
        }
    }

    /**
     * The last row is always the membership row; it is shown only when withSubscriptionOnOrder is
     * true. The row is rebuilt only when it lacks the tag. Repeated calls therefore keep its text
     * and any running colour fade, and a rebuild cancels that fade first. The label depends on the
     * aggressive flag or subscriptionCanceled first and then the six-month flag. The price is
     * fixed at zero.
     */
    private fun prepareSubscriptionItem(withSubscriptionOnOrder: Boolean, currency: Currency, subscriptionCanceled: Boolean = false) {
        val itemView = viewItems.getChildAt(viewItems.childCount - 1)
        itemView.visibility = if(withSubscriptionOnOrder) VISIBLE else GONE
        if(itemView.tag != SUBSCRIPTION_ON_ORDER_ITEM_TAG) {
            cancelSubscriptionOnOrderAnimation()

            itemView.tag = SUBSCRIPTION_ON_ORDER_ITEM_TAG
            val textProduct = itemView.findViewById<TextView>(R.id.text_product)
            val imagePremiumDiscount = itemView.findViewById<TextView>(R.id.image_premium_discount)
            val textSubscriptionOnOrderInfo = itemView.findViewById<TextView>(R.id.text_subscription_on_order_info)
            val textPrice = itemView.findViewById<TextView>(R.id.text_price)

            imagePremiumDiscount.visibility = VISIBLE
            textSubscriptionOnOrderInfo.visibility = GONE
            // The wider right margin (36dp) leaves room for the premium badge shown on this row;
            // without the badge, product rows use 8dp.
            textProduct.updateMarginsIfRequired(right = CommonUtils.dpToPx(context,
                if(imagePremiumDiscount.visibility == VISIBLE) 36 else 8))
            if(textSubscriptionOnOrderInfo.visibility == VISIBLE) {
                textSubscriptionOnOrderInfo.setOnClickListener(onSubscriptionOnOrderInfoItemClickedListener)
            }
            textProduct.setText(if(abTest.isAgressiveSubscriptionActive || subscriptionCanceled) {
                R.string.subscription_on_order_checkout_premium_membership
            } else if(App.injector.abTest.isSixMonthCartSubscriptionActive) {
                R.string.subscription_on_order_checkout_premium_membership_new_old
            } else R.string.subscription_on_order_checkout_premium_membership_old)
            textPrice.text = formatPrice(ShopUtils.ZERO_PRICE, currency)

            textProduct.setTextColorRes(R.color.black_87per)
            textPrice.setTextColorRes(R.color.black_38per)
            textSubscriptionDiscount.setTextColorRes(R.color.black_87per)
        }
    }

    /**
     * Always uses two rows: the product in row 0 and the membership row after it. If row 0 was
     * last used as the membership row, its tag is cleared, its colour fade is cancelled and its
     * text colour is restored, so the next membership row is rebuilt. The price is greyed and the
     * subtotal line shown only when the membership row is shown.
     */
    fun setItem(productName: String, productPrice: BigDecimal, withSubscriptionOnOrder: Boolean, currency: Currency,
                subscriptionCanceled: Boolean) {
        prepareItems(2)
        val itemView = viewItems.getChildAt(0)
        itemView.visibility = VISIBLE
        val textProduct = itemView.findViewById<TextView>(R.id.text_product)
        val textPrice = itemView.findViewById<TextView>(R.id.text_price)
        val imagePremiumDiscount = itemView.findViewById<TextView>(R.id.image_premium_discount)
        val textSubscriptionOnOrderInfo = itemView.findViewById<TextView>(R.id.text_subscription_on_order_info)

        imagePremiumDiscount.visibility = GONE
        textSubscriptionOnOrderInfo.visibility = GONE
        textProduct.updateMarginsIfRequired(right = CommonUtils.dpToPx(context, 8))
        textProduct.text = productName
        textPrice.text = formatPrice(productPrice, currency)

        if(itemView.tag == SUBSCRIPTION_ON_ORDER_ITEM_TAG) {
            cancelSubscriptionOnOrderAnimation()
            itemView.tag = null
            textProduct.setTextColorRes(R.color.black_87per)
        }
        textPrice.setTextColorRes(if(withSubscriptionOnOrder) R.color.black_38per else R.color.black_87per)

        prepareSubscriptionItem(withSubscriptionOnOrder, currency, subscriptionCanceled)

        dividerItems.visibility = if(withSubscriptionOnOrder) VISIBLE else GONE
        textItemsPrice.visibility = if(dividerItems.visibility == VISIBLE) VISIBLE else GONE
        updateItemsTitle(1, withSubscriptionOnOrder)
    }

    /**
     * Uses one row per group plus the trailing membership row; an empty list leaves only that row.
     * A group whose count is 1 shows the plain name, while a count of 3 shows "x3 " before the
     * name. Example: 2 groups with isPlural false give 3 rows with the last one hidden, greyed
     * prices, a visible subtotal and a title quantity of 2.
     */
    fun setItems(items: List<CartContentForCheckoutResponse.ItemsGroup>, isPlural: Boolean, currency: Currency) {
        prepareItems(items.size + 1)
        for (i in items.indices) {
            val itemView = viewItems.getChildAt(i)
            val item = items[i]
            itemView.visibility = VISIBLE
            val textProduct = itemView.findViewById<TextView>(R.id.text_product)
            val textPrice = itemView.findViewById<TextView>(R.id.text_price)
            val imagePremiumDiscount = itemView.findViewById<TextView>(R.id.image_premium_discount)
            val textSubscriptionOnOrderInfo = itemView.findViewById<TextView>(R.id.text_subscription_on_order_info)

            imagePremiumDiscount.visibility = GONE
            textSubscriptionOnOrderInfo.visibility = GONE
            textProduct.updateMarginsIfRequired(right = CommonUtils.dpToPx(context, 8))
            textProduct.text = if(item.productsCount == 1) item.product.name else "x${formatIntegerNumber(item.productsCount)} ${item.product.name}"
            textPrice.text = formatPrice(item.product.price, currency)

            if(itemView.tag == SUBSCRIPTION_ON_ORDER_ITEM_TAG) {
                cancelSubscriptionOnOrderAnimation()
                itemView.tag = null
                textProduct.setTextColorRes(R.color.black_87per)
            }
            textPrice.setTextColorRes(if(items.size == 1 && !isPlural) R.color.black_87per else R.color.black_38per)
        }

        prepareSubscriptionItem(isPlural, currency)

        dividerItems.visibility = if(items.size > 1 || isPlural) VISIBLE else GONE
        textItemsPrice.visibility = if(dividerItems.visibility == VISIBLE) VISIBLE else GONE
        updateItemsTitle(items.size, isPlural)
    }

    /**
     * Fades the membership row's product text from yellow17 to the normal text colour. Each frame
     * blends the two colours by the animation's fraction, and any earlier fade is cancelled first.
     */
    fun animateSubscriptionOnOrder() {
        cancelSubscriptionOnOrderAnimation()

        val textProduct = viewItems.getChildAt(viewItems.childCount - 1).findViewById<TextView>(R.id.text_product)
        val colorFrom = ContextCompat.getColor(context, R.color.yellow17)
        val colorTo = ContextCompat.getColor(context, R.color.black_87per)
        animatorSubscriptionOnOrder = ValueAnimatorWithData.ofFloat(2000, object : UpdateListener() {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                textProduct.setTextColor(ArgbEvaluator().evaluate(animation.animatedFraction, colorFrom, colorTo) as Int)
            }

            override fun onAnimationEndWithoutCancel(animation: Animator) {
                animatorSubscriptionOnOrder = null
            }
        }, 0f, 1f)
            .start()
    }

    private fun cancelSubscriptionOnOrderAnimation() {
        if(animatorSubscriptionOnOrder != null) {
            animatorSubscriptionOnOrder!!.cancel()
            animatorSubscriptionOnOrder = null
        }
    }

    /**
     * Click handler for the info text inside the membership row. A tap is dropped when
     * checkClick() returns true.
     */
    private val onSubscriptionOnOrderInfoItemClickedListener = View.OnClickListener {
        if(checkClick()) return@OnClickListener

        presenter.onSubscriptionOnOrderInfoItemClicked()
    }

    fun setPrice(price: BigDecimal, currency: Currency) {
        textItemsPrice.text = formatPrice(price, currency)
    }

    /**
     * The plural quantity is the row count plus one when isPlural is true. Example: 2 with
     * isPlural true picks the form for 3.
     */
    private fun updateItemsTitle(drawingSubscriptionOnOrderItemsCount: Int, isPlural: Boolean) {
        textItemsTitle.text = resources.getQuantityString(R.plurals.checkout_items, drawingSubscriptionOnOrderItemsCount + (if(isPlural) 1 else 0))
    }

    /**
     * The opening sentence depends on the prices. Without a premium price it shows the
     * bonus-points percent limit from the config. With both prices it shows the premium and
     * discount prices. With only a premium price it picks the newer wording when
     * subscriptionCanceled or the six-month flag is set. Two semi-bold links without underline
     * follow, one to the policy and one to the terms. The link style is switched off before the
     * plain connecting word.
     */
    fun updateTerms(premiumPrice: BigDecimal?, discountPrice: BigDecimal?, currency: Currency, subscriptionCanceled: Boolean = false) {
        val spannable = SpannedStringBuilder(context)
            .append(when {
                premiumPrice == null -> {
                    String.format(getString(R.string.subscription_on_order_checkout_terms_description),
                        formatIntegerNumber(App.injector.config.bonusPoints.bonusPointsPercentLimit))
                }
                discountPrice != null -> {
                    String.format(getString(R.string.subscription_on_order_checkout_drop_terms_premium_description),
                        formatPrice(premiumPrice, currency),
                        formatPrice(discountPrice, currency))
                }
                else -> {
                    String.format(getString(if(subscriptionCanceled || App.injector.abTest.isSixMonthCartSubscriptionActive) {
                        R.string.subscription_on_order_checkout_terms_premium_description_new
                    } else R.string.subscription_on_order_checkout_terms_premium_description),
                        formatPrice(premiumPrice, currency))
                }
            })
            .appendSpace()
            .setInterSemiBoldTypeface()
            .setClickable(textTerms, onClickListener = {
                presenter.onPolicyClicked()
            }, underline = false)
            .append(R.string.checkout_subscription_policy)
            .unsetClickable()
            .unsetTypeface()
            .appendSpace()
            .append(R.string.common_and)
            .appendSpace()
            .setInterSemiBoldTypeface()
            .setClickable(textTerms, onClickListener = {
                presenter.onTermsClicked()
            }, underline = false)
            .append(R.string.checkout_subscription_terms)
            .build()
        textTerms.text = spannable
    }

    /**
     * Discount amounts are shown with a leading minus sign.
     */
    fun setDiscountsPrice(price: BigDecimal, currency: Currency) {
        textDiscountsPrice.text = SpannedStringBuilder(context)
            .append('-')
            .appendPrice(price, currency)
            .build()
    }

    /**
     * The fee line is hidden when the price is zero or null. The non-null assertion relies on that
     * check having passed before the text is set.
     */
    fun setHandlingFeePrice(price: BigDecimal?, currency: Currency) {
        textHandlingFee.visibility = if(ShopUtils.isPriceZeroOrNull(price)) GONE else VISIBLE
        textHandlingFeePrice.visibility = if(textHandlingFee.visibility == VISIBLE) VISIBLE else GONE
        if(textHandlingFee.visibility == VISIBLE) {
            textHandlingFeePrice.text = formatPriceWithoutFraction(price!!, currency)
        }
    }

    /**
     * Removes both the bonus-points entry and its result. The title then takes the large right
     * margin.
     */
    fun hideDiscount() {
        textUseBonusPoints.visibility = GONE
        viewDiscountApplyResult.visibility = GONE
        textDiscountsTitle.updateMarginsIfRequired(
            right = resources.getDimensionPixelSize(R.dimen.default_margin_horizontal_large))
    }

    /**
     * Blocks only the add-on checkbox and the two discount controls; the pay buttons keep working.
     */
    fun disableButtons() {
        checkSubscriptionOnOrderAddPremiumMembership.isClickable = false
        imageDiscountApplyRemove.isClickable = false
        textUseBonusPoints.isClickable = false
    }

    /**
     * Running transitions on viewContent are ended before discountTransition starts on viewScroll,
     * so the two never run together. The bonus-points entry comes back and the title takes the
     * narrow 8dp right margin.
     */
    fun resetDiscount(animate: Boolean) {
        if(animate) {
            endSubscriptionOnOrderDiscountTransaction()
            TransitionUtils.beginDelayedTransitionIfPossible(viewScroll, discountTransition)
        }

        textUseBonusPoints.visibility = VISIBLE
        viewDiscountApplyResult.visibility = GONE
        textDiscountsTitle.updateMarginsIfRequired(right = CommonUtils.dpToPx(context, 8))
    }

    /**
     * A tap is dropped when checkClick() returns true; otherwise the presenter handles it.
     */
    @OnClick(R.id.text_use_bonus_points) fun onBonusPointsUseClicked() {
        if(checkClick()) return

        presenter.onBonusPointsUseClicked()
    }

    @OnClick(R.id.image_discount_apply_remove) fun onDiscountApplyRemoveClicked() {
        if(checkClick()) return

        presenter.onDiscountApplyRemoveClicked()
    }

    /**
     * Swaps the bonus-points entry for the applied result, optionally animated the same way as
     * resetDiscount. It shows the points used and the money taken off, with a minus sign.
     */
    fun setBonusPoints(discountPoints: Int, discount: BigDecimal, currency: Currency, animate: Boolean) {
        if(animate) {
            endSubscriptionOnOrderDiscountTransaction()
            TransitionUtils.beginDelayedTransitionIfPossible(viewScroll, discountTransition)
        }

        textUseBonusPoints.visibility = GONE
        viewDiscountApplyResult.visibility = VISIBLE
        textDiscountsTitle.updateMarginsIfRequired(right = resources.getDimensionPixelSize(R.dimen.default_margin_horizontal_large))
        textDiscountApply.text = String.format(getString(R.string.checkout_discount_bonus_points_used),
            formatIntegerNumber(discountPoints))
        textDiscountApplyPrice.text = SpannedStringBuilder(context)
            .append('-')
            .appendPrice(discount, currency)
            .build()
    }

    /**
     * The percent is inserted into the string resource as a raw integer, while the amount is shown
     * as a negative price.
     */
    fun setDiscount(discountPercent: Int, price: BigDecimal, currency: Currency) {
        textDiscount.text = String.format(getString(R.string.checkout_discount), discountPercent)
        textDiscountPrice.text = SpannedStringBuilder(context)
            .append('-')
            .appendPrice(price, currency)
            .build()
    }

    /**
     * A null percent means the discount applies to the subtotal, so a fixed label is used;
     * otherwise the percent appears in the delivery-discount label.
     */
    fun setSubscribedDeliveryDiscount(discountPercent: Int?, discountPrice: BigDecimal, currency: Currency) {
        if(discountPercent == null) {
            textSubscriptionDiscount.setText(R.string.checkout_subscription_subtotal_discount)
        } else {
            textSubscriptionDiscount.text = String.format(getString(R.string.checkout_subscription_delivery_discount), discountPercent)
        }
        textSubscriptionDiscountPrice.text = SpannedStringBuilder(context)
            .append('-')
            .appendPrice(discountPrice, currency)
            .build()
    }

    /**
     * The amount always follows the label's visibility.
     */
    fun setSubscriptionDiscountVisibility(isVisible: Boolean) {
        textSubscriptionDiscount.visibility = if(isVisible) VISIBLE else GONE
        textSubscriptionDiscountPrice.visibility = if(textSubscriptionDiscount.visibility == VISIBLE) VISIBLE else GONE
    }

    /**
     * The line label uses the price without fraction digits. The amount and the badge use the full
     * price.
     */
    fun setFlashSaleDiscount(discountPrice: BigDecimal, currency: Currency) {
        textFlashSaleDiscount.text = String.format(getString(R.string.checkout_flash_sale_discount), formatPriceWithoutFraction(discountPrice, currency))
        textFlashSaleDiscountPrice.text = "-" + formatPrice(discountPrice, currency)
        textFlashSaleDiscountBadge.text = String.format(getString(R.string.checkout_flash_sale), formatPrice(discountPrice, currency))
    }

    /**
     * Applies only while the terms are visible. The raw values are not converted from dp. The
     * other-method button takes priority over the wallet button, and the margin is 0 when neither
     * is visible.
     */
    private fun updateTermsMargin() {
        if(textTerms.visibility == VISIBLE) {
            textTerms.updateMarginsIfRequired(top = if(buttonPayWithOtherMethod.visibility == VISIBLE) 4
                else if(buttonPayWithGoogle.visibility == VISIBLE) -6 else 0)
        }
    }

    /**
     * goneTopMargin is the margin ConstraintLayout uses when the view this one is constrained to
     * is GONE. The badge uses 6dp when the add-on price is shown and 18dp otherwise. The total
     * uses 2dp with the add-on discount line, 10dp without it, and 18dp when the add-on is hidden.
     * A new layout is requested only when a value actually changes.
     */
    private fun updateTotalPriceMargin() {
        val flashSaleLayoutParams = textFlashSaleDiscountBadge.layoutParams as ConstraintLayout.LayoutParams
        val flashSaleGoneTopMargin = CommonUtils.dpToPx(context, if(textSubscriptionOnOrderPrice.visibility == VISIBLE) 6 else 18)
        if(flashSaleLayoutParams.goneTopMargin != flashSaleGoneTopMargin) {
            flashSaleLayoutParams.goneTopMargin = flashSaleGoneTopMargin
            textFlashSaleDiscountBadge.requestLayout()
        }

        val totalPriceLayoutParams = textTotalPrice.layoutParams as ConstraintLayout.LayoutParams
        val totalPriceGoneTopMargin = CommonUtils.dpToPx(context, if(textSubscriptionOnOrderPrice.visibility == VISIBLE) {
            if(textSubscriptionOnOrderSubscriptionDiscount.visibility == VISIBLE) 2 else 10
        } else 18)
        if(totalPriceLayoutParams.goneTopMargin != totalPriceGoneTopMargin) {
            totalPriceLayoutParams.goneTopMargin = totalPriceGoneTopMargin
            textTotalPrice.requestLayout()
        }
    }

    fun setDeliveryPrice(price: BigDecimal, currency: Currency) {
        textDeliveryPrice.text = formatPriceWithoutFraction(price, currency)
    }

    /**
     * The plural form follows stickersCount, and the same count is also inserted into the text.
     */
    fun setCoffeeCardStickersCount(stickersCount: Int) {
        textCoffeeCardBonusDescription.text = resources.getQuantityString(R.plurals.checkout_coffee_card_bonus_description, stickersCount,
            formatIntegerNumber(stickersCount))
    }

    @OnClick(R.id.button_pay) fun onPaymentMethodClicked() {
        if(checkClick()) return

        presenter.onPayClicked()
    }

    @OnClick(R.id.button_pay_with_google) fun onPayWithGoogleClicked() {
        if(checkClick()) return

        presenter.onPayWithGoogleClicked()
    }

    @OnClick(R.id.button_pay_with_other_method) fun onPayWithOtherMethodClicked() {
        if(checkClick()) return

        presenter.onPayWithOtherMethodClicked()
    }

    fun setTotalPrice(price: BigDecimal, currency: Currency) {
        textTotalPrice.text = formatPrice(price, currency)
    }

    fun setCoffeeCardBonusVisible(isVisible: Boolean) {
        viewCoffeeCardBonus.visibility = if(isVisible) VISIBLE else GONE
    }

    /**
     * Lays out the pay buttons, then moves the terms because their top margin depends on which
     * buttons are visible.
     */
    fun updatePayButton(paymentCard: Card?, withGoogleWallet: Boolean, withPayWithGoogle: Boolean) {
        Companion.updatePayButton(paymentCard,
            withGoogleWallet, withPayWithGoogle = withPayWithGoogle,
            buttonPay = buttonPay, buttonPayWithGoogle = buttonPayWithGoogle, buttonPayWithOtherMethod = buttonPayWithOtherMethod)
        updateTermsMargin()
    }

    /**
     * Fires for taps and for changes made through the property. The presenter reads the new state
     * through isSubscriptionOnOrderAddPremiumMembershipChecked.
     */
    @OnCheckedChanged(R.id.check_subscription_on_order_add_premium_membership) fun onSubscriptionOnOrderAddPremiumMembershipCheckedChanged() {
        if(checkClickForDialog()) return

        presenter.onAddPremiumMembershipCheckedChanged()
    }

    /**
     * Tapping the description toggles the checkbox, which then runs the checked-change handler
     * above.
     */
    @OnClick(R.id.text_subscription_on_order_description) fun onSubscriptionOnOrderDescriptionClicked() {
        if(checkClickForDialog()) return

        isSubscriptionOnOrderAddPremiumMembershipChecked = !isSubscriptionOnOrderAddPremiumMembershipChecked
    }

    @OnClick(R.id.text_subscription_on_order_info) fun onSubscriptionOnOrderInfoClicked() {
        if(checkClickForDialog()) return

        presenter.onSubscriptionOnOrderInfoClicked()
    }

    /**
     * The dismiss listener tells the presenter about a plain dismiss only. Each button sets the
     * flag before dismissing, so a button press is reported once, through its own presenter call.
     * The title, description and button each show the discount without fraction digits.
     */
    fun showGetDiscountDialog(discountPrice: BigDecimal, currency: Currency) {
        var dialogButtonClicked = false
        val dialog = activity.showDialogApp(R.layout.subscription_on_order_cart_get_discount_dialog,
            DialogInterface.OnDismissListener {
                if(!dialogButtonClicked) presenter.onGetDiscountDialogDismissed()
            })
        dialog.findViewById<TextView>(R.id.text_title).text = String.format(getString(R.string.subscription_on_order_get_discount_dialog_title),
            formatPriceWithoutFraction(discountPrice, currency))
        dialog.findViewById<TextView>(R.id.text_description).text = String.format(getString(R.string.subscription_on_order_get_discount_dialog_description),
            formatPriceWithoutFraction(discountPrice, currency))

        val buttonGetDiscount = dialog.findViewById<Button>(R.id.button_get_discount)
        buttonGetDiscount.text = String.format(getString(R.string.subscription_on_order_get_discount_dialog_get_discount),
            formatPriceWithoutFraction(discountPrice, currency))
        buttonGetDiscount.setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            presenter.onGetDiscountClicked()
        }

        dialog.findViewById<View>(R.id.button_lose_discount).setOnClickListener {
            dialogButtonClicked = true
            dialog.dismiss()
            presenter.onLoseDiscountClicked()
        }
    }

    /**
     * The title and the discount amounts use currency, while the subscription price uses
     * subscriptionCurrency. Close only dismisses. Both action buttons dismiss and pass alreadySame
     * to the presenter.
     */
    fun showSubscriptionOnOrderDiscountDialog(discountPrice: BigDecimal, subscriptionPrice: BigDecimal,
        subscriptionCurrency: Currency, cartDeliveryDiscount: Int, cartDiscountPrice: BigDecimal, alreadySame: Boolean,
        currency: Currency) {
        val dialog = activity.showDialogApp(R.layout.subscription_on_order_discount_dialog)
        dialog.findViewById<TextView>(R.id.text_title).text = String.format(activity.getString(R.string.subscription_on_order_info_dialog_title),
            formatPriceWithoutFraction(discountPrice, currency))
        dialog.findViewById<TextView>(R.id.text_description).text = String.format(activity.getString(R.string.subscription_on_order_info_dialog_description),
            formatPriceWithoutFraction(discountPrice, currency),
            formatPriceWithoutFraction(subscriptionPrice, subscriptionCurrency))
        dialog.findViewById<TextView>(R.id.text_benefits_drops).text = String.format(activity.getString(R.string.subscription_on_order_info_dialog_benefits_drops),
            formatIntegerNumber(cartDeliveryDiscount))
        dialog.findViewById<TextView>(R.id.text_benefits_cart).text = String.format(activity.getString(R.string.subscription_on_order_info_dialog_benefits_cart),
            formatPriceWithoutFraction(cartDiscountPrice, currency))

        dialog.findViewById<View>(R.id.button_close).setOnClickListener {
            dialog.dismiss()
        }

        val buttonGetDiscount = dialog.findViewById<Button>(R.id.button_get_discount)
        buttonGetDiscount.text = String.format(getString(R.string.subscription_on_order_get_discount_dialog_get_discount),
            formatPriceWithoutFraction(discountPrice, currency))
        buttonGetDiscount.setOnClickListener {
            dialog.dismiss()
            presenter.onGetDiscountAfterBuyClicked(alreadySame)
        }

        dialog.findViewById<View>(R.id.button_lose_discount).setOnClickListener {
            dialog.dismiss()
            presenter.onLoseDiscountAfterBuyClicked(alreadySame)
        }
    }

    /**
     * Opens a full-screen hint dialog through the presenter's activity and gives the hint view the
     * add-on description text view, the dialog and the activity. The title shows the discount.
     */
    fun showHintSubscriptionOnOrderDialogIfPossible(discountPrice: BigDecimal, currency: Currency) {
        val hintDialog = presenter.activity.showFullScreenDialog(R.layout.hint_checkout)
        (hintDialog.findViewById<View>(R.id.view_hint) as HintCheckoutView).init(textSubscriptionOnOrderDescription, hintDialog, activity)
        hintDialog.findViewById<TextView>(R.id.text_title).text = String.format(getString(R.string.checkout_hint_title),
            formatPriceWithoutFraction(discountPrice, currency))
    }

    /**
     * Starts recording layout changes on viewContent; the caller should change the views after
     * this call so the changes animate.
     */
    fun beginSubscriptionOnOrderDiscountTransaction() {
        TransitionUtils.beginDelayedTransitionIfPossible(viewContent, subscriptionOnOrderDiscountTransition)
    }

    /**
     * Ends any transitions running on viewContent; the discount updates call this before starting
     * their own transition.
     */
    private fun endSubscriptionOnOrderDiscountTransaction() {
        TransitionUtils.endTransitionsIfPossible(viewContent)
    }

    fun setSubscriptionOnOrderTitle(discountPrice: BigDecimal, currency: Currency) {
        checkSubscriptionOnOrderAddPremiumMembership.text = String.format(getString(R.string.subscription_on_order_add_premium_membership),
            formatPriceWithoutFraction(discountPrice, currency))
    }

    /**
     * With the aggressive flag on, a fixed text is shown. Otherwise a null premiumDeliveryDiscount
     * leaves out the drops line, and when present it is followed by a line break before the cart
     * line. The six-month flag picks the cart wording.
     */
    fun setSubscriptionOnOrderDescription(premiumDeliveryDiscount: Int?,
        cartDiscountPrice: BigDecimal,
        currency: Currency) {
        if(abTest.isAgressiveSubscriptionActive) {
            textSubscriptionOnOrderDescription.setText(R.string.subscription_on_order_benefits)
        } else {
            textSubscriptionOnOrderDescription.text = StringBuilder()
                .append(if(premiumDeliveryDiscount == null) "" else {
                    String.format(getString(R.string.subscription_on_order_benefits_drops), formatIntegerNumber(premiumDeliveryDiscount)) + '\n'
                })
                .append(String.format(getString(
                    if(App.injector.abTest.isSixMonthCartSubscriptionActive) {
                        R.string.subscription_on_order_benefits_cart_new
                    } else R.string.subscription_on_order_benefits_cart),
                    formatPriceWithoutFraction(cartDiscountPrice, currency)))
                .toString()
        }
    }

    /**
     * Shown as a negative amount with fraction digits.
     */
    fun setSubscriptionOnOrderDiscount(discountPrice: BigDecimal, currency: Currency) {
        textSubscriptionOnOrderSubscriptionDiscount.text = "-" + formatPrice(discountPrice, currency)
    }

    /**
     * Receives the two actions of the dialog built by showPaymentFailedDialog.
     */
    interface PaymentFailedDialogListener {
        fun onPaymentFailedRetry()
        fun onPaymentFailedChangePaymentMethod()
    }

    companion object {
        // Marks the trailing items row that represents the premium membership
        private const val SUBSCRIPTION_ON_ORDER_ITEM_TAG = "subscription_item_tag"

        /**
         * This overload resolves the message from a string resource. The chain ends in the
         * three-argument form with the change-method option shown.
         */
        fun showPaymentFailedDialog(activity: ActivityInterface, errorMessageResId: Int, listener: PaymentFailedDialogListener) {
            CheckoutFragment.showPaymentFailedDialog(activity, activity.getString(errorMessageResId), listener)
        }

        fun showPaymentFailedDialog(activity: ActivityInterface, message: String, listener: PaymentFailedDialogListener) {
            CheckoutFragment.showPaymentFailedDialog(activity, message, true, listener)
        }

        /**
         * Retry always dismisses the dialog and then calls the listener. The change-method action
         * is shown, and given a click handler, only when withChangePaymentMethod is true.
         */
        fun showPaymentFailedDialog(activity: ActivityInterface, message: String, withChangePaymentMethod: Boolean,
                                    listener: PaymentFailedDialogListener) {
            val dialog = activity.showDialogApp(R.layout.checkout_payment_failed_dialog)
            dialog.findViewById<TextView>(R.id.text_message).text = message
            dialog.findViewById<View>(R.id.text_try_again).setOnClickListener {
                dialog.dismiss()
                listener.onPaymentFailedRetry()
            }
            val textChangePaymentMethod = dialog.findViewById<TextView>(R.id.text_change_payment_method)
            textChangePaymentMethod.visibility = if(withChangePaymentMethod) VISIBLE else GONE
            if(textChangePaymentMethod.visibility == VISIBLE) {
                textChangePaymentMethod.setOnClickListener {
                dialog.dismiss()
                listener.onPaymentFailedChangePaymentMethod()
            }
            }
        }

        /**
         * Java-callable form that never uses the free-pay mode.
         */
        @JvmStatic
        fun updatePayButton(paymentCard: Card?, withGoogleWallet: Boolean, buttonPay: Button, buttonPayWithGoogle: View,
                            buttonPayWithOtherMethod: Button) {
            updatePayButton(paymentCard, withGoogleWallet, withPayWithGoogle = false, buttonPay = buttonPay,
                buttonPayWithGoogle = buttonPayWithGoogle, buttonPayWithOtherMethod = buttonPayWithOtherMethod)
        }

        /**
         * The wallet button replaces the pay button when a wallet is available and free pay is
         * off. Otherwise the pay label is the free-pay text, a plain pay text when there is no
         * card, or a card text with the card's short name on a second line at 13sp. The
         * other-method button hides in free-pay mode or when there is no card and no wallet
         * button. Example: no wallet and no card show only the pay button.
         */
        fun updatePayButton(paymentCard: Card?, withGoogleWallet: Boolean, withPayWithGoogle: Boolean, buttonPay: Button, buttonPayWithGoogle: View,
                            buttonPayWithOtherMethod: Button) {
            val isPayWithGoogleVisible = withGoogleWallet && !withPayWithGoogle
            buttonPay.visibility = if(isPayWithGoogleVisible) GONE else VISIBLE
            buttonPayWithGoogle.visibility = if(isPayWithGoogleVisible) VISIBLE else GONE
            if(!isPayWithGoogleVisible) {
                buttonPay.text = SpannedStringBuilder(buttonPay.context)
                    .append(if(withPayWithGoogle) R.string.checkout_pay_free
                    else if(paymentCard == null) R.string.checkout_pay else R.string.checkout_payment_method_card)
                    .apply {
                        if(!withPayWithGoogle && paymentCard != null) {
                            appendNewLine().setInterRegularTypeface().setTextSizeSp(13).append(CardUtils.getCardNameShort(paymentCard, buttonPay.context))
                        }
                    }
                    .build()
            }
            buttonPayWithOtherMethod.visibility = if(withPayWithGoogle || (paymentCard == null && !isPayWithGoogleVisible)) GONE else VISIBLE
        }
    }
}
