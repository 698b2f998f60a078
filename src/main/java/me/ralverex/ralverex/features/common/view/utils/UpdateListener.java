package me.ralverex.ralverex.features.common.view.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * One listener for an animation's updates and its start and end; onAnimationEndWithoutCancel runs
 * only when the animation ended on its own, not when it was cancelled.
 */
public abstract class UpdateListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private boolean isCancelled;

    @Override
    public void onAnimationStart(@NonNull Animator animation) {
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        if (!isCancelled) {
            onAnimationEndWithoutCancel(animation);
        }
        isCancelled = false;
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {
        isCancelled = true;
    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
    }

    public void onAnimationEndWithoutCancel(@NonNull Animator animation) {
    }
}
