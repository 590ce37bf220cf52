/*
 * Checks the participant tree of NodeAnd and NodeOr groups holding NodeOrEntity leaves: adding and
 * removing children keeps their parent links. It also checks the type codes and flags that
 * distinguish the node kinds.
 */
package com.zalmelin.struct.participants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NodeGroupTest {
    private static NodeOrEntity resource(int oid, String name) {
        // The oid is also the second id, and every other argument is fixed.
        return new NodeOrEntity(oid, null, oid, name, "", 2, 1, 1.0, true, "", new String[0], false, false, true);
    }

    @Test
    public void addingAndRemovingChildrenMovesTheirParent() {
        NodeAnd root = new NodeAnd(0, 1);
        NodeOr or = new NodeOr(4, 1, 2, false, true, true);
        NodeOrEntity smith = resource(10, "Smith");
        NodeOrEntity jones = resource(11, "Jones");
        root.add(smith);
        root.add(or);
        or.add(jones);

        // Children keep their add order, so or, added second, sits at index 1.
        assertEquals(2, root.getChildCount());
        assertSame(or, root.getChildAt(1));
        assertSame(root, smith.getParent());
        // jones hangs under the or group, whose type code is 2.
        assertSame(or, jones.getAndOrParent());
        assertEquals(2, jones.getParent().getType());

        // Moving jones to root empties or. Removing or clears its parent, and root keeps smith and
        // jones.
        or.remove(jones);
        root.add(jones);
        assertEquals(0, or.getChildCount());
        assertSame(root, jones.getParent());
        root.remove(or);
        assertNull(or.getParent());
        assertEquals(2, root.getChildCount());
    }

    @Test
    public void kindsOfNodes() {
        // The virtual node is a NodeOr with type 2 and is not a leaf even though it has no
        // children.
        NodeOr virtual = NodeOr.createVirtualNode();
        assertTrue(virtual.isVirtual());
        assertEquals(2, virtual.getType());
        assertFalse(new NodeOr(1, 1, -1, false, false, true).isVirtual());
        // Only the NodeOr built with a true fifth argument is a workflow OR; the NodeAnd here is
        // not.
        assertTrue(new NodeOr(1, 1, -1, false, true, true).isWorkflowOR());
        assertFalse(new NodeAnd(1, 1, true, true).isWorkflowOR());

        NodeOrEntity smith = resource(10, "Smith");
        assertTrue(smith.isLeaf());
        assertFalse(virtual.isLeaf());
        assertEquals(3, smith.getType());
        assertEquals("Smith", smith.toString());
        // A cost multiplier reads 1.0 for an index until one is set.
        assertEquals(1.0, smith.getCostMultiplier(7), 0.0);
        smith.setCostMultiplier(7, 2.5);
        assertEquals(2.5, smith.getCostMultiplier(7), 0.0);
    }
}
