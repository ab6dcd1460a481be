/*
 * Signs text by MD5-hashing it with the key appended.
 */
package com.taltevel.helper;

/**
 * 签名工具
 */
public class EncryptUtils {

    /**
     * MD5(text + key)，十六进制小写
     */
    public static String getSign(String key, String text) {
        return PlatformState.MD5.getMD5(text + key);
    }
}
