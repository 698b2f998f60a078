/*
 * Shows a hint that offers a bonus for enabling notifications, fitting an oval cutout over a
 * target view and placing the arrow, title and tap-to-continue text around it. onLayout stacks the
 * arrow and title above y = 0, and onPreDraw shifts both down by the cutout's top.
 * updateNextTranslation depends on the oval that onPreDraw sets.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.RootLayout
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.utils.CommonUtils

class HintDropsEnableNotificationsView(context: Context, attrs: AttributeSet) : HintBaseView(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The string's placeholder gets the USD bonus for the notifications permission, formatted
        // with no fractional part.
        textTitle.setText(
            context.getString(R.string.weekly_drops_hint_enable_notifications_title).format(
                Formatter.formatPriceWithoutFraction(
                    App.injector.config.bonusPoints.bonusPointsForNotificationsPermissionInUsd,
                    Currency.USD
                )
            )
        )
        textNext.setText(R.string.weekly_drops_hint_tap_to_go_next)
    }

    override fun onPreDraw(view: View, pos: Point) {
        // The cutout is inset 10dp on each side, 16dp from the top and 56dp from the bottom; at
        // density 1, a 300x200 target at (0, 100) gives left 10, top 116, right 290, bottom 244.
        var left = pos.x + CommonUtils.dpToPx(context, 10)
        var top = pos.y + CommonUtils.dpToPx(context, 16)
        var right = pos.x + view.width - CommonUtils.dpToPx(context, 10)
        var bottom = pos.y + view.height - CommonUtils.dpToPx(context, 56)

        viewCutout.setOvalPosition(left, top, right, bottom, -8, -18, 8, 4, R.drawable.hint_drops_notifications_outline)

        imageArrow.translationY = top.toFloat()
        textTitle.translationY = imageArrow.translationY
    }

    override fun updateNextTranslation() {
        // Centres textNext between the oval's bottom and this view's bottom: with height 1000,
        // oval bottom 600 and text height 40, it gets 600 + 180 = 780.
        textNext.translationY = viewCutout.oval.bottom + (measuredHeight - viewCutout.oval.bottom - textNext.measuredHeight) / 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        RootLayout.measureView(textTitle, maxWidth - CommonUtils.dpToPx(context, 16) * 2)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The arrow's bottom ends 24dp above y = 0, and it is shifted 24dp left of centre; the
        // title sits 8dp above it.
        var titleTop = -CommonUtils.dpToPx(context, 24) - imageArrow.measuredHeight
        imageArrow.layout((measuredWidth - imageArrow.measuredWidth) / 2 - CommonUtils.dpToPx(context, 24), titleTop)
        titleTop -= CommonUtils.dpToPx(context, 8) + textTitle.measuredHeight
        textTitle.layout((measuredWidth - textTitle.measuredWidth) / 2, titleTop)
        textNext.layout((measuredWidth - textNext.measuredWidth) / 2, -CommonUtils.dpToPx(context, 8))
        super.onLayout(changed, left, top, right, bottom)
    }

}
