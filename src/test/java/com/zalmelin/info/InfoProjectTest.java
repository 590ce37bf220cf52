/*
 * Builds three projects through a helper that varies only the id, the name and the connected
 * count, then sorts them with getComparator on three columns. By name the expected order is Alpha,
 * beta, gamma, so the comparison ignores case. By ID with false the order is 3, 2, 1, which is
 * descending. By connected count it is 0, 1, 2. get is expected to return column values boxed, and
 * null for PATH.
 */
package com.zalmelin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalmelin.struct.Field;

import java.util.Arrays;

import org.junit.Test;

public class InfoProjectTest {
    /**
     * Every boolean flag passed here is true, which is why get(LOADED) is expected to return
     * Boolean.TRUE.
     */
    private static InfoProject project(final int id, final String name, final int nbConnected) {
        return new InfoProject(null, id, name, 1, nbConnected, true, "profile", "owner", "uid" + id, true, true,
                true, true, true, true);
    }

    @Test
    public void projectsSortOnTheValueOfAColumn() {
        final InfoProject a = project(3, "beta", 0);
        final InfoProject b = project(1, "Alpha", 2);
        final InfoProject c = project(2, "gamma", 1);
        final InfoProject[] projects = {a, b, c};

        Arrays.sort(projects, InfoProject.getComparator(Field.NAME, true));
        assertEquals(Arrays.asList(b, a, c), Arrays.asList(projects));

        Arrays.sort(projects, InfoProject.getComparator(Field.ID, false));
        assertEquals(Arrays.asList(a, c, b), Arrays.asList(projects));

        Arrays.sort(projects, InfoProject.getComparator(Field.NB_CONNECTED, true));
        assertEquals(Arrays.asList(a, c, b), Arrays.asList(projects));

        assertEquals(Integer.valueOf(2), b.get(Field.NB_CONNECTED));
        assertEquals(Boolean.TRUE, b.get(Field.LOADED));
        assertNull(b.get(Field.PATH));
    }
}
