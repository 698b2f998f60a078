/*
 * Declares the single OK action of the coffee card checkout success screen.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface CoffeeCardCheckoutSuccessPresenterInterface : FragmentPresenterInterface {
    fun onOkClicked()
}
