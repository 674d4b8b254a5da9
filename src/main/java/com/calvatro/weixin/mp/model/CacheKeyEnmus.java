/*
 * Lists cache key prefixes, each ending in an underscore so a suffix can follow, with a Chinese
 * label; only the prefix is exposed, through getKey.
 */
package com.calvatro.weixin.mp.model;

public enum CacheKeyEnmus {

    PRIVATE_TEMPLATE("private_template_", "微信模板"),
    WECHAT_JSAPI_TICKET("wechat_jsApi_ticket_", "全局页面jsApi"),
    WECHAT_TOKEN("wechat_token_", "全局token"),
    WECHAT_JSAPI_WX_CARD("wechat_jsApi_wx_card_", "微信卡券jsApi");


    private String key;
    private String content;


    CacheKeyEnmus(String key, String content) {
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }


}
