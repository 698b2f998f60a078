/*
 * Holds a context and a text appearance style resource, which SpanType.Appearance passes to a
 * TextAppearanceSpan.
 */
package me.ralverex.ralverex.features.common.view.utils.span

import android.content.Context

class AppearanceSpanCommand(
    spanType: SpanCommand.SpanType,
    val context: Context,
    val appearance: Int,
    val needUnsetTypeface: Boolean
) : SpanCommand(spanType)
