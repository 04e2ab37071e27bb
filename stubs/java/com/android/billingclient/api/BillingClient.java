// Stand-in for Play Billing's BillingClient, 2.x shape (not the real library). No store behind it,
// and by default it answers unpaid: setup OK, SkuDetails for the requested skus (price
// "$0.99"), launchBillingFlow OK but the purchase listener is told USER_CANCELED,
// queryPurchases returns none. Only tests may call setPaidForTests(true): launchBillingFlow then
// reports a PURCHASED Purchase, which queryPurchases returns until it is consumed or acknowledged.
// Listeners are called on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /**
     * Only three codes are defined here, while the real BillingResponseCode also has codes such as
     * FEATURE_NOT_SUPPORTED and SERVICE_DISCONNECTED.
     */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Purchase tokens consumed or acknowledged, in order. */
    public static final List<String> consumedTokens = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<Purchase, String> owned = new LinkedHashMap<>(); // purchase -> sku type
    private static boolean paid;
    private static int orders;

    /** Test hook, for code among the tests only: true makes launchBillingFlow's purchase paid. */
    public static void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * There are no checks here, while the real build() throws when no purchases listener is
         * set or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener l) {
        post(() -> {
            ready = true;
            l.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /**
     * Answers OK for any feature and any client state, while the real call can answer
     * FEATURE_NOT_SUPPORTED or SERVICE_DISCONNECTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> list = new ArrayList<>();
        // One detail per requested sku at a fixed price, ready or not, while the real client
        // returns only skus defined in the store.
        for (String sku : params.skus)
            list.add(new SkuDetails(sku, params.type, "$0.99"));
        post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        int n = ++orders;
        final Purchase p;
        try {
            p = new Purchase(new JSONObject().put("orderId", "GPA.TEST-" + n)
                    .put("packageName", context.getPackageName()).put("productId", params.skuDetails.getSku())
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", "test-token-" + n).put("developerPayload", "")
                    .put("acknowledged", false).toString(), "test-signature-" + n);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (owned) {
            owned.put(p, params.skuDetails.getType());
        }
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(p)));
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Map.Entry<Purchase, String> e : owned.entrySet())
                if (skuType.equals(e.getValue()))
                    list.add(e.getKey());
        }
        return new Purchase.PurchasesResult(list);
    }

    private static void settle(String token) {
        consumedTokens.add(token);
        synchronized (owned) {
            owned.keySet().removeIf(p -> p.getPurchaseToken().equals(token));
        }
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        settle(params.purchaseToken);
        post(() -> l.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        // Acknowledging takes the purchase out of queryPurchases here, whereas the real library
        // keeps an acknowledged purchase owned.
        settle(params.purchaseToken);
        post(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }
}
