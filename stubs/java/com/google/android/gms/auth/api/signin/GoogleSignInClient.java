// Stand-in for Google sign-in's GoogleSignInClient: starts a sign-in, signs in silently, signs out; nobody is signed in unless a test put an account in GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The action of the sign-in screen; nothing here answers it, a test delivers its result. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("server_client_id", mOptions.serverClientId)
                .putExtra("request_email", mOptions.requestEmail);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.accountTask(GoogleSignIn.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED");
    }

    public Task<Void> signOut() {
        GoogleSignIn.setTestAccount(null, null, null);
        return new Task<Void>(null, null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.setTestAccount(null, null, null);
        // This stub only forgets the test account; the real GoogleSignInClient also revokes the
        // app's granted scopes on Google's side.
        return new Task<Void>(null, null);
    }
}
