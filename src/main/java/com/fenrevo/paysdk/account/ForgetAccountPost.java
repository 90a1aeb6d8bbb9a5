/*
 * Sends an email address to the account-check endpoint so that the account tied to it can be
 * recovered. addParams puts only the email into the form, and checkRequiredParams marks it as
 * required. The nested callback shows a sent-mail message on success and shows the error text when
 * the request errors. For failure states 7 and 2 it calls resetBindButton on the find-account
 * dialog held by TransparencyActivity.
 */
package com.fenrevo.paysdk.account;

import android.content.Context;

import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.net.BasePost;
import com.fenrevo.paysdk.net.BaseRequest;
import com.fenrevo.paysdk.activity.TransparencyActivity;
import com.fenrevo.paysdk.dialog.UserMail2FindAccountDialog;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.UiUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回账号
 */
public class ForgetAccountPost extends BasePost {
    private static String TAG = "UserForgetAccountPost";
    private String email = "";

    public ForgetAccountPost() {
        baseRequest = new ForgetAccountCallback();
        url = ApiUrls.getCheckAccountUrl();
    }

    public ForgetAccountPost setEmail(String email) {
        this.email = email;
        return this;
    }

    @Override
    protected Map<String, String> addParams(Map<String, String> map) {
        // Email is the empty string when setEmail was not called.
        map.put("email", email);
        return map;
    }

    @Override
    protected boolean checkRequiredParams(Map<String, String> map, ArrayList<String> requiredParams) {
        requiredParams.add("email");
        return super.checkRequiredParams(map, requiredParams);
    }


    private static class ForgetAccountCallback extends BaseRequest {

        @Override
        protected boolean interceptError(Context context, int errCode, String errMsg) {
            // Always returns true, so every error is shown here. Code -1 shows the
            // CHANGED_PWD_FAILED string; any other code shows the errMsg text.
            if (errCode == -1) {
                UiUtil.showMessage(context, context.getString(ResourceUtil.getResourceId(context, "string", "CHANGED_PWD_FAILED")));
                return true;
            }
            UiUtil.showMessage(context, errMsg);
            return true;
        }

        @Override
        protected void onSuccess(Context context, JSONObject data) {
            AppLog.logWarn(TAG, "UserForgetAccountRequest:" + data.toString());
            // The reply body is only logged; the message is the SEND_MAIL_OK string resource,
            // whatever data holds.
            UiUtil.showStringResource(context, "SEND_MAIL_OK");
        }

        @Override
        protected void onFailure(Context context, int state, String msg) {
            // The activity and its dialog may both be absent, so each is null-checked; if either
            // is missing, the failure is ignored.
            if (state == 7 || state == 2) {
                if (TransparencyActivity.instance != null) {
                    UserMail2FindAccountDialog userMail2FindAccountDialog = TransparencyActivity.instance.userMail2FindAccountDialog;
                    if (userMail2FindAccountDialog != null) {
                        userMail2FindAccountDialog.resetBindButton();
                    }
                }
            }
        }
    }
}
