/*
 * Clips a RecyclerView to a rounded rectangle covering only the items on screen, so the visible
 * rows sit on one white card-shaped backdrop. The constructor installs a linear layout manager, an
 * item animator, a custom outline provider and a scroll listener, and each of them calls
 * updateOverlay. updateOverlay takes the topmost and bottommost children, including their
 * translationY, and writes listOverlayTop and listOverlayBottom; invalidateOutline then makes
 * getOutline read them. After onDestroy clears the list reference, updateOverlay returns at once,
 * so the listeners that stay registered do nothing.
 */
package me.ralverex.ralverex.features.checkout.view

import android.graphics.Outline
import android.view.Choreographer
import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.view.children
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.setBackgroundColorRes

class CardWithRecyclerViewFeature(
        list: RecyclerView,
        private val horizontalMargin: Int,
        private val firstItemTopMargin: Int,
        private val firstItemTopDecoration: Int,
        private val cornersRadius: Float
) {
    /**
     * Nullable so onDestroy can drop the view; updateOverlay checks it once on entry, and the
     * list!! uses after that rely on that check.
     */
    private var list: RecyclerView? = list
    private val outlineProvider: ViewOutlineProvider
    /**
     * Vertical bounds of the rounded rect in list coordinates, written only by updateOverlay and
     * read by getOutline; both stay 0 until the first update.
     */
    private var listOverlayTop: Int = 0
    private var listOverlayBottom: Int = 0

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.itemAnimator = object : DefaultItemAnimator() {
            val choreographer: Choreographer = Choreographer.getInstance()

            // Keeps the outline in sync with item positions while animations are running
            private val frameCallback: Choreographer.FrameCallback = object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    updateOverlay()

                    // The callback re-posts itself each frame while any animation is running, so
                    // the outline follows items as they move, and it stops once the animator is
                    // idle.
                    if (isRunning) {
                        choreographer.postFrameCallback(this)
                    }
                }
            }

            override fun runPendingAnimations() {
                super.runPendingAnimations()
                // Starts the per-frame loop only after the superclass has begun the animations, so
                // isRunning is already true on the first frame.
                choreographer.postFrameCallback(frameCallback)
            }

            override fun endAnimations() {
                super.endAnimations()
                // Ending animations jumps items to their final places, so the outline is updated
                // once more for those positions.
                updateOverlay()
            }
        }

        list.clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {

            override fun getOutline(view: View, outline: Outline) {
                // Insets the rect by horizontalMargin on each side; for example, width 1080 and
                // margin 48 give 48 to 1032.
                outline.setRoundRect(
                        horizontalMargin,
                        listOverlayTop,
                        view.width - horizontalMargin,
                        listOverlayBottom,
                        cornersRadius
                )
                outline.alpha = 0.5f
            }
        }
        list.outlineProvider = outlineProvider
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                updateOverlay()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateOverlay()
            }
        })
    }

    // Clips the list to a rounded card spanning the currently visible items
    private fun updateOverlay() {
        if (list == null) {
            return
        }

        when {
            // With no children the white background is removed and the clip is turned off by
            // clearing the outline provider.
            list!!.childCount == 0 -> {
                list!!.setBackgroundResource(0)
                list!!.outlineProvider = null
            }
            else -> {
                list!!.setBackgroundColorRes(R.color.white)

                val topChild: View = findTopChild()!!
                val bottomChild: View = findBottomChild()!!

                // When the bottom row is a card, the rect extends past the list by the corner
                // radius, so the bottom corners fall off-screen; for example, height 1500 and
                // radius 16 give 1516. Otherwise it ends at the add row's visual bottom.
                listOverlayBottom = if (list!!.getChildViewHolder(bottomChild) is CardsActivity.CardsAdapter.CardViewHolder) {
                    list!!.height + cornersRadius.toInt()
                } else {
                    bottomChild.bottom + bottomChild.translationY.toInt()
                }

                val topChildViewHolder = list!!.getChildViewHolder(topChild)
                // When row 0 is scrolled away, the top moves above the list by the radius and
                // hides the top corners. Otherwise it starts firstItemTopDecoration above the
                // first row (the add row gets no offset), capped at firstItemTopMargin; for
                // example, margin 60, top 200 and decoration 60 give min(60, 140) = 60.
                listOverlayTop = if (topChildViewHolder.layoutPosition > 0) {
                    -cornersRadius.toInt()
                } else {
                    Math.min(firstItemTopMargin, topChild.top + topChild.translationY.toInt() - if (topChildViewHolder is CardsActivity.CardsAdapter.CardAddViewHolder) {
                        0
                    } else {
                        firstItemTopDecoration
                    })
                }
                // Re-attached here because the empty branch may have set the provider to null.
                list!!.outlineProvider = outlineProvider
                list!!.invalidateOutline()
            }
        }
    }

    /**
     * Picks the child with the smallest top plus translationY, so items that are moving count by
     * where they are drawn; on a tie the earlier child wins.
     */
    private fun findTopChild(): View? {
        var top = Int.MAX_VALUE
        var topChild: View? = null

        list!!.children.forEach {
            val childTop = it.top + it.translationY.toInt()
            if (childTop < top) {
                top = childTop
                topChild = it
            }
        }

        return topChild
    }

    /**
     * Mirror of findTopChild: picks the largest bottom plus translationY.
     */
    private fun findBottomChild(): View? {
        var bottom = Int.MIN_VALUE
        var bottomChild: View? = null

        list!!.children.forEach {
            val childTop = it.bottom + it.translationY.toInt()
            if (childTop > bottom) {
                bottom = childTop
                bottomChild = it
            }
        }

        return bottomChild
    }

    fun onDestroy() {
        list = null
    }
}
