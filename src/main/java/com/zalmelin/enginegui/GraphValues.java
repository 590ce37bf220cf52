package com.zalmelin.enginegui;

import java.util.Arrays;

/**
 * Stores the values for the iterations panel.
 */
public final class GraphValues
{
	/**
	 * Ring buffer capacity; once full, each add overwrites the oldest value.
	 */
	public static final int MAX_ITER = 100000;
	
	private final int[] values;

	private int size;
	private int current;

    private int max;
    private int min;
    private int currentMax;

    private long realIteration;
    private long maxIter;
    
	public GraphValues()
	{
		values  = new int[MAX_ITER];
		current = 0;
		size    = 0;
	}

	/**
	 * Return the value at the index.
	 */
	public int get(long index)
	{
		if(index >= size)
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		
		// Once the buffer is full, current is the oldest slot. Index 0 is values[current], and
		// later indexes wrap around.
		long idx = (size < MAX_ITER) ? index : (current + index) % MAX_ITER;

		return values[(int) idx];
	}
	
	/**
	 * Add the value into the list.
	 */
	public void add(int val)
	{
        if(val > max)
        {
            max = val;
        }

        if(val > currentMax)
        {
            currentMax = val;
            // maxIter is the buffer index at which currentMax was reached.
            maxIter    = size;
        }

        realIteration++;
        
        values[current++] = val;
        
		if(current >= MAX_ITER)
		{
			current = 0;
		}

		if(size < MAX_ITER)
		{
			size++;
		}
        else
        {
            // When full, the oldest value is dropped, so every index shifts down by one and
            // maxIter can go negative.
            maxIter--;
        }
	}

    /**
     * Clear all values.
     */
    public void clear()
    {
        maxIter       = 0;
        realIteration = 0;
        currentMax    = 0;
        max           = 0;
        min           = 0;
        current       = 0;
        size          = 0;
    }
    
	/**
	 * Set the maximum.
	 */
	public void setMaximum(int max)
	{
		this.max = max;
	}
	
	/**
	 * Set the minimum.
	 */
	public void setMinimum(int min)
	{
		this.min = min;
	}
	
	/**
	 * Return the number of values;
	 */
	public int size()
	{
		return size;
	}

	/**
	 * Return the maximum.
	 */
	public int getMaximum()
	{
		return max;
	}

	/**
	 * Return the minimum.
	 */
	public int getMinimum()
	{
		return min;
	}

	/**
	 * Return the maximum of the current schedule.
	 */
	public int getCurrentMax()
	{
		return currentMax;
	}

	/**
	 * Return the maximum iteration of the current schedule.
	 */
	public long getMaxIter()
	{
		return maxIter;
	}
    
	/**
	 * Return the iteration.
	 */
	public long getRealIteration()
	{
		return realIteration;
	}
    
	/**
	 * Return the index of the maximum value.
	 */
	public int getMaxIndex()
	{
        // Only values above -1 are found; with no values, -1 is returned.
        int max = -1;
        int idx = -1;
        
        for(int i = 0; i < size; i++)
        {
            int val = get(i);

            if(val > max)
            {
                max = val;
                idx = i;
            }
        }
        
        return idx;
	}

	/**
	 * Return a sorted array of values.
	 */
	public int[] getSortedValues()
	{
		if(size <= values.length)
		{
			int[] ret = new int[size];
			
			// Sorting makes slot order irrelevant, so the raw array is copied without unwrapping
			// the ring.
			System.arraycopy(values, 0, ret, 0, size);
			
			Arrays.sort(ret);
			
			return ret;
		}
		
		int[] ret = new int[size];

		for(int i = size - 1; i >= 0; i--)
		{
			ret[i] = get(i);
		}
			
		Arrays.sort(ret);
		
		return ret;
	}
}
