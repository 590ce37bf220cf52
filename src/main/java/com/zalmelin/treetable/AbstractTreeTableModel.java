package com.zalmelin.treetable;

import com.zalmelin.list.ModelColumns;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Base of the tree table models: the columns of ModelColumns and a tree of TreeNode from <code>root</code>.<br>
 * Subclasses give getChild, getChildCount, getValueAt(node, column) and getFolderType.
 */
public abstract class AbstractTreeTableModel extends ModelColumns implements TreeTableModel
{
    /** Root of the tree, usually not shown */
    protected TreeNode root;

    private final EventListenerList treeListeners = new EventListenerList();

    public AbstractTreeTableModel(TreeNode root)
    {
        super();
        this.root = root;
    }

    public Object getRoot()
    {
        return root;
    }

    public boolean isLeaf(Object node)
    {
        if (node instanceof TreeNode)
        {
            return ((TreeNode) node).isLeaf();
        }
        return 0 == getChildCount(node);
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        if (null != parent && null != child)
        {
            for (int i = 0, max = getChildCount(parent); i < max; i++)
            {
                if (child.equals(getChild(parent, i)))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue)
    {
        fireTreeChanged(new TreeModelEvent(this, path), false);
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        treeListeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        treeListeners.remove(TreeModelListener.class, l);
    }

    /**
     * The whole tree has changed: the views rebuild it from the root (their expanded paths are lost)
     */
    public void reload()
    {
        if (null != root)
        {
            fireTreeChanged(new TreeModelEvent(this, new Object[] { root }), true);
        }
    }

    private void fireTreeChanged(TreeModelEvent event, boolean structure)
    {
        final Object[] listeners = treeListeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == TreeModelListener.class)
            {
                if (structure)
                {
                    ((TreeModelListener) listeners[i + 1]).treeStructureChanged(event);
                }
                else
                {
                    ((TreeModelListener) listeners[i + 1]).treeNodesChanged(event);
                }
            }
        }
    }

    /**
     * Cells are read-only unless a model says otherwise
     */
    public boolean isCellEditable(Object node, int column)
    {
        return false;
    }

    /**
     * Called only for the cells isCellEditable accepts: models with editable cells override it
     */
    public void setValueAt(Object value, Object node, int column)
    {
    }
}
