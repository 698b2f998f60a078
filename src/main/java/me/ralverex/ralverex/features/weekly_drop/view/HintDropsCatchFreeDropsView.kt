/*
 * Hint that circles an area inside a target view and places the arrow and title above the oval,
 * with the next text centered below it. onLayout places the arrow and title at negative offsets
 * from this view's top. onPreDraw then shifts both down by the oval's top.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.utils.CommonUtils

class HintDropsCatchFreeDropsView(context: Context, attrs: AttributeSet) : HintBaseView(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()

        textTitle.setText(R.string.weekly_drops_hint_catch_free_drop_title)
    }

    override fun onPreDraw(view: View, pos: Point) {
        // The oval is inset from the target by 10dp on each side, 16dp from the top and 56dp from
        // the bottom.
        val left = pos.x + CommonUtils.dpToPx(context, 10)
        val top = pos.y + CommonUtils.dpToPx(context, 16)
        val right = pos.x + view.width - CommonUtils.dpToPx(context, 10)
        val bottom = pos.y + view.height - CommonUtils.dpToPx(context, 56)
        viewCutout.setOvalPosition(left, top, right, bottom, -8, -18, 8, 4, R.drawable.hint_drops_notifications_outline)
        imageArrow.translationY = top.toFloat()
        textTitle.setTranslationY(imageArrow.translationY)
    }

    override fun updateNextTranslation() {
        // Centers the next text in the space between the oval bottom and the view bottom; with
        // height 1000, oval bottom 600 and a 40px text the translation is 600 + 180 = 780.
        textNext.translationY = viewCutout.oval.bottom + (measuredHeight - viewCutout.oval.bottom - textNext.measuredHeight) / 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)


        RootLayout.measureView(textTitle, widthSize - CommonUtils.dpToPx(context, 16) * 2)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        
        // At 1px per dp with a 40px arrow, titleTop is -64, so the arrow spans -64..-24; once
        // translated by the oval top, it ends 24dp above the oval.
        val titleTop = -CommonUtils.dpToPx(context, 24) - imageArrow.measuredHeight
        imageArrow.layout((measuredWidth - imageArrow.measuredWidth) / 2, titleTop)

        // The title's bottom lands 8dp below the arrow's top: a 30px title gets top -64 + 8 - 30 =
        // -86 and spans -86..-56.
        val nextTop = titleTop - (CommonUtils.dpToPx(context, -8) + textTitle.measuredHeight)
        textTitle.layout((measuredWidth - textTitle.measuredWidth) / 2, nextTop)

        val nextLeft = (measuredWidth - textNext.measuredWidth) / 2
        textNext.layout(nextLeft, -CommonUtils.dpToPx(context, 8))


        // Called last so the next text is already laid out when the base updates its translation.
        super.onLayout(changed, left, top, right, bottom)
    }
}
