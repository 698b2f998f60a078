/*
 * Binds the DeliveryOptionsByMerchants type to a table of the same name through the cached,
 * asynchronous simple-object database base class.
 */
package me.ralverex.ralverex.features.checkout.model;

import me.ralverex.ralverex.features.checkout.model.dto.DeliveryOptionsByMerchants;
import me.ralverex.ralverex.features.common.model.SimpleObjectDatabaseModelCachedAsync;

public class DeliveryOptionsByMerchantsDatabaseModel extends SimpleObjectDatabaseModelCachedAsync implements DeliveryOptionsByMerchantsDatabaseModelInterface {
    public DeliveryOptionsByMerchantsDatabaseModel() {
        super(DeliveryOptionsByMerchants.class);
    }

    @Override
    protected String getTableName() {
        // Table name used to store these objects.
        return "DeliveryOptionsByMerchants";
    }
}
