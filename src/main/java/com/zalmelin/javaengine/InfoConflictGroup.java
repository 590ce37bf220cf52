package com.zalmelin.javaengine;

import java.io.Serializable;

/**
 * The conflicts an operation makes, with the conflict that describes the operation (its cause).
 */
public class InfoConflictGroup implements Serializable {
    private static final long serialVersionUID = 520L;

    private final InfoConflict cause;
    private final InfoConflict[] conflicts;

    public InfoConflictGroup(InfoConflict cause, InfoConflict[] conflicts) {
        this.cause = cause;
        this.conflicts = conflicts;
    }

    public InfoConflict getInfoConflictCause() {
        return cause;
    }

    public InfoConflict[] getInfoConflicts() {
        return conflicts;
    }

    /**
     * @return <code>true</code> if there is no conflict
     */
    public boolean isEmpty() {
        return null == conflicts || 0 == conflicts.length;
    }

    /**
     * @param types conflict types
     * @return <code>true</code> if one of the conflicts is of one of the types
     */
    public boolean containsOneOfConflicts(int[] types) {
        if (null != conflicts) {
            for (int i = 0; i < conflicts.length; i++) {
                for (int j = 0; j < types.length; j++) {
                    if (null != conflicts[i] && conflicts[i].getType() == types[j]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
