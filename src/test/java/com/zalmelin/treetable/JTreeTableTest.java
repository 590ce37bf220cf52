/*
 * Checks that the table and its tree column keep the same selection, which column holds the tree,
 * that expansion state can be cleared, that the model reports expansion only while it runs, and
 * that a press on the handle toggles the node.
 */
package com.zalmelin.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Test;

public class JTreeTableTest
{
    private DefaultMutableTreeNode root;
    private DefaultMutableTreeNode a;
    private DefaultMutableTreeNode a1;
    private DefaultMutableTreeNode b;

    @Before
    public void buildTree()
    {
        // root (hidden) : A (A1 (A11), A2), B
        root = new DefaultMutableTreeNode("root");
        a = new DefaultMutableTreeNode("A");
        a1 = new DefaultMutableTreeNode("A1");
        b = new DefaultMutableTreeNode("B");
        a1.add(new DefaultMutableTreeNode("A11"));
        a.add(a1);
        a.add(new DefaultMutableTreeNode("A2"));
        root.add(a);
        root.add(b);
    }

    @Test
    public void tableAndTreeSelectionsStayEqual()
    {
        // The root row is hidden, so rows start as A and B; the second argument is the index of
        // the tree column.
        final JTreeTable table = new JTreeTable(new SampleTreeTableModel(root, 0));
        table.getTree().expandRow(0);

        table.setRowSelectionInterval(0, 0);
        assertSame(a, table.getTree().getSelectionPath().getLastPathComponent());

        // After A is expanded, the rows are A, A1, A2, B, so row 3 is B.
        table.getTree().setSelectionPath(table.getTree().getPathForRow(3));
        assertEquals(3, table.getSelectedRow());
        assertSame(b, table.getTree().getSelectionPath().getLastPathComponent());

        // the rows move with a collapse: the table selection follows the node
        table.getTree().collapseRow(0);
        // Collapsing A moves B to row 1, and the table selection follows it to that row.
        assertEquals(1, table.getSelectedRow());
        assertEquals(1, table.getSelectedRowCount());
    }

    @Test
    public void treeColumnIsTheColumnOfClassJTree()
    {
        assertEquals(0, new JTreeTable(new SampleTreeTableModel(root, 0)).getTreeColumn());
        assertEquals(1, new JTreeTable(new SampleTreeTableModel(root, 1)).getTreeColumn());
    }

    @Test
    public void clearExpandStatesForgetsEveryExpandedNode()
    {
        final JTreeTable table = new JTreeTable(new SampleTreeTableModel(root, 0));
        table.getTree().expandRow(0);
        table.getTree().expandRow(1);
        // Expanding A and then A1 gives A, A1, A11, A2, B.
        assertEquals(5, table.getRowCount());

        table.clearExpandStates();
        assertEquals(2, table.getRowCount());

        // A1 is no more expanded with A
        table.getTree().expandRow(0);
        // A, A1, A2, B: A1 comes back collapsed.
        assertEquals(4, table.getRowCount());
    }

    @Test
    public void modelIsExpandingOnlyDuringAnExpansion()
    {
        final SampleTreeTableModel model = new SampleTreeTableModel(root, 0);
        final JTreeTable table = new JTreeTable(model);
        final boolean[] duringExpansion = new boolean[2];
        table.getTree().addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                // Both listeners run while the tree is changing, so the flag must be true in each.
                duringExpansion[0] = model.isExpanding();
            }
            public void treeCollapsed(TreeExpansionEvent event)
            {
                duringExpansion[1] = model.isExpanding();
            }
        });

        table.getTree().expandRow(0);
        table.getTree().collapseRow(0);
        assertTrue(duringExpansion[0]);
        assertTrue(duringExpansion[1]);
        // After the calls return, the model no longer reports an expansion.
        assertFalse(model.isExpanding());
    }

    @Test
    public void pressOnTheHandleTogglesTheNode()
    {
        final JTreeTable table = new JTreeTable(new SampleTreeTableModel(root, 0));
        table.setSize(300, 200);
        final java.awt.Rectangle cell = table.getCellRect(0, 0, false);
        // A press near the left edge of the first cell lands on the expand handle of A.
        final java.awt.event.MouseEvent press = new java.awt.event.MouseEvent(table,
            java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, cell.x + 2,
            cell.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1);

        // The press is used to toggle A instead of starting an edit, so editCellAt returns false
        // and A's two children show.
        assertFalse(table.editCellAt(0, 0, press));
        assertTrue(table.getTree().isExpanded(0));
        assertEquals(4, table.getRowCount());
    }
}
