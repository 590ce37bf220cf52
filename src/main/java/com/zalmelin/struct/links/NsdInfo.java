package com.zalmelin.struct.links;

import java.io.Serializable;

/**
 * Definition of a "same / different" link: mode 1 same, 0 different; unit 0 slot, 1 day,
 * 2 week, 3 time, 4 day of the week. Two definitions with the same values are equal.
 */
public final class NsdInfo implements Serializable {
    private static final long serialVersionUID = 520L;

    private final int mode;
    private final int unit;

    private NsdInfo(int mode, int unit) {
        this.mode = mode;
        this.unit = unit;
    }

    public static NsdInfo get(int mode, int unit) {
        return new NsdInfo(mode, unit);
    }

    public int getMode() {
        return mode;
    }

    public int getUnit() {
        return unit;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof NsdInfo)) {
            return false;
        }
        NsdInfo other = (NsdInfo) obj;
        return mode == other.mode && unit == other.unit;
    }

    public int hashCode() {
        return 31 * mode + unit;
    }
}
