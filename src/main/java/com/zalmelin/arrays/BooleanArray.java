/*
 * Values are appended at the end with add, then read or overwritten by index with get and set,
 * which accept only indexes below the count added so far.
 */
package com.zalmelin.arrays;

import java.util.Arrays;

/**
 * A growing array of booleans.
 */
public final class BooleanArray
{
    private boolean[] values = new boolean[10];

    private int size = 0;

    public void add(boolean value)
    {
        if (size == values.length)
        {
            // Full, so the capacity doubles from its start of 10 (10, 20, 40); size equals the
            // length here and is at least 10, so it never doubles zero.
            values = Arrays.copyOf(values, 2 * size);
        }
        values[size++] = value;
    }

    public boolean get(int index)
    {
        // Slots past size may hold old capacity but count as absent.
        if (index >= size)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return values[index];
    }

    public void set(int index, boolean value)
    {
        if (index >= size)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        values[index] = value;
    }
}
