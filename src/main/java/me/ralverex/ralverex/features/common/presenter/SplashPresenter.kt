/*
 * Routes an app launch from the splash screen. It records push-open data, then does one of three
 * things: rebuilds an activity back stack passed in the intent, hands deeplink attributes to
 * DeeplinkHandler, or falls back to a default start screen. After that it finishes the splash
 * activity and stores push and deeplink fields in preferences in one transaction. Other code reads
 * those fields through the companion getters. The Staff fields live only in memory and are cleared
 * at the start of each startActivity; whatever they hold when setPreferences runs is what gets
 * saved.
 */
package me.ralverex.ralverex.features.common.presenter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import androidx.core.os.bundleOf
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.view.utils.DeeplinkHandler
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.LogUtils

class SplashPresenter : BaseSplashPresenter(), SplashPresenterInterface {
    /**
     * Each public getter reads its preference on every access, so it returns the value saved by
     * the most recent setPreferences call.
     */
    companion object {
        @JvmStatic
        val pushId: Long?
            get() = pushIdPreference.get()
        private val pushIdPreference = App.injector.getLongPreference("pushId", null)

        private val pushTypePreference = App.injector.getStringPreference("pushType", null)

        val pushSource: String?
            get() = pushSourcePreference.get()
        private val pushSourcePreference = App.injector.getStringPreference("pushSource", null)

        val deeplinkSource: String?
            get() = deeplinkSourcePreference.get()
        private val deeplinkSourcePreference = App.injector.getStringPreference("deeplinkSource", null)
        /**
         * Held only in memory and set to null when startActivity begins. setPreferences writes it
         * to the matching preference and passes it to deeplinkOpened. The other Staff fields
         * follow the same pattern.
         */
        var deeplinkSourceStaff: String? = null

        val deeplinkUtmSource: String?
            get() = deeplinkUtmSourcePreference.get()
        private val deeplinkUtmSourcePreference = App.injector.getStringPreference("deeplinkUtmSource", null)
        var deeplinkUtmSourceStaff: String? = null

        val deeplinkUtmMedium: String?
            get() = deeplinkUtmMediumPreference.get()
        private val deeplinkUtmMediumPreference = App.injector.getStringPreference("deeplinkUtmMedium", null)
        var deeplinkUtmMediumStaff: String? = null

        val deeplinkUtmTerm: String?
            get() = deeplinkUtmTermPreference.get()
        private val deeplinkUtmTermPreference = App.injector.getStringPreference("deeplinkUtmTerm", null)
        var deeplinkUtmTermStaff: String? = null

        val deeplinkUtmContent: String?
            get() = deeplinkUtmContentPreference.get()
        private val deeplinkUtmContentPreference = App.injector.getStringPreference("deeplinkUtmContent", null)
        var deeplinkUtmContentStaff: String? = null

        val deeplinkUtmCampaign: String?
            get() = deeplinkUtmCampaignPreference.get()
        private val deeplinkUtmCampaignPreference = App.injector.getStringPreference("deeplinkUtmCampaign", null)
        var deeplinkUtmCampaignStaff: String? = null
    }

    override fun onViewCreationStarted(viewModel: Bundle?) {
        super.onViewCreationStarted(viewModel)

        LogUtils.appLaunchIntentParams(LogUtils.AppLaunchSource.SplashActivity, intent)
    }

    override fun startActivity() {
        // Cleared first so that values from an earlier launch in the same process are not saved or
        // reported for this one.
        deeplinkSourceStaff = null
        deeplinkUtmSourceStaff = null
        deeplinkUtmMediumStaff = null
        deeplinkUtmTermStaff = null
        deeplinkUtmContentStaff = null
        deeplinkUtmCampaignStaff = null

        var pushId: Long? = null
        var pushType: String? = null
        intent.extras?.let {
            // The push id is reported as opened only when the extra is present; the type alone
            // still reaches analytics through pushOpened.
            if (it.containsKey("serverPushId")) {
                @Suppress("RedundantNullableReturnType")
                val id: Long = it.getLong("serverPushId")
                pushId = id
                App.injector.webClient.requestPushOpened(id, null)
            }
            pushType = it.getString("serverPushType")?.also {
                analytics.pushOpened(it)
            }
        }

        intent.getBundleExtra("activitiesBackStack")?.also { activitiesBackStackBundle ->
            val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(activity)
            // The bundle must hold a string list under activitiesBackStack, or the !! throws; each
            // entry is also the key of that activity's extras bundle.
            for (i in activitiesBackStackBundle.getStringArrayList("activitiesBackStack")!!)  {
                val bundle: Bundle? = activitiesBackStackBundle.getBundle(i)
                // Only the key main maps to an activity class; any other key abandons the back
                // stack in favour of the fallback start.
                val cls: Class<*>? = if (i == "main") Router.mainActivityClass else null
                val activityIntent: Intent? = cls?.let {
                    Intent(activity, it)
                }
                if (activityIntent == null) {
                    // This branch repeats the tail of startActivity because of the return below;
                    // intents already added to stackBuilder are never started.
                    fallbackStartActivity()

                    activity.finish()
                    Router.animateStartFinishActivityFadeInOutShort(activity)

                    setPreferences(pushId, pushType)
                    return
                }
                bundle?.let { activityIntent.putExtras(it) }
                stackBuilder.addNextIntent(activityIntent)
            }
            stackBuilder.startActivities()
        } ?: run {
            @Suppress("DEPRECATION")
            val deeplinkFromPartner: Boolean
            @Suppress("DEPRECATION")
            val uriFromPush: Uri? = intent.getParcelableExtra("uriFromPush")
            val attrs: Map<String, String>? = when {
                deeplinkAttributes.attributes != null -> {
                    deeplinkFromPartner = false
                    @Suppress("UNCHECKED_CAST")
                    (deeplinkAttributes.attributes as Map<String, String>?)
                }
                uriFromPush != null -> {
                    deeplinkFromPartner = false
                    CommonUtils.getAttributesFromUri(uriFromPush)
                }
                (intent?.data?.let { it.scheme == "ralverex" && it.host == "app" } ?: false) -> {
                    deeplinkFromPartner = false
                    CommonUtils.getAttributesFromUri(intent.data!!)
                }
                playInstallReferrer.attributes != null -> {
                    deeplinkFromPartner = true
                    playInstallReferrer.attributes
                }
                else -> {
                    deeplinkFromPartner = false
                    null
                }
            }
            if (attrs != null) {
                DeeplinkHandler.handleDeeplink(attrs, activity, deeplinkFromPartner)
            } else {
                fallbackStartActivity()
            }
        }

        activity.finish()
        Router.animateStartFinishActivityFadeInOutShort(activity)

        setPreferences(pushId, pushType)
    }

    private fun fallbackStartActivity() {
        // The store screen opens only when the config flag is on and Router allows the move;
        // otherwise WeeklyDropActivity opens. CLEAR_TASK with NEW_TASK makes the chosen activity
        // the root of a fresh task.
        val showStoreAtLaunch = config.isShowStoreAtLaunchActive && Router.isMoveToStoreAllowed()
        val intent = Intent(
            context,
            if (showStoreAtLaunch) Router.mainActivityClass else WeeklyDropActivity::class.java
        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        // The lifestyle fragment is requested only on top of the store screen, so all three
        // conditions must hold.
        if (showStoreAtLaunch && config.isLifestyleEnabled && config.isShowLifestyleAtLaunchActive) {
            intent.putParcelableArrayListExtra("fragments", arrayListOf(
                bundleOf("fragmentTag" to "lifestyle")
            ))
        }
        startActivity(intent)
    }

    private fun setPreferences(pushId: Long?, pushType: String?) {
        // All nine values are written together, and a null overwrites the stored value, so a
        // launch with no push or deeplink clears the earlier data.
        Transaction.transaction {
            put(pushIdPreference, pushId)
            put(pushTypePreference, pushType)
            put(pushSourcePreference, intent.extras?.getString("serverPushSource"))
            put(deeplinkSourcePreference, deeplinkSourceStaff)
            put(deeplinkUtmSourcePreference, deeplinkUtmSourceStaff)
            put(deeplinkUtmMediumPreference, deeplinkUtmMediumStaff)
            put(deeplinkUtmTermPreference, deeplinkUtmTermStaff)
            put(deeplinkUtmContentPreference, deeplinkUtmContentStaff)
            put(deeplinkUtmCampaignPreference, deeplinkUtmCampaignStaff)
        }

        // The elvis chain binds tighter than !=, so this is true when any one of the six Staff
        // fields is non-null.
        if (deeplinkSourceStaff ?: deeplinkUtmSourceStaff ?: deeplinkUtmMediumStaff ?: deeplinkUtmTermStaff ?: deeplinkUtmContentStaff ?: deeplinkUtmCampaignStaff != null) {
            analytics.deeplinkOpened(models.isFirstAppLaunch, deeplinkSourceStaff, deeplinkUtmSourceStaff, deeplinkUtmMediumStaff, deeplinkUtmTermStaff, deeplinkUtmContentStaff, deeplinkUtmCampaignStaff)
        }

        when {
            pushSource != null -> {
                App.injector.analytics.setScreenSource("Push $pushSource")
            }
            deeplinkSource != null -> {
                App.injector.analytics.setScreenSource("Deeplink $deeplinkSource")
            }
            else -> {
                App.injector.analytics.resetScreenSource()
            }
        }
    }
}
