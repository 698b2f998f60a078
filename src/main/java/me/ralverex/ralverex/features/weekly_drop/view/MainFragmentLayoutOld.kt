/*
 * Stacks two children in one full-size frame: a scroll view holding
 * MainFragmentLayoutScrollContentOld, and an inflated get-free-product view drawn on top of it and
 * pinned to the bottom edge. onMeasure takes the offered height as this view's height and records
 * it in scrollHeight, then onLayout places the scroll at the origin and the bottom view flush with
 * the bottom edge.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.features.common.view.utils.requestLayoutIfRequired

class MainFragmentLayoutOld(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    private lateinit var scroll: MainFragmentScrollView
    private lateinit var viewGetFreeProduct: View
    var scrollHeight: Int = 0
        private set
    /**
     * Changing this requests a relayout, but assigning the value it already holds does nothing.
     */
    var windowInsetTop: Int = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayoutIfRequired()
            }
        }

    init {
        init()
    }

    private fun init() {
        scroll = MainFragmentScrollView(context).apply{id=R.id.scroll}
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The content receives this layout as its constructor argument, and clipChildren is off so
        // its children may draw outside their bounds.
        scroll.addView(MainFragmentLayoutScrollContentOld(this).apply { clipChildren = false }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        viewGetFreeProduct = inflate(R.layout.weekly_drop_main_get_free_product)
        addView(viewGetFreeProduct, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The spec size is used whatever the mode, so the height is always the size the parent
        // offers, not one wrapped to the content.
        scrollHeight = MeasureSpec.getSize(heightMeasureSpec)
        RootLayout.measureView(viewGetFreeProduct, width)
        RootLayout.measureView(scroll, width, scrollHeight)
        setMeasuredDimension(width, scrollHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        scroll.layout(0, 0)
        val height = measuredHeight
        // Pins the bottom view to the bottom edge. For example, a height of 1920 px and a bottom
        // view of 200 px give a top of 1720, overlapping the scroll.
        viewGetFreeProduct.layout(0, height - viewGetFreeProduct.measuredHeight)
    }

    /**
     * This reads 0 until the first measure pass has run.
     */
    val getFreeProductHeight: Int get() = viewGetFreeProduct.measuredHeight
}
