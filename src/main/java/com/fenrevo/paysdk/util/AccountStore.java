/*
 * Keeps the SDK's saved login accounts in local files through FileStorage. Every account for every
 * game goes into one JSON array in account.txt, and a single guest account is kept as one JSON
 * object in ykaccount.txt. Each write reads the whole array, changes it in memory and writes all
 * of it back, so no method patches a single entry in the file. saveAccount merges by game id plus
 * account name, and getLatestAccount and getAccountByName read the array back into SortableItem
 * objects. The guest methods read, write or delete the separate file, and one shared instance
 * comes from getInstance.
 */
package com.fenrevo.paysdk.util;

import android.content.Context;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.open.FentezoSettings;
import com.fenrevo.paysdk.model.SortableItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {

    private String accountFileName = "account.txt";
    private String ykAccountFileName = "ykaccount.txt";
    private String logTag = "FileAccountUtils";
    /**
     * Turns loginTime into the readable timeString stored next to each entry; the readers here
     * never parse that field back.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    /**
     * Built on the first getInstance call and reused afterwards; it holds no account data, only
     * the file names and the formatter.
     */
    private static AccountStore instance;


    /**
     * 根据游戏id获取其相关账号
     */
    private ArrayList<SortableItem> readAccountsByGameId(Context context, String gameId) {
        String jsonData = this.readAccountFile(context);

        // Returns null, not an empty list, when the file is missing or empty; getLatestAccount
        // checks for both cases.
        if (jsonData == null || jsonData.length() == 0) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            ArrayList<SortableItem> result = new ArrayList<>();
            SortableItem temp;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                // An entry without a gameid reads as "-1", so it matches only a caller that passes
                // "-1".
                if (jsonObjectTemp.optString("gameid", "-1").equals(gameId)) {
                    temp = new SortableItem();
                    temp.setGameId(jsonObjectTemp.optString("gameid", "-1"));
                    temp.setPassword(jsonObjectTemp.optString("pass", ""));
                    temp.setToken(jsonObjectTemp.optString("token", ""));
                    temp.setOpenId(jsonObjectTemp.optString("openid", ""));
                    temp.setAccount(jsonObjectTemp.optString("account", ""));
                    // getInt throws when usertype is missing or not a number, and the catch below
                    // then turns the whole read into null instead of skipping that one entry.
                    temp.setUserType(jsonObjectTemp.getInt("usertype"));
                    //这里可以设置当前帐号最后一次登陆时间 用以排序帐号
                    temp.setLoginTime(jsonObjectTemp.optLong("time", -1));
                    result.add(temp);
                }
            }
            // An existing file with no entry for this game yields an empty list, which
            // getLatestAccount treats like null before it falls back to all accounts.
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logError(logTag, "fun#getData " + e.toString());
        }
        return null;
    }

    /**
     * 根据游戏id过滤传入的账号
     */
    private ArrayList<SortableItem> filterByGameId(ArrayList<SortableItem> arrayList,
                                                   String gameId) {
        // Null or empty input gives null, while a non-empty input with no matches gives an empty
        // list; saveAccount treats both as no accounts for this game yet.
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }

        ArrayList<SortableItem> filterResult = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            SortableItem temp = arrayList.get(i);
            // Entries built by readAllAccounts get "-1" when the gameid key is missing, so that
            // case still compares here.
            if (temp.getGameId().equals(gameId)) {
                filterResult.add(temp);
            }
        }
        return filterResult;
    }

    /**
     * 写入游客账号
     */
    private void writeYkAccount(Context context, SortableItem sortableItem) {
        try {
            // The guest record stores no gameid, token or time; getYkAccount supplies the game id
            // from the current settings when it reads the record back.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", sortableItem.getAccount());
            jsonObject.put("usertype", sortableItem.getUserType());
            jsonObject.put("openid", sortableItem.getOpenId());
            String pwd = "";
            // An empty or "null" password falls back to the value stored under the ykpwd user
            // preference, so saving a guest without a password does not wipe the old one; if that
            // preference is unset, "" is stored.
            if (!StringUtils.isEmptyOrNull(sortableItem.getPassword())) {
                pwd = sortableItem.getPassword();
            } else {
                String oldpwd = UserPrefs.getUserString("ykpwd", context);
                pwd = oldpwd;
            }
            jsonObject.put("pass", pwd);
            // Overwrites the whole guest file, so only one guest account is ever kept.
            if (this.writeFile(context, ykAccountFileName, jsonObject.toString())) {
                AppLog.logWarn(logTag, "游客账号写入文件成功");
            } else {
                AppLog.logError(logTag, "游客账号写入文件失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logError(logTag, "fun#SaveYKAccountData  JSONException：" + e.toString());
        }
    }

    /**
     * 添加新数据到数据集合
     */
    private void appendAccount(Context context, SortableItem sortableItem, ArrayList<SortableItem>
            arrayList) {
        // A null list means there is no account file yet, so the new entry starts a fresh list.
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }
        // With a null item, the existing list is still rewritten unchanged.
        if (sortableItem != null) {
            arrayList.add(sortableItem);
        }
        this.writeAccounts(context, arrayList);
    }

    private void writeAccounts(Context context, ArrayList<SortableItem> arrayList) {
        try {
            // Builds the full array from scratch, so any entry not in arrayList is gone from the
            // file after the write.
            JSONArray jsonTemp = new JSONArray();
            for (int i = 0; i < arrayList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                SortableItem sortItem = arrayList.get(i);
                jsonObject.put("gameid", sortItem.getGameId());
                jsonObject.put("account", sortItem.getAccount());
                jsonObject.put("usertype", sortItem.getUserType());
                jsonObject.put("openid", sortItem.getOpenId());
                jsonObject.put("pass", sortItem.getPassword());
                jsonObject.put("token", sortItem.getToken());
                jsonObject.put("time", sortItem.getLoginTime());
                // Only a readable copy of the time; the readers rebuild loginTime from the numeric
                // time key.
                jsonObject.put("timeString", dateFormat.format(Long.valueOf(sortItem.getLoginTime())));
                jsonTemp.put(jsonObject);
            }
            // writeFile reports failure by returning false rather than throwing, so a failed write
            // is only logged and the caller is not told.
            if (this.writeFile(context, this.accountFileName, jsonTemp.toString())) {
                AppLog.logWarn(logTag, "账号写入文件成功");
            } else {
                AppLog.logError(logTag, "账号写入文件失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logError(logTag, "fun#SaveAccountData  JSONException：" + e.toString());
        }
    }

    /**
     * 读取账号数据
     */
    private ArrayList<SortableItem> readAllAccounts(Context context) {
        String jsonData = this.readAccountFile(context);
        // only the length is logged, the file holds passwords and tokens
        AppLog.logWarn(logTag, "accounts read: " + (jsonData == null ? 0 : jsonData.length()));
        // Returns null for a missing or empty file, and also for any malformed entry through the
        // catch below.
        if (jsonData == null || jsonData.length() == 0) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            ArrayList<SortableItem> result = new ArrayList<>();
            SortableItem temp;
            // Unlike readAccountsByGameId, this keeps every entry whatever its game.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                temp = new SortableItem();
                temp.setGameId(jsonObjectTemp.optString("gameid", "-1"));
                temp.setPassword(jsonObjectTemp.optString("pass", ""));
                temp.setToken(jsonObjectTemp.optString("token", ""));
                temp.setOpenId(jsonObjectTemp.optString("openid", ""));
                temp.setAccount(jsonObjectTemp.optString("account", ""));
                temp.setUserType(jsonObjectTemp.getInt("usertype"));
                //这里可以设置当前帐号最后一次登陆时间 用以排序帐号
                temp.setLoginTime(jsonObjectTemp.optLong("time", -1));
                result.add(temp);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logError(logTag, "fun#getAllData " + e.toString());
        }

        return null;
    }

    /**
     * 读取账号文件
     */
    private String readAccountFile(Context context) {
        String result = FileStorage.readFile(context, this.accountFileName, false, false);
        return result;
    }

    /**
     * 读取游客账号文件
     */
    private String readYkAccountFile(Context context) {
        String ykResult = FileStorage.readFile(context, this.ykAccountFileName, false, false);
        return ykResult;
    }

    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    public SortableItem getYkAccount(Context context) {
        String jsonData = this.readYkAccountFile(context);
        // Null when no guest has been saved yet or when clearYkAccount has removed the file.
        if (jsonData == null || jsonData.length() == 0) {
            return null;
        }

        try {
            JSONObject jsonObjectTemp = new JSONObject(jsonData);

            SortableItem temp = new SortableItem();
            // The game id comes from the current settings through the factory's context, not the
            // context argument, because the guest file stores none.
            temp.setGameId(FentezoSettings.getInstance().getGameID(
                    FentezoApiFactory.getInstance().getContext()));
            temp.setPassword(jsonObjectTemp.optString("pass", ""));
            temp.setOpenId(jsonObjectTemp.optString("openid", ""));
            temp.setAccount(jsonObjectTemp.optString("account", ""));
            // A missing usertype throws here, and the method then returns null.
            temp.setUserType(jsonObjectTemp.getInt("usertype"));
            return temp;
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logError(logTag, "fun#getData " + e.toString());
        }
        return null;
    }


    /**
     * 保存账号至文件
     */
    public void saveAccount(Context context, SortableItem sortableItem) {
        // arrayList is null when no file exists; filterByGameId then also returns null, and the
        // first branch creates the file.
        ArrayList<SortableItem> arrayList = this.readAllAccounts(context);
        ArrayList<SortableItem> gameAccounts = this.filterByGameId(arrayList, sortableItem.getGameId());
        // Example: the file holds [g1/alice]; saving g2/bob finds no g2 entries and appends,
        // giving [g1/alice, g2/bob].
        if (gameAccounts == null || gameAccounts.size() == 0) {
            this.appendAccount(context, sortableItem, arrayList);
        } else {
            boolean isUpdate = false;
            // Updates in place every entry with the same game id and account. Saving g1/alice with
            // an empty password keeps her stored password but replaces the user type, openid,
            // login time and token.
            for (int i = 0; i < arrayList.size(); i++) {
                SortableItem itemTemp = arrayList.get(i);
                if (itemTemp.getGameId().equals(sortableItem.getGameId()) && itemTemp.getAccount().equals
                        (sortableItem.getAccount())) {
                    isUpdate = true;
                    if (!StringUtils.isEmptyOrNull(sortableItem.getPassword()))
                        itemTemp.setPassword(sortableItem.getPassword());
                    itemTemp.setUserType(sortableItem.getUserType());
                    itemTemp.setOpenId(sortableItem.getOpenId());
                    itemTemp.setLoginTime(sortableItem.getLoginTime());
                    itemTemp.setToken(sortableItem.getToken());
                }
            }
            // If the game already has accounts but none with this name, the new item is appended.
            if (!isUpdate) {
                arrayList.add(sortableItem);
            }
            // Writes the list back, including the entries edited in place above, so the whole list
            // is stored again.
            this.writeAccounts(context, arrayList);
        }
    }

    public SortableItem getAccountByName(Context context, String accountName) {
        SortableItem sortableItem = null;
        // Matches on account name only, across all games, and returns the first match in file
        // order; null when nothing matches or the file cannot be read.
        ArrayList<SortableItem> arrayList = this.readAllAccounts(context);
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                SortableItem item = arrayList.get(i);
                if (item.getAccount().equals(accountName)) {
                    sortableItem = item;
                    break;
                }
            }
        }
        return sortableItem;
    }

    /**
     * 清除游客缓存
     */
    public void clearYkAccount(Context context) {
        // Removes only the guest file; any entries for the guest in account.txt stay.
        FileStorage.deleteFile(context, this.ykAccountFileName, false);
    }

    /**
     * Save file
     */
    public boolean writeFile(Context context, String filename, String fileContent) {
        // Both account files are written through this method, and the boolean from FileStorage is
        // what the writers log as success or failure.
        return FileStorage.writeFile(context, filename, fileContent, false, false);
    }

    /**
     * 获取指定游戏下最近登陆的一个帐号对象
     */
    public SortableItem getLatestAccount(Context context, String gameId) {
        // Example: game g1 has no entries but g2 has two; the first lookup returns an empty list,
        // so the method falls back to all accounts and returns the last of them after sorting.
        ArrayList<SortableItem> accounts = this.readAccountsByGameId(context, gameId);
        if (accounts != null && accounts.size() != 0) {
            // Sorting uses SortableItem's natural ordering and takes the last element; the list is
            // freshly parsed from the file, so sorting leaves the stored order alone.
            Collections.sort(accounts);
            return accounts.get(accounts.size() - 1);
        }
        accounts = this.readAllAccounts(context);
        if (accounts != null && accounts.size() != 0) {
            Collections.sort(accounts);
            return accounts.get(accounts.size() - 1);
        }
        AppLog.logError(logTag, "fun#getAccountData  数据不存在");
        return null;
    }

    /**
     * 保存游客账号至文件
     */
    public void saveYkAccount(Context context, SortableItem sortableItem) {
        // Thin public wrapper; the password fallback and the JSON layout live in writeYkAccount.
        this.writeYkAccount(context, sortableItem);
    }

}
