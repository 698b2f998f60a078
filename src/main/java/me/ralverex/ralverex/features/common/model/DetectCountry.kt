package me.ralverex.ralverex.features.common.model

import android.content.Context
import android.telephony.TelephonyManager

import java.util.Locale

import me.ralverex.ralverex.App

/**
 * The user's country as upper-case ISO codes, from the SIM, the device locale or the server.
 */
class DetectCountry {
    val countryCodeBySim: String?
        get() = (App.injector.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
            ?.simCountryIso?.takeIf { it.isNotEmpty() }?.uppercase(Locale.US)

    val countryCodeByLocale: String?
        get() = Locale.getDefault().country.takeIf { it.isNotEmpty() }?.uppercase(Locale.US)

    /**
     * The country the server found for this user first, then the SIM's, then the locale's.
     */
    val countryCodeConfigPriority: String?
        get() = App.injector.config.country?.code?.uppercase(Locale.US) ?: countryCodeBySim ?: countryCodeByLocale
}
