/*
 * Starts Facebook and Google sign-in or account binding from SDK dialog buttons and passes the
 * returned Facebook ids on to LoginManager2. It also handles the server's reply to order creation.
 * A shared loginMode field on LoginManager2 is set before each sign-in starts. The Facebook
 * callback reads that mode to decide between logging in and binding, then resets it to 0. Facebook
 * results reach that callback only when the host activity forwards its activity results to
 * handleActivityResult. Every flow that needs an activity uses TransparencyActivity.instance and
 * does nothing, or reports failure, when that is null.
 */
package com.fenrevo.paysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.account.PlaceOrderRequest;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.pay.NoOpCallback;
import com.fenrevo.paysdk.pay.PayRouter;

import org.json.JSONObject;

/**
 * 第三方登录（Facebook / Google / Twitter）及服务端下单结果处理的辅助类。
 */
public class FacebookLoginHelper {
    private static final String TAG = "LoginActivity";
    /**
     * Lazily created singleton; the Facebook callback is registered once, on the first getInstance
     * call.
     */
    private static FacebookLoginHelper instance;
    /**
     * Stays null if the Facebook SDK was not initialized on the first getInstance call, and is
     * never created later because the instance already exists.
     */
    private com.facebook.CallbackManager callbackManager;

    public static FacebookLoginHelper getInstance() {
        if (instance == null) {
            instance = new FacebookLoginHelper();
            instance.initFacebookCallback();
        }
        return instance;
    }

    private void initFacebookCallback() {
        if (com.facebook.FacebookSdk.isInitialized()) {
            callbackManager = com.facebook.CallbackManager.Factory.create();

            // Registers a single callback with the Facebook LoginManager; both the login and the
            // bind buttons end up here.
            com.facebook.login.LoginManager.getInstance().registerCallback(
                callbackManager,
                new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        String account = loginResult.getAccessToken().getUserId();
                        String token = loginResult.getAccessToken().getToken();
                        if (TransparencyActivity.instance != null) {
                            // Mode 1 signs in with the Facebook account itself. Any other mode,
                            // including the bind mode 2, sends the Facebook ids together with the
                            // openid and token of the current session.
                            if (LoginManager2.getInstance().loginMode == Constant.FLAG_3rd_LOGIN) {
                                LoginManager2.getInstance().startUserLogin(TransparencyActivity.instance, account, null, token, Constant.MCH_USER_TYPE_FB);
                            } else {
                                String currentOpenId = LoginSession.getInstance().channelGameInfo.getUserId();
                                String currentToken = LoginSession.getInstance().channelGameInfo.getToken();
                                LoginManager2.getInstance().startBindThirdParty(TransparencyActivity.instance, currentOpenId, account, currentToken, token, Constant.MCH_USER_TYPE_FB);
                            }
                        }
                        // Reset happens even when no TransparencyActivity exists, so a stale mode
                        // never carries over to the next Facebook result.
                        LoginManager2.getInstance().loginMode = 0;
                    }

                    @Override
                    public void onCancel() {
                        AppLog.logWarn(TAG, "facebook login onCancel:");
                    }

                    @Override
                    public void onError(com.facebook.FacebookException exception) {
                        AppLog.logWarn(TAG, "facebook login error:" + exception.getMessage());
                    }
                }
            );
        }
    }

    /**
     * Sets login mode 1 first, so that a result arriving later through onSuccess is treated as a
     * login.
     */
    public void loginWithFacebook() {
        if (TransparencyActivity.instance != null) {
            LoginManager2.getInstance().loginMode = Constant.FLAG_3rd_LOGIN;
            com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

            // An unexpired cached token skips the Facebook dialog and logs in directly with its
            // user id and token. Otherwise the dialog asks for public_profile only, and its result
            // comes back through handleActivityResult.
            if (isLoggedIn) {
                String account = accessToken.getUserId();
                String token = accessToken.getToken();
                LoginManager2.getInstance().startUserLogin(TransparencyActivity.instance, account, null, token, Constant.MCH_USER_TYPE_FB);
            } else {
                java.util.List<String> perms = java.util.Arrays.asList("public_profile");
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(TransparencyActivity.instance, perms);
            }
        }
    }

    /**
     * Stores the server order id on the request before any payment is started. Only Google Pay
     * orders go on to PayRouter; for any other pay type the id is saved and nothing more happens.
     * If "order_id" is missing or not a string, the JSONException path reports failure code -2,
     * and a missing activity reports -3.
     */
    public void handleOrderCreated(PlaceOrderRequest request, Context context, JSONObject json) {
        try {
            String id = json.getString("order_id");
            request.orderInfo.setSdkOrderId(id);

            if (request.payType == Constant.PAY_TYPE_GOOGLE_PAY) {
                AppLog.logDebug(TAG, "[支付流程]:服务端下单google支付成功");
                if (TransparencyActivity.instance != null) {
                    PayRouter.getInstance().startPay(TransparencyActivity.instance, request.payType, request.orderInfo, new NoOpCallback());
                } else {
                    PayRouter.getInstance().notifyPayFailure(-3, "SDK异常");
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            PayRouter.getInstance().notifyPayFailure(-2, "数据异常");
        }
    }

    /**
     * Each builder receives the login listeners under the keys "fb", "gp" and "tw".
     */
    public void registerLoginAllButtons(com.fenrevo.paysdk.dialog.LoginAllDialog.Builder builder) {
        builder.addThirdPartyListener("fb", facebookLoginListener);
        builder.addThirdPartyListener("gp", googleLoginListener);
        builder.addThirdPartyListener("tw", twitterLoginListener);
    }

    public void registerUserLoginDialogButtons(com.fenrevo.paysdk.dialog.UserLoginDialog.Builder builder) {
        builder.addThirdPartyListener("fb", facebookLoginListener);
        builder.addThirdPartyListener("gp", googleLoginListener);
        builder.addThirdPartyListener("tw", twitterLoginListener);
    }

    /**
     * The bind chooser receives the bind listeners instead of the login ones, under the same keys.
     */
    public void registerBindChooseButtons(com.fenrevo.paysdk.dialog.YKBindChooseDialog.YKBindChooseBuilder builder) {
        builder.setThirdPartyListener("fb", facebookBindListener);
        builder.setThirdPartyListener("gp", googleBindListener);
        builder.setThirdPartyListener("tw", twitterBindListener);
    }

    /**
     * Should be called from the host's onActivityResult. Returns true only when a callback manager
     * exists and Facebook consumed the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    View.OnClickListener facebookBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TransparencyActivity.instance != null) {
                LoginManager2.getInstance().loginMode = Constant.FLAG_3rd_BIND;
                com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

                // Logging out the cached Facebook session forces the dialog to show, so binding
                // always uses a freshly chosen account rather than the one already signed in.
                if (isLoggedIn) {
                    com.facebook.login.LoginManager.getInstance().logOut();
                }
                java.util.List<String> perms = java.util.Arrays.asList("public_profile");
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(TransparencyActivity.instance, perms);
            }
        }
    };

    View.OnClickListener googleBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TransparencyActivity.instance != null) {
                LoginManager2.getInstance().loginMode = Constant.FLAG_3rd_BIND;
                com.fenrevo.paysdk.GooglePayManager.getInstance().getGooglePlugin().signIn(TransparencyActivity.instance);
            }
        }
    };

    /**
     * Sets bind mode only; no Twitter sign-in is started from here.
     */
    View.OnClickListener twitterBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginManager2.getInstance().loginMode = Constant.FLAG_3rd_BIND;
        }
    };

    View.OnClickListener facebookLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginWithFacebook();
        }
    };

    View.OnClickListener googleLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginWithGoogle();
        }
    };

    /**
     * Sets login mode only; no Twitter sign-in is started from here.
     */
    View.OnClickListener twitterLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginManager2.getInstance().loginMode = Constant.FLAG_3rd_LOGIN;
        }
    };

    /**
     * Sets login mode 1 and then starts Google sign-in through the Google plugin. Nothing happens
     * if there is no TransparencyActivity instance.
     */
    public void loginWithGoogle() {
        if (TransparencyActivity.instance != null) {
            LoginManager2.getInstance().loginMode = Constant.FLAG_3rd_LOGIN;
            com.fenrevo.paysdk.GooglePayManager.getInstance().getGooglePlugin().signIn(TransparencyActivity.instance);
        }
    }
}
