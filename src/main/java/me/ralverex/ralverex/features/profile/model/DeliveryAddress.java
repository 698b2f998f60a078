/*
 * A delivery address model that owns one fetch request and hands out save requests built with a
 * reference to itself. abort and clear go to both the shared RequestsObserver and the fetch
 * request, so the two are reset together. Setting the address and checking whether one exists both
 * go through the address held by the fetch request.
 */
package me.ralverex.ralverex.features.profile.model;

import me.ralverex.ralverex.features.common.model.RequestsObserver;
import me.ralverex.ralverex.features.profile.model.dto.DeliveryAddressType;

/**
 * The user's delivery address: the request that fetches the latest one and the saves, which share
 * one observer.
 */
public class DeliveryAddress {
    private final RequestsObserver requestsObserver = new RequestsObserver();
    private final DeliveryAddressRequest deliveryAddress = new DeliveryAddressRequest();

    public RequestsObserver getRequestsObserver() {
        return requestsObserver;
    }

    public DeliveryAddressRequest getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(DeliveryAddressType deliveryAddressType) {
        // The request's setter is package-private, so code outside the package replaces the stored
        // address through here. Setting it also notifies the request's listeners.
        deliveryAddress.setLastDeliveryAddress(deliveryAddressType);
    }

    public DeliveryAddressSaveRequest createDeliveryAddressSaveRequest() {
        // Each call makes a new save request, so two saves never share one instance.
        return new DeliveryAddressSaveRequest(this);
    }

    /**
     * True once an address has been fetched or set, and false again after clear().
     */
    public boolean isAnyDeliveryAddressExists() {
        return deliveryAddress.getLastDeliveryAddress() != null;
    }

    public void requestLastDeliveryAddress() {
        deliveryAddress.requestLastDeliveryAddress();
    }

    public void abort() {
        requestsObserver.abort();
        deliveryAddress.abort();
    }

    public void clear() {
        requestsObserver.clear();
        deliveryAddress.clear();
    }
}
