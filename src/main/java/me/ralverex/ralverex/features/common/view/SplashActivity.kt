/*
 * Splash screen activity that creates its presenter on request from the base class, keeps a
 * reference to it, and signals the base once creation finishes.
 */
package me.ralverex.ralverex.features.common.view

import android.os.Bundle
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.common.presenter.SplashPresenterInterface

class SplashActivity : BaseSplashActivity() {

    private var presenter: SplashPresenterInterface? = null

    /**
     * Returns the concrete type and keeps the same instance, so both share one presenter.
     */
    override fun createPresenter(): SplashPresenter {
        val presenter = SplashPresenter()
        this.presenter = presenter
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onViewCreationFinished()
    }

}
