/*
 * Checks that IntArray and its String, double and boolean siblings keep values in order past their
 * starting capacity, that getValues hands out a copy of exactly size elements, and that get fails
 * past the size.
 */
package com.zalmelin.arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntArrayTest
{
    @Test
    public void keepsValuesInOrderBeyondItsCapacity()
    {
        // A capacity of 0 makes the very first add grow the array. The 25 values run 0, 2, … 48,
        // so index 24 holds 48.
        IntArray array = new IntArray(0);
        assertTrue(array.isEmpty());
        for (int i = 0; i < 25; i++)
        {
            array.add(i * 2);
        }
        assertEquals(25, array.size());
        assertEquals(48, array.get(24));
        assertTrue(array.contains(10));
        assertFalse(array.contains(11));
        int[] values = array.getValues();
        assertEquals(25, values.length);
        // Writing into the returned array leaves the IntArray unchanged, so getValues returns a
        // copy.
        values[0] = 99;
        assertEquals(0, array.get(0));
        array.clear();
        assertTrue(array.isEmpty());
        assertEquals(0, array.getValues().length);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void getPastTheSizeFails()
    {
        IntArray array = new IntArray();
        array.add(1);
        // Index 1 is past the size of 1, and the read fails even if the storage behind it is
        // larger.
        array.get(1);
    }

    @Test
    public void toStringJoinsWithCommas()
    {
        assertEquals("4,5,6", IntArray.toString(new int[] { 4, 5, 6 }));
        // An empty array gives an empty string, with no stray comma.
        assertEquals("", IntArray.toString(new int[0]));
    }

    @Test
    public void otherArraysKeepTheirValues()
    {
        // A capacity of 1 makes the second add grow the array.
        StringArray strings = new StringArray(1);
        strings.add("a");
        strings.add("b");
        assertEquals("b", strings.get(1));
        assertArrayEquals(new String[] { "a", "b" }, strings.getValues());

        DoubleArray doubles = new DoubleArray();
        for (int i = 0; i < 12; i++)
        {
            doubles.add(i / 2.0);
        }
        // Index 11 holds 11 / 2.0 = 5.5, an exact double, so the delta is 0.
        assertEquals(5.5, doubles.getValues()[11], 0);

        BooleanArray booleans = new BooleanArray();
        booleans.add(false);
        booleans.add(false);
        booleans.set(1, true);
        assertFalse(booleans.get(0));
        assertTrue(booleans.get(1));
    }
}
