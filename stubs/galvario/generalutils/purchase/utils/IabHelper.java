// Stand-in for the in-app billing helper IabHelper (Google Play In-app Billing v3 sample code).
// There is no store here: set-up succeeds, the inventory owns nothing and every purchase flow ends
// unpaid with a failure result. Only a test's own call to setPurchasedForTest makes a product
// bought: its flow then succeeds with that product and the flow's payload, the inventory owns it,
// and consuming it succeeds (after which it is no longer owned). Listeners are called on the main
// thread, after the call that started the operation has returned, as the real helper does.
package galvario.generalutils.purchase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final String TAG = "IabHelper";
    /** Products a test has made bought, and the payload of the flow that bought each. */
    private static final Set<String> purchasedForTest = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;
    private OnIabPurchaseFinishedListener pendingListener;
    private String pendingSku, pendingPayload;
    private int pendingRequestCode;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test hook: makes the product bought, so its next purchase flow succeeds. */
    public static synchronized void setPurchasedForTest(String sku) {
        purchasedForTest.add(sku);
    }

    /** Test hook: nothing is bought any more. */
    public static synchronized void clearPurchasesForTest() {
        purchasedForTest.clear();
    }

    private static synchronized boolean isPurchased(String sku) {
        return purchasedForTest.contains(sku);
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String message) {
        if (debugLog) Log.d(TAG, message);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                logDebug("Setup finished.");
                if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /** @throws IllegalStateException before set-up has finished */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (String sku : purchasedForTest) inventory.addPurchase(new Purchase(sku, ""));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                logDebug("Inventory query finished.");
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Starts a purchase; no store screen opens, so the flow ends on its own right after this call.
     *
     * @throws IllegalStateException before set-up has finished
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        logDebug("Launching purchase flow for " + sku);
        pendingListener = listener;
        pendingSku = sku;
        pendingPayload = extraData;
        pendingRequestCode = requestCode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishPurchaseFlow();
            }
        });
    }

    /** Ends the pending purchase flow when the result is its own; returns whether it was. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) return false;
        finishPurchaseFlow();
        return true;
    }

    private void finishPurchaseFlow() {
        if (pendingListener == null) return;
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        if (isPurchased(pendingSku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(pendingSku, pendingPayload));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "Purchase not paid: no store here"), null);
        }
    }

    /** Consuming a bought product succeeds and makes it no longer owned; otherwise it fails. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final boolean owned;
        synchronized (IabHelper.class) {
            owned = purchasedForTest.remove(purchase.getSku());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }
}
