package com.zalmelin.timetable;

/**
 * The axes of the timetable: X (columns, drawn left to right), Y (rows, drawn top to bottom),
 * and their crossing (the corner where the totals of the costs are drawn).
 */
public enum Axis {
    X,
    Y,
    INTERSECT
}
