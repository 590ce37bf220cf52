/*
 * Checks that selection identity follows the event oids of a group, that oids selected directly
 * count until removed or cleared, and that a clone does not share state with its source.
 */
package com.zalmelin.timetable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

public class SelectionTest {

    /**
     * Builds a group for the given event oids holding one block; forbidden sets the block flag
     * that makes the group unusable.
     */
    private static EventsGroup group(boolean forbidden, int... oids) {
        final EventsGroup group = new EventsGroup(oids);
        group.add(new CaseEt(oids, 0, 1, Color.white, false, false, false, forbidden, false, false, false, false));
        return group;
    }

    @Test
    public void groupsOfTheSameEventsAreTheSameSelection() {
        final Selection selection = new Selection();
        selection.add(group(false, 1, 2));
        // the same events read again after a reload of the timetable
        assertTrue(selection.contains(group(false, 1, 2)));
        selection.add(group(false, 1, 2));
        assertEquals(1, selection.size());
        assertFalse(selection.contains(group(false, 1)));
        // blocks without events only equal themselves
        final EventsGroup lunch = group(false);
        // A group with no events equals only itself.
        assertFalse(lunch.equals(group(false)));
        // Adding null is ignored.
        selection.add(null);
        assertEquals(1, selection.size());
        selection.remove(group(false, 1, 2));
        assertTrue(selection.isEmpty());
    }

    @Test
    public void eventsSelectedByOidCountUntilRemovedOrCleared() {
        final Selection selection = new Selection();
        selection.add(group(false, 1, 2));
        selection.setMoreSelectedOids(new int[] { 2, 3 });
        // The oids of groups and the directly selected oids merge into one sorted list without the
        // duplicate 2.
        assertArrayEquals(new int[] { 1, 2, 3 }, selection.getEventOids());
        assertTrue(selection.contains(group(false, 3)));
        // Removing a group also drops its oids from the directly selected ones.
        selection.remove(group(false, 3));
        assertFalse(selection.contains(group(false, 3)));
        assertArrayEquals(new int[] { 1, 2 }, selection.getEventOids());
        selection.clear();
        assertTrue(selection.isEmpty());
        assertEquals(0, selection.getEventOids().length);
    }

    @Test
    public void cloneIsIndependentAndUsableNeedsEveryGroup() {
        final Selection selection = new Selection();
        selection.add(group(false, 1));
        final Selection copy = (Selection) selection.clone();
        // The group with a forbidden block is added only to the source, so the copy stays usable
        // and the source does not.
        selection.add(group(true, 2));
        assertEquals(1, copy.size());
        assertTrue(copy.isAllUsable());
        assertFalse(selection.isAllUsable());
    }
}
