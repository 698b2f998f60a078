/*
 * Routes between screens and decides store access. The two go-to methods start an activity as the
 * root of a fresh task. isMoveToStoreAllowed combines A/B test, feature and subscription state
 * read from App.injector. The animate methods set enter and exit transitions on an
 * ActivityInterface.
 */
package me.ralverex.ralverex.features.common.presenter

import android.content.Context
import android.content.Intent
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.UpdateApplicationActivity

object Router {
    fun goToMainActivityClearTask(context: Context) {
        val intent = Intent(context, getMainActivityClass())
        // CLEAR_TASK takes effect only together with NEW_TASK; the pair drops the existing back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    /**
     * JvmName keeps this getter from clashing on the JVM with getMainActivityClass().
     */
    val mainActivityClass: Class<*> @JvmName("mainActivityClassProperty") get() = getMainActivityClass()

    @JvmStatic
    fun getMainActivityClass(): Class<*> {
        return MainActivity::class.java
    }

    /**
     * Renamed for the same reason: the default getter would be isMoveToStoreAllowed(), the
     * function's own signature.
     */
    val isMoveToStoreAllowed: Boolean @JvmName("isMoveToStoreAllowedProperty") get() = isMoveToStoreAllowed()

    /**
     * The == true check counts a null isSubscribed() as not subscribed. With the paywall active
     * and allowed, null there and isWasSubscribedPremium false, the result is false.
     */
    fun isMoveToStoreAllowed(): Boolean {
        // The store is blocked only when the store paywall applies to a user who never subscribed
        return (!App.injector.abTest.isStorePaywallActive || !App.injector.newFeatures.isStorePaywallAllowed() || App.injector.subscriptions.subscriptionPlans.isSubscribed() == true || App.injector.inAppBilling.isWasSubscribedPremium)
    }

    @JvmStatic
    fun goToUpdateApplication(context: Context) {
        val intent = Intent(context, UpdateApplicationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun animateStartFinishActivityFadeInOut(activity: ActivityInterface) {
        activity.overridePendingTransition(R.anim.activity_fade_in_long, R.anim.activity_fade_out_long)
    }

    @JvmStatic
    fun animateStartFinishActivityFadeInOutShort(activity: ActivityInterface) {
        activity.overridePendingTransition(R.anim.activity_fade_in_short, R.anim.activity_fade_out_short)
    }

    fun animateStartFinishActivityNoAnimation(activity: ActivityInterface) {
        // Passes the same resource as both the enter and the exit transition.
        activity.overridePendingTransition(R.anim.activity_no_anim_short, R.anim.activity_no_anim_short)
    }
}
