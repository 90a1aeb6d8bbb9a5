/*
 * Upgrades a guest account to a regular password account through the official register URL. It
 * sends the old account and the new password, and requires account, openid and register_type as
 * well. Only a reply whose state is 1 counts as success. After all permissions are granted, it
 * stores the record as a regular user with the new password and reports the login with that
 * password to onYkLoginSuccess. Errors are shown in interceptError, and onFailure does nothing.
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

public class YkUserBindRequest extends BasePost {
    private static String logTag = "YKUserBindPost";

    /**
     * Both stay null unless their setters are called, since they have no default.
     */
    private String newPassword;
    private String oldAccount;
    public YkUserBindRequest() {
        baseRequest = new YkUserBindCallback();
        url = ApiUrls.getOfficialRegisterUrl();
    }

    public YkUserBindRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    // The argument is ignored; binding always uses register type 2.
    public YkUserBindRequest setRegisterType(int registerType) {
        this.registerType = 2;
        return this;
    }

    public YkUserBindRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> params) {
        params.put("old_account", oldAccount);
        params.put("new_password", newPassword);
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> required) {
        required.add("account");
        required.add("old_account");
        required.add("openid");
        required.add("new_password");
        required.add("register_type");
        return super.checkRequiredParams(params, required);
    }

    public YkUserBindRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public YkUserBindRequest setOldAccount(String oldAccount) {
        this.oldAccount = oldAccount;
        return this;
    }

    private static class YkUserBindCallback extends BaseRequest {

        @Override
        protected void onSuccess(final Context context, JSONObject data) {
            AppLog.logWarn(logTag, "YKUserBindReqest:" + data.toString());
            final YkUserBindRequest socialLoginRequest = (YkUserBindRequest)getPost();
            try {
                String account = socialLoginRequest.account;
                String openId = socialLoginRequest.openId;
                String password = socialLoginRequest.newPassword;
                // The callback uses MCH_USER_TYPE_USER, not the request's registerType field, for
                // both the stored record and the login report.
                int registerType = Constant.MCH_USER_TYPE_USER;
                // A missing state throws into the catch, and a state other than 1 reports no
                // login.
                int state = data.getInt("state");
                final LoginManager2 loginManager = LoginManager2.getInstance();
                if (state == 1) {
                    PermissionHelper.newInstance(context).addPermissions(PermissionHelper.REQUIRED_PERMISSIONS).request(new ListCallback() {
                        @Override
                        public void onDenied(List<String> denied, boolean allGranted) {
                            // Text (Chinese): auto-login will be affected once permissions are
                            // restricted. A denial leaves the stored record unchanged and does not
                            // call onYkLoginSuccess.
                            UiUtil.showMessage(context,"限制后自动登录功能将受影响");
                        }
                        @Override public void onAllGranted(List<String> permissions, boolean allGranted) {
                            SortableItem item = AccountStore.getInstance().getYkAccount(context);
                            // Same replacement test as the third-party bind: no stored record, or
                            // a stored record with the same openId, unless the type test holds.
                            if (item == null || (item != null && (item.getOpenId().equals(openId)
                                    || registerType == Constant.MCH_USER_TYPE_YK))) {
                                if (item == null) {
                                    item = new SortableItem();
                                }
                                item.setOpenId(openId);
                                item.setUserType(registerType);
                                // The new password is stored with the record, so it can be used
                                // for a later password login.
                                item.setPassword(password);
                                item.setAccount(account);
                                AccountStore.getInstance().saveYkAccount(context, item);
                            }
                            // The new password is passed on with the regular user type, so the
                            // session continues as the upgraded account.
                            loginManager.onYkLoginSuccess(registerType, openId, account, password, null);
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
            // other codes show the server's message.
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
