/*
 * Draws a checkout hint made of an oval cutout around the parent of a target view, with an arrow
 * and a title stacked above it. onMeasure sizes the title to this view's width less 16dp on each
 * side. onLayout then stacks the arrow and title upward from this view's top edge. onPreDraw
 * shifts both down by the cutout's top so they sit just above the oval.
 */
package me.ralverex.ralverex.features.checkout.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.features.weekly_drop.view.HintBaseView
import me.ralverex.ralverex.utils.CommonUtils

class HintCheckoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
): HintBaseView(context, attrs) {
    override fun onPreDraw(view: View, pos: Point) {
        val positionOnScreen = CommonUtils.getGlobalViewPositionOnScreen(view.parent as View)
        val left = positionOnScreen.x - CommonUtils.dpToPx(context, 20)
        val top = positionOnScreen.y - CommonUtils.dpToPx(context, 35)
        val right = positionOnScreen.x + (view.parent as View).width + CommonUtils.dpToPx(context, 20)
        // The bottom edge uses pos.y and the view's own height rather than the parent's. The oval
        // therefore spans the parent's width but ends 40dp below the view itself.
        val bottom: Int = pos.y + view.height + CommonUtils.dpToPx(context, 40)

        viewCutout.setOvalPosition(left, top, right, bottom, -10, -10, +8, +6, R.drawable.hint_drops_notifications_outline)

        imageArrow.translationY = top.toFloat()
        textTitle.translationY = imageArrow.translationY
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        RootLayout.measureView(textTitle, MeasureSpec.getSize(widthMeasureSpec) - CommonUtils.dpToPx(context, 16) * 2)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Negative tops place both children above y=0. At one px per dp, a 48px arrow and a 40px
        // title get tops of -72 and -112; translationY later moves them down.
        var top = -CommonUtils.dpToPx(context, 24) - imageArrow.measuredHeight
        imageArrow.layout((measuredWidth - imageArrow.measuredWidth) / 2, top)
        top -= CommonUtils.dpToPx(context, 0) + textTitle.measuredHeight
        textTitle.layout((measuredWidth - textTitle.measuredWidth) / 2, top)
        super.onLayout(changed, l, t, r, b)
    }
}
