/*
 * Holds the currently logged-in user's account, password, openid, registration type, token, mail
 * and account ID as one mutable record.
 */
package com.fenrevo.paysdk.model;

/**
 * 当前登录的用户
 */
public class ChannelGameInfo {
    /**
     * Every String field starts as an empty string, so the getters return "" instead of null until
     * a setter stores something else.
     */
    private String account = "";
    private String password = "";
    // openid
    private String userId = "";
    private int userRegisteType;
    private String token = "";
    private String eMail = "";
    private String accountId = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserRegisteType() {
        return userRegisteType;
    }

    public void setUserRegisteType(int userRegisteType) {
        this.userRegisteType = userRegisteType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEMail() {
        return eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Resets every field to its starting value, with strings set to "" and userRegisteType set to
     * 0, so a cleared record reads the same as a new one.
     */
    public void clear() {
        account = "";
        password = "";
        userId = "";
        userRegisteType = 0;
        token = "";
        eMail = "";
        accountId = "";
    }
}
