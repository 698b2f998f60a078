/*
 * Base for store screens that add margins to their root view so content sits between the host
 * activity's app bar and bottom navigation bar. The host must be a MainActivity, and onViewBound
 * must run before onLayout, since onLayout reads the lateinit bar views.
 */
package me.ralverex.ralverex.features.shop.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired

abstract class BaseStoreFragment: BaseFragment() {

    private lateinit var viewAppBarActivity: View
    lateinit var viewBottomNavigationBar: View

    override fun onViewBound(savedInstanceState: Bundle?) {
        viewAppBarActivity = (activity as MainActivity).appBarLayout
        viewBottomNavigationBar = (activity as MainActivity).viewBottomNavigationBar
    }

    override fun onLayout() {
        val rootView = view as ViewGroup
        // A hidden app bar adds no top margin, while the bottom bar's height is used whether or
        // not it is visible.
        rootView.updateMarginsIfRequired(top = if (viewAppBarActivity.visibility == View.VISIBLE) viewAppBarActivity.height else 0, bottom = viewBottomNavigationBar.height)
    }

}
