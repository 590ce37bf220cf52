package com.zalmelin.info;

import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;

import java.util.Comparator;

/**
 * The setup time between the selected resources and a crossed entity. The times are counted in slots, the
 * units only say how to show them. When several resources are selected, the "all" flags tell whether they
 * all have this setup time and whether they agree on each value.
 */
public class InfoSetupTime extends InfoCrossedObject {

    private static final long serialVersionUID = 1L;

    private final boolean allHave;

    private final int beforeUnit;

    private final int beforeValue;

    private final boolean allSameBeforeUnit;

    private final boolean allSameBeforeValue;

    private final int afterUnit;

    private final int afterValue;

    private final boolean allSameAfterUnit;

    private final boolean allSameAfterValue;

    private final boolean duringState;

    public InfoSetupTime(final Entity entity, final String name, final String path, final boolean editable,
            final boolean allHave, final int beforeUnit, final int beforeValue, final boolean allSameBeforeUnit,
            final boolean allSameBeforeValue, final int afterUnit, final int afterValue, final boolean allSameAfterUnit,
            final boolean allSameAfterValue, final boolean duringState) {
        super(entity, name, path, editable);
        this.allHave = allHave;
        this.beforeUnit = beforeUnit;
        this.beforeValue = beforeValue;
        this.allSameBeforeUnit = allSameBeforeUnit;
        this.allSameBeforeValue = allSameBeforeValue;
        this.afterUnit = afterUnit;
        this.afterValue = afterValue;
        this.allSameAfterUnit = allSameAfterUnit;
        this.allSameAfterValue = allSameAfterValue;
        this.duringState = duringState;
    }

    /**
     * A setup time for all the selected resources.
     *
     * @param sameBefore {same unit, same value} for the time before, or null when all agree
     * @param sameAfter  {same unit, same value} for the time after, or null when all agree
     */
    public InfoSetupTime(final Entity entity, final String name, final String path, final int beforeUnit,
            final int afterUnit, final int beforeValue, final int afterValue, final boolean duringState,
            final boolean[] sameBefore, final boolean[] sameAfter, final boolean editable) {
        this(entity, name, path, editable, true, beforeUnit, beforeValue, null == sameBefore || sameBefore[0],
                null == sameBefore || sameBefore[1], afterUnit, afterValue, null == sameAfter || sameAfter[0],
                null == sameAfter || sameAfter[1], duringState);
    }

    /**
     * Sorts setup times on a column of the setup times panel: name, path, time before, time after or "during".
     */
    public static Comparator getComparator(final Identifier id, final Field field, final boolean ascend) {
        return new Comparator() {
            public int compare(final Object o1, final Object o2) {
                final int result = Values.compare(value((InfoSetupTime) o1, field), value((InfoSetupTime) o2, field));
                return ascend ? result : -result;
            }
        };
    }

    private static Object value(final InfoSetupTime info, final Field field) {
        if (Field.BEFORE == field) {
            return Integer.valueOf(info.getBeforeValue());
        }
        if (Field.AFTER == field) {
            return Integer.valueOf(info.getAfterValue());
        }
        if (Field.DURING == field) {
            return Boolean.valueOf(info.getDuringState());
        }
        if (Field.PATH == field) {
            return info.getPath();
        }
        return info.getName();
    }

    public boolean isAllHave() {
        return allHave;
    }

    public int getBeforeUnit() {
        return beforeUnit;
    }

    public int getBeforeValue() {
        return beforeValue;
    }

    public boolean isAllSameBeforeUnit() {
        return allSameBeforeUnit;
    }

    public boolean isAllSameBeforeValue() {
        return allSameBeforeValue;
    }

    public int getAfterUnit() {
        return afterUnit;
    }

    public int getAfterValue() {
        return afterValue;
    }

    public boolean isAllSameAfterUnit() {
        return allSameAfterUnit;
    }

    public boolean isAllSameAfterValue() {
        return allSameAfterValue;
    }

    public boolean getDuringState() {
        return duringState;
    }
}
