// Stand-in for the Play Billing purchases-updated callback.
package com.zalranix.gohelper;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
}
