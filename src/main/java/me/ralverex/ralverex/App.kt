package me.ralverex.ralverex

import android.app.Application

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.intercom.android.sdk.Intercom

import me.ralverex.ralverex.features.common.model.preferences.BasePreference
import me.ralverex.ralverex.features.common.view.utils.ImageUtils

/**
 * The application: sets itself up as the injector's context first, then activates the analytics
 * and chat services that the injector's getters hand out, and finally starts the models.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        injector.clear()
        BasePreference.clearCache()

        // The keys are settings (res/values/settings.xml), not part of the code.
        AppMetrica.activate(this, AppMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build())
        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id))
        ImageUtils.init()

        injector.models.onAppCreationFinished()
    }

    /**
     * Ends the session app-wide; manually is true when the user asked for it.
     */
    fun logout(manually: Boolean) {
        injector.analytics.sendLogout(manually)
        injector.models.logout()
    }

    companion object {
        private lateinit var instance: App

        @JvmField
        val injector = Injector()

        /**
         * The preference file of values that are stored one by one (the app's default file).
         */
        @JvmField
        val varPreference: String = BasePreference.DEFAULT_PREFERENCE_FILE_NAME

        @JvmStatic
        fun getInjector(): Injector = injector

        @JvmStatic
        fun getInstance(): App = instance
    }
}
