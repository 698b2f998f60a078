/*
 * Marker interface for the delivery-options model, extending the simple-object model interface
 * without members.
 */
package me.ralverex.ralverex.features.checkout.model;

import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelInterface;

public interface DeliveryOptionsByMerchantsDatabaseModelInterface extends SimpleObjectDatabaseModelInterface {
}
