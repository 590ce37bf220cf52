/*
 * Two users with the same first constructor argument, 5, are expected to be equal and to share a
 * hash code even though their other fields differ. Users with different first arguments must not
 * be equal, so contains must not find alice in a list holding only bob. Natural ordering follows
 * the name, putting "Alice" before "bob".
 */
package com.zalmelin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class InfoUserTest {
    @Test
    public void usersAreEqualByOidAndSortedByName() {
        final InfoUser bob = new InfoUser(5, 50, "bob", null);
        final InfoUser alice = new InfoUser(6, 60, "Alice", "alice@example.org");

        assertEquals(bob, new InfoUser(5, 51, "robert", null));
        assertEquals(bob.hashCode(), new InfoUser(5, 51, "robert", null).hashCode());
        assertFalse(bob.equals(alice));
        assertFalse(Arrays.asList(bob).contains(alice));

        final InfoUser[] users = {bob, alice};
        Arrays.sort(users);
        assertEquals(Arrays.asList(alice, bob), Arrays.asList(users));
    }
}
