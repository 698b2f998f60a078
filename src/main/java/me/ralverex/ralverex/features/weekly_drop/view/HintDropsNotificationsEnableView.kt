/*
 * A full-size overlay that fades in a background, then a title and a line beneath it. The first
 * onDraw starts the background fade, and its end callback fades in the title and line; detaching
 * cancels all three animations. The title and line are stacked so that their bottom edge lands at
 * one fifth of the height.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.animation.Animator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.utils.CommonUtils

class HintDropsNotificationsEnableView(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {
    @BindView(R.id.view_background) lateinit var viewBackground: View
    @BindView(R.id.text_title) lateinit var textTitle: TextView
    @BindView(R.id.image_line) lateinit var imageLine: ImageView
    /**
     * Keeps redraws from restarting the fade; it is never reset, so a view that is detached and
     * reattached does not animate again.
     */
    private var isAnimationStarted = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        ButterKnife.bind(this)
        // ViewGroups set willNotDraw by default, which can skip onDraw; clearing it lets onDraw
        // start the fade.
        setWillNotDraw(false)
    }

    private fun animateShow() {
        if (!isAnimationStarted) {
            isAnimationStarted = true

            viewBackground.animate().alpha(1f).setDuration(400).setListener(object : UpdateListener() {
                // The texts fade in only once the background fade has ended through this callback.
                override fun onAnimationEndWithoutCancel(animation: Animator) {
                    animateTexts()
                }
            }).start()
        }
    }

    private fun animateTexts() {
        imageLine.animate().alpha(1f).setDuration(400).start()
        textTitle.animate().alpha(1f).setDuration(400).start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        viewBackground.animate().cancel()
        textTitle.animate().cancel()
        imageLine.animate().cancel()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val maxHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        RootLayout.measureView(viewBackground, maxWidth, maxHeight)
        // The title width leaves a 16dp margin on each side.
        RootLayout.measureView(textTitle, maxWidth - CommonUtils.dpToPx(context, 16) * 2)
        RootLayout.measureView(imageLine)
        setMeasuredDimension(maxWidth, maxHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        viewBackground.layout(0, 0, viewBackground.measuredWidth, viewBackground.measuredHeight)

        var titleLeft = (measuredWidth - textTitle.measuredWidth) / 2
        var titleTop = measuredHeight / 5 - (textTitle.measuredHeight + imageLine.measuredHeight) - CommonUtils.dpToPx(context, 0)
        textTitle.layout(titleLeft, titleTop, titleLeft + textTitle.measuredWidth, titleTop + textTitle.measuredHeight)
        var lineLeft = (measuredWidth - imageLine.measuredWidth) / 2
        titleTop += textTitle.measuredHeight
        imageLine.layout(lineLeft, titleTop, lineLeft + imageLine.measuredWidth, titleTop + imageLine.measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        animateShow()
    }
}
