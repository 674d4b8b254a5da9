/*
 * Static entry point for WeChat official account features. Each method looks up the account of
 * type WECHAT through Api.getAccount, hands it with the caller's arguments to the matching Api
 * method, and returns that result unchanged. No state is kept here, and the account is looked up
 * again on every call. getWechatUserInfo is the one method that goes through another method of
 * this class: it fetches a token first, then the user info.
 */
package com.calvatro.weixin.mp.core;

import com.alibaba.fastjson.JSONObject;
import com.calvatro.weixin.mp.model.AccountInfo;
import com.calvatro.weixin.mp.model.AccountTypeEnum;
import com.calvatro.weixin.mp.model.CacheKeyEnmus;
import com.calvatro.weixin.mp.model.CardSignature;
import com.calvatro.weixin.mp.model.TemplateMessageSend;
import com.calvatro.weixin.mp.model.UserListDTO;
import com.calvatro.weixin.mp.model.WechatMemberCard;
import com.calvatro.weixin.mp.model.WechatUserInfo;

import java.io.File;
import java.io.IOException;

/**
 * 微信公众号Api抽出
 *
 */
public class WechatApi {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private WechatApi() {
	};

    /**
     * 获取商家公众号
     * @return
     */
    public static AccountInfo getAccount() {
        // Other methods repeat this Api.getAccount lookup inline rather than calling here.
        return Api.getAccount(AccountTypeEnum.WECHAT);
    }

	/**
	 * 获取微信消息回调验证
	 * @param signature
	 * @param echostr
	 * @param timestamp
	 * @param nonce
	 * @return
	 */
    public static String checkToken(String signature, String echostr,
                                    String timestamp, String nonce) {
        // Unlike the rest, no account is passed; Api.checkToken receives only the four request
        // values.
        return Api.checkToken(signature, echostr, timestamp, nonce);
    }

	public static JSONObject getPrivateTemplate() {
        return Api.getPrivateTemplate(Api.getAccount(AccountTypeEnum.WECHAT));
    }

	/**
	 * Any IOException from Api.uploadImg reaches the caller unchanged.
	 */
	public static String uploadImg(File file) throws IOException {
        return Api.uploadImg(file, Api.getAccount(AccountTypeEnum.WECHAT));
    }

    public static String changeOdyImgToWechatImg(String odyImgUrl) throws IOException {
        return Api.changeOdyImgToWechatImg(odyImgUrl, Api.getAccount(AccountTypeEnum.WECHAT));
    }

    /**
     * Declared to throw Exception, so callers must handle any checked exception
     * Api.updateMemberCard raises.
     */
    public static void updateMemberCard(WechatMemberCard wechatMemberCard, String wechatCardId) throws Exception {
        Api.updateMemberCard(wechatMemberCard, wechatCardId, Api.getAccount(AccountTypeEnum.WECHAT));
    }

    public static String createMemberCard(WechatMemberCard wechatMemberCard) throws IOException {
        return Api.createMemberCard(wechatMemberCard, Api.getAccount(AccountTypeEnum.WECHAT));
    }

    public static JSONObject getCard(String wechatCardId) {
        return Api.getCard(wechatCardId, Api.getAccount(AccountTypeEnum.WECHAT));
    }

    public static String getJsApiWxCard() {
        return Api.getJsApiWxCard(Api.getAccount(AccountTypeEnum.WECHAT));
    }

    public static String getJsApiTicket() {
        return Api.getJsApiTicket(Api.getAccount(AccountTypeEnum.WECHAT));
    }

	public static CardSignature getCardSignature(String cardId, String mobile) {
        return Api.getCardSignature(cardId, mobile, Api.getAccount(AccountTypeEnum.WECHAT));
    }

	public static String sendTemplateMessage(TemplateMessageSend template) {
        return Api.sendTemplateMessage(template, Api.getAccount(AccountTypeEnum.WECHAT));
    }

	public static String getToken() {
        return Api.getToken(Api.getAccount(AccountTypeEnum.WECHAT));
    }

	/**
	 * Passes only the WECHAT_TOKEN key, so this call targets that one cache entry for the WECHAT
	 * account.
	 */
	public static void clearTokenCache() {
        Api.clearCache(Api.getAccount(AccountTypeEnum.WECHAT), CacheKeyEnmus.WECHAT_TOKEN);
    }

	/**
	 * nextOpenId is forwarded unchanged along with the WECHAT account.
	 */
	public static UserListDTO getUserList(String nextOpenId) {
        return Api.getUserList(nextOpenId, Api.getAccount(AccountTypeEnum.WECHAT));
    }

    /**
     * 获取微信用户基本信息
     * @param wechatOpenId
     * @return
     */
    public static WechatUserInfo getWechatUserInfo(String wechatOpenId) {
        // Takes the token from getToken, which uses the same WECHAT account, and passes the token
        // with the openId, so no account object reaches Api.getWechatUserInfo.
        return Api.getWechatUserInfo(getToken(), wechatOpenId);
    }
}
