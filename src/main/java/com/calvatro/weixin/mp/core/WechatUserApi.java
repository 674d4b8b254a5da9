/*
 * Static helpers for WeChat user operations: card QR codes, the OAuth2 URL, the OAuth2 token and
 * user info. Each forwards to Api, and all but one look up the WECHAT account per call.
 */
package com.calvatro.weixin.mp.core;

import com.calvatro.weixin.mp.model.AccountTypeEnum;
import com.calvatro.weixin.mp.model.UserInfo;

/**
 * 微信用户Api抽取
 *
 */
public class WechatUserApi {

	private WechatUserApi() {};
	
	public static String createCardQrCode(String mobile, String wechatCardId) {
		return Api.createCardQrCode(mobile, wechatCardId, Api.getAccount(AccountTypeEnum.WECHAT));
	}

    public static String getOauth2Url(String state, String redirectUrl) {
        return Api.getOauth2Url(state, redirectUrl, Api.getAccount(AccountTypeEnum.WECHAT));
    }
    
    /**
     * Takes an existing token, so no account lookup is done; the overload below resolves the
     * WECHAT account for a code instead.
     */
    public static UserInfo getUserInfo(String token, String openId) {
        return Api.getUserInfo(token, openId);
    }

    public static UserInfo getUserInfo(String code) {
        return Api.getUserInfo(code, Api.getAccount(AccountTypeEnum.WECHAT));
    }

    public static UserInfo getOauth2Token(String code) {
        return Api.getOauth2Token(code, Api.getAccount(AccountTypeEnum.WECHAT));
    }

}
