/*
 * Decides once, on the first launch that finds no stored value, whether the store paywall is
 * allowed, and keeps that answer in a boolean preference.
 */
package me.ralverex.ralverex.features.common.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface

class NewFeatures {
    private val isStorePaywallAllowedPreference: PreferenceInterface<Boolean?> = App.injector.getBooleanPreference("isStorePaywallAllowed", null)

    fun onAppLaunched() {
        // Only an empty preference is filled, so the first-launch flag is captured once: a fresh
        // install stores true, an app already launched before stores false.
        if (isStorePaywallAllowedPreference.get() == null) {
            setStorePaywallAllowed(App.injector.models.isFirstAppLaunch)
        }
    }

    /**
     * Throws if called before onAppLaunched has stored a value.
     */
    fun isStorePaywallAllowed() = isStorePaywallAllowedPreference.get()!!

    private fun setStorePaywallAllowed(allowed: Boolean) {
        isStorePaywallAllowedPreference.set(allowed)
    }
}
