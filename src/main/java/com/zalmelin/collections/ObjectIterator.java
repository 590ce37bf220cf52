package com.zalmelin.collections;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration of the first <tt>count</tt> elements of an array (e.g. the children of a tree node).
 */
public final class ObjectIterator implements Enumeration<Object>
{
    private final Object[] array;

    private final int count;

    private int index = 0;

    /**
     * A count above the array length makes nextElement throw ArrayIndexOutOfBoundsException; the
     * array is not copied.
     */
    public ObjectIterator(Object[] anArray, int aCount)
    {
        array = anArray;
        count = aCount;
    }

    public boolean hasMoreElements()
    {
        return index < count;
    }

    public Object nextElement()
    {
        // Past count, even when the array is longer.
        if (index >= count)
        {
            throw new NoSuchElementException();
        }
        return array[index++];
    }
}
