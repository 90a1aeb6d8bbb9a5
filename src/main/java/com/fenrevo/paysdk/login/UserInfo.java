/*
 * Account name and password entry for the UserPrefs recent-user list; setToken and setUserType
 * accept values but store nothing.
 */
package com.fenrevo.paysdk.login;

public class UserInfo {

    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setToken(String token) {

    }

    public void setUserType(int userType) {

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
}
