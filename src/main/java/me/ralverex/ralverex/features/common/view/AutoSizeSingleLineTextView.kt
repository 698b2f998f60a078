/*
 * Draws one line of centered text and shrinks its font until it fits the width allowed by the
 * parent. Sizing starts at the maximum and drops in 0.5 dp steps down to the minimum. If the text
 * is still too wide at the minimum, isEnoughSpaceForText becomes false and nothing is drawn.
 * Setters that can change the size request a layout, while a color change only redraws.
 */
package me.ralverex.ralverex.features.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import me.ralverex.ralverex.features.common.view.utils.TextDimensionsUtils
import me.ralverex.ralverex.utils.CommonUtils

class AutoSizeSingleLineTextView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint = Paint()
    private var text = ""
    private var textSizeMax = 0f
    private var textSizeMin = 0f
    /**
     * This is set on every measure pass and read by onDraw. It is public so callers can find out
     * when the text has been hidden.
     */
    var isEnoughSpaceForText = true

    init {
        paint.run {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
    }

    fun setTextColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setTypeface(typeface: Typeface) {
        paint.typeface = typeface
        requestLayout()
    }

    fun setTextSize(max: Float, min: Float) {
        textSizeMax = max
        textSizeMin = min
        requestLayout()
    }

    fun setText(text: String) {
        this.text = text
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec)
        var textWidth: Float
        paint.textSize = textSizeMax
        // Each pass measures the text and shrinks it if it is too wide. The loop ends as soon as
        // the text fits, or once the size reaches or passes the minimum.
        do {
            textWidth = TextDimensionsUtils.getTextWidth(text, paint)

            if (textWidth > availableWidth) {
                paint.apply {
                    textSize -= CommonUtils.dpToPxPrecise(context, 0.5f)
                }
            } else {
                break
            }
        } while (paint.textSize > textSizeMin)

        // The last step can undershoot the minimum. For example, with a step of 0.5 px, max 10 and
        // min 9.2, the sizes go 10, 9.5, 9.0, and the result is then clamped to 9.2 and measured
        // again.
        if (paint.textSize < textSizeMin) {
            paint.textSize = textSizeMin
            textWidth = TextDimensionsUtils.getTextWidth(text, paint)
        }

        isEnoughSpaceForText = textWidth <= availableWidth

        // The view wraps the text rather than filling the space, and it is capped at the available
        // width when the text does not fit.
        val width = textWidth
            .toInt()
            .coerceAtMost(availableWidth)

        val height = TextDimensionsUtils.getTextLineHeight(paint).toInt()

        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isEnoughSpaceForText) {
            // x is the center because the paint is center-aligned. Using -ascent as the baseline
            // places the top of the glyphs at the view's top edge.
            canvas.drawText(text, width.toFloat() / 2, -paint.ascent(), paint)
        }
    }
}
