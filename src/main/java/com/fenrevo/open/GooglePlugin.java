/*
 * Bridges an activity to Google Sign-In, Google Play Billing and the Play in-app review flow. A
 * payment runs from toPay through a SKU details query to pay, which launches the billing flow.
 * Play then calls onPurchasesUpdated, and payPurchasePost reports each purchase to the server and
 * records it as unconsumed. A later call to payPurchaseFinsh consumes the purchase held in
 * mNowPurchase and notifies PayRouter. checkToPay and queryPayOrder re-report owned purchases that
 * were never consumed, on background threads. Interactive and silent sign-in results both end in
 * handleSignInResult.
 */
package com.fenrevo.open;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.fenrevo.paysdk.account.GooglePurchaseRequest;
import com.fenrevo.paysdk.activity.LoginManager2;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.pay.PayRouter;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as the billing client's purchase listener, so every purchase result for this client arrives
 * in onPurchasesUpdated.
 */
public class GooglePlugin implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePlugin";
    /**
     * Set by each constructor call to the newest instance; the sign-in, progress and toast code
     * reads mActivity through it, so it uses the newest instance's activity.
     */
    private static GooglePlugin sInstance;
    private Activity mActivity;
    private int RC_SIGN_IN = 10001;
    /* Google登录客户端 */
    private GoogleSignInClient mGoogleSignInClient;

    /* Product ids whose purchase was reported to the server but not yet consumed */
    private Map<String, Boolean> unconsumedProductIds = new HashMap<>();

    /**
     * Holds one purchase at a time: each payPurchasePost call replaces it, payPurchaseFinsh
     * consumes its token, and a successful consume sets it back to null.
     */
    private Purchase mNowPurchase = null;


    /**
     * Created on the UI thread by showProgress when a sign-in starts, and dismissed by
     * hideProgress once the sign-in result comes back.
     */
    private ProgressDialog progressDialog;

    /**
     * 构造方法
     *
     * @param activity 主Activity
     */
    public GooglePlugin(Activity activity) {
        mActivity = activity;
        sInstance = this;

        // When no Google id is configured, the sign-in client stays unset and only billing is set
        // up.
        String google_id = FentezoSettings.getInstance().getGoogleId(activity);

        if(google_id != null) {
            // Configure Google Sign In
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(google_id)
                    .requestEmail()
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(sInstance.mActivity, gso);
        }else
        {
            AppLog.logError(TAG, "没有google id");
        }

        // The Play Billing library requires pending purchases to be enabled before the client can
        // be built.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Connecting is asynchronous; the outcome arrives in billingClientStateListener, and toPay
        // starts it again whenever the client is not ready.
        billingClient.startConnection(billingClientStateListener);

    }

    private BillingClient billingClient;

    /**
     * True only after a setup callback with response OK and false again after a disconnect;
     * queryPayOrder reads it to decide whether to query now or wait.
     */
    private boolean mIsConnectedIAP = false;
    /**
     * Product ids waiting for queryPayOrder's purchase check; they are kept when the client is not
     * connected yet, replayed after setup succeeds, and cleared when the background query
     * finishes.
     */
    private ArrayList<String> tmpProductIdList = null;

    /**
     * Shared by the constructor and by toPay's reconnect, so any successful setup also runs a
     * pending queryPayOrder.
     */
    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {

        /**
         * google支付初始化失败
         */
        @Override
        public void onBillingServiceDisconnected() {
            AppLog.logWarn(TAG, "onBillingServiceDisconnected: 初始化google pay失败");
            mIsConnectedIAP = false;
        }


        /**
         * google支付初始化成功
         * @param billingResult 初始化结果
         */
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult != null) {
                AppLog.logWarn(TAG, "onBillingSetupFinished getResponseCode：" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    mIsConnectedIAP = true;

                    // Replays a queryPayOrder call made before the connection was ready.
                    if (tmpProductIdList != null) {
                        queryPayOrder(tmpProductIdList);
                    }
                }
            } else {
                AppLog.logWarn(TAG, "onBillingSetupFinished: 初始化google pay 成功是成功了取返回值异常");
            }
        }
    };


    /**
     * 刷新ID Token
     */
    public void refreshIdToken() {
        // Attempt silent sign in
        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener(sInstance.mActivity, new com.google.android.gms.tasks.OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        // A silent sign-in result takes the same path as the interactive one, so
                        // the refreshed token also goes to loginOrBindThirdParty.
                        handleSignInResult(task);
                    }
                });
    }

    /**
     * 处理login操作
     */
    public void signIn(Activity activity) {
        // The request code is matched again in onActivityResult, which delivers the result to
        // handleSignInResult.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code checked again in onActivityResult
        activity.startActivityForResult(signInIntent, Constant.ACT_REQ_CODE_GP_LOGIN);

        // The dialog stays up until onActivityResult receives this request code.
        showProgress(activity);
    }

    /**
     * 处理logout操作
     */
    public void signOut() {
        // The completion listener is empty, so the sign-out result is not reported anywhere.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(sInstance.mActivity, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * 解除认证
     */
    public void revokeAccess() {
        // As with signOut, the result of revoking access is ignored.
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(sInstance.mActivity, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * Returns true only for the Google login request code, after handling it, so the caller can
     * stop dispatching; any other code returns false untouched.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constant.ACT_REQ_CODE_GP_LOGIN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            hideProgress();
            return true;
        }
        return false;
    }

    /**
     * GoogleSignInOptions callback
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the task failed, so a failed sign-in goes
            // straight to the catch and never reaches the login callback.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String id = account.getId();
            String idToken = account.getIdToken();
            String email = account.getEmail();
            // Hands the account id, ID token and email to the login callback under the Google user
            // type.
            LoginManager2.getInstance().callback.loginOrBindThirdParty(Constant.MCH_USER_TYPE_GP, id, idToken, email);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "handleSignInResult:error", e);
            // Shows the status code and message to the user, because no failure callback is made
            // here.
            Toast.makeText(
                    sInstance.mActivity, "SignIn Fail Code:" + e.getStatusCode() + "," + e.getMessage(),
                    Toast.LENGTH_LONG
            ).show();
        }
    }


    private void showProgress(final Activity context) {
        // Dialog work is posted to the UI thread; the early return keeps a second dialog from
        // opening while one is showing.
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }

                // Uses the activity passed by the caller as the dialog context, not mActivity.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Server connection...");
                progressDialog.show();
            }
        });
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The review flow launches only when requestReviewFlow succeeds; on failure the listener is
     * never called, because it is attached only to the launch task.
     */
    public void goToComment(final Activity activity, final OnCompleteListener<Void> listener) {
        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        com.google.android.play.core.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    com.google.android.play.core.tasks.Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(listener);
                }
            }
        });
    }


    /**
     * Returns false when the client is not ready, after restarting the connection, so the caller
     * must try again. Returns true once the SKU query has started; success or failure then arrives
     * later through PayRouter.
     */
    public boolean toPay(final OrderInfo orderInfo) {
        if (!billingClient.isReady()) {
            billingClient.startConnection(billingClientStateListener);
            return false;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(orderInfo.getProductId());

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queries one in-app product, the order's product id.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        Log.e(TAG, "onSkuDetailsResponse code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , skuDetailsList = " + skuDetailsList);
                        // Process the result.
                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            PayRouter.getInstance().notifyPayFailure(-3, "querry sku list is empty");
                            return;
                        }

                        SkuDetails skuDetails = null;
                        // The SKU list is searched for an exact product id match; if none is
                        // found, the failure is also reported with code -3.
                        for (SkuDetails sku : skuDetailsList) {
                            Log.e(TAG, "onSkuDetailsResponse skuDetails = " + sku.toString());
                            if (orderInfo.getProductId().equals(sku.getSku())) {
                                skuDetails = sku;
                                break;
                            }
                        }
                        if (skuDetails == null) {
                            PayRouter.getInstance().notifyPayFailure(-3, "product querry sku is null");
                            return;
                        }

                        // Passes the SDK order id on, so it travels with the purchase.
                        pay(skuDetails, orderInfo.getSdkOrderId());
                    }

                }
        );
        return true;
    }

    private void pay(SkuDetails skuDetails, String orderId) {
        // The order id goes into the account id field of the flow params; payPurchasePost reads it
        // back from the purchase's AccountIdentifiers and sends it as the order id.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(orderId)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, flowParams);
        // Only the launch response code is logged; the purchase outcome arrives in
        // onPurchasesUpdated.
        AppLog.logWarn(TAG, "toPay code:" + billingResult.getResponseCode());
    }


    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.e(TAG, "onPurchasesUpdated code = " + result.getResponseCode() + " ,  msg = " + result.getDebugMessage());
        // On OK, every purchase in the list is reported to the server. ITEM_ALREADY_OWNED produces
        // no callback at all, and every other code is reported with -7, using a separate message
        // when the user cancelled.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                payPurchasePost(purchase);
            }
        } else if (result.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                PayRouter.getInstance().notifyPayFailure(-7, "user canceled");
            } else {
                PayRouter.getInstance().notifyPayFailure(-7, "google pay failured");
            }
        }
    }

    /**
     * Must run after payPurchasePost, because it consumes the token of mNowPurchase.
     */
    public void payPurchaseFinsh() {
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                Log.e(TAG, "onConsumeResponse code = " + result.getResponseCode() + " ,  msg = " + result.getDebugMessage() + " , purchaseToken = " + purchaseToken);

                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Dropping the SKU from the unconsumed map lets checkToPay allow a new
                    // purchase of that product, and success is reported only after the consume.
                    unconsumedProductIds.remove(mNowPurchase.getSku());
                    mNowPurchase = null;
                    AppLog.logDebug(TAG, "[支付流程]:订单消耗完成");
                    PayRouter.getInstance().notifyPaySuccess();

                } else {
                    // The failure text is looked up by resource name, and the consume error code
                    // is reported.
                    String consumeFailedMessage = mActivity.getString(
                            ResourceUtil.getResourceId(
                                    mActivity,
                                    "string",
                                    "PAYMENT_CAN_NOT_BE_CONSUME")
                    );
                    PayRouter.getInstance().notifyPayFailure(OrderInfo.PayCallback.PAY_STAT_CONSUME_ERROR, consumeFailedMessage);

                }

            }

        };

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(mNowPurchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * State is recorded before the server request: mNowPurchase is set for payPurchaseFinsh, and
     * the SKU is marked unconsumed for checkToPay.
     */
    public void payPurchasePost(Purchase purchase) {

        AppLog.logWarn(TAG, "productId:" + purchase.getSku());

        AppLog.logDebug(TAG, "[支付流程]:上报服务端支付成功");

        this.mNowPurchase = purchase;
        unconsumedProductIds.put(purchase.getSku(), true);

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // requireNonNull throws NullPointerException when the purchase carries no account
        // identifiers.
        String obfuscatedAccountId = Objects.requireNonNull(accountIdentifiers).getObfuscatedAccountId();


        GooglePurchaseRequest googlePurchaseRequest = new GooglePurchaseRequest();
        // Sends the original purchase JSON and its signature, with the order id read back from the
        // account identifiers.
        googlePurchaseRequest.setPurchaseData(purchase.getOriginalJson())
                .setDataSignature(purchase.getSignature())
                .setOrderId(obfuscatedAccountId)
                .setPayType(Constant.PAY_TYPE_GOOGLE_PAY);
        googlePurchaseRequest.send(FentezoApiFactory.getInstance().getContext());
    }

    /**
     * Returns true when the product has no unconsumed record. Otherwise it returns false and
     * re-reports the owned purchase on a background thread. For example, if "coin_100" was
     * reported but not consumed, checkToPay("coin_100") returns false and posts that purchase
     * again.
     */
    public boolean checkToPay(final String productId) {
        if (unconsumedProductIds.containsKey(productId)) {
            AppLog.logDebug(TAG, "[支付流程]:该商品id上次掉单,需要补单处理");

            // Re-report an owned but unconsumed purchase of this product
            Thread tQueryPay = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Queries owned in-app purchases off the calling thread; when the list is
                    // null, nothing is re-reported.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> purchases = purchasesResult.getPurchasesList();

                    if (purchases == null) return;

                    Iterator<Purchase> iterator = purchases.iterator();
                    while (iterator.hasNext()) {
                        Purchase purchase = iterator.next();

                        // Only the first owned purchase with a matching SKU is re-posted.
                        if (purchase.getSku().equals(productId)) {
                            payPurchasePost(purchase);
                            return;
                        }
                    }
                }

            });
            tQueryPay.start();
            return false;
        }
        return true;
    }

    /**
     * The list is stored before the connection check, so a call made too early is replayed by
     * onBillingSetupFinished.
     */
    public void queryPayOrder(ArrayList<String> productIdList) {
        tmpProductIdList = productIdList;

        if (!mIsConnectedIAP)
            return;

        Thread tQueryPay = new Thread(new Runnable() {
            @Override
            public void run() {
                if (tmpProductIdList == null)
                    return;

                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                List<Purchase> purchases = purchasesResult.getPurchasesList();

                // For each requested id, at most the first matching owned purchase is reported.
                // With ids ["a","b"] and owned purchases for "b" only, exactly one report is sent,
                // for "b".
                for (String productId : tmpProductIdList) {
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {

                            if (purchase.getSku().equals(productId)) {
                                payPurchasePost(purchase);
                                break;
                            }

                        }
                    }
                }
                // Clearing the list stops a later setup callback from querying the same ids again.
                tmpProductIdList = null;
            }
        });

        tQueryPay.start();
    }

}
