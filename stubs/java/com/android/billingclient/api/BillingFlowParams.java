// Stands in for Google Play Billing's BillingFlowParams.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private final SkuDetails mSkuDetails;
    private final String mObfuscatedAccountId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId) {
        mSkuDetails = skuDetails;
        mObfuscatedAccountId = obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    String getObfuscatedAccountId() {
        return mObfuscatedAccountId;
    }

    public static final class Builder {
        private SkuDetails mSkuDetails;
        private String mObfuscatedAccountId;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            mObfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * Builds even with no SkuDetails set, unlike Play Billing, whose build throws
         * IllegalArgumentException then.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails, mObfuscatedAccountId);
        }
    }
}
