/*
 * Stand-in for the ADE timetabling server (see StandInServer): the change log of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.LogStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Who did which action (an AdeAction code) on which object, and when, newest last.
 */
final class Logs implements Serializable {
    private static final long serialVersionUID = 1L;

    /** LogStruct, oldest first */
    final List entries = new ArrayList();

    /**
     * Logs an action on an object, with its details as XML (or null).
     */
    void add(final String user, final int action, final Item object, final String data) {
        final int session = object instanceof Event ? ((Event) object).session : -1;
        final int repetition = object instanceof Event ? ((Event) object).repetition : -1;
        entries.add(new LogStruct(entries.size() + 1, action, new Date(), user, object.name(), object.oid, session,
                repetition, data));
    }
}
