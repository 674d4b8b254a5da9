/*
 * Tests how the library starts and finds accounts: the AutoConfig bean exists, account lookup by
 * type and channel, the account cache that must be cleared before new rows show, the account type
 * names, callback signature checks, and the host settings that choose the cache bean, the callback
 * token and whether tokens are cached. It shares ApiTestBase's seeded company and computes
 * signatures with the same sort, join and SHA-1 rule the library uses.
 */
package com.calvatro.weixin.mp.core;

import com.calvatro.cache.CacheProxy;
import com.calvatro.weixin.host.TestHost;
import com.calvatro.weixin.mp.model.AccountInfo;
import com.calvatro.weixin.mp.model.AccountNotExistException;
import com.calvatro.weixin.mp.model.AccountTypeEnum;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Inherits the seeding and per-test company id from ApiTestBase.
 */
class StartTest extends ApiTestBase {

    @Autowired
    ConfigurableApplicationContext context;

    @Test
    void startFindsTheCompanysAccounts() {
        // Auto-configuration brought AutoConfig into the context without TestHost naming it.
        assertThat(context.getBeansOfType(AutoConfig.class)).isNotEmpty();
        assertEquals("wx_mp", WechatApi.getAccount().getAppId());
        assertEquals("wx_app", WechatAppApi.getAccount().getAppId());
        // An AccountInfo with only channelCode set works as a selector.
        AccountInfo channel = new AccountInfo();
        channel.setChannelCode("110001");
        // Channel 110001 picks the second wechatApp row rather than the "-1" default that
        // WechatAppApi uses.
        assertEquals("wx_app_110001", Api.getAccount(AccountTypeEnum.WECHAT_APP, channel).getAppId());
    }

    @Test
    void missingAccountFailsUntilItIsAddedAndTheCacheCleared() {
        AccountInfo store = new AccountInfo();
        store.setChannelCode("later");
        store.setMerchantId(7L);
        store.setStoreId(8L);
        // Channel, merchant and store together must match a row, and no such row exists yet.
        assertThrows(AccountNotExistException.class, () -> Api.getAccount(AccountTypeEnum.WECHAT, store));
        new JdbcTemplate(dataSource).update("insert into weixin_config (company_id, type, channel_code, merchant_id, store_id, app_id, app_secret) values (?, ?, ?, ?, ?, ?, ?)",
                COMPANY_ID, "wechat", "later", 7L, 8L, "wx_store", "wx_store_secret");
        // The row now exists, but the account list cached by the first lookup still lacks it.
        assertThrows(AccountNotExistException.class, () -> Api.getAccount(AccountTypeEnum.WECHAT, store));
        Api.clearAccountCache();
        // After the cache is cleared, the lookup rereads the table and matches the row by channel
        // 7/8 merchant and store.
        assertEquals("wx_store", Api.getAccount(AccountTypeEnum.WECHAT, store).getAppId());
    }

    @Test
    void accountTypes() {
        // The keys are the type strings stored in weixin_config.
        assertThat(AccountTypeEnum.getAccountTypeMap()).containsOnlyKeys("wechat", "wechatApp", "wechatAppGuide");
        assertEquals(AccountTypeEnum.WECHAT_APP_GUIDE, AccountTypeEnum.valueOfType("wechatAppGuide"));
        // valueOfType matches the type string, not the enum constant's name, so "WECHAT_APP" gives
        // null.
        assertNull(AccountTypeEnum.valueOfType("WECHAT_APP"));
    }

    @Test
    void checkTokenAnswersEchostrForAGoodSignatureOnly() {
        assertEquals("echo", WechatApi.checkToken(signature("callback_token", "1700000000", "n0nce"), "echo", "1700000000", "n0nce"));
        // Signed with a different token, the same inputs get null instead of the echo string.
        assertNull(WechatApi.checkToken(signature("other_token", "1700000000", "n0nce"), "echo", "1700000000", "n0nce"));
    }

    @Test
    void hostSettingsChooseTheCacheTheCallbackTokenAndTheTokenCache() {
        CacheProxy hostCache = new CacheProxy();
        // A second, non-web context over the same TestHost. registerSingleton runs in an
        // initializer, so hostCache exists before the library looks it up by the name in
        // wechat.cacheBeanName. The properties also set the callback token under the key
        // wechatCallBackToken and switch token caching off.
        try (ConfigurableApplicationContext host = new SpringApplicationBuilder(TestHost.class).web(WebApplicationType.NONE)
                .initializers(c -> c.getBeanFactory().registerSingleton("hostCache", hostCache))
                .properties("wechat.cacheBeanName=hostCache", "wechatCallBackToken=page_token", "disabledWechatTokenCache=TRUE").run()) {
            assertEquals("wx_mp", WechatApi.getAccount().getAppId());
            // The account list is stored in the host's cache, under the company id and the key
            // "wechat_all_account_info".
            assertThat(hostCache.getByCompanyId(String.valueOf(COMPANY_ID), "wechat_all_account_info")).isNotNull();
            // The token from wechatCallBackToken, page_token, is now the one checked.
            assertEquals("e", WechatApi.checkToken(signature("page_token", "1", "2"), "e", "1", "2"));
            // With disabledWechatTokenCache=TRUE, each call fetches a new token, so two calls
            // differ.
            assertNotEquals(WechatApi.getToken(), WechatApi.getToken());
        } finally {
            // Hands each of the test context's AutoConfig beans its own context again. This way
            // the tests that follow resolve through this context and its settings, not through the
            // host context closed above.
            context.getBeansOfType(AutoConfig.class).values().forEach(autoConfig -> autoConfig.setApplicationContext(context));
        }
    }

    /**
     * Same rule as SHA1.getSHA1, for any number of parts. For example, ("callback_token",
     * "1700000000", "n0nce") sorts to "1700000000", "callback_token", "n0nce", because digits come
     * before letters.
     */
    private static String signature(String... parts) {
        return DigestUtils.sha1Hex(Stream.of(parts).sorted().collect(Collectors.joining()));
    }
}
