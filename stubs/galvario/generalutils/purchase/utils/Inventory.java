// Stand-in for the in-app billing helper's Inventory (Google Play In-app Billing v3 sample code):
// the products the user owns, by SKU.
package galvario.generalutils.purchase.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** The owned product with this SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
