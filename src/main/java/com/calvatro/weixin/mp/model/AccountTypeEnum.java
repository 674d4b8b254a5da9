/*
 * Enumerates three account kinds, each pairing a lookup key with a Chinese display label, and
 * offers a key-to-label map and a reverse lookup from key to constant.
 */
package com.calvatro.weixin.mp.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public enum AccountTypeEnum {

    WECHAT("wechat", "微信公众号"),
    WECHAT_APP("wechatApp", "微信小程序bbc,o2o,b2b"),
    WECHAT_APP_GUIDE("wechatAppGuide", "微信小程序，导购端");


    private String key;
    private String content;



    AccountTypeEnum(String key, String content) {
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    /**
     * Builds a new HashMap on each call, so a caller may change it without touching other callers;
     * iteration order need not follow declaration order.
     */
    public static Map<String, String> getAccountTypeMap(){
        Map<String, String> map = new HashMap<>();
        for (AccountTypeEnum value : values()) {
            map.put(value.key, value.content);
        }
        return map;
    }

    /**
     * Matches on the key, not the constant name, and case-sensitively: "wechatApp" gives
     * WECHAT_APP, while "WECHAT_APP", an unknown key or null gives null.
     */
    public static AccountTypeEnum valueOfType(String accountType){
        if (accountType == null) {
            return null;
        }
        for (AccountTypeEnum value : values()) {
            if (Objects.equals(accountType, value.getKey())) {
                return value;
            }
        }
        return null;
    }
}
