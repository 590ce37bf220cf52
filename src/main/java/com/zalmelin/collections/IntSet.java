package com.zalmelin.collections;

import java.util.TreeSet;

/**
 * A set of ints: each value is kept once, and the keys come out in ascending order.
 */
public final class IntSet
{
    private final TreeSet<Integer> set = new TreeSet<Integer>();

    public void add(int value)
    {
        // Adding a value already present does nothing.
        set.add(value);
    }

    /**
     * Adds every value of the array (none if it is null).
     */
    public void add(int[] values)
    {
        if (null != values)
        {
            for (int i = 0; i < values.length; i++)
            {
                set.add(values[i]);
            }
        }
    }

    public int[] getKeys()
    {
        // The TreeSet iterates in ascending order: adding 5, 1, 5 gives [1, 5].
        int[] keys = new int[set.size()];
        int i = 0;
        for (Integer value : set)
        {
            keys[i++] = value;
        }
        return keys;
    }
}
