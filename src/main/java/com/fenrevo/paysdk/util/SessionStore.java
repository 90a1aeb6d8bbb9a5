/*
 * Keeps one random 16-character key in the hcSession SharedPreferences. The key is created on
 * first use and reused until clear() removes it, after which the next getSession call makes a new
 * one.
 */
package com.fenrevo.paysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * 会话密钥：16位字母数字，ParamCrypto用作AES密钥，保存在SharedPreferences中
 */
public class SessionStore {
    private static final String PREFS_NAME = "hcSession";
    private static final String KEY_SESSION = "session";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Created lazily on the first getInstance call.
     */
    private static SessionStore instance = null;

    public static SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    /**
     * 没有保存的密钥时随机生成一个并保存
     */
    public String getSession(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String session = preferences.getString(KEY_SESSION, "");
        if (session.length() == 0) {
            SecureRandom random = new SecureRandom();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                // Each of the 16 characters is drawn from the 62 in CHARS, which gives 62^16
                // possible keys.
                builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
            }
            session = builder.toString();
            // commit() writes synchronously, so the key is stored before it is returned and a
            // second call reads the same value.
            preferences.edit().putString(KEY_SESSION, session).commit();
        }
        return session;
    }

    public void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().remove(KEY_SESSION).commit();
    }
}
