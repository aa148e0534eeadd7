/*
 * Orders keys by their values in the given map, lowest first; LogSendThread uses it to sort dedup
 * keys by count. A missing value makes compare throw.
 */
package com.pridalio.android.logncrash.internal;

import java.util.Comparator;
import java.util.HashMap;

final class ValueComparator implements Comparator {
    private HashMap valueMap;

    ValueComparator(HashMap map){
        this.valueMap = map;
    }

    @Override
	public final int compare(Object key1, Object key2) {
        Object value1 = this.valueMap.get(key1);
        Object value2 = this.valueMap.get(key2);
        return ((Comparable)value1).compareTo(value2);
    }
}
