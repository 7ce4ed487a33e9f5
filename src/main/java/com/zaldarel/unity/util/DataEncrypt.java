/*
 * Turns a string into its MD5 digest as hex text.
 */
package com.zaldarel.unity.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DataEncrypt {

    /**
     * 签名：key 的 MD5（32 位小写十六进制），无法生成时返回 null
     */
    public static String generatePassword(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero digits and %032x pads them back. For example, a digest
            // starting with byte 0x0f gives "0f..." rather than "f...".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }
}
