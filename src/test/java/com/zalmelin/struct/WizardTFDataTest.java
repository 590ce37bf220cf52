/*
 * Checks that WizardTFData derives slot times and names from a granularity in minutes, and that
 * changing the granularity rescales the first and last slot to cover the same hours.
 */
package com.zalmelin.struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class WizardTFDataTest {
    /**
     * Everything except the granularity, its default slot names and the slot range is empty or
     * zero.
     */
    private static WizardTFData data(final int granularity, final int firstSlot, final int lastSlot) {
        return new WizardTFData(true, new Date[0], new String[0], 0, 0, new int[0], new String[0], 0, 0,
                granularity, WizardTFData.getDefaultSlotNames(granularity), firstSlot, lastSlot);
    }

    @Test
    public void slotsOfADayFollowTheGranularity() {
        final WizardTFData data = data(30, 16, 35);

        // 30-minute slots give 24 * 60 / 30 = 48 slots. Slot 16 starts at 480 minutes, 08:00, and
        // 360-minute slots give four names.
        assertEquals(48, data.getSlotTimes().length);
        assertEquals(48, data.getSlotNames().length);
        assertEquals(new Date(16 * 30 * 60000L), data.getSlotTimes()[16]);
        assertEquals("08:00", data.getSlotNames()[16]);
        assertArrayEquals(new String[] { "00:00", "06:00", "12:00", "18:00" }, WizardTFData.getDefaultSlotNames(360));
    }

    @Test
    public void aNewGranularityKeepsTheHoursOfTheSlotRange() {
        // 8:00 to 18:00 in slots of 30 minutes
        final WizardTFData data = data(30, 16, 35);

        // Last slot 35 ends at 36 * 30 = 1080 minutes, 18:00. At 15 minutes the range becomes 480
        // / 15 = 32 to 1080 / 15 - 1 = 71, and at 60 minutes it becomes 8 to 17.
        data.setGranularity(15);
        assertEquals(96, data.getSlotTimes().length);
        assertEquals(96, data.getSlotNames().length);
        assertEquals(32, data.getFirstSlot());
        assertEquals(71, data.getLastSlot());

        data.setGranularity(60);
        assertEquals(24, data.getSlotNames().length);
        assertEquals(8, data.getFirstSlot());
        assertEquals(17, data.getLastSlot());
    }
}
