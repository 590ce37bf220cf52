package com.zalmelin.struct;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Level of a right granted on an object, from the lowest to the highest. The levels are compared with
 * <code>compareTo</code> (a higher level gives more) and stay unique after a trip through RMI.
 */
public final class AccessLevel implements Serializable, Comparable {
    private static final long serialVersionUID = 520L;

    private static final AccessLevel[] LEVELS = new AccessLevel[5];

    public static final AccessLevel NONE = new AccessLevel(0, "LevelNone");
    public static final AccessLevel READ = new AccessLevel(1, "LevelRead");
    public static final AccessLevel WORKFLOW = new AccessLevel(2, "LevelWorkflow");
    public static final AccessLevel USE = new AccessLevel(3, "LevelUse");
    public static final AccessLevel RW = new AccessLevel(4, "LevelWrite");

    private final int value;
    private final String keyword;

    private AccessLevel(final int value, final String keyword) {
        this.value = value;
        this.keyword = keyword;
        LEVELS[value] = this;
    }

    /**
     * @return the keyword key of the name of the level
     */
    public String getKeyword() {
        return keyword;
    }

    public int compareTo(final Object o) {
        return value - ((AccessLevel) o).value;
    }

    @Override
    public String toString() {
        return keyword;
    }

    private Object readResolve() throws ObjectStreamException {
        return LEVELS[value];
    }
}
