/*
 * Pairs an activity and the index of its OR group, both kept by the parent class, with the
 * resource taking part in that group.
 */
package com.zalmelin.struct;

/**
 * A resource participant of an activity.
 */
public final class CourseParticipant extends ChooseParticipant {
    private static final long serialVersionUID = 520L;

    private final Entity entity;

    public CourseParticipant(final Course course, final Entity entity, final int orIndex) {
        super(course, orIndex);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
