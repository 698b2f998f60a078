package me.ralverex.ralverex.features.common.view.utils;

import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.ViewGroup;

/**
 * Delayed transitions that start only on a view group that is laid out in a window, since a
 * transition on one that is not would animate from wrong bounds.
 */
public class TransitionUtils {
    /**
     * Returns whether the transition began.
     */
    public static boolean beginDelayedTransitionIfPossible(ViewGroup viewGroup) {
        return beginDelayedTransitionIfPossible(viewGroup, null);
    }

    public static boolean beginDelayedTransitionIfPossible(ViewGroup viewGroup, Transition transition) {
        if (!viewGroup.isAttachedToWindow() || !viewGroup.isLaidOut()) {
            return false;
        }
        TransitionManager.beginDelayedTransition(viewGroup, transition);
        return true;
    }

    public static void endTransitionsIfPossible(ViewGroup viewGroup) {
        if (viewGroup.isAttachedToWindow()) {
            TransitionManager.endTransitions(viewGroup);
        }
    }
}
