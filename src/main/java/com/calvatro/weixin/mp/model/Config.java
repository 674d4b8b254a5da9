/*
 * Spring Boot binds properties under the wechat prefix, such as wechat.callbackToken and
 * wechat.cacheBeanName, onto the two fields through the setters; a property that is not set leaves
 * its field null.
 */
package com.calvatro.weixin.mp.model;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "wechat")
public class Config {

    private String callbackToken;

    private String cacheBeanName;

    public String getCacheBeanName() {
        return cacheBeanName;
    }

    public void setCacheBeanName(String cacheBeanName) {
        this.cacheBeanName = cacheBeanName;
    }

    public String getCallbackToken() {
        return callbackToken;
    }

    public void setCallbackToken(String callbackToken) {
        this.callbackToken = callbackToken;
    }
}
