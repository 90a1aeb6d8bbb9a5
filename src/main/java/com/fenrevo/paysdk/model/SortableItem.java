/*
 * Stores one saved login (game ID, account, openid, token, password and user type) and orders
 * records by loginTime, so a sorted list runs from the oldest login to the newest.
 */
package com.fenrevo.paysdk.model;

/**
 * 可排序的记录（AccountStore用它保存账号），按loginTime从小到大排序，
 * 所以排序后最近登录的在最后
 */
public class SortableItem implements Comparable<SortableItem> {
    private String gameId;
    private String password;
    private String token;
    private String openId;
    private String account;
    private int userType;
    /**
     * This is the sort key. Any long value works, and records with equal values compare as 0.
     */
    private long loginTime;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    @Override
    public int compareTo(SortableItem other) {
        // Long.compare avoids the overflow that subtracting two longs could hit. For example, 100
        // against 200 gives a negative result, so the record with 100 sorts first.
        return Long.compare(loginTime, other.loginTime);
    }
}
