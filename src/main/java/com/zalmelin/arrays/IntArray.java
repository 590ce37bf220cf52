package com.zalmelin.arrays;

import java.util.Arrays;

/**
 * A growing array of ints.
 */
public final class IntArray
{
    private int[] values;

    private int size = 0;

    public IntArray()
    {
        this(10);
    }

    /**
     * @param capacity the number of values expected
     */
    public IntArray(int capacity)
    {
        values = new int[capacity];
    }

    public void add(int value)
    {
        if (size == values.length)
        {
            values = Arrays.copyOf(values, Math.max(10, 2 * size));
        }
        values[size++] = value;
    }

    public int get(int index)
    {
        if (index >= size)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return values[index];
    }

    public boolean contains(int value)
    {
        for (int i = 0; i < size; i++)
        {
            if (values[i] == value)
            {
                return true;
            }
        }
        return false;
    }

    public int size()
    {
        return size;
    }

    public boolean isEmpty()
    {
        return 0 == size;
    }

    public void clear()
    {
        size = 0;
    }

    /**
     * @return a copy of the values, in the order they were added
     */
    public int[] getValues()
    {
        return Arrays.copyOf(values, size);
    }

    /**
     * @return the values separated by commas, e.g. "1,2,3" (the form the client reads back from its links)
     */
    public static String toString(int[] values)
    {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (0 != i)
            {
                buffer.append(',');
            }
            buffer.append(values[i]);
        }
        return buffer.toString();
    }
}
