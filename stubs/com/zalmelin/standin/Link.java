/*
 * Stand-in for the ADE timetabling server (see StandInServer): a link between activities.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.Field;
import com.zalmelin.struct.links.ConsecutiveInfo;
import com.zalmelin.struct.links.NsdInfo;
import com.zalmelin.struct.links.SequenceInfo;

/**
 * A link between activities (alternatives, a sequence, consecutive days), active or not. Its definition is the one
 * of its type (the others are null); {@link #between} says which events of the activities it binds (see LinkRule).
 * Its name and weight are kept by field name.
 */
final class Link extends Item {
    private static final long serialVersionUID = 1L;

    /** the types of links, as the link graph draws them */
    static final int NSD = 1;
    static final int SEQUENCE = 3;
    static final int CONSECUTIVE = 4;

    /** the events a link binds: those of the linked activities, or of each one between its repetitions, ... */
    static final short BETWEEN_ACTIVITIES = 0;
    static final short BETWEEN_REPETITIONS = 1;
    static final short BETWEEN_SESSIONS = 2;
    static final short NEXT_REPETITION = 3;
    static final short PREVIOUS_REPETITION = 4;
    static final short NEXT_SESSION = 5;
    static final short PREVIOUS_SESSION = 6;

    final int type;

    /** the oids of the activities it links, in order */
    int[] activities;

    boolean active = true;

    NsdInfo nsd;

    SequenceInfo sequence;

    ConsecutiveInfo consecutive;

    /** the resources chosen for the first linked event are kept for the others */
    boolean continuous;

    /** a placement may break it (a warning, not a conflict) */
    boolean overridable;

    short between = BETWEEN_ACTIVITIES;

    Link(final int oid, final int owner, final int type, final int[] activities) {
        super(oid, owner);
        this.type = type;
        this.activities = activities;
    }

    /**
     * @return a new link of the definition (one of NsdInfo, SequenceInfo, ConsecutiveInfo) between the activities
     */
    static Link of(final int oid, final int owner, final NsdInfo nsd, final SequenceInfo sequence,
            final ConsecutiveInfo consecutive, final int[] activities) {
        final Link link = new Link(oid, owner, null != nsd ? NSD : null != sequence ? SEQUENCE : CONSECUTIVE,
                activities);
        link.nsd = nsd;
        link.sequence = sequence;
        link.consecutive = consecutive;
        return link;
    }

    /**
     * The fields it holds outside the map are read as fields too (for the filters and the tool tips).
     */
    @Override
    Object get(final Field field) {
        if (Field.ACTIVE == field) {
            return Boolean.valueOf(active);
        }
        if (Field.CONTINUOUS == field) {
            return Boolean.valueOf(continuous);
        }
        if (Field.OVERRIDABLE == field) {
            return Boolean.valueOf(overridable);
        }
        return super.get(field);
    }

    /**
     * @return a copy of it (rights, fields and definition) between these activities, under the oid
     */
    Link copy(final int oid, final int[] between) {
        final Link copy = of(oid, owner, nsd, sequence, consecutive, between);
        copy.profile = profile;
        copy.fields.putAll(fields);
        copy.active = active;
        copy.continuous = continuous;
        copy.overridable = overridable;
        copy.between = this.between;
        return copy;
    }
}
