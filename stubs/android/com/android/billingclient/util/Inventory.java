// Stand-in for the billing helper's inventory (see IabHelper): the store's answer for an unpaid
// user, so it holds no product details and no purchase.
package com.android.billingclient.util;

public class Inventory {
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
