/*
 * Reports a completed Google purchase to the server by sending the purchase data, its signature
 * and the order id to the Google pay URL. The caller fills the request through chained setters.
 * The nested callback reads the request back through getPost() and uses its payType to notify
 * PayRouter on the UI thread. The outcome is always reported to PayRouter, either as a finished
 * purchase or as a failure.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.pay.PayRouter;
import com.fenrevo.paysdk.util.AppLog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class GooglePurchaseRequest  extends BasePost {
    /**
     * Static so that the static nested callback can log under the same tag.
     */
    private static String logTag = "PayPurhcaseGooglePost";

    public String dataSignature = "";
    public String purchaseData = "";
    public int    payType = 0;
    public String orderId = "";

    public GooglePurchaseRequest()
    {
        // Each request is paired with its own callback instance and endpoint at construction, so
        // every setter only has to fill fields.
        baseRequest = new GooglePurchaseCallback();
        url = ApiUrls.getGooglePayUrl();
    }

    public GooglePurchaseRequest setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
        return this;
    }

    public GooglePurchaseRequest setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public GooglePurchaseRequest setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }
    @Override
    protected Map<String, String> addParams(Map<String, String> params) {
        params.put("purchase_data", purchaseData);
        params.put("data_signature", dataSignature);
        params.put("order_id", orderId);
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> required) {
        required.add("purchase_data");
        required.add("data_signature");
        required.add("order_id");
        return super.checkRequiredParams(params, required);
    }

    public GooglePurchaseRequest setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    /**
     * Static, so it holds no reference to the outer request and reaches it only through getPost().
     */
    private static class GooglePurchaseCallback extends BaseRequest {
        @Override
        protected void onSuccess(final Context context, JSONObject data) {
            AppLog.logWarn(logTag, "PayPlaceOrderReqest success:" + data);
            final GooglePurchaseRequest request = (GooglePurchaseRequest) getPost();
            // Both outcomes are posted to the UI thread of the context held by FentezoApiFactory,
            // so PayRouter listeners run on that thread.
            FentezoApiFactory.getInstance().getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayRouter.getInstance().notifyPurchaseFinished(request.payType);
                }
            });
        }

        @Override
        protected void onFailure(final Context context, final int errCode, final String errMsg) {
            final GooglePurchaseRequest request = (GooglePurchaseRequest) getPost();
            FentezoApiFactory.getInstance().getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-negative code still counts as a finished purchase, so errCode 0
                    // reports success with the request's payType, while -1 reaches
                    // notifyPayFailure with the code and message.
                    if(errCode >=0)
                    PayRouter.getInstance().notifyPurchaseFinished(request.payType);
                    else
                        PayRouter.getInstance().notifyPayFailure(errCode,errMsg);
                }
            });
        }

        @Override
        protected boolean interceptError(Context context,int errCode, String errMsg) {
            // Always false, so no error is handled here before onFailure's routing.
            return false;
        }
    }
}
