/*
 * The fixture every API test extends. It starts TestHost with callbackToken set to callback_token,
 * and on the first test it seeds four weixin_config rows and a WechatStandIn that knows the same
 * apps and two followers. The static wechat field records that seeding is done, so later tests in
 * the JVM reuse both the rows and the WechatStandIn, and the requests it has recorded pile up.
 * Each test still sets the company id first.
 */
package com.calvatro.weixin.mp.core;

import com.alibaba.fastjson.JSONObject;
import com.calvatro.architecture.caddy.SystemContext;
import com.calvatro.weixin.host.TestHost;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import stub.wechat.WechatStandIn;

/**
 * A service started with the library, its company's accounts in weixin_config, and the WeChat
 * stand-in that knows those apps and two followers.
 */
@SpringBootTest(classes = TestHost.class, properties = "wechat.callbackToken=callback_token")
abstract class ApiTestBase {

    /**
     * The company that every seeded row and every lookup belong to.
     */
    static final long COMPANY_ID = 1001L;

    /**
     * Static, so all subclasses and all test methods share one instance. While it is null, seeding
     * has not finished.
     */
    static WechatStandIn wechat;

    @Autowired
    @Qualifier("miscWriteDataSource")
    DataSource dataSource;

    @BeforeEach
    void prepare() throws Exception {
        // Placed before the early return so every test, not only the first, runs with this
        // company.
        SystemContext.setCompanyId(COMPANY_ID);
        if (wechat != null) {
            return;
        }
        // Clears rows left by earlier runs, so the inserts below are the only ones for this
        // company.
        new JdbcTemplate(dataSource).update("delete from weixin_config where company_id = ?", COMPANY_ID);
        WechatStandIn standIn = WechatStandIn.start();
        // Channel "-1" marks the default account of each type. wechatApp has a second row under
        // channel 110001.
        addAccount(standIn, "wechat", "-1", "wx_mp");
        addAccount(standIn, "wechatApp", "-1", "wx_app");
        addAccount(standIn, "wechatApp", "110001", "wx_app_110001");
        addAccount(standIn, "wechatAppGuide", "-1", "wx_guide");
        // Drops any account list cached before these inserts. StartTest shows a cached list hides
        // newly added rows.
        Api.clearAccountCache();
        standIn.addFollower("o_follower1", JSONObject.parseObject("{\"nickname\":\"小明\",\"sex\":1,\"language\":\"zh_CN\",\"city\":\"深圳\","
                + "\"province\":\"广东\",\"country\":\"中国\",\"headimgurl\":\"http://thirdwx.qlogo.cn/1/0\",\"subscribe_time\":1700000000,\"unionid\":\"u_1\",\"remark\":\"\"}"));
        standIn.addFollower("o_follower2", JSONObject.parseObject("{\"nickname\":\"小红\",\"sex\":2,\"unionid\":\"u_2\"}"));
        // Set only after everything above succeeds. A failure leaves it null, and the next test
        // seeds again.
        wechat = standIn;
    }

    /**
     * The secret is the app id plus "_secret", both in the table and in the WechatStandIn, so the
     * token requests the library makes are accepted.
     */
    private void addAccount(WechatStandIn standIn, String type, String channelCode, String appId) {
        new JdbcTemplate(dataSource).update("insert into weixin_config (company_id, type, channel_code, app_id, app_secret) values (?, ?, ?, ?, ?)",
                COMPANY_ID, type, channelCode, appId, appId + "_secret");
        standIn.addApp(appId, appId + "_secret");
    }
}
