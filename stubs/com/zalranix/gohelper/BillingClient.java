// Stand-in for the Play Billing client interface: only the members the app calls.
package com.zalranix.gohelper;

import android.app.Activity;

import java.util.List;

public interface BillingClient {

    boolean isReady();

    void startConnection(SetupFinishedListener listener);

    int launchBillingFlow(Activity activity, BillingFlowParams params);

    PurchasesResult queryPurchases(String skuType);

    /**
     * Only three response codes exist here; Play Billing's BillingResponse also defines others,
     * such as SERVICE_UNAVAILABLE and ITEM_ALREADY_OWNED.
     */
    final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponse() {
        }
    }

    final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
