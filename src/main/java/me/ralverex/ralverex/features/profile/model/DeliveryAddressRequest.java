/*
 * Asks the web client for a store's delivery address and keeps the last result, together with the
 * store it asked for. A call made while a fetch is running is dropped. requestLastDeliveryAddress
 * uses the injector's current store, and clear() drops the address but leaves the store.
 */
package me.ralverex.ralverex.features.profile.model;

import me.ralverex.ralverex.App;
import me.ralverex.ralverex.features.common.model.RequestBase;
import me.ralverex.ralverex.features.profile.model.dto.DeliveryAddressType;
import me.ralverex.ralverex.features.profile.model.dto.ProfileType;
import me.ralverex.ralverex.network.RequestHandlerBaseResponse;

/**
 * Fetches the latest delivery address of the user (or of this install, before login) for a store.
 */
public class DeliveryAddressRequest extends RequestBase {
    private DeliveryAddressType lastDeliveryAddress;
    private ProfileType.Store store;

    public DeliveryAddressType getLastDeliveryAddress() {
        return lastDeliveryAddress;
    }

    void setLastDeliveryAddress(DeliveryAddressType lastDeliveryAddress) {
        this.lastDeliveryAddress = lastDeliveryAddress;
        // Listeners hear at once about an address set directly, with no request involved.
        notifyListeners();
    }

    /**
     * The store of the last fetch.
     */
    public ProfileType.Store getStore() {
        return store;
    }

    public boolean isEmailExists() {
        // Each level is checked in turn, so a missing address, a null email and an empty email all
        // give false.
        return lastDeliveryAddress != null && lastDeliveryAddress.getEmail() != null && !lastDeliveryAddress.getEmail().isEmpty();
    }

    public void requestLastDeliveryAddress() {
        requestDeliveryAddress(App.getInjector().getStore());
    }

    public void requestDeliveryAddress(ProfileType.Store store) {
        // A call during a running request is ignored without error, and store keeps the running
        // request's value.
        if (!isUpdating()) {
            this.store = store;
            startRequest(() -> App.getInjector().getWebClient().requestDeliveryAddress(store,
                    new RequestHandlerBaseResponse<DeliveryAddressType>(DeliveryAddressType.class, this) {
                        @Override
                        public void onReceiveValidResult(DeliveryAddressType body) {
                            // The address is stored before stopRequest, so it is already in place
                            // when the request is marked finished.
                            lastDeliveryAddress = body;
                            stopRequest();
                        }
                    }));
        }
    }

    @Override
    public void clear() {
        super.clear();
        // store is not reset, so getStore still returns the store of the last fetch after clear().
        lastDeliveryAddress = null;
    }
}
