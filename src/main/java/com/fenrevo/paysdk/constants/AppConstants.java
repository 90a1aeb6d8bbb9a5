/*
 * Holds SDK-wide values: the version string and the SDK type tag.
 */
package com.fenrevo.paysdk.constants;

public class AppConstants {
    // SDK版本号
    public static String appVersion = "1.0.0";
    // 请求数据末尾附带的SDK类型
    public static String sdkType = "android";
}
