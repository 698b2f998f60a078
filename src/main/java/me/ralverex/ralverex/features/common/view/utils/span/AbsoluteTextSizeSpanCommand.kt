/*
 * Holds the size and dp flag that SpanType.AbsoluteTextSize turns into an AbsoluteSizeSpan.
 */
package me.ralverex.ralverex.features.common.view.utils.span

class AbsoluteTextSizeSpanCommand(
    spanType: SpanCommand.SpanType,
    val size: Int,
    val useDp: Boolean,
) : SpanCommand(spanType)
