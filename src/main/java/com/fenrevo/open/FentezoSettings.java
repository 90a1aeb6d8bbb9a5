/*
 * Loads a JSON settings file from the app's assets and serves single keys from it. hasFile reads
 * the file and caches its text. getValue and getArray load the file on first use if nothing is
 * cached yet, then parse the whole cached text again on every call. The string getters return ""
 * for a missing key or an unreadable file, and the array getters return null, so callers must
 * check for these fallback values rather than catch exceptions.
 */
package com.fenrevo.open;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FentezoSettings {

    private static final String TAG = "FentezoSettings";
    /**
     * Null until the file is first read; after that, only hasFile replaces it, because the lazy
     * loaders run only while it is null.
     */
    private String settingsJson;

    private static FentezoSettings instance = null;

    // 封装一个JSON解析的方法, 解析返回的数据
    private String getValue(Context context, String key) {
        // readSettingsFile returns "" rather than null on failure, so the length call is safe; new
        // JSONObject("") then throws, and the key resolves to "".
        if (settingsJson == null) {
            settingsJson = readSettingsFile(context);
            AppLog.logError(TAG, "读取信息：" + settingsJson.length());
        }
        try {
            JSONObject json = new JSONObject(settingsJson);
            // A missing key throws JSONException, which is turned into "". For example, a file
            // without "gameid" makes getGameID return "".
            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logError(TAG, "解析失败:" + key);
            return "";
        }
    }

    // 封装一个JSON 数组解析的方法
    private JSONArray getArray(Context context, String key) {
        // Unlike getValue, this returns null when the key is missing or does not hold an array.
        if (settingsJson == null) {
            settingsJson = readSettingsFile(context);
            AppLog.logError(TAG, "读取信息：" + settingsJson.length());
        }
        try {
            JSONObject json = new JSONObject(settingsJson);
            return json.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logError(TAG, "解析失败");
            return null;
        }
    }

    public static FentezoSettings getInstance() {
        if (instance == null) {
            instance = new FentezoSettings();
        }
        return instance;
    }

    // 读取数据
    private String readSettingsFile(Context context) {
        AssetManager manager = context.getResources().getAssets();
        try {
            InputStream ims = manager.open("hcplaysettings.json");
            InputStreamReader isr = new InputStreamReader(ims, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            // Puts a newline after every line read, so a file with the lines a and b becomes
            // "a\nb\n".
            for (String temp = null; (temp = br.readLine()) != null; sb.append(temp + "\n")) ;

            br.close();
            isr.close();
            ims.close();


            return sb.toString();
        } catch (IOException e) {
            // Any IOException, including a missing asset, yields "", which hasFile treats as
            // meaning no file.
            e.printStackTrace();
            AppLog.logError(TAG, "文件读取失败");
            return "";
        }
    }

    public String getAdjustEventPermission(Context context) {
        return getValue(context, "adjust_event_permission");
    }

    /**
     * 游客注册事件*/
    public String getAdjustEventRegUser(Context context) {
        return getValue(context, "adjust_event_reg_user");
    }

    /**
     * Adjust info1*/
    public String getAdjustInfo1(Context context) {
        return getValue(context, "adjust_info1");
    }

    /**
     * Adjust info2*/
    public String getAdjustInfo2(Context context) {
        return getValue(context, "adjust_info2");
    }

    /**
     * Adjust info3*/
    public String getAdjustInfo3(Context context) {
        return getValue(context, "adjust_info3");
    }

    /**
     * Adjust info4*/
    public String getAdjustInfo4(Context context) {
        return getValue(context, "adjust_info4");
    }

    /**
     * adjust 是否打开 Sandbox 开关 0 为关，1为开*/
    public String getAdjustIsSandbox(Context context) {
        return getValue(context, "adjust_sandbox");
    }

    /**
     * adjust secret*/
    public String getAdjustSecret(Context context) {
        return getValue(context, "adjust_secret");
    }

    /**
     * adjust app token*/
    public String getAdjustToken(Context context) {
        return getValue(context, "adjust_token");
    }

    /**
     * 获取接入平台的名称*/
    public String getAppChannel(Context context) {
        return getValue(context, "app_channel");
    }

    /**
     * 获取在Facebook的应用程序ID*/
    public String getFacebookId(Context context) {
        return getValue(context, "facebook_app_id");
    }

    /**
     * 获取游戏的ID*/
    public String getGameID(Context context) {
        return getValue(context, "gameid");
    }

    /**
     * 获取游戏的名称*/
    public String getGameName(Context context) {
        return getValue(context, "gamename");
    }

    /**
     * 获取Sign String key*/
    public String getGameSign(Context context) {
        return getValue(context, "access_key");
    }

    /**
     * 获取游戏接入的URL*/
    public String getGameUrl(Context context) {
        return getValue(context, "gameurl");
    }

    /**
     * 获取 Google的 server ID*/
    public String getGoogleId(Context context) {
        return getValue(context, "google_server_id");
    }

    /**
     * 获取谷歌支付的RSA公钥*/
    public String getGooglePUBRSAKEY(Context context) {
        return getValue(context, "google_rsa_pub_key");
    }

    public JSONObject getJson(Context context) {
        try {
            // Parses only the cached text and never loads the file itself, so it sees whatever an
            // earlier hasFile or getter call stored.
            return new JSONObject(settingsJson);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logError(TAG, "解析失败");
            return null;
        }
    }

    public String getKefuText(Context context) {
        return getValue(context, "kefu_text");
    }

    /**
     * 读取支付列表文件*/
    public JSONArray getPayShowList(Context context) {
        return getArray(context, "pay");
    }

    public JSONArray getPermissions(Context context) {
        return getArray(context, "permissions");
    }

    /**
     * 获取隐私协议地址*/
    public String getUserPrivateSerUrl(Context context) {
        return getValue(context, "user_private_serv_url");
    }

    /**
     * 获取注册名称*/
    public String getUserRegName(Context context) {
        return getValue(context, "user_reg_serv_name");
    }

    /**
     * 获取注册名称2*/
    public String getUserRegName2(Context context){
        return getValue(context,"user_reg_serv_name2");
    }

    /**
     * 获取注册用户服务URL*/
    public String getUserRegSerUrl(Context context) {
        return getValue(context, "user_reg_serv_url");
    }

    /**
     * 获取服务协议地址2
     *
     */
    public String getUserRegSerUrl2(Context context){
        return getValue(context,"user_reg_serv_url2");
    }

    /**
     * 文件是否存在*/
    public boolean hasFile(Context context) {
        // Reads the file from assets again on every call. Empty text returns false and leaves the
        // cache alone; otherwise the text replaces the cache.
        String json = readSettingsFile(context);
        if (StringUtils.isEmptyOrNull(json)) {
            return false;
        }
        settingsJson = json;
        return true;
    }

}
