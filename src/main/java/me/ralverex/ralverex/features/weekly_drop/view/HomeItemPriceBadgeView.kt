package me.ralverex.ralverex.features.weekly_drop.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Abstract, with a protected constructor taking the context and attributes, so only subclasses
 * create it, from code or a layout.
 */
abstract class HomeItemPriceBadgeView protected constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
