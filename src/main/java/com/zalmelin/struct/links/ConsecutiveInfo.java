/*
 * Holds the parameters of a consecutive link as an immutable value: mode, gap and unit, plus
 * switches for vacation slots, vacation days and transfertLag. Instances come only from the static
 * get method, and equals compares all six fields. Two definitions are therefore the same link when
 * their values match, whatever object holds them.
 */
package com.zalmelin.struct.links;

import java.io.Serializable;

/**
 * Definition of a consecutive link: a gap in a unit (0 slots, 1 days, 2 weeks, 3 minutes,
 * 4 hours). Two definitions with the same values are equal.
 */
public final class ConsecutiveInfo implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int mode;
    private final int gap;
    private final int unit;
    private final boolean countVacationSlots;
    private final boolean countVacationDays;
    private final boolean transfertLag;

    private ConsecutiveInfo(int mode, int gap, int unit, boolean countVacationSlots, boolean countVacationDays,
            boolean transfertLag) {
        this.mode = mode;
        this.gap = gap;
        this.unit = unit;
        this.countVacationSlots = countVacationSlots;
        this.countVacationDays = countVacationDays;
        this.transfertLag = transfertLag;
    }

    /**
     * No caching: each call returns a fresh instance, so == between two results is false even for
     * identical values.
     */
    public static ConsecutiveInfo get(int mode, int gap, int unit, boolean countVacationSlots,
            boolean countVacationDays, boolean transfertLag) {
        return new ConsecutiveInfo(mode, gap, unit, countVacationSlots, countVacationDays, transfertLag);
    }

    public int getMode() {
        return mode;
    }

    public int getGap() {
        return gap;
    }

    public int getUnit() {
        return unit;
    }

    public boolean isCountVacationSlots() {
        return countVacationSlots;
    }

    public boolean isCountVacationDays() {
        return countVacationDays;
    }

    public boolean isTransfertLag() {
        return transfertLag;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ConsecutiveInfo)) {
            return false;
        }
        ConsecutiveInfo other = (ConsecutiveInfo) obj;
        return mode == other.mode && gap == other.gap && unit == other.unit
                && countVacationSlots == other.countVacationSlots && countVacationDays == other.countVacationDays
                && transfertLag == other.transfertLag;
    }

    /**
     * Mixes only mode, gap and unit, which keeps it consistent with equals. Definitions that
     * differ only in the flags share a hash but are still unequal. For example, mode 0, gap 2 and
     * unit 1 give (0*31+2)*31+1 = 63 whatever the flags.
     */
    public int hashCode() {
        return (mode * 31 + gap) * 31 + unit;
    }
}
