/*
 * Chains preference writes into one batch; put hands the value to the preference along with this
 * transaction.
 */
package me.ralverex.ralverex.features.common.model.preferences

interface TransactionInterface {

    fun <T> put(preference: PreferenceInterface<*>, value: T?): TransactionInterface {
        preference.setWithoutApply(value, this)
        return this
    }

    fun remove(key: String): TransactionInterface

    fun putPreference(preference: PreferenceInterface<*>): TransactionInterface

    fun end()
}
