package me.ralverex.ralverex.features.common.view.utils

import android.animation.TimeInterpolator
import android.animation.ValueAnimator

/**
 * A ValueAnimator together with the UpdateListener that receives both its updates and its start
 * and end, built in one call.
 */
class ValueAnimatorWithData private constructor(val animator: ValueAnimator, val listener: UpdateListener) {

    fun start(): ValueAnimatorWithData {
        animator.start()
        return this
    }

    fun cancel() {
        animator.cancel()
    }

    fun end() {
        animator.end()
    }

    fun setInterpolator(interpolator: TimeInterpolator): ValueAnimatorWithData {
        animator.interpolator = interpolator
        return this
    }

    fun setStartDelay(startDelay: Long): ValueAnimatorWithData {
        animator.startDelay = startDelay
        return this
    }

    companion object {
        /**
         * Animates between the values over the duration, telling the listener each step.
         */
        @JvmStatic
        fun ofFloat(duration: Long, listener: UpdateListener, vararg values: Float): ValueAnimatorWithData =
            ofFloatValues(duration, listener, values)

        @JvmStatic
        @JvmName("ofFloatArray")
        fun ofFloat(duration: Long, listener: UpdateListener, values: FloatArray): ValueAnimatorWithData =
            ofFloatValues(duration, listener, values)

        /**
         * Only waits for the duration; the listener's end runs when the time is up.
         */
        @JvmStatic
        fun waitAnimator(duration: Long, listener: UpdateListener): ValueAnimatorWithData =
            ofFloatValues(duration, listener, floatArrayOf(0f, 1f))

        private fun ofFloatValues(duration: Long, listener: UpdateListener, values: FloatArray): ValueAnimatorWithData {
            val animator = ValueAnimator.ofFloat(*values)
            animator.duration = duration
            animator.addUpdateListener(listener)
            animator.addListener(listener)
            return ValueAnimatorWithData(animator, listener)
        }
    }
}
