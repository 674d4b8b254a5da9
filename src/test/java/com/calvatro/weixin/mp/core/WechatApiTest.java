/*
 * Drives the public WechatApi and WechatAppApi calls against the WechatStandIn that ApiTestBase
 * seeds. It checks token and ticket caching, card signatures, image upload from files and URLs,
 * member card create, update and read, validation before any request, template filtering and
 * sending, and follower queries. The WechatStandIn is shared and its recorded requests accumulate,
 * so the tests read counts before acting or take the last received entry. Settings such as
 * disabling the token cache are restored in finally blocks so they do not leak into other tests.
 */
package com.calvatro.weixin.mp.core;

import com.alibaba.fastjson.JSONObject;
import com.calvatro.weixin.mp.model.AccountInfo;
import com.calvatro.weixin.mp.model.CacheKeyEnmus;
import com.calvatro.weixin.mp.model.CardSignature;
import com.calvatro.weixin.mp.model.TemplateMessageSend;
import com.calvatro.weixin.mp.model.UserListDTO;
import com.calvatro.weixin.mp.model.WechatMemberCard;
import com.calvatro.weixin.mp.model.WechatMessageObj;
import com.calvatro.weixin.mp.model.WechatUserInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.validation.ConstraintViolationException;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Uses the seeded accounts wx_mp (WechatApi), wx_app (WechatAppApi) and wx_guide.
 */
class WechatApiTest extends ApiTestBase {

    @Test
    void tokenIsCachedPerAppUntilClearedOrSwitchedOff() {
        // The first call may fetch a token or find one cached by an earlier test; either way, the
        // second call returns the same value.
        String token = WechatApi.getToken();
        assertEquals(token, WechatApi.getToken());
        // Tokens are held per app, and WechatAppApi uses wx_app.
        assertNotEquals(token, WechatAppApi.getToken());
        WechatApi.clearTokenCache();
        String fresh = WechatApi.getToken();
        // Clearing forces a new fetch, and the WechatStandIn issues a different token each time.
        assertNotEquals(token, fresh);
        // A global switch. The finally turns it back off so later tests see caching again.
        Api.setDisabledWechatTokenCache(true);
        try {
            assertNotEquals(fresh, WechatApi.getToken());
        } finally {
            Api.setDisabledWechatTokenCache(false);
        }
    }

    @Test
    void wrongSecretFailsGetToken() {
        AccountInfo account = new AccountInfo();
        account.setAppId("wx_guide");
        account.setAppSecret("wrong_secret");
        // Drops any token cached for wx_guide under the correct secret. Without this, getToken
        // could answer from the cache and never send the wrong secret.
        Api.clearCache(account, CacheKeyEnmus.WECHAT_TOKEN);
        // The failure message carries the error code returned for the rejected request.
        assertThat(assertThrows(RuntimeException.class, () -> Api.getToken(account))).hasMessageContaining("40125");
    }

    @Test
    void ticketsAreCached() {
        // Each repeat call must return the cached ticket.
        String jsApiTicket = WechatApi.getJsApiTicket();
        assertEquals(jsApiTicket, WechatApi.getJsApiTicket());
        String cardTicket = WechatApi.getJsApiWxCard();
        // The JS API ticket and the card ticket are separate kinds and differ.
        assertNotEquals(jsApiTicket, cardTicket);
        assertEquals(cardTicket, WechatApi.getJsApiWxCard());
        String appCardTicket = WechatAppApi.getJsApiWxCard();
        // Card tickets are also held per app.
        assertNotEquals(cardTicket, appCardTicket);
        assertEquals(appCardTicket, WechatAppApi.getJsApiWxCard());
    }

    @Test
    void cardSignatureSignsTheSortedFieldsWithTheCardTicket() {
        CardSignature signature = WechatApi.getCardSignature("card_1", "13800000000");
        // Rebuilds the signed string from the returned timestamp and nonce and the cached card
        // ticket, sorted and joined with no separator.
        String joined = Stream.of("card_1", "13800000000", WechatApi.getJsApiWxCard(), signature.getTimestamp().toString(), signature.getNonceStr())
                .sorted().collect(Collectors.joining());
        assertEquals(DigestUtils.sha1Hex(joined), signature.getSignature());
        // The second argument comes back as the code.
        assertEquals("13800000000", signature.getCode());
    }

    @Test
    void uploadsAnImageFromAFileAndFromAnImageUrl() throws IOException {
        // A seeded Random gives the same bytes on every run.
        byte[] bytes = new byte[600];
        new Random(1).nextBytes(bytes);
        // wechat.image looks up the bytes stored under the returned URL, so the upload must have
        // sent the whole file.
        assertArrayEquals(bytes, wechat.image(WechatApi.uploadImg(image("upload.png", bytes))));
        byte[] other = new byte[300];
        new Random(2).nextBytes(other);
        // A file: URI works as the source, not only http.
        assertArrayEquals(other, wechat.image(WechatApi.changeOdyImgToWechatImg(image("ody.png", other).toURI().toString())));
        // An empty file is rejected with a RuntimeException.
        assertThrows(RuntimeException.class, () -> WechatApi.uploadImg(image("empty.png", new byte[0])));
    }

    @Test
    void anImageUrlThatArrivesInPartsIsUploadedWhole() throws IOException {
        byte[] remote = new byte[20000];
        new Random(3).nextBytes(remote);
        // Port 0 lets the OS pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/remote.png", exchange -> {
            // The full length is announced first, but the body is sent as 100 bytes, a 200 ms
            // pause, then the other 19900.
            exchange.sendResponseHeaders(200, remote.length);
            exchange.getResponseBody().write(remote, 0, 100);
            exchange.getResponseBody().flush();
            // The pause makes the first chunk arrive on its own. A reader that stopped at the
            // first available bytes would upload only 100 of 20000.
            LockSupport.parkNanos(200_000_000L);
            exchange.getResponseBody().write(remote, 100, remote.length - 100);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/remote.png";
            assertArrayEquals(remote, wechat.image(WechatApi.changeOdyImgToWechatImg(url)));
        } finally {
            // Stops at once, even if the test failed.
            server.stop(0);
        }
    }

    @Test
    void memberCardIsCreatedUpdatedAndRead() throws Exception {
        WechatMemberCard card = memberCard();
        // Creating the card returns its id, which the update and the read both use.
        String cardId = WechatApi.createMemberCard(card);
        card.setTitle("金卡");
        // Title changes from 会员卡 to 金卡, and the other fields are sent unchanged.
        WechatApi.updateMemberCard(card, cardId);
        JSONObject memberCard = WechatApi.getCard(cardId).getJSONObject("member_card");
        assertEquals("金卡", memberCard.getJSONObject("base_info").getString("title"));
        assertEquals("品牌", memberCard.getJSONObject("base_info").getString("brand_name"));
        assertEquals("会员九折", memberCard.getString("prerogative"));
        assertEquals("积分", memberCard.getJSONObject("custom_field1").getString("name"));
        // The local background file was uploaded, and the card holds the URL the WechatStandIn
        // issued for it.
        assertNotNull(wechat.image(memberCard.getString("background_pic_url")));
    }

    @Test
    void cardWithoutARequiredFieldFailsValidationBeforeAnyRequest() throws IOException {
        WechatMemberCard card = memberCard();
        card.setColor(null);
        // Counts taken before the call, because the shared WechatStandIn keeps requests from
        // earlier tests.
        int uploads = wechat.received("/cgi-bin/media/uploadimg").size();
        int creates = wechat.received("/card/create").size();
        // The message is exactly the sorted violation text from ValidatorUtil.
        assertThat(assertThrows(ConstraintViolationException.class, () -> WechatApi.createMemberCard(card))).hasMessage("color is null");
        // Unchanged counts show validation ran before the image upload and before the create
        // request.
        assertEquals(uploads, wechat.received("/cgi-bin/media/uploadimg").size());
        assertEquals(creates, wechat.received("/card/create").size());
    }

    @Test
    void readingACardNeedsAKnownId() {
        // A null id fails with "cardId is null" before any request.
        assertThat(assertThrows(RuntimeException.class, () -> WechatApi.getCard(null))).hasMessage("cardId is null");
        // An id the WechatStandIn does not know fails with its error code in the message.
        assertThat(assertThrows(RuntimeException.class, () -> WechatApi.getCard("p_unknown"))).hasMessageContaining("40073");
    }

    @Test
    void templatesWithABlankIndustryAreFilteredOut() {
        // " " is whitespace only, and the test expects it to count as blank.
        wechat.setTemplates(List.of(template("t_1", "IT科技"), template("t_2", " ")));
        List<JSONObject> templates = WechatApi.getPrivateTemplate().getJSONArray("template_list").toJavaList(JSONObject.class);
        // Only t_1 remains, and order is kept.
        assertEquals(List.of("t_1"), templates.stream().map(t -> t.getString("template_id")).collect(Collectors.toList()));
    }

    @Test
    void templateMessageGoesToFollowersWithPlainDataKeys() {
        TemplateMessageSend message = new TemplateMessageSend();
        message.setOpenId("o_follower1");
        message.setTemplateId("t_1");
        message.setAppId("wx_app");
        message.setPagePath("pages/index");
        WechatMessageObj first = new WechatMessageObj();
        // The braces and ".DATA" are stripped, so the item is sent under "first".
        first.setKey("{{first.DATA}}");
        first.setValue("您好");
        message.setData(List.of(first));
        assertNotNull(WechatApi.sendTemplateMessage(message));
        List<JSONObject> sent = wechat.received("/cgi-bin/message/template/send");
        // Takes the last entry, because earlier tests may also have sent.
        JSONObject last = sent.get(sent.size() - 1);
        assertEquals("您好", last.getJSONObject("data").getJSONObject("first").getString("value"));
        assertEquals("pages/index", last.getJSONObject("miniprogram").getString("pagepath"));
        // Reuses the same message with an id the WechatStandIn does not have as a follower.
        message.setOpenId("o_stranger");
        assertThat(assertThrows(RuntimeException.class, () -> WechatApi.sendTemplateMessage(message))).hasMessage("需要订阅公众号");
    }

    @Test
    void followersAndAFollowersProfile() {
        // Null asks for the first page.
        UserListDTO users = WechatApi.getUserList(null);
        assertEquals(List.of("o_follower1", "o_follower2"), users.getOpenid());
        // total is 2, matching the two seeded followers.
        assertEquals(2, users.getTotal());
        // Passing nextOpenId back returns the next page, which is empty.
        assertThat(WechatApi.getUserList(users.getNextOpenId()).getOpenid()).isEmpty();
        WechatUserInfo info = WechatApi.getWechatUserInfo("o_follower1");
        assertEquals("小明", info.getNickName());
        assertEquals(1, info.getSubscribe());
        assertEquals(1700000000L, info.getSubscribeTime());
        assertEquals("u_1", info.getUnionId());
        // An openid that is not a follower makes the call throw.
        assertThrows(RuntimeException.class, () -> WechatApi.getWechatUserInfo("o_stranger"));
    }

    /**
     * Written outside java.io.tmpdir, where changeOdyImgToWechatImg writes its copy.
     */
    static File image(String name, byte[] bytes) throws IOException {
        // A relative path, resolved against the working directory.
        File file = new File("target/images", name);
        // Creates target/images if needed. Files.write then replaces any earlier file with the
        // same name.
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * A card that passes validation. Tests change one field to test an update or a failure.
     */
    static WechatMemberCard memberCard() throws IOException {
        WechatMemberCard card = new WechatMemberCard();
        card.setLogUrl("http://mmbiz.qpic.cn/logo/0");
        card.setBrandName("品牌");
        card.setColor("Color010");
        card.setTitle("会员卡");
        card.setDescription("说明");
        card.setPrerogative("会员九折");
        card.setField1Name("积分");
        card.setField1Url("https://example.com/points");
        // A file: URI, so creating the card uploads a local file.
        card.setBackGroundPicUrl(image("background.png", new byte[]{1, 2, 3}).toURI().toString());
        return card;
    }

    /**
     * The one field that varies is deputy_industry, which the filter test checks for blank values.
     */
    private static JSONObject template(String templateId, String deputyIndustry) {
        return new JSONObject().fluentPut("template_id", templateId).fluentPut("title", "通知").fluentPut("primary_industry", "IT科技")
                .fluentPut("deputy_industry", deputyIndustry).fluentPut("content", "{{first.DATA}}");
    }
}
