/*
 * Process-wide in-memory key/value store held in one eager instance. add, get and clear lock on
 * that instance, and the BaseInfo helpers use one fixed key.
 */
package com.sydelix.lcm.tracking.core.storage;

import com.sydelix.lcm.tracking.core.model.BaseInfo;

import java.util.HashMap;

public class Cache {

    private static Cache mInstance = new Cache();

    private static final String CACHE_KEY_BASE_INFO = "base_info";

    private HashMap<String, Object> mMemCache = new HashMap<>();

    private Cache() {
    }

    public static Cache instance() {
        return mInstance;
    }

    public synchronized void add(String key, Object value) {
        mMemCache.put(key, value);
    }

    public synchronized Object get(String key) {
        return mMemCache.get(key);
    }

    public void addBaseInfo(BaseInfo baseInfo) {
        add(CACHE_KEY_BASE_INFO, baseInfo);
    }

    public BaseInfo getBaseInfo() {
        // Returns null until addBaseInfo has run, and throws ClassCastException if add stored
        // another type under the same key.
        return (BaseInfo) get(CACHE_KEY_BASE_INFO);
    }

    public synchronized void clear() {
        if (mMemCache != null) {
            mMemCache.clear();
        }
    }
}
