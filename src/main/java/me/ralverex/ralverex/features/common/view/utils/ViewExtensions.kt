/*
 * Extension helpers for views, text views and paints: they resolve color and string resources
 * through the view's context, inflate layouts and change margins, paddings or size only when the
 * new value differs. The margin and size helpers write into the existing layout params and then
 * call requestLayoutIfRequired to get a new layout pass, while padding changes go through
 * setPadding. In the margin and padding helpers, -1 means "keep the current value".
 */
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
 * The group is passed as parent so the XML layout params are built for it; with attachToRoot false
 * the view comes back unattached.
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

fun View.updateMarginsIfRequired(
    left: Int = -1,
    top: Int = -1,
    right: Int = -1,
    bottom: Int = -1
) {
    // Throws if layoutParams is null or is not a MarginLayoutParams.
    val params = layoutParams as ViewGroup.MarginLayoutParams

    var needLayout = false

    // Because -1 is the "unchanged" sentinel, a margin of exactly -1 can never be set here. For
    // example, updateMarginsIfRequired(top = 8) on a view whose top margin is already 8 changes
    // nothing and requests no layout.
    if (left != -1 && params.leftMargin != left) {
        params.leftMargin = left
        needLayout = true
    }

    if (top != -1 && params.topMargin != top) {
        params.topMargin = top
        needLayout = true
    }

    if (right != -1 && params.rightMargin != right) {
        params.rightMargin = right
        needLayout = true
    }

    if (bottom != -1 && params.bottomMargin != bottom) {
        params.bottomMargin = bottom
        needLayout = true
    }

    if (needLayout)
        requestLayoutIfRequired()
}

fun View.updatePaddingsIfRequired(
    left: Int = -1,
    top: Int = -1,
    right: Int = -1,
    bottom: Int = -1
) {
    var needLayout = false

    // Sides that are not given keep their current padding, so setPadding below only changes the
    // requested ones.
    val newLeftPadding = if (left != -1 && left != paddingLeft) {
        needLayout = true
        left
    } else {
        paddingLeft
    }

    val newTopPadding = if (top != -1 && top != paddingTop) {
        needLayout = true
        top
    } else {
        paddingTop
    }

    val newRightPadding = if (right != -1 && right != paddingRight) {
        needLayout = true
        right
    } else {
        paddingRight
    }

    val newBottomPadding = if (bottom != -1 && bottom != paddingBottom) {
        needLayout = true
        bottom
    } else {
        paddingBottom
    }

    // There is no requestLayoutIfRequired call here; setPadding is relied on to trigger the
    // relayout.
    if (needLayout)
        setPadding(newLeftPadding, newTopPadding, newRightPadding, newBottomPadding)
}

fun View.updateWidthIfRequired(width: Int) {
    // layoutParams must be non-null. Changing the field in place does not notify the view, which
    // is why the relayout is requested.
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

fun View.requestLayoutIfRequired(): Boolean {
    // Skips the request when the view is attached and either has never been laid out or already
    // has a layout pending, because a pass will run anyway. Detached views are always asked.
    // Returns true only when requestLayout was called.
    val requestedLayout = if (isAttachedToWindow && (!isLaidOut || isLayoutRequested)) {
        false
    } else {
        requestLayout()
        true
    }

    return requestedLayout
}

/**
 * Uses the measured size, so it must be called after measure, e.g. from a parent's onLayout.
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
