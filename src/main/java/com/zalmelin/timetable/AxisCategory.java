package com.zalmelin.timetable;

/**
 * What an axis of the timetable is split by: resources, weeks, days, or the slots of a day (HOUR,
 * always the last category of its axis). NONE stands for no category.
 * <p>
 * The name of a constant is also the keyword of its label.
 */
public enum AxisCategory {
    NONE,
    ENTITY,
    WEEK,
    DAY,
    HOUR
}
