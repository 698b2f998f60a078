/*
 * CoordinatorLayout behaviour that raises a view so it stays above a visible Snackbar, measured
 * against the navigation bar dummy view when that view is present. Layout and every dependency
 * change both lead to updateChildPos, which recomputes translationY from the parent's current
 * dependencies.
 */
package me.ralverex.ralverex.features.common.view.utils

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import me.ralverex.ralverex.R

@SuppressLint("RestrictedApi")
class FABBehaviour : CoordinatorLayout.Behavior<View>() {

    /**
     * Recomputed on each update and read only inside updateChildPos.
     */
    private var navigationBarDummyHeight = 0

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // A GONE dummy bar is not a dependency, so it adds no height.
        return dependency is Snackbar.SnackbarLayout
                || dependency.id == R.id.view_navigation_bar_dummy && dependency.visibility != View.GONE
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        updateChildPos(parent, child)
        return true
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        // The parent places the child normally first, and the translation is then applied on top
        // of that position.
        parent.onLayoutChild(child, layoutDirection)
        updateChildPos(parent, child)
        return true
    }

    private fun updateChildPos(layout: CoordinatorLayout, view: View) {
        val dependencies = layout.getDependencies(view)

        navigationBarDummyHeight =
            dependencies.firstOrNull { dependency ->
                dependency.id == R.id.view_navigation_bar_dummy
            }?.height ?: 0

        val snackbar = dependencies.firstOrNull { it is Snackbar.SnackbarLayout }

        if (snackbar != null) {
            // Example: layout height 1000, dummy bar 100, snackbar y 850 gives y = -50. With a
            // bottom margin of 16, min(0, -34) moves the view up by 34 px. A snackbar at or below
            // 884 leaves it at 0.
            val y = snackbar.y - (layout.height - navigationBarDummyHeight)
            view.translationY = Math.min(0f, y + ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0))
        } else {
            view.translationY = 0f
        }
    }

}
