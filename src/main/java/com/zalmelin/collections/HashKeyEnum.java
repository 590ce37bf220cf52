package com.zalmelin.collections;

/**
 * Enumeration of the int keys of a {@link MyHashTable}, taken when it was created.
 */
public final class HashKeyEnum
{
    private final int[] keys;

    private int index = 0;

    /**
     * The array is kept as given, not copied.
     */
    HashKeyEnum(int[] someKeys)
    {
        keys = someKeys;
    }

    public boolean hasMoreKeys()
    {
        return index < keys.length;
    }

    public int nextKey()
    {
        // Past the last key this throws ArrayIndexOutOfBoundsException, so test hasMoreKeys first.
        return keys[index++];
    }
}
