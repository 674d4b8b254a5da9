/*
 * Computes the callback signature: it sorts the three strings, joins them and hashes them with
 * commons-codec. Any failure comes out as AesException.
 */
package com.calvatro.weixin.mp.util;

import java.util.Arrays;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 微信消息回调的签名
 */
public class SHA1 {

    private SHA1() {
    }

    /**
     * token、timestamp、nonce 按字典序排序后拼接，取 SHA-1 的小写十六进制
     */
    public static String getSHA1(String token, String timestamp, String nonce) throws AesException {
        try {
            // Example: token "b", timestamp "a" and nonce "c" sort to "a", "b", "c", so the result
            // is sha1Hex("abc").
            String[] array = new String[]{token, timestamp, nonce};
            Arrays.sort(array);
            return DigestUtils.sha1Hex(String.join("", array));
        } catch (Exception e) {
            throw new AesException("sha-1 error", e);
        }
    }
}
