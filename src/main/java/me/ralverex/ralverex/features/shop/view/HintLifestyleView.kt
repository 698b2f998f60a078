/*
 * Hint overlay that cuts an oval out around a floating view and puts an arrow and description
 * below it. onPreDraw sizes the cutout from the floating view's position and moves arrow and text
 * with translationY. onLayout only centres them horizontally and stacks them from the top.
 */
package me.ralverex.ralverex.features.shop.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.features.weekly_drop.view.HintBaseView
import me.ralverex.ralverex.utils.CommonUtils

class HintLifestyleView(context: Context, attrs: AttributeSet) : HintBaseView(context, attrs) {

    override fun onPreDraw(view: View, floatingViewPosition: Point) {
        // Example at density 1 with the floating view at (20, 100): left 30, top 140, bottom 490,
        // arrow translationY 506.
        val left = floatingViewPosition.x + CommonUtils.dpToPx(context, 10)
        val top = floatingViewPosition.y + CommonUtils.dpToPx(context, 40)
        val right = floatingViewPosition.x + view.width - CommonUtils.dpToPx(context, 10)
        val bottom = top + CommonUtils.dpToPx(context, 350)
        viewCutout.setOvalPosition(left, top, right, bottom, -10, -15, 10, 10, R.drawable.hint_lifestyle_outline)
        imageArrow.translationY = bottom + CommonUtils.dpToPx(context, 16).toFloat()
        // Both share the same translationY, and the text sits 10dp below the arrow in layout, so
        // it appears 10dp under it.
        textDescription.translationY = imageArrow.translationY
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)

        // Leaves a 24dp margin on each side.
        RootLayout.measureView(textDescription, width - CommonUtils.dpToPx(context, 24) * 2)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Vertical placement comes from the translationY set in onPreDraw, so children are laid
        // out from y 0 before the base class runs.
        imageArrow.layout((measuredWidth - imageArrow.measuredWidth) / 2, 0)
        textDescription.layout((measuredWidth - textDescription.measuredWidth) / 2, imageArrow.measuredHeight + CommonUtils.dpToPx(context, 10))

        super.onLayout(changed, left, top, right, bottom)
    }

}
