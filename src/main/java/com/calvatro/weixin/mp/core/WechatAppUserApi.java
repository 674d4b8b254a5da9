/*
 * Wraps Api for WeChat mini-program user data: it looks up an account, by default of type
 * WECHAT_APP, and delegates to Api for session info or decrypted user info. Both decrypt methods
 * stamp the returned object with the appId of the account they used.
 */
package com.calvatro.weixin.mp.core;

import com.calvatro.weixin.mp.model.AccountInfo;
import com.calvatro.weixin.mp.model.AccountTypeEnum;
import com.calvatro.weixin.mp.model.UserInfo;
import com.calvatro.weixin.mp.model.WechatAppUserInfo;

/**
 * 微信小程序用户信息解密Api抽取
 *
 */
public class WechatAppUserApi {
    private WechatAppUserApi() {}

    /**
     * 获取解密后的用户信息
     * @param code 小程序登录code
     * @param encryptedData 加密后的用户数据
     * @param iv
     * @return
     */
    public static WechatAppUserInfo encryptedUserInfo(String code, String encryptedData, String iv) {
        AccountInfo account = Api.getAccount(AccountTypeEnum.WECHAT_APP);
        WechatAppUserInfo wechatAppUserInfo = Api.encryptedUserInfo(code, encryptedData, iv, account);
        // Sets appId after decryption; a null result from Api.encryptedUserInfo would throw
        // NullPointerException here.
        wechatAppUserInfo.setAppId(account.getAppId());
        return wechatAppUserInfo;
    }

    /**
     * 通过指定账号获取解密后的用户信息
     * @param accountInfo
     * @param code 小程序登录code
     * @param encryptedData 加密后的用户数据
     * @param iv
     * @return
     */
    public static WechatAppUserInfo encryptedUserInfo(AccountInfo accountInfo, String code, String encryptedData, String iv) {
        // Resolves through the two-argument Api.getAccount with the caller's accountInfo, then
        // proceeds like the overload above.
        AccountInfo account = Api.getAccount(AccountTypeEnum.WECHAT_APP, accountInfo);
        WechatAppUserInfo wechatAppUserInfo = Api.encryptedUserInfo(code, encryptedData, iv, account);
        wechatAppUserInfo.setAppId(account.getAppId());
        return wechatAppUserInfo;
    }


    /**
     * 获取小程序会话信息
     * @param code
     * @return
     */
    public static UserInfo getWechatAppSessionKey(String code) {
        return Api.getWechatAppSessionKey(code, Api.getAccount(AccountTypeEnum.WECHAT_APP));
    }

    /**
     * 获取指定账号类型的小程序会话信息
     * @param code
     * @param accountType
     * @return
     */
    public static UserInfo getWechatAppSessionKey(String code,AccountTypeEnum accountType) {
        // Lets the caller choose the account type instead of the fixed WECHAT_APP.
        return Api.getWechatAppSessionKey(code, Api.getAccount(accountType));
    }
}
