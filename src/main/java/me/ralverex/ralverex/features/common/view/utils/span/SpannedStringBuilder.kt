/*
 * Builds styled text by appending characters to a SpannableStringBuilder while recording style
 * commands that carry start and end offsets, and applies those styles only when build() runs. Each
 * set method opens a command at the current text length and pushes it onto a deque. Each unset
 * method closes the newest open command of that type at the current length. build() closes any
 * commands still open at the end of the text and performs them in the order they were opened.
 * Images are the exception: their span is attached as soon as they are appended. Styles must
 * therefore be set before the text they cover and unset after it.
 */
package me.ralverex.ralverex.features.common.view.utils.span

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.res.getResourceIdOrThrow
import java.math.BigDecimal
import java.util.ArrayDeque
import java.util.Deque
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.LogUtils

/**
 * The context resolves images, colors, strings, styles and sp sizes for every command created
 * here.
 */
class SpannedStringBuilder(private val context: Context) {
    /**
     * Holds the text itself. Only image spans are placed on it before build().
     */
    private val spannableStringBuilder = SpannableStringBuilder()
    /**
     * Commands are kept in the order they were opened, and the deque lets unsetCommandStaff search
     * from the newest one.
     */
    private val spanCommands: Deque<SpanCommand> = ArrayDeque()

    companion object {
        // Each typeface loads on first access from the application context, and the !! throws if
        // the font resource cannot be loaded. The lazy holders use no locking, so concurrent first
        // access is not guarded.
        @JvmStatic
        val allerRegularTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getFont(App.injector.applicationContext, R.font.aller_rg)!! }
        @JvmStatic
        val allerLightTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getFont(App.injector.applicationContext, R.font.aller_lt)!! }
        @JvmStatic
        val allerBoldTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getFont(App.injector.applicationContext, R.font.aller_bd)!! }
        @JvmStatic
        val interBoldTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getFont(App.injector.applicationContext, R.font.inter_bold)!! }
        @JvmStatic
        val interMediumTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getFont(App.injector.applicationContext, R.font.inter_medium)!! }
        @JvmStatic
        val interRegularTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getFont(App.injector.applicationContext, R.font.inter_regular)!! }
        @JvmStatic
        val interSemiBoldTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getFont(App.injector.applicationContext, R.font.inter_semibold)!! }
    }

    /**
     * Callback handed to the clickable command. As a fun interface it can be passed as a lambda.
     */
    fun interface OnClickListener {
        fun onClick()
    }

    constructor(textView: TextView) : this(textView.context)

    /**
     * verticalAlignment is passed straight to ImageSpan, for example ImageSpan.ALIGN_BASELINE.
     */
    fun appendImage(resourceId: Int, verticalAlignment: Int): SpannedStringBuilder {
        return appendImageStaff(ImageSpan(context, resourceId, verticalAlignment))
    }

    private fun appendImageStaff(span: ImageSpan): SpannedStringBuilder = apply {
        // The appended space is the one character that the image replaces. The span covers exactly
        // [length-1, length), and exclusive bounds stop later appends from growing it.
        append(" ")
        spannableStringBuilder.setSpan(span, spannableStringBuilder.length - 1, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun setBold(): SpannedStringBuilder {
        return setCommand(SpanCommand(SpanCommand.SpanType.Bold))
    }

    fun unsetBold(): SpannedStringBuilder {
        return unsetCommand(SpanCommand.SpanType.Bold)
    }

    /**
     * Reads only the fontFamily attribute of the style. When it names one of the bundled fonts, a
     * Font command is opened at the same position, just before the Appearance command.
     * needUnsetTypeface records this so unsetTextAppearance can close it.
     */
    fun setTextAppearance(@StyleRes styleResId: Int): SpannedStringBuilder {
        val array = context.obtainStyledAttributes(styleResId, intArrayOf(android.R.attr.fontFamily))
        var needUnsetTypeface = false
        try {
            // Throws IllegalArgumentException when the style has no fontFamily. That case is
            // logged, no Font command is opened, and the appearance command is still added.
            val fontResourceId = array.getResourceIdOrThrow(0)
            // Any other font id opens no Font command and leaves needUnsetTypeface false.
            when (fontResourceId) {
                R.font.aller_rg -> { setAllerRegularTypeface(); needUnsetTypeface = true }
                R.font.aller_lt -> { setAllerLightTypeface(); needUnsetTypeface = true }
                R.font.aller_bd -> { setAllerBoldTypeface(); needUnsetTypeface = true }
                R.font.inter_bold -> { setInterBoldTypeface(); needUnsetTypeface = true }
                R.font.inter_medium -> { setInterMediumTypeface(); needUnsetTypeface = true }
                R.font.inter_regular -> { setInterRegularTypeface(); needUnsetTypeface = true }
                R.font.inter_semibold -> { setInterSemiBoldTypeface(); needUnsetTypeface = true }
            }
        } catch (exception: IllegalArgumentException) {
            LogUtils.logError("SpannedStringBuilder", exception)
        }
        array.recycle()
        return setCommand(AppearanceSpanCommand(SpanCommand.SpanType.Appearance, context, styleResId, needUnsetTypeface))
    }

    fun unsetTextAppearance(): SpannedStringBuilder {
        val command = unsetCommandStaff(SpanCommand.SpanType.Appearance)
        // The cast holds because only setTextAppearance creates Appearance-type commands. The Font
        // command closed afterwards is the newest open one, which is the appearance's own only if
        // no other typeface was set after it.
        if (command != null && (command as AppearanceSpanCommand).needUnsetTypeface) {
            unsetTypeface()
        }
        return this
    }

    /**
     * Takes an already resolved ARGB value. setTextColorRes below resolves the resource when it is
     * called.
     */
    fun setTextColor(@ColorInt color: Int): SpannedStringBuilder {
        return setCommand(IntegerSpanCommand(SpanCommand.SpanType.TextColor, color))
    }

    fun setTextColorRes(@ColorRes colorRes: Int): SpannedStringBuilder {
        return setCommand(IntegerSpanCommand(SpanCommand.SpanType.TextColor, ContextCompat.getColor(context, colorRes)))
    }

    fun unsetTextColor(): SpannedStringBuilder {
        return unsetCommand(SpanCommand.SpanType.TextColor)
    }

    fun setUnderline(): SpannedStringBuilder {
        return setCommand(SpanCommand(SpanCommand.SpanType.Underline))
    }

    fun unsetUnderline(): SpannedStringBuilder {
        return unsetCommand(SpanCommand.SpanType.Underline)
    }

    /**
     * No matching unset exists, so strikethrough always runs to the end of the text when build()
     * runs.
     */
    fun setStrikethrough(): SpannedStringBuilder {
        return setCommand(SpanCommand(SpanCommand.SpanType.Strikethrough))
    }

    /**
     * Pass a family name, a Typeface, or both. The Aller and Inter helpers pass a loaded Typeface,
     * while setRobotoTypeface passes only the family "sans-serif".
     */
    fun setTypeface(family: String?, typeface: Typeface?): SpannedStringBuilder {
        return setCommand(FontSpanCommand(SpanCommand.SpanType.Font, family, typeface))
    }

    fun setAllerRegularTypeface(): SpannedStringBuilder {
        return setTypeface(null, allerRegularTypeface)
    }

    fun setAllerLightTypeface(): SpannedStringBuilder {
        return setTypeface(null, allerLightTypeface)
    }

    fun setAllerBoldTypeface(): SpannedStringBuilder {
        return setTypeface(null, allerBoldTypeface)
    }

    fun setInterBoldTypeface(): SpannedStringBuilder {
        return setTypeface(null, interBoldTypeface)
    }

    fun setInterMediumTypeface(): SpannedStringBuilder {
        return setTypeface(null, interMediumTypeface)
    }

    fun setInterRegularTypeface(): SpannedStringBuilder {
        return setTypeface(null, interRegularTypeface)
    }

    fun setInterSemiBoldTypeface(): SpannedStringBuilder {
        return setTypeface(null, interSemiBoldTypeface)
    }

    fun setRobotoTypeface(): SpannedStringBuilder {
        return setTypeface("sans-serif", null)
    }

    fun unsetTypeface(): SpannedStringBuilder {
        return unsetCommand(SpanCommand.SpanType.Font)
    }

    fun setTextSizeDp(size: Int): SpannedStringBuilder {
        // The true flag marks the size as dp. setTextSizeSp converts sp to pixels first and passes
        // false.
        return setCommand(AbsoluteTextSizeSpanCommand(SpanCommand.SpanType.AbsoluteTextSize, size, true))
    }

    fun setTextSizeSp(size: Int): SpannedStringBuilder {
        return setCommand(AbsoluteTextSizeSpanCommand(SpanCommand.SpanType.AbsoluteTextSize, CommonUtils.spToPx(context, size), false))
    }

    fun unsetTextSize(): SpannedStringBuilder {
        return unsetCommand(SpanCommand.SpanType.AbsoluteTextSize)
    }

    /**
     * Changes the TextView at once, while the span itself is applied only at build().
     * LinkMovementMethod is what routes touches to clickable spans.
     */
    fun setClickable(textView: TextView, onClickListener: OnClickListener, underline: Boolean): SpannedStringBuilder {
        if (textView.movementMethod == null || textView.movementMethod !is LinkMovementMethod) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        if (!underline) {
            // Without an underline, the tap highlight is made transparent, so pressing the text
            // shows no visible highlight.
            textView.highlightColor = ContextCompat.getColor(context, R.color.transparent)
        }
        return setCommand(ClickableSpanCommand(SpanCommand.SpanType.Clickable, onClickListener, underline))
    }

    fun unsetClickable(): SpannedStringBuilder {
        return unsetCommand(SpanCommand.SpanType.Clickable)
    }

    /**
     * Appends never touch the commands. An open command covers whatever text arrives until it is
     * unset or built.
     */
    fun append(char: Char): SpannedStringBuilder {
        spannableStringBuilder.append(char)
        return this
    }

    fun append(@StringRes resId: Int): SpannedStringBuilder {
        spannableStringBuilder.append(context.getString(resId))
        return this
    }

    fun append(string: CharSequence): SpannedStringBuilder {
        spannableStringBuilder.append(string)
        return this
    }

    fun appendNewLine(): SpannedStringBuilder {
        append("\n")
        return this
    }

    fun appendSpace(): SpannedStringBuilder {
        append(" ")
        return this
    }

    /**
     * The price text comes from Formatter. No style is attached unless a command is open.
     */
    fun appendPrice(price: BigDecimal, currency: Currency): SpannedStringBuilder {
        append(Formatter.formatPrice(price, currency))
        return this
    }

    fun appendPriceWithoutFraction(price: BigDecimal, currency: Currency): SpannedStringBuilder {
        append(Formatter.formatPriceWithoutFraction(price, currency))
        return this
    }

    fun length(): Int {
        return spannableStringBuilder.length
    }

    private fun setCommand(command: SpanCommand): SpannedStringBuilder {
        // The start is the current length. For example, with "Hi " at length 3, setBold then
        // append("you") then unsetBold gives bold over [3, 6). Opening and closing with nothing
        // appended in between gives an empty range.
        command.setStartPosition(spannableStringBuilder.length)
        spanCommands.add(command)
        return this
    }

    // Closes the most recently opened, still unclosed command of the given type.
    private fun unsetCommandStaff(type: SpanCommand.SpanType): SpanCommand? {
        // An endPosition of -1 marks an open command. If no command of this type is open, this
        // returns null and nothing changes.
        val command = spanCommands.descendingIterator().asSequence().find { it.spanType == type && it.endPosition == -1 }
        if (command != null) {
            command.endPosition = spannableStringBuilder.length
        }
        return command
    }

    private fun unsetCommand(type: SpanCommand.SpanType): SpannedStringBuilder = apply {
        unsetCommandStaff(type)
    }

    /**
     * Commands still open end at the full length. For example, setBold at 0 followed by
     * append("abc") gives bold over [0, 3). Commands run in the order they were opened, and the
     * list is then cleared, so a second build() applies no commands again. The returned Spanned is
     * the internal builder itself, not a copy.
     */
    fun build(): Spanned {
        val length = spannableStringBuilder.length
        spanCommands.forEach {
            if (it.endPosition == -1) {
                it.endPosition = length
            }
            it.perform(spannableStringBuilder)
        }
        spanCommands.clear()
        return spannableStringBuilder
    }
}
