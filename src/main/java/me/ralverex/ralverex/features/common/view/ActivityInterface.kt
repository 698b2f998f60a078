package me.ralverex.ralverex.features.common.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.view.Window
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import java.util.Deque
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.presenter.PresenterInterface

/**
 * Contract for screens that host stacked fragments, dialogs, progress overlays and system-bar
 * insets.
 */
interface ActivityInterface {
    val activity: Activity
    val lifecycleState: BaseActivity.ActivityLifecycleState
    val viewContentParent: RootLayout
    val dialogCount: Int
    val context: Context
    val intent: Intent
    val presenter: PresenterInterface

    /**
     * Null when no value is available; callers must supply their own fallback.
     */
    val displayCutoutTop: Int?

    val windowInsetTop: Int?

    val windowInsetBottom: Int?
    val supportActionBarRequired: ActionBar
    val window: Window
    val currentFragmentStackTag: String
    val currentFragmentStack: Deque<BaseFragment>
    val attachedFragments: List<BaseFragment>
    val allFragments: List<BaseFragment>
    val topFragmentOnCurrentStack: BaseFragment?

    fun isNoContentView(): Boolean
    fun isDialogShowing(): Boolean
    fun hideDialogs()
    fun isFinishing(): Boolean
    fun invalidateOptionsMenu()
    fun setResult(resultCode: Int, data: Intent?)
    fun finish()

    fun getString(resId: Int): String
    fun setSystemUi(systemUi: Boolean, themeSystemUi: Boolean)
    fun setDisplayShowTitleEnabled(displayShowTitleEnabled: Boolean)
    fun setSupportActionBar(toolbar: Toolbar)
    fun setTitle(title: CharSequence)
    fun findFragmentByTagInCurrentStackNullable(name: String): BaseFragment?
    fun popFragmentFromStack(animate: Boolean = true)
    fun enableTouches(enabled: Boolean)
    fun dispatchTouchEvent(event: MotionEvent): Boolean
    fun startActivity(intent: Intent)
    fun startActivityForResult(intent: Intent, requestCode: Int)
    fun setContentVisibility(visible: Boolean)
    /**
     * Takes a whole deque at once; the default container is the shared fragment container.
     */
    fun replaceFragments(fragments: Deque<BaseFragment>, containerId: Int = R.id.view_content_fragments)
    /**
     * The stackTag default is read from currentFragmentStackTag on each call, so it follows
     * whichever stack is current at that moment.
     */
    fun replaceFragment(
        baseFragment: BaseFragment,
        tag: String,
        stackTag: String = currentFragmentStackTag,
        containerId: Int = R.id.view_content_fragments,
        addToBackStack: Boolean = true,
    )
    fun addFragment(
        baseFragment: BaseFragment,
        tag: String,
        stackTag: String = currentFragmentStackTag,
        containerId: Int = R.id.view_content_fragments,
        addToBackStack: Boolean = true,
    )
    fun overridePendingTransition(enter: Int, exit: Int)
    fun showFullScreenDialog(
        layout: Int,
        onDismissListener: DialogInterface.OnDismissListener? = null,
    ): Dialog
    /**
     * Unlike the overload above, the dismiss listener must be passed explicitly, even as null.
     */
    fun showFullScreenDialog(
        layout: Int,
        insetsListener: AppDialog.InsetsListener,
        onDismissListener: DialogInterface.OnDismissListener?,
    ): Dialog
    fun showBottomSheetDialog(
        layout: Int,
        onDismissListener: DialogInterface.OnDismissListener?,
    ): Dialog
    /**
     * Cancelable by default; pass false for dialogs that must be closed from code.
     */
    fun showDialogApp(
        layout: Int,
        cancelable: Boolean = true,
        onDismissListener: DialogInterface.OnDismissListener? = null,
    ): Dialog
    fun setInitialProgressVisibility(visible: Boolean)
    fun setProgressDialogFullVisibility(visible: Boolean, title: String?)
    fun setProgressDialogSmallVisibility(visible: Boolean)
    fun hideProgressDialog()
    fun removeFragment(baseFragment: BaseFragment)
    fun findFragmentByTag(tag: String): BaseFragment?
}
