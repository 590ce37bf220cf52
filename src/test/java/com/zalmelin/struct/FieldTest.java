/*
 * Checks the Field registry: case-insensitive lookup by name, label keys built from the name,
 * standard fields staying singletons through serialization, and dynamic fields built at run time.
 * roundTrip writes an object with Java serialization and reads back a new instance.
 */
package com.zalmelin.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalmelin.fields.StringField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import org.junit.Test;

public class FieldTest {
    private static Object roundTrip(final Object o) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void getByNameFindsTheStandardFieldsInAnyCase() {
        // "code_activity" finds CODE_ACTIVITY, so lookup ignores case; an unknown name and a null
        // name both give null.
        assertSame(Field.NAME, Field.getByName("NAME"));
        assertSame(Field.CODE_ACTIVITY, Field.getByName("code_activity"));
        assertNull(Field.getByName("NO_SUCH_FIELD"));
        assertNull(Field.getByName(null));

        // Every field that fields() yields is found again by its own name and none of them is
        // dynamic.
        for (final Iterator<Field> it = Field.fields(); it.hasNext();) {
            final Field field = it.next();
            assertSame(field, Field.getByName(field.getName()));
            assertFalse(field.isDynamic());
        }
    }

    @Test
    public void labelIsTheColumnKeyOfTheName() {
        // The label is "column." plus the name in camel case, so INFO_RESOURCE becomes
        // column.InfoResource.
        assertEquals("column.Name", Field.NAME.getLabel());
        assertEquals("column.InfoResource", Field.INFO_RESOURCE.getLabel());
        assertEquals("column.CodeActivity", Field.CODE_ACTIVITY.getLabel());
    }

    @Test
    public void standardFieldsStaySingletonsAfterSerialization() throws Exception {
        assertSame(Field.NAME, roundTrip(Field.NAME));
        assertSame(Field.PASSWORD, roundTrip(Field.PASSWORD));
    }

    @Test
    public void dynamicFieldsAreEqualByIdAndName() throws Exception {
        final Field cost = new Field(12, "COST_12", "Heating", StringField.class, 20);
        final Field copy = (Field) roundTrip(cost);

        assertTrue(copy.isDynamic());
        // The deserialized copy is a distinct object, yet it equals the original and has the same
        // hash code.
        assertNotSame(cost, copy);
        assertEquals(cost, copy);
        assertEquals(cost.hashCode(), copy.hashCode());
        // Changing the id and name to 13 breaks equality even though the label is the same. A
        // dynamic field given NAME's id and name is still not equal to the standard NAME.
        assertFalse(cost.equals(new Field(13, "COST_13", "Heating", StringField.class, 20)));
        assertFalse(Field.NAME.equals(new Field(Field.NAME.getId(), "NAME", "Name", StringField.class, 20)));
        assertEquals("Heating", copy.getLabel());
    }
}
