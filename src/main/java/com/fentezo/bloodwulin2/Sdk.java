/*
 * Static bridge between native game code and the account SDK. Calls from native code are logged
 * and mostly forwarded to AccountSdk. Results come back through the on...Callback methods, each of
 * which posts a runnable to the GL thread of AppActivity.m_Context, where it calls the matching
 * native method. Init and exit need no SDK round trip: sdkInit answers at once with the channel,
 * and sdkExit reports a leave with bReLogin true. Every callback dereferences
 * AppActivity.m_Context, so it must be set before any of them runs.
 */
package com.fentezo.bloodwulin2;

import android.util.Log;

public class Sdk {
    private static final String TAG = "Sdk";

    public static final String APP_ID = "";

    /**
     * Native code receives this channel through sdkInit; it is a mutable static, so changing it
     * before sdkInit changes what native code gets.
     */
    public static String Channel = "fentezo_newsdk";

    public static boolean debugMode = true;
    private static AppActivity _gameActivity = null;

    public static void setCurrentActivity(AppActivity activity) {
        Log.d(TAG, "setCurrentActivity calling...");
        _gameActivity = activity;
    }

    /**
     * These lifecycle entry points have empty bodies, so the order in which they are called does
     * not matter.
     */
    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }

    public static void sdkInit() {
        Log.d(TAG, "sdkInit calling...");
        // Answers with the configured channel straight away, but the native init callback runs
        // later on the GL thread, not inside this call.
        onInitCallback(sdkGetChannel());
    }

    public static void sdkAutoLogin() {
        Log.d(TAG, "sdkAutoLogin calling...");
        AccountSdk.sdkAutoLogin();
    }

    public static void sdkLogin() {
        Log.d(TAG, "SdkLogin calling...");
        AccountSdk.sdkLogin();
    }

    public static String sdkGetChannel() {
        Log.d(TAG, "sdkGetChannel calling...");
        return Channel;
    }

    public static void sdkLogout() {
        Log.d(TAG, "sdkLogout calling...");
    }

    public static void sdkShowToolBar(boolean show) {
        Log.d(TAG, "sdkShowToolBar calling...");
        AppActivity.m_Context.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public static void sdkExit() {
        Log.d(TAG, "sdkExit calling...");
        // Exit reports a leave with bReLogin set to true straight away, without calling
        // AccountSdk.
        onLeavedCallback(true);
    }

    public static void sdkFacai(int moneyType, int serverID, String roleID, int level, String roleName, int vipLevel, float price, String guid, String productID, String productName, String productDesc) {
        Log.d(TAG, "sdkFacai calling...");
        // All eleven purchase arguments pass to AccountSdk unchanged and in the same order.
        AccountSdk.sdkFacai(moneyType, serverID, roleID, level, roleName, vipLevel, price, guid, productID, productName, productDesc);
    }

    public static void sdkExtend(int type, String json) {
        Log.d(TAG, "sdkExtend calling...");
        AccountSdk.sdkExtend(type, json);
    }

    public static void initIAP(String productList, int money) {
        Log.d(TAG, "initIAP calling...");
        AccountSdk.initIAP(productList, money);
    }

    public static String sdkGetUDID() {
        return "";
    }

    /**
     * The native call runs on the GL thread, not on the caller's thread. Any Throwable it raises
     * is logged instead of escaping the runnable.
     */
    public static void onInitCallback(final String channel) {
        AppActivity.m_Context.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "callback init notification to C++");
                    nativeOnSDKInit(channel);
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            }
        });
    }

    /**
     * Unlike the other callbacks, this one has no try/catch, so a Throwable from nativeOnSDKLogin
     * escapes the runnable on the GL thread.
     */
    static void onLoginCallback(final String openuid, final String token, final String account, final String mobile) {
        AppActivity.m_Context.runOnGLThread(new Runnable() {
            public void run() {
                Log.d(TAG, "callback login notification to C++");
                nativeOnSDKLogin(openuid, token, account, mobile);
            }
        });
    }

    static void onLogoutCallback() {
        AppActivity.m_Context.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "callback logout notification to C++");
                    nativeOnSDKLogout();
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            }
        });
    }

    /**
     * Parameters are final so the anonymous Runnable can capture them; each keeps the value it had
     * when the callback was called.
     */
    static void onLeavedCallback(final boolean bReLogin) {
        AppActivity.m_Context.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "callback leave notification to C++");
                    nativeOnSDKLeave(bReLogin);
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            }
        });
    }

    static void onFacaiCallback(final boolean bResult) {

        AppActivity.m_Context.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "callback facai notification to C++");
                    nativeOnSDKFacai(bResult);
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            }
        });
    }

    static void onExtendCallback(final int type, final String json) {

        AppActivity.m_Context.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "callback extend notification to C++");
                    nativeOnSDKExtend(type, json);
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            }
        });
    }

    public static void goToComment() {
        Log.d(TAG, "goToComment calling...");
        AccountSdk.goToComment();
    }

    /**
     * These are implemented through JNI, so calling one before the native library that defines it
     * is loaded throws UnsatisfiedLinkError.
     */
    private native static void nativeOnSDKInit(String channel);

    private native static void nativeOnSDKLogin(String openuid, String token, String account, String mobile);

    private native static void nativeOnSDKLogout();

    private native static void nativeOnSDKFacai(boolean result);

    private native static void nativeOnSDKLeave(boolean bReLogin);

    private native static void nativeOnSDKExtend(int type, String json);
}
