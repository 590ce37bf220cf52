/*
 * Checks that the access levels rank from NONE through READ, WORKFLOW and USE up to RW by
 * compareTo. It also checks that an AccessLevel and an Action come back as the very same constants
 * after Java serialization.
 */
package com.zalmelin.struct;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class AccessLevelTest {
    @Test
    public void levelsAreOrderedAndStaySingletons() throws Exception {
        assertTrue(AccessLevel.NONE.compareTo(AccessLevel.READ) < 0);
        assertTrue(AccessLevel.READ.compareTo(AccessLevel.WORKFLOW) < 0);
        assertTrue(AccessLevel.WORKFLOW.compareTo(AccessLevel.USE) < 0);
        assertTrue(AccessLevel.USE.compareTo(AccessLevel.RW) < 0);

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(AccessLevel.WORKFLOW);
        out.writeObject(Action.FILTER_EDIT);
        out.close();
        // The objects are read back in the order they were written, and assertSame fails unless
        // deserialization yields the existing constants rather than fresh copies.
        final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertSame(AccessLevel.WORKFLOW, in.readObject());
        assertSame(Action.FILTER_EDIT, in.readObject());
    }
}
