/*
 * Carries one payment order between the game and the pay flow, and can copy itself into and out of
 * a Bundle. filmBundle writes the six fields under the same keys that the Bundle constructor
 * reads, so an order keeps all its fields through a round trip. Keys missing from a bundle fall
 * back to "" or 0, the same defaults a new order starts with. PayCallback is the interface the pay
 * flow uses to report back, and it is registered through the SDK entry point's initPayCallback.
 */
package com.fenrevo.open;

import android.os.Bundle;

public class OrderInfo {

    private String productId = ""; // 产品Id

    private String gameOrderId = ""; // 游戏服务器返回的 订单ID

    private String sdkOrderId = ""; // sdk生成的订单Id

    /**
     * Stored as an int, with 0 by default; this class does not define the unit.
     */
    private int price = 0; // 价格

    private String productName = ""; // 商品名

    private String callbackInfo = ""; // 支付的回调数据

    public OrderInfo() {

    }

    /**
     * 根据bundle 数据创建订单对象
     *
     * @param bundle
     */
    public OrderInfo(Bundle bundle) {
        // The keys here must stay identical to the ones filmBundle writes; a renamed key would
        // silently come back as "" or 0.
        productId = bundle.getString("productId", "");
        sdkOrderId = bundle.getString("sdkOrderId", "");
        gameOrderId = bundle.getString("gameOrderId", "");
        price = bundle.getInt("price", 0);
        productName = bundle.getString("productName", "");
        callbackInfo = bundle.getString("callbackInfo", "");
    }

    /**
     * 将订单装配到 Bundle 传输
     *
     * @param bundle = {@link Bundle}
     */
    public void filmBundle(Bundle bundle) {
        // Writes all six fields, overwriting any values the bundle already holds under these keys.
        bundle.putString("productId", productId);
        bundle.putString("gameOrderId", gameOrderId);
        bundle.putString("sdkOrderId", sdkOrderId);
        bundle.putInt("price", price);
        bundle.putString("productName", productName);
        bundle.putString("callbackInfo", callbackInfo);
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public int getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    /**
     * 支付的回调数据，如果不需要，可以为空
     *
     * @param callbackInfo 传入的 字段
     */
    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    /**
     * 设置价格
     *
     * @param price
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    /**
     * Reports a payment outcome: paySucess on success, or payFailure with an error code and a
     * description; the codes declared below run from -1 to -7.
     */
    public interface PayCallback {


        /**
         * 没有支付类型
         */
        int PAY_STAT_SHOW_PAY_NO_TYPE = -1;
        /**
         * 网络请求失败
         */
        int PAY_STAT_NET_ERROR = -2;
        /**
         * 系统错误
         */
        int PAY_STAT_SYS_ERROR = -3;
        /**
         * 显示UI界面错误
         */
        int PAY_STAT_SHOW_UI_ERROR = -4;
        /**
         * 防盗错误类型
         */
        int PAY_STAT_PLAY_CTRL_ERROR = -5;
        /**
         * 订单找不到错误类型
         */
        int PAY_STAT_LOST_ORDER_ERROR = -6;
        /**
         * 消耗错误
         */
        int PAY_STAT_CONSUME_ERROR = -7;

        /**支付成功*/
        void paySucess();
        /**支付失败*/
        void payFailure(int errCode, String errDesc);
    }
}
