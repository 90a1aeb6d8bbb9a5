/*
 * Builds the server endpoint addresses for login, registration, orders, payment verification and
 * account recovery. setBaseUrl must run first: it stores the root with "/hcsdk/" appended, and
 * each getter appends its fixed path, so setBaseUrl("X") makes getLoginUrl() return
 * "X/hcsdk/Login/hclogin". Before that call the static field is null, and every getter returns
 * text starting with "null".
 */
package com.fenrevo.paysdk.login;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.open.FentezoSettings;

public class ApiUrls {
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl){
        ApiUrls.baseUrl = baseUrl + "/hcsdk/";
    }

    public static String getLoginUrl(){
        return baseUrl + "Login/hclogin";
    }


    public static String getRegisterUrl(){
        return baseUrl + "Register/hcregister";
    }

    public static String getGenerateOrderUrl(){
        return baseUrl + "Paycheck/generate";
    }

    public static String getGooglePayUrl(){
        return baseUrl + "Paycheck/google_pay";
    }

    public static String getRetrieveUrl(){
        return baseUrl + "Retrieve/hcretrieve";
    }

    public static String getOfficialRegisterUrl() {
        return baseUrl + "Register/positive_official";
    }

    public static String getPartyRegisterUrl() {
        return baseUrl + "Register/positive_party";
    }

    public static String getCheckAccountUrl() {
        return baseUrl + "Retrieve/CheckAccount";
    }

    public static String getSendCodeUrl() {
        return baseUrl + "Retrieve/SendCode";
    }

    public static String getResetPasswordUrl() {
        return baseUrl + "Retrieve/Reset";
    }

    public static String getCheckInfoUrl() {
        return baseUrl + "Register/check_info";
    }

    public static String getLoginFacilityUrl() {
        return baseUrl + "Login/facility";
    }

    /**
     * 获取注册url
     */
    public static String getUserRegisterUrl() {
        // Unlike the other getters, this ignores baseUrl and reads the address from
        // FentezoSettings, using the SDK's current activity.
        return FentezoSettings.getInstance().getUserRegSerUrl(FentezoApiFactory.getInstance().getContext());
    }
}
