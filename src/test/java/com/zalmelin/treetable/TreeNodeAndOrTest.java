/*
 * Checks that TreeNodeAndOr views of the same NodeAnd are equal and have equal hash codes, that a
 * child view keeps its source and its parent, and that getIndex finds children by the node they
 * wrap.
 */
package com.zalmelin.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalmelin.struct.participants.NodeAnd;

import javax.swing.tree.TreeNode;

import org.junit.Test;

public class TreeNodeAndOrTest
{
    @Test
    public void viewsOfTheSameNodeAreEqualAndFindTheirIndex()
    {
        final NodeAnd root = new NodeAnd(1, 1);
        final NodeAnd first = new NodeAnd(2, 1);
        final NodeAnd second = new NodeAnd(3, 1);
        root.add(first);
        root.add(second);

        final TreeNodeAndOr view = new TreeNodeAndOr(root);
        final TreeNode child = view.getChildAt(1);

        assertEquals(child, view.getChildAt(1));
        assertEquals(child.hashCode(), view.getChildAt(1).hashCode());
        assertFalse(child.equals(view.getChildAt(0)));
        assertSame(second, ((TreeNodeAndOr) child).getSource());
        assertSame(view, child.getParent());
        assertNull(view.getParent());
        assertEquals(1, view.getIndex(new TreeNodeAndOr(second)));
        // The root's own view is not among its children, so getIndex gives -1.
        assertEquals(-1, view.getIndex(new TreeNodeAndOr(root)));
        assertEquals(2, view.getChildCount());
    }
}
