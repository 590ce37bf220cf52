/*
 * Identifier compares by value: equal constructor arguments give equal objects with equal hash
 * codes. Changing the first, second or third argument breaks equality, and equals(null) returns
 * false without throwing.
 */
package com.zalmelin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class IdentifierTest {
    @Test
    public void tokensAreEqualByValue() {
        final Identifier id = new Identifier(3, 1, "root", true);

        assertEquals(id, new Identifier(3, 1, "root", true));
        assertEquals(id.hashCode(), new Identifier(3, 1, "root", true).hashCode());
        assertFalse(id.equals(new Identifier(4, 1, "root", true)));
        assertFalse(id.equals(new Identifier(3, 2, "root", true)));
        assertFalse(id.equals(new Identifier(3, 1, "admin", true)));
        assertFalse(id.equals(null));
    }
}
