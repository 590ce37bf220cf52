/*
 * Sorts three events with the repetition comparator and then the session comparator. The expected
 * order c, a, b fixes how the fourth to sixth constructor arguments rank events by repetition. By
 * session only a's place, last, is asserted.
 */
package com.zalmelin.info;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class InfoEventTest {
    @Test
    public void eventsSortOnRepetitionThenSessionOrOnSession() {
        final InfoEvent a = new InfoEvent(1, 10, null, 1, 0, true);
        final InfoEvent b = new InfoEvent(2, 10, null, 0, 1, true);
        final InfoEvent c = new InfoEvent(3, 10, null, 0, 0, false);
        final InfoEvent[] events = {a, b, c};

        Arrays.sort(events, InfoEvent.getComparatorByRepetition());
        assertEquals(Arrays.asList(c, a, b), Arrays.asList(events));

        Arrays.sort(events, InfoEvent.getComparatorBySession());
        assertEquals(a, events[2]);
    }
}
