package com.zalmelin.struct.timeframes;

import com.zalmelin.struct.AdeDate;

import java.io.Serializable;

/**
 * The levels of a time frames grid, for each week, day and slot (0 open, 1 and 2 less wanted,
 * 3 closed, 4 vacation slot, 5 vacation day). A position numbers the slots of the calendar one
 * after the other: week, then day, then slot.
 */
public class FrameValues implements Serializable {
    private static final long serialVersionUID = 520L;

    public static final byte OPEN = 0;
    public static final byte CLOSED = 3;

    private final int daySize;
    private final byte[][] levels;
    private final boolean[][] shaded;
    private boolean modified;

    /**
     * @param daySize the number of slots of a day
     * @param levels the levels, <code>levels[week][day * daySize + slot]</code>
     * @param shaded the positions whose level differs between the selected objects, same indexes
     */
    public FrameValues(int daySize, byte[][] levels, boolean[][] shaded) {
        this.daySize = daySize;
        this.levels = levels;
        this.shaded = shaded;
    }

    public int getDaySize() {
        return daySize;
    }

    public byte getLevel(int week, int day, int slot) {
        return levels[week][day * daySize + slot];
    }

    /**
     * @param column <code>day * daySize + slot</code>
     */
    public void setLevel(int week, int column, byte level) {
        if (levels[week][column] != level) {
            levels[week][column] = level;
            modified = true;
        }
    }

    public boolean isModified() {
        return modified;
    }

    private int getWeekSize() {
        return levels[0].length;
    }

    private int getSize() {
        return levels.length * getWeekSize();
    }

    private byte getLevel(int position) {
        return levels[position / getWeekSize()][position % getWeekSize()];
    }

    private int getPosition(AdeDate date) {
        return date.getWeek() * getWeekSize() + date.getDay() * daySize + date.getHour();
    }

    public AdeDate getDate(int position) {
        int column = position % getWeekSize();
        return new AdeDate(position / getWeekSize(), column / daySize, column % daySize);
    }

    public boolean isShaded(int position) {
        return shaded[position / getWeekSize()][position % getWeekSize()];
    }

    private static boolean isUsed(byte level) {
        return level >= OPEN && level < CLOSED;
    }

    /**
     * @return the first position that is not closed, 0 if all are
     */
    public int getFirstUsedPosition() {
        for (int position = 0; position < getSize(); position++) {
            if (isUsed(getLevel(position))) {
                return position;
            }
        }
        return 0;
    }

    /**
     * @return the last position that is not closed, the last position if all are
     */
    public int getLastUsedPosition() {
        for (int position = getSize() - 1; position >= 0; position--) {
            if (isUsed(getLevel(position))) {
                return position;
            }
        }
        return getSize() - 1;
    }

    /**
     * Closes the positions before <code>start</code> and after <code>end</code>, and opens the
     * closed positions of the range that were outside the former one. Vacations are kept.
     */
    public void setRange(AdeDate start, AdeDate end) {
        int first = getFirstUsedPosition();
        int last = getLastUsedPosition();
        int startPosition = getPosition(start);
        int endPosition = getPosition(end);
        for (int position = 0; position < getSize(); position++) {
            int week = position / getWeekSize();
            int column = position % getWeekSize();
            byte level = levels[week][column];
            if (position < startPosition || position > endPosition) {
                if (isUsed(level)) {
                    setLevel(week, column, CLOSED);
                }
            } else if (CLOSED == level && (position < first || position > last)) {
                setLevel(week, column, OPEN);
            }
        }
    }
}
