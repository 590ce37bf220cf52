/*
 * Checks that AdeDate equality and hash code depend on all three constructor values, and that
 * comparing with null gives false instead of throwing.
 */
package com.zalmelin.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AdeDateTest {
    @Test
    public void datesAreEqualWhenWeekDayAndHourAre() {
        final AdeDate date = new AdeDate(3, 2, 10);

        assertEquals(new AdeDate(3, 2, 10), date);
        assertEquals(new AdeDate(3, 2, 10).hashCode(), date.hashCode());
        assertFalse(date.equals(new AdeDate(3, 2, 11)));
        assertFalse(date.equals(new AdeDate(3, 1, 10)));
        assertFalse(date.equals(new AdeDate(2, 2, 10)));
        assertFalse(date.equals(null));
    }
}
