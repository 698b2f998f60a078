package me.ralverex.ralverex.features.common.model

import android.net.Uri

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.utils.Abortable
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.LogUtils

class PlayInstallReferrer: RequestBase() {
    /**
     * Null until a referrer carrying an attributes parameter is read; cleared again by clear and
     * at the start of each new read.
     */
    var attributes: Map<String, String>? = null
        private set

    override fun clear() {
        super.clear()
        attributes = null
    }

    fun requestDeeplinkIfRequired() {
        // Runs only on the first app launch, and only under the package name
        // me.ralverex.ralverex, so other builds never query the referrer.
        if (!isUpdating() && App.injector.let { CommonUtils.getPackageName(it.applicationContext) == "me.ralverex.ralverex" && it.models.isFirstAppLaunch }) {
            // Reset first so a new run never exposes the previous run's map.
            attributes = null

            val referrerClient = InstallReferrerClient.newBuilder(App.injector.applicationContext).build()
            val listener = object: InstallReferrerStateListenerAbortable(referrerClient) {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    if (isAborted()) {
                        return
                    }
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            val response = referrerClient.installReferrer
                            val url = response.installReferrer
                            LogUtils.logD(TAG, url)

                            // The raw referrer is a bare query string such as
                            // utm_source=a&attributes=..., so the fixed prefix is added to let Uri
                            // split it into parameters.
                            val uri = Uri.parse("ralverex://app?$url")
                            val httpParams = CommonUtils.getAttributesFromUri(uri)
                            // Runs on every successful read, even with no utm_* values, so keys
                            // missing from the referrer are cleared in each analytics service.
                            updateAnalyticsDimensions(httpParams)

                            // The attributes value is itself a query string and is parsed as a
                            // second level below.
                            val initString = httpParams["attributes"]
                            if (initString != null) {
                                // Parse initString and add the referrer's utm_* attributes to it
                                val resultParams = CommonUtils.getAttributesFromUri(Uri.parse("ralverex://app?$initString")).toMutableMap()

                                // Example: with outer utm_source=ads and nested utm_source=x and
                                // k=v, the result is {utm_source=ads, k=v}; only utm_* keys
                                // present in the outer query are copied, so a nested value
                                // survives when the outer one is missing.
                                httpParams["utm_source"]?.let { resultParams["utm_source"] = it }
                                httpParams["utm_medium"]?.let { resultParams["utm_medium"] = it }
                                httpParams["utm_term"]?.let { resultParams["utm_term"] = it }
                                httpParams["utm_content"]?.let { resultParams["utm_content"] = it }
                                httpParams["utm_campaign"]?.let { resultParams["utm_campaign"] = it }

                                attributes = resultParams

                                val message = StringBuilder()
                                val acquisitionSource = resultParams["acquisition_source"]
                                if (acquisitionSource != null) {
                                    // Only this key leads to a further request; all other
                                    // attributes are just stored.
                                    App.injector.acquisition.requestAcquisitionIfRequired(acquisitionSource)
                                }

                                if (message.isNotEmpty()) {
                                    Toast.showToast(message.toString())
                                }
                            }

                            // The connection is closed before stopRequest whether or not an
                            // attributes parameter was found.
                            referrerClient.endConnection()

                            stopRequest()
                        }
                        else -> {
                            // Any setup code other than OK, such as an unsupported or unavailable
                            // service, ends the connection and reports a generic error.
                            referrerClient.endConnection()

                            fireUnknownError()
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                    if (isAborted()) {
                        return
                    }
                    // A disconnect is treated as a failure; no reconnect is attempted.
                    referrerClient.endConnection()

                    fireUnknownError()
                }
            }

            // startRequest runs before startConnection, so the listener is already the request's
            // Abortable when the connection opens.
            startRequest { listener }
            referrerClient.startConnection(listener)
        }
    }

    /**
     * For each of the five utm_* keys, a null value is still passed to Intercom and Firebase, and
     * in AppMetrica it becomes a reset instead of a value, so a key absent from the referrer is
     * cleared rather than kept.
     */
    private fun updateAnalyticsDimensions(attributes: Map<String, String?>) {
        val utm_source = attributes["utm_source"]
        val utm_medium = attributes["utm_medium"]
        val utm_term = attributes["utm_term"]
        val utm_content = attributes["utm_content"]
        val utm_campaign = attributes["utm_campaign"]

        val adjustUserAttributesBuilder = UserAttributes.Builder()
        val yandexMetricaProfileBuilder = UserProfile.newBuilder()

        // utm_source
        adjustUserAttributesBuilder.withCustomAttribute("utm_source", utm_source)
        App.injector.firebaseAnalytics.setUserProperty("utm_source", utm_source)
        if (utm_source == null) {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_source").withValueReset())
        } else {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_source").withValue(utm_source))
        }

        // utm_medium
        adjustUserAttributesBuilder.withCustomAttribute("utm_medium", utm_medium)
        App.injector.firebaseAnalytics.setUserProperty("utm_medium", utm_medium)
        if (utm_medium == null) {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_medium").withValueReset())
        } else {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_medium").withValue(utm_medium))
        }

        // utm_term
        adjustUserAttributesBuilder.withCustomAttribute("utm_term", utm_term)
        App.injector.firebaseAnalytics.setUserProperty("utm_term", utm_term)
        if (utm_term == null) {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_term").withValueReset())
        } else {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_term").withValue(utm_term))
        }

        // utm_content
        adjustUserAttributesBuilder.withCustomAttribute("utm_content", utm_content)
        App.injector.firebaseAnalytics.setUserProperty("utm_content", utm_content)
        if (utm_content == null) {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_content").withValueReset())
        } else {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_content").withValue(utm_content))
        }

        // utm_campaign
        adjustUserAttributesBuilder.withCustomAttribute("utm_campaign", utm_campaign)
        App.injector.firebaseAnalytics.setUserProperty("utm_campaign", utm_campaign)
        if (utm_campaign == null) {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_campaign").withValueReset())
        } else {
            yandexMetricaProfileBuilder.apply(Attribute.customString("utm_campaign").withValue(utm_campaign))
        }

        // Each service gets one update, sent only after all five keys have been applied to its
        // builder.
        App.injector.intercom.updateUser(adjustUserAttributesBuilder.build())
        AppMetrica.reportUserProfile(yandexMetricaProfileBuilder.build())
    }

    /**
     * Makes abort also close the client connection; the subclass callbacks check the flag and
     * return early, so after abort they neither end the connection again nor report a result.
     */
    private abstract class InstallReferrerStateListenerAbortable(private val referrerClient: InstallReferrerClient): InstallReferrerStateListener, Abortable {
        private var aborted = false

        fun isAborted() = aborted

        override fun abort() {
            aborted = true

            referrerClient.endConnection()
        }
    }

    companion object {
        private const val TAG = "PlayInstallReferrer"
    }
}
