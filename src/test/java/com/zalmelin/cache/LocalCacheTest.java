/*
 * Checks that LocalCache keeps values, including locally set ones, while the remote version stays
 * the same, and drops them all when it changes. It does so without reloading them from the remote.
 */
package com.zalmelin.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmelin.struct.Field;

import org.junit.Test;

public class LocalCacheTest {

    /** A server cache whose values are "name of oid v<version>". */
    private static final class Remote implements RemoteCache {
        /**
         * Values embed the version, so a value from before a version change would show. reads
         * counts getValues calls.
         */
        long version = 3;
        int reads;

        public long getVersion() {
            return version;
        }

        public Object[][] getValues(int[] oids, Field[] fields) {
            reads++;
            final Object[][] values = new Object[oids.length][fields.length];
            for (int i = 0; i < oids.length; i++) {
                for (int j = 0; j < fields.length; j++) {
                    values[i][j] = fields[j].getName() + " of " + oids[i] + " v" + version;
                }
            }
            return values;
        }
    }

    @Test
    public void valuesAreDroppedOnlyWhenTheServerChanged() {
        final Remote remote = new Remote();
        final LocalCache cache = new LocalCache(remote);

        assertNull(cache.get(Field.NAME, 5));
        // Both oids and both fields are loaded in a single getValues call.
        cache.refresh(new int[] { 5, 6 }, new Field[] { Field.NAME, Field.EMAIL });
        assertEquals("NAME of 5 v3", cache.get(Field.NAME, 5));
        assertEquals("EMAIL of 6 v3", cache.get(Field.EMAIL, 6));

        // The remote is still at version 3, so refresh reports no change and the values survive.
        assertFalse(cache.refresh());
        assertEquals("NAME of 5 v3", cache.get(Field.NAME, 5));

        cache.set(Field.NAME, "typed", 5);
        assertEquals("typed", cache.get(Field.NAME, 5));

        // The version change makes refresh return true and clear every value, the set one too. No
        // reload follows, so reads stays 1.
        remote.version = 4;
        assertTrue(cache.refresh());
        assertNull(cache.get(Field.NAME, 5));
        assertFalse(cache.refresh());
        assertEquals(1, remote.reads);

        // A cache with no remote reports no change.
        assertFalse(new LocalCache(null).refresh());
    }
}
