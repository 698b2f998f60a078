/*
 * Hint that circles a counter target with a wide oval and shows the arrow, the title and the next
 * text below it. The title string depends on App.injector.abTest.isNewDropsScreenActive. The arrow
 * and title are laid out from the top of this view and then shifted down together by one
 * translation.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.utils.CommonUtils

class HintDropsCounterView(context: Context, attrs: AttributeSet) : HintBaseView(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()

        textTitle.setText(if (App.injector.abTest.isNewDropsScreenActive) R.string.weekly_drops_hint_counter_title else R.string.weekly_drops_hint_counter_title_old)
    }

    override fun onPreDraw(view: View, pos: Point) {
        // The oval reaches 40dp past each side of the target, 20dp above it and 90dp below it.
        val left = pos.x - CommonUtils.dpToPx(context, 40)
        val top = pos.y - CommonUtils.dpToPx(context, 20)
        val right = pos.x + view.width + CommonUtils.dpToPx(context, 40)
        val bottom = pos.y + view.height + CommonUtils.dpToPx(context, 90)
        viewCutout.setOvalPosition(left, top, right, bottom, -5, -8, 5, 6, R.drawable.hint_drops_drop_outline)
        // The arrow's top ends 16dp under the oval; the title shares the translation, which keeps
        // the 10dp gap from onLayout between them.
        imageArrow.translationY = bottom + CommonUtils.dpToPx(context, 16).toFloat()
        textTitle.translationY = imageArrow.translationY
    }

    override fun updateNextTranslation() {
        // Visual bottom of the title: its layout bottom plus the shared translation.
        val next = textTitle.bottom + textTitle.translationY
        // Centers next between that bottom and the view bottom; a title bottom of 700, a height of
        // 1000 and a 40px text give 700 + 130 = 830.
        textNext.translationY = next + (measuredHeight - next - textNext.measuredHeight) / 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)


        RootLayout.measureView(textTitle, widthSize - CommonUtils.dpToPx(context, 16) * 2)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        imageArrow.layout((measuredWidth - imageArrow.measuredWidth) / 2, 0)

        val titleLeft = (measuredWidth - textTitle.measuredWidth) / 2
        val titleTop = imageArrow.measuredHeight + CommonUtils.dpToPx(context, 10)
        textTitle.layout(titleLeft, titleTop)

        val nextLeft = (measuredWidth - textNext.measuredWidth) / 2
        // Laid out 8dp above zero, so its visible top is its translation minus 8dp.
        textNext.layout(nextLeft, -CommonUtils.dpToPx(context, 8))


        super.onLayout(changed, left, top, right, bottom)
    }
}
