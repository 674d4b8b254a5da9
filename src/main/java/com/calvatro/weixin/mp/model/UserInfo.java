/*
 * A plain serializable holder for a web-authorized user's profile, together with the access token
 * and the mini-program session key that come with that login. It has only getters and setters,
 * with no checks, so any field may be null.
 */
package com.calvatro.weixin.mp.model;

import java.io.Serializable;

/**
 * 网页授权用户信息（sns/userinfo），及 access token、小程序 session key
 */
public class UserInfo implements Serializable {

    /**
     * Identifies the user within one app.
     */
    private String openId;
    /**
     * Kept beside the profile so a caller can make further per-user requests.
     */
    private String accessToken;
    private String sessionKey;
    private String nickName;
    /**
     * Boxed, so an absent value stays null instead of reading as 0.
     */
    private Integer sex;
    private String province;
    private String city;
    private String country;
    private String headImgUrl;
    /**
     * Can be null when the response carries none.
     */
    private String unionId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
