/*
 * Routes payments to the Google Play plugin and keeps each product's price per pay type.
 * parseProductList fills the price table from a JSON list and asks the plugin for pending orders
 * of products that have a Google Pay price. placeOrder then reads that table to price an order
 * before sending a PlaceOrderRequest, and startPay opens the plugin's payment UI. Results come
 * back through notifyPaySuccess and notifyPayFailure, which call the stored PayCallback and close
 * TransparencyActivity. The table and the callback live in one lazily created instance, so they
 * must be set before orders carry real prices and before results reach the game.
 */
package com.fenrevo.paysdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrevo.open.OrderInfo;
import com.fenrevo.paysdk.GooglePayManager;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.account.PlaceOrderRequest;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRouter {
    public static String logTag = "FentezoPay";
    private static PayRouter instance;
    /**
     * Maps productId to a map from pay type code to price; only parseProductList fills it.
     */
    private Map<String, Map<Integer, Integer>> priceTable = new HashMap<>();

    public static PayRouter getInstance() {
        // Created on first use; every later call returns the same instance.
        if (instance == null)
            instance = new PayRouter();
        return instance;
    }

    // 回调
    private OrderInfo.PayCallback payCallback = null;

    public void attachActivity(Activity activity) {
    }

    public void setPayCallback(OrderInfo.PayCallback callback) {
        this.payCallback = callback;
    }

    /**
     * 解析商品价格列表
     */
    public void parseProductList(String jsonStr) {
        try {

            // The old table is cleared first, so a JSONException partway through leaves only the
            // products parsed before it and skips the pending-order query.
            priceTable.clear();

            JSONArray array = new JSONArray(jsonStr);
            ArrayList<String> googlepayProducts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                String productId = product.getString("productId");
                Map<Integer, Integer> prices = new HashMap<>();

                JSONObject productPrices = product.getJSONObject("prices");
                Iterator<String> ite = productPrices.keys();
                boolean exitGooglePay = false;
                while (ite.hasNext()) {
                    String key = ite.next();
                    // Keys other than "googlepay" map to 0, are logged and are skipped.
                    int payType = toPayTypeCode(key);
                    if (payType == 0) {
                        AppLog.logError(logTag, "initProductList 处理 productId:" + productId + ",收到的prices 类型:" + key + "无法辨认");
                        continue;
                    }
                    int price = productPrices.getInt(key);
                    prices.put(payType, price);

                    if (payType == Constant.PAY_TYPE_GOOGLE_PAY) {
                        exitGooglePay = true;
                    }
                }
                // A product whose keys are all unknown is still stored with an empty price map, so
                // getPrice returns 0 for it.
                priceTable.put(productId, prices);
                if (exitGooglePay) {
                    googlepayProducts.add(productId);
                }
            }
            // Example: [{"productId":"p1","prices":{"googlepay":99,"x":5}}] stores p1 -> {Google
            // Pay: 99}, drops x, and queries pending orders for [p1].
            if (googlepayProducts.size() > 0) {
                queryPendingOrders(toPayTypeName(Constant.PAY_TYPE_GOOGLE_PAY), googlepayProducts);
            }
        } catch (JSONException e) {
            AppLog.logError(logTag, "initProductList failed");
            e.printStackTrace();
        }
    }

    /**
     * 调起对应支付方式的支付，失败时回调支付失败
     */
    public void startPay(Activity activity, int payType, OrderInfo orderInfo, NoOpCallback callback) {
        if (payType == Constant.PAY_TYPE_GOOGLE_PAY) {
            // Only Google Pay is handled; for other pay types nothing happens and no failure is
            // reported. When the plugin's toPay returns false, failure code -3 is reported with
            // the PAY_SHOW_UI_FAILED text.
            if (!GooglePayManager.getInstance().getGooglePlugin().toPay(orderInfo)) {
                String message = activity.getString(ResourceUtil.getResourceId(activity, "string", "PAY_SHOW_UI_FAILED"));
                getInstance().notifyPayFailure(-3, message);
            }
        }
    }


    //向服务端下单
    public boolean placeOrder(Activity activity, int payType, OrderInfo orderInfo) {
        if (payType == Constant.PAY_TYPE_GOOGLE_PAY) {
            //获取价格
            orderInfo.setPrice(getInstance().getPrice(orderInfo.getProductId(), payType));
            // When checkToPay refuses, no request is sent, yet the method still returns true
            // below.
            if (GooglePayManager.getInstance().getGooglePlugin().checkToPay(orderInfo.getProductId())) {
                AppLog.logDebug(logTag, "[支付流程]:向服务端要求下单google支付");
                PlaceOrderRequest request = new PlaceOrderRequest();
                request.setOpenId(LoginSession.getInstance().channelGameInfo.getUserId())
                        .setAccount(LoginSession.getInstance().channelGameInfo.getAccount())
                        .setSessionToken(LoginSession.getInstance().channelGameInfo.getToken())
                        .setPrice(orderInfo.getPrice())
                        .setGameOrderId(orderInfo.getGameOrderId())
                        .setExtension(orderInfo.getCallbackInfo())
                        .setPayType(Constant.PAY_TYPE_GOOGLE_PAY)
                        .setRegisterType(LoginSession.getInstance().channelGameInfo.getUserRegisteType())
                        .setProductId(orderInfo.getProductId())
                        .setProductName(orderInfo.getProductName())
                        .setOrderInfo(orderInfo);
                request.send(activity);
            }
        } else {
            // Returns false only for pay types other than Google Pay.
            return false;
        }
        return true;
    }

    public void notifyPayFailure(int errCode, String errMsg) {
        // The callback runs before the activity is finished; a null callback only skips the
        // notification.
        if (this.payCallback != null)
            this.payCallback.payFailure(errCode, errMsg);
        if (TransparencyActivity.instance != null)
            TransparencyActivity.instance.finish();
    }

    public void notifyPaySuccess() {
        if (this.payCallback != null)
            this.payCallback.paySucess();
        if (TransparencyActivity.instance != null)
            TransparencyActivity.instance.finish();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String toPayTypeName(int payType) {
        if (payType == Constant.PAY_TYPE_GOOGLE_PAY)
            return "googlepay";
        // Any other code gives null.
        return null;
    }

    public int toPayTypeCode(String payTypeName) {
        // A null name throws NullPointerException; any unknown name gives 0.
        if (payTypeName.equals("googlepay"))
            return Constant.PAY_TYPE_GOOGLE_PAY;
        return 0;
    }

    /**
     * Example: with p1 -> {Google Pay: 99}, getPrice("p1", Google Pay) is 99, and getPrice("p2",
     * Google Pay) logs an error and is 0.
     */
    public int getPrice(String productId, int payType) {
        Map<Integer, Integer> map;
        if (!this.priceTable.containsKey(productId)) {
            AppLog.logError(logTag, "getPriceForProduct productID is no price:" + productId);
            return 0;
        }
        map = this.priceTable.get(productId);

        if (!map.containsKey(payType)) {
            AppLog.logError(logTag, "getPriceForProduct productID:" + productId + ",payType:" + payType + " is not pirce");
            return 0;
        }
        return map.get(payType);
    }

    public void queryPendingOrders(String payTypeName, ArrayList<String> products) {

        int payType = toPayTypeCode(payTypeName);

        // Only "googlepay" with a non-null list reaches the plugin; other names do nothing.
        if (payType == Constant.PAY_TYPE_GOOGLE_PAY && products != null) {
            GooglePayManager.getInstance().getGooglePlugin().queryPayOrder(products);
        }
    }

    public void notifyPurchaseFinished(int payType) {

        if (payType == Constant.PAY_TYPE_GOOGLE_PAY) {
            GooglePayManager.getInstance().getGooglePlugin().payPurchaseFinsh();
        }
    }

    public void openTransparencyActivity(Activity activity, OrderInfo orderInfo) {
        // Does nothing when a TransparencyActivity instance already exists, so a second call while
        // it is open starts no other. The order is put into the extras through filmBundle,
        // alongside the MCH_OPEN_PAY start flag.
        if (TransparencyActivity.instance == null) {
            Intent intent = new Intent(activity, TransparencyActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("start", Constant.MCH_OPEN_PAY);
            orderInfo.filmBundle(bundle);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
