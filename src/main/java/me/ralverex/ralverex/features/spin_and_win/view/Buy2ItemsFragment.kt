/*
 * Runs a promo screen where the user adds one or two products to the cart to earn a coupon; an A/B
 * flag, isSpinAndWinOnlyOneItemActive, picks one or two. The fragment only displays things and
 * forwards events. List callbacks and clicks go to the presenter, and the presenter pushes back
 * pages of products, the countdown end time, subtotal, coupon amount and cart images. Cart changes
 * go through setCartItemsCount, which either sets the progress bar and checkout button directly
 * or, when the count grows, pulses the cart and then may show a congrats dialog. The hint
 * animations keep target-state flags so repeated requests do nothing, and every touch passing
 * through dispatchTouchEvent hides them.
 */
package me.ralverex.ralverex.features.spin_and_win.view

import android.app.Dialog
import android.graphics.Outline
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnClick

import java.math.BigDecimal

import kotlin.LazyThreadSafetyMode

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.CleverOnPreDrawListener
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.ProductPlaceholderDrawable
import me.ralverex.ralverex.features.spin_and_win.presenter.Buy2ItemsPresenter
import me.ralverex.ralverex.features.spin_and_win.presenter.Buy2ItemsPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

// buy_2_items.xml
// buy_2_items_congrats_dialog.xml
// buy_2_items_congrats_free_shipping_dialog.xml
class Buy2ItemsFragment :
    BaseFragment(),
    Buy2ItemsProductsAdapter.Listener
{
    // Assigned only in createPresenter, so every delegating method below throws if it runs before
    // the base class has created the presenter.
    private lateinit var presenter: Buy2ItemsPresenterInterface

    // Keeps a typed reference to the same instance handed back to the base class, so the fragment
    // can call presenter-specific methods without casting.
    override fun createPresenter(): Buy2ItemsPresenterInterface = Buy2ItemsPresenter().also { presenter = it }

    @BindView(R.id.divider_header)
    lateinit var dividerHeader: View
    @BindView(R.id.list)
    lateinit var list: RecyclerView
    @BindView(R.id.view_counter)
    lateinit var viewCounter: View
    @BindView(R.id.view_cart)
    lateinit var viewCart: ViewGroup
    @BindView(R.id.text_title)
    lateinit var textTitle: TextView
    @BindView(R.id.image_question_mark)
    lateinit var imageQuestionMark: ImageView
    @BindView(R.id.image_tooltip)
    lateinit var imageTooltip: ImageView
    @BindView(R.id.text_checkout)
    lateinit var textCheckout: TextView
    @BindView(R.id.text_buy_2_more_items)
    lateinit var textBuy2MoreItems: TextView
    @BindView(R.id.text_buy_2_more_items_coupon)
    lateinit var textBuy2MoreItemsCoupon: TextView
    @BindView(R.id.view_buy_2_more_items_progress)
    lateinit var viewBuy2MoreItemsProgress: View
    @BindView(R.id.image_buy_2_more_items_thumb)
    lateinit var imageBuy2MoreItemsThumb: ImageView
    @BindView(R.id.text_cart_counter)
    lateinit var textCartCounter: TextView
    @BindView(R.id.text_counter_hours)
    lateinit var textCounterHours: TextView
    @BindView(R.id.text_counter_mins)
    lateinit var textCounterMins: TextView
    @BindView(R.id.text_counter_secs)
    lateinit var textCounterSecs: TextView
    @BindView(R.id.view_header)
    lateinit var viewHeader: View
    @BindView(R.id.view_footer)
    lateinit var viewFooter: View
    @BindView(R.id.text_total)
    lateinit var textTotal: TextView
    @BindView(R.id.text_coupon_discount)
    lateinit var textCouponDiscount: TextView
    @BindView(R.id.image_finger_product)
    lateinit var imageFingerProduct: ImageView
    @BindView(R.id.image_finger_checkout)
    lateinit var imageFingerCheckout: ImageView

    override fun getViewContentId(): Int = R.id.list

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): ViewGroup {
        // attachToRoot is false, so the inflated layout root itself is returned; the cast requires
        // that root to be a ViewGroup.
        return inflater.inflate(R.layout.buy_2_items, container, false) as ViewGroup
    }

    override fun onViewBound(savedInstanceState: Bundle?) {
        // The same flag also switches requiredCartItemsCount, the progress levels and the dialog
        // contents, so the title always matches the rule in force.
        textTitle.setText(
            if (abTest.isSpinAndWinOnlyOneItemActive)
                R.string.buy_1_item_title
            else
                R.string.buy_2_items_title
        )

        // adapter
        adapter = Buy2ItemsProductsAdapter(list = list, listener = this)

        // list
        list.adapter = adapter
    }

    // Header and footer follow the content's visibility and fade with it, while the navigation-bar
    // dummy is shown only while the content is hidden.
    override fun onContentVisibilityChanged(visible: Boolean, alpha: Float) {
        viewHeader.isVisible = visible
        viewHeader.alpha = alpha
        viewFooter.isVisible = visible
        viewFooter.alpha = alpha
        viewNavigationBarDummy.isVisible = visible.not()
    }

    // The insets are force-unwrapped, so this throws if it runs before the activity has received
    // window insets.
    override fun updateWindowInsets() {
        // viewHeader
        viewHeader.updatePaddingsIfRequired(top = activity.windowInsetTop!!)

        // viewFooter
        viewFooter.updatePaddingsIfRequired(bottom = activity.windowInsetBottom!!)

        // viewNavigationBarDummy
        viewNavigationBarDummy.updateHeightIfRequired(activity.windowInsetBottom!!)
    }

    // The list margins equal the header and footer heights so that no item sits under either
    // overlay; heights are zero before layout, so this must run after measuring.
    override fun onLayout() {
        // list
        list.updateMarginsIfRequired(top = viewHeader.height, bottom = viewFooter.height)

        // imageFingerCheckout
        fingerCheckoutStartTranslationY = viewFooter.top - imageFingerCheckout.height * 1f
        // Centres the finger horizontally on the checkout text and shifts it 16dp right; e.g. left
        // 40, text width 200, finger width 48 gives 40 + 76 + 16dp. textCheckout.left is relative
        // to its own parent.
        imageFingerCheckout.translationX = textCheckout.left + (textCheckout.width - imageFingerCheckout.width) / 2f + CommonUtils.dpToPx(context, 16)
    }

    // Cancelling drops pending withEndAction runnables, so chained steps (repeat pulses, the
    // endless finger loops, visibility flips) do not fire on a detached view.
    override fun onViewBeforeDetached() {
        super.onViewBeforeDetached()

        textCheckout.animate().cancel()
        viewCart.animate().cancel()
        imageTooltip.animate().cancel()
        textBuy2MoreItems.animate().cancel()
        textBuy2MoreItemsCoupon.animate().cancel()
        viewBuy2MoreItemsProgress.animate().cancel()
        imageBuy2MoreItemsThumb.animate().cancel()
        imageFingerCheckout.animate().cancel()
        imageFingerProduct.animate().cancel()
    }

    // adapter

    private lateinit var adapter: Buy2ItemsProductsAdapter

    // Paging data goes straight to the adapter; the fragment keeps no copy of the products.
    fun updateProducts(position: Int, limitStep: Int?, nextPage: Int, products: List<ProductInStore>, total: Int) {
        adapter.update(position, limitStep, nextPage, products, total)
    }

    fun updateIsProductsInCart() {
        adapter.updateIsProductsInCart()
    }

    // The adapter asks this listener for each row's cart state, and the presenter answers, so the
    // presenter owns the cart.
    override fun isProductInCart(productId: Long): Boolean = presenter.isProductInCart(productId)

    override fun onCartAddClicked(product: ProductInStore) {
        presenter.onCartAddClicked(product)
    }

    override fun onCartRemoveClicked(product: ProductInStore) {
        presenter.onCartRemoveClicked(product)
    }

    override fun onProductClicked(product: ProductInStore, imageView: ImageView) {
        presenter.onProductClicked(product, imageView)
    }

    // list

    private val mainBgDrawable by lazy(LazyThreadSafetyMode.NONE) {
        // Created once, on first use, and reused on every scroll that returns to the top; NONE is
        // enough because only the UI thread reads it.
        ColorDrawable(ContextCompat.getColor(context, R.color.main_bg))
    }

    override fun onScrolledToBottom() {
        presenter.onScrolledToBottom()
    }

    // The list counts as scrolled unless the first item is at the top with zero offset. For
    // example, position 0 with offset 0 hides the divider, gives the counter an opaque background
    // and sets the header elevation to 0.
    override fun onScrolled() {
        // dividerHeader
        // viewCounter
        val scrollPosition = RecyclerViewUtils.getScrollPosition(list)
        val scrolled = scrollPosition.firstVisibleItemPosition != 0 || scrollPosition.scrollOffset != 0
        dividerHeader.isInvisible = scrolled.not()
        // While scrolled the counter loses its background and the elevated header draws over it;
        // at the top it gets the main background colour instead.
        viewCounter.background = if (scrolled) null else mainBgDrawable

        // viewHeader
        viewHeader.elevation = if (scrolled) {
            resources.getDimensionPixelSize(R.dimen.toolbar_elevation_app).toFloat()
        } else {
            0f
        }
    }

    // counter

    fun updateCounter(endTimeMillis: Long) {
        // Remaining time in milliseconds, clamped at zero so an expired end time shows 00:00:00
        // rather than negative digits.
        var millis = endTimeMillis - CommonUtils.getCurrentTimeMillis()

        if (millis < 0) {
            millis = 0
        }

        // Splits the remainder into hours, minutes and seconds. For example, 3,725,000 ms gives 1
        // hour, then 125,000 ms gives 2 minutes, then 5 seconds. Hours are not wrapped at 24.
        val hours = (millis / (60 * 60 * 1000)).toInt()
        millis %= 60 * 60 * 1000
        val minutes = (millis / (60 * 1000)).toInt()
        millis %= 60 * 1000
        val seconds = (millis / 1000).toInt()

        // Tens digit then units digit pads each value to two digits; 1 shows as "01". Hours above
        // 99 print three digits, since hours / 10 is then 10 or more.
        textCounterHours.text = "${hours / 10}${hours % 10}"
        textCounterMins.text = "${minutes / 10}${minutes % 10}"
        textCounterSecs.text = "${seconds / 10}${seconds % 10}"
    }

    fun setSubtotalPrice(price: BigDecimal, currency: Currency) {
        // The subtotal keeps the currency it was passed, unlike the coupon amount below.
        textTotal.text = String.format(getString(R.string.buy_2_items_total), Formatter.formatPrice(price, currency))
    }

    fun setCouponDiscount(discount: Int) {
        // The coupon is an integer, formatted as whole US dollars whatever the subtotal's
        // currency. The same string fills both coupon labels and the checkout text.
        val price = Formatter.formatPriceWithoutFraction(discount.toBigDecimal(), Currency.USD)
        textCouponDiscount.text = price
        textBuy2MoreItemsCoupon.text = price
        // Two lines on the checkout button: a 12dp semibold "checkout to get" line with the
        // amount, then a 10dp regular coupon line.
        textCheckout.text = SpannedStringBuilder(textCheckout)
            .setInterSemiBoldTypeface()
            .setTextSizeDp(12)
            .append(String.format(getString(R.string.buy_2_items_checkout_to_get), price))
            .unsetTextSize()
            .unsetTypeface()
            .appendNewLine()
            .setInterRegularTypeface()
            .setTextSizeDp(10)
            .append(R.string.buy_2_items_coupon)
            .build()
    }

    // How many cart items unlock checkout: 1 in single-item mode, otherwise 2.
    private val requiredCartItemsCount: Int
        get() = if (abTest.isSpinAndWinOnlyOneItemActive) 1 else 2

    // The hint text is rebuilt on every call, even when the count has not changed. Single-item
    // mode with items still to buy shows a fixed sentence. Every other case shows "buy N more"
    // with N in orange; this includes two-item mode and single-item mode with nothing left to buy.
    fun setCartItemsCount(productsImages: List<String>, leftToBuy: Int, discount: Int) {
        textBuy2MoreItems.text = SpannedStringBuilder(textBuy2MoreItems).apply {
            if (abTest.isSpinAndWinOnlyOneItemActive && leftToBuy > 0) {
                append(R.string.buy_1_item_to_get)
            } else {
                append(R.string.buy_2_items_buy_more_buy)
                appendSpace()
                setTextColorRes(R.color.orange12)
                append(Formatter.formatIntegerNumber(leftToBuy))
                unsetTextColor()
                appendSpace()
                append(R.string.buy_2_items_buy_more_more)
            }
        }.build()

        // The number of images stands for the number of cart items. Everything below runs only
        // when that number differs from the last one seen.
        val size = productsImages.size
        // cartItemsCount is null on the first call, so the first call always continues and sets
        // the initial state.
        if (cartItemsCount != null && size == cartItemsCount) return

        // The badge shows at most 9; a cart of 12 shows 9.
        textCartCounter.text = Formatter.formatIntegerNumber(size.coerceAtMost(9))

        // Animates only when the count grows past a known previous value. The first call and any
        // decrease, such as 2 to 1, set progress and checkout directly with no animation.
        val animate = cartItemsCount != null && size > cartItemsCount!!
        cartItemsCount = size
        if (animate) {
            animateCart(productsImages, discount)
        } else {
            setCartProgress(size)
            setCheckoutVisibility(size >= requiredCartItemsCount, false)
        }
    }

    // Last image count handled by setCartItemsCount; null until the first call.
    private var cartItemsCount: Int? = null

    // Runs only when the count has grown, so productsImages holds at least one entry and index 0
    // is safe.
    private fun animateCart(productsImages: List<String>, discount: Int) {
        // After two cart pulses the progress catches up. In two-item mode a size of 1 or 2 opens
        // the congrats dialog, unless the confirm-address dialog is open. A size of 3 or more
        // instead fades the checkout in.
        animateCartStaff(2) {
            setCartProgress(productsImages.size)
            if (
                productsImages.size <= requiredCartItemsCount &&
                dialogConfirmAddress == null
            ) {
                showCongratsDialog(
                    productFirstImageUrl = productsImages[0],
                    productSecondImageUrl = productsImages.getOrNull(1),
                    discount = discount
                )
            }
            // Past the required count the checkout alpha is raised first; the end action then runs
            // the full cross-fade, which also starts the finger hint.
            if (productsImages.size > requiredCartItemsCount) {
                textCheckout.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .withEndAction {
                        setCheckoutVisibility(true, true)
                    }
            }
        }
    }

    // Recursive pulse. Each round scales to 1.3 for 200ms and back to 1 for 200ms, and recurses
    // with counter - 1 while it stays above zero. After the last round, a 200ms animation to the
    // same scale 1 acts as a pause before endAction. With counter 2 the total is about 2 × 400 +
    // 200 = 1000ms.
    private fun animateCartStaff(counter: Int, endAction: () -> Unit) {
        viewCart.animate()
            .scaleX(1.3f)
            .scaleY(1.3f)
            .setDuration(200)
            .withEndAction {
                viewCart.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .withEndAction {
                        val internalCounter = counter - 1
                        if (internalCounter > 0) {
                            animateCartStaff(internalCounter, endAction)
                        } else {
                            viewCart.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(200)
                                .withEndAction { endAction() }
                        }
                    }
            }
    }

    private fun setCartProgress(productCount: Int) {
        // The background must be a LayerDrawable whose layer 1 is a ClipDrawable; any other shape
        // throws a ClassCastException here.
        val clipDrawable = ((viewBuy2MoreItemsProgress.background as LayerDrawable).getDrawable(1) as ClipDrawable)
        // ClipDrawable levels run from 0 (empty) to 10000 (full). In two-item mode one product
        // gives 5000, half filled; in single-item mode any product fills the bar.
        clipDrawable.level = if (abTest.isSpinAndWinOnlyOneItemActive) {
            when (productCount) {
                0 -> 0
                else -> 10000
            }
        } else {
            when (productCount) {
                0 -> 0
                1 -> 5000
                else -> 10000
            }
        }

        // The thumb's horizontal bias tracks the fill: 0 at the start, 0.5 in the middle, 1 at the
        // end.
        val layoutParams = imageBuy2MoreItemsThumb.layoutParams as ConstraintLayout.LayoutParams
        val horizontalBias = layoutParams.horizontalBias
        val newHorizontalBias = if (abTest.isSpinAndWinOnlyOneItemActive) {
            when (productCount) {
                0 -> 0f
                else -> 1f
            }
        } else {
            when (productCount) {
                0 -> 0f
                1 -> 0.5f
                else -> 1f
            }
        }
        layoutParams.horizontalBias = newHorizontalBias
        // Reassigning layoutParams requests a new layout, so it is done only when the bias
        // actually changed; the mutation above lands on the same params object either way.
        if (horizontalBias != newHorizontalBias) {
            imageBuy2MoreItemsThumb.layoutParams = layoutParams
        }
    }

    // hide tooltips

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The event still goes through normal dispatch, but this always returns false. Every
        // event, including moves and releases, hides all hints.
        super.dispatchTouchEvent(ev)

        return false.also { hideAllTooltips() }
    }

    // Hides the coupon tooltip and both finger pointers together; each setter returns at once if
    // its hint is already heading to hidden.
    fun hideAllTooltips() {
        setCouponTooltipVisibility(false)
        setFingerCheckoutVisibility(false)
        setFingerProductVisibility(false)
    }

    @OnClick(R.id.image_question_mark)
    fun onCouponQuestionClicked() {
        setCouponTooltipVisibility(true)
    }

    @OnClick(R.id.text_checkout)
    fun onCheckoutClicked() {
        presenter.onCheckoutClicked()
    }

    @OnClick(R.id.button_close)
    fun onCloseClicked() {
        presenter.onCloseClicked()
    }

    // Holds the state the tooltip is heading to, not its current visibility, so a second request
    // for the same state returns before touching the animation.
    private var isCouponTooltipAnimatingToVisible: Boolean = false

    private fun setCouponTooltipVisibility(visible: Boolean) {
        if (visible == isCouponTooltipAnimatingToVisible) {
            return
        }
        isCouponTooltipAnimatingToVisible = visible

        // The view is made visible first so the fade shows in both directions; the end action then
        // applies the final visibility.
        imageTooltip.isVisible = true
        imageTooltip.animate().apply {
            alpha(
                if (visible)
                    1f
                else
                    0f
            )
            withEndAction {
                imageTooltip.isVisible = visible
            }
        }
    }

    // checkout

    fun setCheckoutVisibility(visible: Boolean, animated: Boolean) {
        // The checkout text and the four "buy more" views swap places. Animated mode cross-fades
        // them over 500ms: all are made visible first, and each end action hides the side that
        // lost.
        if (animated) {
            textCheckout.run {
                isVisible = true
                animate()
                    .alpha(
                        if (visible)
                            1f
                        else
                            0f
                    )
                    .setDuration(500)
                    .withEndAction {
                        isVisible = visible
                    }
                    .start()
            }

            // textBuy2MoreItems
            // textBuy2MoreItemsCoupon
            // viewBuy2MoreItemsProgress
            // imageBuy2MoreItemsThumb
            textBuy2MoreItems.isVisible = true
            textBuy2MoreItemsCoupon.isVisible = true
            viewBuy2MoreItemsProgress.isVisible = true
            imageBuy2MoreItemsThumb.isVisible = true
            textBuy2MoreItems.animate()
                .alpha(
                    if (visible)
                        0f
                    else
                        1f
                )
                .setDuration(500)
                .withEndAction {
                    textBuy2MoreItems.isVisible = visible.not()
                }
                .start()
            textBuy2MoreItemsCoupon.animate()
                .alpha(
                    if (visible)
                        0f
                    else
                        1f
                )
                .setDuration(500)
                .withEndAction {
                    textBuy2MoreItemsCoupon.isVisible = visible.not()
                }
                .start()
            viewBuy2MoreItemsProgress.animate()
                .alpha(
                    if (visible)
                        0f
                    else
                        1f
                )
                .setDuration(500)
                .withEndAction {
                    viewBuy2MoreItemsProgress.isVisible = visible.not()
                }
                .start()
            imageBuy2MoreItemsThumb.animate()
                .alpha(
                    if (visible)
                        0f
                    else
                        1f
                )
                .setDuration(500)
                .withEndAction {
                    imageBuy2MoreItemsThumb.isVisible = visible.not()
                }
                .start()
        } else {
            // Pending animations are cancelled first so that a late end action from an earlier
            // cross-fade cannot undo the state set here.
            textCheckout.animate().cancel()
            textBuy2MoreItems.animate().cancel()
            textBuy2MoreItemsCoupon.animate().cancel()
            viewBuy2MoreItemsProgress.animate().cancel()
            imageBuy2MoreItemsThumb.animate().cancel()

            textCheckout.run {
                isVisible = visible
                alpha = if (visible)
                    1f
                else
                    0f
            }

            // textBuy2MoreItems
            textBuy2MoreItems.isVisible = visible.not()
            textBuy2MoreItemsCoupon.isVisible = visible.not()
            viewBuy2MoreItemsProgress.isVisible = visible.not()
            imageBuy2MoreItemsThumb.isVisible = visible.not()
            textBuy2MoreItems.alpha = if (visible)
                0f
            else
                1f
            textBuy2MoreItemsCoupon.alpha = if (visible)
                0f
            else
                1f
            viewBuy2MoreItemsProgress.alpha = if (visible)
                0f
            else
                1f
            imageBuy2MoreItemsThumb.alpha = if (visible)
                0f
            else
                1f
        }

        // Showing checkout also starts the checkout finger hint; hiding checkout leaves the finger
        // as it is.
        if (visible) {
            setFingerCheckoutVisibility(true)
        }
    }

    // dialog confirm address

    private var dialogConfirmAddress: Dialog? = null

    fun showConfirmAddressDialog(productFirstImageUrl: String, productSecondImageUrl: String?) {
        // A congrats dialog still on screen is closed first. Its timer animation is cancelled so
        // that its end action does not dismiss again or report the congrats dialog as hidden.
        dialogCongrats?.run {
            val viewContent: View = findViewById(R.id.view_content)
            viewContent.animate().cancel()
            dismiss()
        }

        // The lambda passed here clears dialogConfirmAddress. animateCart checks that field, so no
        // congrats dialog opens over this one while it is set.
        activity.showFullScreenDialog(
            R.layout.buy_2_items_congrats_free_shipping_dialog
        ) {
            dialogConfirmAddress = null
        }
            .also {
                dialogConfirmAddress = it

                val viewContent: View = it.findViewById(R.id.view_content)
                // Animating alpha from 1 to 1 changes nothing on screen and works as a timer:
                // 100ms, then 1000ms, then the dialog is dismissed and the presenter is told.
                viewContent.animate()
                    .alpha(1f)
                    .setDuration(100)
                    .withEndAction {
                        viewContent.animate()
                            .alpha(1f)
                            .setDuration(1000)
                            .withEndAction {
                                it.dismiss()
                                presenter.onConfirmAddressDialogHidden()
                            }
                    }

                val imageProduct1: ImageView = it.findViewById(R.id.image_product_1)
                val viewProduct2: View = it.findViewById(R.id.view_product_2)
                val imageProduct2: ImageView = it.findViewById(R.id.image_product_2)
                val imageProduct2Mark: ImageView = it.findViewById(R.id.image_product_2_mark)

                // rounded corners for product images
                val outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        // Rounds to an 8dp radius computed from each view's own size, so one
                        // provider serves both product images.
                        outline.setRoundRect(0, 0, view.width, view.height, CommonUtils.dpToPx(imageProduct1.context, 8).toFloat())
                    }
                }
                imageProduct1.outlineProvider = outlineProvider
                imageProduct1.clipToOutline = true

                // The second product slot and its mark appear only when a second image URL is
                // given.
                viewProduct2.isVisible = productSecondImageUrl != null
                imageProduct2.outlineProvider = outlineProvider
                imageProduct2.clipToOutline = true

                imageProduct2Mark.isVisible = viewProduct2.isVisible

                ImageUtils.loadUrl(
                    imageProduct1,
                    productFirstImageUrl,
                    ProductPlaceholderDrawable(imageProduct1.context, false, imageProduct1)
                )
                if (productSecondImageUrl != null) {
                    ImageUtils.loadUrl(
                        imageProduct2,
                        productSecondImageUrl,
                        ProductPlaceholderDrawable(imageProduct2.context, false, imageProduct2)
                    )
                }

                // Not cancellable by the user, so the timed end action is what closes it.
                it.setCancelable(false)
            }
    }

    // dialog congrats

    private var dialogCongrats: Dialog? = null

    fun showCongratsDialog(productFirstImageUrl: String, productSecondImageUrl: String?, discount: Int) {
        // A congrats dialog already open is replaced, not stacked. Its timer is cancelled first so
        // the old dialog's callback does not reach the presenter.
        dialogCongrats?.run {
            val viewContent: View = findViewById(R.id.view_content)
            viewContent.animate().cancel()
            dismiss()
        }

        activity.showFullScreenDialog(
            R.layout.buy_2_items_congrats_dialog
        ) {
            dialogCongrats = null
        }.also {
            dialogCongrats = it

            val viewContent: View = it.findViewById(R.id.view_content)
            viewContent.animate()
                .alpha(1f)
                .setDuration(100)
                .withEndAction {
                    viewContent.animate()
                        .alpha(1f)
                        .setDuration(2000)
                        .withEndAction {
                            it.dismiss()
                            // Tells the presenter whether the goal was reached: always in
                            // single-item mode, and in two-item mode only when a second image
                            // exists.
                            presenter.onCongratsDialogHidden(abTest.isSpinAndWinOnlyOneItemActive || productSecondImageUrl != null)
                        }
                }

            val textDescription: TextView = it.findViewById(R.id.text_description)
            val imageProduct1: ImageView = it.findViewById(R.id.image_product_1)
            val viewProduct2: View = it.findViewById(R.id.view_product_2)
            val imageProduct2: ImageView = it.findViewById(R.id.image_product_2)
            val imageProduct2Mark: ImageView = it.findViewById(R.id.image_product_2_mark)
            val imageMark: ImageView = it.findViewById(R.id.image_mark)

            // The congrats text says "checkout now" when the goal is met, otherwise that only one
            // item is in the cart. Both versions carry the whole-dollar discount.
            textDescription.text = String.format(
                getString(
                    if (abTest.isSpinAndWinOnlyOneItemActive || productSecondImageUrl != null)
                        R.string.buy_2_items_congrats_checkout_now
                    else
                        R.string.buy_2_items_congrats_only_one_item
                ),
                Formatter.formatPriceWithoutFraction(discount, Currency.USD)
            )

            // rounded corners for product images
            val outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, CommonUtils.dpToPx(imageProduct1.context, 8).toFloat())
                }
            }
            imageProduct1.outlineProvider = outlineProvider
            imageProduct1.clipToOutline = true

            // In two-item mode the second slot shows even without an image, as an empty
            // placeholder; in single-item mode it shows only with a second image.
            viewProduct2.isVisible = abTest.isSpinAndWinOnlyOneItemActive.not() || productSecondImageUrl != null
            imageProduct2.outlineProvider = outlineProvider
            imageProduct2.clipToOutline = true

            imageProduct2Mark.isVisible = productSecondImageUrl != null
            // The placeholder mark appears only in two-item mode with a single product, the one
            // case where the second slot is empty.
            imageMark.isVisible = abTest.isSpinAndWinOnlyOneItemActive.not() && productSecondImageUrl == null

            ImageUtils.loadUrl(
                imageProduct1,
                productFirstImageUrl,
                ProductPlaceholderDrawable(imageProduct1.context, false, imageProduct1)
            )
            if (productSecondImageUrl != null) {
                ImageUtils.loadUrl(
                    imageProduct2,
                    productSecondImageUrl,
                    ProductPlaceholderDrawable(imageProduct2.context, false, imageProduct2)
                )
            }

            it.setCancelable(false)
        }
    }

    // finger checkout

    private var isFingerCheckoutAnimatingToVisible: Boolean = false
    // Computed in onLayout from the footer top, so it is zero until the first layout.
    private var fingerCheckoutStartTranslationY: Float = 0f
    // Kept so that a newer visibility request can cancel a pre-draw callback that has not run yet.
    private var fingerCheckoutOnPreDrawListener: CleverOnPreDrawListener? = null

    // Shares the target-state guard used by the tooltip. The fade is started from a pre-draw
    // callback, which first resets translationY to the layout-derived start so the bobbing begins
    // from a known place.
    private fun setFingerCheckoutVisibility(visible: Boolean) {
        if (visible == isFingerCheckoutAnimatingToVisible) {
            return
        }
        isFingerCheckoutAnimatingToVisible = visible

        fingerCheckoutOnPreDrawListener?.cancel()
        imageFingerCheckout.animate().cancel()
        fingerCheckoutOnPreDrawListener = CleverOnPreDrawListener(imageFingerCheckout) {
            imageFingerCheckout.isVisible = true
            imageFingerCheckout.translationY = fingerCheckoutStartTranslationY
            imageFingerCheckout.animate().apply {
                alpha(
                    if (visible)
                        1f
                    else
                        0f
                )
                withEndAction {
                    // INVISIBLE rather than GONE keeps the finger's layout space, so its
                    // translation-based position stays valid.
                    imageFingerCheckout.isInvisible = visible.not()

                    if (visible) {
                        animateFingerCheckout()
                    }
                }
            }
        }.apply {
            startIfNotStarted(true)
        }
    }

    private fun animateFingerCheckout() {
        // Endless bob: 20dp down, back up, repeat through end actions. Only cancelling the
        // animation, in setFingerCheckoutVisibility or onViewBeforeDetached, stops it.
        imageFingerCheckout.animate()
            .translationY(fingerCheckoutStartTranslationY + CommonUtils.dpToPx(context, 20))
            .withEndAction {
                imageFingerCheckout.animate()
                    .translationY(fingerCheckoutStartTranslationY)
                    .withEndAction {
                        animateFingerCheckout()
                    }
            }
    }

    // finger product

    private var isFingerProductAnimatingToVisible: Boolean = false
    private var fingerProductStartTranslationX: Float = 0f
    private var fingerProductStartTranslationY: Float = 0f

    // Same target-state guard as the other hints. Each end action, shown or hidden, snaps the
    // finger back to the start point computed in onFirstProductViewPopulated.
    fun setFingerProductVisibility(visible: Boolean) {
        if (visible == isFingerProductAnimatingToVisible) {
            return
        }
        isFingerProductAnimatingToVisible = visible

        imageFingerProduct.animate().cancel()
        imageFingerProduct.run {
            isVisible = true
            animate().apply {
                alpha(
                    if (visible)
                        1f
                    else
                        0f
                )
                withEndAction {
                    isInvisible = visible.not()
                    translationX = fingerProductStartTranslationX
                    translationY = fingerProductStartTranslationY

                    if (visible) {
                        animateFingerProduct()
                    }
                }
            }
        }
    }

    private fun animateFingerProduct() {
        // Endless diagonal bob 20dp right and down and back; it repeats until the finger's
        // animation is cancelled.
        imageFingerProduct.animate()
            .translationX(fingerProductStartTranslationX + CommonUtils.dpToPx(context, 20))
            .translationY(fingerProductStartTranslationY + CommonUtils.dpToPx(context, 20))
            .withEndAction {
                imageFingerProduct.animate()
                    .translationX(fingerProductStartTranslationX)
                    .translationY(fingerProductStartTranslationY)
                    .withEndAction {
                        animateFingerProduct()
                    }
            }
    }

    // common

    private var isFirstProductViewPopulated = false

    // Only the first call sets the start point; later rows are ignored.
    override fun onFirstProductViewPopulated(view: View) {
        if (isFirstProductViewPopulated) {
            return
        }
        isFirstProductViewPopulated = true

        // Measures the row on its next pre-draw and uses its on-screen position directly as the
        // finger's translation: right edge minus 44dp, bottom edge minus 20dp. For a row at (16,
        // 300), 328×400, at density 1, that gives (300, 680).
        CleverOnPreDrawListener(view) {
            CommonUtils.getGlobalViewPositionOnScreen(view).also {
                fingerProductStartTranslationX = it.x.toFloat() + view.width - CommonUtils.dpToPx(context, 44)
                fingerProductStartTranslationY = it.y.toFloat() + view.height - CommonUtils.dpToPx(context, 20)
            }

            imageFingerProduct.translationX = fingerProductStartTranslationX
            imageFingerProduct.translationY = fingerProductStartTranslationY
        }.apply {
            startIfNotStarted()
        }
    }
}
