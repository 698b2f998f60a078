/*
 * An account request model. Each public request first records its State, then starts one web
 * client call. On a valid result, that call's handler stores whatever came back and calls
 * stopRequest. Profile fetches and updates write the returned profile to profilePreference. Login,
 * register and password-set go through AuthorizationHandler, which puts the token, the profile and
 * the models' login into one transaction. data, id and userEmail read the preference on every
 * access, so they show the latest write. Constructing a Profile runs ProfileUpgradePerformer
 * before anything else.
 */
package me.ralverex.ralverex.features.profile.model

import java.util.Calendar

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.profile.model.dto.ProfileWithTokenType
import me.ralverex.ralverex.network.RequestHandlerBaseResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBodyAllowed

/**
 * The signed-in user's profile (kept in the "profile" preference) and the requests that sign in,
 * sign up, reset the password and change the profile. getState() tells which one ran last.
 */
class Profile : RequestBase() {

    /**
     * Set before startRequest, so it already names the running request while that request is in
     * progress.
     */
    enum class State {
        Profile,
        Login,
        Register,
        RegisterOrLoginViaFacebook,
        LinkWithFacebook,
        UpdateProfile,
        PasswordResetCode,
        PasswordResetSetPassword,
        StoreChange
    }

    /**
     * Runs at construction, before any property of this instance can be read.
     */
    init {
        ProfileUpgradePerformer.upgradeIfRequired()
    }

    /**
     * Not cached: every read goes to the preference, which clear() sets to null.
     */
    val data: ProfileType? get() = profilePreference.get()

    val id: Long? get() = data?.id

    val userEmail: String? get() = data?.email

    /**
     * The email a signed-out user gave for a subscription.
     */
    var guestCheckoutEmail: String? = null

    /**
     * The caller supplies the transaction, so removing the profile is grouped with that caller's
     * other writes.
     */
    fun clear(transaction: TransactionInterface) {
        super.clear()
        guestCheckoutEmail = null
        transaction.put(profilePreference, null)
    }

    fun requestProfile() {
        setState(State.Profile)
        startRequest { App.injector.webClient.requestProfile(ProfileHandler()) }
    }

    fun requestLogin(email: String, password: String, isRemember: Boolean) {
        setState(State.Login)
        startRequest {
            // Sends the app's current store and currency code, either of which may be null.
            App.injector.webClient.requestLogin(email, password, App.injector.storeNullable, App.injector.currencyCodeNullable, AuthorizationHandler())
        }
    }

    fun requestRegister(email: String, password: String, firstName: String, lastName: String, isRemember: Boolean) {
        setState(State.Register)
        startRequest {
            // The client takes the first and last names first, unlike this method's parameter
            // order, and the null fifth argument is passed through as is.
            App.injector.webClient.requestRegister(firstName, lastName, email, password, null, App.injector.storeNullable, App.injector.currencyCodeNullable, AuthorizationHandler())
        }
    }

    fun requestPasswordResetCode(login: String) {
        setState(State.PasswordResetCode)
        startRequest {
            // There is no body to store: a valid response only ends the request, and the State
            // stays PasswordResetCode.
            App.injector.webClient.requestPasswordResetSendCode(login, object : RequestHandlerBaseResponseNullBody(this) {
                override fun onReceiveValidResult() {
                    stopRequest()
                }
            })
        }
    }

    /**
     * A new password signs the user in, so success ends in the Login state.
     */
    fun requestPasswordSetPassword(code: String, login: String, password: String, isRemember: Boolean) {
        setState(State.PasswordResetSetPassword)
        startRequest { App.injector.webClient.requestPasswordSetPassword(code, password, AuthorizationHandler()) }
    }

    fun requestUpdateProfile(email: String) {
        setState(State.UpdateProfile)
        startRequest { App.injector.webClient.requestUpdateProfile(email, ProfileHandler()) }
    }

    fun requestUpdateProfile(username: String?, firstName: String?, lastName: String?, gender: ProfileType.Gender?, birthday: Calendar?, email: String?) {
        setState(State.UpdateProfile)
        startRequest { App.injector.webClient.requestUpdateProfile(username, firstName, lastName, gender, birthday, email, ProfileHandler()) }
    }

    /**
     * The server keeps the store and currency (for a guest too); on success they become the
     * app's. Null leaves that one unchanged.
     */
    fun requestStoreAndCurrencyChange(store: ProfileType.Store?, currencyCode: String?) {
        setState(State.StoreChange)
        startRequest {
            App.injector.webClient.requestStoreAndCurrencyChange(store, currencyCode, object : RequestHandlerBaseResponseNullBodyAllowed<ProfileType>(ProfileType::class.java, this) {
                override fun onReceiveValidResult(response: ProfileType?) {
                    // The returned profile is stored only for a signed-in user, so a guest's
                    // response or a null body leaves profilePreference untouched.
                    if (response != null && App.injector.isAuthorized()) profilePreference.set(response)
                    if (store != null) App.injector.storeNullable = store
                    // A null code, or a null result from the lookup, leaves the app's currency as
                    // it was.
                    currencyCode?.let { App.injector.config.geo.getCurrencyByCode(it) }?.let { App.injector.currency = it }
                    stopRequest()
                }
            })
        }
    }

    /**
     * Used by requestProfile and both requestUpdateProfile overloads. The returned profile
     * replaces the stored one before the request is stopped.
     */
    private inner class ProfileHandler : RequestHandlerBaseResponse<ProfileType>(ProfileType::class.java, this) {
        override fun onReceiveValidResult(body: ProfileType) {
            profilePreference.set(body)
            stopRequest()
        }
    }

    /**
     * Stores the new session (token and profile) and lets Models drop what belonged to the
     * previous one.
     */
    private inner class AuthorizationHandler : RequestHandlerBaseResponse<ProfileWithTokenType>(ProfileWithTokenType::class.java, this) {
        override fun onReceiveValidResult(body: ProfileWithTokenType) {
            // The token, the profile and models.login all write into the same transaction block.
            Transaction.transaction {
                App.injector.token.set(body.token, this)
                put(profilePreference, body)
                App.injector.models.login(false, this)
            }
            // Only the password-set flow switches state here. Login and Register keep their own
            // state.
            if (getState() == State.PasswordResetSetPassword) setState(State.Login)
            stopRequest()
        }
    }

    companion object {
        @JvmStatic
        val profilePreference: PreferenceInterface<ProfileType?> by lazy { App.injector.getObjectPreference("profile", ProfileType::class.java, null) }
    }
}
