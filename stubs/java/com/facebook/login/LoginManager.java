// Stand-in for the Facebook SDK's LoginManager: starts the login screen for a result that nothing here answers; a result that does not come back OK with a current token (set by a test) is reported as cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The request code of the login screen. */
    public static final int REQUEST_CODE = 0xface;
    /** The action of the login screen; nothing here answers it, a test delivers its result. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";

    private static LoginManager sInstance;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (resultCode == Activity.RESULT_OK && token != null) {
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Only the current token is cleared here, while the real LoginManager also clears the
        // current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
