/*
 * Checks WechatUserApi's official-account calls against the wechat fixture: member-card QR codes,
 * the web OAuth2 login URL, exchanging a login code and fetching the follower's profile. Each
 * failure is expected as a RuntimeException carrying WeChat's error.
 */
package com.calvatro.weixin.mp.core;

import com.calvatro.weixin.mp.model.UserInfo;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WechatUserApiTest extends ApiTestBase {

    @Test
    void cardQrCodeForAKnownCard() throws Exception {
        // The card is made first so that the QR code call names a card that exists.
        String cardId = WechatApi.createMemberCard(WechatApiTest.memberCard());
        assertThat(WechatUserApi.createCardQrCode("13800000000", cardId)).startsWith("https://mp.weixin.qq.com/cgi-bin/showqrcode?ticket=");
        // An unknown card id must give errcode 40073 in the message.
        assertThat(assertThrows(RuntimeException.class, () -> WechatUserApi.createCardQrCode("13800000000", "p_unknown"))).hasMessageContaining("40073");
    }

    @Test
    void webLoginGivesTheFollowersProfile() {
        // The URL must carry appid wx_mp, and redirect_uri must appear unencoded, followed by the
        // state.
        assertThat(WechatUserApi.getOauth2Url("s1", "https://shop.example.com/back"))
                .startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx_mp&")
                .contains("redirect_uri=https://shop.example.com/back&state=s1");
        UserInfo token = WechatUserApi.getOauth2Token(wechat.oauthCode("o_follower1"));
        assertEquals("o_follower1", token.getOpenId());
        UserInfo profile = WechatUserApi.getUserInfo(token.getAccessToken(), token.getOpenId());
        assertEquals("小明", profile.getNickName());
        assertEquals("深圳", profile.getCity());
        // The one-argument overload goes from a login code straight to the profile, including the
        // unionId.
        UserInfo byCode = WechatUserApi.getUserInfo(wechat.oauthCode("o_follower2"));
        assertEquals("小红", byCode.getNickName());
        assertEquals("u_2", byCode.getUnionId());
    }

    @Test
    void aLoginCodeIsGoodOnce() {
        String code = wechat.oauthCode("o_follower1");
        WechatUserApi.getOauth2Token(code);
        // Exchanging the same code twice fails with exactly the errmsg.
        assertThat(assertThrows(RuntimeException.class, () -> WechatUserApi.getOauth2Token(code))).hasMessage("invalid code");
        assertThrows(RuntimeException.class, () -> WechatUserApi.getUserInfo("not_a_token", "o_follower1"));
    }
}
