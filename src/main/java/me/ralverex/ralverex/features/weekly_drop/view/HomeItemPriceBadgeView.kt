package me.ralverex.ralverex.features.weekly_drop.view

import android.widget.FrameLayout

/**
 * Abstract, with a protected no-argument constructor, so only subclasses create it.
 */
abstract class HomeItemPriceBadgeView protected constructor() : FrameLayout(null)
