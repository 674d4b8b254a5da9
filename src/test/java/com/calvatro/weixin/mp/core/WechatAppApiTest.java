/*
 * Checks WechatAppApi and WechatAppUserApi, the mini-program calls, against the wechat fixture
 * inherited from ApiTestBase. The calls covered are code images, subscribe messages, js_code login
 * sessions and decryption of user data. A code image passes when its returned bytes decode as an
 * image of the expected width. A failure passes when it surfaces as a RuntimeException whose
 * message carries WeChat's error fields. The decryption test encrypts a JSON profile with AES-CBC
 * under the session key that the fixture issued for a js_code, so the library has to decrypt it
 * with that same key and IV.
 */
package com.calvatro.weixin.mp.core;

import com.alibaba.fastjson.JSONObject;
import com.calvatro.weixin.mp.model.AccountInfo;
import com.calvatro.weixin.mp.model.AccountTypeEnum;
import com.calvatro.weixin.mp.model.UserInfo;
import com.calvatro.weixin.mp.model.WechatAppUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WechatAppApiTest extends ApiTestBase {

    /**
     * AES-CBC needs a 16-byte IV, and these 16 ASCII characters give exactly that. The same IV
     * encrypts the data in encrypt and, Base64-encoded, is the iv argument the library decrypts
     * with.
     */
    private static final byte[] IV = "0123456789abcdef".getBytes(UTF_8);

    @Test
    void miniProgramCodesAreImagesOfTheWidthAsked() throws IOException {
        JSONObject param = new JSONObject().fluentPut("scene", "id=1").fluentPut("page", "pages/index").fluentPut("width", 280);
        // The Base64 variant returns text, so it is decoded back to PNG bytes before its width is
        // read.
        assertEquals(280, width(Base64.getDecoder().decode(WechatAppApi.getWxaCodeUnlimitBse64(param))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The same parameters are sent again, but the image is written to the stream rather than
        // returned.
        WechatAppApi.getWxaCodeUnlimit(out, param);
        assertEquals(280, width(out.toByteArray()));
        // No width is passed here, so 430 is the width expected when none is asked.
        assertEquals(430, width(WechatAppApi.createAppQrCode("pages/index?id=1")));
    }

    @Test
    void anErrorReplyIsNoCode() {
        JSONObject noScene = new JSONObject().fluentPut("page", "pages/index");
        // Without "scene" the reply is an error, and the exception message is expected to contain
        // the error JSON's errcode field.
        assertThat(assertThrows(RuntimeException.class, () -> WechatAppApi.getWxaCodeUnlimitBse64(noScene))).hasMessageContaining("errcode");
        // The streaming variant must throw as well; nothing is checked about what reached the
        // stream.
        assertThrows(RuntimeException.class, () -> WechatAppApi.getWxaCodeUnlimit(new ByteArrayOutputStream(), noScene));
    }

    @Test
    void subscribeMessageIsSent() {
        WechatAppApi.sendSubscribeMessage(new JSONObject().fluentPut("touser", "o_app_user").fluentPut("template_id", "s_1"));
        List<JSONObject> sent = wechat.received("/cgi-bin/message/subscribe/send");
        // The last entry is read because the list may also hold requests sent earlier to the same
        // path.
        assertEquals("s_1", sent.get(sent.size() - 1).getString("template_id"));
        // Leaving out template_id must give errcode 47003 in the message.
        assertThat(assertThrows(RuntimeException.class, () -> WechatAppApi.sendSubscribeMessage(new JSONObject().fluentPut("touser", "o_app_user"))))
                .hasMessageContaining("47003");
    }

    @Test
    void loginSessionOfTheMiniProgram() {
        String code = wechat.jsCode("o_app_user");
        // The session key is read from the fixture before the code is spent by the call below.
        String sessionKey = wechat.sessionKey(code);
        UserInfo session = WechatAppUserApi.getWechatAppSessionKey(code);
        assertEquals("o_app_user", session.getOpenId());
        assertEquals(sessionKey, session.getSessionKey());
        // The overload that takes an account type is expected to resolve the guide app's login to
        // its own openid.
        assertEquals("o_guide", WechatAppUserApi.getWechatAppSessionKey(wechat.jsCode("o_guide"), AccountTypeEnum.WECHAT_APP_GUIDE).getOpenId());
        // A js_code is good once, and the message is exactly the errmsg, unlike the code-image
        // calls whose message contains the errcode.
        assertThat(assertThrows(RuntimeException.class, () -> WechatAppUserApi.getWechatAppSessionKey(code))).hasMessage("invalid code");
    }

    @Test
    void userDataIsDecryptedWithTheSessionKey() throws Exception {
        String data = "{\"nickName\":\"小程序用户\",\"gender\":2,\"city\":\"Hangzhou\",\"province\":\"Zhejiang\",\"country\":\"China\","
                + "\"avatarUrl\":\"https://thirdwx.qlogo.cn/2/0\",\"unionId\":\"u_app\",\"watermark\":{\"appid\":\"wx_app\"}}";
        String code = wechat.jsCode("o_app_user");
        WechatAppUserInfo info = WechatAppUserApi.encryptedUserInfo(code, encrypt(data, wechat.sessionKey(code)), Base64.getEncoder().encodeToString(IV));
        assertEquals("小程序用户", info.getNickName());
        assertEquals(2, info.getGender());
        assertEquals("u_app", info.getUnionId());
        // The openid is not in the encrypted data, so it has to come from the jscode2session reply
        // for the code.
        assertEquals("o_app_user", info.getOpenId());
        assertEquals("wx_app", info.getAppId());

        AccountInfo channel = new AccountInfo();
        channel.setChannelCode("110001");
        String channelCode = wechat.jsCode("o_channel_user");
        WechatAppUserInfo channelInfo = WechatAppUserApi.encryptedUserInfo(channel, channelCode, encrypt(data, wechat.sessionKey(channelCode)),
                Base64.getEncoder().encodeToString(IV));
        assertEquals("o_channel_user", channelInfo.getOpenId());
        // The same data carries watermark.appid "wx_app", yet with channel 110001 the appId is
        // expected to be "wx_app_110001". With a channel, the appId therefore does not simply echo
        // the watermark.
        assertEquals("wx_app_110001", channelInfo.getAppId());
    }

    private static String encrypt(String data, String sessionKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The session key is Base64 and decodes to the raw AES key. PKCS5Padding pads the UTF-8
        // bytes to a multiple of 16.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(sessionKey), "AES"), new IvParameterSpec(IV));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(UTF_8)));
    }

    private static int width(byte[] png) throws IOException {
        // ImageIO.read returns null for bytes it cannot read as an image, so a non-image reply
        // fails here with a NullPointerException.
        return ImageIO.read(new ByteArrayInputStream(png)).getWidth();
    }
}
