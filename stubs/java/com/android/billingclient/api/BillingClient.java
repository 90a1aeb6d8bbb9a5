// Stands in for Google Play Billing's BillingClient: an unpaid Play service in this process.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /* The purchase token the next flow ends in; null: the user cancels it */
    private static volatile String sNextPurchaseToken = null;

    /* Purchases made in this process and not yet consumed, as the Play service keeps them */
    private static final List<Purchase> sOwned = Collections.synchronizedList(new ArrayList<Purchase>());

    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests: the next launchBillingFlow ends in a purchase with this token (null clears). */
    public static void setNextPurchaseToken(String purchaseToken) {
        sNextPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always succeeds on the next main-looper turn, with no Play service that could fail or
     * disconnect, unlike Play Billing.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Every requested SKU comes back with only productId and type, no price or title; Play Billing
     * returns only products set up for the app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * No purchase screen is shown. The outcome comes from setNextPurchaseToken, used once, and an
     * unset token acts as the user cancelling.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = sNextPurchaseToken;
        sNextPurchaseToken = null;
        if (token == null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase"), null);
                }
            });
            return new BillingResult(BillingResponseCode.OK, "");
        }

        final Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", params.getSkuDetails().getSku());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            String originalJson = json.toString();
            purchase = new Purchase(originalJson, sign(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sOwned.add(purchase);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        Purchase consumed = null;
        synchronized (sOwned) {
            for (Purchase purchase : sOwned) {
                if (purchase.getPurchaseToken().equals(token)) {
                    consumed = purchase;
                    break;
                }
            }
            sOwned.remove(consumed);
        }
        final BillingResult result = consumed != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    /**
     * skuType is ignored and every unconsumed purchase comes back, where Play Billing filters by
     * type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases;
        synchronized (sOwned) {
            purchases = new ArrayList<>(sOwned);
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /* The service's signature of a purchase: the SHA-256 of its JSON, in Base64 (not an RSA signature) */
    private static String sign(String originalJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * There are no checks here; Play Billing's build() throws when no listener is set or
         * enablePendingPurchases() was not called.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
