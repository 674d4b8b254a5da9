/*
 * Static helpers wrap the WeChat official-account and mini-program HTTP APIs: member cards, card
 * and mini-program QR codes, OAuth login, user lookups, template and subscribe messages, and
 * decryption of mini-program user data. Most calls begin with getToken, which reads an access
 * token from the injected CacheProxy and, on a miss, fetches one from the token endpoint and
 * stores it with 90 as the minutes argument. Tickets and the private template list are cached the
 * same way. Every cache key is scoped by the company id from SystemContext plus a CacheKeyEnmus
 * key joined to the account's app id, so setCacheProxy must run before any cached call and
 * setWechatConfigMapper before getAccount first loads accounts. Remote failures surface as
 * RuntimeException, mostly carrying the raw response JSON.
 */
package com.calvatro.weixin.mp.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;
import com.calvatro.architecture.caddy.SystemContext;
import com.calvatro.cache.CacheProxy;
import com.calvatro.weixin.mp.dao.WechatConfigMapper;
import com.calvatro.weixin.mp.model.AccountInfo;
import com.calvatro.weixin.mp.model.AccountNotExistException;
import com.calvatro.weixin.mp.model.AccountTypeEnum;
import com.calvatro.weixin.mp.model.CacheKeyEnmus;
import com.calvatro.weixin.mp.model.CardSignature;
import com.calvatro.weixin.mp.model.TemplateMessageSend;
import com.calvatro.weixin.mp.model.UserInfo;
import com.calvatro.weixin.mp.model.UserListDTO;
import com.calvatro.weixin.mp.model.WechatAppUserInfo;
import com.calvatro.weixin.mp.model.WechatMemberCard;
import com.calvatro.weixin.mp.model.WechatMessageObj;
import com.calvatro.weixin.mp.model.WechatUserInfo;
import com.calvatro.weixin.mp.util.AesException;
import com.calvatro.weixin.mp.util.HttpUtil;
import com.calvatro.weixin.mp.util.SHA1;
import com.calvatro.weixin.mp.util.ValidatorUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;

/**
 * Holds only static members; the private constructor below prevents instances, so all state lives
 * in the static fields set through the setters.
 */
public class Api {


    /**
     * Posts the file to the uploadimg endpoint and returns the "url" field of the reply, which is
     * the image address used by the card methods below.
     */
    static String uploadImg(File file, AccountInfo wechatAccount) throws IOException {
        String token = getToken(wechatAccount);
        String url = "https://api.weixin.qq.com/cgi-bin/media/uploadimg?access_token=" + token;
        JSONObject res = HttpUtil.postFile(url, file);
        String result = res.getString("url");
        // A reply without "url" counts as failure, and the whole reply becomes the exception
        // message; the file is then left for the caller to delete.
        if (result == null) {
            throw new RuntimeException(res.toJSONString());
        }
        // 用完就删掉
        file.delete();
        return result;
    }

    /**
     * Downloads the image at the given URL into the system temp directory, uploads it with
     * uploadImg, and always deletes the temp copy; the up-front getToken call makes credential
     * errors fail before any download starts.
     */
    static String changeOdyImgToWechatImg(String odyImgUrl, AccountInfo wechatAccount) throws IOException {
        getToken(wechatAccount);
        URL url = new URL(odyImgUrl);
        URLConnection con = url.openConnection();
        byte[] bytes;
        //读取图片的全部字节
        try (InputStream imgInputStream = con.getInputStream()) {
            bytes = imgInputStream.readAllBytes();
        }
        //获取输出的文件名
        int lastIndexOf = odyImgUrl.lastIndexOf("/");
        String fileName = odyImgUrl.substring(lastIndexOf + 1);
        //指定文件输出到临时文件夹
        File tempFile = new File(System.getProperty("java.io.tmpdir"), fileName);
        // 创建字节输出流对象
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile))) {
            //将字节写入到本地文件
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.flush();
        }
        // The finally block removes the temp file whether or not the upload throws.
        try {
            return uploadImg(tempFile, wechatAccount);
        } finally {
            // 上传失败时也删掉临时文件
            tempFile.delete();
        }
    }

    /**
     * Sends card_id plus a member_card object holding the new background, prerogative, title and
     * description; a reply whose errcode is not exactly 0, including one with no errcode, throws.
     */
    static void updateMemberCard(WechatMemberCard wechatMemberCard, String cardId, AccountInfo wechatAccount) throws Exception {
        String token = getToken(wechatAccount);
        String url = "https://api.weixin.qq.com/card/update?access_token=" + token;
        JSONObject param = new JSONObject();
        param.put("card_id", cardId);
        JSONObject memberCard = new JSONObject();
        param.put("member_card", memberCard);
        // The background is re-hosted on every update, so getBackGroundPicUrl must point to a
        // downloadable image.
        memberCard.put("background_pic_url", changeOdyImgToWechatImg(wechatMemberCard.getBackGroundPicUrl(), wechatAccount));
        memberCard.put("prerogative", wechatMemberCard.getPrerogative());
        JSONObject baseInfo = new JSONObject();
        baseInfo.put("title", wechatMemberCard.getTitle());
        baseInfo.put("description", wechatMemberCard.getDescription());
        memberCard.put("base_info", baseInfo);
        JSONObject res = HttpUtil.post(url, param);
        if (!Objects.equals(res.getInteger("errcode"), 0)) {
            throw new RuntimeException(res.toJSONString());
        }
    }

    /**
     * Builds the card/create request and returns the new card id; the token is fetched before
     * validation, so a bad account fails before an invalid card does.
     */
    static String createMemberCard(@Validated WechatMemberCard wechatMemberCard, AccountInfo wechatAccount) throws IOException {
        String token = getToken(wechatAccount);
        ValidatorUtil.validate(wechatMemberCard);
        String logUrl = wechatMemberCard.getLogUrl();
        String brandName = wechatMemberCard.getBrandName();
        // The image upload runs before the create call, so an upload failure aborts without
        // creating a card.
        String backGroundPicUrl = changeOdyImgToWechatImg(wechatMemberCard.getBackGroundPicUrl(), wechatAccount);
        String color = wechatMemberCard.getColor();
        String title = wechatMemberCard.getTitle();
        String description = wechatMemberCard.getDescription();
        String prerogative = wechatMemberCard.getPrerogative();
        String field1Name = wechatMemberCard.getField1Name();
        String field1Url = wechatMemberCard.getField1Url();
        String field2Name = wechatMemberCard.getField2Name();
        String field2Url = wechatMemberCard.getField2Url();
        String field3Name = wechatMemberCard.getField3Name();
        String field3Url = wechatMemberCard.getField3Url();
        String customCell1Name = wechatMemberCard.getCustomCell1Name();
        String customCell1Url = wechatMemberCard.getCustomCell1Url();
        String customCell1Tips = wechatMemberCard.getCustomCell1Tips();
        String customCell2Name = wechatMemberCard.getCustomCell2Name();
        String customCell2Url = wechatMemberCard.getCustomCell2Url();
        String customCell2Tips = wechatMemberCard.getCustomCell2Tips();

        String url = "https://api.weixin.qq.com/card/create?access_token=" + token;
        JSONObject param = new JSONObject();
        JSONObject card = new JSONObject();
        param.put("card", card);
        card.put("card_type", "MEMBER_CARD");
        JSONObject memberCard = new JSONObject();
        card.put("member_card", memberCard);
        JSONObject baseInfo = new JSONObject();
        memberCard.put("base_info", baseInfo);
        // Custom codes mean the caller supplies each member's code; getCardSignature and
        // createCardQrCode pass the mobile number as that code.
        baseInfo.put("use_custom_code", true);
        baseInfo.put("logo_url", logUrl);
        baseInfo.put("code_type", "CODE_TYPE_QRCODE");
        baseInfo.put("brand_name", brandName);
        baseInfo.put("color", color);
        JSONObject dateInfo = new JSONObject();

        dateInfo.put("type", "DATE_TYPE_PERMANENT");
        baseInfo.put("date_info", dateInfo);
        JSONObject sku = new JSONObject();
        // Fixed settings for every card: QR code display, permanent validity, stock of 100000000,
        // no bonus or balance, and automatic activation.
        sku.put("quantity", 100000000);
        baseInfo.put("sku", sku);
        baseInfo.put("title", title);
        baseInfo.put("description", description);
        memberCard.put("supply_bonus", false);
        memberCard.put("background_pic_url", backGroundPicUrl);
        memberCard.put("supply_balance", false);
        memberCard.put("prerogative", prerogative);
        memberCard.put("auto_activate", true);


        // Each optional field or cell is added only when its name is non-null; its url and tips
        // are copied as given.
        if (field1Name != null) {
            JSONObject customField1 = new JSONObject();
            memberCard.put("custom_field1", customField1);
            customField1.put("name", field1Name);
            customField1.put("url", field1Url);
        }

        if (field2Name != null) {
            JSONObject customField2 = new JSONObject();
            memberCard.put("custom_field2", customField2);
            customField2.put("name", field2Name);
            customField2.put("url", field2Url);
        }

        if (field3Name != null) {
            JSONObject customField3 = new JSONObject();
            memberCard.put("custom_field3", customField3);
            customField3.put("name", field3Name);
            customField3.put("url", field3Url);
        }

        if (customCell1Name != null) {
            JSONObject customCell1 = new JSONObject();
            memberCard.put("custom_cell1", customCell1);
            customCell1.put("name", customCell1Name);
            customCell1.put("url", customCell1Url);
            customCell1.put("tips", customCell1Tips);
        }
        if (customCell2Name != null) {
            JSONObject customCell2 = new JSONObject();
            memberCard.put("custom_cell2", customCell2);
            customCell2.put("name", customCell2Name);
            customCell2.put("url", customCell2Url);
            customCell2.put("tips", customCell2Tips);
        }

        // Success is judged by the presence of card_id in the reply, not by errcode.
        JSONObject post = HttpUtil.post(url, param);
        String cardId = post.getString("card_id");
        if (cardId == null) {
            LOGGER.error(post.toJSONString());
            throw new RuntimeException(post.toJSONString());
        }
        return cardId;
    }

    /**
     * Rejects a null cardId before any network call, then returns the "card" object from card/get
     * after checking errcode is 0.
     */
    static JSONObject getCard(String cardId, AccountInfo wechatAccount) {
        if (cardId == null) {
            throw new RuntimeException("cardId is null");
        }
        String token = getToken(wechatAccount);
        String url = "https://api.weixin.qq.com/card/get?access_token=" + token;
        JSONObject param = new JSONObject();
        param.put("card_id", cardId);
        JSONObject res = HttpUtil.post(url, param);
        if (!Objects.equals(res.getInteger("errcode"), 0)) {
            throw new RuntimeException(res.toJSONString());
        }
        return res.getJSONObject("card");
    }

    /**
     * Cache-or-fetch for the wx_card ticket that getCardSignature signs with; it differs from
     * getJsApiTicket only in ticket type and cache key, and the disable flag of getToken does not
     * apply here.
     */
    static String getJsApiWxCard(AccountInfo wechatAccount) {
        String ticket = get(CacheKeyEnmus.WECHAT_JSAPI_WX_CARD, wechatAccount, String.class);
        if (ticket == null) {
            String accessToken = getToken(wechatAccount);
            String url = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=" + accessToken + "&type=wx_card";
            JSONObject res = HttpUtil.get(url);
            ticket = res.getString("ticket");
            if (ticket == null) {
                LOGGER.error(res.toJSONString());
                throw new RuntimeException(res.toJSONString());
            }
            put(CacheKeyEnmus.WECHAT_JSAPI_WX_CARD, wechatAccount, ticket, 90);
        }
        return ticket;
    }


    /**
     * Returns a cached access token when present; otherwise calls the client_credential endpoint
     * and caches the new token under the account's app id.
     */
    static String getToken(AccountInfo wechatAccount) {
        String appId = wechatAccount.getAppId();
        String secret = wechatAccount.getAppSecret();
        String accessToken = get(CacheKeyEnmus.WECHAT_TOKEN, wechatAccount, String.class);
        // With the flag set, the cached value is discarded after reading, so every call hits the
        // endpoint, yet each fresh token is still written back.
        if (disabledWechatTokenCache) {
            accessToken = null;
        }
        if (accessToken == null) {
            LOGGER.info("get wechat token from cache null,try api");
            String url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appId=" + appId + "&secret=" + secret;
            JSONObject resJson = HttpUtil.get(url);
            accessToken = resJson.getString("access_token");
            if (accessToken == null) {
                LOGGER.error(resJson.toJSONString());
                throw new RuntimeException(resJson.toJSONString());
            }
            // The token shares its lifetime with the tickets, which are fetched using it.
            put(CacheKeyEnmus.WECHAT_TOKEN, wechatAccount, accessToken, 90);
        } else {
            LOGGER.debug("get wechat_token from cache");
        }
        return accessToken;
    }

    /**
     * Same cache-or-fetch pattern as getJsApiWxCard, but for the jsapi ticket under its own cache
     * key.
     */
    static String getJsApiTicket(AccountInfo wechatAccount) {
        String ticket = get(CacheKeyEnmus.WECHAT_JSAPI_TICKET, wechatAccount, String.class);
        if (ticket == null) {
            String accessToken = getToken(wechatAccount);
            String url = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=" + accessToken + "&type=jsapi";
            JSONObject res = HttpUtil.get(url);
            ticket = res.getString("ticket");
            if (ticket == null) {
                LOGGER.error(res.toJSONString());
                throw new RuntimeException(res.toJSONString());
            }
            put(CacheKeyEnmus.WECHAT_JSAPI_TICKET, wechatAccount, ticket, 90);
        }
        return ticket;
    }

    /**
     * Builds the signature for adding a card with a custom code: five strings are sorted, joined
     * without separators and hashed with SHA-1 hex, and the same timestamp and nonce are returned
     * for the client to resend.
     */
    static CardSignature getCardSignature(String cardId, String mobile, AccountInfo wechatAccount) {
        String apiTicket = getJsApiWxCard(wechatAccount);
        // Seconds, not milliseconds: 1234567890123 ms becomes 1234567890.
        Long timestamp = System.currentTimeMillis() / 1000;
        // A UUID string is 36 chars; removing its four hyphens leaves a 32-char hex nonce.
        String nonceStr = UUID.randomUUID().toString().replaceAll("-", "");
        List<String> list = new ArrayList<String>();
        list.add(cardId);
        list.add(mobile);
        list.add(apiTicket);
        list.add(timestamp.toString());
        list.add(nonceStr);
        // Sorting fixes the order independent of argument order, e.g. "b2","a1","c3" join to
        // "a1b2c3"; a null cardId or mobile makes this sort throw NullPointerException.
        list.sort(String::compareTo);
        String str = String.join("", list);
        String s = DigestUtils.sha1Hex(str);
        CardSignature cardSignature = new CardSignature();
        cardSignature.setCode(mobile);
        cardSignature.setNonceStr(nonceStr);
        cardSignature.setTimestamp(timestamp);
        cardSignature.setSignature(s);
        return cardSignature;
    }

    /**
     * Requests a QR_CARD code for one card and code (the mobile number) that expires after 1800
     * seconds, i.e. 30 minutes, and returns show_qrcode_url.
     */
    static String createCardQrCode(String mobile, String cardId, AccountInfo wechatAccount) {
        String token = getToken(wechatAccount);
        String url = "https://api.weixin.qq.com/card/qrcode/create?access_token=" + token;
        JSONObject param = new JSONObject();
        param.put("action_name", "QR_CARD");
        param.put("expire_seconds", 1800);
        JSONObject actionInfo = new JSONObject();
        param.put("action_info", actionInfo);
        JSONObject card = new JSONObject();
        actionInfo.put("card", card);
        card.put("card_id", cardId);
        card.put("code", mobile);
        JSONObject res = HttpUtil.post(url, param);
        if (!Objects.equals(res.getInteger("errcode"), 0)) {
            throw new RuntimeException(res.toJSONString());
        }
        return res.getString("show_qrcode_url");
    }


    /**
     * Builds the snsapi_userinfo authorize URL with no network call; redirectUrl and state are
     * inserted unencoded, so any URL encoding must already be applied by the caller.
     */
    static String getOauth2Url(String state, String redirectUrl, AccountInfo wechatAccount) {
        return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + wechatAccount.getAppId() + "&response_type=code&scope=snsapi_userinfo&redirect_uri=" + redirectUrl + "&state=" + state + "#wechat_redirect";
    }

    /**
     * Uses an OAuth access token from getOauth2Token, not the client token from getToken.
     */
    static UserInfo getUserInfo(String token, String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openId + "&lang=zh_CN";
        String result = HttpUtil.get(url, String.class);
        // 将result按ISO_8859_1取字节，再按UTF_8重新解码
        JSONObject res = JSON.parseObject(new String(result.getBytes(Charsets.ISO_8859_1), Charsets.UTF_8));
        // A missing openid marks an error; only errmsg is logged and thrown.
        if (res.getString("openid") == null) {
            String errmsg = res.getString("errmsg");
            LOGGER.error(errmsg);
            throw new RuntimeException(errmsg);
        }
        return res.toJavaObject(UserInfo.class);
    }

    /**
     * Two round trips: the OAuth code is exchanged for a token and openid, which then fetch the
     * profile.
     */
    static UserInfo getUserInfo(String code, AccountInfo wechatAccount) {
        UserInfo token = getOauth2Token(code, wechatAccount);
        return getUserInfo(token.getAccessToken(), token.getOpenId());
    }

    /**
     * Exchanges an OAuth code for a user access token; only access_token and openid are kept, in a
     * UserInfo used as a carrier.
     */
    static UserInfo getOauth2Token(String code, AccountInfo wechatAccount) {
        String appId = wechatAccount.getAppId();
        String secret = wechatAccount.getAppSecret();
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code";
        JSONObject res = HttpUtil.get(url);
        String accessToken = res.getString("access_token");
        if (accessToken == null) {
            String errmsg = res.getString("errmsg");
            LOGGER.error(errmsg);
            throw new RuntimeException(errmsg);
        }
        String openid = res.getString("openid");
        UserInfo userInfo = new UserInfo();
        userInfo.setAccessToken(accessToken);
        userInfo.setOpenId(openid);

        return userInfo;
    }

    /**
     * Opens a fresh HTTP client per call, closed by try-with-resources, and returns the response
     * body bytes as-is, without checking whether they are an image or an error body.
     */
    static byte[] createAppQrCode(String path, AccountInfo wechatAccount) throws IOException {
        String token = getToken(wechatAccount);
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost post = new HttpPost("https://api.weixin.qq.com/cgi-bin/wxaapp/createwxaqrcode?access_token=" + token);
            JSONObject param = new JSONObject();
            param.put("path", path);
            StringEntity se = new StringEntity(param.toJSONString());
            se.setContentType("text/json");
            se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(se);
            HttpResponse response = httpClient.execute(post);

            return EntityUtils.toByteArray(response.getEntity());
        }
    }

    /**
     * 获取小程序码 base64 成功返回base64
     * 失败抛异常
     */
    static String getWxaCodeUnlimitBse64(JSONObject param, AccountInfo wechatAccount) throws IOException {
        // The bytes are decoded with the platform default charset only to look for "errcode";
        // image bytes do not form that text, so a hit means an error reply.
        byte[] bytes = Api.getWxaCodeUnlimitByte(param, wechatAccount);
        String message = new String(bytes);
        if (message.contains("errcode")) {
            throw new RuntimeException(message);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * A null param sends the POST with no body.
     */
    static byte[] getWxaCodeUnlimitByte(JSONObject param, AccountInfo wechatAccount) throws IOException {
        String token = getToken(wechatAccount);
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost post = new HttpPost("https://api.weixin.qq.com/wxa/getwxacodeunlimit?access_token=" + token);
            if (param != null) {
                StringEntity se = new StringEntity(param.toJSONString());
                se.setContentType("text/json");
                se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
                post.setEntity(se);
            }
            HttpResponse response = httpClient.execute(post);

            return EntityUtils.toByteArray(response.getEntity());
        }
    }

    /**
     * Writes the code image to the caller's stream and then closes it, so the caller cannot write
     * to it afterwards.
     */
    static void getWxaCodeUnlimit(OutputStream outputStream, JSONObject param, AccountInfo wechatAccount) throws IOException {
        byte[] bytes = Api.getWxaCodeUnlimitByte(param, wechatAccount);
        String s = new String(bytes, StandardCharsets.UTF_8);
        // A body starting with '{' is JSON and therefore an error; an empty body makes charAt
        // throw StringIndexOutOfBoundsException.
        if (Objects.equals(s.charAt(0), '{')) {
            // 返回的是JSON错误信息
            throw new RuntimeException(s);
        }
        outputStream.write(bytes);
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Exchanges a mini-program js_code for the session key and openid; a missing session_key means
     * failure.
     */
    static UserInfo getWechatAppSessionKey(String jsCode, AccountInfo wechatAppAccount) {
        String appId = wechatAppAccount.getAppId();
        String secret = wechatAppAccount.getAppSecret();
        String url = "https://api.weixin.qq.com/sns/jscode2session?appid=" + appId + "&secret=" + secret + "&js_code=" + jsCode + "&grant_type=authorization_code";
        JSONObject res = HttpUtil.get(url);
        String sessionKey = res.getString("session_key");
        if (sessionKey == null) {
            String errmsg = res.getString("errmsg");
            LOGGER.error(errmsg);
            throw new RuntimeException(errmsg);
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setOpenId(res.getString("openid"));
        userInfo.setSessionKey(sessionKey);
        return userInfo;
    }

    /**
     * Runs encryptedUserInfo end to end against the live endpoints with the values below and
     * prints the decrypted profile as JSON.
     */
    public static void main(String[] args) {
        AccountInfo accountInfo = new AccountInfo();
        // 小程序appid
        accountInfo.setAppId("YOUR_APP_ID");
        // 小程序appsecret
        accountInfo.setAppSecret("YOUR_APP_SECRET");
        accountInfo.setType("wechatApp");

        accountInfo.setChannelCode("110001");
        accountInfo.setMerchantId(-1L);
        accountInfo.setStoreId(-1L);

        // js_code
        String code = "031ueCll2NtVj84Tvnol2kM6pW1ueClF";
        //encryptedData
        String encryptedData = "lkQMrAzcK+Fio3oPc99QolRENiJgdpY3xvL9M8pY2HyXh3ZN2bloAsYOvisPOT5LoiPxcKsfwM+/LhIXcGmQj0Q1OeoeStUEoM47V5DTXihcTWuWanjOGhY/XLj9UfN/5k/gw04fclZV13VcjBlU83uYzE4v+y/pw4j3sLKHNAx0OvARAlAA9l4F8jl60n6K5DHT48Vs2J8ole/dnN+ZaeOldhJBs6CMDvbZtP8zdYJs9KnJik9Q+h7OEK03G2RcZQSqsb7lEG15WhdCWbG6Hv5DCtQVklqeDBtBmJ9TqwBCs+mDR1l+fribvtYCMKRiG1FghseBhtGpW9B2sAwD/xtwddBrtUpCiyM2yF6pPctdzR2jmu9wmpbVKpaIaTMwy2ddEDPBS40rbtz6rS163Q==";
        //iv
        String iv = "wGHTYTfuFw1QMAKHVbc/OQ==";


        WechatAppUserInfo wechatAppUserInfo = Api.encryptedUserInfo(code, encryptedData, iv, accountInfo);
        System.out.println(JSON.toJSONString(wechatAppUserInfo));
    }

    /**
     * Each call spends the jsCode to fetch a new session key, then AES/CBC/PKCS7 decrypts the
     * Base64 payload with it and sets the openid from the session reply.
     */
    static WechatAppUserInfo encryptedUserInfo(String jsCode, String encryptedData, String iv, AccountInfo wechatAccount) {
        UserInfo appSessionKey = Api.getWechatAppSessionKey(jsCode, wechatAccount);
        String sessionKey = appSessionKey.getSessionKey();

        // A '+' in Base64 becomes a space after URL or form decoding, so spaces are turned back
        // into '+' before decoding.
        encryptedData = encryptedData.replaceAll(" ", "+");
        byte[] dataByte = org.bouncycastle.util.encoders.Base64.decode(encryptedData);
        byte[] keyByte = org.bouncycastle.util.encoders.Base64.decode(sessionKey);
        byte[] ivByte = org.bouncycastle.util.encoders.Base64.decode(iv);
        try {
            // 如果密钥长度不是16的倍数，那么就补足
            int base = 16;
            // Pads the key to the next multiple of 16 with zero bytes: a 20-byte key gives groups
            // = 1 + 1 = 2 and a 32-byte key with the original 20 bytes first; a 16-byte key is
            // left as is.
            if (keyByte.length % base != 0) {
                int groups = keyByte.length / base + (keyByte.length % base != 0 ? 1 : 0);
                byte[] temp = new byte[groups * base];
                Arrays.fill(temp, (byte) 0);
                System.arraycopy(keyByte, 0, temp, 0, keyByte.length);
                keyByte = temp;
            }
            // 初始化
            Security.addProvider(new BouncyCastleProvider());
            // The "BC" provider is named explicitly because it supplies the PKCS7Padding name used
            // here.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            SecretKeySpec spec = new SecretKeySpec(keyByte, "AES");
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("AES");
            parameters.init(new IvParameterSpec(ivByte));
            cipher.init(Cipher.DECRYPT_MODE, spec, parameters);// 初始化
            byte[] resultByte = cipher.doFinal(dataByte);
            if (null != resultByte && resultByte.length > 0) {
                String result = new String(resultByte, StandardCharsets.UTF_8);
                WechatAppUserInfo wechatAppUserInfo = JSON.parseObject(result, WechatAppUserInfo.class);
                wechatAppUserInfo.setOpenId(appSessionKey.getOpenId());
                return wechatAppUserInfo;
            } else {
                throw new RuntimeException("获取unionId失败");
            }
        } catch (Exception e) {
            LOGGER.error("获取unionId异常", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the template list, cached with 60 as the minutes argument; the token is fetched even
     * on a cache hit.
     */
    static JSONObject getPrivateTemplate(AccountInfo wechatAccount) {
        String token = getToken(wechatAccount);
        JSONObject privateTemplate = get(CacheKeyEnmus.PRIVATE_TEMPLATE, wechatAccount, JSONObject.class);
        if (privateTemplate == null) {
            String url = "https://api.weixin.qq.com/cgi-bin/template/get_all_private_template?access_token=" + token;
            privateTemplate = HttpUtil.get(url);
            // Any errcode in the reply counts as failure, since a successful reply carries only
            // template_list.
            if (privateTemplate.getString("errcode") != null) {
                throw new RuntimeException(privateTemplate.toJSONString());
            }
            List<JSONObject> templateList = privateTemplate.getJSONArray("template_list").toJavaList(JSONObject.class);
            // The filtered list replaces template_list before caching, so cached copies are
            // already filtered and templates lacking either industry are never returned.
            privateTemplate.put("template_list", templateList.stream()
                    // primary_industry,deputy_industry 字段有可能为空
                    // 需要过滤掉
                    .filter(i -> StringUtils.isNotBlank(i.getString("primary_industry"))
                            &&
                            StringUtils.isNotBlank(i.getString("deputy_industry"))
                    )
                    .collect(Collectors.toList()));
            put(CacheKeyEnmus.PRIVATE_TEMPLATE, wechatAccount, privateTemplate, 60);
        }
        return privateTemplate;
    }

    /**
     * Drops one cached entry for the account, e.g. WECHAT_TOKEN, so the next getToken fetches a
     * new token.
     */
    static void clearCache(AccountInfo wechatAccount, CacheKeyEnmus key) {
        remove(key, wechatAccount);
    }


    /**
     * Builds the template send request and returns the msgid; the miniprogram block is added only
     * when an app id is set.
     */
    static String sendTemplateMessage(TemplateMessageSend templateMessageSend, AccountInfo wechatAccount) {
        JSONObject param = new JSONObject();
        param.put("touser", templateMessageSend.getOpenId());
        param.put("template_id", templateMessageSend.getTemplateId());
        param.put("url", templateMessageSend.getUrl());
        if (templateMessageSend.getAppId() != null) {
            JSONObject miniprogram = new JSONObject();
            param.put("miniprogram", miniprogram);
            miniprogram.put("appid", templateMessageSend.getAppId());
            miniprogram.put("pagepath", templateMessageSend.getPagePath());
        }

        //data
        List<WechatMessageObj> dataList = templateMessageSend.getData();
        if (!CollectionUtils.isEmpty(dataList)) {
            JSONObject data = new JSONObject();
            dataList.forEach(i -> {
                JSONObject one = new JSONObject();
                one.put("value", i.getValue());
                String key = i.getKey();
                // Turns a placeholder into a data key, e.g. "{{first.DATA}}" becomes "first"; a
                // null key throws, and a later entry with the same key replaces the earlier one.
                key = key.
                        replaceAll("\\{", "").
                        replaceAll("}", "").
                        replaceAll("\\.DATA", "")
                ;
                data.put(key, one);
            });
            param.put("data", data);
        }

        // The token is fetched only after the payload is built, so a key error fails before any
        // network call.
        String token = getToken(wechatAccount);

        String url = "https://api.weixin.qq.com/cgi-bin/message/template/send?access_token=" + token;
        JSONObject res = HttpUtil.post(url, param);
        if (!Objects.equals(res.getInteger("errcode"), 0)) {
            // Any error reply mentioning "subscribe" is reported with a fixed message saying the
            // user must follow the account; others carry the raw reply.
            if (res.toJSONString().contains("subscribe")) {
                throw new RuntimeException("需要订阅公众号");
            }
            throw new RuntimeException(res.toJSONString());
        }
        return res.getString("msgid");
    }

    /**
     * Fetches one page of follower openids; a blank nextOpenId asks for the first page, and the
     * returned next_openid is passed in to continue.
     */
    static UserListDTO getUserList(String nextOpenId, AccountInfo wechatAccount) {
        String token = getToken(wechatAccount);
        String url;
        if (StringUtils.isBlank(nextOpenId)) {
            url = "https://api.weixin.qq.com/cgi-bin/user/get?access_token=" + token;
        } else {
            url = "https://api.weixin.qq.com/cgi-bin/user/get?access_token=" + token + "&next_openid=" + nextOpenId;
        }
        JSONObject res = HttpUtil.get(url);
        // Unlike the card calls, success replies here have no errcode, so any errcode means
        // failure.
        if (res.getInteger("errcode") != null) {
            throw new RuntimeException(res.toJSONString());
        }
        UserListDTO result = new UserListDTO();
        result.setTotal(res.getInteger("total"));
        result.setCount(res.getInteger("count"));
        JSONObject data = res.getJSONObject("data");
        // A reply without "data" yields an empty openid list instead of null.
        if (data != null) {
            result.setOpenid(data.getJSONArray("openid").toJavaList(String.class));
        } else {
            result.setOpenid(new ArrayList<>());
        }
        result.setNextOpenId(res.getString("next_openid"));

        return result;
    }

    /**
     * Takes the client access token from getToken, unlike getUserInfo, which takes an OAuth user
     * token.
     */
    static WechatUserInfo getWechatUserInfo(String token, String openId) {
        String url = "https://api.weixin.qq.com/cgi-bin/user/info?access_token=" + token + "&openid=" + openId + "&lang=zh_CN";
        JSONObject res = HttpUtil.get(url);
        if (res.getInteger("errcode") != null) {
            throw new RuntimeException(res.toJSONString());
        }
        return res.toJavaObject(WechatUserInfo.class);
    }

    /**
     * Verifies a server callback: the SHA-1 of the configured verification token, timestamp and
     * nonce must equal the signature; a match returns echostr and a mismatch returns null.
     */
    static String checkToken(String signature, String echostr, String timestamp, String nonce) {
        String sha1;
        try {
            sha1 = SHA1.getSHA1(token, timestamp, nonce);
        } catch (AesException e) {
            throw new RuntimeException(e);
        }
        LOGGER.debug("checkToken,signature:" + signature + ",sha1:" + sha1);

        if (Objects.equals(signature, sha1)) {
            return echostr;
        } else {
            return null;
        }
    }

    private final static Logger LOGGER = LoggerFactory.getLogger(Api.class);

    private Api() {
    }


    /**
     * Set once through setCacheProxy; until then every cached call fails with
     * NullPointerException.
     */
    private static CacheProxy cacheProxy = null;

    static void setCacheProxy(CacheProxy cacheProxy) {
        Api.cacheProxy = cacheProxy;
    }

    /**
     * The key is key.getKey() directly followed by the app id; the cast is unchecked, so a stored
     * value of another type fails at the caller's assignment.
     */
    private static <T> T get(CacheKeyEnmus key, AccountInfo wechatAccount, Class<T> type) {
        return (T) cacheProxy.getByCompanyId(SystemContext.getCompanyId().toString(), key.getKey() + wechatAccount.getAppId());
    }

    private static void remove(CacheKeyEnmus key, AccountInfo wechatAccount) {
        cacheProxy.removeByCompanyId(SystemContext.getCompanyId().toString(), key.getKey() + wechatAccount.getAppId());
    }

    /**
     * The last argument is passed on to the cache as a count of minutes.
     */
    private static void put(CacheKeyEnmus key, AccountInfo wechatAccount, Object obj, int minutes) {
        cacheProxy.putByCompanyId(SystemContext.getCompanyId().toString(), key.getKey() + wechatAccount.getAppId(), obj, minutes);
    }

    /**
     * When true, getToken ignores cached tokens; tickets and templates are unaffected.
     */
    private static boolean disabledWechatTokenCache = false;

    public static void setDisabledWechatTokenCache(boolean disabledWechatTokenCache) {
        Api.disabledWechatTokenCache = disabledWechatTokenCache;
    }

    /**
     * The callback verification token used only by checkToken, separate from the access tokens
     * cached above.
     */
    private static String token = null;
    /**
     * Company-wide cache key for the whole account map, not scoped by app id.
     */
    private static final String WECHAT_ALL_ACCOUNT_INFO = "wechat_all_account_info";

    public static void setToken(String token) {
        Api.token = token;
    }

    /**
     * Forces the next getAccount to reload all accounts through the mapper.
     */
    public static void clearAccountCache() {
        cacheProxy.removeByCompanyId(SystemContext.getCompanyId().toString(), WECHAT_ALL_ACCOUNT_INFO);
    }

    /**
     * An empty AccountInfo leaves channel, merchant and store null, so the lookup key ends in
     * "_-1_-1_-1".
     */
    static AccountInfo getAccount(AccountTypeEnum accountTypeEnum) {
        return getAccount(accountTypeEnum, new AccountInfo());
    }

    /**
     * Loads the account map on a cache miss and stores it without a minutes argument; a missing
     * entry throws AccountNotExistException naming the key.
     */
    static AccountInfo getAccount(AccountTypeEnum accountTypeEnum, AccountInfo param) {
        Map<String, AccountInfo> map = (Map<String, AccountInfo>) cacheProxy.getByCompanyId(SystemContext.getCompanyId().toString(), WECHAT_ALL_ACCOUNT_INFO);
        if (map == null) {
            map = getAccountMap();
            cacheProxy.putByCompanyId(SystemContext.getCompanyId().toString(), WECHAT_ALL_ACCOUNT_INFO, map);
        }
        String s = equalsKey(accountTypeEnum, param);
        AccountInfo accountInfo = map.get(s);
        if (accountInfo == null) {
            throw new AccountNotExistException("对应的微信配置不存在:" + s);
        }
        return accountInfo;
    }

    /**
     * Builds the lookup key, turning each null id into "-1"; e.g. channel "110001", merchant null
     * and store 5 give "<type key>_110001_-1_5".
     */
    private static String equalsKey(AccountTypeEnum accountTypeEnum, AccountInfo param) {
        String key = accountTypeEnum.getKey();
        key += "_";
        key += param.getChannelCode() == null ? "-1" : param.getChannelCode();
        key += "_";
        key += param.getMerchantId() == null ? "-1" : param.getMerchantId();
        key += "_";
        key += param.getStoreId() == null ? "-1" : param.getStoreId();
        return key;
    }

    /**
     * Keys each row by its raw type, channel, merchant and store; for a lookup to hit, the type
     * must equal the enum's key and absent ids must be stored as -1, since a null here turns into
     * "null".
     */
    private static Map<String, AccountInfo> getAccountMap() {
        Map<String, AccountInfo> map = new HashMap<>();
        List<AccountInfo> accountInfos = wechatConfigMapper.listAllWechatConfig(SystemContext.getCompanyId());
        for (AccountInfo accountInfo : accountInfos) {
            map.put(accountInfo.getType() + "_" + accountInfo.getChannelCode() + "_" + accountInfo.getMerchantId() + "_" + accountInfo.getStoreId(), accountInfo);
        }

        return map;
    }

    static void setWechatConfigMapper(WechatConfigMapper wechatConfigMapper) {
        Api.wechatConfigMapper = wechatConfigMapper;
    }

    /**
     * Set through setWechatConfigMapper and used only when the account map is reloaded.
     */
    private static WechatConfigMapper wechatConfigMapper = null;


    /**
     * Sends through the default WECHAT_APP account, found with all ids null.
     */
    static void sendSubscribeMessage(JSONObject param) {
        String token = getToken(getAccount(AccountTypeEnum.WECHAT_APP));
        String url = "https://api.weixin.qq.com/cgi-bin/message/subscribe/send?access_token=" + token;
        JSONObject res = HttpUtil.post(url, param);
        LOGGER.debug("sendSubscribeMessage result:{}", res.toJSONString());
        // Besides 0, the code 43101 is also accepted without throwing; a missing errcode is not in
        // the set and throws.
        if (!ImmutableSet.of(0, 43101).contains(res.getInteger("errcode"))) {
            throw new RuntimeException(res.toJSONString());
        }
    }
}
