/*
 * Screen that asks the user to update the application. It inflates its layout, gives the base
 * class a presenter, and forwards taps on the update button to that presenter.
 */
package me.ralverex.ralverex.features.common.view

import android.os.Bundle
import butterknife.OnClick
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.presenter.UpdateApplicationPresenter
import me.ralverex.ralverex.features.common.presenter.UpdateApplicationPresenterInterface

class UpdateApplicationActivity : BaseActivity() {

    /**
     * Assigned only inside createPresenter, so it must run before any click reaches
     * onUpdateClicked.
     */
    private lateinit var presenter: UpdateApplicationPresenterInterface

    override fun createPresenter(): UpdateApplicationPresenterInterface {
        presenter = UpdateApplicationPresenter()
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_application)
        onViewCreationFinished()
    }

    @OnClick(R.id.button_update)
    fun onUpdateClicked() {
        // When checkClick returns true, the tap is dropped without reaching the presenter.
        if (checkClick()) {
            return
        }

        presenter.onUpdateClicked()
    }

}
