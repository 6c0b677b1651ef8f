/*
 * Stand-in for the support library's android.support.v4.util.ArrayMap, which no registry
 * reached here serves: it hands on to the platform's android.util.ArrayMap (a final class).
 */
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.Set;

/**
 * Offers only the Map methods. The support class's index methods, such as keyAt and valueAt, are
 * absent.
 */
public class ArrayMap<K, V> extends AbstractMap<K, V> {
    private final android.util.ArrayMap<K, V> map = new android.util.ArrayMap<K, V>();

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
