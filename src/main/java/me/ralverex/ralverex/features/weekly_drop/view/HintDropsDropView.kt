/*
 * Hint that circles a drop target with an oval reaching further to the left, puts the arrow at the
 * oval's lower right corner, and shows a left-aligned title and description with the next text
 * centered below them. Both texts depend on App.injector.abTest.isNewDropsScreenActive. Children
 * are laid out at fixed offsets from this view's origin, and onPreDraw moves them by translations
 * taken from the oval.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.utils.CommonUtils

class HintDropsDropView(context: Context, attrs: AttributeSet) : HintBaseView(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()

        textTitle.setText(if (App.injector.abTest.isNewDropsScreenActive) R.string.weekly_drops_hint_drop_title else R.string.weekly_drops_hint_drop_title_old)
        textTitle.gravity = Gravity.LEFT
        textDescription.setText(if (App.injector.abTest.isNewDropsScreenActive) R.string.weekly_drops_hint_drop_description else R.string.weekly_drops_hint_drop_description_old)
    }

    override fun onPreDraw(view: View, pos: Point) {
        // The oval reaches 80dp left of the target, 50dp right of it, 20dp above and 10dp below.
        val left = pos.x - CommonUtils.dpToPx(context, 80)
        val top = pos.y - CommonUtils.dpToPx(context, 20)
        val right = pos.x + view.width + CommonUtils.dpToPx(context, 50)
        val bottom = pos.y + view.height + CommonUtils.dpToPx(context, 10)
        viewCutout.setOvalPosition(left, top, right, bottom, -10, -10, 10, 5, R.drawable.hint_drops_drop_outline)
        // The arrow is laid out at (0,0), so these translations put its top-left corner 20dp
        // inside the oval's right and bottom edges.
        imageArrow.translationX = right - CommonUtils.dpToPx(context, 20).toFloat()
        imageArrow.translationY = bottom - CommonUtils.dpToPx(context, 20).toFloat()
        // The title and description move only vertically with the arrow; horizontally they keep
        // their 48dp left inset from onLayout.
        textTitle.translationY = imageArrow.translationY
        textDescription.translationY = imageArrow.translationY
    }

    override fun updateNextTranslation() {
        // Visual bottom of the description, the lowest text; next is centered between it and the
        // view bottom.
        val next = textDescription.bottom + textDescription.translationY
        textNext.translationY = next + (measuredHeight - next - textNext.measuredHeight) / 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)


        // Both texts get the width less 48dp on each side, which matches the 48dp left offset used
        // in onLayout.
        RootLayout.measureView(textTitle, widthSize - CommonUtils.dpToPx(context, 48) * 2)
        RootLayout.measureView(textDescription, widthSize - CommonUtils.dpToPx(context, 48) * 2)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        imageArrow.layout(0, 0)


        val titleLeft = CommonUtils.dpToPx(context, 48)
        val titleTop = imageArrow.measuredHeight + CommonUtils.dpToPx(context, 10)
        textTitle.layout(titleLeft, titleTop)

        val descriptionLeft = titleLeft
        // At 1px per dp, a 40px arrow and a 50px title give a title top of 50 and a description
        // top of 50 + 50 + 8 = 108.
        val descriptionTop = titleTop + textTitle.measuredHeight + CommonUtils.dpToPx(context, 8)
        textDescription.layout(descriptionLeft, descriptionTop)

        val nextLeft = (measuredWidth - textNext.measuredWidth) / 2
        textNext.layout(nextLeft, -CommonUtils.dpToPx(context, 8))


        // Calls the base last so the next text is already laid out when the base updates its
        // translation.
        super.onLayout(changed, left, top, right, bottom)
    }
}
