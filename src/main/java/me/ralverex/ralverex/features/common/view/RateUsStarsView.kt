/*
 * Draws five stars side by side and fills the first `rating` of them. When it is editable, touch
 * sets the rating from the finger's position and reports each change to the callback given to
 * init. Each star outline is rebuilt into one shared Path for every star on every draw.
 */
package me.ralverex.ralverex.features.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Five stars, the first rating ones filled. When editable, a tap or drag sets the rating to the
 * star under the finger and reports it.
 */
class RateUsStarsView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paintFilled = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xFF, 0xB4, 0x00) }
    private val paintEmpty = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xCC, 0xCC, 0xCC) }
    private val path = Path()
    private var isEditable = false
    private var rating = 0
    private var onRatingChanged: ((Int) -> Unit)? = null

    fun init(isEditable: Boolean, rating: Int, onRatingChanged: ((Int) -> Unit)?) {
        this.isEditable = isEditable
        // Not clamped: a value above five fills all five stars, and zero or less fills none.
        this.rating = rating
        this.onRatingChanged = onRatingChanged
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val starSize = (48 * resources.displayMetrics.density).toInt()
        // Each star is at most 48 dp and at most a fifth of the width. For example, a 200 px width
        // at density 2 gives min(96, 40) = 40 px, which is then resolved against the height spec.
        val height = resolveSize(min(starSize, width / STARS_COUNT), heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val starWidth = width.toFloat() / STARS_COUNT
        // 0.45 of the smaller of the slot width and the height, which leaves a small gap between
        // stars.
        val radius = min(starWidth, height.toFloat()) * 0.45f
        for (i in 0 until STARS_COUNT) {
            setStarPath(starWidth * (i + 0.5f), height / 2f, radius)
            canvas.drawPath(path, if (i < rating) paintFilled else paintEmpty)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A zero width would divide by zero in the position calculation below.
        if (!isEditable || width == 0) {
            return false
        }
        // The slot under the finger, counted from 1. For example, x 130 of 200 gives 3.25, which
        // truncates to 3, so the rating is 4. Drags past either edge clamp to 1 or 5.
        val newRating = ((event.x / width * STARS_COUNT).toInt() + 1).coerceIn(1, STARS_COUNT)
        // Repeated move events over the same star neither redraw nor call the callback.
        if (newRating != rating) {
            rating = newRating
            invalidate()
            onRatingChanged?.invoke(rating)
        }
        // Claiming the down event keeps the move events coming, so dragging updates the rating.
        return true
    }

    private fun setStarPath(centerX: Float, centerY: Float, radius: Float) {
        path.reset()
        // Ten points 36° apart that alternate between the outer radius and 0.4 of it. The first
        // angle, −90°, puts the first tip straight up.
        for (point in 0 until 10) {
            val pointRadius = if (point % 2 == 0) radius else radius * 0.4f
            val angle = Math.PI / 5 * point - Math.PI / 2
            val x = centerX + (pointRadius * cos(angle)).toFloat()
            val y = centerY + (pointRadius * sin(angle)).toFloat()
            if (point == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }

    private companion object {
        const val STARS_COUNT = 5
    }
}
