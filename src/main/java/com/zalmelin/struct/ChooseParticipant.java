package com.zalmelin.struct;

import java.io.Serializable;

/**
 * A participant of an activity, in the group (an OR node) given by its index.
 */
public abstract class ChooseParticipant implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Course course;
    private final int orIndex;

    protected ChooseParticipant(final Course course, final int orIndex) {
        this.course = course;
        this.orIndex = orIndex;
    }

    public Course getCourse() {
        return course;
    }

    public int getOrIndex() {
        return orIndex;
    }
}
