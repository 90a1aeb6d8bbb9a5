/*
 * Turns a parameter map into the request body: a JSON object with the game id, the AES-encrypted
 * parameter JSON with a version suffix, and a signature. Both methods sort entries by key and sign
 * the values, concatenated in that order, plus a key.
 */
package com.fenrevo.paysdk.net;

import com.fenrevo.paysdk.login.GameInfo;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.SignUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamBuilder {

    public static String buildPostParams(Map<String, String> map) {
        // Empty or null maps give ""; send never reaches this with an empty map, because common
        // fields are always added.
        if (map == null || map.size() < 1) {
            return "";
        }

        // 将参数按key的ascii排序
        List<Map.Entry<String, String>> infoIds = new ArrayList(map.entrySet());
        // Sorting uses String.compareTo on the untrimmed keys, so order follows UTF-16 code units
        // with uppercase first: "UID" sorts before "account".
        Collections.sort(infoIds, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return ((Map.Entry<String, String>) o).getKey().compareTo(((Map.Entry<String, String>) o2).getKey());
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            String str = "";
            for (Map.Entry<String, String> item : infoIds) {
                jsonObject.put(item.getKey().trim(), item.getValue());
                // Only the values are concatenated, with no separator, and a null value appends
                // the text "null".
                str += item.getValue();
            }
            String originData = jsonObject.toString();
            // only the keys are logged, the values may hold passwords and tokens
            AppLog.logWarn("PostParamUtil", "data base:" + map.keySet());

            // data 加密
            String encData = ParamCrypto.encrypt(originData);
            // a failed encryption gives no post data, so BasePost sends nothing
            if (encData == null) {
                return null;
            }

            JSONObject resultJson = new JSONObject();
            resultJson.put("fgame_id", GameInfo.getInstance().getGameId());
            resultJson.put("data", ParamCrypto.appendVersion(encData));
            // Example: sorted values "1" and "2" with sign key K sign "12K"; trim removes
            // whitespace only at the ends of the concatenation, before the key is added.
            resultJson.put("sign", SignUtil.sign(str.trim() + GameInfo.getInstance().getSignKey()));

            AppLog.logWarn("PostParamUtil", resultJson.toString());
            return resultJson.toString();
        } catch (JSONException e1) {
            // A JSON error yields "", not null.
            return "";
        }
    }

    /**
     * Sorts and concatenates exactly as buildPostParams does, but signs with the given key and
     * returns only the signature.
     */
    public static String buildSignature(Map<String, String> map, String key) {
        if (map == null || map.size() < 1) {
            return "";
        }

        // 将参数按key的ascii排序
        List<Map.Entry<String, String>> infoIds = new ArrayList(map.entrySet());
        Collections.sort(infoIds, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return ((Map.Entry<String, String>) o).getKey().compareTo(((Map.Entry<String, String>) o2).getKey());
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            String str = "";
            for (Map.Entry<String, String> item : infoIds) {
                jsonObject.put(item.getKey().trim(), item.getValue());
                str += item.getValue();
            }

            return SignUtil.sign(str.trim() + key);
        } catch (JSONException e1) {
            return "";
        }
    }
}
