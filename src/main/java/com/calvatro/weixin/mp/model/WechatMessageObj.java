/*
 * A key and value for one template item. The test's key "{{first.DATA}}" is sent as
 * data.first.value.
 */
package com.calvatro.weixin.mp.model;

import java.io.Serializable;

/**
 * 模板消息的一项数据，key 可带 {{ }} 与 .DATA
 */
public class WechatMessageObj implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
