package com.zalmelin.timetable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * One block drawn in a cell of the timetable: one or more events at the same place
 * (a <code>case</code> element of the schedule XML).
 */
public final class CaseEt {
    private final int[] eventOids;
    private final int slot;
    private final int duration;
    private final Color color;
    private final boolean lunch;
    private final boolean positionLock;
    private final boolean resourcesLock;
    private final boolean forbidden;
    private final boolean workflow;
    private final boolean notes;
    private final boolean conflict;
    private final boolean links;
    private final List<String> lines = new ArrayList<String>();
    private EventsGroup group;

    public CaseEt(int[] eventOids, int slot, int duration, Color color, boolean lunch, boolean positionLock,
            boolean resourcesLock, boolean forbidden, boolean workflow, boolean notes, boolean conflict, boolean links) {
        this.eventOids = eventOids;
        this.slot = slot;
        this.duration = duration;
        this.color = color;
        this.lunch = lunch;
        this.positionLock = positionLock;
        this.resourcesLock = resourcesLock;
        this.forbidden = forbidden;
        this.workflow = workflow;
        this.notes = notes;
        this.conflict = conflict;
        this.links = links;
    }

    /**
     * @return the first event of the block, -1 if it has none
     */
    public int getEventOid() {
        return 0 == eventOids.length ? -1 : eventOids[0];
    }

    public int[] getEventOids() {
        return eventOids;
    }

    public boolean contains(int eventOid) {
        for (int i = 0; i < eventOids.length; i++) {
            if (eventOids[i] == eventOid) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the first slot of the block in its day
     */
    public int getSlot() {
        return slot;
    }

    /**
     * @return the length of the block in slots
     */
    public int getDuration() {
        return duration;
    }

    /**
     * @return the slot after the block
     */
    public int getEnd() {
        return slot + Math.max(1, duration);
    }

    public Color getColor() {
        return color;
    }

    public boolean isLunch() {
        return lunch;
    }

    public boolean isPositionLock() {
        return positionLock;
    }

    public boolean isResourcesLock() {
        return resourcesLock;
    }

    /**
     * @return true if the user may not change these events
     */
    public boolean isForbidden() {
        return forbidden;
    }

    public boolean hasWorkflow() {
        return workflow;
    }

    public boolean hasNotes() {
        return notes;
    }

    public boolean isConflict() {
        return conflict;
    }

    public boolean hasLinks() {
        return links;
    }

    public void addLine(String line) {
        lines.add(line);
    }

    /**
     * @return the text lines drawn in the block
     */
    public List<String> getLines() {
        return lines;
    }

    public EventsGroup getGroup() {
        return group;
    }

    void setGroup(EventsGroup group) {
        this.group = group;
    }
}
