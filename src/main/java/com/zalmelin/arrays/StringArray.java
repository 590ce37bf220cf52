package com.zalmelin.arrays;

import java.util.Arrays;

/**
 * A growing array of strings.
 */
public final class StringArray
{
    private String[] values;

    private int size = 0;

    public StringArray()
    {
        this(10);
    }

    /**
     * @param capacity the number of values expected
     */
    public StringArray(int capacity)
    {
        values = new String[capacity];
    }

    public void add(String value)
    {
        if (size == values.length)
        {
            values = Arrays.copyOf(values, Math.max(10, 2 * size));
        }
        values[size++] = value;
    }

    public String get(int index)
    {
        if (index >= size)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return values[index];
    }

    /**
     * @return a copy of the values, in the order they were added
     */
    public String[] getValues()
    {
        return Arrays.copyOf(values, size);
    }
}
