package com.zalmelin.info;

/**
 * Null-safe comparison of the values the info lists are sorted on: nulls first, strings ignoring case.
 */
final class Values {

    private Values() {
    }

    static int compare(final Object a, final Object b) {
        if (a == b) {
            return 0;
        }
        if (null == a) {
            return -1;
        }
        if (null == b) {
            return 1;
        }
        if ((a instanceof String) && (b instanceof String)) {
            return ((String) a).compareToIgnoreCase((String) b);
        }
        return ((Comparable) a).compareTo(b);
    }
}
