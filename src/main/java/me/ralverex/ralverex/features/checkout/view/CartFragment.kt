/*
 * Cart screen that shows the cart's item groups, a subtotal, an editors' choice product carousel,
 * and subscription-on-order and flash-sale discount rows, acting as the passive view for a
 * CartPresenter. User input goes in one direction: ButterKnife-bound handlers and adapter listener
 * callbacks first consult checkClick(), then forward to the presenter. State comes back the other
 * way, through the public setters and update methods the presenter calls. The presenter and both
 * adapters are lateinit and are only assigned in createPresenter and onViewBound, so no
 * view-updating method may run before binding. Visibility changes to the subscription rows end by
 * recomputing gone-top margins so the subtotal block keeps consistent spacing.
 */
package me.ralverex.ralverex.features.checkout.view

import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.OnCheckedChanged
import butterknife.OnClick
import java.math.BigDecimal
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutResponse
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.checkout.presenter.CartPresenterInterface
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.setBackgroundColorRes
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.AdapterProductsState
import me.ralverex.ralverex.features.shop.view.BaseStoreFragment
import me.ralverex.ralverex.features.shop.view.EditorsChoiceProductsCarouselAdapter
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.utils.CommonUtils

/**
 * Fragment for the cart. It implements CartAdapter.Listener so that cart row buttons call back
 * into the tap handlers below, which pass the clicked ItemsGroup to the presenter.
 */
class CartFragment : BaseStoreFragment(), CartAdapter.Listener {

    @BindView(R.id.list)
    lateinit var list: RecyclerView
    @BindView(R.id.view_cart_empty)
    lateinit var viewCartEmpty: NestedScrollView
    @BindView(R.id.text_subtotal_price_bottom)
    lateinit var textSubtotalPrice: TextView
    @BindView(R.id.list_editors_choice)
    lateinit var listEditorsChoice: RecyclerView
    @BindView(R.id.view_progress_editors_choice)
    lateinit var viewProgressEditorsChoice: View
    @BindView(R.id.view_indicators)
    lateinit var viewIndicators: View
    /**
     * Four page dots for the carousel. updateIndicators lights exactly one of them when
     * firstVisibleItemPosition is 0 to 3; any other position leaves all four dimmed.
     */
    @BindView(R.id.view_indicator_0)
    lateinit var viewIndicator0: View
    @BindView(R.id.view_indicator_1)
    lateinit var viewIndicator1: View
    @BindView(R.id.view_indicator_2)
    lateinit var viewIndicator2: View
    @BindView(R.id.view_indicator_3)
    lateinit var viewIndicator3: View
    @BindView(R.id.image_thumb_button_left)
    lateinit var imageThumbButtonLeft: ImageView
    @BindView(R.id.image_thumb_button_right)
    lateinit var imageThumbButtonRight: ImageView
    @BindView(R.id.view_selector_thumb_button_left)
    lateinit var viewSelectorThumbButtonLeft: View
    @BindView(R.id.view_selector_thumb_button_right)
    lateinit var viewSelectorThumbButtonRight: View
    @BindView(R.id.text_flash_sale_discount_badge)
    lateinit var textFlashSaleDiscount: TextView
    @BindView(R.id.text_subscription_on_order_price)
    lateinit var textSubscriptionOnOrderPrice: TextView
    @BindView(R.id.text_subscription_on_order_info)
    lateinit var textSubscriptionOnOrderInfo: TextView
    @BindView(R.id.text_subscription_on_order_description)
    lateinit var textSubscriptionOnOrderDescription: TextView
    @BindView(R.id.divider_subscription_on_order)
    lateinit var dividerSubscriptionOnOrder: View
    @BindView(R.id.check_subscription_on_order_add_premium_membership)
    lateinit var checkSubscriptionOnOrderAddPremiumMembership: CheckBox
    @BindView(R.id.text_subscription_on_order_subscription_discount)
    lateinit var textSubscriptionOnOrderSubscriptionDiscount: TextView
    @BindView(R.id.view_bottom_panel_shadow)
    lateinit var viewBottomPanelShadow: View
    @BindView(R.id.view_bottom_panel)
    lateinit var viewBottomPanel: ViewGroup

    /**
     * Only the views listed as targets animate when setSubscriptionOnOrderDiscountVisibility
     * starts its delayed transition. A new view in the discount or subtotal area that should move
     * smoothly must be added here as well.
     */
    private val subscriptionOnOrderDiscountTransition: Transition = AutoTransition()
            .addTarget(R.id.view_content)
            .addTarget(R.id.list)
            .addTarget(R.id.view_bottom_panel_shadow)
            .addTarget(R.id.view_bottom_panel)
            .addTarget(R.id.text_subscription_on_order_price)
            .addTarget(R.id.check_subscription_on_order_add_premium_membership)
            .addTarget(R.id.text_subscription_on_order_info)
            .addTarget(R.id.text_subscription_on_order_description)
            .addTarget(R.id.divider_subscription_on_order)
            .addTarget(R.id.text_subscription_on_order_subscription_discount)
            .addTarget(R.id.text_flash_sale_discount_badge)
            .addTarget(R.id.text_subtotal_price_bottom)
            .addTarget(R.id.text_subtotal_price_bottom_title)
            .addTarget(R.id.button_next)

    /**
     * Assigned in createPresenter; every tap handler and carousel callback dereferences it.
     */
    private lateinit var presenter: CartPresenterInterface
    private lateinit var adapter: CartAdapter
    private lateinit var adapterEditorsChoice: EditorsChoiceProductsCarouselAdapter
    /**
     * Shared between updateEditorsChoice, which fills it and passes it to the carousel adapter,
     * and updateIndicators, which reads firstVisibleItemPosition from it.
     */
    private var adapterEditorsChoiceState = AdapterProductsState()


    /**
     * Keeps the concrete instance in the field before returning it, so the fragment's handlers can
     * call presenter methods directly.
     */
    override fun createPresenter(): CartPresenterInterface {
        this.presenter = CartPresenter()
        return this.presenter
    }

    /**
     * R.id.view_content is also the first target of subscriptionOnOrderDiscountTransition.
     */
    override fun getViewContentId(): Int {
        return R.id.view_content
    }

    /**
     * Inflates without attaching to the container. The cast requires the layout root to be a
     * ViewGroup; otherwise it throws ClassCastException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        return inflater.inflate(R.layout.cart, container, false) as ViewGroup
    }

    /**
     * Uses the bound list views, so it must run after binding. super is called first, then the
     * adapters are created and attached.
     */
    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)

        this.adapter = CartAdapter(this.list, this)
        this.list.adapter = this.adapter

        // Carousel taps are forwarded together with presenter.editorsChoiceProductsCategory, so
        // the presenter receives the carousel's category alongside the product.
        this.adapterEditorsChoice = EditorsChoiceProductsCarouselAdapter(this.listEditorsChoice, object : EditorsChoiceProductsCarouselAdapter.Listener {
            override fun onProductInfoClicked(product: ProductInStore, imageView: ImageView) {
                if (checkClick()) return
                presenter.onProductClicked(product, presenter.editorsChoiceProductsCategory, imageView)
            }

            override fun onCartAddClicked(product: ProductInStore) {
                if (checkClick()) return
                presenter.onCartAddClicked(product, presenter.editorsChoiceProductsCategory)
            }

            override fun onProceedToCartClicked() {
                if (checkClick()) return
                presenter.onProceedToCartClicked()
            }

            // A read-only query rather than a tap, so it is not guarded by checkClick().
            override fun isProductInCart(productId: Long): Boolean {
                return presenter.isProductInCart(productId)
            }

            // Example: if firstVisibleItemPosition is 2, viewIndicator2 turns white and the other
            // three get white_24per.
            override fun updateIndicators() {
                viewIndicator0.setBackgroundColorRes(if (adapterEditorsChoiceState.firstVisibleItemPosition == 0) R.color.white else R.color.white_24per)
                viewIndicator1.setBackgroundColorRes(if (adapterEditorsChoiceState.firstVisibleItemPosition == 1) R.color.white else R.color.white_24per)
                viewIndicator2.setBackgroundColorRes(if (adapterEditorsChoiceState.firstVisibleItemPosition == 2) R.color.white else R.color.white_24per)
                viewIndicator3.setBackgroundColorRes(if (adapterEditorsChoiceState.firstVisibleItemPosition == 3) R.color.white else R.color.white_24per)
            }
        })
        this.listEditorsChoice.adapter = this.adapterEditorsChoice

        // Seeds the subscription price row with ShopUtils.ZERO_PRICE in the injector's currency.
        // No other method in this class rewrites this text.
        this.textSubscriptionOnOrderPrice.text = Formatter.formatPrice(ShopUtils.ZERO_PRICE, App.injector.getCurrency())
    }

    /**
     * Both `!!` throw NullPointerException if the activity has no top inset yet. The content's top
     * margin is the inset plus the toolbar height; for example, a 24 px inset and a 56 px toolbar
     * give 80.
     */
    override fun updateWindowInsets() {
        this.appBarLayout.updatePaddingsIfRequired(top = activity.windowInsetTop!!)
        this.viewContent.updateMarginsIfRequired(top = activity.windowInsetTop!! + CommonUtils.getToolbarHeight(context))
    }

    /**
     * The bottom panel and its shadow follow the list's visibility, so they disappear together
     * when the cart is empty. The empty view is shown in exactly the opposite case.
     */
    fun setCartEmptyVisibility(isEmpty: Boolean) {
        this.list.visibility = if (isEmpty) View.GONE else View.VISIBLE
        this.viewBottomPanelShadow.visibility = if (this.list.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        this.viewBottomPanel.visibility = if (this.list.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        this.viewCartEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * Replaces the adapter's whole group list. addItem, removeItem and removeItemAll below instead
     * adjust one item by its id.
     */
    fun update(items: List<CartContentForCheckoutResponse.ItemsGroup>) {
        this.adapter.update(items)
    }

    fun setSubtotalPrice(price: BigDecimal, currency: Currency) {
        this.textSubtotalPrice.text = Formatter.formatPrice(price, currency)
    }

    /**
     * The state must be updated before populate, because populate reads that same state object. A
     * null store is passed to the state's update unchanged.
     */
    fun updateEditorsChoice(store: ProductsInStore?) {
        this.adapterEditorsChoiceState.update(store)
        this.adapterEditorsChoice.populate(this.adapterEditorsChoiceState)
    }

    /**
     * The progress view and the carousel with its controls (dots, thumb images, selectors) are
     * mutually exclusive: while loading, only the progress view shows.
     */
    fun setEditorsChoiceProgressVisibility(isProgressVisible: Boolean) {
        this.listEditorsChoice.visibility = if (isProgressVisible) View.GONE else View.VISIBLE
        this.viewProgressEditorsChoice.visibility = if (isProgressVisible) View.VISIBLE else View.GONE
        this.viewIndicators.visibility = if (isProgressVisible) View.GONE else View.VISIBLE
        this.imageThumbButtonLeft.visibility = if (isProgressVisible) View.GONE else View.VISIBLE
        this.imageThumbButtonRight.visibility = if (isProgressVisible) View.GONE else View.VISIBLE
        this.viewSelectorThumbButtonLeft.visibility = if (isProgressVisible) View.GONE else View.VISIBLE
        this.viewSelectorThumbButtonRight.visibility = if (isProgressVisible) View.GONE else View.VISIBLE
    }

    /**
     * Refreshes the carousel's in-cart markers, which come from isProductInCart, after the cart
     * contents change.
     */
    fun updateIsProductsInCart() {
        this.adapterEditorsChoice.updateIsProductInCart()
    }

    /**
     * The left and right selectors step the carousel through its adapter, with no checkClick()
     * guard and no presenter involvement.
     */
    @OnClick(R.id.view_selector_thumb_button_left)
    fun onThumbButtonLeftClicked() {
        this.adapterEditorsChoice.onThumbButtonLeftClicked()
    }

    @OnClick(R.id.view_selector_thumb_button_right)
    fun onThumbButtonRightClicked() {
        this.adapterEditorsChoice.onThumbButtonRightClicked()
    }

    /**
     * Handlers for cart row buttons, each skipped when checkClick() returns true.
     */
    override fun onCartItemAddClicked(item: CartContentForCheckoutResponse.ItemsGroup) {
        if (checkClick()) return
        this.presenter.onCartItemAddClicked(item)
    }

    override fun onCartItemRemoveClicked(item: CartContentForCheckoutResponse.ItemsGroup) {
        if (checkClick()) return
        this.presenter.onCartItemRemoveClicked(item)
    }

    override fun onCartItemRemoveAllClicked(item: CartContentForCheckoutResponse.ItemsGroup) {
        if (checkClick()) return
        this.presenter.onCartItemRemoveAllClicked(item)
    }

    /**
     * Applies a single-item change to the cart adapter by id, without replacing the whole list.
     */
    fun addItem(itemId: Long) {
        this.adapter.addItem(itemId)
    }

    fun removeItem(itemId: Long) {
        this.adapter.removeItem(itemId)
    }

    fun removeItemAll(itemId: Long) {
        this.adapter.removeItemAll(itemId)
    }

    /**
     * Both bottom buttons are guarded by checkClick() before the presenter is notified.
     */
    @OnClick(R.id.button_next)
    fun onNextClicked() {
        if (checkClick()) return
        this.presenter.onNextClicked()
    }

    @OnClick(R.id.button_continue_shopping)
    fun onContinueShoppingClicked() {
        if (checkClick()) return
        this.presenter.onContinueShoppingClicked()
    }

    /**
     * goneTopMargin is the ConstraintLayout margin used when the anchor view is GONE. Flash sale:
     * 6 dp when the subscription price is visible, otherwise 18 dp. Subtotal: 2 dp when both the
     * price and the subscription discount are visible, 10 dp when only the price is visible, 18 dp
     * otherwise. requestLayout is called only when a value actually changes, which avoids extra
     * layout passes.
     */
    private fun updateSubtotalPriceMargin() {
        val flashSaleDiscountLayoutParams = this.textFlashSaleDiscount.layoutParams as ConstraintLayout.LayoutParams
        val flashSaleDiscountGoneTopMargin = CommonUtils.dpToPx(context, if (this.textSubscriptionOnOrderPrice.visibility == View.VISIBLE) 6 else 18)
        if (flashSaleDiscountLayoutParams.goneTopMargin != flashSaleDiscountGoneTopMargin) {
            flashSaleDiscountLayoutParams.goneTopMargin = flashSaleDiscountGoneTopMargin
            this.textFlashSaleDiscount.requestLayout()
        }

        val subtotalPriceLayoutParams = this.textSubtotalPrice.layoutParams as ConstraintLayout.LayoutParams
        val subtotalPriceGoneTopMargin = CommonUtils.dpToPx(context, if (this.textSubscriptionOnOrderPrice.visibility == View.VISIBLE) if (this.textSubscriptionOnOrderSubscriptionDiscount.visibility == View.VISIBLE) 2 else 10 else 18)
        if (subtotalPriceLayoutParams.goneTopMargin != subtotalPriceGoneTopMargin) {
            subtotalPriceLayoutParams.goneTopMargin = subtotalPriceGoneTopMargin
            this.textSubtotalPrice.requestLayout()
        }
    }

    /**
     * The subscription discount row needs both flags; for example, (false, true, x) still hides
     * it. The margin update must come last because it reads the visibilities just set.
     */
    fun setSubscriptionOnOrderAndFlashSaleDiscountVisibility(isSubscriptionVisible: Boolean, isSubscriptionDiscountVisible: Boolean, isFlashSaleVisible: Boolean) {
        this.textSubscriptionOnOrderPrice.visibility = if (isSubscriptionVisible) View.VISIBLE else View.GONE
        this.checkSubscriptionOnOrderAddPremiumMembership.visibility = if (isSubscriptionVisible) View.VISIBLE else View.GONE
        this.textSubscriptionOnOrderInfo.visibility = if (isSubscriptionVisible) View.VISIBLE else View.GONE
        this.textSubscriptionOnOrderDescription.visibility = if (isSubscriptionVisible) View.VISIBLE else View.GONE
        this.dividerSubscriptionOnOrder.visibility = if (isSubscriptionVisible) View.VISIBLE else View.GONE
        this.textSubscriptionOnOrderSubscriptionDiscount.visibility = if (isSubscriptionVisible && isSubscriptionDiscountVisible) View.VISIBLE else View.GONE
        this.textFlashSaleDiscount.visibility = if (isFlashSaleVisible) View.VISIBLE else View.GONE
        this.updateSubtotalPriceMargin()
    }

    /**
     * The delayed transition has to begin before the visibility changes, so it captures the
     * starting layout; the visibility and margin changes that follow are then animated across the
     * target views. The cast requires viewContent to be a ViewGroup.
     */
    fun setSubscriptionOnOrderDiscountVisibility(isVisible: Boolean) {
        TransitionUtils.beginDelayedTransitionIfPossible(this.viewContent as ViewGroup, this.subscriptionOnOrderDiscountTransition)
        this.textSubscriptionOnOrderSubscriptionDiscount.visibility = if (isVisible) View.VISIBLE else View.GONE
        this.updateSubtotalPriceMargin()
    }

    /**
     * The CheckBox listener also fires on programmatic changes such as
     * setSubscriptionOnOrderAddPremiumMembershipChecked, so the presenter is notified in that case
     * too unless checkClick() returns true.
     */
    @OnCheckedChanged(R.id.check_subscription_on_order_add_premium_membership)
    fun onSubscriptionOnOrderAddPremiumMembershipCheckedChanged() {
        if (checkClick()) return
        this.presenter.onSubscriptionOnOrderAddPremiumMembershipCheckedChanged()
    }

    @OnClick(R.id.text_subscription_on_order_info)
    fun onSubscriptionOnOrderInfoClicked() {
        if (checkClick()) return
        this.presenter.onSubscriptionOnOrderInfoClicked()
    }

    /**
     * Lets the presenter read the current checkbox state instead of keeping its own copy.
     */
    fun isSubscriptionOnOrderAddPremiumMembershipChecked(): Boolean {
        return this.checkSubscriptionOnOrderAddPremiumMembership.isChecked
    }

    fun setSubscriptionOnOrderAddPremiumMembershipChecked(isChecked: Boolean) {
        this.checkSubscriptionOnOrderAddPremiumMembership.isChecked = isChecked
    }

    /**
     * Fills the checkbox label's format string with the discount formatted without its fraction
     * part.
     */
    fun setSubscriptionOnOrderTitle(discountPrice: BigDecimal, currency: Currency) {
        this.checkSubscriptionOnOrderAddPremiumMembership.text = getString(R.string.subscription_on_order_add_premium_membership).format(Formatter.formatPriceWithoutFraction(discountPrice, currency))
    }

    fun setSubscriptionOnOrderDescription(discountPrice: BigDecimal, currency: Currency) {
        // The abTest flag takes precedence and uses a fixed string. Otherwise the injector's flag
        // chooses between two cart strings, and both are formatted with the discount.
        if (abTest.isAgressiveSubscriptionActive) {
            this.textSubscriptionOnOrderDescription.setText(R.string.subscription_on_order_benefits)
        } else {
            this.textSubscriptionOnOrderDescription.text = getString(if (App.injector.getAbTest().isSixMonthCartSubscriptionActive) R.string.subscription_on_order_benefits_cart_new else R.string.subscription_on_order_benefits_cart).format(Formatter.formatPriceWithoutFraction(discountPrice, currency))
        }
    }

    fun setSubscriptionOnOrderDiscount(discountPrice: BigDecimal, currency: Currency) {
        // Shown as a deduction: a minus sign is prepended to the formatted price.
        this.textSubscriptionOnOrderSubscriptionDiscount.text = "-" + Formatter.formatPrice(discountPrice, currency)
    }

    fun setFlashSaleDiscount(discountPrice: BigDecimal, currency: Currency) {
        this.textFlashSaleDiscount.text = getString(R.string.checkout_flash_sale).format(Formatter.formatPrice(discountPrice, currency))
    }

    /**
     * All three texts are formatted with the same discountPrice. Each button dismisses the dialog
     * before notifying the presenter, so the presenter's reaction happens with the dialog already
     * closed.
     */
    fun showGetDiscountDialog(discountPrice: BigDecimal, currency: Currency) {
        val dialog = activity.showDialogApp(R.layout.subscription_on_order_cart_get_discount_dialog)

        val textTitle = dialog.findViewById<TextView>(R.id.text_title)
        textTitle.text = getString(R.string.subscription_on_order_get_discount_dialog_title).format(Formatter.formatPriceWithoutFraction(discountPrice, currency))

        val textDescription = dialog.findViewById<TextView>(R.id.text_description)
        textDescription.text = getString(R.string.subscription_on_order_get_discount_dialog_description).format(Formatter.formatPriceWithoutFraction(discountPrice, currency))

        val buttonGetDiscount = dialog.findViewById<Button>(R.id.button_get_discount)
        buttonGetDiscount.text = getString(R.string.subscription_on_order_get_discount_dialog_get_discount).format(Formatter.formatPriceWithoutFraction(discountPrice, currency))
        buttonGetDiscount.setOnClickListener {
            dialog.dismiss()
            presenter.onGetDiscountClicked()
        }

        val buttonLoseDiscount = dialog.findViewById<View>(R.id.button_lose_discount)
        buttonLoseDiscount.setOnClickListener {
            dialog.dismiss()
            presenter.onLoseDiscountClicked()
        }
    }

    /**
     * Scrolls both the cart list and the empty-state view back to the top, so either state starts
     * at the top when shown next.
     */
    fun smoothResetScrolling() {
        RecyclerViewUtils.smoothResetScrolling(this.list)
        this.viewCartEmpty.smoothScrollTo(0, 0)
    }


    /**
     * Callback for the info dialog. The companion function has no presenter reference, so the
     * caller provides this listener.
     */
    interface SubscriptionOnOrderDialogListener {
        fun onAddPremiumMembershipClicked()
    }

    companion object {
        /**
         * Works from any ActivityInterface because it touches no fragment state. The discount and
         * cart discount use currency, while the subscription price uses its own
         * subscriptionCurrency. The add button's text and click listener are set only when it is
         * visible, and tapping it dismisses the dialog before calling the listener.
         */
        fun showSubscriptionOnOrderInfoDialog(activity: ActivityInterface, discountPrice: BigDecimal, subscriptionPrice: BigDecimal, subscriptionCurrency: Currency, dropsCount: Int, cartDiscountPrice: BigDecimal, currency: Currency, isAddPremiumMembershipVisible: Boolean, listener: SubscriptionOnOrderDialogListener) {
            val dialog = activity.showDialogApp(R.layout.subscription_on_order_info_dialog)

            val textTitle = dialog.findViewById<TextView>(R.id.text_title)
            textTitle.text = activity.getString(R.string.subscription_on_order_info_dialog_title).format(Formatter.formatPriceWithoutFraction(discountPrice, currency))

            val textDescription = dialog.findViewById<TextView>(R.id.text_description)
            textDescription.text = activity.getString(R.string.subscription_on_order_info_dialog_description).format(Formatter.formatPriceWithoutFraction(discountPrice, currency), Formatter.formatPriceWithoutFraction(subscriptionPrice, subscriptionCurrency))

            val textBenefitsDrops = dialog.findViewById<TextView>(R.id.text_benefits_drops)
            textBenefitsDrops.text = activity.getString(R.string.subscription_on_order_info_dialog_benefits_drops).format(Formatter.formatIntegerNumber(dropsCount))

            val textBenefitsCart = dialog.findViewById<TextView>(R.id.text_benefits_cart)
            textBenefitsCart.text = activity.getString(R.string.subscription_on_order_info_dialog_benefits_cart).format(Formatter.formatPriceWithoutFraction(cartDiscountPrice, currency))

            val buttonClose = dialog.findViewById<View>(R.id.button_close)
            buttonClose.setOnClickListener { dialog.dismiss() }

            val buttonAddPremiumMembership = dialog.findViewById<Button>(R.id.button_add_premium_membership)
            buttonAddPremiumMembership.visibility = if (isAddPremiumMembershipVisible) View.VISIBLE else View.GONE
            if (buttonAddPremiumMembership.visibility == View.VISIBLE) {
                buttonAddPremiumMembership.text = activity.getString(R.string.subscription_on_order_info_dialog_get_discount).format(Formatter.formatPriceWithoutFraction(discountPrice, currency))
                buttonAddPremiumMembership.setOnClickListener {
                    dialog.dismiss()
                    listener.onAddPremiumMembershipClicked()
                }
            }
        }
    }
}
