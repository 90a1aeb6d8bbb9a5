/*
 * Keeps per-user values and a recent-login list in SharedPreferences. Single longs and strings
 * live in the userInfo file by key, with 0 and "" as defaults. The recent list is a
 * Gson-serialized LinkedList of UserInfo stored under FENTEZO_USERNAME in the INTERACTIVE file.
 * The add and remove methods each read the whole list, change it and write all of it back through
 * saveRecentUsers, using commit so the write finishes before they return.
 */
package com.fenrevo.paysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevo.paysdk.login.UserInfo;

import java.util.LinkedList;

public class UserPrefs {

    public static long getUserLong(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return preferences.getLong(key, 0L);
    }

    public static LinkedList<UserInfo> getRecentUsers(Context context) {
        LinkedList<UserInfo> userInfoList = new LinkedList<>();
        SharedPreferences preferences = context.getSharedPreferences("INTERACTIVE", Context.MODE_PRIVATE);
        String json = preferences.getString("FENTEZO_USERNAME", "");
        if (json == null) {
            return userInfoList;
        }
        // The list comes back in stored order, which is newest first as addRecentUser writes it.
        userInfoList = new Gson().fromJson(json, new TypeToken<LinkedList<UserInfo>>() {
        }.getType());
        return userInfoList;
    }

    public static void removeRecentUser(Context context, int position) {
        LinkedList<UserInfo> recentUsers = getRecentUsers(context);
        // position must be a valid index into the stored list; LinkedList.remove throws otherwise.
        recentUsers.remove(position);
        saveRecentUsers(recentUsers, context);
    }

    public static void addRecentUser(Context context, UserInfo userInfo) {
        LinkedList<UserInfo> recentUsers = getRecentUsers(context);
        if (recentUsers != null && recentUsers.size() != 0) {
            for (int i = 0; i < recentUsers.size(); i++) {
                // An older entry for the same account is removed, and its password is carried over
                // when the new entry has none, so adding a user again after a password-less login
                // keeps the saved password.
                if (userInfo.getAccount().equals(recentUsers.get(i).getAccount())) {
                    if (StringUtils.isEmptyOrNull(userInfo.getPassword())) {
                        userInfo.setPassword(recentUsers.get(i).getPassword());
                    }
                    recentUsers.remove(i);
                }
            }
            // Caps the list at five: if five entries remain, the oldest one at the end is dropped
            // before the new entry goes first.
            if (recentUsers.size() == 5) {
                recentUsers.remove(4);
            }
            recentUsers.addFirst(userInfo);
        } else {
            recentUsers = new LinkedList<>();
            recentUsers.add(userInfo);
        }

        saveRecentUsers(recentUsers, context);
    }

    public static void putUserLong(String key, long value, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static void putUserString(String key, String value, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    private static void saveRecentUsers(LinkedList<UserInfo> users, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("INTERACTIVE",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // An empty list clears the whole INTERACTIVE file instead of storing an empty array.
        if (users != null && users.size() != 0) {
            String json = new Gson().toJson(users);
            edit.putString("FENTEZO_USERNAME", json);
        } else {
            edit.clear();
        }
        edit.commit();
    }

    public static String getUserString(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
}
