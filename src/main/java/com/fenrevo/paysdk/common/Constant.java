/*
 * Defines shared constants for the SDK: activity request codes, string keys grouped by account
 * kind (guest, Google, Facebook), login/bind flags, user-type, dialog-opening and payment-type
 * codes. Most members are compile-time constants. The MCH_ codes and ShareBitmap are non-final
 * statics, so any code can reassign them at runtime and every reader sees the change.
 */
package com.fenrevo.paysdk.common;

import android.graphics.Bitmap;

public class Constant {
    /**
     * The two request codes share the 0x000F0000 high part and differ only in the low value (1 and
     * 2), so results must be matched on the exact value.
     */
    public static final int ACT_REQ_CODE_GP_LOGIN = 0x000F0001;
    public static final int ACT_REQ_CODE_GP_PAY = 0x000F0002;
    public final static String LAST_LOGIN_TYPE = "usertype";

    //游客账号
    public final static String CUSTOMER_YK = "ykaccount";
    /**
     * Each account kind uses the same five key roles (name, token, time, id, pwd) with its own
     * prefix, so keys for different kinds never collide.
     */
    public final static String CUSTOMER_YK_TOKEN = "yktoken";
    public final static String CUSTOMER_YK_TIME_KEY = "yktime";
    public final static String CUSTOMER_YK_ID = "ykid";
    public final static String CUSTOMER_YK_PWD = "ykpwd";
    public final static String CUSTOMER_YK_USERTYPE = "ykusertype";

    //谷歌账号
    public final static String USER_GP_KEY = "gpname";
    public final static String USER_GP_TOKEN_KEY = "gptoken";
    public final static String USER_GP_TIME_KEY = "gptime";
    public final static String USER_GP_ID_KEY = "gpid";
    public final static String USER_GP_PWD_KEY = "gppwd";

    //facebook账号
    public final static String USER_FB_KEY = "fbname";
    public final static String USER_FB_TOKEN_KEY = "fbtoken";
    public final static String USER_FB_TIME_KEY = "fbtime";
    public final static String USER_FB_ID_KEY = "fbid";
    public final static String USER_FB_PWD_KEY = "fbpwd";

    public final static int FLAG_3rd_LOGIN = 1;
    public final static int FLAG_3rd_BIND = 2;

    public final static int ANROID = 1;
    /**
     * A static field keeps its Bitmap reachable until it is reassigned or set to null.
     */
    public static Bitmap ShareBitmap;

    public static final String sdkSecret = "YOUR_SDK_SECRET";
    public static final String PRE_NAME = "userInfo";

    //用户注册类型
    public static int MCH_SEX_MALE = 1;//男
    public static int MCH_SEX_FEMALE = 2;//女
    /**
     * User-type codes 1 to 4 reuse the same numbers as the sex codes, so the two must never be
     * compared with each other.
     */
    public static int MCH_USER_TYPE_YK = 1;//未注册的游客
    public static int MCH_USER_TYPE_USER = 2;//用户名注册的正式用户
    public static int MCH_USER_TYPE_FB = 3;//facebook注册的用户
    public static int MCH_USER_TYPE_GP = 4;//google play注册的用户

    public static int MCH_REG_WAY_DEF = 1;//用户的注册方式

    //对话框打开接口
    public static int MCH_OPEN_LOGIN = 1;//直接打开登陆窗口
    public static int MCH_OPEN_ALL_LOGIN = 2; //打开全部用户互通登陆窗口
    public static int MCH_OPEN_QUICK_LOGIN = 3; //打开快捷登陆对话框
    public static int MCH_OPEN_USER_CENTER = 4; //打开用户中心
    public static int MCH_OPEN_PAY = 5; //打开充值对话框

    //支付方式
    public static final int PAY_TYPE_GOOGLE_PAY = 1;
    public static final int PAY_TYPE_APPLE = 2;
    public static final int PAY_TYPE_ALIPAY = 5;
    public static final int PAY_TYPE_WECHAT = 6;

    public static final long QUICK_LOGIN_CD = 3000; //CD时间

}
