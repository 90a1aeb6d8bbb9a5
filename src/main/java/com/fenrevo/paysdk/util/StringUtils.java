/*
 * Small string helpers: a random 18-character token, an emptiness test that also treats the text
 * "null" as empty, and masking of the part before '@' in an account.
 */
package com.fenrevo.paysdk.util;

import java.util.Random;

public class StringUtils {

    public static String randomString() {
        Random random = new Random();
        String baseString =
                "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        StringBuilder sb = new StringBuilder();
        int range = baseString.length();
        // Each of the 18 characters is drawn from the 62-character alphabet with java.util.Random.
        for (int i = 0; i < 18; i++) {
            sb.append(baseString.charAt(random.nextInt(range)));
        }
        return sb.toString();
    }

    public static boolean isEmptyOrNull(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        if ("null".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static String maskAccount(String account) {
        if (isEmptyOrNull(account)) {
            return account;
        }
        int atIndex = account.indexOf("@");
        String addr;
        if (atIndex > 7) {
            addr = account.substring(0, 2) + "***" + account.substring(atIndex - 3);
        } else if (atIndex > 4) {
            addr = account.substring(0, 2) + "***" + account.substring(atIndex);
        } else {
            addr = account;
        }
        return addr;
    }

}
