/*
 * Checks that TreeTableModelAdapter rows are the nodes the JTree shows, so its row count and
 * values follow expanding and collapsing.
 */
package com.zalmelin.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class TreeTableModelAdapterTest
{
    @Test
    public void rowsAreTheNodesShownByTheTree()
    {
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        final DefaultMutableTreeNode a = new DefaultMutableTreeNode("A");
        final DefaultMutableTreeNode a2 = new DefaultMutableTreeNode("A2");
        a.add(new DefaultMutableTreeNode("A1"));
        a.add(a2);
        root.add(a);
        root.add(new DefaultMutableTreeNode("B"));

        final JTree tree = new JTree(new SampleTreeTableModel(root, 0));
        // With the root hidden, only A and B show, which makes two rows.
        tree.setRootVisible(false);
        final TreeTableModelAdapter adapter = new TreeTableModelAdapter(tree);

        assertEquals(2, adapter.getColumnCount());
        assertEquals(JTree.class, adapter.getColumnClass(0));
        assertEquals(2, adapter.getRowCount());
        // Column 1 is not the tree column (0), so the sample model gives "B#1".
        assertEquals("B#1", adapter.getValueAt(1, 1));

        // Expanding A shows A, A1, A2 and B, which makes four rows; A2 is row 2 and B moves to row
        // 3.
        tree.expandRow(0);
        assertEquals(4, adapter.getRowCount());
        assertSame(a2, adapter.nodeForRow(2));
        assertEquals("A2#1", adapter.getValueAt(2, 1));
        assertEquals("B#1", adapter.getValueAt(3, 1));

        tree.collapseRow(0);
        assertEquals(2, adapter.getRowCount());
        assertEquals("B#1", adapter.getValueAt(1, 1));
    }
}
