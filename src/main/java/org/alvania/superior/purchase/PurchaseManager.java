/*
 * Contract for starting the purchase of an SKU item and for restoring purchases.
 */
package org.alvania.superior.purchase;

import org.alvania.superior.billing.SKU;

public interface PurchaseManager {
    public void executePurchase(SKU.Item item);
    public void restorePurchases();
}
