/*
 * Static facade for the mini-program account. Each call resolves the WECHAT_APP account through
 * Api and then delegates to it, so callers never pass an account themselves.
 */
package com.calvatro.weixin.mp.core;

import com.alibaba.fastjson.JSONObject;
import com.calvatro.weixin.mp.model.AccountInfo;
import com.calvatro.weixin.mp.model.AccountTypeEnum;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 微信小程序相关的api
 */
public class WechatAppApi {

    /**
     * Private constructor, because only the static methods are meant to be used.
     */
    private WechatAppApi() {}

    /**
     * 获取小程序账号的AccountInfo
     * @return AccountInfo
     */
    public static AccountInfo getAccount() {
        return Api.getAccount(AccountTypeEnum.WECHAT_APP);
    }

    /**
     * 获取小程序二维码（base64返回）
     * @param postData 参考微信文档入参
     */
    public static String getWxaCodeUnlimitBse64(JSONObject postData) throws IOException {
        // The account is looked up again on every call; nothing is cached in this class.
        return Api.getWxaCodeUnlimitBse64(postData, Api.getAccount(AccountTypeEnum.WECHAT_APP));
    }

    /**
     * 根据页面路径生成小程序二维码（字节数组返回）
     * @param path 小程序页面路径
     */
    public static byte[] createAppQrCode(String path) throws IOException {
        return Api.createAppQrCode(path, Api.getAccount(AccountTypeEnum.WECHAT_APP));
    }

    /**
     * 获取小程序二维码（写入输出流）
     * @param postData 参考微信文档入参
     */
    public static void getWxaCodeUnlimit(OutputStream outputStream, JSONObject postData) throws IOException {
        Api.getWxaCodeUnlimit(outputStream, postData, Api.getAccount(AccountTypeEnum.WECHAT_APP));
    }

    /**
     * 获取小程序访问凭证
     */
    public static String getToken() {
        return Api.getToken(Api.getAccount(AccountTypeEnum.WECHAT_APP));
    }

    /**
     * 获取小程序用于授权添加卡券的签名
     */
    public static String getJsApiWxCard() {
        return Api.getJsApiWxCard(Api.getAccount(AccountTypeEnum.WECHAT_APP));
    }

    /**
     * 发送订阅消息
     */
    public static void sendSubscribeMessage(JSONObject msg) {
        // Unlike the other methods, no account is resolved here; the message is handed to Api
        // unchanged.
        Api.sendSubscribeMessage(msg);
    }
}
