/*
 * Holds one event of an activity as a read-only serializable value and supplies two orderings for
 * sorting lists of them. Both comparators cast their arguments to InfoEvent, so a list holding
 * anything else throws ClassCastException.
 */
package com.zalmelin.info;

import com.zalmelin.struct.EtEvent;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An event of an activity: its session and repetition, and whether it is placed.
 */
public class InfoEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int oid;

    private final int courseOid;

    private final EtEvent event;

    private final int session;

    private final int repetition;

    private final boolean placed;

    public InfoEvent(final int oid, final int courseOid, final EtEvent event, final int session, final int repetition,
            final boolean placed) {
        this.oid = oid;
        this.courseOid = courseOid;
        this.event = event;
        this.session = session;
        this.repetition = repetition;
        this.placed = placed;
    }

    /** Sorts events on their repetition, then on their session. */
    public static Comparator<Object> getComparatorByRepetition() {
        // A new comparator is made on each call. Repetition decides first and session only breaks
        // ties: repetition 2 session 5 against repetition 2 session 3 gives 0 on repetition, then
        // a positive session result, so session 3 sorts first.
        return new Comparator<Object>() {
            public int compare(final Object o1, final Object o2) {
                final InfoEvent a = (InfoEvent) o1;
                final InfoEvent b = (InfoEvent) o2;
                final int result = Integer.compare(a.getRepetition(), b.getRepetition());
                return (0 != result) ? result : Integer.compare(a.getSession(), b.getSession());
            }
        };
    }

    /** Sorts events on their session. */
    public static Comparator<Object> getComparatorBySession() {
        return new Comparator<Object>() {
            public int compare(final Object o1, final Object o2) {
                // Integer.compare is used, so large or negative sessions cannot overflow into a
                // wrong sign. Equal sessions keep their list order under a stable sort such as
                // Collections.sort.
                return Integer.compare(((InfoEvent) o1).getSession(), ((InfoEvent) o2).getSession());
            }
        };
    }

    public int getOid() {
        return oid;
    }

    public int getCourseOid() {
        return courseOid;
    }

    public EtEvent getEvent() {
        return event;
    }

    public int getSession() {
        return session;
    }

    public int getRepetition() {
        return repetition;
    }

    public boolean isPlaced() {
        return placed;
    }
}
