/*
 * Builds and sends the request that binds an email to an account. Setters fill the email and ekey
 * fields plus the inherited account, openId and registerType; addParams puts email and ekey into
 * the form, and checkRequiredParams names the fields that must be present. Replies go to the
 * nested callback, which reads this post back through getPost so it can report the email that was
 * set here. A reply state of 1 hands that email to LoginManager2; other states and error codes
 * only show a message.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.activity.LoginManager2;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.UiUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邮箱
 */
public class BindMailPost extends BasePost {
    private static String TAG = "UserBindMailPost";
    private String email = "";
    private String ekey = "";

    public BindMailPost() {
        // Each post creates its own callback, so every request carries a separate handler.
        baseRequest = new BindMailCallback();
        url = ApiUrls.getRetrieveUrl();
    }

    public BindMailPost setAccount(String account) {
        this.account = account;
        return this;
    }

    public BindMailPost setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public BindMailPost setEkey(String ekey) {
        this.ekey = ekey;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> map) {
        // An unset ekey or email goes out as the empty string, since both fields start as "".
        map.put("ekey", this.ekey);
        map.put("email", this.email);
        return map;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> map, ArrayList<String> requiredParams) {
        // Only adds names to the list; the check itself is left to BasePost.checkRequiredParams.
        requiredParams.add("email");
        requiredParams.add("ekey");
        requiredParams.add("account");
        requiredParams.add("openid");
        requiredParams.add("register_type");
        return super.checkRequiredParams(map, requiredParams);
    }

    public BindMailPost setEmail(String email) {
        this.email = email;
        return this;
    }

    public BindMailPost setOpenId(String openId) {
        this.openId = openId;
        return this;
    }


    private static class BindMailCallback extends BaseRequest {

        @Override
        protected boolean interceptError(Context context, int errCode, String errMsg) {
            // Always returns true; -1 shows a fixed bind-failed text, and any other code shows the
            // errMsg text.
            if (errCode == -1) {
                UiUtil.showMessage(context, "绑定失败");
                return true;
            }
            UiUtil.showMessage(context, errMsg);
            return true;
        }

        @Override
        protected void onSuccess(Context context, JSONObject data) {
            AppLog.logWarn(TAG, "UserLoginReqest:" + data.toString());
            // getPost returns the post this callback belongs to; the cast holds because only
            // BindMailPost's constructor creates this callback.
            BindMailPost bindMailPost = (BindMailPost) getPost();
            try {
                int state = data.getInt("state");
                LoginManager2 loginManager2 = LoginManager2.getInstance();
                // Example: {"state":1} reports the bound email, while {"state":0,"msg":"..."}
                // shows msg instead. A missing state or msg key throws JSONException, which is
                // only printed, so nothing is shown.
                if (state == 1) {
                    loginManager2.onBindMailSuccess(bindMailPost.email);
                } else {
                    UiUtil.showMessage(context, data.getString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Left empty, so failure states get no extra handling here.
         */
        @Override
        protected void onFailure(Context context, int state, String msg) {
        }


    }
}
