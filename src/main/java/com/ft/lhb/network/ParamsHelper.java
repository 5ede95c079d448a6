/*
 * Lends reusable parameter maps: obtainParams takes a map from a pool of at most ten or creates a
 * new ConcurrentHashMap, and recycleParams clears a map and returns it to the pool. createParams,
 * createUserParams and Builder fill in the "c" and "a" routing keys, and the user variants also
 * add UserID and Token from MyApplication. ParamPool is a lock-guarded array stack, so threads can
 * acquire and release concurrently.
 */
package com.ft.lhb.network;

import android.support.v4.util.Pools;

import com.ft.lhb.MyApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParamsHelper {

    private static final ParamsHelper instance = new ParamsHelper();
    private final ParamPool<Map<String, String>> paramPool;

    private ParamsHelper() {
        paramPool = new ParamPool<>(10);
    }

    public static ParamsHelper getInstance() {
        return instance;
    }

    public Map<String, String> createParams(String c, String a) {
        Map<String, String> map = obtainParams();
        map.put("c", c);
        map.put("a", a);
        return map;
    }

    /**
     * release throws when this same instance is already pooled; ignoring that makes a second
     * recycle of one map harmless. When the pool is full, release returns false and the map is
     * simply dropped.
     */
    public void recycleParams(Map<String, String> map) {
        if (map != null) {
            map.clear();
            try {
                paramPool.release(map);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public Map<String, String> obtainParams() {
        // A map from the pool is already empty, because recycleParams clears each one before
        // releasing it.
        Map<String, String> map = paramPool.acquire();
        if (map == null) {
            map = new ConcurrentHashMap<String, String>();
        }
        return map;
    }

    public Map<String, String> createUserParams(String c, String a) {
        Map<String, String> map = createAuthParams();
        map.put("c", c);
        map.put("a", a);
        return map;
    }

    public Map<String, String> createAuthParams() {
        Map<String, String> map = obtainParams();
        map.put("UserID", MyApplication.getInstance().getUserID());
        map.put("Token", MyApplication.getInstance().getToken());
        return map;
    }


    public void clearPool() {
        paramPool.clear();
    }

    /**
     * Works last-in, first-out: after release(A) then release(B), acquire returns B. Only the
     * first size slots hold live entries.
     */
    public static class ParamPool<T> implements Pools.Pool<T> {

        private final Object[] items;
        private int size;
        private final Object lock = new Object();

        public ParamPool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            items = new Object[maxPoolSize];
        }

        /**
         * Compares by identity, not equals, over the live slots; it is called only while release
         * holds the lock.
         */
        private boolean contains(T object) {
            boolean result = false;
            for (int i = 0; i < size; i++) {
                if (items[i] == object) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        public void clear() {
            synchronized (lock) {
                final int len = items.length;
                for (int i = 0; i < len; i++) {
                    items[i] = null;
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public T acquire() {
            synchronized (lock) {
                if (size > 0) {
                    final int lastPoolIndex = size - 1;
                    // The slot is nulled after it is read, so the pool keeps no reference to a map
                    // that has been handed out.
                    T result = (T) items[lastPoolIndex];
                    items[lastPoolIndex] = null;
                    size--;
                    return result;
                }
                return null;
            }
        }

        @Override
        public boolean release(T instance) {
            synchronized (lock) {
                if (contains(instance)) {
                    throw new IllegalStateException("Already in the pool!");
                }
                boolean result = false;
                if (size < items.length) {
                    items[size] = instance;
                    size++;
                    result = true;
                }
                return result;
            }
        }
    }

    /**
     * build returns the same pooled map the builder filled, not a copy, so that map is recycled
     * once it is sent.
     */
    public static class Builder {
        private Map<String, String> params;

        public Builder() {
            this.params = ParamsHelper.getInstance().obtainParams();
        }

        public Builder(String c, String a) {
            this.params = ParamsHelper.getInstance().createParams(c, a);
        }

        public Builder put(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return params;
        }
    }
}
