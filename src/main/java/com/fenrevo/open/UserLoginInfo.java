/*
 * Holds the outcome of a login: an error code and message, the open id, token, account and
 * register type, each read and written through plain accessors. It also declares the callback
 * interfaces through which login and logout results are handed back.
 */
package com.fenrevo.open;

public class UserLoginInfo {
    private int mErrCode;
    private String mErrMsg;
    private String openId;
    private String token;
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    private int register_type;

    /**
     * Candidate values for the error code, 1 for success and -1 for failure; setErrCode accepts
     * any int, so nothing here restricts it to these two.
     */
    public static final int USER_RESULT_LOGIN_SUCC = 0x01;
    public static final int USER_RESULT_LOGIN_FAIL = -0x01;

    public int getErrCode() {
        return mErrCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public String getOpenId() {
        return openId;
    }

    public int getRegisterType() {
        return register_type;
    }

    public String getToken() {
        return token;
    }

    public void setErrCode(int result) {
        mErrCode = result;
    }

    public void setErrMsg(String msg) {
        mErrMsg = msg;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRegisterType(int type) {
        register_type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public interface LoginCallback {
        void onFinish(UserLoginInfo user);
    }

    public interface LogoutCallback {
        void logoutResult(int code, int msg);
    }
}
