/*
 * Requests that a verification code be mailed to an address. Setters fill email and sendType plus
 * the inherited openId, account and registerType. addParams adds email and send_type, and
 * checkRequiredParams names those plus account and register_type. The nested callback shows a
 * sent-code message when the reply state is 1 and shows the reply's msg otherwise. For failure
 * states 7 or 2 it resets the countdown on whichever of the change-password and bind-mail dialogs
 * TransparencyActivity currently holds.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.dialog.UserBindMailDialog;
import com.fenrevo.paysdk.dialog.UserChangePwdDialog;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.UiUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送邮箱验证码
 */
public class SendMailCodePost extends BasePost {
    private String email = "";
    /**
     * Sent as its decimal string; if never set, it goes out as "0".
     */
    private int sendType = 0;

    public SendMailCodePost() {
        baseRequest = new SendMailCodeCallback();
        url = ApiUrls.getSendCodeUrl();
    }

    public SendMailCodePost setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public SendMailCodePost setEmail(String email) {
        this.email = email;
        return this;
    }

    public SendMailCodePost setSendType(int sendType) {
        this.sendType = sendType;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> map) {
        map.put("email", this.email);
        // Example: setSendType(2) puts send_type = "2".
        map.put("send_type", String.valueOf(this.sendType));
        return map;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> map, ArrayList<String> requiredParams) {
        // Adds four names to the list; the check itself is done by BasePost.
        requiredParams.add("email");
        requiredParams.add("account");
        requiredParams.add("register_type");
        requiredParams.add("send_type");
        return super.checkRequiredParams(map, requiredParams);
    }

    public SendMailCodePost setRegisterType(int registerType) {
        this.registerType = registerType;
        return this;
    }

    public SendMailCodePost setAccount(String account) {
        this.account = account;
        return this;
    }





    private static class SendMailCodeCallback extends BaseRequest {

        @Override
        protected boolean interceptError(Context context, int errCode, String errMsg) {
            // Always returns true; -1 shows a fixed send-failed text, and any other code shows the
            // errMsg text.
            if (errCode == -1) {
                UiUtil.showMessage(context, "发送失败");
                return true;
            }
            UiUtil.showMessage(context, errMsg);
            return true;
        }

        @Override
        protected void onSuccess(Context context, JSONObject data) {
            String TAG = "SendMaiCheckCodelPost";
            AppLog.logWarn(TAG, "SendMaiCheckCodelRequest:" + data.toString());
            try {
                int state = data.getInt("state");
                if (state == 1) {
                    // The string id is resolved with TransparencyActivity.instance as the context,
                    // but the text is read from the factory context's resources. A missing state
                    // or msg key throws JSONException, which is only printed.
                    UiUtil.showMessage(context, FentezoApiFactory.getInstance().getContext().getResources().getString(ResourceUtil.getResourceId(TransparencyActivity.instance, "string", "SEND_MAIL_CHECKCODE_OK")));
                } else {
                    UiUtil.showMessage(context, data.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(Context context, int state, String msg) {
            // Each dialog is checked on its own, so either one, both or neither may be reset;
            // nothing happens when TransparencyActivity has no instance.
            if (state == 7 || state == 2) {
                if (TransparencyActivity.instance != null) {
                    UserChangePwdDialog userChangePwdDialog = TransparencyActivity.instance.userChangePwdDialog;
                    if (userChangePwdDialog != null) {
                        userChangePwdDialog.resetCountdown();
                    }
                    UserBindMailDialog userBindMailDialog = TransparencyActivity.instance.userBindMailDialog;
                    if (userBindMailDialog != null) {
                        userBindMailDialog.resetCountdown();
                    }
                }
            }
        }
    }
}
