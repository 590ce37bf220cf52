/*
 * Checks that NsdInfo, SequenceInfo and ConsecutiveInfo instances obtained from get with equal
 * values are equal, so they work as map keys. The edit wrappers record changed fields as bit
 * flags.
 */
package com.zalmelin.struct.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NsdInfoTest {
    @Test
    public void definitionsWithTheSameValuesFindTheSameEntry() {
        Map<Object, String> radios = new HashMap<Object, String>();
        // The second key differs in its first value, so it takes its own entry, and a fresh get(1,
        // 0) still finds the first.
        radios.put(NsdInfo.get(1, 0), "same slot");
        radios.put(NsdInfo.get(0, 0), "different slot");
        assertEquals("same slot", radios.get(NsdInfo.get(1, 0)));
        assertEquals(SequenceInfo.get(0, 1, 2, 0, 1, true, false, true),
                SequenceInfo.get(0, 1, 2, 0, 1, true, false, true));
        // The three numbers match, but the boolean flags differ, so the two are not equal.
        assertNotEquals(ConsecutiveInfo.get(0, 1, 0, true, false, false),
                ConsecutiveInfo.get(0, 1, 0, false, true, false));
    }

    @Test
    public void changedFieldsAreBits() {
        // The mask 2 | 64 = 66 marks exactly bits 2 and 64, so 4 is unchanged; a mask of 0 marks
        // nothing.
        SequenceInfoEdit edit = new SequenceInfoEdit(SequenceInfo.get(0, 1, 2, 0, 1, true, false, true), 2 | 64);
        assertTrue(edit.isChanged(2));
        assertTrue(edit.isChanged(64));
        assertFalse(edit.isChanged(4));
        assertFalse(new NsdInfoEdit(NsdInfo.get(1, 2), 0).isChanged(1));
    }
}
