package com.calvatro.project.support.config.page;

import org.springframework.core.env.PropertyResolver;

/**
 * Stand-in for the maker's PageInfoManager, which is not to be had: the host makes it a bean
 * over its own settings, for instance its Spring Environment.
 */
public class PageInfoManager {

    private final PropertyResolver propertyResolver;

    public PageInfoManager(PropertyResolver propertyResolver) {
        this.propertyResolver = propertyResolver;
    }

    /**
     * The value that the host gives for the key, null where it gives none.
     */
    public String getStringByKey(String key) {
        return propertyResolver.getProperty(key);
    }
}
