package com.zalmelin.collections;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that holds each element once (by equals): adding an element already there does nothing.
 */
public final class ListUnique extends ArrayList<Object>
{
    private static final long serialVersionUID = 1L;

    public ListUnique()
    {
        super();
    }

    public ListUnique(ListUnique other)
    {
        super(other);
    }

    public boolean add(Object element)
    {
        // contains scans the list by equals, so each add costs time linear in the size.
        if (contains(element))
        {
            return false;
        }
        return super.add(element);
    }

    public boolean addAll(Collection<? extends Object> elements)
    {
        boolean changed = false;
        for (Object element : elements)
        {
            // Goes through add, so repeats inside the collection are dropped too; true if at least
            // one element was added.
            changed |= add(element);
        }
        return changed;
    }
}
