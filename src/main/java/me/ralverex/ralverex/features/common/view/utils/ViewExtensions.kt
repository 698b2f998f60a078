package me.ralverex.ralverex.features.common.view.utils

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

/**
 * Passing this as root gives the inflated view layout params from this parent; with attachToRoot
 * false it is returned unattached.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun TextView.setTextColorRes(colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

fun View.setBackgroundColorRes(colorRes: Int) {
    setBackgroundColor(ContextCompat.getColor(context, colorRes))
}

fun TextView.getString(resId: Int): String {
    return context.getString(resId)
}

fun Paint.setColorRes(colorRes: Int, context: Context) {
    color = ContextCompat.getColor(context, colorRes)
}

/**
 * Minus one means "leave this side alone", so a margin of minus one can never be set. Throws if
 * layoutParams is not MarginLayoutParams.
 */
fun View.updateMarginsIfRequired(
    leftMargin: Int = -1,
    topMargin: Int = -1,
    rightMargin: Int = -1,
    bottomMargin: Int = -1
) {
    val params = layoutParams as ViewGroup.MarginLayoutParams

    var needLayout = false

    if (leftMargin != -1 && params.leftMargin != leftMargin) {
        params.leftMargin = leftMargin
        needLayout = true
    }

    if (topMargin != -1 && params.topMargin != topMargin) {
        params.topMargin = topMargin
        needLayout = true
    }

    if (rightMargin != -1 && params.rightMargin != rightMargin) {
        params.rightMargin = rightMargin
        needLayout = true
    }

    if (bottomMargin != -1 && params.bottomMargin != bottomMargin) {
        params.bottomMargin = bottomMargin
        needLayout = true
    }

    // Layout is requested only when some margin actually changed.
    if (needLayout)
        requestLayoutIfRequired()
}

/**
 * Minus one means "keep the current padding" for that side.
 */
fun View.updatePaddingsIfRequired(
    leftPadding: Int = -1,
    topPadding: Int = -1,
    rightPadding: Int = -1,
    bottomPadding: Int = -1
) {
    var needLayout = false

    val newLeftPadding = if (leftPadding != -1 && leftPadding != paddingLeft) {
        needLayout = true
        leftPadding
    } else {
        paddingLeft
    }

    val newTopPadding = if (topPadding != -1 && topPadding != paddingTop) {
        needLayout = true
        topPadding
    } else {
        paddingTop
    }

    val newRightPadding = if (rightPadding != -1 && rightPadding != paddingRight) {
        needLayout = true
        rightPadding
    } else {
        paddingRight
    }

    val newBottomPadding = if (bottomPadding != -1 && bottomPadding != paddingBottom) {
        needLayout = true
        bottomPadding
    } else {
        paddingBottom
    }

    if (needLayout)
        // setPadding replaces all four sides, so unchanged sides pass their current values.
        setPadding(newLeftPadding, newTopPadding, newRightPadding, newBottomPadding)
}

fun View.updateWidthIfRequired(width: Int) {
    if (layoutParams.width != width) {
        layoutParams.width = width
        requestLayoutIfRequired()
    }
}

fun View.updateHeightIfRequired(height: Int) {
    if (layoutParams.height != height) {
        layoutParams.height = height
        requestLayoutIfRequired()
    }
}

/**
 * Returns true only when requestLayout was called. Skipped when attached and not yet laid out, or
 * with a layout already pending, since that pass reads the new params anyway.
 */
fun View.requestLayoutIfRequired(): Boolean {
    val requestedLayout = if (isAttachedToWindow && (!isLaidOut || isLayoutRequested)) {
        false
    } else {
        requestLayout()
        true
    }

    return requestedLayout
}

/**
 * Uses the measured size, so the view must be measured first.
 */
fun View.layout(left: Int, top: Int) {
    layout(left, top, left + measuredWidth, top + measuredHeight)
}

/**
 * Loads the image at the url into this view; null leaves it empty.
 */
fun ImageView.loadUrl(url: String?) {
    ImageUtils.loadUrl(this, url, null)
}
