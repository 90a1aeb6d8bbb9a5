/*
 * Sends a signed GET request announcing the SDK start, carrying the game id, device number, app
 * channel and platform 1. It overrides send instead of using the base post flow, so baseRequest
 * stays null and checkRequiredParams adds no names of its own. Any successful response switches
 * GameInfo into debug mode, and failures are ignored.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.open.FentezoUtils;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.login.GameInfo;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.ParamBuilder;
import com.fenrevo.paysdk.util.AppLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SdkStartRequest extends BasePost {
    private static String TAG = "SDKStartGet";

    public SdkStartRequest() {
        // No BaseRequest callback is set, because send below handles the response itself.
        baseRequest = null;
        url = ApiUrls.getLoginFacilityUrl();
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> map) {
        map.put("fgame_id", GameInfo.getInstance().getGameId());
        map.put("UID", FentezoUtils.getInstance(FentezoApiFactory.getInstance().getContext()).getDeviceNo());
        map.put("app_channel", GameInfo.getInstance().getAppChannel());
        // Platform is sent as the string "1".
        map.put("platform", String.valueOf(1));
        return map;
    }

    @Override
    public void send(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        addParams(map);
        AppLog.logWarn(TAG, "url:" + url);
        AppLog.logWarn(TAG, "post data:\n" + map.toString());
        // The signature covers the same four entries that go into the query string.
        String signature = ParamBuilder.buildSignature(map, "YOUR_SIGN_KEY");
        try {
            // Parameters are appended in a fixed order, and each value is URL-encoded as UTF-8.
            // Example: fgame_id "a b" becomes fgame_id=a+b. A null value from any getter makes
            // URLEncoder.encode throw NullPointerException, which this catch does not handle.
            String params = "?fgame_id=" + URLEncoder.encode(map.get("fgame_id"), "UTF-8");
            params += "&UID=" + URLEncoder.encode(map.get("UID"), "UTF-8");
            params += "&app_channel=" + URLEncoder.encode(map.get("app_channel"), "UTF-8");
            params += "&platform=" + URLEncoder.encode(map.get("platform"), "UTF-8");
            params += "&sign=" + URLEncoder.encode(signature, "UTF-8");
            HttpUtils httpClient = new HttpUtils();
            AppLog.logWarn(TAG, "SDKStartGet url:" + this.url + params);
            // xUtils sends asynchronously, so send returns before either callback runs.
            httpClient.send(HttpRequest.HttpMethod.GET, this.url + params,
                    new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    // Runs for any success response; the body in responseInfo is not read.
                    GameInfo.getInstance().setDebug(true);
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> map, ArrayList<String> requiredParams) {
        return super.checkRequiredParams(map, requiredParams);
    }
}
