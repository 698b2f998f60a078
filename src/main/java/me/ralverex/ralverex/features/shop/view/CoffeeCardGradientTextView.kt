/*
 * Draws a text view whose glyphs can carry a bright band that sweeps from left to right.
 * setGradientAppearance switches the text colour and starts or stops a repeating animator that
 * moves shift from 0 to 1. Each animation frame goes through set, which rebuilds the gradient
 * matrix and requests a redraw. onDraw paints the text once normally and, when the appearance is
 * on, a second time with the gradient as the paint shader. The animation is launched on attach and
 * cancelled on detach.
 */
package me.ralverex.ralverex.features.shop.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.UpdateListener
import me.ralverex.ralverex.features.common.view.utils.ValueAnimatorWithData
import me.ralverex.ralverex.features.common.view.utils.setTextColorRes
import me.ralverex.ralverex.utils.CommonUtils

@Suppress("MemberVisibilityCanBePrivate")
class CoffeeCardGradientTextView(
    context: Context,
    attrs: AttributeSet,
) : AppCompatTextView(context, attrs) {
    /**
     * Transparent at both ends, so only the middle of the band shows when it is used as a shader.
     */
    private val gradientColors = intArrayOf(
        Color.TRANSPARENT,
        ContextCompat.getColor(context, R.color.white_76per),
        Color.TRANSPARENT
    )
    /**
     * Spans one unit along x only; invalidateGradient stretches, places and tilts it through
     * gradientMatrix.
     */
    private val gradient = LinearGradient(
        0f, 0f, 1f, 0f,
        gradientColors, null, Shader.TileMode.CLAMP
    )
    private val gradientMatrix = Matrix()
    private val halfGradientWidth = CommonUtils.dpToPx(context, 32)
    private var isGradientAppearance = false
    private var shift = 0f
    private var scale = 1f // scale of halfGradientWidth
    private var rotationDegrees = 15f
    private var animator: ValueAnimatorWithData? = null

    fun setGradientAppearance(gradientAppearance: Boolean) {
        isGradientAppearance = gradientAppearance
        setTextColorRes(
            if (isGradientAppearance) R.color.yellow6 else R.color.black_87per
        )
        if (isGradientAppearance) {
            launchAnimation()
        } else {
            cancelAnimation()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The band's position depends on width and its pivot on height, so it is recomputed only
        // when the bounds change.
        if (!changed) return
        invalidateGradient()
    }

    private fun set(
        shift: Float = this.shift,
        scale: Float = this.scale,
        rotationDegrees: Float = this.rotationDegrees,
    ) {
        this.shift = shift
        this.scale = scale
        this.rotationDegrees = rotationDegrees
        invalidateGradient()
        invalidate()
    }

    private fun invalidateGradient() {
        gradientMatrix.apply {
            reset()
            // Centres the unit gradient on x = 0 so that scaling keeps it centred. Example with a
            // 128px band (scale 1, half width 64px) in a 300px view: translateX is -64 + 428 *
            // shift, so shift 0 ends the band at the left edge, 0.5 gives 150 (the middle), and 1
            // gives 364, just past the right edge.
            postTranslate(-0.5f, 0f)
            val scale = halfGradientWidth * 2 * scale
            postScale(scale, 1f)
            val translateX = -scale / 2 + (width + scale) * shift
            postTranslate(translateX, 0f)
            // Tilts the band about its own centre at mid-height, so the rotation does not move
            // where the band crosses the text.
            postRotate(rotationDegrees, translateX, height / 2f)
            gradient.setLocalMatrix(this)
        }
    }

    private fun launchAnimation() {
        // Cancelling first leaves only one animator alive when this is called again, for example
        // from both attach and setGradientAppearance.
        cancelAnimation()
        animateTransitionToRight()
    }

    private fun animateTransitionToRight() {
        // Moves shift from 0 to 1 over 1500 ms and restarts without end, so the band comes back in
        // from the left after each pass.
        animator = ValueAnimatorWithData.ofFloat(
            duration = 1500,
            updateListener = object : UpdateListener() {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.animatedValue as Float
                    set(shift = value)
                }

                override fun onAnimationEndWithoutCancel(animation: Animator) {
                    animator = null
                }
            },
            values = floatArrayOf(0f, 1f)
        ).setRepeatCount(ValueAnimator.INFINITE)
            .setRepeatMode(ValueAnimator.RESTART)
            .start()
    }

    private fun cancelAnimation() {
        animator?.cancel()
        animator = null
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
        // Without the flag, only the plain text from the first pass is drawn.
        if (!isGradientAppearance) return
        // The second pass draws the same glyphs in the band's colours, so its transparent parts
        // leave the first pass visible. Clearing the shader afterwards keeps later plain draws
        // unaffected.
        paint.shader = gradient
        super.onDraw(canvas)
        paint.shader = null
    }
}
