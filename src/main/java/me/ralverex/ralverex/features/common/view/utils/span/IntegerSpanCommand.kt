/*
 * Holds one int, which SpanType.BgColor and TextColor read as a color.
 */
package me.ralverex.ralverex.features.common.view.utils.span

class IntegerSpanCommand(
    spanType: SpanCommand.SpanType,
    val value: Int
) : SpanCommand(spanType)
