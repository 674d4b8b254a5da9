/*
 * Checked exception that carries a message and the original cause of a failed signature
 * computation.
 */
package com.calvatro.weixin.mp.util;

/**
 * 计算签名失败时抛出
 */
public class AesException extends Exception {

    public AesException(String message, Throwable cause) {
        super(message, cause);
    }
}
