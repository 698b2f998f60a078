/*
 * Runs a bonus-points flow after a spin-and-win award. The feature stores the points in an int
 * preference and resets two profile flags, then shows a "you received" dialog. If an unauthorized
 * user taps register, the embedded authorization feature runs sign-up. On success it shows a
 * coins-unlocked dialog that reads the stored points back. Every dialog click and dismiss is
 * forwarded to the caller's Listener, and the feature registers itself with the presenter as an
 * observer when it is constructed.
 */
package me.ralverex.ralverex.features.spin_and_win.presenter

import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.presenter.AuthorizationFeature
import me.ralverex.ralverex.features.common.presenter.BasePresenterInterface
import me.ralverex.ralverex.features.common.presenter.LifecycleObserver
import me.ralverex.ralverex.features.profile.presenter.ProfilePresenter
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinBonusPointsDialogFeature
import me.ralverex.ralverex.utils.Analytics

class SpinAndWinBonusPointsFeature(
    private val presenter: BasePresenterInterface,
    bundle: Bundle?,
    private val source: SpinAndWinBonusPointsSource,
    private val listener: Listener
) :
    LifecycleObserver(),
    SpinAndWinBonusPointsDialogFeature.YouReceivedBonusPointsDialogListener,
    SpinAndWinBonusPointsDialogFeature.CoinsUnlockedDialogListener
{
    private val authorizationFeature: AuthorizationFeature = AuthorizationFeature(presenter, bundle, object :
        AuthorizationFeature.Listener() {
        override fun onAuthorized() {
            // Reads back the value written by showYouReceivedBonusPointsDialog; the non-null
            // assertion throws if the preference was reset to null before authorization completed.
            SpinAndWinBonusPointsDialogFeature.showCoinsUnlockedDialog(presenter.activity, spinAndWinBonusPointsPreference.get()!!, this@SpinAndWinBonusPointsFeature)
        }

        override fun onAuthorizationCancel() {
            listener.onAuthorizationCancel()
        }
    }, "SpinAndWinBonusPointsFeature", null, Analytics.Source.SpinAndWinBonusPoints)

    init {
        presenter.addObserver(this)
    }

    // Groups the preference writes in one transaction and requests a profile reload only for
    // authorized users. The dialog receives both the raw points and points divided by 1000 with
    // integer truncation, so 2500 gives 2 and 999 gives 0. Its boolean argument is true only when
    // the user is not authorized.
    fun showYouReceivedBonusPointsDialog(spinAndWinBonusPoints: Int) {
        Transaction.transaction { val transaction = this
            // Both profile flags are set back to false alongside the new points value.
            ProfilePresenter.putSpinAndWinBonusPointsProfileBannerClosedInTransaction(transaction, false)
            ProfilePresenter.putProfileNewFeatureOpenedInTransaction(transaction, false)
            if (App.injector.isAuthorized) {
                App.injector.profile.requestProfile()
            }
            transaction.put(spinAndWinBonusPointsPreference , spinAndWinBonusPoints)
        }

        // Requests a menu rebuild once the preference writes have been issued.
        presenter.invalidateOptionsMenu()
        SpinAndWinBonusPointsDialogFeature.showYouReceivedBonusPointsDialog(
            presenter.activity,
            spinAndWinBonusPoints,
            spinAndWinBonusPoints / 1000,
            !App.injector.isAuthorized,
            this
        )
    }

    //SpinAndWinBonusPointsDialogFeature.YouReceivedBonusPointsDialogListener
    override fun onYouReceivedBonusPointsDialogSpendClicked() {
        listener.onYouReceivedBonusPointsDialogSpendClicked()
    }

    override fun onYouReceivedBonusPointsDialogRegisterClicked() {
        // Starts sign-up; a successful authorization lands in onAuthorized above, which opens the
        // coins-unlocked dialog.
        authorizationFeature.onSignUpClicked()
    }

    override fun onYouReceivedBonusPointsDialogDismissed() {
        listener.onYouReceivedBonusPointsDialogDismissed()
    }

    //SpinAndWinBonusPointsDialogFeature.CoinsUnlockedDialogListener
    override fun onCoinsUnlockedDialogSpendClicked() {
        listener.onCoinsUnlockedDialogSpendClicked()
    }

    override fun onCoinsUnlockedDialogDismissed() {
        listener.onCoinsUnlockedDialogDismissed()
    }

    interface Listener {
        fun onYouReceivedBonusPointsDialogSpendClicked()
        fun onYouReceivedBonusPointsDialogDismissed()
        fun onCoinsUnlockedDialogSpendClicked()
        fun onCoinsUnlockedDialogDismissed()
        fun onAuthorizationCancel()
    }

    enum class SpinAndWinBonusPointsSource {
        WeeklyDrop,
        Home
    }

    companion object {
        /**
         * Companion-level, so every instance and the static helpers share one stored value under
         * this key; null means no points are stored.
         */
        private val spinAndWinBonusPointsPreference = App.injector.getIntPreference("spinAndWinBonusPoints", null)

        /**
         * Writing null makes spinAndWinBonusPointsExists false and getSpinAndWinBonusPoints return
         * null.
         */
        fun resetSpinAndWinBonusPointsInTransaction(transaction: TransactionInterface) {
            transaction.put(spinAndWinBonusPointsPreference, null)
        }

        fun getSpinAndWinBonusPoints(): Int? {
            return spinAndWinBonusPointsPreference.get()
        }

        val spinAndWinBonusPointsExists: Boolean get() {
            // A null value counts as 0, so only a strictly positive count returns true; 0 or a
            // negative value returns false.
            return (spinAndWinBonusPointsPreference.get() ?: 0) > 0
        }
    }
}
