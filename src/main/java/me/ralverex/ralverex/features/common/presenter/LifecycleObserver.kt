/*
 * Provides an open base class of empty lifecycle hooks that observers override only where they
 * need to. The hooks cover activity, view, dialog, result and permission events. Nothing here
 * calls them; whoever holds the observer forwards the events.
 */
package me.ralverex.ralverex.features.common.presenter

import android.content.Intent
import android.os.Bundle
import androidx.annotation.CallSuper

abstract class LifecycleObserver {
    @CallSuper
    open fun onStartActivity() {}
    @CallSuper
    open fun onFinishingForActivity() {}
    @CallSuper
    open fun onDestroyForActivity() {}

    @CallSuper
    open fun onViewAttached() {}

    @CallSuper
    open fun onFinishing() {}
    @CallSuper
    open fun onDestroy() {}

    @CallSuper
    open fun onSaveInstanceState(outState: Bundle) {}

    @CallSuper
    open fun onResume() {}
    @CallSuper
    open fun onStart() {}
    @CallSuper
    open fun onPause() {}
    @CallSuper
    open fun onStop() {}

    @CallSuper
    open fun onDialogShown() {}

    @CallSuper
    open fun onViewDetached() {}

    @CallSuper
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    @CallSuper
    open fun onRequestPermissionsResultSafe(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {}
}
