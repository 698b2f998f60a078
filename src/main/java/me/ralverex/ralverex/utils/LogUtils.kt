/*
 * Sends log lines to logcat through Sentry's adapter and sends errors to both Sentry and the app's
 * analytics. Each logError overload writes to logcat first, then builds a Sentry event, then sends
 * the same message and attributes to analytics.
 */
package me.ralverex.ralverex.utils

import android.content.Intent

import io.sentry.SentryLevel
import io.sentry.android.core.SentryLogcatAdapter

import me.ralverex.ralverex.App
import me.ralverex.ralverex.BuildConfig

object LogUtils {

    @JvmStatic
    fun logE(tag: String, msg: String?) {
        SentryLogcatAdapter.e(tag, msg ?: "null message")
    }

    @JvmStatic
    fun logD(tag: String, msg: String?) {
        // Debug lines are dropped entirely in release builds, while logE always writes.
        if (BuildConfig.DEBUG) SentryLogcatAdapter.d(tag, msg ?: "null message")
    }

    @JvmStatic
    fun log(target: String) {
        SentryUtils.log(target, SentryLevel.INFO)
    }

    @JvmStatic
    fun logError(target: String, errorMsg: String?) {
        // Names funcName explicitly so the call resolves to the overload with the String? message,
        // not to itself.
        logError(target, errorMsg, funcName = null)
    }

    @JvmStatic
    fun logError(target: String, errorMsg: String? = null, funcName: String? = null, vararg parameters: String) {
        logE(target, errorMsg)
        val attributes = getAttributes(funcName, *parameters)
        // The attributes map goes in the tags slot of SentryUtils.log, not the extras slot.
        SentryUtils.log(target, SentryLevel.ERROR, errorMsg, attributes, null)
        App.injector.analytics.logError(target, errorMsg, attributes)
    }

    @JvmStatic
    fun logError(target: String, exception: Throwable, funcName: String? = null, vararg parameters: String) {
        // Only the exception's message is logged; its stack trace is not sent anywhere here.
        logE(target, exception.message)
        val attributes = getAttributes(funcName, *parameters)
        SentryUtils.log(target, SentryLevel.ERROR, exception.message, attributes, null)
        App.injector.analytics.logError(target, exception.message, attributes)
    }

    @JvmStatic
    fun logError(target: String, errorMsg: String?, extras: Map<String, String?>?) {
        logE(target, errorMsg)
        SentryUtils.log(target, SentryLevel.ERROR, errorMsg, extras, null)
        App.injector.analytics.logError(target, errorMsg, extras)
    }

    /**
     * Returns null when there is no funcName and no parameters. For example, funcName "load" with
     * parameters "a" and "b" gives funcName=load, parameter0=a and parameter1=b. Parameter keys
     * follow their position in the arguments.
     */
    private fun getAttributes(funcName: String?, vararg parameters: String): Map<String, String>? {
        var attributes: HashMap<String, String>? = null

        funcName?.let {
            attributes = HashMap(mapCapacity(parameters.size + 1))
            attributes!!["funcName"] = it
        }

        if (parameters.isNotEmpty()) {
            if (attributes == null) attributes = HashMap(mapCapacity(parameters.size))

            parameters.forEachIndexed { index, s ->
                attributes!!["parameter$index"] = s
            }
        }
        return attributes
    }

    enum class AppLaunchSource { BranchDeeplinkHandlerActivity, SplashActivity, InstallReceiver }

    @JvmStatic
    fun appLaunchIntentParams(source: AppLaunchSource, intent: Intent?) {
        // Nothing is sent when the intent is null or carries neither a data string nor extras.
        intent?.let {
            val data = it.dataString
            // The Bundle's toString() text is passed through convertToBase64 before it is
            // attached.
            val extras = it.extras?.toString()?.convertToBase64()

            if (data != null || extras != null) {
                val params = hashMapOf<String, String?>()
                params["data"] = data
                params["extras"] = extras

                val target = "${source.name} intent"
                // The source name becomes the event message, and data and extras go in as Sentry
                // extras rather than tags.
                SentryUtils.log("launch_intent_params", SentryLevel.INFO, target, null, params)
            }
        }
    }

}
