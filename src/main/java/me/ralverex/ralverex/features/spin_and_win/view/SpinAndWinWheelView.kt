/*
 * Draws a wheel bitmap and a corner badge bitmap straight onto the canvas, sized and turned by
 * three state fields that animators change. show() runs the wheel scale from 0 to 1 and the
 * rotation from 0 to 720 degrees together over 1000 ms. When the scale animator's
 * end-without-cancel callback fires, the badge scales in over 300 ms after a 200 ms delay, and
 * then the listener is told the show is done. The shadow outline and the ripple mask come from the
 * same scales and drawing code as the picture. setListener must be called before any click or
 * finished show, since the listener is lateinit.
 */
package me.ralverex.ralverex.features.spin_and_win.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

import androidx.core.content.ContextCompat

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseView
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData
import me.ralverex.ralverex.utils.BitmapUtils
import me.ralverex.ralverex.utils.CommonUtils

class SpinAndWinWheelView(context: Context, attrs: AttributeSet) : BaseView(context, attrs) {

    /**
     * Used as both the view's width and height and the side of the ripple mask bitmap, so the mask
     * lines up with the drawn view.
     */
    private val size = resources.getDimensionPixelSize(R.dimen.spin_and_win_wheel_diameter)
    private val paintBitmap: Paint
    private val bitmapWheel: Bitmap
    private val bitmapBadge: Bitmap
    private val wheelDiameter: Int

    /**
     * All three start at 0, so nothing is visible until show() sets or animates them.
     */
    private var wheelRotation: Float = 0f
    private var wheelScale: Float = 0f
    private var badgeScale: Float = 0f
    /**
     * Only show() sets this, and only to true, so show() acts on its first call alone.
     */
    private var isWheelShown: Boolean = false
    private lateinit var listener: Listener

    /**
     * A non-null animatorWheel means the wheel set is still running; animateBadgeScale checks this
     * to avoid extra invalidation.
     */
    private var animatorWheel: AnimatorSet? = null
    private var animatorBadgeScale: ValueAnimatorWithData? = null

    init {
        paintBitmap = Paint().apply {
            // Filtering smooths the bitmaps while they are drawn scaled and rotated.
            isFilterBitmap = true
        }

        bitmapWheel = BitmapUtils.getVectorBitmap(R.drawable.store_spin_and_win_wheel, resources)
        bitmapBadge = BitmapUtils.getVectorBitmap(R.drawable.store_spin_and_win_badge, resources)
        // Half the wheel bitmap's width; the outline oval uses it at full scale, so a 400 px wide
        // bitmap gives an oval 200 px across.
        wheelDiameter = bitmapWheel.width / 2

        setSize(size, size)
        // The 16 dp elevation casts a shadow shaped by the outline provider below.
        elevation = CommonUtils.dpToPx(context, 16).toFloat()

        // Oval shadow that follows the current wheel scale
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // For example, a 400 px view with wheelDiameter 200 and scale 0.5 gives 100, so
                // the oval spans 150 to 250 on each axis; at scale 0 the oval is empty.
                val wheelDiameterScaled = wheelDiameter * wheelScale
                outline.setOval(
                        ((view.width - wheelDiameterScaled) / 2f).toInt(),
                        ((view.height - wheelDiameterScaled) / 2f).toInt(),
                        (view.width - (view.width - wheelDiameterScaled) / 2f).toInt(),
                        (view.height - (view.height - wheelDiameterScaled) / 2f).toInt()
                )
            }
        }

        // The ripple has no content drawable and takes the wheel-plus-badge bitmap as its mask, so
        // touch feedback shows only over those shapes.
        background = RippleDrawable(
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.selector_dark_bg_strong)),
                null,
                BitmapDrawable(resources, getBitmapRippleMask())
        )

        setOnClickListener {
            // Throws if setListener has not been called yet, because the field is lateinit.
            listener.onSpinClicked()
        }
    }

    public fun setListener(listener: Listener) {
        this.listener = listener
    }

    // Renders the fully shown wheel and badge once to use as the ripple mask, then resets the scales
    private fun getBitmapRippleMask(): Bitmap {
        // drawWheel and drawBadge place things relative to canvas.width and canvas.height, so this
        // size-by-size bitmap matches the layout on a view of the same size.
        val bitmapRippleMask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapRippleMask)

        wheelScale = 1f
        badgeScale = 1f

        drawWheel(canvas)
        drawBadge(canvas)

        // Back to hidden for the real view; wheelRotation is never changed here and stays 0.
        wheelScale = 0f
        badgeScale = 0f

        return bitmapRippleMask
    }

    public fun show(animated: Boolean) {
        if (!isWheelShown) {
            isWheelShown = true

            abortAnimators()

            if (animated) {
                // This animator only refreshes the outline; redraws come from the rotation
                // animator, which runs alongside it.
                val animatorScaleWheel = ValueAnimatorWithData.ofFloat(1000L, object : UpdateListener() {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        wheelScale = animation.animatedValue as Float
                        invalidateOutline()
                    }

                    override fun onAnimationEndWithoutCancel(animation: Animator) {
                        animateBadgeScale()
                    }
                }, floatArrayOf(0f, 1f))
                // 720 degrees is two full turns, so the wheel ends at the same angle as the
                // non-animated branch.
                val animatorRotateWheel = ValueAnimatorWithData.ofFloat(1000L, object : UpdateListener() {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        wheelRotation = animation.animatedValue as Float
                        invalidate()
                    }
                }, floatArrayOf(0f, 720f))

                animatorWheel = AnimatorSet()
                animatorWheel!!.apply {
                    addListener(object : UpdateListener() {
                        override fun onAnimationEndWithoutCancel(animation: Animator) {
                            // Clearing the field hands invalidation over to the badge animator,
                            // which checks for null.
                            animatorWheel = null
                        }
                    })

                    playTogether(animatorScaleWheel.animator, animatorRotateWheel.animator)
                    start()
                }
            } else {
                // Everything jumps to its final state; this branch does not call
                // onShowAnimationCompleted.
                wheelScale = 1f
                badgeScale = 1f
                wheelRotation = 0f
                invalidateOutline()
                invalidate()
            }
        }
    }

    private fun animateBadgeScale() {
        animatorBadgeScale = ValueAnimatorWithData.ofFloat(300L, object : UpdateListener() {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                badgeScale = animation.animatedValue as Float
                // While the wheel animates it already invalidates the view
                if (animatorWheel == null) {
                    invalidate()
                }
            }

            override fun onAnimationEndWithoutCancel(animation: Animator) {
                animatorBadgeScale = null
                // Fires only after the badge finishes, which comes after the wheel scale ends.
                listener.onShowAnimationCompleted()
            }
        }, floatArrayOf(0f, 1f)).setStartDelay(200L).start()
    }

    private fun abortAnimators() {
        animatorWheel?.let {
            // Each animator is cancelled and then dropped, so the null checks elsewhere see no
            // running animation.
            it.cancel()
            animatorWheel = null
        }
        animatorBadgeScale?.let {
            it.cancel()
            animatorBadgeScale = null
        }
    }

    override fun draw(canvas: Canvas) {
        // The wheel and badge are drawn before super.draw, so the background ripple is painted
        // over them.
        drawWheel(canvas)
        drawBadge(canvas)

        super.draw(canvas)
    }

    private fun drawWheel(canvas: Canvas) {
        canvas.save()
        // Scale and rotate both pivot on the canvas center; at scale 0 the wheel is invisible.
        canvas.scale(wheelScale, wheelScale, (canvas.width / 2).toFloat(), (canvas.height / 2).toFloat())
        canvas.rotate(wheelRotation, (canvas.width / 2).toFloat(), (canvas.height / 2).toFloat())
        // Centers the bitmap: a 400 px canvas and a 300 px bitmap give a left edge of 50.
        canvas.drawBitmap(bitmapWheel,
                (canvas.width / 2 - bitmapWheel.width / 2).toFloat(),
                (canvas.height / 2 - bitmapWheel.height / 2).toFloat(),
                paintBitmap)
        canvas.restore()
    }

    // Badge sits in the top right corner and scales around its own center
    private fun drawBadge(canvas: Canvas) {
        // With a 400 px canvas and an 80 px badge the center is (360, 40), so the bitmap sits at
        // (320, 0), flush with the top right corner.
        val centerX = canvas.width - (bitmapBadge.width / 2f)
        val centerY = (bitmapBadge.height / 2f)
        canvas.save()
        canvas.scale(badgeScale, badgeScale, centerX, centerY)
        canvas.drawBitmap(bitmapBadge,
                centerX - bitmapBadge.width / 2,
                centerY - bitmapBadge.height / 2,
                paintBitmap)
        canvas.restore()
    }

    public interface Listener {
        public fun onSpinClicked()
        public fun onShowAnimationCompleted()
    }
}
