/*
 * A transaction whose putPreference and end do nothing, while remove deletes the key at once
 * through BasePreference.
 */
package me.ralverex.ralverex.features.common.model.preferences

internal class TransactionMock : TransactionInterface {

    override fun remove(key: String): TransactionInterface {
        BasePreference.remove(key, null, null)
        return this
    }

    override fun putPreference(preference: PreferenceInterface<*>): TransactionInterface = this

    override fun end() { }
}
