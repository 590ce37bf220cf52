package com.zalmelin.timetable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cell of the timetable: the slots of one day (or of a group of days, weeks or resources) for
 * some resources, and the blocks drawn in it (a <code>column</code> element of the schedule XML).
 */
public final class Column {
    private final int[] entityOids;
    private final int firstWeek;
    private final int firstDay;
    private final int mode;
    private final int nbSlots;
    private final String entityName;
    private final String weekName;
    private final String dayName;
    private final boolean[] unavailable;
    private final double movingCost;
    private final Map<Integer, Double> costs = new HashMap<Integer, Double>();
    private final List<CaseEt> cases = new ArrayList<CaseEt>();

    public Column(int[] entityOids, int firstWeek, int firstDay, int mode, int nbSlots, String entityName,
            String weekName, String dayName, int[] unavailableSlots, double movingCost) {
        this.entityOids = entityOids;
        this.firstWeek = firstWeek;
        this.firstDay = firstDay;
        this.mode = mode;
        this.nbSlots = nbSlots;
        this.entityName = entityName;
        this.weekName = weekName;
        this.dayName = dayName;
        this.movingCost = movingCost;
        unavailable = new boolean[nbSlots];
        for (int i = 0; i < unavailableSlots.length; i++) {
            if (unavailableSlots[i] >= 0 && unavailableSlots[i] < nbSlots) {
                unavailable[unavailableSlots[i]] = true;
            }
        }
    }

    public int[] getEntityOids() {
        return entityOids;
    }

    public int getFirstWeek() {
        return firstWeek;
    }

    public int getFirstDay() {
        return firstDay;
    }

    /**
     * @return what the cell groups, as the server sent it (it gets it back in a {@link ColumnCoord})
     */
    public int getMode() {
        return mode;
    }

    /**
     * @return the number of slots of a day
     */
    public int getNbSlots() {
        return nbSlots;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getWeekName() {
        return weekName;
    }

    public String getDayName() {
        return dayName;
    }

    /**
     * @return the name of the cell on an axis split by the given category
     */
    public String getName(AxisCategory category) {
        switch (category) {
        case ENTITY:
            return entityName;
        case WEEK:
            return weekName;
        case DAY:
            return dayName;
        default:
            return "";
        }
    }

    public boolean isUnavailable(int slot) {
        return slot >= 0 && slot < nbSlots && unavailable[slot];
    }

    public double getMovingCost() {
        return movingCost;
    }

    public void setCost(int costId, double value) {
        costs.put(Integer.valueOf(costId), Double.valueOf(value));
    }

    /**
     * @return the value of a cost in this cell, 0 if it has none
     */
    public double getCost(int costId) {
        final Double value = costs.get(Integer.valueOf(costId));
        return null == value ? 0 : value.doubleValue();
    }

    public void addCase(CaseEt c) {
        cases.add(c);
    }

    public List<CaseEt> getCases() {
        return cases;
    }

    /**
     * @return true if the event is drawn in this cell
     */
    public boolean contains(int eventOid) {
        for (CaseEt c : cases) {
            if (c.contains(eventOid)) {
                return true;
            }
        }
        return false;
    }
}
