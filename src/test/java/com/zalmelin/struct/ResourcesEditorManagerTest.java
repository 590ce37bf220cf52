/*
 * Checks ResourcesEditorManager on a tree whose OR group must be filled with a quantity of 2 from
 * a (1), b (1) and c (2), over two dates. On monday a already holds 1, and tuesday starts empty.
 * setUp rebuilds the tree and both dates before each test, because setCurrentQuantity and
 * resetValues change them.
 */
package com.zalmelin.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalmelin.struct.participants.NodeAnd;
import com.zalmelin.struct.participants.NodeOr;
import com.zalmelin.struct.participants.NodeOrEntity;

import org.junit.Before;
import org.junit.Test;

public class ResourcesEditorManagerTest {
    private NodeOr group;
    private NodeOrEntity a;
    private NodeOrEntity b;
    private NodeOrEntity c;
    private DateQuantity monday;
    private DateQuantity tuesday;
    private ResourcesEditorManager manager;

    /**
     * Builds a leaf resource whose oid is also its second id and its name suffix; only the
     * quantity varies.
     */
    private static NodeOrEntity resource(final int oid, final int quantity) {
        return new NodeOrEntity(oid, null, oid, "r" + oid, "", 1, quantity, 1.0, false, null, null, false, false,
                true);
    }

    @Before
    public void setUp() {
        // choose 2 among a (1), b (1) and c (2)
        final NodeAnd root = new NodeAnd(0, 1);
        group = new NodeOr(1, 2, 1, false, false, true);
        a = resource(100, 1);
        b = resource(101, 1);
        c = resource(102, 2);
        group.add(a);
        group.add(b);
        group.add(c);
        root.add(group);

        // monday's ResourceAffect gives oid 100, which is a, a quantity of 1; tuesday has no
        // ResourceAffect.
        monday = new DateQuantity(null, 0, 0, "monday", 16, 2, false, false,
                new ResourceAffect[] { new ResourceAffect(null, 100, 1) });
        tuesday = new DateQuantity(null, 0, 1, "tuesday", 16, 2, false, false, new ResourceAffect[0]);
        manager = new ResourcesEditorManager(root, new DateQuantity[] { monday, tuesday }, null);
    }

    @Test
    public void aGroupIsFilledWhenItsResourcesAddUpToItsQuantity() {
        // On monday, a's 1 counts toward the group, making 1 of 2, so that date is not yet fine.
        assertEquals(1, manager.getQuantity(monday, a));
        assertEquals(1, manager.getQuantity(monday, group));
        assertFalse(manager.isNodesOk(monday));

        // what is left in the group bounds each resource
        assertEquals(1, manager.getMaxQuantityFor(c, monday));
        assertEquals(2, manager.getMaxQuantityFor(c, tuesday));
        assertEquals(1, manager.getMaxQuantityFor(a, monday));

        // With the last argument false, b is set on monday only. That fills the group (1 + 1 = 2)
        // and leaves c 0 there, but tuesday is still empty, so the whole set and the group across
        // all dates fail.
        manager.setCurrentQuantity(monday, b, 1, false);
        assertTrue(manager.isNodesOk(monday));
        assertEquals(0, manager.getMaxQuantityFor(c, monday));
        assertFalse(manager.isNodesOk());
        assertFalse(manager.isOrNodeOkForAll(group));

        // Giving c 2 on tuesday fills that date too. The quantity is written into tuesday's first
        // ResourceAffect.
        manager.setCurrentQuantity(tuesday, c, 2, false);
        assertTrue(manager.isNodesOk());
        assertEquals(2, tuesday.getResourceAffect()[0].getSelectedQuantity());
    }

    @Test
    public void linkedQuantitiesApplyToEveryDateAndResetPutsBackTheReadOnes() {
        // a is 1 on monday and 0 on tuesday, so it has no single global value and gets
        // Integer.MIN_VALUE. c is 0 on both dates, and its global free is 1, limited by monday's
        // remaining group room.
        assertEquals(Integer.MIN_VALUE, manager.getGlobalUsedFor(a));
        assertEquals(0, manager.getGlobalUsedFor(c));
        assertEquals(1, manager.getGlobalFreeFor(c, true));

        // With the last argument true, b is set on both dates, so its global use is 1 and both
        // dates count as modified.
        manager.setCurrentQuantity(monday, b, 1, true);
        assertEquals(1, manager.getGlobalUsedFor(b));
        assertTrue(manager.isResourcesModified(monday));
        assertTrue(manager.isResourcesModified(tuesday));

        // resetValues puts back the quantities read at construction: a returns to 1 and b to 0 on
        // monday.
        manager.resetValues();
        assertFalse(manager.isResourcesModified(monday));
        assertFalse(manager.isResourcesModified(tuesday));
        assertEquals(1, manager.getQuantity(monday, a));
        assertEquals(0, manager.getQuantity(monday, b));
    }

    @Test
    public void lookingAtARequestShowsOnlyTheDatesWithResources() {
        // In false mode only monday, which has a resource, is shown; in true mode both dates are.
        manager.setDisplayableDateQuantityMode(false);
        assertEquals(1, manager.getDisplayableDateQuantityCount());
        assertSame(monday, manager.getDisplayableDateQuantity(0));

        manager.setDisplayableDateQuantityMode(true);
        assertEquals(2, manager.getDisplayableDateQuantityCount());
    }
}
