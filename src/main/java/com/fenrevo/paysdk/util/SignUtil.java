/*
 * Signs text by hashing its UTF-8 bytes through DeviceId.Md5Util.
 */
package com.fenrevo.paysdk.util;

import java.nio.charset.StandardCharsets;

public class SignUtil {

    /**
     * 签名：文本(UTF-8)的MD5，小写十六进制
     */
    public static String sign(String text) {
        return DeviceId.Md5Util.toMd5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
