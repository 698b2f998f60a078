/*
 * Draws a dimmed overlay over the whole view with a transparent circular hole, centered
 * horizontally and resting just above the bottom window inset. The overlay is rendered into a
 * cached bitmap in onLayout and only copied to the canvas in onDraw. updateBottomInset clears that
 * cache and requests layout so the hole is rebuilt at the new position.
 */
package me.ralverex.ralverex.features.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.requestLayoutIfRequired
import me.ralverex.ralverex.features.common.view.utils.setColorRes
import me.ralverex.ralverex.utils.CommonUtils

class CartHintView(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {
    /**
     * Shared by the cutout step and onDraw; its xfermode is set only while punching the hole.
     */
    private val paintBitmap = Paint().apply {
        isFilterBitmap = true
    }
    /**
     * Fills the cutout circle; with DST_OUT only this paint's alpha matters, not its hue.
     */
    private val paint = Paint().apply {
        isAntiAlias = true
        setColorRes(R.color.white, context)
        style = Paint.Style.FILL
    }
    private var windowInsetBottom = 0
    private var bitmap: Bitmap? = null

    fun updateBottomInset(windowInsetBottom: Int) {
        if (this.windowInsetBottom != windowInsetBottom) {
            this.windowInsetBottom = windowInsetBottom

            // Clearing the cache forces a rebuild even when onLayout reports changed as false.
            bitmap = null

            requestLayoutIfRequired()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (changed || bitmap == null) {
            val diameter = CommonUtils.dpToPx(context, 80)
            // The cutout is 80 dp wide and as tall as the bottom navigation bar; the circle's
            // radius is half the width, so a shorter bar clips the circle top and bottom.
            val bitmapCutout = Bitmap.createBitmap(
                diameter,
                resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height),
                Bitmap.Config.ARGB_8888
            ).apply {
                Canvas(this).drawCircle(
                    width.toFloat() / 2,
                    height.toFloat() / 2,
                    width.toFloat() / 2,
                    paint
                )
            }

            // Sized to the view itself, so the overlay covers every pixel of it.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                Canvas(this).run {
                    drawColor(ContextCompat.getColor(context, R.color.black_54per))

                    // Cut a transparent circle out of the dimmed overlay above the bottom inset
                    paintBitmap.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                    // Example: view 1080x1920, cutout 220x168, inset 48 puts the cutout at x 430,
                    // y 1704, its bottom edge on the inset.
                    drawBitmap(
                        bitmapCutout,
                        (width - bitmapCutout.width) / 2F,
                        (height - windowInsetBottom - bitmapCutout.height).toFloat(),
                        paintBitmap
                    )
                    // Reset so onDraw copies the cached bitmap with normal blending instead of
                    // erasing.
                    paintBitmap.xfermode = null
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn until the first layout has built the bitmap.
        bitmap?.run { canvas.drawBitmap(this, 0F, 0F, paintBitmap) }
    }
}
