/*
 * Runs forever on a daemon thread started by ExpiringCache, waking every intervalMillis to evict
 * entries left unread for longer than the cache's timeoutMillis. Each sweep first gathers expired
 * keys while holding the entries lock, then removes them one at a time, each under its own short
 * lock, so get and put are never shut out for the whole sweep. An interrupted sleep is ignored and
 * the loop carries on.
 */
package com.pridalio.android.logncrash.internal;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Periodically removes entries whose life time has passed.
 */
final class ExpiryCleaner implements Runnable {

    private ExpiringCache cache;
    private long intervalMillis;

    /**
     * @param cache Cache to clean up
     * @param intervalMillis Interval between checks in milliseconds
     */
    ExpiryCleaner(ExpiringCache cache, long intervalMillis) {
        this.cache = cache;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public final void run() {
        while (true) {
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                // ignored
            }

            ExpiringCache myCache = cache;
            long now = System.currentTimeMillis();
            LinkedList keys;
            synchronized (myCache.entries) {
                keys = new LinkedList();

                for (Iterator iterator = myCache.entries.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Object key = entry.getKey();
                    CacheEntry cacheEntry = (CacheEntry) entry.getValue();
                    // An entry expires once now passes lastAccessTime plus timeoutMillis: with a
                    // 10000 ms timeout and a last read at t=5000, the first sweep after t=15000
                    // collects it. Reads through get push this limit forward.
                    if(cacheEntry != null && now > cacheEntry.lastAccessTime + myCache.timeoutMillis) {
                        keys.add(key);
                    }
                }
            }

            // Keys are removed outside the scan, so the map is never changed while it is being
            // iterated.
            Iterator iterator = keys.iterator();
            do {
                if(!iterator.hasNext()) {
                    break;
                }

                Object key = iterator.next();
                synchronized (myCache.entries) {
                    myCache.entries.remove(key);
                }

                Thread.yield();
            } while(true);
        }
    }
}
