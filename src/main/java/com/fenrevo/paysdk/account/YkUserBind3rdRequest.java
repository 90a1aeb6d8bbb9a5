/*
 * Binds a guest account to a third-party login by sending the new account, the old account, the
 * openId, the third-party token and the register type to the party register URL. Only a reply
 * whose state is 1 counts as bound. It then asks for the required permissions. Once all are
 * granted, it refreshes the stored guest record when that fits and reports the login through
 * onYkLoginSuccess. Errors are shown to the user in interceptError, and onFailure does nothing.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.activity.LoginManager2;
import com.fenrevo.paysdk.callback.ListCallback;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.PermissionHelper;
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YkUserBind3rdRequest extends BasePost {
    private static String logTag = "YKUserBind3rdPost";
    /**
     * Sent under the key "thrid_token", spelled exactly as in addParams.
     */
    private String thirdToken = "";
    /**
     * Has no default, so it stays null unless setOldAccount is called.
     */
    private String oldAccount;
    public YkUserBind3rdRequest() {
        baseRequest = new YkUserBind3rdCallback();
        url = ApiUrls.getPartyRegisterUrl();
    }

    public YkUserBind3rdRequest setSessionToken(String sessionToken) {
        this.token = sessionToken;
        return this;
    }

    public YkUserBind3rdRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public YkUserBind3rdRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> params) {
        params.put("account", account);
        params.put("old_account", oldAccount);
        params.put("openid", openId);
        params.put("thrid_token", thirdToken);
        params.put("register_type", String.valueOf(registerType));
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> required) {
        required.add("account");
        required.add("openid");
        required.add("register_type");
        return super.checkRequiredParams(params, required);
    }

    public YkUserBind3rdRequest setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
        return this;
    }

    public YkUserBind3rdRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    public YkUserBind3rdRequest setOldAccount(String oldAccount) {
        this.oldAccount = oldAccount;
        return this;
    }

    private static class YkUserBind3rdCallback extends BaseRequest {

        @Override
        protected void onSuccess(final Context context, JSONObject data) {
            AppLog.logWarn(logTag, "YKUserBind3rdReqest:" + data.toString());
            try {
                final YkUserBind3rdRequest socialLoginRequest = (YkUserBind3rdRequest)getPost();
                String account = socialLoginRequest.account;
                String openId = socialLoginRequest.openId;
                String password = socialLoginRequest.token;
                int registerType = socialLoginRequest.registerType;
                // getInt throws if state is missing, and any value other than 1 ends the callback
                // with no login reported.
                int state = data.getInt("state");
                final LoginManager2 loginManager = LoginManager2.getInstance();
                if (state == 1) {
                    PermissionHelper.newInstance(context).addPermissions(PermissionHelper.REQUIRED_PERMISSIONS).request(new ListCallback() {
                        @Override
                        public void onDenied(List<String> denied, boolean allGranted) {
                            // Text (Chinese): auto-login will be affected once permissions are
                            // restricted. A denial only shows this message; onYkLoginSuccess is
                            // not called, so the login is not completed on this path.
                            UiUtil.showMessage(context,"限制后自动登录功能将受影响");
                        }
                        @Override public void onAllGranted(List<String> permissions, boolean allGranted) {
                            SortableItem item = AccountStore.getInstance().getYkAccount(context);
                            // The stored record is replaced when none exists, when it has the same
                            // openId, or when this bind is a guest type. For example, a stored
                            // openId "a", a new openId "b" and a non-guest type leave the record
                            // as it is, but the login is still reported.
                            if (item == null || (item != null && (item.getOpenId().equals(openId)
                                    || registerType == Constant.MCH_USER_TYPE_YK))) {
                                if (item == null) {
                                    item = new SortableItem();
                                }
                                item.setOpenId(openId);
                                item.setUserType(registerType);
                                // The password is cleared because this record now identifies a
                                // third-party login, not a password login.
                                item.setPassword("");
                                item.setAccount(account);
                                AccountStore.getInstance().saveYkAccount(context, item);
                            }
                            // Passes null for the password and the last argument, unlike the
                            // password bind, which passes its new password.
                            loginManager.onYkLoginSuccess(registerType, openId, account, null, null);
                        }});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(Context context, int errCode, String errMsg) {

        }

        @Override
        protected boolean interceptError(Context context,int errCode, String errMsg) {
            // Always returns true. Code -1 shows a generic message (Chinese: "login failed"), and
            // any other code shows the server's message.
            if (errCode == -1) {
                UiUtil.showMessage(context,"登录失败");
                return true;
            } else {
                UiUtil.showMessage(context, errMsg);
                return true;
            }
        }
    }
}
