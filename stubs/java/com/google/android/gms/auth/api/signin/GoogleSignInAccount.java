// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in user's id, id token and email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;
    private final String mIdToken;
    private final String mEmail;

    GoogleSignInAccount(String id, String idToken, String email) {
        mId = id;
        mIdToken = idToken;
        mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getEmail() {
        return mEmail;
    }
}
