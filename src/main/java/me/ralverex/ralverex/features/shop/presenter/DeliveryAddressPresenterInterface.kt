package me.ralverex.ralverex.features.shop.presenter

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface
import me.ralverex.ralverex.features.profile.model.dto.GeoSuggest

/**
 * Declares the callbacks that a delivery address form view reports to its presenter: change and
 * focus-lost events for name, email, address and country-specific ID fields, plus edit, next, done
 * and autocomplete selection. The view can also ask whether the presenter is initialized and fetch
 * US state and country lists, typed only as List<*>.
 */
interface DeliveryAddressPresenterInterface : FragmentPresenterInterface {
  fun isInitialized(): Boolean

  fun getStatesUS(): List<*>
  fun getCountries(): List<*>

  fun onStateRestored()

  fun onDeliveryAddressEditClicked()
  fun onNextClicked()

  fun onActionDoneClicked()

  fun onFirstNameChanged()
  fun onLastNameChanged()
  fun onEmailChanged()
  fun onAddressLine1Changed()
  fun onAddressLine1Focused()
  fun onAddressLine2Changed()
  fun onCityChanged()
  fun onStateChanged()
  fun onBrazilCpfChanged()
  fun onPostcodeChanged()
  fun onCountryChanged()
  fun onBrazilCpfFocusLost()
  fun onPostcodeFocusLost()
  fun onSouthKoreaPcccChanged()
  fun onSouthKoreaPcccFocusLost()
  fun onTurkeyIdentityNumberChanged()
  fun onTurkeyIdentityNumberFocusLost()

  fun onAutocompleteAddressLine1Selected(geoSuggest: GeoSuggest)
}
