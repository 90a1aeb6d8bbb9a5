/*
 * Fetches the current user's email and account id from the check-info endpoint, using a token, an
 * openid and an account. The values are stored on LoginSession's channelGameInfo and the user
 * center is then opened. The loading flag in LoginManager2 is cleared on both the success path and
 * the failure path, so a spinner started before the request is always turned off.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.activity.LoginManager2;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.UiUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BasePost {
    private static String logTag = "UserInfoPost";

    private static class UserInfoCallback extends BaseRequest {
        @Override
        protected boolean interceptError(Context context, int errCode, String errMsg) {
            // Error code -1 gets a fixed message and other codes show the server's text. The
            // method always returns true.
            if (errCode == -1) {
                UiUtil.showMessage(context, "获取用户信息失败");
                return true;
            }
            UiUtil.showMessage(context, errMsg);
            return true;
        }

        @Override
        protected void onSuccess(final Context context, JSONObject response) {
            AppLog.logWarn(logTag, "UserLoginReqest:" + response.toString());

            final UserInfoRequest request = (UserInfoRequest) getPost();

            // The loading flag is cleared before parsing, so it is off even when parsing throws.
            LoginManager2.getInstance().setLoading(false);
            UserLoginInfo info = new UserLoginInfo();
            try {
                final LoginManager2 loginManager = LoginManager2.getInstance();
                JSONObject jsonObject;
                // Each get call throws if its key is absent. Because the email is stored before
                // account_id is read, a missing account_id leaves the new email in place and the
                // user center unopened.
                jsonObject = response.getJSONObject("info");
                String email = jsonObject.getString("email");
                LoginSession.getInstance().channelGameInfo.setEMail(email);
                String account_id = jsonObject.getString("account_id");
                LoginSession.getInstance().channelGameInfo.setAccountId(account_id);
                // The user center opens only after both fields have been stored.
                loginManager.openUserCenter();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(final Context context, int errCode, String errMsg) {
            LoginManager2.getInstance().setLoading(false);
        }
    }

    public UserInfoRequest() {
        super();
        this.baseRequest = new UserInfoCallback();
        // Every instance posts to the check-info URL and routes its responses through its own
        // UserInfoCallback.
        this.url = ApiUrls.getCheckInfoUrl();
    }

    public UserInfoRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public UserInfoRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public UserInfoRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> params) {
        // All three values come from fields inherited from the base class and are put without any
        // empty check.
        params.put("token", this.token);
        params.put("openid", this.openId);
        params.put("account", this.account);
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> required) {
        // The register type is required even though addParams here does not put it.
        required.add("account");
        required.add("openid");
        required.add("token");
        required.add("register_type");
        return super.checkRequiredParams(params, required);
    }

    public UserInfoRequest setToken(String token) {
        this.token = token;
        return this;
    }
}
