/*
 * Collects the WeChat HTTP endpoint addresses as string constants: user and template message
 * calls, access token and jsApi ticket, web OAuth, mini program session and code images, image
 * upload, mass send, and member card create, update, query, code and stock operations. Each value
 * is a complete address with no query string, so any request parameters have to be added after the
 * constant before it is passed to HttpUtil. CGI_BIN_TOKEN and SNS_OAUTH2_ACCESS_TOKEN are separate
 * token calls, the first global and the second for web pages, and their results are not
 * interchangeable.
 */
package com.calvatro.weixin.mp.model;

/**
 * Every constant but CONNECT_OAUTH2_AUTHORUZE uses the same API host; that one is on a separate
 * host and is the page redirect address its note names. Template messages go through
 * CGI_BIN_MESSAGE_TEMPLATE_SEND, while SUBSCRIBE_MESSAGE_SEND is the mini program push, and mini
 * program codes come from two endpoints, WXA_GETWXACODEUNLIMIT and CGI_BIN_WXAAPP_CREATEWXAQRCODE.
 */
public class UrlConstants {

    /**
     * The private constructor keeps the class from being instantiated, so the constants are
     * reached through the class name.
     */
    private UrlConstants() {
    }

    /**
     * 用户获取请求地址
     */
    public static final String CGI_BIN_USER_GET = "https://api.weixin.qq.com/cgi-bin/user/get";

    /**
     * 模板消息获取请求地址
     */
    public static final String CGI_BIN_TEMPLATE_GET_ALL_PRIVATE_TEMPLATE = "https://api.weixin.qq.com/cgi-bin/template/get_all_private_template";

    /**
     * 发送模板消息请求地址
     */
    public static final String CGI_BIN_MESSAGE_TEMPLATE_SEND = "https://api.weixin.qq.com/cgi-bin/message/template/send";

    /**
     * 获取token请求地址
     */
    public static final String CGI_BIN_TOKEN = "https://api.weixin.qq.com/cgi-bin/token";

    /**
     * 获取jsApi ticket请求地址
     */
    public static final String CGI_BIN_TICKET_GETTICKET = "https://api.weixin.qq.com/cgi-bin/ticket/getticket";

    /**
     * 获取微信用户信息请求地址
     */
    public static final String CGI_BIN_USER_INFO = "https://api.weixin.qq.com/cgi-bin/user/info";

    /**
     * 获取网页access token 请求地址
     */
    public static final String SNS_OAUTH2_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /**
     * 获取网如同微信信息请求地址
     */
    public static final String SNS_USERINFO="https://api.weixin.qq.com/sns/userinfo";
    /**
     * 获取微信小程序openid请求地址
     */
    public static final String SNS_JSCODE2SESSION = "https://api.weixin.qq.com/sns/jscode2session";
    /**
     * 获取微信小程序二维码请求地址
     */
    public static final String WXA_GETWXACODEUNLIMIT="https://api.weixin.qq.com/wxa/getwxacodeunlimit";


    /**
     * 上传图片
     */
    public static final String CGI_BIN_MEDIA_UPLOADIMG = "https://api.weixin.qq.com/cgi-bin/media/uploadimg";

    /**
     * 创建微信会员卡
     */
    public static final String CARD_CREATE = "https://api.weixin.qq.com/card/create";

    /**
     * 更新微信会员卡
     */
    public static final String CARD_UPDATE = "https://api.weixin.qq.com/card/update";


    /**
     * 生成微信小程序二维码
     */
    public static final String CGI_BIN_WXAAPP_CREATEWXAQRCODE = "https://api.weixin.qq.com/cgi-bin/wxaapp/createwxaqrcode";

    /**
     * 核销会员卡
     */
    public static final String CARD_CODE_CONSUME = "https://api.weixin.qq.com/card/code/consume";


    /**
     * 微信网页跳转
     */
    public static final String CONNECT_OAUTH2_AUTHORUZE = "https://open.weixin.qq.com/connect/oauth2/authorize";

    /**
     * 整体发送消息请求地址
     */
    public static final String CGI_BIN_MESSAGE_MASS_SEND = "https://api.weixin.qq.com/cgi-bin/message/mass/send";

    /**
     * 向会员卡中导入code请求地址
     */
    public static final String CARD_CODE_DEPOSIT = "https://api.weixin.qq.com/card/code/deposit";

    /**
     * 查询会员卡详情接口地址
     */
    public static final String CARD_GET = "https://api.weixin.qq.com/card/get";

    /**
     * 创建二维码接口地址
     */
    public static final String CARD_QRCODE_CREATE = "https://api.weixin.qq.com/card/qrcode/create";

    /**
     * 获取code库存
     */
    public static final String CARD_CODE_GETDEPOSITCOUNT="https://api.weixin.qq.com/card/code/getdepositcount";

    /**
     * 校验导入CODE微信是否成功
     */
    public static final String CARD_CODE_CHECKCODE="https://api.weixin.qq.com/card/code/checkcode";

    /**
     * 增减库存（正数增加库存，负数减少库存）
     */
    public static final String CARD_MODIFYSTOCK="https://api.weixin.qq.com/card/modifystock";

    /**
     * 微信小程序推送模版
     */
    public static final String SUBSCRIBE_MESSAGE_SEND="https://api.weixin.qq.com/cgi-bin/message/subscribe/send";
}
