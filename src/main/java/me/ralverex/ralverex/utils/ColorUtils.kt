package me.ralverex.ralverex.utils

import android.graphics.Color

import androidx.core.graphics.ColorUtils as AndroidColorUtils

object ColorUtils {
    /**
     * The colour a fraction (0..1) of the way from from to to, channel by channel, alpha included.
     */
    @JvmStatic
    fun lerpColor(from: Int, to: Int, fraction: Float): Int {
        fun lerp(a: Int, b: Int) = Math.round(a + (b - a) * fraction)
        return Color.argb(
            lerp(Color.alpha(from), Color.alpha(to)),
            lerp(Color.red(from), Color.red(to)),
            lerp(Color.green(from), Color.green(to)),
            lerp(Color.blue(from), Color.blue(to))
        )
    }

    @JvmStatic
    fun getAverageColor(colors: IntArray): Int {
        if (colors.isEmpty()) return Color.TRANSPARENT
        return Color.argb(
            colors.sumOf { Color.alpha(it) } / colors.size,
            colors.sumOf { Color.red(it) } / colors.size,
            colors.sumOf { Color.green(it) } / colors.size,
            colors.sumOf { Color.blue(it) } / colors.size
        )
    }

    @JvmStatic
    fun isColorLight(color: Int): Boolean = AndroidColorUtils.calculateLuminance(color) > 0.5

    @JvmStatic
    fun isColorNearWhite(color: Int): Boolean = lightness(color) > 0.95f

    /**
     * foreground's hue with its lightness moved away from the background's, so text on background
     * reads: dark on a light background, light on a dark one.
     */
    @JvmStatic
    fun adjustForegroundColorLightness(foreground: Int, background: Int): Int {
        val hsl = FloatArray(3)
        AndroidColorUtils.colorToHSL(foreground, hsl)
        hsl[2] = if (isColorLight(background)) minOf(hsl[2], 0.3f) else maxOf(hsl[2], 0.8f)
        return AndroidColorUtils.HSLToColor(hsl)
    }

    /**
     * foreground moved by percent (-100..100) of lightness away from background, or towards it for
     * a negative percent.
     */
    @JvmStatic
    fun changeForegroundColorContrast(foreground: Int, background: Int, percent: Int): Int {
        val hsl = FloatArray(3)
        AndroidColorUtils.colorToHSL(foreground, hsl)
        val away = if (isColorLight(background)) -1 else 1
        hsl[2] = (hsl[2] + away * percent / 100f).coerceIn(0f, 1f)
        return AndroidColorUtils.HSLToColor(hsl)
    }

    private fun lightness(color: Int): Float {
        val hsl = FloatArray(3)
        AndroidColorUtils.colorToHSL(color, hsl)
        return hsl[2]
    }
}
