/*
 * A serializable bean for one WeChat account: its type, channel code, merchant and store ids, and
 * the app id with its secret. Account lookups return it, and the tests also pass it to
 * Api.getAccount as a selector whose channelCode, merchantId and storeId choose the row.
 */
package com.calvatro.weixin.mp.model;

import java.io.Serializable;

/**
 * 微信账号配置，对应 weixin_config 的一行；会被缓存
 */
public class AccountInfo implements Serializable {

    /**
     * Type strings as the tests write them into weixin_config, such as "wechat", "wechatApp" or
     * "wechatAppGuide".
     */
    private String type;
    /**
     * The tests give default accounts "-1" and select another row with a specific code such as
     * "110001".
     */
    private String channelCode;
    private Long merchantId;
    private Long storeId;
    private String appId;
    private String appSecret;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
