package com.zalmelin.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table from int keys to values, iterated in the order the keys were first put.
 * The key type parameter <tt>K</tt> names the key for readers (always an int, e.g. Integer); the values are of type <tt>V</tt>.
 */
public class MyHashTable<K, V>
{
    private final Map<Integer, V> map;

    public MyHashTable()
    {
        // A LinkedHashMap keeps insertion order; putting an existing key again keeps its first
        // place.
        map = new LinkedHashMap<Integer, V>();
    }

    public MyHashTable(int capacity)
    {
        map = new LinkedHashMap<Integer, V>(capacity);
    }

    /**
     * @return the value of the key, or null
     */
    public V get(int key)
    {
        // Null both for an absent key and for a key put with null; containsKey tells them apart.
        return map.get(key);
    }

    public void put(int key, V value)
    {
        map.put(key, value);
    }

    public void remove(int key)
    {
        map.remove(key);
    }

    public boolean containsKey(int key)
    {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return map.containsValue(value);
    }

    public int size()
    {
        return map.size();
    }

    public void clear()
    {
        map.clear();
    }

    /**
     * @return an iterator over the values
     */
    public Iterator<V> iterator()
    {
        // The values are copied first, so the table may change while this iterator runs; its
        // remove leaves the table as it is.
        return new ArrayList<V>(map.values()).iterator();
    }

    /**
     * @return an iterator over the {@link Entry} objects (key and value)
     */
    public Iterator<Entry> entries()
    {
        // Snapshot of the pairs in insertion order; later puts and removes do not show in it.
        List<Entry> entries = new ArrayList<Entry>(map.size());
        for (Map.Entry<Integer, V> entry : map.entrySet())
        {
            entries.add(new Entry(entry.getKey(), entry.getValue()));
        }
        return entries.iterator();
    }

    public HashKeyEnum keys()
    {
        // The keys are taken now, in insertion order; the enumeration does not follow later
        // changes.
        int[] keys = new int[map.size()];
        int i = 0;
        for (Integer key : map.keySet())
        {
            keys[i++] = key;
        }
        return new HashKeyEnum(keys);
    }
}
