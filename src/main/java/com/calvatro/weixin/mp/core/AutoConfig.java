/*
 * Loads shared collaborators into the static Api holder when Spring passes in the application
 * context: the config mapper, a cache proxy, the callback token and the token-cache switch. For
 * the cache and the token, a value named in Config wins. Otherwise the cache is built as a
 * memcache client from general_cache.xml, and the token is read from the "wechatCallBackToken"
 * page key. The autowired Config is already set when setApplicationContext runs, because Spring
 * calls Aware callbacks after field injection.
 */
package com.calvatro.weixin.mp.core;

import com.calvatro.cache.CacheProxy;
import com.calvatro.cache.MemcacheExtend;
import com.calvatro.project.support.config.page.PageInfoManager;
import com.calvatro.swift.occ.client.spring.OccPropertiesLoaderUtils;
import com.calvatro.swift.occ.client.spring.boot.annotation.EnableOccClient;
import com.calvatro.weixin.mp.dao.WechatConfigMapper;
import com.calvatro.weixin.mp.model.Config;

import java.io.File;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({Config.class})
@ComponentScan(basePackages = {"com.calvatro.weixin.mp"})
@EnableOccClient
public class AutoConfig implements ApplicationContextAware {

    @Autowired
    private Config config;

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        Api.setWechatConfigMapper(applicationContext.getBean(WechatConfigMapper.class));

        // When no cache bean name is configured, a cache client is built from the shared cache
        // file instead of being looked up.
        if (config.getCacheBeanName() == null){
            Api.setCacheProxy(initCache());
        }else{
            Api.setCacheProxy(applicationContext.getBean(config.getCacheBeanName(), CacheProxy.class));
        }

        if (config.getCallbackToken() == null){
            Api.setToken(initToken(applicationContext));
        }else {
            Api.setToken(config.getCallbackToken());
        }

        // parseBoolean gives false for null or any text other than "true" (case ignored), so a
        // missing key leaves this flag false.
        Api.setDisabledWechatTokenCache(Boolean.parseBoolean(applicationContext.getBean(PageInfoManager.class).getStringByKey("disabledWechatTokenCache")));
    }

    private String initToken(ApplicationContext applicationContext) {
        PageInfoManager pageInfoManager = applicationContext.getBean(PageInfoManager.class);
        return pageInfoManager.getStringByKey("wechatCallBackToken");
    }

    private CacheProxy initCache() {
        // The configuration client's copy of the file is tried first, and the global config
        // directory is the fallback.
        File clientFile = OccPropertiesLoaderUtils.getFile("common", "common/common/general_cache.xml");
        if (clientFile == null || !clientFile.exists()) {
            // If global.config.path is unset, the parent is null and the relative path resolves
            // against the working directory.
            clientFile = new File(System.getProperty("global.config.path"), "common/common/general_cache.xml");
        }
        // Both failure branches throw, so startup stops when no usable cache can be built.
        if (clientFile.exists()){
            CacheProxy cache = MemcacheExtend.getInstance("file:" + clientFile.getAbsolutePath()).getCacheProxy( "general" );
            if (cache == null){
                throw new RuntimeException("sso client memcache loading fail, memcacheFileDir is:" + clientFile.getAbsolutePath());
            }
            return cache;
        }else{
            throw new RuntimeException(clientFile.getAbsolutePath()+" is not exist.");
        }
    }
}
