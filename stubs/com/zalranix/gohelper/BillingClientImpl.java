// Stand-in for the Play Billing client implementation. It answers unpaid: the connection
// succeeds, no purchases are owned, and the purchase flow cannot pay. Only a test's own call to
// addOwnedPurchase can make a purchase appear.
package com.zalranix.gohelper;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClientImpl implements BillingClient {

    // Owned purchases; nothing in the app fills this.
    private static final List<Purchase> OWNED = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /** For a test's own call only: makes a purchase appear as owned. */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        OWNED.add(purchase);
    }

    /** For a test's own call only: forgets every owned purchase. */
    public static synchronized void clearOwnedPurchases() {
        OWNED.clear();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(SetupFinishedListener listener) {
        ready = true;
        if (listener != null) {
            listener.onSetupFinished(BillingResponse.OK);
        }
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No payment is possible here; nothing is bought.
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    @Override
    public PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClientImpl.class) {
            return new PurchasesResult(BillingResponse.OK, new ArrayList<>(OWNED));
        }
    }
}
