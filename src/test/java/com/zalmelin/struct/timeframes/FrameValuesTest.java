/*
 * Checks that week, day and slot map to one running position, how setting an open range changes
 * slot levels and the used span, and how availability levels combine.
 */
package com.zalmelin.struct.timeframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.struct.AdeDate;

import org.junit.Test;

public class FrameValuesTest {
    /** 2 weeks of 2 days of 3 slots: week 0 closed but slot 2 of day 1, week 1 open, a vacation day. */
    private static FrameValues values() {
        // With 3 slots a day and 2 days a week, position = week * 6 + day * 3 + slot: index 5 of
        // week 0 is day 1, slot 2, and week 1 covers positions 6 to 11.
        byte[][] levels = { { 3, 3, 3, 3, 3, 1 }, { 0, 0, 0, 5, 5, 5 } };
        boolean[][] shaded = { { false, false, false, false, false, true }, new boolean[6] };
        return new FrameValues(3, levels, shaded);
    }

    @Test
    public void positionsNumberTheSlotsOfTheCalendar() {
        FrameValues values = values();
        // The used span runs from the level-1 slot at 5 to the last level-0 slot at 8, leaving out
        // the level-3 and level-5 slots.
        assertEquals(5, values.getFirstUsedPosition());
        assertEquals(8, values.getLastUsedPosition());
        AdeDate date = values.getDate(5);
        assertEquals(0, date.getWeek());
        assertEquals(1, date.getDay());
        assertEquals(2, date.getHour());
        assertTrue(values.isShaded(5));
        assertEquals(1, values.getLevel(0, 1, 2));
        assertEquals(5, values.getLevel(1, 1, 0));
    }

    @Test
    public void rangeClosesOutsideAndOpensNewSlots() {
        FrameValues values = values();
        assertFalse(values.isModified());
        // The range covers positions 3 to 7: level-3 slots inside it become 0, level-0 slots
        // outside become 3, and other levels stay as they are.
        values.setRange(new AdeDate(0, 1, 0), new AdeDate(1, 0, 1));
        assertTrue(values.isModified());
        assertEquals(3, values.getLevel(0, 0, 2));
        assertEquals(0, values.getLevel(0, 1, 0));
        assertEquals(1, values.getLevel(0, 1, 2));
        assertEquals(0, values.getLevel(1, 0, 1));
        assertEquals(3, values.getLevel(1, 0, 2));
        assertEquals(5, values.getLevel(1, 1, 0));
        assertEquals(3, values.getFirstUsedPosition());
        assertEquals(7, values.getLastUsedPosition());
    }

    @Test
    public void availabilityAndLevelsOverWeeks() {
        Available available = new Available(new byte[] { -1, 0, 2 });
        assertFalse(available.isAvailable(0));
        assertTrue(available.isAvailable(2));
        assertEquals(2, available.get(2));
        assertEquals(2, Available.intersectLevels((byte) 2, (byte) 2));
        // Equal levels keep their value, 0 against 3 gives -3, and a negative first level is kept
        // even against 1.
        assertEquals(-3, Available.intersectLevels((byte) 0, (byte) 3));
        assertEquals(-2, Available.intersectLevels((byte) -2, (byte) 1));
    }
}
