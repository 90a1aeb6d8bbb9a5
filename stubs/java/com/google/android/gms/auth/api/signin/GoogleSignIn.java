// Stand-in for Google sign-in's GoogleSignIn: the sign-in service; nobody is signed in until a test calls setTestAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount sAccount = null;

    private GoogleSignIn() {
    }

    /** For tests: the account the next sign-in gives; a null id signs nobody in. */
    public static void setTestAccount(String id, String idToken, String email) {
        sAccount = id == null ? null : new GoogleSignInAccount(id, idToken, email);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The result of the sign-in screen: cancelled when nobody signed in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is ignored and the answer comes from the test account, while the real
        // GoogleSignIn reads the sign-in result carried in the intent.
        return accountTask(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED");
    }

    static Task<GoogleSignInAccount> accountTask(int failureCode, String failureMessage) {
        if (sAccount == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(failureCode, failureMessage));
        }
        return new Task<GoogleSignInAccount>(sAccount, null);
    }
}
