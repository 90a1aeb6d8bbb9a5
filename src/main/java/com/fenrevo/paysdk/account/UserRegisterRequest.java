/*
 * Registers a new account from an account name, password and register type, then logs the user in
 * with the openid and token the server returns. On success it saves the login, asks for the
 * required permissions and stores the account: through LoginRecorder.saveAccount for regular
 * users, or as the single guest record in AccountStore for other types. In every path it then
 * reports the result to LoginManager2. A duplicate guest registration (code 2) is retried with new
 * random credentials.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.open.FentezoSettings;
import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.login.LoginRecorder;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.activity.LoginManager2;
import com.fenrevo.paysdk.callback.ListCallback;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.PermissionHelper;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterRequest extends BasePost {
    private static String logTag = "UserRegisterPost";
    /**
     * Kept on the request because the callback needs the plain password after success to save it
     * locally.
     */
    private String password = "";

    public UserRegisterRequest() {
        baseRequest = new UserRegisterCallback();
        url = ApiUrls.getRegisterUrl();
    }

    public UserRegisterRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public UserRegisterRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> params) {
        // The nickname is the account name. Sex and register way are fixed constants, and email
        // and phone are always sent empty.
        params.put("account", account);
        params.put("nickname", account);
        params.put("password", password);
        params.put("sex", String.valueOf(Constant.MCH_SEX_MALE));
        params.put("email", "");
        params.put("phone", "");
        params.put("register_type", String.valueOf(registerType));
        params.put("register_way", String.valueOf(Constant.MCH_REG_WAY_DEF));
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> required) {
        // Only account, password and register_type must be present; the fixed fields are not
        // checked.
        required.add("account");
        required.add("password");
        required.add("register_type");
        return super.checkRequiredParams(params, required);
    }

    public UserRegisterRequest setAccount(String account) {
        this.account = account;
        return this;
    }

    private static class UserRegisterCallback extends BaseRequest {
        @Override
        protected void onSuccess(final Context context, JSONObject data) {
            AppLog.logWarn(logTag, "UserRegisterReqest success");
            final UserLoginInfo info = new UserLoginInfo();

            try {
                final UserRegisterRequest registerRequest = (UserRegisterRequest) getPost();
                final int registerType = registerRequest.registerType;
                final String account = registerRequest.account;
                // getString throws if openid or token is absent. The catch then only prints the
                // trace, so nothing is saved, no Adjust event is sent and onLoginResult is never
                // called.
                final String openId = data.getString("openid");
                final String token = data.getString("token");
                final String password = registerRequest.password;
                info.setErrCode(UserLoginInfo.USER_RESULT_LOGIN_SUCC);
                info.setRegisterType(registerType);
                info.setOpenId(openId);
                info.setAccount(account);
                info.setToken(token);
                // Saved before the permission prompt, so this record is written whether or not the
                // permissions are later granted.
                LoginRecorder.getInstance().saveLoginInfo(account,openId,password,token,registerType);
                final LoginManager2 loginManager = LoginManager2.getInstance();
                // Both permission outcomes end in onLoginResult(info), so login completes either
                // way; a denial only skips storing the account in the saved-account lists.
                PermissionHelper.newInstance(context).addPermissions(PermissionHelper.REQUIRED_PERMISSIONS).request(new ListCallback() {
                    @Override
                    public void onDenied(List<String> denied, boolean allGranted) {

                        // The text comes from the string resource tips_2_no_permission_for_login
                        // in the factory's context, not from the callback's context.
                        String message = FentezoApiFactory.getInstance().getContext().getString(ResourceUtil
                            .getResourceId(FentezoApiFactory.getInstance().getContext(),
                                "string", "tips_2_no_permission_for_login"));
                        UiUtil.showMessage(context,message);
                        loginManager.onLoginResult(info);
                    }
                    @Override public void onAllGranted(List<String> permissions, boolean allGranted) {
                        // Regular users go to LoginRecorder's account list. Any other type, such
                        // as a guest, replaces the single record kept by saveYkAccount.
                        if (registerType == Constant.MCH_USER_TYPE_USER) {
                            LoginRecorder.getInstance().saveAccount(openId,account,password,token,registerType);
                        } else {
                            SortableItem  item = new SortableItem();
                            item.setOpenId(openId);
                            item.setUserType(registerType);
                            item.setPassword(registerRequest.password);
                            item.setAccount(account);
                            AccountStore.getInstance().saveYkAccount(context, item);
                        }
                        loginManager.onLoginResult(info);
                    }});
                // Runs right after the permission request is issued, not after it is answered, so
                // the event is sent even if the prompt is still open.
                AdjustEvent customerEvent = new AdjustEvent(FentezoSettings.getInstance().getAdjustEventRegUser(context));
                Adjust.trackEvent(customerEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(Context context, int errCode, String errMsg) {
            UserRegisterRequest registerRequest = (UserRegisterRequest) getPost();

            // -1 shows the same reg_pwd_check_no_same message that interceptError shows for that
            // code.
            if (errCode == -1) {
                UiUtil.showMessage(context,FentezoApiFactory.getInstance().getContext().getString(ResourceUtil
                    .getResourceId(FentezoApiFactory.getInstance().getContext(),
                        "string", "reg_pwd_check_no_same")));
            } else if (errCode == 2 && registerRequest.registerType == Constant.MCH_USER_TYPE_YK) {
                // Log text (Chinese): the guest account registration was a duplicate, so it is
                // tried once more.
                AppLog.logWarn(logTag, "游客账号注册重复, 再一次尝试");
                LoginManager2.getInstance().startUserReg(FentezoApiFactory.getInstance().getContext(), StringUtils.randomString(),
                    StringUtils.randomString(),Constant.MCH_USER_TYPE_YK);
            }
        }

        @Override
        protected boolean interceptError(Context context, int errCode, String errMsg) {
            UserRegisterRequest registerRequest = (UserRegisterRequest) getPost();
            if (errCode == -1) {
                UiUtil.showMessage(context,FentezoApiFactory.getInstance().getContext().getString(ResourceUtil
                    .getResourceId(FentezoApiFactory.getInstance().getContext(),
                        "string", "reg_pwd_check_no_same")));
                return true;
            }
            return false;
        }
    }
}
