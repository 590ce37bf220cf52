/*
 * Checks three things about Operators. Operators.test applies a numbered string operator to a text
 * and a reference. getOperatorFamily puts fields into families and gives -1 to a field that takes
 * no condition. getOnlyWithoutNoneFamily drops those -1 fields and keeps the order of the rest. A
 * last test checks how DFilter turns a boolean condition and a string condition into display text.
 */
package com.zalmelin.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.struct.Field;

import org.junit.Test;

public class OperatorsTest {
    @Test
    public void stringOperatorsCompareTheTextWithTheReference() {
        // Operator 0 accepts "them", which lies inside "mathematics", and refuses "bio". Operator
        // 1 accepts only an exact match. On these inputs operator 2 gives the opposite answer to
        // operator 0.
        assertTrue(Operators.test(0, "mathematics", "them"));
        assertFalse(Operators.test(0, "mathematics", "bio"));
        assertTrue(Operators.test(1, "math", "math"));
        assertFalse(Operators.test(1, "mathematics", "math"));
        assertTrue(Operators.test(2, "mathematics", "bio"));
        assertFalse(Operators.test(2, "mathematics", "them"));
        // Operator 4 accepts the prefix "math" and refuses the inner "them", while operator 5 does
        // the reverse on the same two references.
        assertTrue(Operators.test(3, "mathematics", "math"));
        assertTrue(Operators.test(4, "mathematics", "math"));
        assertFalse(Operators.test(4, "mathematics", "them"));
        assertTrue(Operators.test(5, "mathematics", "them"));
        assertFalse(Operators.test(5, "mathematics", "math"));
    }

    @Test
    public void theFamilyFollowsTheKindOfTheField() {
        assertEquals(0, Operators.getOperatorFamily(Field.NAME));
        assertEquals(1, Operators.getOperatorFamily(Field.ID));
        assertEquals(1, Operators.getOperatorFamily(Field.FIRST_HOUR_FREE));
        assertEquals(2, Operators.getOperatorFamily(Field.IS_STUDENT));
        assertEquals(3, Operators.getOperatorFamily(Field.DATE));
        assertEquals(3, Operators.getOperatorFamily(Field.BEGIN));
        // COLOR gets -1 here, and the next assertion expects it to be dropped from the array while
        // NAME and IS_STUDENT keep their relative order.
        assertEquals(-1, Operators.getOperatorFamily(Field.COLOR));
        assertArrayEquals(new Field[] { Field.NAME, Field.IS_STUDENT },
                Operators.getOnlyWithoutNoneFamily(new Field[] { Field.NAME, Field.COLOR, Field.IS_STUDENT }));
    }

    @Test
    public void aBooleanConditionShowsNoValue() {
        // The boolean filter is built with the constructor that takes no value, and its display
        // text is expected to be empty. The string filter is expected to return its reference text
        // unchanged.
        assertEquals("", new DFilter(Field.IS_STUDENT, 2, 0, false).getStringValue(Field.IS_STUDENT));
        assertEquals("Smith", new DFilter(Field.NAME, 0, 4, "Smith", true).getStringValue(Field.NAME));
    }
}
