/*
 * Creates a server-side order for an in-game purchase from the price, game order id, product, pay
 * type and the player's account data. Account, openId, token and registerType are inherited fields
 * that this class only sets. A successful reply is handed, together with this request, to
 * FacebookLoginHelper.handleOrderCreated. Any failure is forwarded unchanged to
 * PayRouter.notifyPayFailure.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.open.OrderInfo;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.activity.FacebookLoginHelper;
import com.fenrevo.paysdk.pay.PayRouter;
import com.fenrevo.paysdk.util.AppLog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class PlaceOrderRequest extends BasePost {
    private static String logTag = "PayPlaceOrderPost";
    public int price = 0;
    public String gameOrderId = "";
    public String extension = "";

    public int payType = 0;
    public String productId = "";
    public String productName = "";
    /**
     * Set through setOrderInfo, but not read by addParams.
     */
    public OrderInfo orderInfo = null;

    public PlaceOrderRequest() {
        baseRequest = new PlaceOrderCallback();
        url = ApiUrls.getGenerateOrderUrl();
    }

    public PlaceOrderRequest setAccount(String account) {
        // account, registerType, openId and token are inherited from BasePost; the setters here
        // only give them a chained form.
        this.account = account;
        return this;
    }

    public PlaceOrderRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public PlaceOrderRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public PlaceOrderRequest setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public PlaceOrderRequest setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        return this;
    }

    public PlaceOrderRequest setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> params) {
        // Integer fields are sent as decimal text, so a price left at its default goes out as "0".
        // openId and token are not put into the map here.
        params.put("price", String.valueOf(price));
        params.put("game_orderId", gameOrderId);
        params.put("extension", extension);
        params.put("pay_type", String.valueOf(payType));
        params.put("product_id", productId);
        params.put("account", account);
        params.put("product_name", productName);
        params.put("register_type", String.valueOf(registerType));
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> required) {
        // openid, token and UID are required even though addParams does not add them. product_name
        // is sent but is not in the required list.
        required.add("account");
        required.add("openid");
        required.add("token");
        required.add("register_type");
        required.add("UID");
        required.add("price");
        required.add("game_orderId");
        required.add("extension");
        required.add("pay_type");
        required.add("product_id");
        return super.checkRequiredParams(params, required);
    }

    public PlaceOrderRequest setPrice(int price) {
        this.price = price;
        return this;
    }

    public PlaceOrderRequest setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
        return this;
    }

    public PlaceOrderRequest setSessionToken(String sessionToken) {
        // The session token goes into the inherited token field checked as "token".
        this.token = sessionToken;
        return this;
    }

    public PlaceOrderRequest setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public PlaceOrderRequest setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    private static class PlaceOrderCallback extends BaseRequest {
        @Override
        protected void onSuccess(Context context, JSONObject data) {
            AppLog.logWarn(logTag, "PayPlaceOrderReqest success:" + data);
            // The request and the raw reply are handed over whole, so the follow-up step reads the
            // order fields from the request itself.
            FacebookLoginHelper.getInstance().handleOrderCreated((PlaceOrderRequest) getPost(), context,data);

        }

        @Override
        protected void onFailure(Context context, int errCode, String errMsg) {
            // Every failure code is forwarded as-is; this class does not treat any code on its
            // own.
            PayRouter.getInstance().notifyPayFailure(errCode,errMsg);
        }
        @Override
        protected boolean interceptError(Context context,int errCode, String errMsg) {
            PlaceOrderRequest post = (PlaceOrderRequest) getPost();
            // Always false, leaving every error to onFailure.
            return false;
        }
    }
}
