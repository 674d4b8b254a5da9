/*
 * A plain serializable holder for a mini-program user's decrypted profile. It has only getters and
 * setters, so it does no checks or conversions, and every field may be null. Its field names
 * differ from UserInfo's: gender instead of sex, avatarUrl instead of headImgUrl. It also carries
 * the appId.
 */
package com.calvatro.weixin.mp.model;

import java.io.Serializable;

/**
 * 解密后的小程序用户信息
 */
public class WechatAppUserInfo implements Serializable {

    private String openId;
    private String nickName;
    /**
     * Boxed, so a missing value stays null rather than 0.
     */
    private Integer gender;
    private String city;
    private String province;
    private String country;
    private String avatarUrl;
    /**
     * Can be null when the decrypted data has none.
     */
    private String unionId;
    /**
     * Records which app the data was decrypted for.
     */
    private String appId;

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

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
