/*
 * Holds the click listener and link-style flag that SpanType.Clickable wraps in a
 * CustomClickableSpan.
 */
package me.ralverex.ralverex.features.common.view.utils.span

class ClickableSpanCommand(
    spanType: SpanCommand.SpanType,
    val onClickListener: SpannedStringBuilder.OnClickListener,
    val useDefaultLinkAppearance: Boolean,
) : SpanCommand(spanType)
