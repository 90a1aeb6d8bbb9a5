package com.fenrevo.paysdk.net;

import OOOO.OOOO.OOOO.OOO0.OOO0;
import OOOO.OOOO.OOOO.OOOO_2;
import OOOO.OOOO.OOOO.OOoO.O0O0;
import OOOO.OOOO.OOOO.OOoO.O0OO;
import OOOO.OOOO.OOOO.OOoO.O0oO.OO00;
import OOOO.OOOO.OOOO.OOoO.O0oo.O000;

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

    public void request(final Context context, final String url, O0OO entity) {
        OOOO_2 client = new OOOO_2();
        client.OOOO(O000.OOOO_2.POST, url, entity, new OO00<String>() {

            @Override
            public void OOOO(OOO0 error, String s) {
                AppLog.logWarn(logTag, "url:" + url + " error:" + s + ", code:" + error.OOOO());
                dispatchResult(context, -2, error.getMessage());
            }

            @Override
            public void OOOO(O0O0<String> stringResponseInfo) {
                AppLog.logDebug(logTag, "url:" + url + ",onSuccess:" + stringResponseInfo.OOOO);
                TransparencyActivity.dismissConnectingDialog();

                final String returnData = stringResponseInfo.OOOO;
                JSONObject json = null;
                try {
                    json = new JSONObject(returnData);
                    int state = json.getInt("state");
                    if (state == 1) {
                        onSuccess(context, json);
                    } else {
                        String msg = json.getString("msg");
                        dispatchResult(context, state, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dispatchResult(context, -1, e.getMessage());
                }
            }
        });
    }

    private void dispatchResult(Context context, int code, String msg) {
        TransparencyActivity.dismissConnectingDialog();
        if (!interceptError(context, code, msg)) {
            if (code == -1) {
                msg = context.getResources().getString(ResourceUtil.getResourceIdentifier(context, "string", "LOGIN_FAILED"));
            } else if (code == -2) {
                msg = context.getResources().getString(ResourceUtil.getResourceIdentifier(context, "string", "NET_ERROR"));
            }
            UiUtil.showMessage(context, msg);
        }
        onFailure(context, code, msg);
    }

    protected abstract void onSuccess(Context context, JSONObject json);

    protected abstract void onFailure(Context context, int code, String msg);

    protected abstract boolean interceptError(Context context, int code, String msg);

    public void setPost(BasePost post) {
        this.post = post;
    }

    protected BasePost getPost() {
        return post;
    }
}
