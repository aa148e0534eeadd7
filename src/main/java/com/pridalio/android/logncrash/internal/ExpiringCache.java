package com.pridalio.android.logncrash.internal;

import java.util.HashMap;

/**
 * Storage for temporarily storing data.
 */
public final class ExpiringCache {
    /**
     * Life time. unit : milliseconds.
     */
    long timeoutMillis = 10000L;
    /**
     * Item container
     */
    HashMap entries;

    public ExpiringCache(long timeoutMillis, long cleanupTimerIntervalMillis) {

        entries = new HashMap();
        this.timeoutMillis = timeoutMillis;

        if (this.timeoutMillis > 0) {
            // The cleaner holds the cache and runs forever; as a daemon thread it does not keep
            // the process alive.
            final Thread cleaner = new Thread(new ExpiryCleaner(this, cleanupTimerIntervalMillis));
            cleaner.setDaemon(true);
            cleaner.start();
        }
    }

    /**
     * Get item through the unique ID and refresh its access time.
     *
     * @param id Unique ID
     * @return Item, or null if not present
     */
    public final Object get(Object id) {
        synchronized (entries) {
            final CacheEntry oldEntry = (CacheEntry) entries.get(id);
            if(oldEntry == null) {
                return null;
            }

            // Reading an entry resets its clock, so an entry expires only after the life time
            // passes with no get; put also starts a fresh clock.
            oldEntry.lastAccessTime = System.currentTimeMillis();
            return oldEntry.value;
        }
    }

    /**
     * Add item.
     *
     * @param id Unique ID
     * @param value Item
     */
    public final void put(Object id, Object value) {
        synchronized (entries) {
            entries.put(id, new CacheEntry(this, value));
        }
    }
}
