/*
 * ClickableSpan that forwards taps to a builder OnClickListener without passing the tapped view
 * along.
 */
package me.ralverex.ralverex.features.common.view.utils.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class CustomClickableSpan(
    private val onClickListener: SpannedStringBuilder.OnClickListener,
    private val useDefaultLinkAppearance: Boolean,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClickListener.onClick()
    }

    /**
     * When the flag is false the paint is left untouched, so the clickable text keeps its
     * surrounding style instead of the default link color and underline.
     */
    override fun updateDrawState(ds: TextPaint) {
        if (useDefaultLinkAppearance)
            super.updateDrawState(ds)
    }
}
