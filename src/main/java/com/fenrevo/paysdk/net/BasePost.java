/*
 * Base for one encrypted POST request. Subclasses set url and the identity fields and add their
 * own parameters. send merges these with game and device fields, encodes them through ParamBuilder
 * and hands them to the shared BaseRequest. baseRequest is static, so every post uses the same
 * handler, and setPost tells that handler which post is current.
 */
package com.fenrevo.paysdk.net;

import com.lidroid.xutils.http.RequestParams;

import android.app.Activity;
import android.content.Context;

import com.fenrevo.open.FentezoUtils;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.login.GameInfo;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public abstract class BasePost {

    private static String logTag = "BasePost";

    /**
     * Must be assigned before send; otherwise send builds the body and then does nothing.
     */
    protected static BaseRequest baseRequest;

    protected String url = "";
    /**
     * Counts the sends of this instance; the sixth and later calls only log.
     */
    protected int retryCount = 0;

    protected int registerType = 0;
    protected String account = "";
    protected String openId = "";
    protected String token = "";

    protected abstract Map<String, String> addParams(Map<String, String> params);

    private Map<String, String> addCommonParams(Context context, Map<String, String> params) {
        params.put("fgame_id", GameInfo.getInstance().getGameId());
        params.put("fgame_name", GameInfo.getInstance().getGameName());
        // The context is cast to Activity, so send must receive an Activity or this throws
        // ClassCastException.
        params.put("UID", FentezoUtils.getInstance((Activity)context).getDeviceNo());
        params.put("idfa", "");
        params.put("app_channel", GameInfo.getInstance().getAppChannel());
        params.put("platform", String.valueOf(1));


        // Identity fields are added only when set. registerType counts only above 0, so the
        // default of 0 sends no register_type.
        if (!StringUtils.isEmptyOrNull(account)) {
            params.put("account", account);
        }

        if (!StringUtils.isEmptyOrNull(openId)) {
            params.put("openid", openId);
        }

        if (!StringUtils.isEmptyOrNull(token)) {
            params.put("token", token);
        }

        if (registerType > 0) {
            params.put("register_type", String.valueOf(registerType));
        }
        return params;
    }

    public void send(Context context) {
        // Common fields go in first, so a subclass's addParams can overwrite any of them with put.
        Map<String, String> map = addParams(addCommonParams(context, new HashMap<String, String>()));

        checkRequiredParams(map, new ArrayList<String>());

        AppLog.logWarn(logTag, "url:" + url);
        // only the keys are logged, the values may hold passwords and tokens
        AppLog.logWarn(logTag, "post data:\n" + map.keySet().toString());

        String postData = ParamBuilder.buildPostParams(map);
        RequestParams entity = new RequestParams();
        try {
            if (postData != null) {
                entity.setBodyEntity(new StringEntity(postData));
            }
        } catch (UnsupportedEncodingException e) {
            AppLog.logError(logTag, "fun#post UnsupportedEncodingException:" + e);
        }
        // Null post data means encryption failed: the request is skipped and retryCount stays
        // unchanged.
        if (postData != null && baseRequest != null) {
            baseRequest.setPost(this);
            if (retryCount < 5) {
                retryCount++;
                // BaseRequest dismisses the connecting dialog shown here, on both success and
                // failure.
                TransparencyActivity.showConnectingDialog();
                baseRequest.request(context, url, entity);
            } else {
                AppLog.logWarn(logTag, this.getClass().toString() + "多次请求失败");
            }
        }
    }

    /**
     * Checks every key without stopping at the first gap and logs each missing one; returns false
     * if any key is absent.
     */
    protected boolean checkRequiredParams(Map<String, String> params, ArrayList<String> requiredKeys) {
        boolean ret = true;
        for (String key : requiredKeys) {
            if (!params.containsKey(key)) {
                AppLog.logError(logTag, this.getClass().toString() + "没有传入必须参数:" + key);
                ret = false;
            }
        }
        return ret;
    }
}
