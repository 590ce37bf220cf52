package com.zalmelin.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * A table from objects (by equals) to int values; a key not in the table reads as 0.
 */
public final class IntHashMap
{
    private final Map<Object, Integer> map = new HashMap<Object, Integer>();

    /**
     * @return the value of the key, 0 if it has none
     */
    public int get(Object key)
    {
        Integer value = map.get(key);
        // A key set to 0 reads the same as an absent key, but size() still counts it.
        return (null != value) ? value : 0;
    }

    public void set(Object key, int value)
    {
        map.put(key, value);
    }

    /**
     * Adds <tt>value</tt> to the value of the key (a counter).
     */
    public void add(Object key, int value)
    {
        // An absent key starts from 0: add(k, 3) on a new key stores 3, then add(k, -1) stores 2.
        map.put(key, get(key) + value);
    }

    public void remove(Object key)
    {
        map.remove(key);
    }

    public int size()
    {
        return map.size();
    }

    public void clear()
    {
        map.clear();
    }
}
