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

    fun setRepeatCount(repeatCount: Int): ValueAnimatorWithData {
        animator.repeatCount = repeatCount
        return this
    }

    fun setRepeatMode(repeatMode: Int): ValueAnimatorWithData {
        animator.repeatMode = repeatMode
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
        fun ofFloat(duration: Long, updateListener: UpdateListener, vararg values: Float): ValueAnimatorWithData =
            ofFloatValues(duration, updateListener, values)

        @JvmStatic
        @JvmName("ofFloatArray")
        fun ofFloat(duration: Long, updateListener: UpdateListener, values: FloatArray): ValueAnimatorWithData =
            ofFloatValues(duration, updateListener, values)

        /**
         * Only waits for the duration; the listener's end runs when the time is up.
         */
        @JvmStatic
        fun waitAnimator(duration: Long, updateListener: UpdateListener): ValueAnimatorWithData =
            ofFloatValues(duration, updateListener, floatArrayOf(0f, 1f))

        private fun ofFloatValues(duration: Long, updateListener: UpdateListener, values: FloatArray): ValueAnimatorWithData {
            val animator = ValueAnimator.ofFloat(*values)
            animator.duration = duration
            animator.addUpdateListener(updateListener)
            animator.addListener(updateListener)
            return ValueAnimatorWithData(animator, updateListener)
        }
    }
}
