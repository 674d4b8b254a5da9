/*
 * A plain serializable holder for a follower's profile as WechatApi.getWechatUserInfo returns it.
 * WechatApiTest maps a follower seeded with nickname 小明, subscribe_time 1700000000 and unionid u_1
 * to getNickName "小明", getSubscribeTime 1700000000L and getUnionId "u_1", with getSubscribe 1. It
 * has only getters and setters, and any field can be null when the response omits it, as for
 * o_follower2 whose profile has only nickname, sex and unionid.
 */
package com.calvatro.weixin.mp.model;

import java.io.Serializable;

/**
 * 公众号关注者信息（cgi-bin/user/info）
 */
public class WechatUserInfo implements Serializable {

    /**
     * Boxed Integer, and the test reads 1 for a follower.
     */
    private Integer subscribe;
    private String openId;
    private String nickName;
    private Integer sex;
    private String language;
    private String city;
    private String province;
    private String country;
    private String headImgUrl;
    /**
     * Long keeps the number exactly as the response gives it, 1700000000 in the test.
     */
    private Long subscribeTime;
    private String unionId;
    /**
     * The seeded follower's remark is an empty string, not null.
     */
    private String remark;

    public Integer getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(Integer subscribe) {
        this.subscribe = subscribe;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public Long getSubscribeTime() {
        return subscribeTime;
    }

    public void setSubscribeTime(Long subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
