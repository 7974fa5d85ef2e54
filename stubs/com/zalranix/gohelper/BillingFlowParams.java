// Stand-in for the Play Billing purchase-flow parameters: SKU and SKU type.
package com.zalranix.gohelper;

/**
 * Unlike Play Billing's class, this stub has no getSku or getSkuType.
 */
public class BillingFlowParams {
    private final String sku;
    private final String type;

    private BillingFlowParams(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String type;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, type);
        }
    }
}
