package com.zalmelin.timetable;

/**
 * The texts the timetable draws that do not come with its data: cost labels, the field separator,
 * the label of lunch breaks and the names of the slot boundaries (one more than the slots of a day).
 */
public final class TimetableLabels {
    private String movingCost;
    private String cumulativeCosts;
    private String fieldSep;
    private String lunch;
    private String[] slotNames;

    public TimetableLabels(String movingCost, String cumulativeCosts, String fieldSep, String lunch, String[] slotNames) {
        update(movingCost, cumulativeCosts, fieldSep, lunch, slotNames);
    }

    public void update(String movingCost, String cumulativeCosts, String fieldSep, String lunch, String[] slotNames) {
        this.movingCost = movingCost;
        this.cumulativeCosts = cumulativeCosts;
        this.fieldSep = fieldSep;
        this.lunch = lunch;
        this.slotNames = slotNames;
    }

    public String getLabelMovingCost() {
        return movingCost;
    }

    public String getLabelCumulativeCosts() {
        return cumulativeCosts;
    }

    public String getLabelFieldSep() {
        return fieldSep;
    }

    public String getLabelLunch() {
        return lunch;
    }

    /**
     * @return the name of a slot boundary, or its index when the names are unknown
     */
    public String getSlotName(int slot) {
        if (null == slotNames || slot < 0 || slot >= slotNames.length || null == slotNames[slot]) {
            return Integer.toString(slot);
        }
        return slotNames[slot];
    }
}
