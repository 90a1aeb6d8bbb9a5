/*
 * Logs a user in with an account plus a password, a saved token or a third-party token, then
 * records the session and reports the result to LoginManager2. The constructor installs a
 * LoginCallback and the login URL; callers fill in the fields through chained setters. On state 1
 * the callback builds a success UserLoginInfo, may send a first-login Adjust event and saves the
 * login info. It then requests permissions, and both permission outcomes finish by calling
 * onLoginResult. On failure, the error code, the register type and the reLogin flag decide whether
 * to report the failure, fall back to guest login or open the login screen.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.open.FentezoSettings;
import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.login.LoginRecorder;
import com.fenrevo.paysdk.activity.LoginManager2;
import com.fenrevo.paysdk.callback.ListCallback;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.PermissionHelper;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRequest extends BasePost {
    private static String logTag = "UserLoginPost";

    /**
     * Third-party token, sent as third_token only when it is non-empty.
     */
    private String thirdToken;
    /**
     * Set for repeat login attempts; on auto-login failure (code 6) it sends the flow to guest
     * login whatever the register type.
     */
    private boolean reLogin;
    /**
     * Defaults to empty, so the password parameter is left out unless a non-empty value is set.
     */
    private String password = "";

    private static class LoginCallback extends BaseRequest {
        @Override
        protected boolean interceptError(Context context, int errCode, String errMsg) {
            // Error code -1 shows a generic failure string. Code 6, an invalid auto-login token,
            // is shown only for non-guest types. Code 2 is silent for guests, and anything else
            // shows the server message. The method always returns true, whichever branch runs.
            final int registerType = ((UserLoginRequest) getPost()).registerType;
            if (errCode == -1) {
                // 登录失败
                UiUtil.showStringResource(context, "LOGIN_FAILED");
                return true;
            } else if (errCode == 6) {
                if (registerType != Constant.MCH_USER_TYPE_YK) {
                    // 自动登录token无效
                    UiUtil.showStringResource(context, "AUTO_LOGIN_TOKEN_INVAILD");
                }
            } else if (errCode == 2 && registerType == Constant.MCH_USER_TYPE_YK) {
                // 游客不提示
            } else {
                UiUtil.showMessage(context, errMsg);
            }
            return true;
        }

        @Override
        protected void onSuccess(final Context context, JSONObject response) {
            // Only the state is logged, not the response body, which holds the token.
            AppLog.logWarn(logTag, "UserLoginReqest:" + response.optInt("state"));

            final UserLoginRequest request = (UserLoginRequest) getPost();

            final UserLoginInfo info = new UserLoginInfo();
            try {
                final int registerType = request.registerType;
                final String account = request.account;
                // The openid and token are read before the state is checked. A response that lacks
                // either one throws into the catch, even when the state is not 1.
                final String openId = response.getString("openid");
                final String token = response.getString("token");
                final String password = request.password;
                final int state = response.getInt("state");
                final LoginManager2 loginManager = LoginManager2.getInstance();
                // When the state is anything other than 1, this method makes no callback and shows
                // no message.
                if (state == 1) {
                    info.setErrCode(UserLoginInfo.USER_RESULT_LOGIN_SUCC);
                    info.setOpenId(openId);
                    info.setAccount(account);
                    info.setToken(token);
                    info.setRegisterType(registerType);

                    // Only register types numerically above the normal-user constant are checked
                    // for the flogin flag. A value of 1 sends the configured registration event to
                    // Adjust, and a missing flag is ignored.
                    if (registerType > Constant.MCH_USER_TYPE_USER) {
                        try {
                            int flogin = response.getInt("flogin");
                            if (flogin == 1){
                                AdjustEvent adjustEvent = new AdjustEvent(FentezoSettings.getInstance().getAdjustEventRegUser(context));
                                Adjust.trackEvent(adjustEvent);
                            }
                        } catch (JSONException e) {
                            // Do nothing.
                        }
                    }

                    // This runs before the permission request, so the login info is recorded even
                    // if permissions are later denied.
                    LoginRecorder.getInstance().saveLoginInfo(account, openId, password, token, registerType);

                    // Both outcomes deliver the same success info. A denial only skips updating
                    // the stored YK account and the account list.
                    PermissionHelper.newInstance(context).addPermissions(PermissionHelper.REQUIRED_PERMISSIONS)
                            .request(new ListCallback() {
                                @Override
                                public void onDenied(List<String> denied, boolean allGranted) {
                                    UiUtil.showStringResource(context, "tips_2_no_permission_for_login");
                                    loginManager.onLoginResult(info);
                                }

                                @Override
                                public void onAllGranted(List<String> permissions, boolean allGranted) {
                                    final SortableItem item = AccountStore.getInstance().getYkAccount(context);
                                    // Same rule as the reset flow: the YK entry is written when
                                    // none exists, when its openId matches the response's openId,
                                    // or when this is a guest login. Here the server-issued openId
                                    // is also stored on the entry.
                                    if (item == null || (item != null &&
                                            (item.getOpenId().equals(openId) || registerType == Constant.MCH_USER_TYPE_YK))) {
                                        SortableItem saveItem = item == null ? new SortableItem() : item;
                                        saveItem.setOpenId(openId);
                                        saveItem.setUserType(registerType);
                                        saveItem.setPassword(request.password);
                                        saveItem.setAccount(account);
                                        AccountStore.getInstance().saveYkAccount(context, saveItem);
                                    }
                                    LoginRecorder.getInstance().saveAccount(openId, account, password, token, registerType);
                                    loginManager.onLoginResult(info);
                                }
                            });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(final Context context, int errCode, String errMsg) {
            // The failure info carries empty strings instead of nulls for the openId, account and
            // token.
            final UserLoginInfo info = new UserLoginInfo();
            info.setErrCode(UserLoginInfo.USER_RESULT_LOGIN_FAIL);
            info.setErrMsg(errMsg);
            info.setOpenId("");
            info.setAccount("");
            info.setToken("");

            LoginManager2 loginManager = LoginManager2.getInstance();
            UserLoginRequest request = (UserLoginRequest) getPost();
            final int registerType = request.registerType;
            // For example, code 6 with reLogin false and the normal-user type opens the login UI.
            // Code 6 with any other non-guest type does nothing. Code 2 for a guest calls
            // guestLogin with a second argument of true, while the code 6 guest paths pass false.
            if (errCode == -1) {
                //  登录失败, 通知回调
                loginManager.onLoginResult(info);
            } else if (errCode == 6) {
                // 自动登录失败
                if (request.reLogin) {
                    loginManager.callback.guestLogin(false,false);
                } else if (registerType == Constant.MCH_USER_TYPE_YK) {
                    loginManager.callback.guestLogin(false,false);
                } else if (registerType == Constant.MCH_USER_TYPE_USER) {
                    // 弹出登录框
                    FentezoApiFactory.getInstance().startLogin(FentezoApiFactory.getInstance().getContext());
                }
            } else if (errCode == 2 && registerType == Constant.MCH_USER_TYPE_YK) {
                loginManager.callback.guestLogin(false,true);
            } else {
                //  登录失败, 通知回调
                loginManager.onLoginResult(info);
            }
        }
    }

    public UserLoginRequest() {
        super();
        this.baseRequest = new LoginCallback();
        // Every instance posts to the login URL and routes its responses through its own
        // LoginCallback.
        this.url = ApiUrls.getLoginUrl();
    }

    public UserLoginRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public UserLoginRequest setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public UserLoginRequest setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public UserLoginRequest setReLogin(boolean reLogin) {
        this.reLogin = reLogin;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> params) {
        // The optional credentials are added only when they are non-empty, so one request can
        // carry a token, a third-party token, a password or any mix of them.
        if (!StringUtils.isEmptyOrNull(token)) {
            params.put("token", token);
        }

        if (!StringUtils.isEmptyOrNull(thirdToken)) {
            params.put("third_token", thirdToken);
        }

        if (!StringUtils.isEmptyOrNull(password)) {
            params.put("password", password);
        }

        // The register_way parameter is always the default constant; no setter changes it.
        params.put("register_way", String.valueOf(Constant.MCH_REG_WAY_DEF));
        return params;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> required) {
        // Only the account and the register type are required; the kind of credential is left to
        // addParams.
        required.add("account");
        required.add("register_type");
        return super.checkRequiredParams(params, required);
    }

    public UserLoginRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public UserLoginRequest setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
        return this;
    }

    public UserLoginRequest setAccount(String account) {
        this.account = account;
        return this;
    }
}
