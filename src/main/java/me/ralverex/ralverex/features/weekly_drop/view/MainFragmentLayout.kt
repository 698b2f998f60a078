/*
 * Hosts a full-height scroll view holding the weekly-drop content, plus a get-free-product view
 * pinned over its bottom edge. Both children are built in init. Measuring records the height as
 * scrollHeight, and layout anchors the bottom view by its measured height, which
 * getFreeProductHeight also exposes.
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

class MainFragmentLayout(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {
    private lateinit var scroll: MainFragmentScrollView
    private lateinit var viewGetFreeProduct: View
    var scrollHeight: Int = 0
        private set

    init {
        init()
    }

    private fun init() {
        scroll = MainFragmentScrollView(context)
        scroll.id = R.id.scroll
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val scrollContent = inflate(R.layout.weekly_drop_main_layout_scroll_content)
        scroll.addView(scrollContent, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        viewGetFreeProduct = inflate(R.layout.weekly_drop_main_get_free_product)
        // Added after the scroll view, so it is drawn over it.
        addView(viewGetFreeProduct, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        scrollHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        RootLayout.measureView(viewGetFreeProduct, maxWidth)
        // The scroll view takes the full height, so the bottom view overlaps its end.
        RootLayout.measureView(scroll, maxWidth, scrollHeight)
        setMeasuredDimension(maxWidth, scrollHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        scroll.layout(0, 0)
        viewGetFreeProduct.layout(0, measuredHeight - viewGetFreeProduct.measuredHeight)
    }


    var windowInsetTop: Int = 0
        set(value) {
            // Only a changed value triggers the layout request; repeating the same inset does
            // nothing.
            if (field != value) {
                field = value
                requestLayoutIfRequired()
            }
        }

    // Read by MainFragmentLayoutScrollContent for its bottom margin.
    var windowInsetBottom: Int = 0

    /**
     * Zero until the first measure pass.
     */
    val getFreeProductHeight get() = viewGetFreeProduct.measuredHeight
}
