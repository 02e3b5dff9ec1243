/*
 * Room entity with one row per order, keyed by flowOrderId. The other fields are nullable strings,
 * read back through the plain getters.
 */
package app.network.core.bean;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A paid Google Play order with its signed receipt, as sent to the receipt check. */
@Entity
public class PurchaseRecord {
    @PrimaryKey
    @NonNull
    public String flowOrderId = "";
    public String sdkOrderId;
    public String token;
    public String productId;
    public String originalJson;
    public String signature;

    @NonNull
    public String getFlowOrderId() { return flowOrderId; }
    public String getSdkOrderId() { return sdkOrderId; }
    public String getToken() { return token; }
    public String getProductId() { return productId; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}
