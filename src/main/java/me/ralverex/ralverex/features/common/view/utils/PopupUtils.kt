/*
 * Shows a PopupWindow next to an anchor view, either below it or above it depending on how much
 * room the scroll container leaves under the anchor. The single method first styles the popup:
 * focusable, raised, and clipped to a rounded outline. It then measures the content without layout
 * params and picks the vertical position and animation. Finally it places the popup so its right
 * edge lines up with the anchor's right edge.
 */
package me.ralverex.ralverex.features.common.view.utils

import android.graphics.Outline
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.PopupWindow
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.utils.CommonUtils

object PopupUtils {

    @JvmStatic
    fun showPopup(popup: PopupWindow, anchor: View, scrollContainer: View, offset: Int) {
        popup.isFocusable = true
        popup.elevation = CommonUtils.dpToPx(anchor.context, 16).toFloat()
        popup.contentView.clipToOutline = true
        popup.contentView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, CommonUtils.dpToPx(popup.contentView.context, 12).toFloat())
                outline.alpha = 0.5f
            }
        }
        // With clipping off, the window may extend past the screen edges, so the computed position
        // is not shifted back inside.
        popup.isClippingEnabled = false
        val anchorPosition = IntArray(2)
        anchor.getLocationInWindow(anchorPosition)
        val globalViewPositionOnScreen = CommonUtils.getGlobalViewPositionOnScreen(anchor, scrollContainer)
        val measuredPopupContentViewSize = RootLayout.measureViewWithoutLayoutParams(popup.contentView)
        val yPosition: Int
        // Show below the anchor if the popup fits in the scroll container, otherwise above it
        if (scrollContainer.height - globalViewPositionOnScreen.y - offset - measuredPopupContentViewSize >= 0) {
            yPosition = anchorPosition[1] + offset
            popup.animationStyle = R.style.Animation_DropDownDown
        } else {
            yPosition = anchorPosition[1] - measuredPopupContentViewSize
            popup.animationStyle = R.style.Animation_DropDownUp
        }
        // Because gravity is RIGHT, x is measured from the screen's right edge. For example, with
        // a screen width of 1080, an anchor at x 900 and an anchor width of 100, x is 1080 - 900 -
        // 100 = 80.
        popup.showAtLocation(anchor, Gravity.RIGHT or Gravity.TOP, CommonUtils.getScreenWidth() - anchorPosition[0] - anchor.width, yPosition)
    }

}
