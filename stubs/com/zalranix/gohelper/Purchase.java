// Stand-in for the Play Billing purchase record: just its SKU.
package com.zalranix.gohelper;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
