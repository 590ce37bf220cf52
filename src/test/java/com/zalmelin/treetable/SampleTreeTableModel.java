/*
 * Serves a TreeNode hierarchy as a two-column tree table for the tests. Child lookups go straight
 * to the TreeNode, the tree column gives the node itself and reports JTree.class, and the other
 * column gives the node's text followed by "#" and the column index. The row, folder, field and
 * sort members return fixed values or do nothing, and the expanding flag is only stored and read
 * back.
 */
package com.zalmelin.treetable;

import com.zalmelin.struct.Field;
import com.zalmelin.tree.ExpandingTreeModel;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * Tree table model over TreeNodes for the tests: column <code>treeColumn</code> is the tree, the other column gives
 * "name#column".
 */
final class SampleTreeTableModel extends AbstractTreeTableModel implements ExpandingTreeModel
{
    private final int treeColumn;
    private boolean expanding;

    SampleTreeTableModel(TreeNode root, int treeColumn)
    {
        super(root);
        this.treeColumn = treeColumn;
    }

    public Object getChild(Object parent, int index)
    {
        return ((TreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent)
    {
        return ((TreeNode) parent).getChildCount();
    }

    public Object getValueAt(Object node, int column)
    {
        // With treeColumn 0, node "B" gives "B#1" in column 1 and the node itself in column 0.
        return (treeColumn == column) ? node : node + "#" + column;
    }

    public int getColumnCount()
    {
        return 2;
    }

    public String getColumnName(int column)
    {
        return "c" + column;
    }

    public Class getColumnClass(int column)
    {
        return (treeColumn == column) ? JTree.class : String.class;
    }

    public int getFolderType()
    {
        return -1;
    }

    public int getRowCount()
    {
        return 0;
    }

    public Object getValueAt(int row, Field field)
    {
        return null;
    }

    public void sort(Field field, boolean ascend)
    {
    }

    public boolean isExpanding()
    {
        return expanding;
    }

    public void setIsExpanding(boolean isExpanding)
    {
        expanding = isExpanding;
    }
}
