/*
 * Holds a font family and an optional Typeface for SpanType.Font.
 */
package me.ralverex.ralverex.features.common.view.utils.span

import android.graphics.Typeface

class FontSpanCommand(
    spanType: SpanCommand.SpanType,
    val family: String?,
    val typeface: Typeface?
) : SpanCommand(spanType)
