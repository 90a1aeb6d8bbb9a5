/*
 * Routes the SDK's login, registration, guest-account, mail and binding flows between the game,
 * the dialogs of TransparencyActivity, and the request objects whose send(context) it calls. Entry
 * points such as openAllLogin, openUserCenter and openQuickLogin either start TransparencyActivity
 * with a "start" extra or reuse its live instance. The attach methods wire each dialog builder to
 * the shared callback, and each callback method builds and sends the matching request. Result
 * handlers such as onLoginResult, onYkLoginSuccess and onBindMailSuccess then close dialogs, store
 * guest credentials in UserPrefs and report to the game's login callback. State is shared through
 * this singleton, the static TransparencyActivity.instance and LoginSession's channelGameInfo, so
 * most handlers act only while that activity is alive.
 */
package com.fenrevo.paysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.login.GameInfo;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.account.BindMailPost;
import com.fenrevo.paysdk.account.ForgetAccountPost;
import com.fenrevo.paysdk.account.ForgetPasswordRequest;
import com.fenrevo.paysdk.account.SendMailCodePost;
import com.fenrevo.paysdk.account.UserInfoRequest;
import com.fenrevo.paysdk.account.UserLoginRequest;
import com.fenrevo.paysdk.account.UserRegisterRequest;
import com.fenrevo.paysdk.account.YkUserBind3rdRequest;
import com.fenrevo.paysdk.account.YkUserBindRequest;
import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.dialog.DialogHelper;
import com.fenrevo.paysdk.dialog.LoginAllDialog;
import com.fenrevo.paysdk.dialog.UserBindMailDialog;
import com.fenrevo.paysdk.dialog.UserBindNormalDialog;
import com.fenrevo.paysdk.dialog.UserChangePwdDialog;
import com.fenrevo.paysdk.dialog.UserFunctionDialog;
import com.fenrevo.paysdk.dialog.UserInfoDialog;
import com.fenrevo.paysdk.dialog.UserLoginDialog;
import com.fenrevo.paysdk.dialog.UserMail2FindAccountDialog;
import com.fenrevo.paysdk.dialog.UserQuickLoginDialog;
import com.fenrevo.paysdk.dialog.UserRegDialog;
import com.fenrevo.paysdk.dialog.YKBindChooseDialog;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.util.UserPrefs;

/**
 * Used as a process-wide singleton through getInstance; the result handlers below are reached from
 * outside once requests complete.
 */
public class LoginManager2 {

    private static LoginManager2 instance;



    /**
     * When 1, the next loginOrBindThirdParty does a plain third-party login. Any other value binds the
     * third-party account to the signed-in user instead. loginOrBindThirdParty resets it to 0, so a 1
     * applies to a single call only.
     */
    public int loginMode = 0;

    /**
     * Set by submitSessionInfo so that repeat calls are dropped; only setLoading clears it again.
     */
    private boolean loading = false;
    /**
     * Creates the manager lazily on first call and returns the same object after that.
     */
    public static LoginManager2 getInstance() {
        if(instance == null) {
            instance = new LoginManager2();
            // Creates the Facebook helper together with the manager, so the attach methods and
            // onActivityResult use the same helper instance.
            FacebookLoginHelper.getInstance();
        }

        return instance;
    }


    /**
     * 打开用户中心
     */
    public void openUserCenter() {

        // The factory's context is an Activity (loginWithSavedAccount assigns it to one), which
        // the cast in the overload below needs.
        openUserCenter(FentezoApiFactory.getInstance().getContext());

    }

    /**
     * 打开用户中心
     */
    public void openUserCenter(Context context) {

        if(GameInfo.getInstance().isValid() == true) {
            if(TransparencyActivity.instance == null) {
                // The cast requires an Activity; any other Context throws ClassCastException here.
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, TransparencyActivity.class);
                // The "start" extra tells the new activity which entry was requested; openAllLogin
                // and openQuickLogin use the same key with their own constants.
                intent.putExtra("start", Constant.MCH_OPEN_USER_CENTER);
                activity.startActivity(intent);
            }else {
                // An activity that is already running shows the user-center dialog itself instead
                // of being started again.
                TransparencyActivity.instance.showUserFunctionDialog();
            }
        }
        else {
            UiUtil.showMessage(context, "SDK没有初始化");
        }
    }

    public void onChangePwdSuccess() {


        // Reads TransparencyActivity.instance without a null check, so this must only run while
        // that activity exists.
        TransparencyActivity transparencyActivity = TransparencyActivity.instance;
        String successStr = transparencyActivity.getResources().getString(ResourceUtil.getResourceId(transparencyActivity, "string", "USER_CHANGE_PWD_SUCC"));
        UiUtil.showMessage(FentezoApiFactory.getInstance().getContext(), successStr);


        // Ends the current session through LoginSession and the game's logout callback, and only
        // then shows the login dialog again.
        LoginSession.getInstance().logout(FentezoApiFactory.getInstance().getContext(),
                1, 2,FentezoApiFactory.getInstance().getLogoutCallback());
        // All open dialogs are closed first, so the login dialog is the only one left on screen.
        transparencyActivity.dismissAllDialogs();
        transparencyActivity.showUserLoginDialog();

    }


    /**
     * The credentials go into channelGameInfo even when no activity exists; only the prefs and UI
     * steps below need the activity.
     */
    public void onYkLoginSuccess(int registerType,String openid,String name,String pwd,String token) {

        TransparencyActivity transparencyActivity = TransparencyActivity.instance;

        LoginSession.getInstance().channelGameInfo.setAccount(name);
        LoginSession.getInstance().channelGameInfo.setPassword(pwd);
        LoginSession.getInstance().channelGameInfo.setUserId(openid);
        LoginSession.getInstance().channelGameInfo.setUserRegisteType(registerType);

        if(transparencyActivity!=null){


            // These keys are the ones guestLogin and loginWithSavedAccount read back on the next guest
            // login.
            UserPrefs.putUserString("ykaccount", name, transparencyActivity);
            UserPrefs.putUserString("ykpwd", pwd, transparencyActivity);
            UserPrefs.putUserString("ykusertype", String.valueOf(registerType), TransparencyActivity.instance);

            // A held login result is completed now and cleared, so the same result cannot be
            // reported a second time.
            if(transparencyActivity.pendingLoginInfo!=null){
                onLoginFinish(transparencyActivity.pendingLoginInfo);
                transparencyActivity.pendingLoginInfo = null;
            }else{
                // With no held result, an alert is shown; its button closes the dialogs, ends the
                // session and reopens the full login dialog.
                DialogHelper.showAlertDialog(transparencyActivity,
                        null,
                        transparencyActivity.getString(ResourceUtil.getResourceId(transparencyActivity, "string", "YK_BIND_SUCC")),
                        transparencyActivity.getApplicationContext(),null,
                        new View.OnClickListener(){



                            @Override
                            public void onClick(View view) {


                                // The bind dialog is dismissed explicitly before the general
                                // dismissAllDialogs call.
                                if(TransparencyActivity.instance.userBindNormalDialog!=null){
                                    TransparencyActivity.instance.userBindNormalDialog.dismissAllowingStateLoss();
                                }
                                TransparencyActivity.instance.dismissAllDialogs();

                                // This logout passes 0 as its second argument, where
                                // onChangePwdSuccess passes 1.
                                LoginSession.getInstance().logout(FentezoApiFactory.getInstance().getContext(),
                                        0, 2,FentezoApiFactory.getInstance().getLogoutCallback());
                                TransparencyActivity.instance.showLoginAllDialog();


                            }


                        }
                );


            }


        }

    }




    /**
     * 打开总登陆框
     */
    public void openAllLogin(Context context) {


        if(GameInfo.getInstance().isValid() == true) {
            // A finishing screen (switch account finishes it before logging out) cannot show the
            // login, so a new one is started.
            if(TransparencyActivity.instance == null || TransparencyActivity.instance.isFinishing()) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, TransparencyActivity.class);
                intent.putExtra("start", Constant.MCH_OPEN_ALL_LOGIN);
                activity.startActivity(intent);
            }
            else {
                TransparencyActivity.instance.showLoginAllDialog();
            }
        }
        else {
            UiUtil.showMessage(context, "SDK没有初始化");
        }

    }

    /**
     * Builds a mail verification-code request from the arguments and sends it; sendType is passed
     * through unchanged.
     */
    public void startMailCheckCode(Context context,int registerType,String openid,String account,String mail,int sendType){


        SendMailCodePost sendMailCodePost = new SendMailCodePost();

        AppLog.logDebug("LoginActivity","startMailCheckCodePost string_account:"+account+" string_mail:"+mail);

        sendMailCodePost.setEmail(mail).setAccount(openid).setOpenId(account).setRegisterType(registerType).setSendType(sendType).send(context);

    }

    public void startUserBindMail(Context context,int registerType,String token,String account,String mail,String checkCode){


        BindMailPost bindMailPost = new BindMailPost();

        AppLog.logDebug("LoginActivity","startUserBindMailPost string_openid: "+token+" ,string_account:"+account+" string_mail:"+mail+" string_checkcode:"+checkCode);
        bindMailPost.setEmail(mail).
                setOpenId(account).
                setEkey(checkCode).
                setRegisterType(registerType).
                setAccount(token).
                send(context);

    }



    public void startUserForgetPwd(Context context,int registerType,String account,String openid,String mail,String checkcode,String newPassword) {


        ForgetPasswordRequest forgetPwdPost = new ForgetPasswordRequest();

        // The password is masked in the log line, while account, mail and code are logged in full.
        AppLog.logDebug("LoginActivity","startUserForgetPwdPost string_account:"+account+" str_openid:"+openid+" string_mail:"+mail+" string_checkcode:"+checkcode+" pwd:***");


        forgetPwdPost.setOpenId(openid).setEmail(mail).setAccount(account).setVerifyKey(checkcode).setNewPassword(newPassword).setRegisterType(registerType).send(context);

    }


    /**
     * registerType separates normal registration (MCH_USER_TYPE_USER from the register callback)
     * from guest registration (MCH_USER_TYPE_YK from guestLogin).
     */
    public void startUserReg(Context context,String account,String pwd,int registerType) {


        UserRegisterRequest register = new UserRegisterRequest();
        AppLog.logDebug("LoginActivity","startUserRegPost name:"+account+",pwd:***");
        register.setAccount(account).setPassword(pwd).setRegisterType(registerType).send(context);

    }


    /**
     * Third-party login sets no password and no open id, and reLogin is always false;
     * loginOrBindThirdParty passes null as token.
     */
    public void startUserLogin(Context context,String account,String token,String thirdToken,int registerType) {




        new UserLoginRequest().setAccount(account).setRegisterType(registerType).setToken(token).setReLogin(false).setThirdToken(thirdToken).send(context);

    }


    /**
     * The register type is always the guest type, and the new password is sent along with the old
     * and new account names.
     */
    public void startBindUser(Context context,String openid,String oldAccount,String account,String pwd) {


        YkUserBindRequest ykUserBindPost = new YkUserBindRequest();

        AppLog.logDebug("LoginActivity","startBindUserPost string_openid:"+openid+",name:"+account+",pwd:***");

        ykUserBindPost.setAccount(account).setRegisterType(Constant.MCH_USER_TYPE_YK).setOldAccount(oldAccount).setOpenId(openid).setNewPassword(pwd).send(context);

    }


    public void startBindThirdParty(Context context, String openid, String account, String sessionToken, String thirdToken, int registerType) {

        YkUserBind3rdRequest ykUserBind3rdPost = new YkUserBind3rdRequest();

        // The old account comes from the current session, not from the caller, so a session must
        // be active for the binding to name the right user.
        String currentAccount =  LoginSession.getInstance().getAccount();

        ykUserBind3rdPost.setAccount(account).setOldAccount(currentAccount).setOpenId(openid).setRegisterType(registerType).setSessionToken(sessionToken).setThirdToken(thirdToken).send(context);
    }



    /**
     * reLogin is true only on guestLogin's stored-credentials path; every other caller in this
     * class passes false.
     */
    public void startUserLoginPost(Context context, String openid, String account,String pwd,String token,int registerType,boolean reLogin) {



        new UserLoginRequest().setAccount(account).setRegisterType(registerType).setPassword(pwd).setReLogin(reLogin).setToken(token).setOpenId(openid).send(context);

    }

    /**
     * tryFinish runs before the game callback, so the SDK activity is asked to close before the
     * game hears the result.
     */
    public void onLoginFinish(UserLoginInfo loginInfo){


        TransparencyActivity transparencyActivity = TransparencyActivity.instance;

        if(transparencyActivity!=null){
            transparencyActivity.tryFinish();
        }





        // The game may not have registered a login callback; in that case the result is dropped
        // quietly.
        if(FentezoApiFactory.getInstance().getLoginCallback()!=null){

            FentezoApiFactory.getInstance().getLoginCallback().onFinish(loginInfo);
        }

    }

    /**
     * All dialogs share this callback. Every method uses TransparencyActivity.instance as the
     * context, which is null once that activity is gone.
     */
    public StatsReporter callback = new StatsReporter() {

        /**
         * Logs in again with the account stored for the last used user type.
         */
        @Override
        public void loginWithSavedAccount() {

            // Reads stored values through the factory's Activity, while the login request itself
            // is sent with TransparencyActivity.instance.
            Activity context =   FentezoApiFactory.getInstance().getContext();


            // pwd is assigned in no branch below, so this re-login always sends an empty password
            // and relies on the stored id and token.
            String token = "";

            // The stored "usertype" picks which set of saved keys is read, e.g. the Facebook type
            // reads fbid, fbname and fbtoken.
            long usertype = UserPrefs.getUserLong("usertype",context);

            String id = "";
            String name = "";
            String pwd = "";

            if(usertype==Constant.MCH_USER_TYPE_FB){

                id = UserPrefs.getUserString("fbid",context);
                name = UserPrefs.getUserString("fbname",context);

                token = UserPrefs.getUserString("fbtoken",context);

            }else if (usertype==Constant.MCH_USER_TYPE_GP){

                id = UserPrefs.getUserString("gpid",context);
                name = UserPrefs.getUserString("gpname",context);

                token = UserPrefs.getUserString("gptoken",context);
            }else if(usertype == Constant.MCH_USER_TYPE_YK){

                id = UserPrefs.getUserString("ykid",context);
                name = UserPrefs.getUserString("ykaccount",context);
                token = UserPrefs.getUserString("yktoken",context);


                // For guests, the "ykusertype" value written by onYkLoginSuccess replaces usertype
                // when present; a non-numeric value makes Long.parseLong throw.
                String usertypeStr = UserPrefs.getUserString("ykusertype",context);
                if(StringUtils.isEmptyOrNull(usertypeStr) == false) {
                    usertype = Long.parseLong(usertypeStr);
                }

            }else{

                // Falls back to the newest stored account for this game id; getLatestAccount must
                // return an item here.
                SortableItem item = AccountStore.getInstance().getLatestAccount( FentezoApiFactory.getInstance().getContext(), GameInfo.getInstance().getGameId());

                // A null item from getLatestAccount would throw NullPointerException on this line.
                id = item.getOpenId();
                token = item.getToken();
                name = item.getAccount();
            }


            // usertype is narrowed from long to int for the request.
            LoginManager2.this.startUserLoginPost(TransparencyActivity.instance,id,name,pwd,token,(int)usertype,false);
        }

        @Override
        public void loginOrBindThirdParty(int registerType, String thirdAccount, String thirdToken, String email) {

            // Only the value 1 (Constant.FLAG_3rd_LOGIN) gives a plain login; any other value
            // binds the third-party account to the session's user id and token.
            if(loginMode == Constant.FLAG_3rd_LOGIN) {
                LoginManager2.this.startUserLogin(TransparencyActivity.instance, thirdAccount, null, thirdToken, registerType);
            }
            else {
                String openId = LoginSession.getInstance().channelGameInfo.getUserId();
                String userToken = LoginSession.getInstance().channelGameInfo.getToken();
                LoginManager2.this.startBindThirdParty(TransparencyActivity.instance, openId, thirdAccount, userToken, thirdToken, registerType);
            }
            // Resetting after either branch means a login mode must be set again before every
            // third-party call.
            loginMode = 0;
        }

        @Override
        public void sendMailCode(int registerType, String openId, String account, String mail, int sendType) {

            LoginManager2.this.startMailCheckCode(TransparencyActivity.instance,registerType,openId,account,mail,sendType);

        }

        @Override
        public void bindMail(int registerType, String token, String account, String mail, String checkCode) {

            LoginManager2.this.startUserBindMail(TransparencyActivity.instance,registerType,token,account,mail,checkCode);

        }

        @Override
        public void resetPassword(int registerType, String account, String openId, String mail, String checkCode, String newPassword) {

            LoginManager2.this.startUserForgetPwd(TransparencyActivity.instance,registerType,account,openId,mail,checkCode,newPassword);

        }

        @Override
        public void findAccountByMail(String mail) {


            // Account lookup by mail goes straight to ForgetAccountPost with only the address.
            new ForgetAccountPost().setEmail(mail).send(TransparencyActivity.instance);


        }

        @Override
        public void register(String account, String password) {

            // Dialog registration always uses the normal user type, unlike guest registration.
            LoginManager2.this.startUserReg(TransparencyActivity.instance,account,password,Constant.MCH_USER_TYPE_USER);

        }

        @Override
        public void bindGuestAccount(String openId, String oldAccount, String account, String password) {

            LoginManager2.this.startBindUser(TransparencyActivity.instance,openId,oldAccount,account,password);

        }

        @Override
        public void loginWithPassword(String openId, String account, String password, boolean nativeCallback) {

            // Goes through getInstance, which returns this same singleton; the nativeCallback flag
            // is not passed on.
            LoginManager2.getInstance().startUserLoginPost(TransparencyActivity.instance,openId,account,password,null,Constant.MCH_USER_TYPE_USER,false);


        }

        /**
         * Guest login: registers a random account when asked to or when no stored guest credentials exist.
         */
        @Override
        public void guestLogin(boolean useStoredToken, boolean registerNew) {


            // useStoredToken adds the stored guest token to the login. registerNew forces registration of a new
            // random guest account.
            Activity context =   FentezoApiFactory.getInstance().getContext();

            LoginManager2.getInstance();

            String token = null;

            // flag keeps the guest type only when registerNew is true; otherwise it is replaced by
            // the stored user type below.
            int flag = Constant.MCH_USER_TYPE_YK;
            String name = UserPrefs.getUserString("ykaccount",context);

            String pwd = UserPrefs.getUserString("ykpwd",context);
            if(useStoredToken){
                token = UserPrefs.getUserString("yktoken",context);
            }

            String openid = UserPrefs.getUserString("ykid",context);
            String usertypeStr = UserPrefs.getUserString("ykusertype",context);
            // With no stored user type, the guest type is assumed, so parseInt below sees a valid
            // number in that case.
            if(StringUtils.isEmptyOrNull(usertypeStr)){
                usertypeStr = String.valueOf(Constant.MCH_USER_TYPE_YK);
            }
            if(registerNew == true) {
                // A forced new guest gets a random account name and random password from
                // StringUtils.randomString.
                LoginManager2.this.startUserReg(context, StringUtils.randomString(), StringUtils.randomString(), Constant.MCH_USER_TYPE_YK);
            }
            else {
                // A stored non-numeric "ykusertype" makes this throw NumberFormatException.
                flag = Integer.parseInt(usertypeStr);
                AppLog.logDebug("LoginActivity","sdk_ykLogin: openid:"+openid+" name:"+name+" pwd:***");
                // A missing stored name or password registers a new random account under the
                // stored type rather than attempting a login.
                if(StringUtils.isEmptyOrNull(name) || StringUtils.isEmptyOrNull(pwd)) {
                    LoginManager2.this.startUserReg(context, StringUtils.randomString(), StringUtils.randomString(), flag);
                }else {
                    // With both name and password stored, the saved guest logs in again with
                    // reLogin set to true.
                    LoginManager2.this.startUserLoginPost(context, openid, name, pwd, token, flag, true);
                }
            }

        }

        @Override
        public void logout() {

            // The SDK activity is finished before the factory's logout runs, so no SDK dialog
            // stays on screen.
            if(TransparencyActivity.instance!=null){
                TransparencyActivity.instance.finish();
            }

            FentezoApiFactory.getInstance().logout(FentezoApiFactory.getInstance().getContext());

        }


    };


    /**
     * Facebook buttons are registered on the builder first, then the guest button gets
     * ykLoginClickListener.
     */
    public void attachLoginAllDialog(LoginAllDialog.Builder builder) {
        FacebookLoginHelper.getInstance().registerLoginAllButtons(builder);

        builder.setYkLoginListener(ykLoginClickListener);
    }

    /**
     * The guest button logs in with the stored token and never forces registration of a new
     * account.
     */
    View.OnClickListener ykLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            callback.guestLogin(true, false);
        }
    };

    /**
     * Each attach method below hands the same callback object to its dialog builder, so every
     * dialog action lands in the StatsReporter above.
     */
    public void attachBindMailDialog(UserBindMailDialog.Builder builder) {
        builder.setCallback(callback);

    }

    public void attachBindNormalDialog(UserBindNormalDialog.Builder builder) {
        builder.setBindCallback(callback);
    }

    public void attachChangePwdDialog(UserChangePwdDialog.Builder builder) {
        builder.setSendCodeCallback(callback);
    }

    public void attachFunctionDialog(UserFunctionDialog.Builder builder) {
        builder.setConfig(callback);
    }

    public void attachUserInfoDialog(UserInfoDialog.UserInfoBuilder builder) {
        builder.setCallback(callback);
    }

    public void attachUserLoginDialog(UserLoginDialog.Builder builder) {
        // The login dialog gets the Facebook buttons as well as the shared callback.
        FacebookLoginHelper.getInstance().registerUserLoginDialogButtons(builder);
        builder.setLoginHandler(callback);
    }

    public void attachMail2FindAccountDialog(UserMail2FindAccountDialog.UserMail2FindAccountDialogBuilder builder){

        builder.setBindListener(callback);
    }


    public void attachQuickLoginDialog(UserQuickLoginDialog.UserQuickLoginDialogBuilder builder){

        builder.setLoginListener(callback);
    }

    public void attachRegDialog(UserRegDialog.UserRegBuilder builder){

        builder.setRegisterCallback(callback);
    }

    /**
     * The bind-choice dialog gets only the Facebook buttons and no callback.
     */
    public void attachBindChooseDialog(YKBindChooseDialog.YKBindChooseBuilder builder) {
        FacebookLoginHelper.getInstance().registerBindChooseButtons(builder);
    }

    public void onBindMailSuccess(String email) {

        TransparencyActivity transparencyActivity = TransparencyActivity.instance;
        if(transparencyActivity!=null){


            // The session email is updated before any UI step, so it is not left stale when the
            // dialogs change.
            LoginSession.getInstance().setEmail(email);

            String successStr = transparencyActivity.getResources().getString(ResourceUtil.getResourceId(transparencyActivity, "string", "USER_BIND_MAIL_SUCC"));
            UiUtil.showMessage(transparencyActivity,successStr);


            // userBindMailDialog is used without a null check, so the bind-mail dialog must still
            // be held by the activity.
            transparencyActivity.userBindMailDialog.dismissAllowingStateLoss();

            transparencyActivity.showUserFunctionDialog();



        }

    }

    /**
     * Clearing the flag with false is the only way submitSessionInfo can run again after its first
     * call.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when the Facebook helper consumed the result; the caller handles every
        // other result itself.
        if(FacebookLoginHelper.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return false;
    }

    /**
     * 打开快速登陆框
     */
    public void openQuickLogin(Context context) {

        // Unlike openAllLogin, nothing happens when the activity already exists, because no
        // quick-login dialog is shown on a live instance.
        if(GameInfo.getInstance().isValid() == true) {
            if(TransparencyActivity.instance == null) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, TransparencyActivity.class);
                intent.putExtra("start", Constant.MCH_OPEN_QUICK_LOGIN);
                activity.startActivity(intent);
            }
        }
        else {
            UiUtil.showMessage(context, "SDK没有初始化");
        }

    }

    public void onLoginResult(UserLoginInfo loginInfo){


        TransparencyActivity transparencyActivity = TransparencyActivity.instance;

        // The quick-login dialog is closed and released on every result, whether the login
        // succeeded or failed.
        if(transparencyActivity!=null && transparencyActivity.userQuickLoginDialog!=null){

            transparencyActivity.userQuickLoginDialog.dismissAllowingStateLoss();

            transparencyActivity.userQuickLoginDialog = null;
        }




        // On success the registration, full-login and login dialogs are dismissed and their fields
        // nulled, so later null checks see them as closed.
        if(loginInfo.getErrCode()==UserLoginInfo.USER_RESULT_LOGIN_SUCC){

            if(transparencyActivity!=null){


                if(transparencyActivity.userRegDialog!=null){

                    transparencyActivity.userRegDialog.dismissAllowingStateLoss();

                    transparencyActivity.userRegDialog = null;

                }


                if(transparencyActivity.loginAllDialog!=null){

                    transparencyActivity.loginAllDialog.dismissAllowingStateLoss();


                    transparencyActivity.loginAllDialog = null;
                }

                if(transparencyActivity.userLoginDialog!=null){

                    transparencyActivity.userLoginDialog.dismissAllowingStateLoss();

                    transparencyActivity.userLoginDialog = null;
                }
            }

            // Normal users fall through to onLoginFinish; types other than guest also reach it.
            if(loginInfo.getRegisterType()==Constant.MCH_USER_TYPE_USER){


            }else if (loginInfo.getRegisterType()==Constant.MCH_USER_TYPE_YK) {



                // Guests see the bind tips dialog, and the method returns without onLoginFinish,
                // so the game callback is not called from here.
                if(transparencyActivity!=null){

                    transparencyActivity.showYKBindLoginTipsDialog(loginInfo);

                }

                return;

            }
        }else{

            // A failure with no activity returns without telling the game.
            if(transparencyActivity==null){

                return;

            }else {
                // While any login dialog is open, the failure goes to the game callback without
                // tryFinish, so the activity and its dialogs stay open.
                if (transparencyActivity.userRegDialog != null || transparencyActivity.loginAllDialog != null || transparencyActivity.userLoginDialog != null || transparencyActivity.userQuickLoginDialog != null) {


                    if (FentezoApiFactory.getInstance().getLoginCallback() != null) {

                        FentezoApiFactory.getInstance().getLoginCallback().onFinish(loginInfo);
                    }
                    return;
                }
            }

        }

        // Reached on non-guest success, and on failure with no login dialog open, which closes the
        // activity and reports the result.
        onLoginFinish(loginInfo);


    }

    public void submitSessionInfo(Context context){

        // A second call while loading is still true returns at once, so only one user-info request
        // is in flight until setLoading(false).
        if(loading == true) {
            return;
        }
        loading = true;

        UserInfoRequest userInfoPost = new UserInfoRequest();


        // All four fields come from the session's channelGameInfo, which onYkLoginSuccess fills
        // for guest accounts.
        String openId =  LoginSession.getInstance().channelGameInfo.getUserId();
        String account= LoginSession.getInstance().channelGameInfo.getAccount();
        String token = LoginSession.getInstance().channelGameInfo.getToken();
        int usertype = LoginSession.getInstance().channelGameInfo.getUserRegisteType();

        userInfoPost.setOpenId(openId).setAccount(account).setToken(token).setRegisterType(usertype).send(context);

    }
}
