/*
 * Paints a tilted band of light across its bounds and, while visible, animates it in an endless
 * loop. The band slides right, slides back left, widens, then narrows. A unit-width gradient is
 * placed by a local matrix that is rebuilt from shift, scale and rotationDegrees, so draw only
 * fills a rectangle. Each phase's end callback clears animator and starts the next phase.
 */
package me.ralverex.ralverex.features.shop.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable

import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData

class ProductCoffeeCardButtonGradientDrawable(
    private var rotationDegrees: Float = 15f,
    private val initialScale: Float = 0.5f,
    private val gradientColor: Int = -1,
) : Drawable() {

    companion object {
        private const val ANIMATION_DURATION_SHORT = 500L
        private const val ANIMATION_DURATION_LONG = 1500L
    }

    private var animator: ValueAnimatorWithData? = null
    /**
     * Transparent at both ends with gradientColor in the middle, so the band fades out on either
     * side; the default -1 is opaque white.
     */
    private val gradientColors = intArrayOf(0x00000000, gradientColor, 0x00000000)
    /**
     * Spans x 0 to 1 in shader space; CLAMP extends the transparent end colors, so everything
     * outside the band stays clear.
     */
    private val gradient: LinearGradient =
        LinearGradient(0f, 0f, 1.0f, 0f, gradientColors, null, Shader.TileMode.CLAMP)
    private val gradientMatrix = Matrix()

    /**
     * Offset of the band in multiples of its own width; the animation moves it between -0.5 and 0.
     */
    private var shift: Float = -0.5f
    private var scale: Float = initialScale

    var launchAnimationAutomatically: Boolean = true

    private val paint = Paint().apply {
        isDither = true
        shader = gradient
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        invalidateGradient()
    }

    /**
     * Omitted arguments keep their current values, so each animator can change one property; every
     * call rebuilds the matrix and requests a redraw.
     */
    fun set(shift: Float = this.shift, scale: Float = this.scale, rotationDegrees: Float = this.rotationDegrees) {
        this.shift = shift
        this.rotationDegrees = rotationDegrees
        this.scale = scale
        invalidateGradient()
        invalidateSelf()
    }

    // Maps the unit-width gradient onto the bounds, shifted, scaled and rotated around its center.
    private fun invalidateGradient() {
        gradientMatrix.reset()
        // Translating before scaling measures shift in band widths: with width 200 and scale 0.5,
        // scaleX is 100 and shift -0.5 puts the band at x -50..50.
        gradientMatrix.postTranslate(shift, 0f)

        val scaleX = bounds.width() * scale
        val scaleY = 1.0f
        gradientMatrix.postScale(scaleX, scaleY)

        // Center of the scaled band, which is 0 in that example, so rotation tilts the band in
        // place rather than swinging it around the origin.
        val px = scaleX * shift + scaleX / 2f
        val py = bounds.height() / 2f

        gradientMatrix.postRotate(rotationDegrees, px, py)

        gradient.setLocalMatrix(gradientMatrix)
    }

    fun launchAnimation() {
        cancelAnimation()
        animateTransitionToRight()
    }

    private fun animateTransitionToRight() {
        this.animator = ValueAnimatorWithData.ofFloat(
            ANIMATION_DURATION_SHORT,
            object : UpdateListener() {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    // Maps 0..1 to shift -0.5..0, moving the band right by half its width in 500
                    // ms.
                    val value = -0.5f + (animator.animatedValue as Float) * 0.5f
                    set(shift = value)
                }

                override fun onAnimationEndWithoutCancel(animation: Animator) {
                    this@ProductCoffeeCardButtonGradientDrawable.animator = null
                    animateTransitionToLeft()
                }
            },
            0f,
            1f,
        ).start()
    }

    private fun animateTransitionToLeft() {
        this.animator = ValueAnimatorWithData.ofFloat(
            ANIMATION_DURATION_SHORT,
            object : UpdateListener() {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    // Same mapping as the rightward phase, but the values run from 1 to 0, so
                    // shift returns to -0.5.
                    val value = -0.5f + (animator.animatedValue as Float) * 0.5f
                    set(shift = value)
                }

                override fun onAnimationEndWithoutCancel(animation: Animator) {
                    this@ProductCoffeeCardButtonGradientDrawable.animator = null
                    animateGlowShow()
                }
            },
            1f,
            0f,
        ).start()
    }

    private fun animateGlowShow() {
        this.animator = ValueAnimatorWithData.ofFloat(
            ANIMATION_DURATION_LONG,
            object : UpdateListener() {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    // Scale grows from initialScale to initialScale + 1.5, which is 0.5 to 2.0 by
                    // default, widening the band over 1500 ms.
                    val value = initialScale + (animator.animatedValue as Float) * 1.5f
                    set(scale = value)
                }

                override fun onAnimationEndWithoutCancel(animation: Animator) {
                    this@ProductCoffeeCardButtonGradientDrawable.animator = null
                    animateGlowHide()
                }
            },
            0f,
            1f,
        ).start()
    }

    private fun animateGlowHide() {
        this.animator = ValueAnimatorWithData.ofFloat(
            ANIMATION_DURATION_LONG,
            object : UpdateListener() {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    val value = initialScale + (animator.animatedValue as Float) * 1.5f
                    set(scale = value)
                }

                override fun onAnimationEndWithoutCancel(animation: Animator) {
                    this@ProductCoffeeCardButtonGradientDrawable.animator = null
                    // Closes the loop, which repeats until cancelAnimation runs.
                    animateTransitionToRight()
                }
            },
            1f,
            0f,
        ).start()
    }

    private fun cancelAnimation() {
        this.animator?.cancel()
        this.animator = null
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        // launchAnimation cancels first, so repeated visible calls restart the loop instead of
        // stacking animators; with automatic launch off, becoming visible starts nothing.
        if (visible && launchAnimationAutomatically) {
            launchAnimation()
        } else if (!visible) {
            cancelAnimation()
        }
        return super.setVisible(visible, restart)
    }

    override fun draw(canvas: Canvas) {
        // Fills from the canvas origin rather than from bounds.left/top, matching the matrix,
        // which is also laid out from x 0.
        canvas.drawRect(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat(), paint)
    }

    /**
     * Translucent because both ends of the gradient are transparent.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}
}
