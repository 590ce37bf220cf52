/*
 * Builds conflicts through a helper that varies only the type, the activity name and the warning
 * flag. A group whose conflict array is null or empty is expected to be empty. A group holding a
 * type 253 conflict matches CONFLICTS_CAN_FORCE_MOVE and not CONFLICTS_CANNOT_FORCE_MOVE. Natural
 * ordering puts type 3 before type 20, then breaks the tie between the two type 20 conflicts by
 * text, Art before Bio. A warning argument of 1 gives isWarning true, and 0 gives false.
 */
package com.zalmelin.javaengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.info.Info;
import com.zalmelin.struct.Conflicts;

import java.util.Arrays;

import org.junit.Test;

public class InfoConflictGroupTest {
    private static InfoConflict conflict(int type, String activity, int warning) {
        return new InfoConflict(type, new Info(activity, 1, -1, 1), null, null, null, null, null, null, null, null,
                null, null, -1, warning);
    }

    @Test
    public void groupTellsEmptinessAndConflictTypes() {
        InfoConflict cause = conflict(102, "Math", 0);
        assertTrue(new InfoConflictGroup(cause, null).isEmpty());
        assertTrue(new InfoConflictGroup(cause, new InfoConflict[0]).isEmpty());

        InfoConflictGroup locked = new InfoConflictGroup(cause, new InfoConflict[] { conflict(253, "Bio", 0) });
        assertFalse(locked.isEmpty());
        assertTrue(locked.containsOneOfConflicts(Conflicts.CONFLICTS_CAN_FORCE_MOVE));
        assertFalse(locked.containsOneOfConflicts(Conflicts.CONFLICTS_CANNOT_FORCE_MOVE));
    }

    @Test
    public void conflictsSortByTypeThenText() {
        InfoConflict b = conflict(20, "Bio", 0);
        InfoConflict a = conflict(20, "Art", 0);
        InfoConflict first = conflict(3, "Zoo", 1);
        InfoConflict[] conflicts = { b, first, a };
        Arrays.sort(conflicts);
        assertArrayEquals(new InfoConflict[] { first, a, b }, conflicts);
        assertTrue(first.isWarning());
        assertFalse(a.isWarning());
    }
}
