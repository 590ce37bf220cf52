package com.zalmelin.tree.users;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.collections.ObjectIterator;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Noeud de base de l'arbre des utilisateurs et groupes
 */
public abstract class NodeTreeUsers implements TreeNode
{
    protected final ModelUsers model;
    /**
     * Null means no children; size() and the base getIndex treat it as empty.
     */
    protected NodeTreeUsers[] children;
    protected TreeNode parent;

    /** Ctor */
    public NodeTreeUsers(ModelUsers model)
    {
        this(model, null);
    }

    /** Ctor */
    protected NodeTreeUsers(ModelUsers sharedModel, TreeNode parent)
    {
        this.model = sharedModel;
        this.parent = parent;
    }

    /** Enleve les references tenues par le noeud */
    public abstract void clear();

    /** L'identifiant de l'objet represente */
    public abstract int getOid();

    /**
     * Each subclass appends the ids it stands for to the given array, or nothing at all.
     */
    public abstract void addUserId(IntArray array);
    public abstract void addUserOid(IntArray array);
    public abstract void addUserOidNotRecursive(IntArray array);
    public abstract void addGroupOid(IntArray array);

    /** {@inheritDoc} */
    public final Enumeration children()
    {
        // size() gives 0 when children is null, so the enumeration is then empty.
        return new ObjectIterator(children, size());
    }

    /** {@inheritDoc} */
    public final boolean getAllowsChildren()
    {
        // Follows isLeaf, so a group loaded without users accepts no children.
        return !isLeaf();
    }

    /** {@inheritDoc} */
    public final TreeNode getChildAt(int childIndex)
    {
        // No check here: throws if children is null or the index is outside the array.
        return children[childIndex];
    }

    /** {@inheritDoc} */
    public int getIndex(TreeNode node)
    {
        if (null != children)
            for (int i = children.length - 1; i >= 0; i--)
                if (children[i] == node)
                    return i;
        return -1;
    }


    /** La table à laquelle le noeud appartient */
    public ModelUsers getModel()
    {
        return model;
    }

    /** {@inheritDoc} */
    public final TreeNode getParent()
    {
        return parent;
    }

    /** Le chemin vers ce noeud */
    public TreePath getPath()
    {
        // Compte le nombre d'ancêtres
        int c = 1;
        // First pass counts this node and every ancestor; a user under a group under the root
        // gives c = 3.
        TreeNode p = getParent();
        while (null != p)
        {
            ++c;
            p = p.getParent();
        }

        // remplit le tableau des éléments
        TreeNode[] path = new TreeNode[c];

        {
            // Second pass fills from the end, so path[0] is the root and the last slot holds this
            // node.
            c = path.length;
            TreeNode n = this;
            while (null != n)
            {
                path[--c] = n;
                n = n.getParent();
            }
        }
        return new TreePath(path);
    }

    /** Change le parent. */
    public void setParent(TreeNode parent)
    {
        // Only this reference changes; the old and new parents' child lists are not updated.
        this.parent = parent;
    }

    /**
     * Taille du tableau d'enfants.
     */
    protected int size()
    {
        return null == children ? 0 : children.length;
    }

}
