/*
 * Persists a successful login and mirrors it into the shared LoginSession. saveLoginInfo chooses
 * storage by login type. The guest, FB and GP types write fixed preference keys plus a millisecond
 * timestamp, and the normal account type goes into the UserPrefs recent-user list. Every type then
 * updates LoginSession's channelGameInfo. saveAccount builds a SortableItem record and stores it
 * in AccountStore only for the normal account type.
 */
package com.fenrevo.paysdk.login;

import android.app.Activity;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.UserPrefs;

public class LoginRecorder {
    private static LoginRecorder instance;

    public static LoginRecorder getInstance() {
        if (instance == null) {
            instance = new LoginRecorder();
        }
        return instance;
    }

    public void saveLoginInfo(String userName, String userId, String password, String token, int loginType) {
        Activity context = FentezoApiFactory.getInstance().getContext();
        // The login type is saved first and for every type, even one that matches no branch below.
        UserPrefs.putUserLong("usertype", loginType, context);
        if (loginType == Constant.MCH_USER_TYPE_YK) {
            // An empty password skips the write, so the previously stored ykpwd stays in place and
            // only an error is logged.
            if (!StringUtils.isEmptyOrNull(password)) {
                UserPrefs.putUserString("ykpwd", password, context);
            } else {
                AppLog.logError("LoginModel", "loginOK MCH_USER_TYPE_YK pwd 突然没了");
            }
            UserPrefs.putUserString("ykaccount", userName, context);
            UserPrefs.putUserString("ykid", userId, context);
            UserPrefs.putUserString("yktoken", token, context);
            // Wall-clock time of this save, in milliseconds.
            UserPrefs.putUserLong("yktime", System.currentTimeMillis(), context);

        } else if (loginType == Constant.MCH_USER_TYPE_USER) {
            // Only account and password reach the recent-user entry; UserInfo's token and type
            // setters keep nothing.
            UserInfo userInfo = new UserInfo();
            userInfo.setAccount(userName);
            if (!StringUtils.isEmptyOrNull(password)) {
                userInfo.setPassword(password);
            } else {
                AppLog.logError("LoginModel", "loginOK MCH_USER_TYPE_USER pwd 突然没了");
            }

            userInfo.setUserType(loginType);
            userInfo.setToken(token);
            UserPrefs.addRecentUser(context, userInfo);
        } else if (loginType == Constant.MCH_USER_TYPE_FB) {
            UserPrefs.putUserString("fbname", userName, context);
            UserPrefs.putUserString("fbtoken", token, context);
            // Unlike the guest branch, the password is written even when it is empty or null.
            UserPrefs.putUserString("fbpwd", password, context);
            UserPrefs.putUserString("fbid", userId, context);
            UserPrefs.putUserLong("fbtime", System.currentTimeMillis(), context);
        } else if (loginType == Constant.MCH_USER_TYPE_GP) {
            UserPrefs.putUserString("gpname", userName, context);
            UserPrefs.putUserString("gpid", userId, context);
            UserPrefs.putUserString("gptoken", token, context);
            UserPrefs.putUserString("gppwd", password, context);
            UserPrefs.putUserLong("gptime", System.currentTimeMillis(), context);
        }
        // Runs for every type, including unmatched ones, so the session always reflects the latest
        // login arguments.
        LoginSession.getInstance().channelGameInfo.setAccount(userName);
        LoginSession.getInstance().channelGameInfo.setPassword(password);
        LoginSession.getInstance().channelGameInfo.setUserId(userId);
        LoginSession.getInstance().channelGameInfo.setUserRegisteType(loginType);
        LoginSession.getInstance().channelGameInfo.setToken(token);
    }

    public void saveAccount(String openId, String account, String password, String token, int userType) {
        SortableItem item = new SortableItem();
        item.setGameId(GameInfo.getInstance().getGameId());
        item.setAccount(account);
        // A null password, openId or token leaves the item's default in place; empty strings are
        // still set.
        if (password != null) {
            item.setPassword(password);
        }
        item.setLoginTime(System.currentTimeMillis());
        item.setUserType(userType);
        if (openId != null) {
            item.setOpenId(openId);
        }
        if (token != null) {
            item.setToken(token);
        }
        // For other types the item is built but never persisted.
        if(userType == Constant.MCH_USER_TYPE_USER){
            AccountStore.getInstance().saveAccount(FentezoApiFactory.getInstance().getContext(), item);
        }
    }
}
