/*
 * Checks that FieldLabels sort by label text regardless of case, giving City, email, Name, and
 * that they are equal by field alone whatever the text. Two labels with a null field are never
 * equal, not even to each other.
 */
package com.zalmelin.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FieldLabelTest {
    @Test
    public void labelsAreEqualByFieldAndSortedByText() {
        final List<FieldLabel> list = new ArrayList<FieldLabel>();
        list.add(new FieldLabel(Field.NAME, "Name"));
        list.add(new FieldLabel(Field.EMAIL, "email"));
        list.add(new FieldLabel(Field.CITY, "City"));
        Collections.sort(list);

        assertEquals("City", list.get(0).getLabel());
        assertEquals("email", list.get(1).getLabel());
        assertTrue(list.contains(new FieldLabel(Field.NAME, "another text")));
        assertFalse(new FieldLabel(null, "----").equals(new FieldLabel(null, "----")));
    }
}
