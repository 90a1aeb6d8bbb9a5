// Stands in for Google Play Billing's Purchase.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    /**
     * Reads only purchaseToken, while Play Billing's getPurchaseToken reads a token field first
     * and falls back to purchaseToken.
     */
    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String obfuscatedAccountId = mParsedJson.optString("obfuscatedAccountId", null);
        if (obfuscatedAccountId == null) {
            return null;
        }
        return new AccountIdentifiers(obfuscatedAccountId);
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchaseList;

        PurchasesResult(List<Purchase> purchaseList) {
            mPurchaseList = purchaseList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
