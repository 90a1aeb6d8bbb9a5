/*
 * Stores the privacy consent, first-launch and logout flags as booleans in separate
 * SharedPreferences files, and passes session reads and clears on to SessionStore. Consent and
 * first launch each use one string as both the file name and the key. Every setter uses commit, so
 * the value is written before the method returns.
 */
package com.fenrevo.paysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPrefs {
    private static PrivacyPrefs instance = null;

    public static PrivacyPrefs getInstance() {
        if (instance == null) {
            instance = new PrivacyPrefs();
        }
        return instance;
    }

    public void setPrivacyAgreed(Context context, boolean isAgreed) {
        SharedPreferences preferences = context.getSharedPreferences("hcPrivateAgreemnt", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("hcPrivateAgreemnt", isAgreed);
        edit.commit();
    }

    public boolean isPrivacyAgreed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("hcPrivateAgreemnt", Context.MODE_PRIVATE);
        // Defaults to false, so consent is never assumed before setPrivacyAgreed(true) has been
        // called.
        return preferences.getBoolean("hcPrivateAgreemnt", false);
    }

    public String getSession(Context context) {
        return SessionStore.getInstance().getSession(context);
    }

    public void setFirstInit(Context context, boolean isFirst) {
        SharedPreferences preferences = context.getSharedPreferences("xgIsFirstInit", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("xgIsFirstInit", isFirst);
        edit.commit();
    }

    public void setLoggedOut(Context context, boolean loggedOut) {
        SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("IsLogout", loggedOut);
        edit.commit();
    }

    public boolean isFirstInit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("xgIsFirstInit", Context.MODE_PRIVATE);
        // Defaults to true until setFirstInit stores a value.
        return preferences.getBoolean("xgIsFirstInit", true);
    }

    public void clearSession(Context context) {
        SessionStore.getInstance().clear(context);
    }

}
