package me.ralverex.ralverex.features.weekly_drop.view

import android.content.Context

import androidx.core.widget.NestedScrollView

/**
 * The vertical scroll of the drops screen. MainFragmentLayout and MainFragmentLayoutOld create it
 * in code, with the id scroll, and put their scroll content in it.
 */
class MainFragmentScrollView(context: Context) : NestedScrollView(context)
