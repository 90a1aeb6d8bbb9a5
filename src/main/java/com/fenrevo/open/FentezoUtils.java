/*
 * Reports device details as values: screen density and resolution, a device id, the SIM operator,
 * OS version, phone model and SDK version, and it logs several of them. getInstance stores the
 * activity it is given in a static field on every call. Each instance method reads that field, so
 * the methods act on whichever activity was passed last, and getInstance must have received an
 * activity before they are used.
 */
package com.fenrevo.open;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.DeviceId;
import com.fenrevo.paysdk.constants.AppConstants;

public class FentezoUtils {
    private static final String TAG = "MCUtilsFactory";
    private static FentezoUtils instance = null;
    /**
     * Shared by all callers and replaced on each getInstance call, even when the singleton
     * instance already exists.
     */
    private static Activity activity;

    public FentezoUtils() {

    }

    public static FentezoUtils getInstance(Activity context) {
        activity = context;
        if (instance == null) instance = new FentezoUtils();
        return instance;
    }

    /**
     * 获取屏幕像素密度
     *
     * @return
     */
    public float getDensity() {
        // Returns the raw dots-per-inch value as a float, for example 480.0 for a 480-dpi screen,
        // not a scale factor.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float densityDpi = metrics.densityDpi;
        return densityDpi;
    }

    public String getDeviceNo() {
        String deviceid = "";
        // Any exception raised while building or reading the device id is caught, and the method
        // then returns "".
        try {
            DeviceId id = new DeviceId(activity);
            deviceid = id.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceid;
    }

    /**
     * 获取运营商
     *
     * @return
     */
    public String getNetOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        String result = "";
        // An empty operator string gives "". Each of the four listed codes maps to a fixed carrier
        // label, and any other non-empty code maps to the unknown label.
        if (operator.length() > 0) {
            if (operator.equals("46000") || operator.equals("46002")) {
                result = "中国移动";
            } else if (operator.equals("46003")) {
                result = "中国电信";
            } else if (operator.equals("46001")) {
                result = "中国联通";
            } else {
                result = "未知";
            }
        }
        AppLog.logWarn(TAG, "运营商：" + result);
        return result;
    }

    // 获取当前操作系统版本(Android+Version)
    public String getOS() {
        String androidVersion = android.os.Build.VERSION.RELEASE;
        // Concatenates with no space, so a release of "13" gives "Android13".
        String os = "Android" + androidVersion;
        AppLog.logWarn(TAG, "操作系统:" + os);
        return os;
    }

    public String getPhoneModel() {
        String phonebrand = android.os.Build.BRAND; // 手机品牌
        String phoneModel = android.os.Build.MODEL;// 手机型号
        // The brand and model are joined by a single space.
        String model = phonebrand + " " + phoneModel;
        AppLog.logWarn(TAG, "手机型号：" + model);
        return model;
    }

    // 获取设备分辨率
    public String getResolution() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Formatted as width*height, for example "1080*2340", from the display's size.
        String resolution = width + "*" + height;
        AppLog.logWarn(TAG, "分辨率：" + resolution);
        return resolution;
    }

    // 获取设备像素的实际分辨率
    public String getResolutionWithPixels() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Same width*height format, but taken from the display metrics instead of Display.getSize.
        String resolution = width + "*" + height;
        AppLog.logWarn(TAG, "分辨率：" + resolution);
        return resolution;
    }

    public String getSDKVersion() {
        return AppConstants.appVersion;
    }

    private boolean checkReadPhoneStatePermission(Context activity) {
        try {
            int permissionState = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // 申请权限
            ActivityCompat.requestPermissions((Activity) activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }


}
