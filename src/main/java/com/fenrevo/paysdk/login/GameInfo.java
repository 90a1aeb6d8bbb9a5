/*
 * Holds the process-wide game identity (id, name, channel and signing key) that request code reads
 * when building posts and signatures. getInstance creates the single instance lazily without
 * synchronization, so first access is expected from one thread. Setters fill the fields, and
 * isValid tells whether id, name and channel are all set.
 */
package com.fenrevo.paysdk.login;

import android.text.TextUtils;

import com.fenrevo.paysdk.util.StringUtils;

public class GameInfo {
    private static GameInfo instance;
    private String gameId;
    private String gameName;
    private String appChannel;
    private String signKey;

    private GameInfo() {
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setDebug(boolean debug) {

    }

    public static GameInfo getInstance() {
        if (instance == null) {
            instance = new GameInfo();
        }
        return instance;
    }

    public boolean isValid() {
        // Only id, name and channel are required here; an unset signKey still passes.
        return !StringUtils.isEmptyOrNull(gameId) && !StringUtils.isEmptyOrNull(gameName) && !TextUtils.isEmpty(appChannel);
    }

    @Override
    public String toString(){
        return  "FentezoInfoBean{" +
                ", gameId='" + getGameId() + '\'' +
                ", gameName='" + getGameName() + '\'' +
                ", appChannel ='" + getAppChannel() + '\'' +
                ", signKey='" + getSignKey() + '\'' +
                '}';
    }
}
