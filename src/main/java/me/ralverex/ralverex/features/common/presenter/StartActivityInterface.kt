package me.ralverex.ralverex.features.common.presenter

import android.content.Context
import android.content.Intent

/**
 * What a presenter needs to open other activities.
 */
interface StartActivityInterface {
    val context: Context
    fun startActivity(intent: Intent)
    fun startActivityForResult(intent: Intent, requestCode: Int)
}
