package com.zalmelin.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * A table from int keys to int values (e.g. old id to new id); a key not in the table reads as -1.
 */
public final class IntIntTable
{
    private final Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    public void put(int key, int value)
    {
        // A later put on the same key replaces the value.
        map.put(key, value);
    }

    /**
     * @return the value of the key, -1 if it has none
     */
    public int get(int key)
    {
        Integer value = map.get(key);
        // A key stored with -1 cannot be told apart from an absent key.
        return (null != value) ? value : -1;
    }
}
