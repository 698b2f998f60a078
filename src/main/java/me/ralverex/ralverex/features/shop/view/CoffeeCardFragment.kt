/*
 * Runs a sticker-card screen made of a product list, eight sticker slots and a gift box whose cap
 * can swing open. The public launch and show methods each cancel whatever is running, reset the
 * views, then build a chain of fade and sticker steps where each step starts the next from its end
 * callback. Only one step is active at a time, and it is held in the `animator` field. A step
 * clears that field before starting its successor, so cancelling the current value stops the whole
 * chain. A framework transition on viewItems, tracked in a separate field, hands control to the
 * cap-opening animation when it ends, while products and clicks pass between
 * CoffeeCardProductsAdapter and the presenter.
 */
package me.ralverex.ralverex.features.shop.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.NestedScrollViewWithRecyclerView
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils
import me.ralverex.ralverex.features.common.view.utils.TransitionListener
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.presenter.CoffeeCardPresenter
import me.ralverex.ralverex.features.shop.presenter.CoffeeCardPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

/**
 * Acts as the adapter's listener, so product taps in `list` reach the presenter through
 * onProductClicked.
 */
class CoffeeCardFragment : BaseFragment(), CoffeeCardProductsAdapter.Listener {
    companion object

    @BindView(R.id.image_box_bow)
    lateinit var imageBoxBow: ImageView
    @BindView(R.id.image_box_bow_shadow)
    lateinit var imageBoxBowShadow: ImageView
    /**
     * The step of the animation chain that is running now, or null when idle. Each step assigns it
     * on start and sets it back to null in its end callback before running the follow-up action,
     * which may assign the next step.
     */
    private var animator: ValueAnimatorWithData? = null
    @BindView(R.id.text_description)
    lateinit var textDescription: CoffeeCardGradientTextView
    @BindView(R.id.view_box)
    lateinit var viewBox: View
    @BindView(R.id.view_box_full)
    lateinit var viewBoxFull: View
    @BindView(R.id.view_box_content)
    lateinit var viewBoxContent: View
    @BindView(R.id.view_box_cap)
    lateinit var viewBoxCap: View
    @BindView(R.id.view_box_cap_shadow)
    lateinit var viewBoxCapShadow: View
    @BindView(R.id.view_box_cap_closed_shadow)
    lateinit var viewBoxCapClosedShadow: View
    @BindView(R.id.view_box_ribbon_top_part)
    lateinit var viewBoxRibbonTopPart: View
    @BindView(R.id.image_choose_free_gift)
    lateinit var imageChooseFreeGift: ImageView
    @BindView(R.id.text_title)
    lateinit var textTitle: CoffeeCardGradientTextView
    @BindView(R.id.view_texts_below_stickers)
    lateinit var viewTextsBelowStickers: View
    @BindView(R.id.scroll)
    lateinit var scroll: NestedScrollViewWithRecyclerView
    @BindView(R.id.list)
    lateinit var list: RecyclerView
    @BindView(R.id.view_items)
    lateinit var viewItems: ViewGroup
    @BindView(R.id.view_stickers)
    lateinit var viewStickers: View
    @BindView(R.id.text_fill_out_with_stickers)
    lateinit var textFillOutWithStickers: TextView
    @BindView(R.id.text_tutorial_first_sticker)
    lateinit var textTutorialFirstSticker: TextView
    @BindView(R.id.text_tutorial_new_stickers)
    lateinit var textTutorialNewStickers: TextView
    @BindView(R.id.image_sticker_0)
    lateinit var imageSticker0: ImageView
    @BindView(R.id.image_sticker_1)
    lateinit var imageSticker1: ImageView
    @BindView(R.id.image_sticker_2)
    lateinit var imageSticker2: ImageView
    @BindView(R.id.image_sticker_3)
    lateinit var imageSticker3: ImageView
    @BindView(R.id.image_sticker_4)
    lateinit var imageSticker4: ImageView
    @BindView(R.id.image_sticker_5)
    lateinit var imageSticker5: ImageView
    @BindView(R.id.image_sticker_6)
    lateinit var imageSticker6: ImageView
    @BindView(R.id.image_sticker_7)
    lateinit var imageSticker7: ImageView
    @BindView(R.id.text_purchases)
    lateinit var textPurchases: TextView

    /**
     * Assigned only in createPresenter, so onProductClicked depends on that having run first.
     */
    private lateinit var presenter: CoffeeCardPresenterInterface

    /**
     * Created in onViewBound; calling updateProducts before that throws because the lateinit is
     * still unset.
     */
    private lateinit var adapterProducts: CoffeeCardProductsAdapter

    override fun createPresenter(): CoffeeCardPresenterInterface {
        presenter = CoffeeCardPresenter()
        return presenter
    }

    override fun getViewContentId(): Int {
        return R.id.scroll
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        return container.inflate(R.layout.coffee_card) as ViewGroup
    }

    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)
        // Rounds every corner by 16 dp, and takes the size from the view each time the outline is
        // queried.
        viewStickers.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val width = view.width
                val height = view.height
                outline.setRoundRect(0, 0, width, height, CommonUtils.dpToPx(viewStickers.context, 16).toFloat())
            }
        }
        viewStickers.clipToOutline = true
        viewBoxContent.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val width = view.width
                val height = view.height
                // Before the first layout, a VISIBLE text with height 0 still counts as visible,
                // so the outline does not drop to the cap-based top just because measuring has not
                // happened yet.
                val isVisible = textFillOutWithStickers.visibility == View.VISIBLE && (textFillOutWithStickers.height != 0 || !ViewCompat.isLaidOut(textFillOutWithStickers))
                var boxCapShadowVisible = viewBoxCapShadow.visibility == View.VISIBLE && (viewBoxCapShadow.alpha != 0f || !ViewCompat.isLaidOut(viewBoxCapShadow))
                // Three cases decide the top of the clip: fill-out text showing gives 1 px;
                // otherwise a hidden cap shadow gives 205 dp in pixels; otherwise the
                // closed-shadow height plus 29 dp. For example, a 40 px closed shadow on a 2x
                // screen gives 40 + 58 = 98 px.
                val top = if (isVisible) 1 else if (!boxCapShadowVisible) CommonUtils.dpToPx(viewBoxContent.context, 205) else viewBoxCapClosedShadow.height + CommonUtils.dpToPx(viewBoxContent.context, 29)
                outline.setRoundRect(0, top, width, height, CommonUtils.dpToPx(viewBoxContent.context, 16).toFloat())
            }
        }
        viewBoxContent.clipToOutline = true
        // Builds the text as one spanned string: a message, a space, an inline image span, a line
        // break, then the gift message.
        textFillOutWithStickers.text = SpannedStringBuilder(textFillOutWithStickers.context)
                .append(R.string.coffee_card_fill_out_with_sticker)
                .appendSpace()
                .appendImage(R.drawable.coffee_card_fill_out_with_stickers, 0)
                .appendNewLine()
                .append(R.string.coffee_card_get_gift)
                .build()
        // The layers are drawn in array order, so the gradient drawable sits on top of the solid
        // yellow fill.
        viewBoxContent.background = LayerDrawable(arrayOf<Drawable>(
                ColorDrawable(ContextCompat.getColor(context, R.color.yellow6)),
                ProductCoffeeCardButtonGradientDrawable(0f, 0.7f, ContextCompat.getColor(context, R.color.white_54per))
        ))
        adapterProducts = CoffeeCardProductsAdapter(
                recycler = list,
                listener = this)
        list.adapter = adapterProducts
    }

    /**
     * The `!!` calls throw if the activity has not yet recorded its window insets. The scroll's
     * top margin adds the store toolbar height to the inset, and the root's bottom margin adds the
     * bottom navigation bar height.
     */
    override fun updateWindowInsets() {
        appBarLayout.updatePaddingsIfRequired(top = activity.windowInsetTop!!)
        scroll.updateMarginsIfRequired(top = activity.windowInsetTop!! + resources.getDimensionPixelSize(R.dimen.store_toolbar_height))
        view.updateMarginsIfRequired(bottom = activity.windowInsetBottom!! + resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height))
    }

    fun updateProducts(products: ProductsInStore) {
        adapterProducts.update(products)
    }

    fun setPurchasesCount(countOfGlueActions: Int) {
        // Formats the count next to a fixed total of 8; for example, a count of 3 is shown against
        // 8.
        textPurchases.text = String.format(getString(R.string.coffee_card_purchases), Formatter.formatIntegerNumber(countOfGlueActions), 8)
    }

    /**
     * Slot i is shown only when the count is greater than i. A count of 3 shows slots 0 to 2 and
     * hides 3 to 7, a count of 0 or less hides all of them, and 8 or more shows all eight.
     */
    private fun setStickersCount(countOfGlueActions: Int) {
        imageSticker0.visibility = if (countOfGlueActions > 0) View.VISIBLE else View.GONE
        imageSticker1.visibility = if (countOfGlueActions > 1) View.VISIBLE else View.GONE
        imageSticker2.visibility = if (countOfGlueActions > 2) View.VISIBLE else View.GONE
        imageSticker3.visibility = if (countOfGlueActions > 3) View.VISIBLE else View.GONE
        imageSticker4.visibility = if (countOfGlueActions > 4) View.VISIBLE else View.GONE
        imageSticker5.visibility = if (countOfGlueActions > 5) View.VISIBLE else View.GONE
        imageSticker6.visibility = if (countOfGlueActions > 6) View.VISIBLE else View.GONE
        imageSticker7.visibility = if (countOfGlueActions > 7) View.VISIBLE else View.GONE
        // Fade-ins start from alpha 0, and the two-sticker path sets a slot to 0 on purpose. These
        // resets make every shown slot fully opaque again after an interrupted or static setup.
        if (imageSticker0.visibility == View.VISIBLE) {
            imageSticker0.alpha = 1f
        }
        if (imageSticker1.visibility == View.VISIBLE) {
            imageSticker1.alpha = 1f
        }
        if (imageSticker2.visibility == View.VISIBLE) {
            imageSticker2.alpha = 1f
        }
        if (imageSticker3.visibility == View.VISIBLE) {
            imageSticker3.alpha = 1f
        }
        if (imageSticker4.visibility == View.VISIBLE) {
            imageSticker4.alpha = 1f
        }
        if (imageSticker5.visibility == View.VISIBLE) {
            imageSticker5.alpha = 1f
        }
        if (imageSticker6.visibility == View.VISIBLE) {
            imageSticker6.alpha = 1f
        }
        if (imageSticker7.visibility == View.VISIBLE) {
            imageSticker7.alpha = 1f
        }
    }

    /**
     * Positions are 1-based: 1 maps to imageSticker0 and 7 to imageSticker6. Every other value,
     * including 8, 0 and negatives, maps to imageSticker7.
     */
    private fun getStickerImageByPos(stickerPos: Int): ImageView {
        return when (stickerPos) {
            1 -> imageSticker0
            2 -> imageSticker1
            3 -> imageSticker2
            4 -> imageSticker3
            5 -> imageSticker4
            6 -> imageSticker5
            7 -> imageSticker6
            else -> imageSticker7
        }
    }

    /**
     * The plural resource picks its grammatical form from the same count that it shows as
     * formatted text.
     */
    private fun setTutorialNewStickersCount(countOfNewStickers: Int) {
        textTutorialNewStickers.text = context.resources.getQuantityString(
                R.plurals.coffee_card_tutorial_new_stickers,
                countOfNewStickers,
                Formatter.formatIntegerNumber(countOfNewStickers))
    }

    /**
     * Fades alpha from 1 to 0 over 500 ms after startDelay. In the end callback it forces alpha 0
     * and GONE, so the view leaves the layout, and only then runs action.
     */
    private fun animateHideView(view: View, startDelay: Long, action: (() -> Unit)) {
        animator = ValueAnimatorWithData.ofFloat(500L, object : UpdateListener() {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                view.alpha = animation.animatedValue as Float
            }

            override fun onAnimationEndWithoutCancel(animation: Animator) {
                animator = null
                view.alpha = 0f
                view.visibility = View.GONE
                action()
            }
        }, 1f, 0f)
                .setStartDelay(startDelay)
                .start()
    }

    /**
     * The single-view overload defaults to the chain's usual 800 ms delay and an empty follow-up.
     */
    private fun animateShowView(view: View, startDelay: Long = 800L, action: (() -> Unit) = {}) {
        animateShowView(arrayOf(view), startDelay, action)
    }

    /**
     * Views become VISIBLE at alpha 0 right away, before the delay. That way they take their
     * layout space at once and only their opacity changes later.
     */
    private fun animateShowView(views: Array<View>, startDelay: Long, action: (() -> Unit)) {
        for (view in views) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        animator = ValueAnimatorWithData.ofFloat(500L, object : UpdateListener() {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                for (view in views) {
                    view.alpha = animation.animatedValue as Float
                }
            }

            override fun onAnimationEndWithoutCancel(animation: Animator) {
                animator = null
                action()
            }
        }, 0f, 1f).setStartDelay(startDelay).start()
    }

    /**
     * Holds the transition begun by launchChooseFreeGift until it ends. Keeping it lets
     * cancelAnimation detach the end listener, so a transition ended by force does not open the
     * cap.
     */
    private var chooseFreeGiftTextsBelowStickersTransition: Transition? = null
    /**
     * Clears the tracked transition first, then starts the cap-opening step. This makes the
     * transition's end the next link in the gift chain.
     */
    private val chooseFreeGiftTextsBelowStickersTransitionEndListener = object : TransitionListener() {
        override fun onTransitionEnd(transition: Transition) {
            chooseFreeGiftTextsBelowStickersTransition = null
            animateBoxCapOpen()
        }
    }

    /**
     * INVISIBLE keeps the block's space while its height is set. The height wraps content when the
     * fill-out text is showing, and otherwise is fixed at 102 dp. The title and description switch
     * to the gradient look, with bold claim text.
     */
    private fun prepareChooseFreeGiftViewsBeforeBoxCapOpen() {
        viewTextsBelowStickers.visibility = View.INVISIBLE
        val params = viewTextsBelowStickers.layoutParams
        params.height = if (textFillOutWithStickers.visibility == View.VISIBLE) ViewGroup.LayoutParams.WRAP_CONTENT else CommonUtils.dpToPx(context, 102)
        viewTextsBelowStickers.layoutParams = params
        textTitle.setGradientAppearance(true)
        textDescription.setGradientAppearance(true)
        setDescriptionText(textId = R.string.coffee_card_gift_ready_to_claim, bold = true)
    }

    /**
     * Both cap shadows are made VISIBLE at alpha 0 so that setBoxCapFraction can fade them in. The
     * closed-state shadow and the ribbon are hidden only when the animation actually starts after
     * its 800 ms delay.
     */
    private fun animateBoxCapOpen() {
        viewBoxCapShadow.visibility = View.VISIBLE
        viewBoxCapShadow.alpha = 0f
        imageBoxBowShadow.visibility = View.VISIBLE
        imageBoxBowShadow.alpha = 0f
        // Pivots must be in place before setBoxCapFraction rotates the bow views, or they would
        // rotate about stale points.
        setBoxCapPivots()
        animator = ValueAnimatorWithData.ofFloat(500L, object : UpdateListener() {
            override fun onAnimationStart(animation: Animator) {
                viewBoxCapClosedShadow.visibility = View.GONE
                viewBoxRibbonTopPart.visibility = View.GONE
            }

            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                setBoxCapFraction(value)
            }

            override fun onAnimationEndWithoutCancel(animation: Animator) {
                animator = null
                // The choose-gift image fades in with no delay, and then the scroll waits its
                // default delay before moving to the bottom.
                animateShowView(imageChooseFreeGift, 0, { smoothScrollToBottom() })
            }
        }, 0f, 1f).setStartDelay(800L).start()
    }

    /**
     * Plays a 200 ms fade-in for one slot. On start it vibrates and plays a sound only while the
     * fragment is attached, and on end it sets the purchases text to stickerPos. Finishing sticker
     * 3, for example, shows 3 against 8.
     */
    private fun animateShowSticker(
            stickerPos: Int,
            startDelay: Long = 800L,
            action: (() -> Unit) = {}
    ) {
        val imageSticker = getStickerImageByPos(stickerPos)
        imageSticker.alpha = 0f
        imageSticker.visibility = View.VISIBLE
        animator = ValueAnimatorWithData.ofFloat(200L, object : UpdateListener() {
            override fun onAnimationStart(animation: Animator) {
                if (!isDetached) {
                    CommonUtils.vibrateMedium()
                    CommonUtils.playSound()
                }
            }

            override fun onAnimationUpdate(animation: ValueAnimator) {
                imageSticker.alpha = animation.animatedValue as Float
            }

            override fun onAnimationEndWithoutCancel(animation: Animator) {
                animator = null
                setPurchasesCount(stickerPos)
                action()
            }
        }, 0f, 1f).setStartDelay(startDelay).start()
    }

    /**
     * Returns the box to its closed state: fraction 0 removes the cap's translation and rotation
     * and sets both shadows to alpha 0. The texts lose their gradient and the lower text block
     * wraps its content again.
     */
    private fun prepareViewsBeforeLaunchAnimation() {
        textTitle.setGradientAppearance(false)
        textDescription.setGradientAppearance(false)
        imageChooseFreeGift.visibility = View.GONE
        viewBoxCapClosedShadow.visibility = View.VISIBLE
        viewBoxCapShadow.visibility = View.GONE
        viewBoxRibbonTopPart.visibility = View.VISIBLE
        imageBoxBowShadow.visibility = View.GONE
        viewTextsBelowStickers.visibility = View.VISIBLE
        viewTextsBelowStickers.alpha = 1f
        val params = viewTextsBelowStickers.layoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        viewTextsBelowStickers.layoutParams = params
        textDescription.minLines = 0
        setBoxCapPivots()
        setBoxCapFraction(0f)
    }

    /**
     * Shows the stickers earned since the last purchase. If buyingsCount exceeds
     * stickerGlueActionsCount, the start falls back to 0. For example, glue 5 and buyings 3
     * animate slots 4 and 5, while glue 5 and buyings 7 animate slots 1 to 5. A glue count of 8
     * ends in the free-gift sequence.
     */
    fun launchStickerGlueAfterTutorialView(stickerGlueActionsCount: Int, buyingsCount: Int) {
        cancelAnimation()
        prepareViewsBeforeLaunchAnimation()
        viewBoxFull.visibility = View.VISIBLE
        textFillOutWithStickers.visibility = View.VISIBLE
        textTutorialFirstSticker.visibility = View.GONE
        textTutorialNewStickers.visibility = View.GONE

        val localBuyingsCount = if (buyingsCount > stickerGlueActionsCount) {
            0
        } else {
            buyingsCount
        }
        val countOfNewStickers = stickerGlueActionsCount - localBuyingsCount
        // A count of exactly 2 gets the first-sticker text with two minimum lines. Every other
        // count uses the plural text for the number of new stickers.
        val text = if (stickerGlueActionsCount == 2) {
            getString(R.string.coffee_card_tutorial_first_sticker)
        } else {
            context.resources.getQuantityString(
                    R.plurals.coffee_card_got_new_stickers,
                    countOfNewStickers,
                    Formatter.formatIntegerNumber(countOfNewStickers))
        }
        setDescriptionText(text = text, bold = false)
        textDescription.minLines = if (stickerGlueActionsCount == 2) 2 else 0
        // For 2, slots 1 and 2 are laid out, but slot 2 is made transparent and the purchases text
        // shows 1. The description then fades out, swaps its text, fades back in, and slot 2 fades
        // in, which moves the purchases text to 2. localBuyingsCount is not used on this path.
        if (stickerGlueActionsCount == 2) {
            setStickersCount(stickerGlueActionsCount)
            setPurchasesCount(stickerGlueActionsCount - 1)
            getStickerImageByPos(stickerGlueActionsCount).alpha = 0f
            animateHideView(textDescription, 800L, {
                setDescriptionText(textId = R.string.coffee_card_got_new_sticker_2_lines, bold = false)
                animateShowView(textDescription, action = {
                    animateShowSticker(stickerPos = stickerGlueActionsCount)
                })
            })
        } else {
            // Starts from the already-counted stickers, then animates countOfNewStickers slots in
            // a row from the next position.
            setStickersCount(localBuyingsCount)
            setPurchasesCount(localBuyingsCount)
            animateShowStickers(
                    startStickerPos = localBuyingsCount + 1,
                    count = countOfNewStickers,
                    startDelay = 800L,
                    action = {
                        if (stickerGlueActionsCount == 8) {
                            launchChooseFreeGift()
                        }
                    })
        }
    }

    /**
     * Plays from an empty card. After 3200 ms the sticker panel fades in, then the first-sticker
     * text, then slot 1. For a maximum above 1, the new-stickers text and slots 2 to the maximum
     * follow, then the full box. For example, 5 animates slots 2 to 5, and 8 ends in the free-gift
     * sequence while other values scroll to the bottom.
     */
    fun launchTutorialFirstTimeOrAfterStickersComplete(maxGlueActionsCount: Int) {
        cancelAnimation()
        prepareViewsBeforeLaunchAnimation()
        viewBoxFull.visibility = View.GONE
        textFillOutWithStickers.visibility = View.GONE
        textTutorialFirstSticker.visibility = View.GONE
        textTutorialNewStickers.visibility = View.GONE
        setDescriptionText(textId = R.string.coffee_card_tutorial_description, bold = true)
        setStickersCount(0)
        setPurchasesCount(0)
        // For a maximum of 1 or less, the new-stickers text keeps its previous value, but that
        // view stays GONE on this path.
        if (maxGlueActionsCount > 1) {
            setTutorialNewStickersCount(maxGlueActionsCount - 1)
        }
        animateShowView(viewStickers, 3200L, {
            animateShowView(textTutorialFirstSticker, action = {
                animateShowSticker(stickerPos = 1, action = {
                    if (maxGlueActionsCount > 1) {
                        animateShowView(textTutorialNewStickers, action = {
                            animateShowStickers(
                                    startStickerPos = 2,
                                    count = maxGlueActionsCount - 1,
                                    action = {
                                        animateShowView(viewBoxFull, action = {
                                            if (maxGlueActionsCount == 8) {
                                                launchChooseFreeGift()
                                            } else {
                                                smoothScrollToBottom()
                                            }
                                        })
                                    }
                            )
                        })
                    } else {
                        animateShowView(viewBoxFull, action = {
                            smoothScrollToBottom()
                        })
                    }
                })
            })
        })
    }

    /**
     * Sets the final state at once with no animation. A count of 8 shows the box already open at
     * fraction 1 with the gift image; any other count shows the closed box with the fill-out hint.
     */
    fun showRepeatedCoffeeCardView(maxGlueActionsCount: Int) {
        cancelAnimation()
        if (maxGlueActionsCount == 8) {
            imageChooseFreeGift.visibility = View.VISIBLE
            viewBoxCapClosedShadow.visibility = View.GONE
            viewBoxCapShadow.visibility = View.VISIBLE
            viewBoxRibbonTopPart.visibility = View.GONE
            imageBoxBowShadow.visibility = View.VISIBLE
            textFillOutWithStickers.visibility = View.GONE
            textDescription.minLines = 0
            // The fill-out text was hidden just before, so this fixes the lower text block at 102
            // dp and leaves it INVISIBLE.
            prepareChooseFreeGiftViewsBeforeBoxCapOpen()
            viewTextsBelowStickers.alpha = 1f
            setBoxCapPivots()
            setBoxCapFraction(1f)
        } else {
            prepareViewsBeforeLaunchAnimation()
            textFillOutWithStickers.visibility = View.VISIBLE
            textTutorialFirstSticker.visibility = View.GONE
            textTutorialNewStickers.visibility = View.GONE
            setDescriptionText(textId = R.string.coffee_card_buy_gifts_to_earn_stickers, bold = false)
        }
        viewBoxFull.visibility = View.VISIBLE
        setStickersCount(maxGlueActionsCount)
        setPurchasesCount(maxGlueActionsCount)
    }

    /**
     * The first sticker waits startDelay and each later one waits stepDelay after the previous one
     * ends. For example, start 2 with count 4 shows 2 after 800 ms, then 3, 4 and 5 each 30 ms
     * apart, and then runs action.
     */
    private fun animateShowStickers(
            startStickerPos: Int,
            count: Int,
            startDelay: Long = 800L,
            stepDelay: Long = 30L,
            action: (() -> Unit) = {}
    ) {
        animateShowSticker(stickerPos = startStickerPos, startDelay = startDelay, action = {
            if (count > 1) {
                animateShowStickerStaff(
                        startStickerPos = startStickerPos + 1,
                        stickerPos = startStickerPos + count - 1,
                        stepDelay = stepDelay,
                        action = action
                )
            } else {
                action.invoke()
            }
        })
    }

    /**
     * Recurses one slot at a time from startStickerPos up to stickerPos inclusive. Each call waits
     * for the previous fade to finish, so only one sticker animator exists at any moment.
     */
    private fun animateShowStickerStaff(startStickerPos: Int, stickerPos: Int, stepDelay: Long, action: (() -> Unit)): Unit = animateShowSticker(
            stickerPos = startStickerPos,
            startDelay = stepDelay,
            action = {
                if (startStickerPos < stickerPos) {
                    animateShowStickerStaff(startStickerPos = startStickerPos + 1, stickerPos = stickerPos, stepDelay = stepDelay, action = action)
                } else {
                    action.invoke()
                }
            })

    /**
     * Only the typeface span differs between the two branches; the text goes in unchanged.
     */
    private fun setDescriptionText(text: String, bold: Boolean) {
        textDescription.text = if (bold) {
            SpannedStringBuilder(textDescription.context)
                    .setInterBoldTypeface()
                    .append(text)
                    .build()
        } else {
            SpannedStringBuilder(textDescription.context)
                    .setInterRegularTypeface()
                    .append(text)
                    .build()
        }
    }

    private fun setDescriptionText(textId: Int, bold: Boolean) {
        setDescriptionText(text = getString(textId), bold = bold)
    }

    /**
     * First fades out the lower text block and only then moves on. The transition must begin
     * before prepareChooseFreeGiftViewsBeforeBoxCapOpen changes visibility and height, so that
     * those layout changes are recorded and animated on the targeted views.
     */
    private fun launchChooseFreeGift() {
        animateHideView(viewTextsBelowStickers, 0, {
            // Detaches the listener from any earlier transition, so only the one begun here can
            // start the cap opening.
            chooseFreeGiftTextsBelowStickersTransition?.removeListener(chooseFreeGiftTextsBelowStickersTransitionEndListener)
            // The transition end listener opens the box cap; without a started transition it is opened right away
            if (isDetached
                    || !TransitionUtils.beginDelayedTransitionIfPossible(viewItems, AutoTransition()
                            .addTarget(R.id.view_items)
                            .addTarget(R.id.text_description)
                            .addTarget(R.id.view_stickers)
                            .addTarget(R.id.view_texts_below_stickers)
                            .addTarget(R.id.view_box_full)
                            .addListener(chooseFreeGiftTextsBelowStickersTransitionEndListener)
                            .apply { chooseFreeGiftTextsBelowStickersTransition = this }
            )) {
                animateBoxCapOpen()
            }
            prepareChooseFreeGiftViewsBeforeBoxCapOpen()
        })
    }

    /**
     * The pivots come from fixed dp sizes rather than measured widths, so they are valid even
     * before layout. The bow pivot also counts its right padding, and both pivots are raised by 13
     * dp.
     */
    private fun setBoxCapPivots() {
        imageBoxBow.pivotX = (CommonUtils.dpToPxPrecise(context, 168f) + imageBoxBow.paddingRight) / 2f
        imageBoxBow.pivotY = CommonUtils.dpToPxPrecise(context, 100f) / 2f - CommonUtils.dpToPx(context, 13)
        imageBoxBowShadow.pivotX = CommonUtils.dpToPxPrecise(context, 185.25f) / 2f
        imageBoxBowShadow.pivotY = CommonUtils.dpToPxPrecise(context, 125.25f) / 2f - CommonUtils.dpToPx(context, 13)
    }

    /**
     * Expects a fraction from 0 (closed) to 1 (open). At 0.5 the cap rises by 99 dp, rotates -15
     * degrees, and both shadows reach alpha 0.5. The bow, both shadows and the cap share one
     * transform, so they move together.
     */
    private fun setBoxCapFraction(fraction: Float) {
        viewBoxCap.translationY = CommonUtils.dpToPx(context, -198) * fraction
        viewBoxCap.rotation = -30 * fraction
        viewBoxCapShadow.translationY = viewBoxCap.translationY
        viewBoxCapShadow.rotation = viewBoxCap.rotation
        imageBoxBow.translationY = viewBoxCap.translationY
        imageBoxBow.rotation = viewBoxCap.rotation
        imageBoxBowShadow.translationY = viewBoxCap.translationY
        imageBoxBowShadow.rotation = viewBoxCap.rotation
        viewBoxCapShadow.alpha = fraction
        imageBoxBowShadow.alpha = viewBoxCapShadow.alpha
    }

    /**
     * The target is the content height minus the viewport height, which is the bottom scroll
     * offset, reached over 1000 ms.
     */
    private fun smoothScrollToBottom(startDelay: Long = 800L) {
        val action: (() -> Unit) = {
            scroll.smoothScrollTo(
                    0,
                    scroll.getChildAt(0).height - scroll.height,
                    1000
            )
        }
        if (startDelay != 0L) {
            // The wait is stored in `animator`, so cancelAnimation can stop a pending scroll just
            // like any other step.
            animator = ValueAnimatorWithData.waitAnimator(startDelay, object : UpdateListener() {
                override fun onAnimationEndWithoutCancel(animation: Animator) {
                    animator = null
                    action.invoke()
                }
            }).start()
        } else {
            action.invoke()
        }
    }

    /**
     * Ending a step runs its end callback, which may start and store the next step. The loop keeps
     * ending steps until none replaces the last, which drives a whole chain to its final state at
     * once.
     */
    private fun endAnimation() {
        TransitionUtils.endTransitionsIfPossible(viewItems)
        while (animator != null) {
            animator?.end()
        }
    }

    /**
     * The listener is detached before the transitions are ended. Ending them therefore cannot
     * start the cap opening, which would start a new animator after this cleanup.
     */
    private fun cancelAnimation() {
        chooseFreeGiftTextsBelowStickersTransition?.removeListener(chooseFreeGiftTextsBelowStickersTransitionEndListener)
        TransitionUtils.endTransitionsIfPossible(viewItems)
        animator?.cancel()
        animator = null
    }

    override fun onViewBeforeDetached() {
        super.onViewBeforeDetached()
        // Fast-forwards the chain first, so views left on screen reach their final visibility and
        // alpha instead of a frame in mid-fade.
        endAnimation()
        cancelAnimation() // a transition that the ended chain began would open the cap after the views are unbound
    }

    /**
     * Passes the tapped product and its image view straight to the presenter.
     */
    override fun onProductClicked(product: ProductInStore, view: ImageView) {
        presenter.onProductClicked(product, view)
    }

    /**
     * Jumps both the outer scroll and the product list to their start without animation.
     */
    fun resetScrolling() {
        scroll.scrollTo(0, 0)
        RecyclerViewUtils.resetScrolling(list)
    }

    /**
     * Uses the same targets as resetScrolling but animates the moves.
     */
    fun smoothResetScrolling() {
        scroll.smoothScrollTo(0, 0)
        RecyclerViewUtils.smoothResetScrolling(list)
    }
}
