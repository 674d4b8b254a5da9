/*
 * Holds the result of WechatApi.getCardSignature. WechatApiTest rebuilds signature as the SHA-1
 * hex of the sorted concatenation of card id, code, card ticket, timestamp and nonceStr.
 */
package com.calvatro.weixin.mp.model;

import java.io.Serializable;

/**
 * 添加卡券用的签名
 */
public class CardSignature implements Serializable {

    private String code;
    private String nonceStr;
    /**
     * Boxed Long. Its decimal toString() is the form that goes into the signed string.
     */
    private Long timestamp;
    private String signature;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
