/*
 * Pairs an activity and the index of its OR group, both kept by the parent class, with the dynamic
 * list taking part in that group.
 */
package com.zalmelin.struct;

import com.zalmelin.struct.configurations.Configuration;

/**
 * A dynamic list participant of an activity.
 */
public final class CourseListParticipant extends ChooseParticipant {
    private static final long serialVersionUID = 520L;

    private final Configuration dynList;

    public CourseListParticipant(final Course course, final Configuration dynList, final int orIndex) {
        super(course, orIndex);
        this.dynList = dynList;
    }

    public Configuration getDynList() {
        return dynList;
    }
}
