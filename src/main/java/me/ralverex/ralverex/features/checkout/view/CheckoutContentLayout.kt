package me.ralverex.ralverex.features.checkout.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.material.appbar.AppBarLayout

import kotlin.math.max

import me.ralverex.ralverex.R
import me.ralverex.ralverex.utils.CommonUtils

/**
 * Checkout content: the scroll on top and the bottom panel (with its shadow just above it) at the
 * bottom. When the payment-failed bar slides in, the fragment moves the scroll down with the app
 * bar; this layout then ends the scroll that much higher, so its last lines stay above the bottom
 * panel.
 */
class CheckoutContentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface ShowPaymentFailedBarListener {
        fun showPaymentFailedBar(fraction: Float)
        fun onLayout()
    }

    @BindView(R.id.scroll) lateinit var scroll: View
    @BindView(R.id.view_bottom_panel_shadow) lateinit var viewBottomPanelShadow: View
    @BindView(R.id.view_bottom_panel) lateinit var viewBottomPanel: View

    private var appBarLayout: AppBarLayout? = null
    private var listener: ShowPaymentFailedBarListener? = null
    private var windowInsetTop: Int? = null
    private var isPreparingToHide = false

    /**
     * How far the payment-failed bar is shown, from 0 (hidden) to 1 (shown), as last drawn.
     */
    var paymentFailedBarFraction = 0f

    override fun onFinishInflate() {
        super.onFinishInflate()
        ButterKnife.bind(this)
    }

    fun init(appBarLayout: AppBarLayout, listener: ShowPaymentFailedBarListener) {
        this.appBarLayout = appBarLayout
        this.listener = listener
    }

    fun setWindowInsetTop(windowInsetTop: Int) {
        if (this.windowInsetTop != windowInsetTop) {
            this.windowInsetTop = windowInsetTop
            requestLayout()
        }
    }

    /**
     * Puts the bar at its end state at once (no animation).
     */
    fun update(visible: Boolean) {
        paymentFailedBarFraction = if (visible) 1f else 0f
        requestLayout()
    }

    /**
     * While the bar slides out, the scroll gets its full height back at once, so no gap opens
     * above the bottom panel as the scroll moves up.
     */
    fun prepareToHide() {
        isPreparingToHide = true
        requestLayout()
    }

    fun resetPrepareToHide() {
        isPreparingToHide = false
        requestLayout()
    }

    /**
     * How far the scroll is moved down under the app bar: the app bar's bottom below the top
     * margin the fragment gives this layout (top inset plus toolbar height).
     */
    private val scrollShift: Int
        get() {
            val appBarLayout = appBarLayout
            val windowInsetTop = windowInsetTop
            if (isPreparingToHide || appBarLayout == null || windowInsetTop == null) return 0
            return max(0, (appBarLayout.measuredHeight + appBarLayout.translationY).toInt() - windowInsetTop - CommonUtils.getToolbarHeight(context))
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val scrollHeight = max(0, measuredHeight - viewBottomPanel.measuredHeight - scrollShift)
        scroll.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val width = right - left
        val height = bottom - top
        scroll.layout(0, 0, width, scroll.measuredHeight)
        viewBottomPanel.layout(0, height - viewBottomPanel.measuredHeight, width, height)
        viewBottomPanelShadow.layout(0, viewBottomPanel.top - viewBottomPanelShadow.measuredHeight, width, viewBottomPanel.top)

        listener?.onLayout()
    }
}
