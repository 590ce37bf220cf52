package com.zalmelin.arrays;

import java.util.Arrays;

/**
 * A growing array of doubles.
 */
public final class DoubleArray
{
    private double[] values = new double[10];

    private int size = 0;

    public void add(double value)
    {
        if (size == values.length)
        {
            values = Arrays.copyOf(values, 2 * size);
        }
        values[size++] = value;
    }

    /**
     * @return a copy of the values, in the order they were added
     */
    public double[] getValues()
    {
        return Arrays.copyOf(values, size);
    }
}
