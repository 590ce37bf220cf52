/*
 * Stand-in for the ADE timetabling server (see StandInServer): a workflow request for resources (a process), kept
 * in the project's data.
 */
package com.zalmelin.standin;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A request of a user for resources he may not use himself, on an activity: the groups to choose from it added to
 * the activity (marked requested there), and the message (subject, text) sent to its recipients, who answer by
 * booking resources of those groups for the events (then it is accepted). An accepted request whose events lost a
 * booked resource (moved, unscheduled, resources changed) is stopped until it is relaunched; moving events from
 * the timetable relaunches it.
 */
final class Request implements Serializable {
    private static final long serialVersionUID = 1L;

    static final int PENDING = 0;
    static final int ACCEPTED = 1;
    static final int STOPPED = 2;

    /** the names of the states, as the messages list shows them */
    static final String[] STATES = {"Pending", "Accepted", "Stopped"};

    /** the id of the request, an oid of the project */
    final int oid;

    /** the oid of its activity */
    final int activity;

    /** the oid of the user who asked */
    final int sender;

    final long creation = System.currentTimeMillis();

    String subject = "";

    String body = "";

    /** AddOptions.NECESSARY and AddOptions.COPY_MAIL bits */
    int options;

    int state = PENDING;

    /** the oids of the users asked (Integer) */
    final Set recipients = new HashSet();

    /** the oids (Integer) of the users who have news on it they have not listed yet */
    final Set unread = new HashSet();

    Request(final int oid, final int activity, final int sender) {
        this.oid = oid;
        this.activity = activity;
        this.sender = sender;
    }
}
