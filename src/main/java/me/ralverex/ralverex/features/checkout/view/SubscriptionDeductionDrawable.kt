/*
 * Fills a black, anti-aliased shape that spans the full width and whose bottom edge dips in a
 * curve. The path is rebuilt only in onBoundsChange, and draw just fills it, so nothing is drawn
 * until bounds are set.
 */
package me.ralverex.ralverex.features.checkout.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.setColorRes
import me.ralverex.ralverex.utils.CommonUtils

class SubscriptionDeductionDrawable(
    private val context: Context
) : Drawable() {

    private val paint: Paint = Paint()
    private val path = Path()

    init {
        with(paint) {
            isAntiAlias = true
            setColorRes(R.color.black, context)
            style = Paint.Style.FILL
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        // side is the y where the straight sides end. Example: a 200 px tall bounds where dpToPx
        // gives 108 for 36 leaves side = 92.
        val side = CommonUtils.dpToPx(context, 36).let { bounds.height() - it }

        path.reset()

        // Rectangle whose bottom edge bulges downward as a quadratic curve
        path.lineTo(0f, side.toFloat())
        // The control point sits below the bounds. With side 92, height 200 and 78 px for 26, the
        // curve's midpoint reaches 0.25·92 + 0.5·278 + 0.25·92 = 185, so it still ends inside the
        // bounds.
        path.quadTo(bounds.centerX().toFloat(), (bounds.height() + CommonUtils.dpToPx(context, 26)).toFloat(), bounds.width().toFloat(), side.toFloat())
        path.lineTo(bounds.width().toFloat(), 0f)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        // Areas below the curve near the side edges stay unpainted, so the drawable never covers
        // its whole bounds.
        return PixelFormat.TRANSLUCENT
    }
}
