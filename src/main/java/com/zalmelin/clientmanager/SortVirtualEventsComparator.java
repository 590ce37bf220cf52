/*
 * Sorts virtual events by session number, with a factor that flips the direction; compare casts
 * both arguments to VirtualEvent, so any other element type throws ClassCastException.
 */
package com.zalmelin.clientmanager;

import java.util.Comparator;

final class SortVirtualEventsComparator implements Comparator {
    int _iMinMaxSorted;
    int _iComparator;
    public static final int NORMAL = 1;
    public static final int INVERSE = -1;
    public static final int SESSION = 1;

    public SortVirtualEventsComparator() {
        // Defaults to ascending session order; NORMAL and SESSION share the value 1.
        this(NORMAL, SESSION);
    }

    public SortVirtualEventsComparator(final int iMinMaxSorted, final int iComparator) {
        _iComparator = iComparator;
        _iMinMaxSorted = iMinMaxSorted;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        VirtualEvent ve1 = null;
        VirtualEvent ve2 = null;

        ve1 = (VirtualEvent) o1;
        ve2 = (VirtualEvent) o2;

        final int i1 = ve1.getSession();

        final int i2 = ve2.getSession();

        // Only the SESSION criterion is handled; any other value makes every pair compare equal,
        // so a stable sort keeps the input order.
        switch (_iComparator) {
            case SESSION: {
                if (i1 == i2) {
                    return 0;
                }
                if (i1 > i2) {
                    // The factor reverses the order: with INVERSE, sessions 5 and 3 give 1 * -1 =
                    // -1, so 5 sorts first.
                    return 1 * _iMinMaxSorted;
                }
                if (i1 < i2) {
                    return -1 * _iMinMaxSorted;
                }
                break;
            }
            default:
        }
        return 0;
    }
}
