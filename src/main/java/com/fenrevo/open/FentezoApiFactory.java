/*
 * Serves as the game's single entry point into the login and payment SDK. init reads the bundled
 * settings file, fills the shared game info and API base URL, and starts Adjust, Google billing
 * and the pay router. It sets the initialized flag only after all of that, and autologin,
 * startLogin, showUserCenter and showAgreement refuse to run until the flag is set, so init must
 * be called first. A static Activity field holds the last activity passed to init, autologin,
 * showUserCenter or startLogin, and delYkUser and getContext read it. The login and logout
 * callbacks are kept here, while the pay callback and product list go straight to the pay router.
 */
package com.fenrevo.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenrevo.paysdk.GooglePayManager;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.PrivacyPrefs;
import com.fenrevo.paysdk.util.UserPrefs;
import com.fenrevo.paysdk.util.PermissionHelper;
import com.fenrevo.paysdk.util.PayState;
import com.fenrevo.paysdk.account.SdkStartRequest;
import com.fenrevo.paysdk.callback.ListCallback;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.login.GameInfo;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.pay.PayRouter;
import com.fenrevo.paysdk.dialog.DialogHelper;
import com.fenrevo.paysdk.activity.LoginManager2;
import com.fenrevo.paysdk.activity.HCAgreementActivity;
import com.fenrevo.paysdk.common.Constant;

import java.util.List;

public class FentezoApiFactory {
    private static final String TAG = "FentezoApiFactory";

    /**
     * Set by initLogoutCallback and passed to the session logout on every logout call; it stays
     * null until a callback is registered.
     */
    private UserLoginInfo.LogoutCallback logoutCallback;
    /**
     * Set by initLoginCallback and handed out through getLoginCallback; nothing in this class
     * calls it directly.
     */
    protected UserLoginInfo.LoginCallback loginCallback;
    private static FentezoApiFactory instance = null;
    /**
     * Static, so it is shared by every caller and survives as long as the class; each entry point
     * that takes an activity overwrites it.
     */
    private static Activity mContext;
    /**
     * Becomes true only when init finds a non-empty settings file; no method in this class sets it
     * back to false.
     */
    private boolean initialized = false;

    private FentezoApiFactory() {
    }

    /**
     * Creates the instance lazily on the first call; every later call returns that same object.
     */
    public static FentezoApiFactory getInstance() {
        if (instance == null) instance = new FentezoApiFactory();
        return instance;
    }

    /**
     * 功能 自动登录
     *
     * @param activity
     */
    public void autologin(final Activity activity) {
        autologin(activity, true);
    }

    /**
     * Checks the flag and the activity, stores the activity, then waits for the required
     * permissions before choosing a login screen.
     */
    public void autologin(final Activity activity, boolean debug) {
        if (!initialized) {
            AppLog.logError(TAG, "FentezoApiFactory 未初始化");
            return;
        }
        if (activity == null) {
            AppLog.logError(TAG, "fun#startlogin context is null");
            return;
        }

        FentezoApiFactory.mContext = activity;

        // onDenied only shows a message and starts no login. Both the quick login and the full
        // login are started from onAllGranted.
        PermissionHelper.newInstance(activity).addPermissions(PermissionHelper.REQUIRED_PERMISSIONS).request(new ListCallback() {
            @Override
            public void onDenied(List<String> denied, boolean allGranted) {
                UiUtil.showMessage(activity, "没有权限使用自动登录");
            }

            @Override
            public void onAllGranted(List<String> permissions, boolean allGranted) {
                // The stored user type chooses the screen: 0 means no saved user (delYkUser also
                // writes 0), which opens the full login dialog, and any other value opens the
                // quick login.
                long userType = UserPrefs.getUserLong("usertype", activity);
                if (userType != 0) {
                    if (true) {
                        LoginManager2.getInstance().openQuickLogin(activity);
                    } else {
                        Activity context = FentezoApiFactory.getInstance().getContext();
                        String uid = "";
                        String username = "";
                        String token = "";
                        String psw = "";
                        if (userType == Constant.MCH_USER_TYPE_FB) {
                            uid = UserPrefs.getUserString("fbid", context);
                            username = UserPrefs.getUserString("fbname", context);
                            psw = UserPrefs.getUserString("fbpwd", context);
                            token = UserPrefs.getUserString("fbtoken", context);
                        } else if (userType == Constant.MCH_USER_TYPE_GP) {
                            uid = UserPrefs.getUserString("gpid", context);
                            username = UserPrefs.getUserString("gpname", context);
                            psw = UserPrefs.getUserString("gppwd", context);
                            token = UserPrefs.getUserString("gptoken", context);
                        } else if (userType == Constant.MCH_USER_TYPE_YK) {
                            uid = UserPrefs.getUserString("ykid", context);
                            username = UserPrefs.getUserString("ykaccount", context);
                            psw = UserPrefs.getUserString("ykpwd", context);
                            token = UserPrefs.getUserString("yktoken", context);
                        } else {
                            SortableItem sortableItem = AccountStore.getInstance().getLatestAccount(FentezoApiFactory.getInstance().getContext(), GameInfo.getInstance().getGameId());
                            uid = sortableItem.getOpenId();
                            psw = sortableItem.getPassword();
                            token = sortableItem.getToken();
                            username = sortableItem.getAccount();
                        }


                        AppLog.logWarn("自动登录账密", "账号：" + uid + " userType:" + userType);
                        LoginManager2.getInstance().startUserLoginPost(context, uid, username, psw, token, (int) userType, false);
                    }
                } else {
                    AppLog.logWarn(TAG, "usertype, 直接showLoginDialog");
                    LoginManager2.getInstance().openAllLogin(activity);
                }


            }
        });

    }

    /**
     *  删除游客账号
     *
     */
    public void delYkUser(){

        // Clears the guest account from the account store and blanks every guest key in user
        // prefs.
        AccountStore.getInstance().clearYkAccount(mContext);

        UserPrefs.putUserString("ykaccount", "", mContext);
        UserPrefs.putUserString("ykpwd", "", mContext);
        UserPrefs.putUserString("ykid", "", mContext);
        UserPrefs.putUserString("yktoken", "", mContext);
        UserPrefs.putUserString("ykusertype", "", mContext);
        // Resetting the type to 0 makes the next autologin open the full login dialog instead of
        // the quick login.
        UserPrefs.putUserLong("usertype", 0, mContext);

        // Logs out with the activity stored by the last entry point, not with an activity passed
        // by the caller.
        logout(mContext);

    }

    /**
     * 获取上下文对象
     *
     * @return 上下文对象
     */
    public Activity getContext() {
        return mContext;
    }

    /**
     * 获取登录时的回调接口对象
     *
     * @return 回调接口对象
     */
    public UserLoginInfo.LoginCallback getLoginCallback() {
        return loginCallback;
    }

    /**
     * 获取登出时的回调接口对象
     *
     * @return 回调接口对象
     */
    public UserLoginInfo.LogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    /**
     * 当应用程序启动的时候调用，并配置指定的游戏参数 ，保证这里是你的Activity入口。
     *
     * @param activity
     */
    public void init(Context activity) {
        init(activity, false);
    }

    /**
     * 当应用程序启动的时候调用，并配置指定的游戏参数 ，保证这里是你的Activity入口。
     *
     * @param context
     * @param debug   是否开启 SDK 运行日志
     */
    public void init(Context context, boolean debug) {
        // A null context returns here, so initialized stays false and every later call that checks it
        // is refused.
        if (context == null) {
            AppLog.logError(TAG, "初始化上下文为空");
            return;
        }
        // Turns SDK logging on or off for the whole process; the one-argument init passes false.
        AppLog.enabled = debug;

        // The cast requires the caller to pass an Activity; any other Context throws
        // ClassCastException here.
        mContext = (Activity) context;
        PayState.getInstance().setCode(1);
        // setFirstInit(false) is only reached in the success branch below, so if the settings file
        // is missing, the next init clears the session again.
        if(PrivacyPrefs.getInstance().isFirstInit(context)){
            // 第一次初始化，清除缓存信息
            PrivacyPrefs.getInstance().clearSession(context);
        }

        // 格式化配置数据，如果配置文件没有找到，将会解析失败
        if (FentezoSettings.getInstance().hasFile(context)) {
            // The game id, name, channel, sign key and base URL are all set before the start
            // request is sent and the plugins are attached.
            GameInfo.getInstance().setGameId(FentezoSettings.getInstance().getGameID(context));
            GameInfo.getInstance().setGameName(FentezoSettings.getInstance().getGameName(context));
            GameInfo.getInstance().setAppChannel(FentezoSettings.getInstance().getAppChannel(context));
            GameInfo.getInstance().setSignKey(FentezoSettings.getInstance().getGameSign(context));
            ApiUrls.setBaseUrl(FentezoSettings.getInstance().getGameUrl(context));

            new SdkStartRequest().send(mContext);
            initAdjust(mContext);
            GooglePayManager.getInstance().initGooglePlugin(mContext);
            PayRouter.getInstance().attachActivity(mContext);
            PrivacyPrefs.getInstance().setFirstInit(context,false);
            // Must be set before showAgreement, which returns early while initialized is false.
            initialized = true;

            // 尚未同意协议时显示协议页面
            if (!PrivacyPrefs.getInstance().isPrivacyAgreed(mContext)) {
                showAgreement(mContext);
            }

            onStart();

        } else {
            AppLog.logError(TAG, "assets 没有找到 hcplaysettings.json文件");
        }


    }

    public void initAdjust(Context activity) {
        String appToken = FentezoSettings.getInstance().getAdjustToken(activity);
        // Only the exact string "1" selects sandbox. "0", any other value, or a missing key (which
        // comes back as "") selects production.
        String environment = FentezoSettings.getInstance().getAdjustIsSandbox(activity).equals("1") ?
                AdjustConfig.ENVIRONMENT_SANDBOX: AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(activity, appToken, environment);

        String adjustSecret = FentezoSettings.getInstance().getAdjustSecret(activity);
        // Each secret part is 0 when its key is missing or empty. A non-numeric value throws
        // NumberFormatException out of init before initialized is set, so the SDK stays uninitialised.
        int secretId = 0;
        if(!StringUtils.isEmptyOrNull(adjustSecret)){
            // For example, adjust_secret "3" gives secretId 3, and the four info values are parsed
            // the same way.
            secretId = Integer.parseInt(adjustSecret);
        }
        String adjust_info1 = FentezoSettings.getInstance().getAdjustInfo1(activity);
        int info1 = 0;
        if(!StringUtils.isEmptyOrNull(adjust_info1)){
            info1 = Integer.parseInt(adjust_info1);
        }
        String adjust_info2 = FentezoSettings.getInstance().getAdjustInfo2(activity);
        int info2 = 0;
        if(!StringUtils.isEmptyOrNull(adjust_info2)){
            info2 = Integer.parseInt(adjust_info2);
        }
        String adjust_info3 = FentezoSettings.getInstance().getAdjustInfo3(activity);
        int info3 = 0;
        if(!StringUtils.isEmptyOrNull(adjust_info3)){
            info3 = Integer.parseInt(adjust_info3);
        }
        String adjust_info4 = FentezoSettings.getInstance().getAdjustInfo4(activity);
        int info4 = 0;
        if(!StringUtils.isEmptyOrNull(adjust_info4)){
            info4 = Integer.parseInt(adjust_info4);
        }

        config.setAppSecret(secretId, info1, info2, info3, info4);

        // Adjust receives the config only after all five secret parts are parsed, so a parse
        // failure above means Adjust is never started.
        Adjust.onCreate(config);
    }

    /**
     * SDK的登录回调方法
     *
     * @param callback
     */
    public void initLoginCallback(UserLoginInfo.LoginCallback callback) {
        this.loginCallback = callback;
    }

    /**
     * SDK的登出回调方法
     *
     * @param callback 回调接口对象
     */
    public void initLogoutCallback(UserLoginInfo.LogoutCallback callback) {
        this.logoutCallback = callback;
    }

    /**
     * SDK 支付的回调方法
     *
     * @param callback
     */
    public void initPayCallback(OrderInfo.PayCallback callback) {
        PayRouter.getInstance().setPayCallback(callback);
    }

    /**
     * 初始化列表的商品ID
     *
     * @param productJson
     */
    public void initProductList(String productJson) {
        PayRouter.getInstance().parseProductList(productJson);
    }

    /**
     * 功能 判断用户是否已登录
     *
     * @return true 已登录     false 未登录
     */
    public boolean isLogin() {
        // The result depends only on whether the session holds an account: a null or empty account
        // gives false and anything else gives true.
        String account = LoginSession.getInstance().getAccount();
        AppLog.logWarn(TAG, "islogin:" + account);

        if (TextUtils.isEmpty(account)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 功能 执行登出操作
     */
    public void logout(Activity activity) {
        // 如果是 Facebook 账号，需要处理登出
        if (LoginSession.getInstance().channelGameInfo.getUserRegisteType() == Constant.MCH_USER_TYPE_FB) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // Facebook is logged out only when a current token exists and has not expired; a
            // missing or expired token skips straight to the session logout.
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isLoggedIn) {
                LoginManager.getInstance().logOut();
            }
        }
        // The SDK session logout always runs, whatever the account type, and receives the stored
        // logout callback.
        LoginSession.getInstance().logout(activity, 0, 1, logoutCallback);
    }

    /**
     * 当Activity结束的时候调用
     */
    public void onDestroy() {
        // Dismisses the dialog the dialog helper is tracking, but only if one exists and is still
        // showing.
        if (DialogHelper.currentDialog !=null && DialogHelper.currentDialog.isShowing()){
            DialogHelper.currentDialog.dismiss();
        }
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    /**
     * Empty, but init calls it as its last step after a successful setup.
     */
    public void onStart() {
    }

    /**
     * 退出游戏，或者切换到后台运行
     */
    public void onStop(Activity activity) {
    }

    /**
     *  打开协议页面
     */
    public void showAgreement(Activity activity){
        // init relies on this same check, which is why it sets the flag before calling this
        // method.
        if (!initialized) {
            AppLog.logError(TAG, "FentezoApiFactory 未初始化");
            return;
        }

        Intent intent = new Intent(activity,HCAgreementActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 功能     显示支付界面
     *
     * @param activity
     * @param orderInfo = {@link OrderInfo}
     */
    public void showPay(final Activity activity, OrderInfo orderInfo) {
        // Unlike the login methods, this performs no initialized check and does not update the
        // stored activity; the order goes straight to the pay router.
        PayRouter.getInstance().openTransparencyActivity(activity, orderInfo);
    }

    /**
     * 功能     显示用户中心界面
     *
     * @param activity
     */
    public void showUserCenter(Activity activity) {
        if (!initialized) {
            AppLog.logError(TAG, "FentezoApiFactory 未初始化");
            return;
        }

        // When nobody is logged in, this returns silently and the stored activity is left
        // unchanged.
        if (!isLogin()) return;

        FentezoApiFactory.mContext = activity;

        LoginManager2.getInstance().submitSessionInfo(activity);

    }

    /**
     * 功能 显示登录界面
     *
     * @param activity
     */
    public void startLogin(final Activity activity) {
        if (!initialized) {
            AppLog.logError(TAG, "FentezoApiFactory 未初始化");
            return;
        }

        if (activity == null) {
            AppLog.logError(TAG, "fun#login context is null");
            return;
        }
        // The activity is stored before the login screen opens, so that getContext and delYkUser
        // see this activity.
        FentezoApiFactory.mContext = activity;

        LoginManager2.getInstance().openAllLogin(activity);

    }

}
