/*
 * Shows the profile removal screen and hands user actions to a ProfileRemovePresenter. onCreate
 * sets the layout, swaps the up indicator for a close icon, and then calls onViewCreationFinished.
 * The remove button goes to the presenter, which can open the confirmation dialog. In that dialog,
 * OK confirms the removal through the presenter and Cancel only closes it.
 */
package me.ralverex.ralverex.features.profile.view

import android.os.Bundle
import android.view.View

import butterknife.OnClick

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.profile.presenter.ProfileRemovePresenter
import me.ralverex.ralverex.features.profile.presenter.ProfileRemovePresenterInterface

class ProfileRemoveActivity : BaseActivity() {
    private lateinit var presenter: ProfileRemovePresenterInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_remove)

        // The !! throws if the layout or theme supplies no action bar.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_small_activity)

        // Called last, after the content view and action bar are set up.
        onViewCreationFinished()
    }

    override fun createPresenter(): ProfileRemovePresenterInterface {
        presenter = ProfileRemovePresenter()
        return presenter
    }

    @OnClick
    fun onProfileRemoveClicked() {
        if (checkClick()) {
            return
        }
        presenter.onProfileRemoveClicked()
    }

    fun showProfileRemoveConfirmationDialog() {
        val dialog = showDialogApp(R.layout.profile_remove_confirmation_dialog)

        // The dialog is dismissed before the presenter is notified, so it is already closing while
        // the removal proceeds.
        dialog.findViewById<View>(R.id.button_ok).setOnClickListener {
            dialog.dismiss()
            presenter.onProfileRemoveConfirmClicked()
        }
        dialog.findViewById<View>(R.id.button_cancel).setOnClickListener { dialog.dismiss() }
    }
}
