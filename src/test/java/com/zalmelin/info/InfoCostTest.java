/*
 * Sorts three InfoCost values with each of the class's three comparators, and checks that setters
 * mark a cost as modified. By name the expected order is area, Noise, Weight. The lowercase name
 * comes first, so the comparison must ignore case. By family the expected order a, c, b follows
 * the last constructor arguments 0, 1 and 3.
 */
package com.zalmelin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class InfoCostTest {
    @Test
    public void costsSortOnNameTypeAndFamily() {
        final InfoCost a = new InfoCost(1, "Weight", true, 0);
        final InfoCost b = new InfoCost(2, "area", false, 3);
        final InfoCost c = new InfoCost(3, "Noise", false, 1);
        final InfoCost[] costs = {a, b, c};

        Arrays.sort(costs, InfoCost.COMPAREBYNAME);
        assertEquals(Arrays.asList(b, c, a), Arrays.asList(costs));

        Arrays.sort(costs, InfoCost.COMPAREBYFAMILY);
        assertEquals(Arrays.asList(a, c, b), Arrays.asList(costs));

        Arrays.sort(costs, InfoCost.COMPAREBYTYPE);
        // By type only a's place, last, is asserted. b and c share the same flag, so their order
        // is left open.
        assertEquals(a, costs[2]);
    }

    @Test
    public void editingMarksTheCostModified() {
        final InfoCost cost = new InfoCost(1, "Weight", true, 0);
        // A new cost starts unmodified, and each of setName and setEntityType must set the flag by
        // itself.
        assertFalse(cost.isModified());

        cost.setName("Mass");
        assertTrue(cost.isModified());
        assertEquals("Mass", cost.getName());

        final InfoCost other = new InfoCost(2, "Noise", true, 0);
        other.setEntityType(2);
        assertTrue(other.isModified());
    }
}
