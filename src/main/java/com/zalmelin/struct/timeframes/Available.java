package com.zalmelin.struct.timeframes;

import java.io.Serializable;

/**
 * Where an event can be placed in a column of the timetable: for each slot, the level of the
 * time frames there (0 free, 1 and 2 less wanted, 3 not available, 4 vacation slot, 5 vacation
 * day, 6 warning), or -1 when the event cannot start there.
 */
public class Available implements Serializable {
    private static final long serialVersionUID = 520L;

    private final byte[] levels;

    public Available(byte[] levels) {
        this.levels = levels;
    }

    public int size() {
        return levels.length;
    }

    public byte get(int slot) {
        return levels[slot];
    }

    public boolean isAvailable(int slot) {
        return levels[slot] >= 0;
    }

    /**
     * Level of a slot over several weeks: the level of the weeks when it is the same, otherwise
     * the highest one, negative (drawn hatched) to tell the weeks differ.
     */
    public static byte intersectLevels(byte level1, byte level2) {
        if (level1 == level2) {
            return level1;
        }
        return (byte) -Math.max(Math.abs(level1), Math.abs(level2));
    }
}
