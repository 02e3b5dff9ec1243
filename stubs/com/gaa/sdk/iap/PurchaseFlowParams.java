// Stand-in for the ONE store IAP SDK (not served by any registry): only the calls this SDK makes.
package com.gaa.sdk.iap;

/** What to buy: PurchaseFlowParams.newBuilder().setProductId(..)...build(). */
public class PurchaseFlowParams {
    private String productId;
    private String productType;
    private String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static class Builder {
        private final PurchaseFlowParams params = new PurchaseFlowParams();

        public Builder setProductId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        /** Not kept: nothing here reads it (as with setGameUserId and setPromotionApplicable). */
        public Builder setProductName(String productName) {
            return this;
        }

        /**
         * Ignored, like setProductName; the real builder keeps the game user id and the promotion
         * flag and sends them with the purchase request.
         */
        public Builder setGameUserId(String gameUserId) {
            return this;
        }

        public Builder setPromotionApplicable(boolean promotionApplicable) {
            return this;
        }

        public PurchaseFlowParams build() {
            return params;
        }
    }
}
