/*
 * Stand-in for the ADE timetabling server (see StandInServer): the time frames of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.info.Info;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.struct.selection.SelectionGrid;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.timeframes.StdTimeFrameInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * The time frames of a project (<tt>data.frames</tt>): for each week, day and slot of the calendar, a level (0 open,
 * 1 and 2 less wanted, 3 closed, 4 vacation slot, 5 vacation day), as the client's FrameValues hold them.
 * <p>
 * A day has {@link #daySize(WizardTFData)} slots (the client's <tt>RMICache.getNSlots()</tt>); a week has
 * WizardTFData.getNbDays() days. An absolute slot, as events are placed, is
 * <tt>(week * WizardTFData.getNbDays() + day) * daySize + slot</tt>.
 * <p>
 * The owners of a time frame are named by a key: the oid of a resource or an activity, or {@link #category(int)} for
 * a category of resources. An owner uses one of the standard grids (an id, {@link #DEFAULT} is the project's own one),
 * its own grid ({@link #SPECIFIC}) or, for a resource, the grid of its category ({@link #INHERITED}). Unless told
 * otherwise a resource inherits, and an activity and a category use {@link #DEFAULT}. The lunch time works the same
 * way with one standard lunch grid and duration, which a resource may replace with its own.
 * <ul>
 * <li>{@link #use(ProjectData, int)}, {@link #setUse(ProjectData, int, int)}: the grid an owner uses, or gives it one;</li>
 * <li>{@link #setSpecific(ProjectData, int[], FrameValues)}: the levels the client edited, as the owners' own grids;</li>
 * <li>{@link #level(ProjectData, int, int, int, int)}, {@link #isAvailable(ProjectData, int, int, int)}: the level of
 * a slot for an owner, and whether an event may use an owner from an absolute slot for a duration;</li>
 * <li>{@link #selection(ProjectData, int[], boolean, boolean)}: the SelectionGrid of ListLockable.getSelectionGrid;</li>
 * <li>{@link #conflicts(ProjectData, IntPredicate)}: the placed events now outside the time frame of an owner;</li>
 * <li>the lunch time: {@link #setLunchUse(int, boolean)}, {@link #setLunch(ProjectData, int[], FrameValues)},
 * {@link #setLunchDuration(int, int)}, {@link #lunchDuration(int)}; the key {@link #PROJECT} names the standard
 * lunch time.</li>
 * </ul>
 */
final class Frames implements Serializable {
    private static final long serialVersionUID = 1L;

    /** the project's standard grid, which is never removed */
    static final int DEFAULT = 1;

    /** an owner's own grid */
    static final int SPECIFIC = -1;

    /** a resource's use of the grid of its category */
    static final int INHERITED = -2;

    /** the key of the project's standard lunch time */
    static final int PROJECT = 0;

    private static final byte CLOSED = FrameValues.CLOSED;

    /** the standard grids: id (Integer) -> name, in the order of their creation */
    private final Map names = new LinkedHashMap();

    /** id of a standard grid, or key of an owner with its own grid (Integer) -> levels[week][day * daySize + slot] */
    private final Map standards = new HashMap();
    private final Map specifics = new HashMap();

    /** key of an owner (Integer) -> the grid it uses (Integer), when told */
    private final Map uses = new HashMap();

    /** key (Integer, PROJECT for the standard one) -> lunch levels, and -> lunch duration in slots */
    private final Map lunches = new HashMap();
    private final Map lunchDurations = new HashMap();

    private int lastGrid;

    Frames(final WizardTFData calendar) {
        create(calendar, "Default");
        lunches.put(Integer.valueOf(PROJECT), new byte[calendar.getWeekNames().length][WizardTFData.getNbDays()
                * daySize(calendar)]);
        lunchDurations.put(Integer.valueOf(PROJECT), Integer.valueOf(0));
    }

    /**
     * @return the number of slots of a day: the names of the calendar's slots less one, as the client counts them
     */
    static int daySize(final WizardTFData calendar) {
        return calendar.getSlotNames().length - 1;
    }

    /**
     * @return the key of a category (1 to 8) of resources
     */
    static int category(final int category) {
        return -category;
    }

    // ---- standard grids -------------------------------------------------------------------------

    StdTimeFrameInfo[] infos() {
        final List list = new ArrayList();
        for (final Iterator it = names.entrySet().iterator(); it.hasNext();) {
            final Map.Entry entry = (Map.Entry) it.next();
            list.add(new StdTimeFrameInfo(((Integer) entry.getKey()).intValue(), (String) entry.getValue()));
        }
        return (StdTimeFrameInfo[]) list.toArray(new StdTimeFrameInfo[list.size()]);
    }

    boolean isStandard(final int id) {
        return names.containsKey(Integer.valueOf(id));
    }

    String name(final int id) {
        return (String) names.get(Integer.valueOf(id));
    }

    /**
     * @return the id of a new standard grid, open on the weeks, days and slots the calendar uses, closed elsewhere
     */
    int create(final WizardTFData calendar, final String name) {
        final byte[][] levels = new byte[calendar.getWeekNames().length][WizardTFData.getNbDays() * daySize(calendar)];
        final int size = daySize(calendar);
        for (int week = 0; week < levels.length; week++) {
            for (int column = 0; column < levels[week].length; column++) {
                final int day = column / size;
                final int slot = column % size;
                final boolean open = week >= calendar.getFirstWeek() && week <= calendar.getLastWeek()
                        && day >= calendar.getFirstDay() && day <= calendar.getLastDay()
                        && slot >= calendar.getFirstSlot() && slot <= calendar.getLastSlot();
                levels[week][column] = open ? FrameValues.OPEN : CLOSED;
            }
        }
        return add(name, levels);
    }

    /**
     * @return the id of a new standard grid with these levels
     */
    int add(final String name, final byte[][] levels) {
        checkName(name, -1);
        final Integer id = Integer.valueOf(++lastGrid);
        names.put(id, name);
        standards.put(id, levels);
        return id.intValue();
    }

    /**
     * @return the id of the copy
     */
    int copy(final int id, final String name) {
        return add(name, copy(standard(id)));
    }

    void rename(final int id, final String name) {
        standard(id);
        checkName(name, id);
        names.put(Integer.valueOf(id), name);
    }

    /**
     * Removes a standard grid that no owner uses; the project's own one stays.
     *
     * @return whether it was removed
     */
    boolean remove(final int id) {
        if (DEFAULT == id || !isStandard(id) || uses.containsValue(Integer.valueOf(id))) {
            return false;
        }
        names.remove(Integer.valueOf(id));
        standards.remove(Integer.valueOf(id));
        return true;
    }

    private void checkName(final String name, final int id) {
        if (null == name || 0 == name.trim().length()) {
            throw new AdeError("MsgEmptyName", null);
        }
        for (final Iterator it = names.entrySet().iterator(); it.hasNext();) {
            final Map.Entry entry = (Map.Entry) it.next();
            if (name.equalsIgnoreCase((String) entry.getValue()) && id != ((Integer) entry.getKey()).intValue()) {
                throw new AdeError("MsgNameUsed", name);
            }
        }
    }

    private byte[][] standard(final int id) {
        final byte[][] levels = (byte[][]) standards.get(Integer.valueOf(id));
        if (null == levels) {
            throw new IllegalArgumentException("No standard time frame " + id);
        }
        return levels;
    }

    /**
     * Sets the levels of standard grids to the values the client edited (see {@link #apply}).
     */
    void setStandard(final int[] ids, final FrameValues values) {
        final byte[][][] grids = new byte[ids.length][][];
        for (int i = 0; i < ids.length; i++) {
            grids[i] = standard(ids[i]);
        }
        apply(grids, values);
    }

    /**
     * @return the standard grids of these ids as the client edits them together
     */
    SelectionGrid standardSelection(final int[] ids, final boolean canEdit) {
        final byte[][][] grids = new byte[ids.length][][];
        boolean theDefault = false;
        for (int i = 0; i < ids.length; i++) {
            grids[i] = standard(ids[i]);
            theDefault |= DEFAULT == ids[i];
        }
        return new SelectionGrid(canEdit, canEdit, canEdit, true, theDefault, true, false, false, 1 == ids.length,
                true, 0 == ids.length ? DEFAULT : ids[0], 0, values(grids));
    }

    // ---- the time frames of the owners ----------------------------------------------------------

    /**
     * @return the grid the owner uses: the id of a standard grid, SPECIFIC or INHERITED
     */
    int use(final ProjectData data, final int key) {
        final Integer use = (Integer) uses.get(Integer.valueOf(key));
        if (null != use) {
            return use.intValue();
        }
        return null != data.item(key, Resource.class) ? INHERITED : DEFAULT;
    }

    /**
     * Gives the owner a standard grid, its own grid (the levels it has now) or the grid of its category.
     */
    void setUse(final ProjectData data, final int key, final int use) {
        if (SPECIFIC == use) {
            specifics.put(Integer.valueOf(key), copy(levels(data, key)));
        } else if (INHERITED == use && null == data.item(key, Resource.class) || INHERITED != use && !isStandard(use)) {
            throw new IllegalArgumentException("No time frame " + use + " for " + key);
        } else {
            specifics.remove(Integer.valueOf(key));
        }
        uses.put(Integer.valueOf(key), Integer.valueOf(use));
    }

    /**
     * The owners get their own grids, with the values the client edited (see {@link #apply}).
     */
    void setSpecific(final ProjectData data, final int[] keys, final FrameValues values) {
        final byte[][][] grids = new byte[keys.length][][];
        for (int i = 0; i < keys.length; i++) {
            if (SPECIFIC != use(data, keys[i])) {
                setUse(data, keys[i], SPECIFIC);
            }
            grids[i] = (byte[][]) specifics.get(Integer.valueOf(keys[i]));
        }
        apply(grids, values);
    }

    /**
     * @return the levels the owner has, those of the grid it uses
     */
    byte[][] levels(final ProjectData data, final int key) {
        final int use = use(data, key);
        if (SPECIFIC == use) {
            return (byte[][]) specifics.get(Integer.valueOf(key));
        }
        if (INHERITED == use) {
            final Resource resource = data.item(key, Resource.class);
            return levels(data, null == resource ? DEFAULT : category(resource.category));
        }
        return standard(use);
    }

    /**
     * @return whether the owner has the levels of this standard grid (it uses it, or inherits it)
     */
    boolean uses(final ProjectData data, final int key, final int id) {
        return levels(data, key) == standards.get(Integer.valueOf(id));
    }

    /**
     * @return the level of the slot of the day of the week for the owner
     */
    byte level(final ProjectData data, final int key, final int week, final int day, final int slot) {
        return levels(data, key)[week][day * daySize(data.calendar) + slot];
    }

    /**
     * @return whether the owner is open (level 0 to 2) on each slot from the absolute slot on, for the duration
     */
    boolean isAvailable(final ProjectData data, final int key, final int absoluteSlot, final int duration) {
        final byte[][] levels = levels(data, key);
        final int size = daySize(data.calendar);
        final int week = WizardTFData.getNbDays() * size;
        for (int slot = absoluteSlot; slot < absoluteSlot + duration; slot++) {
            if (slot < 0 || slot / week >= levels.length || levels[slot / week][slot % week] >= CLOSED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param lunch the lunch times rather than the time frames
     * @param canEdit whether the user may change the owners
     * @return the time frames (or lunch times) of these owners as the client edits them together; for the lunch time
     *         of PROJECT, the standard one
     */
    SelectionGrid selection(final ProjectData data, final int[] keys, final boolean lunch, final boolean canEdit) {
        final byte[][][] grids = new byte[keys.length][][];
        final int first = 0 == keys.length ? DEFAULT : lunch ? lunchUse(keys[0]) : use(data, keys[0]);
        boolean allStandard = true;
        boolean allSpecific = true;
        boolean allInherited = true;
        boolean sameStandard = true;
        boolean sameDuration = true;
        for (int i = 0; i < keys.length; i++) {
            final int use = lunch ? lunchUse(keys[i]) : use(data, keys[i]);
            grids[i] = lunch ? lunchLevels(keys[i]) : levels(data, keys[i]);
            allStandard &= use > 0;
            allSpecific &= SPECIFIC == use;
            allInherited &= INHERITED == use;
            sameStandard &= use == first;
            sameDuration &= lunchDuration(keys[i]) == lunchDuration(keys[0]);
        }
        final boolean project = lunch && 1 == keys.length && PROJECT == keys[0];
        return new SelectionGrid(canEdit, canEdit, canEdit, project || !lunch && allStandard && sameStandard
                && DEFAULT != first,
                !lunch && allStandard && sameStandard && DEFAULT == first, allStandard, allSpecific, allInherited,
                sameStandard, sameDuration, first, 0 == keys.length ? 0 : lunchDuration(keys[0]), values(grids));
    }

    /**
     * @param owner whether an event's owner (its activity or one of its resources) is concerned by the change
     * @return a conflict (201) for each slot of a placed event outside the time frame of a concerned owner
     */
    InfoConflictGroup conflicts(final ProjectData data, final IntPredicate owner) {
        final List conflicts = new ArrayList();
        for (final Event event : data.items(Event.class)) {
            if (!event.isPlaced()) {
                continue;
            }
            final int[] owners = new int[event.resources.length + 1];
            owners[0] = event.activity;
            System.arraycopy(event.resources, 0, owners, 1, event.resources.length);
            for (final int key : owners) {
                final Item item = data.item(key);
                if (null == item || !owner.test(key) || isAvailable(data, key, event.slot, event.duration)) {
                    continue;
                }
                final Item activity = data.item(event.activity);
                conflicts.add(new InfoConflict(201, info(activity), info(event), item instanceof Resource ? info(item)
                        : null, null, null, null, null, null, Placement.date(data, event.slot),
                        Placement.time(data, event.slot), null, -1, -1));
            }
        }
        return new InfoConflictGroup(null, (InfoConflict[]) conflicts.toArray(new InfoConflict[conflicts.size()]));
    }

    private static Info info(final Item item) {
        return null == item ? null : new Info(item.name(), item.oid, item instanceof Resource ? ((Resource) item)
                .category : 0, item.oid);
    }

    // ---- lunch times ----------------------------------------------------------------------------

    /**
     * @return DEFAULT for the standard lunch time, SPECIFIC for an owner's own one
     */
    int lunchUse(final int key) {
        return lunches.containsKey(Integer.valueOf(key)) && PROJECT != key ? SPECIFIC : DEFAULT;
    }

    /**
     * Gives a resource its own lunch time (the standard one's levels and duration), or back the standard one.
     */
    void setLunchUse(final int key, final boolean specific) {
        if (specific && SPECIFIC != lunchUse(key)) {
            lunches.put(Integer.valueOf(key), copy(lunchLevels(key)));
            lunchDurations.put(Integer.valueOf(key), Integer.valueOf(lunchDuration(key)));
        } else if (!specific && PROJECT != key) {
            lunches.remove(Integer.valueOf(key));
            lunchDurations.remove(Integer.valueOf(key));
        }
    }

    byte[][] lunchLevels(final int key) {
        final byte[][] levels = (byte[][]) lunches.get(Integer.valueOf(key));
        return null == levels ? (byte[][]) lunches.get(Integer.valueOf(PROJECT)) : levels;
    }

    /**
     * @return the length of the lunch, in slots
     */
    int lunchDuration(final int key) {
        final Integer duration = (Integer) lunchDurations.get(Integer.valueOf(key));
        return null == duration ? lunchDuration(PROJECT) : duration.intValue();
    }

    /**
     * The owners (or the project, PROJECT) get the lunch levels the client edited (see {@link #apply}).
     */
    void setLunch(final ProjectData data, final int[] keys, final FrameValues values) {
        final byte[][][] grids = new byte[keys.length][][];
        for (int i = 0; i < keys.length; i++) {
            setLunchUse(keys[i], true);
            grids[i] = lunchLevels(keys[i]);
        }
        apply(grids, values);
    }

    void setLunchDuration(final int key, final int duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("A lunch lasts 0 slots or more");
        }
        setLunchUse(key, true);
        lunchDurations.put(Integer.valueOf(key), Integer.valueOf(duration));
    }

    // ---- the levels and the client's values -----------------------------------------------------

    /**
     * @return the levels of the grids as one FrameValues: where they differ, the highest level, shaded
     */
    private static FrameValues values(final byte[][][] grids) {
        if (0 == grids.length) {
            return null;
        }
        final byte[][] levels = copy(grids[0]);
        final boolean[][] shaded = new boolean[levels.length][levels[0].length];
        for (int i = 1; i < grids.length; i++) {
            for (int week = 0; week < levels.length; week++) {
                for (int column = 0; column < levels[week].length; column++) {
                    if (grids[i][week][column] != levels[week][column]) {
                        shaded[week][column] = true;
                        levels[week][column] = (byte) Math.max(levels[week][column], grids[i][week][column]);
                    }
                }
            }
        }
        return new FrameValues(levels[0].length / WizardTFData.getNbDays(), levels, shaded);
    }

    /**
     * Writes the values the client edited into the grids: every position, except a shaded one the client left as
     * it was shown, where each grid keeps its own level.
     */
    private static void apply(final byte[][][] grids, final FrameValues values) {
        final FrameValues shown = values(grids);
        if (null == shown || null == values) {
            return;
        }
        final int size = shown.getDaySize();
        for (int week = 0; week < grids[0].length; week++) {
            for (int column = 0; column < grids[0][week].length; column++) {
                final byte level = values.getLevel(week, column / size, column % size);
                final boolean shaded = shown.isShaded(week * grids[0][week].length + column);
                if (!shaded || level != shown.getLevel(week, column / size, column % size)) {
                    for (final byte[][] grid : grids) {
                        grid[week][column] = level;
                    }
                }
            }
        }
    }

    static byte[][] copy(final byte[][] levels) {
        final byte[][] copy = new byte[levels.length][];
        for (int i = 0; i < levels.length; i++) {
            copy[i] = levels[i].clone();
        }
        return copy;
    }

    /**
     * Fits every grid to a new calendar: a slot takes the level the former calendar had at its start time.
     */
    void resize(final WizardTFData before, final WizardTFData after) {
        final int from = daySize(before);
        final int to = daySize(after);
        if (from == to && before.getGranularity() == after.getGranularity()) {
            return;
        }
        for (final Map map : new Map[] {standards, specifics, lunches}) {
            for (final Iterator it = map.entrySet().iterator(); it.hasNext();) {
                final Map.Entry entry = (Map.Entry) it.next();
                final byte[][] levels = (byte[][]) entry.getValue();
                final byte[][] resized = new byte[levels.length][WizardTFData.getNbDays() * to];
                for (int week = 0; week < levels.length; week++) {
                    for (int column = 0; column < resized[week].length; column++) {
                        final int slot = column % to * after.getGranularity() / before.getGranularity();
                        resized[week][column] = slot < from ? levels[week][column / to * from + slot] : CLOSED;
                    }
                }
                entry.setValue(resized);
            }
        }
    }
}
