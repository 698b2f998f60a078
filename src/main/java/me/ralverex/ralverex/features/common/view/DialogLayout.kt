/*
 * Hosts one inflated dialog view, gives it a surface-colored Material shape background with
 * elevation, and centers it inside itself. init must run before measuring, because onMeasure and
 * onLayout read child 0 unchecked. The child is limited to a fraction of the given width minus the
 * Material dialog's start and end insets, and to the full height minus 48 dp.
 */
package me.ralverex.ralverex.features.common.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup

import com.google.android.material.color.MaterialColors
import com.google.android.material.shape.MaterialShapeDrawable

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.layout
import me.ralverex.ralverex.utils.CommonUtils

class DialogLayout(context: Context) : ViewGroup(context) {
    fun init(layoutId: Int) {
        id = R.id.view_dialog_window

        val dialogView = inflate(layoutId)

        // The third argument only names the caller in the exception thrown when colorSurface
        // cannot be resolved from the theme.
        val fillColor = MaterialColors.getColor(
            context,
            R.attr.colorSurface,
            MaterialShapeDrawable::class.java.simpleName
        )
        // Declared as var because it may be replaced by a LayerDrawable below.
        var definedBackground: Drawable = MaterialShapeDrawable(
            context,
            null,
            R.attr.alertDialogStyle,
            R.style.MaterialAlertDialog_MaterialComponents
        ).apply {
            this.fillColor = ColorStateList.valueOf(fillColor)
        }

        dialogView.elevation = resources.getDimensionPixelSize(R.dimen.dialog_elevation).toFloat()
        (definedBackground as MaterialShapeDrawable).elevation = dialogView.elevation

        if (dialogView.background != null) {
            // LayerDrawable draws in array order, so the view's own background is painted over the
            // shape.
            val backgroundDrawables = arrayOf(definedBackground, dialogView.background)
            definedBackground = LayerDrawable(backgroundDrawables)
        }

        dialogView.background = definedBackground
        // Clips the content to the background's outline, so children follow the shape's edge.
        dialogView.clipToOutline = true

        addView(dialogView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // getFraction with base 1 returns the raw fraction; e.g. width 1080 at 0.65 gives 702.
        val dialogWidth =
            (width * resources.getFraction(R.dimen.dialog_window_min_width, 1, 1)).toInt()

        val dialogHorizontalPadding =
            resources.getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_start) +
                    resources.getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_end)
        val dialogVerticalPadding =
            CommonUtils.dpToPx(context, 24) + CommonUtils.dpToPx(context, 24)

        val dialogView = getChildAt(0)
        RootLayout.measureView(
            dialogView,
            dialogWidth - dialogHorizontalPadding,
            height - dialogVerticalPadding
        )

        // Takes the full size it was given, whatever the measure modes.
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val dialogView = getChildAt(0)

        // Centers the child; e.g. 1080x1920 with a 600x800 child gives left 240, top 560.
        dialogView.layout(
            (measuredWidth - getChildAt(0).measuredWidth) / 2,
            (measuredHeight - getChildAt(0).measuredHeight) / 2
        )
    }
}
