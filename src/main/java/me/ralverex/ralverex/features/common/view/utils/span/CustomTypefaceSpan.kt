/*
 * TypefaceSpan that puts a given Typeface on the paint for both drawing and measuring, so measured
 * widths match the rendered text. When the paint's previous typeface was bold or italic and the
 * new one lacks that style, the style is faked so it is not lost.
 */
package me.ralverex.ralverex.features.common.view.utils.span

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(
    family: String?,
    private val newType: Typeface
) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    companion object {
        private fun applyCustomTypeFace(paint: Paint, typeface: Typeface) {
            val oldTypeface = paint.typeface

            // A paint with no typeface counts as normal style.
            val oldStyle = oldTypeface?.style ?: 0
            val newStyle = typeface.style

            // Keeps only the styles the old typeface had and the new one lacks. For example, old
            // BOLD_ITALIC (3) and new ITALIC (2) gives 3 and not 2 = 1, which is BOLD, so fake
            // bold is turned on.
            val fakeStyle = oldStyle and newStyle.inv()

            if (fakeStyle and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }

            if (fakeStyle and Typeface.ITALIC != 0) {
                // A negative horizontal skew slants the glyphs to imitate italic.
                paint.textSkewX = -0.25f
            }

            paint.typeface = typeface
        }
    }
}
