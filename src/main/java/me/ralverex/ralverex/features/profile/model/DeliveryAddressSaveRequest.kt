package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.DeliveryAddressType
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class DeliveryAddressSaveRequest(private val deliveryAddress: DeliveryAddress) : RequestBase() {
  init {
    // This request reports its state through the shared observer of deliveryAddress.
    setObserver(deliveryAddress.requestsObserver.createObserver(this))
  }

  fun requestDeliveryAddressSave(id: Int?,
                                 zipCode: String?,
                                 country: String?,
                                 city: String?,
                                 street1: String?,
                                 street2: String?,
                                 house: String?,
                                 flat: String?,
                                 entrance: String?,
                                 entranceCode: String?,
                                 state: String?,
                                 company: String?) {
    // A call made while a save is already running is ignored.
    if (!isUpdating) {
      // This is read before the local update below. Its value at call time decides whether the
      // address fetch is restarted after saving.
      val isDeliveryAddressUpdating = deliveryAddress.deliveryAddress.isUpdating
      // The stored address takes the submitted values right away, and a valid server response
      // replaces them.
      deliveryAddress.setDeliveryAddress(DeliveryAddressType(
        id = id,
        zipCode = zipCode,
        country = country,
        city = city,
        street1 = street1,
        street2 = street2,
        house = house,
        flat = flat,
        entrance = entrance,
        entranceCode = entranceCode,
        state = state,
        company = company
      ))

      deliveryAddress.requestsObserver.perform(this) {
        App.injector.webClient.requestDeliveryAddressAdd(
          id,
          zipCode,
          country,
          city,
          street1,
          street2,
          house,
          flat,
          entrance,
          entranceCode,
          state,
          company,
          object : RequestHandlerBaseResponse<DeliveryAddressType>(DeliveryAddressType::class.java, this) {
            override fun onReceiveValidResult(body: DeliveryAddressType) {
              deliveryAddress.setDeliveryAddress(body)
              // A fetch that was running when the save began is aborted and started again. This
              // keeps its earlier result from replacing the saved address.
              if (isDeliveryAddressUpdating) {
                deliveryAddress.deliveryAddress.abort()
                deliveryAddress.deliveryAddress.requestDeliveryAddress(deliveryAddress.deliveryAddress.store)
              }
              stopRequest()
            }
          })
      }
    }
  }
}
