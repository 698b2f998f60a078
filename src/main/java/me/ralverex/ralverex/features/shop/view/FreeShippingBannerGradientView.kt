/*
 * Draws a bitmap background with an orange stripe sweeping across it in a loop. A
 * transparent-orange-transparent linear gradient is composed atop a bitmap shader, so the stripe
 * shows only where the bitmap has pixels. A ValueAnimator drives shift from 0 to 1 every 1500 ms,
 * and each frame rebuilds the gradient's local matrix through set and invalidateGradient. The
 * animation starts when the view is attached and is cancelled when it is detached.
 */
package me.ralverex.ralverex.features.shop.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Shader
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseView
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData
import me.ralverex.ralverex.utils.CommonUtils

class FreeShippingBannerGradientView(context: Context, attrs: AttributeSet) : BaseView(context, attrs) {

    private val bitmapBg = BitmapFactory.decodeResource(context.resources, R.drawable.weekly_drop_main_free_shipping_banner_bg)

    /**
     * CLAMP extends the gradient's transparent end colors beyond its span, so nothing outside the
     * stripe is tinted; the bitmap's edge pixels also stretch past its size.
     */
    private val mode = Shader.TileMode.CLAMP
    private val gradientColors = intArrayOf(0, ContextCompat.getColor(context, R.color.orange8), 0)
    private val gradient = LinearGradient(0f, 0f, 1f, 0f, gradientColors, null, mode)
    private val gradientMatrix = Matrix()
    private val halfGradientWidth = CommonUtils.dpToPx(context, 80)

    private val paint = Paint().apply {
        isDither = true
        shader = ComposeShader(BitmapShader(bitmapBg, mode, mode), gradient, PorterDuff.Mode.SRC_ATOP)
    }

    private var scale = 1f
    private var rotationDegrees = 15f
    private var shift = 0f
    private var animator: ValueAnimatorWithData? = null

    init {
        // Passes the bitmap's pixel size to setSize.
        setSize(bitmapBg.width, bitmapBg.height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            // The stripe's travel depends on width and its rotation pivot on height, so the matrix
            // is rebuilt whenever the bounds change.
            invalidateGradient()
        }
    }

    /**
     * Defaults keep the current values, so the animator can change shift alone.
     */
    private fun set(shift: Float = this.shift, scale: Float = this.scale, rotationDegrees: Float = this.rotationDegrees) {
        this.shift = shift
        this.scale = scale
        this.rotationDegrees = rotationDegrees
        invalidateGradient()
        invalidate()
    }

    /**
     * Maps the unit gradient to a stripe centred at startX, which goes from fully off the left
     * edge at shift 0 to fully off the right at shift 1, then tilts it about its centre. Example:
     * gradientWidth 320 px and width 1000 at shift 0.5 give startX = -160 + 1320 × 0.5 = 500, the
     * view's centre.
     */
    private fun invalidateGradient() {
        gradientMatrix.reset()
        // Centres the unit gradient on x = 0 so the scale below grows it evenly both ways.
        gradientMatrix.postTranslate(-0.5f, 0f)
        val gradientWidth = halfGradientWidth * 2f * scale
        gradientMatrix.postScale(gradientWidth, 1f)
        val startX = -gradientWidth / 2f + (width + gradientWidth) * shift
        gradientMatrix.postTranslate(startX, 0f)
        gradientMatrix.postRotate(rotationDegrees, startX, height / 2f)
        gradient.setLocalMatrix(gradientMatrix)
    }

    private fun animateTransitionToRight() {
        animator = ValueAnimatorWithData.ofFloat(1500L, object: UpdateListener() {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                set(shift = animation.animatedValue as Float)
            }

            override fun onAnimationEndWithoutCancel(animation: Animator) {
                animator = null
            }

        }, 0f, 1f).apply {
            setRepeatCount(ValueAnimator.INFINITE)
            setRepeatMode(ValueAnimator.RESTART)
            start()
        }
    }

    private fun launchAnimation() {
        // Cancelling first keeps a reattach from leaving two animators driving shift.
        cancelAnimation()
        animateTransitionToRight()
    }

    private fun cancelAnimation() {
        if (animator != null) {
            animator!!.cancel()
            animator = null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        launchAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bitmap shader is not scaled, so the bitmap is drawn at its native pixel size from
        // the top-left corner.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

}
