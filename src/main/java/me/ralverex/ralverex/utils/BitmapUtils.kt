/*
 * Renders vector drawables into ARGB_8888 bitmaps and averages the colour of a rectangle of
 * pixels.
 */
package me.ralverex.ralverex.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

object BitmapUtils {

    @JvmStatic
    fun getVectorBitmap(@DrawableRes drawableId: Int, resources: Resources): Bitmap {
        // The bitmap takes the drawable's intrinsic size, so the vector is drawn at its own
        // dimensions.
        val drawable = VectorDrawableCompat.create(resources, drawableId, null)!!
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Same as the overload above, but the vector is scaled to fill the requested width and height.
     */
    fun getVectorBitmap(@DrawableRes drawableId: Int, width: Int, height: Int, resources: Resources): Bitmap {
        val drawable = VectorDrawableCompat.create(resources, drawableId, null)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable!!.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    @JvmStatic
    fun getBitmapAverageColor(bitmap: Bitmap, startX: Int, startY: Int, endX: Int, endY: Int): Int {
        var redSum: Long = 0
        var greenSum: Long = 0
        var blueSum: Long = 0
        var count = 0

        // Both ranges are half-open, so endX and endY are excluded, and every pixel must lie
        // inside the bitmap. Sums are Long so large areas do not overflow Int.
        for (x in startX until endX) {
            for (y in startY until endY) {
                val color = bitmap.getPixel(x, y)
                redSum += Color.red(color).toLong()
                greenSum += Color.green(color).toLong()
                blueSum += Color.blue(color).toLong()
                count++
            }
        }

        // An empty rectangle, where start is not less than end on either axis, yields opaque black
        // instead of dividing by zero.
        if (count == 0) {
            return Color.rgb(0, 0, 0)
        } else {
            // Integer division truncates, so averaging red values 255 and 0 gives 127. Alpha is
            // dropped and the result is opaque.
            return Color.rgb((redSum / count).toInt(), (greenSum / count).toInt(), (blueSum / count).toInt())
        }
    }

}
