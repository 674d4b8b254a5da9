/*
 * Starts a Spring Boot service with the library on its classpath, seeds one weixin_config row for
 * a fixed company, then prints the account the library resolves and the answer checkToken gives to
 * a signature computed here. The company id goes into SystemContext before any library call that
 * reads accounts. The try-with-resources closes the context when main returns.
 */
package com.calvatro.weixin.example;

import com.alibaba.fastjson.JSON;
import com.calvatro.architecture.caddy.SystemContext;
import com.calvatro.project.support.config.page.PageInfoManager;
import com.calvatro.weixin.mp.core.WechatApi;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 示例：把本库放在 classpath 上的 Spring Boot 服务，只写宿主的部分。
 * 启动后打印本公司的公众号账号，以及 checkToken 对自己算出的签名的应答。
 */
@SpringBootApplication
public class ExampleApplication {

    /**
     * One id is used both for the seeded row and for SystemContext, so the lookups find that row.
     */
    private static final long COMPANY_ID = 1L;

    /**
     * The host's own part: a PageInfoManager built over the service's Environment.
     */
    @Bean
    public PageInfoManager pageInfoManager(Environment environment) {
        return new PageInfoManager(environment);
    }

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            SystemContext.setCompanyId(COMPANY_ID);
            // Writes through the bean named miscWriteDataSource. Deleting the company's rows first
            // means running main again does not leave a second row beside the new one.
            JdbcTemplate jdbc = new JdbcTemplate(context.getBean("miscWriteDataSource", DataSource.class));
            jdbc.update("delete from weixin_config where company_id = ?", COMPANY_ID);
            jdbc.update("insert into weixin_config (company_id, type, app_id, app_secret) values (?, ?, ?, ?)",
                    COMPANY_ID, "wechat", "wx_example_app", "wx_example_secret");
            System.out.println("account: " + JSON.toJSONString(WechatApi.getAccount()));

            // Whole seconds since the epoch, for example 1700000000123 ms becomes "1700000000".
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = "example";
            String token = context.getEnvironment().getProperty("wechat.callbackToken");
            // Uses the same rule as SHA1.getSHA1: sort token, timestamp and nonce as strings, join
            // them with no separator and take the SHA-1 hex. If wechat.callbackToken is unset,
            // token is null and sorted() throws NullPointerException.
            String signature = DigestUtils.sha1Hex(Stream.of(token, timestamp, nonce).sorted().collect(Collectors.joining()));
            // StartTest shows checkToken returns the echo string, here "hello", for a matching
            // signature and null otherwise.
            System.out.println("checkToken: " + WechatApi.checkToken(signature, "hello", timestamp, nonce));
        }
    }
}
