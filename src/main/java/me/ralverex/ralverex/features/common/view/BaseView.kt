/*
 * Base view that measures itself from a preferred size in pixels. That size comes from the setters
 * or, failing that, from a fixed size in the layout params, and it is resolved against the
 * parent's measure spec. EXACTLY always uses the spec size, AT_MOST caps the preferred size at the
 * spec size, and UNSPECIFIED uses the preferred size as it is. When no preferred size exists, the
 * spec size is used in every mode.
 */
package me.ralverex.ralverex.features.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.min
import me.ralverex.ralverex.features.common.view.utils.requestLayoutIfRequired

abstract class BaseView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Null means no preferred size has been set yet.
     */
    private var width: Int? = null
    private var height: Int? = null

    fun setWidth(widthPx: Int) {
        width = widthPx
        requestLayoutIfRequired()
    }

    fun setHeight(heightPx: Int) {
        height = heightPx
        requestLayoutIfRequired()
    }

    fun setSize(widthPx: Int, heightPx: Int) {
        width = widthPx
        height = heightPx
        requestLayoutIfRequired()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A fixed layout-params dimension is copied in only while no size is set yet. Once copied,
        // it sticks, and later changes to the layout params do not replace it.
        if (width == null && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            width = layoutParams.width
        }
        if (height == null && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            height = layoutParams.height
        }

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // With a preferred width of 200, AT_MOST 150 gives 150, UNSPECIFIED gives 200 and EXACTLY
        // 300 gives 300. With no preferred width, AT_MOST 150 gives 150.
        val width = if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            width?.let { width ->
                if (widthMode == MeasureSpec.AT_MOST) {
                    min(width, widthSize)
                } else {
                    width
                }
            } ?: widthSize
        } else {
            widthSize
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Height follows the same rules as width, resolved separately.
        val height = if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height?.let { height ->
                if (heightMode == MeasureSpec.AT_MOST) {
                    min(height, heightSize)
                } else {
                    height
                }
            } ?: heightSize
        } else {
            heightSize
        }

        setMeasuredDimension(width, height)
    }
}
