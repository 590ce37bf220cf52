/*
 * Stand-in for the ADE timetabling server (see StandInServer): an activity (a course) of a project.
 */
package com.zalmelin.standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity in its folder: its groups of participants and its events (one for each session and repetition).
 * Its plain fields (name, code, type, url, notes, color, weight, active, ...) are kept by field name.
 */
final class Activity extends Item {
    private static final long serialVersionUID = 1L;

    /** the folder that holds it */
    int folder;

    /** its groups of participants (Group): the imposed participants first, then the groups to choose from */
    final List groups = new ArrayList();

    /** the oids of its events (Integer) */
    final List events = new ArrayList();

    /** the oid of the macro activity whose placed events are its time frame, -1 for none (see data.frames) */
    int macro = -1;

    Activity(final int oid, final int owner, final int folder) {
        super(oid, owner);
        this.folder = folder;
    }

    /**
     * @return its group of this node oid, or null
     */
    Group group(final int oid) {
        for (final Object each : groups) {
            if (((Group) each).oid == oid) {
                return (Group) each;
            }
        }
        return null;
    }

    /**
     * @return its group to choose from of this index (counted among those groups, the requested ones apart), or
     *         null
     */
    Group chooseGroup(final int index) {
        int i = -1;
        for (final Object each : groups) {
            if (!((Group) each).imposed && !((Group) each).requested && ++i == index) {
                return (Group) each;
            }
        }
        return null;
    }

    /**
     * A group of participants: quantity of its members (resources or dynamic lists) take part in each event. An
     * imposed group holds one member, which takes part in each event; the others are groups to choose from.
     */
    static final class Group implements Serializable {
        private static final long serialVersionUID = 1L;

        /** the oid of its node; for an imposed group, the oid of its member's node too */
        final int oid;

        int quantity = 1;

        boolean imposed;

        /** the resources chosen are kept for all the events */
        boolean continuous;

        /**
         * a group the workflow request of the activity asks for (see Request): the users who manage its members
         * book them for the events, placing the events does not choose them
         */
        boolean requested;

        /** the oids of its resources (Integer) */
        final List resources = new ArrayList();

        /** the ids of its dynamic lists (Integer configurations) */
        final List lists = new ArrayList();

        /** member key (see {@link #key}) -> Member */
        final Map members = new HashMap();

        Group(final int oid) {
            this.oid = oid;
        }

        static String key(final boolean list, final int id) {
            return (list ? "l" : "r") + id;
        }

        /**
         * @return what the member asks, made when missing (its node oid is then the given one)
         */
        Member member(final boolean list, final int id, final int nodeOid) {
            Member member = (Member) members.get(key(list, id));
            if (null == member) {
                member = new Member(nodeOid);
                members.put(key(list, id), member);
            }
            return member;
        }

        boolean isEmpty() {
            return resources.isEmpty() && lists.isEmpty();
        }
    }

    /**
     * What a member of a group asks: its quantity, its load factor and its cost multipliers.
     */
    static final class Member implements Serializable {
        private static final long serialVersionUID = 1L;

        /** the oid of its participant node */
        final int oid;

        int quantity = 1;

        double loadFactor = 1;

        /** cost index (Integer) -> multiplier (Double) */
        final Map costs = new HashMap();

        Member(final int oid) {
            this.oid = oid;
        }
    }
}
