package com.calvatro.weixin.host;

import com.calvatro.project.support.config.page.PageInfoManager;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * The host's part of a service that has the library on its classpath: auto-configuration, which
 * brings AutoConfig in, and a PageInfoManager over the service's settings.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TestHost {

    @Bean
    public PageInfoManager pageInfoManager(Environment environment) {
        return new PageInfoManager(environment);
    }
}
