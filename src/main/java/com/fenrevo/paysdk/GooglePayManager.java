/*
 * Routes activity results to whichever component started the request, and keeps one lazily created
 * instance that owns the Google login plugin. initGooglePlugin must run before a Google login
 * result arrives, because googlePlugin stays null until then.
 */
package com.fenrevo.paysdk;

import android.app.Activity;
import android.content.Intent;

import com.fenrevo.open.GooglePlugin;
import com.fenrevo.paysdk.activity.LoginManager2;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.pay.PayRouter;

public class GooglePayManager {

    private GooglePlugin googlePlugin = null;
    private static GooglePayManager instance = null;

    /**
     * Tries handlers in order: the Google login request code, then PayRouter, then LoginManager2.
     * It stops at the first one that claims the result; false means none did.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == Constant.ACT_REQ_CODE_GP_LOGIN){
            getInstance().googlePlugin.onActivityResult(requestCode, resultCode, data);
            return true;
        }
        if (PayRouter.getInstance().onActivityResult(requestCode, resultCode, data)){
            return true;
        }

        if (LoginManager2.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        return false;

    }
    public static GooglePayManager getInstance(){
        if (instance == null){
            instance = new GooglePayManager();
        }
        return instance;
    }

    public GooglePlugin getGooglePlugin(){
        return googlePlugin;
    }

    public void initGooglePlugin(Activity activity){
        googlePlugin = new GooglePlugin(activity);
    }
}
