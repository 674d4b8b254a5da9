/*
 * Input to WechatApi.sendTemplateMessage. WechatApiTest shows a data key such as "{{first.DATA}}"
 * reaching WeChat as data.first.value, and pagePath sent as miniprogram.pagepath.
 */
package com.calvatro.weixin.mp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 模板消息
 */
public class TemplateMessageSend implements Serializable {

    /**
     * In the test, a recipient who does not follow the account makes sending fail with "需要订阅公众号".
     */
    private String openId;
    private String templateId;
    private String url;
    /**
     * Set together with pagePath in the test, and the request then carries a miniprogram object.
     */
    private String appId;
    private String pagePath;
    /**
     * Each entry becomes one named item under the request's data object.
     */
    private List<WechatMessageObj> data;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public List<WechatMessageObj> getData() {
        return data;
    }

    public void setData(List<WechatMessageObj> data) {
        this.data = data;
    }
}
