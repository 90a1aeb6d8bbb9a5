/*
 * Sends a POST through xUtils HttpUtils and turns the JSON reply into one of two callbacks. A
 * reply whose integer "state" is 1 goes to onSuccess. Any other state, a transport failure or
 * unparsable JSON goes to onFailure through dispatchFailure, which also shows a message unless
 * interceptError claims the error.
 */
package com.fenrevo.paysdk.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import android.content.Context;

import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

    private static String logTag = "BaseRequest";

    private BasePost post;

    public void request(final Context context, final String url, RequestParams entity) {
        HttpUtils client = new HttpUtils();
        client.send(HttpRequest.HttpMethod.POST, url, entity, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String errorMsg) {
                AppLog.logWarn(logTag, "url:" + url + " error:" + errorMsg + ", code:" + error.getExceptionCode());
                // Transport errors use code -2, which dispatchFailure turns into the NET_ERROR
                // string.
                dispatchFailure(context, -2, error.getMessage());
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                AppLog.logDebug(logTag, "url:" + url + ",onSuccess:" + stringResponseInfo.result);
                // Dismissed before parsing, so the dialog is already closed by the time onSuccess
                // or the failure path runs.
                TransparencyActivity.dismissConnectingDialog();

                final String returnData = stringResponseInfo.result;
                JSONObject json = null;
                try {
                    json = new JSONObject(returnData);
                    int state = json.getInt("state");
                    if (state == 1) {
                        BaseRequest.this.onSuccess(context, json);
                    } else {
                        // A non-1 state without a "msg" key makes getString throw, which lands in
                        // the -1 path below.
                        String msg = json.getString("msg");
                        dispatchFailure(context, state, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Code -1 covers both unreadable JSON and missing fields such as "state".
                    dispatchFailure(context, -1, e.getMessage());
                }
            }
        });
    }

    private void dispatchFailure(Context context, int code, String msg) {
        TransparencyActivity.dismissConnectingDialog();
        // When interceptError returns true, the toast and the message rewrite are skipped, but
        // onFailure still runs with the original text.
        if (!interceptError(context, code, msg)) {
            // Example: code -2 with any text is shown and passed on as the localized NET_ERROR
            // string, while server states keep the server's msg.
            if (code == -1) {
                msg = context.getResources().getString(ResourceUtil.getResourceId(context, "string", "LOGIN_FAILED"));
            } else if (code == -2) {
                msg = context.getResources().getString(ResourceUtil.getResourceId(context, "string", "NET_ERROR"));
            }
            UiUtil.showMessage(context, msg);
        }
        onFailure(context, code, msg);
    }

    protected abstract void onSuccess(Context context, JSONObject json);

    protected abstract void onFailure(Context context, int code, String msg);

    protected abstract boolean interceptError(Context context, int code, String msg);

    /**
     * BasePost.send sets this before each request, so subclasses can reach the post through
     * getPost.
     */
    public void setPost(BasePost post) {
        this.post = post;
    }

    protected BasePost getPost() {
        return post;
    }
}
