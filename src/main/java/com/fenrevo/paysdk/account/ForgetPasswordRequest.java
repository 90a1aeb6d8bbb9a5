/*
 * Sends a password-reset request carrying a new password, an email and a verification key, then
 * stores the new credentials on the device. The constructor installs a ForgetPasswordCallback as
 * the response handler and the reset URL as the target. Callers fill in the fields through chained
 * setters before the base class sends the request. When the server answers with state 1, the
 * callback asks for the required permissions. Only after all of them are granted does it update
 * the stored YK account and the LoginRecorder record and tell LoginManager2 the change succeeded;
 * any other state shows the server's msg.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.login.LoginRecorder;
import com.fenrevo.paysdk.activity.LoginManager2;
import com.fenrevo.paysdk.callback.ListCallback;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.PermissionHelper;
import com.fenrevo.paysdk.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordRequest extends BasePost {
    /**
     * Static so the nested callback class can log under the same tag.
     */
    private static String logTag = "UserForgetPwdPost";

    /**
     * These default to empty strings, so addParams puts a null value for these keys only when a
     * setter is passed null.
     */
    private String newPassword = "";
    private String email = "";
    private String verifyKey = "";

    /**
     * Static nested handler with no reference to the request; it recovers the request through
     * getPost() when a response arrives.
     */
    private static class ForgetPasswordCallback extends BaseRequest {
        @Override
        protected boolean interceptError(Context context, int errCode, String errMsg) {
            // Error code -1 gets a fixed failure message and every other code shows the server's
            // text. Both branches return true.
            if (errCode == -1) {
                UiUtil.showMessage(context, "修改密码失败");
                return true;
            }
            UiUtil.showMessage(context, errMsg);
            return true;
        }

        @Override
        protected void onSuccess(final Context context, JSONObject response) {
            AppLog.logWarn(logTag, "UserForgetPwdRequest:" + response.toString());

            // This cast holds because the constructor installs this callback only on a
            // ForgetPasswordRequest.
            final ForgetPasswordRequest request = (ForgetPasswordRequest) getPost();

            UserLoginInfo info = new UserLoginInfo();
            try {
                final String account = request.account;
                final String newPassword = request.newPassword;
                final int registerType = request.registerType;

                // If the state field is missing, getInt throws and control jumps to the catch.
                // Nothing is saved and no message is shown.
                final int state = response.getInt("state");
                final LoginManager2 loginManager = LoginManager2.getInstance();
                if (state == 1) {
                    // The credentials are saved only in onAllGranted. If any permission is denied,
                    // the user sees a warning, neither store is updated and onChangePwdSuccess is
                    // never called.
                    PermissionHelper.newInstance(context).addPermissions(PermissionHelper.REQUIRED_PERMISSIONS)
                            .request(new ListCallback() {
                                @Override
                                public void onDenied(List<String> denied, boolean allGranted) {
                                    UiUtil.showMessage(context, "限制后自动登录功能将受影响");
                                }

                                @Override
                                public void onAllGranted(List<String> permissions, boolean allGranted) {
                                    final SortableItem item = AccountStore.getInstance().getYkAccount(context);
                                    // The YK entry is written when none is stored, when the stored
                                    // entry's openId matches the request's openId, or when the
                                    // request itself is of the YK type. For example, a stored
                                    // entry with openId "A", a request with openId "B" and a
                                    // non-YK type leaves the stored entry as it is.
                                    if (item == null || (item != null &&
                                            (item.getOpenId().equals(request.openId) || registerType == Constant.MCH_USER_TYPE_YK))) {
                                        // The existing item is reused, so any fields not set below
                                        // keep their old values. Unlike the login flow, the openId
                                        // is not set here.
                                        SortableItem saveItem = item == null ? new SortableItem() : item;
                                        saveItem.setUserType(registerType);
                                        saveItem.setPassword(request.newPassword);
                                        saveItem.setAccount(account);
                                        AccountStore.getInstance().saveYkAccount(context, saveItem);
                                    }
                                    // No openId or token is passed here, only the account, the new
                                    // password and the register type.
                                    LoginRecorder.getInstance().saveAccount(null, account, newPassword, "", registerType);
                                    loginManager.onChangePwdSuccess();
                                }
                            });
                } else {
                    UiUtil.showMessage(context, response.getString("msg"));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(final Context context, int errCode, String errMsg) {

        }
    }

    /**
     * Every instance posts to the reset URL and routes its responses through its own
     * ForgetPasswordCallback.
     */
    public ForgetPasswordRequest() {
        super();
        this.baseRequest = new ForgetPasswordCallback();
        this.url = ApiUrls.getResetPasswordUrl();
    }

    public ForgetPasswordRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public ForgetPasswordRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public ForgetPasswordRequest setVerifyKey(String verifyKey) {
        this.verifyKey = verifyKey;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> params) {

        // The key names NewPassword and ekey are case-sensitive and match the names listed in
        // checkRequiredParams.
        params.put("NewPassword", newPassword);

        params.put("ekey", verifyKey);

        params.put("email", email);
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> required) {
        // Six names are appended to the caller's list, and the base check then runs against the
        // whole list.
        required.add("email");
        required.add("account");
        required.add("openid");
        required.add("NewPassword");
        required.add("ekey");
        required.add("register_type");
        return super.checkRequiredParams(params, required);
    }

    public ForgetPasswordRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public ForgetPasswordRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public ForgetPasswordRequest setAccount(String account) {
        this.account = account;
        return this;
    }
}
