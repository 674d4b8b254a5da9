package com.calvatro.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the maker's CacheProxy, which is not to be had: an in-memory cache per company
 * whose entries expire after the minutes given, or never when none are given.
 */
public class CacheProxy {

    private record Entry(Object value, long expiresAt) {
    }

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    public Object getByCompanyId(String companyId, String key) {
        Entry entry = entries.get(companyId + ":" + key);
        if (entry == null || entry.expiresAt() <= System.currentTimeMillis()) {
            return null;
        }
        return entry.value();
    }

    public void putByCompanyId(String companyId, String key, Object value) {
        entries.put(companyId + ":" + key, new Entry(value, Long.MAX_VALUE));
    }

    public void putByCompanyId(String companyId, String key, Object value, int minutes) {
        entries.put(companyId + ":" + key, new Entry(value, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes)));
    }

    public void removeByCompanyId(String companyId, String key) {
        entries.remove(companyId + ":" + key);
    }
}
