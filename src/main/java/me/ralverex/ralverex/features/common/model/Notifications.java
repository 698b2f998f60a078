/*
 * Issues a notification send request of a given type for a user, carrying this device's registered
 * token; two helpers fix the type code for delivery-address and checkout events.
 */
package me.ralverex.ralverex.features.common.model;

import me.ralverex.ralverex.App;

public class Notifications
{
    private final DeviceToken deviceToken;

    public Notifications()
    {
        deviceToken = App.getInjector().getDeviceToken();
    }

    public void requestNotificationSend(String typeCode, long userId)
    {
        String deviceToken = this.deviceToken.getCurrentRegisteredDeviceToken();
        // Without a registered token nothing is sent and the call returns silently.
        if (deviceToken == null)
        {
            return;
        }
        NotificationSendRequest notificationSendRequest = new NotificationSendRequest();
        notificationSendRequest.requestNotificationSend(typeCode, userId, deviceToken);
    }

    public void requestNotificationSendForDeliveryAddress(long userId)
    {
        requestNotificationSend("wd_delivery_address", userId);
    }

    public void requestNotificationSendForCheckout(long userId)
    {
        requestNotificationSend("wd_checkout", userId);
    }
}
