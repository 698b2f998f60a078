/*
 * Extends the shared presenter contract with a handler for a clicked order on the bonus points
 * screen.
 */
package me.ralverex.ralverex.features.profile.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface
import me.ralverex.ralverex.features.profile.model.dto.Order

interface BonusPointsInfoPresenterInterface : PresenterInterface {
    fun onOrderClicked(order: Order)
}
