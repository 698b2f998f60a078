/*
 * Places a hint overlay around a checkout button. It cuts an oval around the button's parent,
 * widened by fixed dp margins, and then puts an arrow and a title below that cutout. onPreDraw
 * sets the cutout and the vertical offsets. onMeasure and onLayout size the title to the view
 * width minus 16 dp on each side and center the arrow and title horizontally.
 */
package me.ralverex.ralverex.features.spin_and_win.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.features.weekly_drop.view.HintBaseView
import me.ralverex.ralverex.utils.CommonUtils

class HintCheckoutView(context: Context, attributeSet: AttributeSet) : HintBaseView(context, attributeSet) {
    override fun onPreDraw(button: View, buttonPositionOnScreen: Point) {
        val buttonPosition = CommonUtils.getGlobalViewPositionOnScreen(button.parent as View)
        val left = buttonPosition.x - CommonUtils.dpToPx(context, 20)
        val top = buttonPosition.y - CommonUtils.dpToPx(context, 35)
        val right = buttonPosition.x + (button.parent as View).width + CommonUtils.dpToPx(context, 20)
        // Bottom uses the button's own screen position and height, while the other edges use the
        // parent's position and width.
        val bottom = buttonPositionOnScreen.y + button.height + CommonUtils.dpToPx(context, 40)
        viewCutout.setOvalPosition(left, top, right, bottom, -10, -10, 8, 6, R.drawable.hint_drops_notifications_outline)

        // The arrow and title share one translationY, 16 dp below the cutout. onLayout already
        // places the title 10 dp under the arrow's height within that shared offset.
        imageArrow.translationY = bottom.toFloat() + CommonUtils.dpToPx(context, 16)
        textTitle.translationY = imageArrow.translationY
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        RootLayout.measureView(textTitle, width - CommonUtils.dpToPx(context, 16) * 2)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        imageArrow.layout((measuredWidth - imageArrow.measuredWidth) / 2, 0)
        textTitle.layout((measuredWidth - textTitle.measuredWidth) / 2, imageArrow.measuredHeight + CommonUtils.dpToPx(context, 10))
        super.onLayout(changed, left, top, right, bottom)
    }
}
