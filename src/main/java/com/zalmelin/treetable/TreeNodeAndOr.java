package com.zalmelin.treetable;

import com.zalmelin.struct.participants.NodeAndOr;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * TreeNode view of a node of the and/or tree of participants, for the JTree of a tree table.<br>
 * Two views of the same node are equal, so the paths and the values keyed by node stay valid
 * when the children views are built again.
 */
public final class TreeNodeAndOr implements TreeNode
{
    private final NodeAndOr source;
    private final TreeNodeAndOr parent;

    public TreeNodeAndOr(NodeAndOr source)
    {
        this(source, null);
    }

    private TreeNodeAndOr(NodeAndOr source, TreeNodeAndOr parent)
    {
        this.source = source;
        this.parent = parent;
    }

    public NodeAndOr getSource()
    {
        return source;
    }

    public TreeNode getChildAt(int childIndex)
    {
        return new TreeNodeAndOr(source.getChildAt(childIndex), this);
    }

    public int getChildCount()
    {
        return source.getChildCount();
    }

    public TreeNode getParent()
    {
        return parent;
    }

    public int getIndex(TreeNode node)
    {
        if (node instanceof TreeNodeAndOr)
        {
            final NodeAndOr child = ((TreeNodeAndOr) node).getSource();
            for (int i = 0, max = getChildCount(); i < max; i++)
            {
                if (source.getChildAt(i) == child)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean getAllowsChildren()
    {
        return !isLeaf();
    }

    public boolean isLeaf()
    {
        return source.isLeaf();
    }

    public Enumeration children()
    {
        final Vector children = new Vector();
        for (int i = 0, max = getChildCount(); i < max; i++)
        {
            children.add(getChildAt(i));
        }
        return children.elements();
    }

    public boolean equals(Object o)
    {
        return (o instanceof TreeNodeAndOr) && ((TreeNodeAndOr) o).getSource() == source;
    }

    public int hashCode()
    {
        return System.identityHashCode(source);
    }

    public String toString()
    {
        return String.valueOf(source);
    }
}
