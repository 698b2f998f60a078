/*
 * A SpanCommand records a span kind and a character range, and perform attaches the span built by
 * its SpanType to a SpannableStringBuilder. The caller sets the start with setStartPosition and
 * assigns endPosition before calling perform. Each SpanType builds a fresh span object and casts
 * the command to the subclass that carries its data. Pairing a type with the wrong command
 * subclass throws ClassCastException when perform runs.
 */
package me.ralverex.ralverex.features.common.view.utils.span

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TextAppearanceSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan

open class SpanCommand(
    val spanType: SpanType,
) {
    private var startPosition = 0
    /**
     * Stays -1 until assigned. setSpan rejects an end before the start, so perform must not run
     * before the end is set.
     */
    var endPosition = -1

    fun setStartPosition(position: Int) {
        startPosition = position
    }

    fun perform(sb: SpannableStringBuilder) {
        // No span is added when the start equals the builder's length. For example, a start of 5
        // on 5 characters means nothing was appended after the command began.
        if (startPosition != sb.length)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the span.
            sb.setSpan(spanType.getSpan(this), startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    enum class SpanType {
        Normal {
            override fun getSpan(spanCommand: SpanCommand) = StyleSpan(Typeface.NORMAL)
        },
        Bold {
            override fun getSpan(spanCommand: SpanCommand) = StyleSpan(Typeface.BOLD)
        },
        Italic {
            override fun getSpan(spanCommand: SpanCommand) = StyleSpan(Typeface.ITALIC)
        },
        Appearance {
            override fun getSpan(spanCommand: SpanCommand): Any {
                // Smart-casts the command; any other subclass throws ClassCastException here.
                spanCommand as AppearanceSpanCommand
                return TextAppearanceSpan(spanCommand.context, spanCommand.appearance)
            }
        },
        BgColor {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as IntegerSpanCommand
                return BackgroundColorSpan(spanCommand.value)
            }
        },
        TextColor {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as IntegerSpanCommand
                return ForegroundColorSpan(spanCommand.value)
            }
        },
        Subscript {
            override fun getSpan(spanCommand: SpanCommand) = SubscriptSpan()
        },
        Superscript {
            override fun getSpan(spanCommand: SpanCommand) = SuperscriptSpan()
        },
        Underline {
            override fun getSpan(spanCommand: SpanCommand) = UnderlineSpan()
        },
        Strikethrough {
            override fun getSpan(spanCommand: SpanCommand) = StrikethroughSpan()
        },
        Font {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as FontSpanCommand

                // Without a Typeface, TypefaceSpan resolves the family name itself; with one,
                // CustomTypefaceSpan applies it and fakes any lost bold or italic.
                return if (spanCommand.typeface == null)
                    TypefaceSpan(spanCommand.family)
                else
                    CustomTypefaceSpan(spanCommand.family, spanCommand.typeface)
            }
        },
        RelativeTextSize {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as FontSpanCommand
                TODO("apply when needed")
            }
        },
        AbsoluteTextSize {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as AbsoluteTextSizeSpanCommand
                // useDp true reads the size as dip, false as pixels.
                return AbsoluteSizeSpan(spanCommand.size, spanCommand.useDp)
            }
        },
        TextScaleX {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as FontSpanCommand
                TODO("apply when needed")
            }
        },
        LeadingMargin {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as FontSpanCommand
                TODO("apply when needed")
            }
        },
        Alignment {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as FontSpanCommand
                TODO("apply when needed")
            }
        },
        Clickable {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as ClickableSpanCommand
                return CustomClickableSpan(spanCommand.onClickListener, spanCommand.useDefaultLinkAppearance)
            }
        },
        Bullet {
            override fun getSpan(spanCommand: SpanCommand): Any {
                spanCommand as FontSpanCommand
                TODO("apply when needed")
            }
        };

        /**
         * Returns Any because setSpan accepts any span object.
         */
        abstract fun getSpan(spanCommand: SpanCommand): Any
    }
}
