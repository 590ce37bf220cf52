/*
 * Holds the bounds of a sequence link as an immutable value: a mode, a lower and an upper gap each
 * with its own unit, and switches for discrete, vacation days and vacation slots. The static get
 * method builds a new object on each call. Equality compares all eight fields, and every value is
 * stored exactly as given.
 */
package com.zalmelin.struct.links;

import java.io.Serializable;

/**
 * Definition of a sequence link: the gap between the linked activities is at least
 * <code>atLeast</code> and at most <code>atMost</code>, each in a unit (0 slots, 1 days,
 * 2 weeks, 3 minutes, 4 hours). Two definitions with the same values are equal.
 */
public final class SequenceInfo implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int mode;
    private final int atLeast;
    private final int atMost;
    private final int atLeastUnit;
    private final int atMostUnit;
    private final boolean discrete;
    private final boolean countVacationDays;
    private final boolean countVacationSlots;

    /**
     * The last three parameters come in the order discrete, countVacationDays, countVacationSlots,
     * unlike ConsecutiveInfo, which takes vacation slots before days. Callers of get must follow
     * this order.
     */
    private SequenceInfo(int mode, int atLeast, int atMost, int atLeastUnit, int atMostUnit, boolean discrete,
            boolean countVacationDays, boolean countVacationSlots) {
        this.mode = mode;
        this.atLeast = atLeast;
        this.atMost = atMost;
        this.atLeastUnit = atLeastUnit;
        this.atMostUnit = atMostUnit;
        this.discrete = discrete;
        this.countVacationDays = countVacationDays;
        this.countVacationSlots = countVacationSlots;
    }

    public static SequenceInfo get(int mode, int atLeast, int atMost, int atLeastUnit, int atMostUnit,
            boolean discrete, boolean countVacationDays, boolean countVacationSlots) {
        return new SequenceInfo(mode, atLeast, atMost, atLeastUnit, atMostUnit, discrete, countVacationDays,
                countVacationSlots);
    }

    public int getMode() {
        return mode;
    }

    public int getAtLeast() {
        return atLeast;
    }

    public int getAtMost() {
        return atMost;
    }

    public int getAtLeastUnit() {
        return atLeastUnit;
    }

    public int getAtMostUnit() {
        return atMostUnit;
    }

    public boolean isDiscrete() {
        return discrete;
    }

    public boolean isCountVacationDays() {
        return countVacationDays;
    }

    public boolean isCountVacationSlots() {
        return countVacationSlots;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SequenceInfo)) {
            return false;
        }
        SequenceInfo other = (SequenceInfo) obj;
        return mode == other.mode && atLeast == other.atLeast && atMost == other.atMost
                && atLeastUnit == other.atLeastUnit && atMostUnit == other.atMostUnit && discrete == other.discrete
                && countVacationDays == other.countVacationDays && countVacationSlots == other.countVacationSlots;
    }

    /**
     * Folds the five integers but not the flags, and mixes the two units as atLeastUnit*7 +
     * atMostUnit. For mode 1, atLeast 2, atMost 5 and units 0 and 1 this gives ((1*31+2)*31+5)*31
     * + 0*7 + 1 = 31869. Definitions that differ only in the flags share a hash, which equals
     * still tells apart.
     */
    public int hashCode() {
        return ((mode * 31 + atLeast) * 31 + atMost) * 31 + atLeastUnit * 7 + atMostUnit;
    }
}
