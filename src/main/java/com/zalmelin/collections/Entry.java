/*
 * Pairs one int key with its value; MyHashTable.entries builds these, and both fields are final,
 * so a pair never changes.
 */
package com.zalmelin.collections;

/**
 * A key/value pair of a {@link MyHashTable}.
 */
public final class Entry
{
    private final int key;

    private final Object value;

    /**
     * Package-private, so only code in this package creates entries.
     */
    Entry(int aKey, Object aValue)
    {
        key = aKey;
        value = aValue;
    }

    public int getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }
}
