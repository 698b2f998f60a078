/*
 * Fills a server-driven coffee card notification with either a gift-ready layout or a countdown of
 * purchases left out of 8, each showing a drawn progress bar. populate takes the native builder
 * from ServerNotificationBuilder, sets its category and colour, and builds one RemoteViews on API
 * 26 and up. Depending on WeeklyDropNotificationHandler.isNotificationBigAllowed, it either uses
 * that layout alone or sets the layouts with the _small suffix as the base content.
 * getProgressBitmap renders the bar once per call, and the same bitmap goes into every layout
 * built.
 */
package me.ralverex.ralverex.features.shop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import kotlin.math.ceil

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.ServerNotificationBuilder
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.setColorRes
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropNotificationHandler
import me.ralverex.ralverex.utils.CommonUtils

object CoffeeCardNotificationHandler {
    fun populate(builder: ServerNotificationBuilder, purchases: Int) {
        val nativeBuilder = builder.builder
        val context = App.injector.applicationContext
        nativeBuilder.setCategory(NotificationCompat.CATEGORY_EVENT)
        ServerNotificationBuilder.setNotificationColor(nativeBuilder, context)

        // The gift is ready after 8 purchases
        val giftReady = purchases == 8
        val progressBitmap = getProgressBitmap(purchases, context)

        // Stays null below API 26; the else branch checks for that before using it as the expanded
        // view.
        var smallLayout: RemoteViews? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            smallLayout = RemoteViews(
                CommonUtils.getPackageName(context),
                if (giftReady) R.layout.coffee_card_gift_ready_notification
                else R.layout.coffee_card_purchases_until_free_gift_notification
            )
            // The corner radius on the view_content outline is set only on API 31 and up, where
            // RemoteViews offers this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                smallLayout.setViewOutlinePreferredRadiusDimen(
                    R.id.view_content, R.dimen.custom_notification_corner_radius
                )
            }
            // The gift-ready layout gets no title text. Otherwise the count is 8 - purchases, used
            // both to pick the plural form and as the formatted number; for example, 5 purchases
            // gives 3.
            if (!giftReady) {
                smallLayout.setTextViewText(
                    R.id.text_title,
                    context.resources.getQuantityString(
                        R.plurals.coffee_card_notification_purchases_until_free_gift,
                        8 - purchases,
                        Formatter.formatIntegerNumber(
                            8 - purchases
                        )
                    )
                )
            }
            smallLayout.setImageViewBitmap(R.id.image_progress, progressBitmap)
        }
        // When this check passes, the layout from the O branch becomes the custom content view and
        // nothing else is set.
        if (WeeklyDropNotificationHandler.isNotificationBigAllowed()) {
            nativeBuilder.setCustomContentView(smallLayout)
        } else {
            // Built from the _small layouts at any API level and set as the base content; the
            // layout from the O branch, when present, becomes the expanded view.
            val bigLayout = RemoteViews(
                CommonUtils.getPackageName(context),
                if (giftReady) R.layout.coffee_card_gift_ready_notification_small
                else R.layout.coffee_card_purchases_until_free_gift_notification_small
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bigLayout.setViewOutlinePreferredRadiusDimen(
                    R.id.view_content, R.dimen.custom_notification_corner_radius
                )
            }
            if (!giftReady) {
                bigLayout.setTextViewText(
                    R.id.text_title,
                    context.resources.getQuantityString(
                        R.plurals.coffee_card_notification_purchases_until_free_gift,
                        8 - purchases,
                        Formatter.formatIntegerNumber(
                            8 - purchases
                        )
                    )
                )
            }
            bigLayout.setImageViewBitmap(R.id.image_progress, progressBitmap)

            nativeBuilder.setContent(bigLayout)
            if (smallLayout != null) {
                nativeBuilder.setCustomBigContentView(smallLayout)
            }
        }
    }

    private fun getProgressBitmap(purchases: Int, context: Context): Bitmap {
        // The bar is 86dp wide and twice the 5dp radius tall, each rounded up to whole pixels;
        // passing displayMetrics gives the bitmap the screen density.
        val cornerRadius = CommonUtils.dpToPxPrecise(context, 5f)
        val displayMetrics = context.resources.displayMetrics
        val width = ceil(CommonUtils.dpToPxPrecise(context, 86f)).toInt()
        val height = ceil(cornerRadius * 2f).toInt()
        val bitmap =
            Bitmap.createBitmap(displayMetrics, width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val borderWidth = CommonUtils.dpToPxPrecise(context, 0.5f)
        val paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            setColorRes(R.color.black_87per, context)
            strokeWidth = borderWidth
        }
        // The outline is drawn first, inset by the stroke width so the stroke stays inside the
        // bitmap.
        canvas.drawRoundRect(
            /* left = */ borderWidth,
            /* top = */ borderWidth,
            /* right = */ canvas.width - borderWidth,
            /* bottom = */ cornerRadius * 2f - borderWidth,
            /* rx = */ cornerRadius,
            /* ry = */ cornerRadius,
            /* paint = */ paint
        )

        paint.apply {
            style = Paint.Style.FILL
            isDither = true
            // The fill shades diagonally, from orange6 at the top left to orange5 at the bottom
            // right.
            shader = LinearGradient(
                /* x0 = */ 0f,
                /* y0 = */ 0f,
                /* x1 = */ bitmap.width.toFloat(),
                /* y1 = */ bitmap.height.toFloat(),
                /* color0 = */ ContextCompat.getColor(context, R.color.orange6),
                /* color1 = */ ContextCompat.getColor(context, R.color.orange5),
                /* tile = */ Shader.TileMode.CLAMP
            )
        }
        val offset = CommonUtils.dpToPxPrecise(context, 1.5f)
        // The fill sits 1.5dp inside the outline, with a corner radius 1dp larger than the
        // outline's.
        val progressCornerRadius = cornerRadius + CommonUtils.dpToPxPrecise(context, 1f)
        // Limit the filled part to the share of purchases made
        if (purchases != 8) {
            // The right edge is offset plus the inner width times purchases / 8. At density 2 the
            // width is 172px and offset is 3px, so 4 purchases clip at 3 + 166 * 4 / 8 = 86px,
            // half the bar. With 0 purchases the clip ends at 3px, where the fill begins, so no
            // fill shows.
            canvas.clipRect(
                0,
                0,
                (offset + (canvas.width - offset * 2f) * purchases / 8).toInt(),
                canvas.height
            )
        }
        // When clipped, the fill is cut square at the clip edge; only at 8 purchases does its
        // right end keep the rounded corner.
        canvas.drawRoundRect(
            /* left = */ offset,
            /* top = */ offset,
            /* right = */ canvas.width - offset,
            /* bottom = */ cornerRadius * 2f - offset,
            /* rx = */ progressCornerRadius,
            /* ry = */ progressCornerRadius,
            /* paint = */ paint
        )

        return bitmap
    }
}
