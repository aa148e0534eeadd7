package com.pridalio.android.logncrash.internal;

/**
 * Caching Item
 */
public final class CacheEntry {
    /**
     * Cached value.
     */
    public Object value;
    /**
     * Latest access time.
     */
    public long lastAccessTime = System.currentTimeMillis();

    /**
     * The cache argument is not stored; only the value and creation time are kept.
     */
    protected CacheEntry(ExpiringCache cache, Object value) {
        this.value = value;
    }
}
