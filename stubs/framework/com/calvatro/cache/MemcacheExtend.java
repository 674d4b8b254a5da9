package com.calvatro.cache;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the maker's MemcacheExtend, which is not to be had: reads the XML file at a
 * location such as "file:/path/general_cache.xml" and answers an in-memory CacheProxy for each
 * {@code <cache name="..."/>} that it declares.
 */
public class MemcacheExtend {

    private static final Map<String, MemcacheExtend> INSTANCES = new ConcurrentHashMap<>();

    private final Map<String, CacheProxy> caches = new ConcurrentHashMap<>();

    private MemcacheExtend(String location) {
        try (InputStream in = new URL(location).openStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("cache");
            for (int i = 0; i < nodes.getLength(); i++) {
                caches.put(((Element) nodes.item(i)).getAttribute("name"), new CacheProxy());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read cache configuration " + location, e);
        }
    }

    public static MemcacheExtend getInstance(String location) {
        return INSTANCES.computeIfAbsent(location, MemcacheExtend::new);
    }

    /**
     * The cache declared under the name, or null where the file declares none.
     */
    public CacheProxy getCacheProxy(String name) {
        return caches.get(name);
    }
}
