package com.fenrevo.paysdk.callback;

public interface StatsReporter {
    void reportStart();

    void reportLogin(String userName, String userId, String password, String loginMethod);

    void reportOrderWithType(int tradeType, String tradeId, String productName, String productPrice, int productId);

    void reportOrderWithChannel(int tradeType, String tradeId, String productName, String productPrice, String currency);

    void reportOrderFull(int tradeType, String tradeId, String productId, String productName, String productPrice, String currency);

    void reportEvent(String event);

    void reportEventWithValue(String event, String message);

    void reportLoginResult(String userName, String userId, String password, boolean nativeCallback);

    void reportFlags(boolean sanitizeTradeName, boolean hasmap);

    void reportOrder(int tradeType, String tradeId, String productName, String productPrice);
    void flush();
}
