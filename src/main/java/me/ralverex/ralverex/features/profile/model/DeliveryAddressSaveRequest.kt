/*
 * Saves a delivery address to the server. The entered values are applied locally at once and
 * replaced with the server's version on success. The class registers itself with the shared
 * DeliveryAddress's requestsObserver and runs the web call through that observer's perform.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.DeliveryAddressType
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class DeliveryAddressSaveRequest(private val deliveryAddress: DeliveryAddress) : RequestBase() {
  init {
    setObserver(deliveryAddress.requestsObserver.createObserver(this))
  }

  fun requestDeliveryAddressSave(phoneCountryCode: Int?,
                                 phoneNumber: String?,
                                 firstName: String?,
                                 lastName: String?,
                                 countryCode: String?,
                                 city: String?,
                                 streetAddress1: String?,
                                 streetAddress2: String?,
                                 postcode: String?,
                                 usState: String?,
                                 identityNumber: String?,
                                 email: String?) {
    // A call made while a save is still running is ignored, so a second request never starts.
    if (!isUpdating) {
      // The loading state is read before setDeliveryAddress runs, and the success handler later
      // uses this captured value.
      val isDeliveryAddressUpdating = deliveryAddress.deliveryAddress.isUpdating
      // The address is stored right away from the arguments; usState goes into the state field.
      deliveryAddress.setDeliveryAddress(DeliveryAddressType(
        phoneCountryCode = phoneCountryCode,
        phoneNumber = phoneNumber,
        firstName = firstName,
        lastName = lastName,
        countryCode = countryCode,
        city = city,
        streetAddress1 = streetAddress1,
        streetAddress2 = streetAddress2,
        postcode = postcode,
        state = usState,
        identityNumber = identityNumber,
        email = email
      ))

      deliveryAddress.requestsObserver.perform(this) {
        App.injector.webClient.requestDeliveryAddressAdd(
          phoneCountryCode,
          phoneNumber,
          firstName,
          lastName,
          countryCode,
          city,
          streetAddress1,
          streetAddress2,
          postcode,
          usState,
          identityNumber,
          email,
          object : RequestHandlerBaseResponse<DeliveryAddressType>(DeliveryAddressType::class.java, this) {
            override fun onReceiveValidResult(body: DeliveryAddressType) {
              deliveryAddress.setDeliveryAddress(body)
              // If a load was running when the save began, it is aborted and started again with
              // its own store, after the server's body has been applied.
              if (isDeliveryAddressUpdating) {
                deliveryAddress.deliveryAddress.abort()
                deliveryAddress.deliveryAddress.requestDeliveryAddress(deliveryAddress.deliveryAddress.store)
              }
              // stopRequest runs last, after any reload has been started.
              stopRequest()
            }
          })
      }
    }
  }
}
