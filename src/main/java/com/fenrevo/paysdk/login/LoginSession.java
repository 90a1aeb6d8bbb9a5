/*
 * Keeps the signed-in user's ChannelGameInfo in a lazily created singleton and performs logout.
 * LoginRecorder fills the public channelGameInfo field, and the getters here read it, returning ""
 * only if the field is null. logout takes one of three paths. It reports at once when no user is
 * present, asks for confirmation on two specific screens, or otherwise clears state directly. On
 * every path the caller learns the outcome through the callback.
 */
package com.fenrevo.paysdk.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.fenrevo.open.UserLoginInfo;
import com.fenrevo.paysdk.dialog.DialogHelper;
import com.fenrevo.paysdk.model.ChannelGameInfo;
import com.fenrevo.paysdk.util.PrivacyPrefs;
import com.fenrevo.paysdk.util.ResourceUtil;

public class LoginSession {
    public ChannelGameInfo channelGameInfo = new ChannelGameInfo();
    private static LoginSession instance;

    public static LoginSession getInstance(){
        if(instance == null){
            instance = new LoginSession();
        }
        return instance;
    }

    public String getOpenId(){
        return (channelGameInfo == null ? "" : channelGameInfo.getUserId());
    }

    public void setEmail(String email){
        if(channelGameInfo==null)
            return;

        channelGameInfo.setEMail(email);
    }

    public String getEmail(){
        return (channelGameInfo == null ? "" :channelGameInfo.getEMail());
    }

    public String getAccount(){
        return (channelGameInfo==null ? "" : channelGameInfo.getAccount());
    }

    public void clear(){
        channelGameInfo.clear();
    }

    public void logout(final Activity activity, final int msg, final int loginState, final UserLoginInfo.LogoutCallback callback){
        // With no open id nobody is signed in, so the callback gets the caller's loginState and
        // msg and no state is touched.
        if(TextUtils.isEmpty(getInstance().getOpenId())){
            if(callback != null){
                callback.logoutResult(loginState,msg);
            }
            return;
        }
        // Screens are matched by simple class name, so renaming either activity sends it to the
        // no-dialog branch.
        String activityName = activity.getClass().getSimpleName();
        if(
           activityName.equals("MCFunctionPopActivity") ||
           activityName.equals("MCChooseAccountActivity")){

            DialogHelper.createExitDialog(activity,
                    activity.getResources().getString(ResourceUtil.getResourceId(activity,"string","tips")),
                    activity.getResources().getString(ResourceUtil.getResourceId(activity,"string","tips_2_exit")),
                    activity,
                    activity.getResources().getString(ResourceUtil.getResourceId(activity,"string","BTN_OK")),
                    activity.getResources().getString(ResourceUtil.getResourceId(activity, "string", "btn_cancel")),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only when the user confirms, and the session object is replaced
                            // before anything else.
                            channelGameInfo = new ChannelGameInfo();
                            if(callback!=null){
                                // The logged-out flag, the clear and the finish happen only when a
                                // callback is given. This branch reports 1 regardless of
                                // loginState.
                                try {
                                    PrivacyPrefs.getInstance().setLoggedOut(activity, true);
                                    getInstance().clear();
                                    // Waits 100 ms on the click thread before finishing the screen
                                    // and reporting.
                                    Thread.sleep(100);
                                    activity.finish();
                                    callback.logoutResult(1,msg);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).show();
        }
        else {
            // No dialog here: state is reset at once, and the callback receives the caller's
            // loginState.
            channelGameInfo = new ChannelGameInfo();
            if(callback!=null){
                try {
                    PrivacyPrefs.getInstance().setLoggedOut(activity, true);
                    getInstance().clear();
                    Thread.sleep(100);
                    callback.logoutResult(loginState,msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
