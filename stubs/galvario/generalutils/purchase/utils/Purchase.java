// Stand-in for the in-app billing helper's Purchase (Google Play In-app Billing v3 sample code):
// a bought product and the developer payload its purchase flow was given.
package galvario.generalutils.purchase.utils;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(sku: " + sku + ", payload: " + developerPayload + ")";
    }
}
