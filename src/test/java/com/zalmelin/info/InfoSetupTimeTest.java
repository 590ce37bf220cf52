/*
 * Sorts two setup times by column and checks the "all same" flags. The setup helper passes null
 * for both boolean arrays, and with null every "all have" and "all same" check is expected true.
 * Explicit arrays give per-flag answers instead. The before array {true, false} maps to unit true
 * and value false. The after array {false, true} maps to unit false and value true. With the last
 * argument false, isEditable is expected false.
 */
package com.zalmelin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.struct.Field;

import java.util.Arrays;

import org.junit.Test;

public class InfoSetupTimeTest {
    private static InfoSetupTime setup(final String name, final int before, final int after) {
        return new InfoSetupTime(null, name, "/" + name, 1, 1, before, after, false, null, null, true);
    }

    @Test
    public void setupTimesSortOnTheValueOfAColumn() {
        final InfoSetupTime a = setup("b", 4, 1);
        final InfoSetupTime b = setup("a", 2, 3);
        final InfoSetupTime[] setups = {a, b};

        // In all three sorts b comes first. By name "a" comes before "b". By AFTER descending, 3
        // comes before 1. By BEFORE ascending, 2 comes before 4.
        Arrays.sort(setups, InfoSetupTime.getComparator(null, Field.NAME, true));
        assertEquals(Arrays.asList(b, a), Arrays.asList(setups));

        Arrays.sort(setups, InfoSetupTime.getComparator(null, Field.AFTER, false));
        assertEquals(Arrays.asList(b, a), Arrays.asList(setups));

        Arrays.sort(setups, InfoSetupTime.getComparator(null, Field.BEFORE, true));
        assertEquals(Arrays.asList(b, a), Arrays.asList(setups));
    }

    @Test
    public void newValuesAgreeUnlessToldOtherwise() {
        final InfoSetupTime same = setup("a", 2, 3);
        assertTrue(same.isAllHave());
        assertTrue(same.isAllSameBeforeUnit() && same.isAllSameBeforeValue());
        assertTrue(same.isAllSameAfterUnit() && same.isAllSameAfterValue());

        final InfoSetupTime mixed = new InfoSetupTime(null, "a", "", 1, 2, 3, 4, true, new boolean[] {true, false},
                new boolean[] {false, true}, false);
        assertTrue(mixed.isAllSameBeforeUnit());
        assertFalse(mixed.isAllSameBeforeValue());
        assertFalse(mixed.isAllSameAfterUnit());
        assertTrue(mixed.isAllSameAfterValue());
        assertFalse(mixed.isEditable());
    }
}
