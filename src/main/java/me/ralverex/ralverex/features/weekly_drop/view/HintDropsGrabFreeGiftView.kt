/*
 * Shows the closing hint pointing at a free-gift target: an oval cutout slightly larger than the
 * target, with the arrow and title above it and the finish prompt centred above the title. The
 * title text depends on an A/B flag, and updateNextTranslation reads the title translation that
 * onPreDraw sets.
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

class HintDropsGrabFreeGiftView(context: Context, attrs: AttributeSet) : HintBaseView(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        textTitle.setText(
            if (App.injector.abTest.isNewDropsScreenActive)
                R.string.weekly_drops_hint_grab_free_gift_title
            else
                R.string.weekly_drops_hint_grab_free_gift_title_old
        )
        textNext.setText(R.string.weekly_drops_hint_tap_to_finish)
    }

    override fun onPreDraw(view: View, pos: Point) {
        // The cutout extends past the target by 8dp left, 20dp up, 3dp right and 10dp down.
        var left = pos.x - CommonUtils.dpToPx(context, 8)
        var top = pos.y - CommonUtils.dpToPx(context, 20)
        var right = pos.x + view.width + CommonUtils.dpToPx(context, 3)
        var bottom = pos.y + view.height + CommonUtils.dpToPx(context, 10)

        viewCutout.setOvalPosition(left, top, right, bottom, 0, -6, 3, 2, R.drawable.hint_drops_drop_outline)

        // The arrow and title move together, so their bottom lands 20dp above the cutout.
        imageArrow.translationY = top.toFloat() - CommonUtils.dpToPx(context, 20)
        textTitle.translationY = imageArrow.translationY
    }

    override fun updateNextTranslation() {
        val ty = textTitle.top + textTitle.translationY
        // Centres textNext, which is laid out at y = 0, between 0 and the title's drawn top: title
        // top -100 plus translation 500 gives 400, so a 40px text gets 180.
        textNext.translationY = (ty - textNext.measuredHeight) / 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        RootLayout.measureView(textTitle, maxWidth - CommonUtils.dpToPx(context, 16) * 2)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var titleTop = -imageArrow.measuredHeight
        imageArrow.layout((measuredWidth - imageArrow.measuredWidth) / 2, titleTop)
        // The arrow's bottom sits at y = 0, and the title sits 10dp above it.
        titleTop -= CommonUtils.dpToPx(context, 10) + textTitle.measuredHeight
        textTitle.layout((measuredWidth - textTitle.measuredWidth) / 2, titleTop)
        textNext.layout((measuredWidth - textNext.measuredWidth) / 2, 0)
        super.onLayout(changed, left, top, right, bottom)
    }

}
