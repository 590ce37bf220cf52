package com.zalmelin.tree.admin;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.collections.ObjectIterator;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * TreeNode implementation to display elements in the tab admin. This a common superclass to differents
 * concretes implementation to display profiles, user or group.
 * 
 */
public abstract class NodeAdmin implements TreeNode, NodeOid {
/**
 * Subclasses own the children array. A null array means no children.
 */
protected final ModelAdmin model;
protected TreeNode parent;
protected NodeAdmin[] children;

public NodeAdmin( final ModelAdmin model ) {
    this( model, null );
}

/**
 * Constructor for the NodeAdmin object.
 * 
 * @param model     ModelAdmin
 * @param parent    the parent TreeNode
 */
protected NodeAdmin( final ModelAdmin model, final TreeNode parent ) {
    this.model = model;
    this.parent = parent;
}

public abstract void clear( );

/**
 * Returns a tree-managed oid.
 * 
 * @return An oid.
 */
public abstract int getOid( );

/**
 * Adds the oid of this node to an IntArray.
 * 
 * @param data An IntArray which will receive the added oid.
 */
public void addOid( final IntArray data ) {

    data.add( getOid( ) );
}

public final Enumeration children( ) {
    // The count comes from size(), so a null children array gives an empty enumeration.
    return new ObjectIterator( children, size( ) );
}

/**
 * Gets the allowsChildren attribute of the TreeNode object.
 * 
 * @return The allowsChildren value.
 */
public final boolean getAllowsChildren( ) {
    return !isLeaf( );
}

/**
 * Gets the childAt attribute of the TreeNode object.
 * 
 * @param childIndex The index of the child.
 * @return The childAt value.
 */
public final TreeNode getChildAt( final int childIndex ) {
    // Throws when children is null or the index is out of range.
    return children[ childIndex ];
}

/**
 * Gets the index attribute of the TreeNode object.
 * 
 * @param node The child to look for.
 * @return The index value, or -1 if not found.
 */
public int getIndex( final TreeNode node ) {
    if ( null != children ) {
	for ( int i = children.length - 1; i >= 0; i-- ) {
	    // Compares by identity. This only works because nodes are reused by oid.
	    if ( children[ i ] == node ) {
		return i;
	    }
	}
    }
    return -1;
}

public ModelAdmin getModel( ) {
    return model;
}

/**
 * Gets the parent attribute of the TreeNode object.
 * 
 * @return The parent value.
 */
public final TreeNode getParent( ) {
    return parent;
}

/**
 * Gets the path attribute of the TreeNode object. This path contains all parents of this node.
 * 
 * @return The path value.
 */
public TreePath getPath( ) {
    // The depth is counted first, then the array is filled from the end. Example: a node under a
    // folder under the root gives depth 3 and [root, folder, node].
    TreeNode aNode = this;
    int aLevel = 1;

    TreeNode theNode = getParent( );
    while ( null != theNode ) {
	aLevel++ ;

	theNode = theNode.getParent( );
    }


    final TreeNode[] treeNodeTrace = new TreeNode[ aLevel ];

    while ( null != aNode ) {
	treeNodeTrace[ -- aLevel ] = aNode;
	aNode = aNode.getParent( );
    }

    return new TreePath( treeNodeTrace );
}

public void setParent( final TreeNode parent ) {
    this.parent = parent;
}

protected int size( ) {
    return ( null == children ) ? 0 : children.length;
}

/**
 * Adds oids to an IntArray.
 * 
 * @param data An IntArray which will receive the oids added.
 */
public void addOids( final IntArray data ) {
    // By default only this node's own oid is added, the same as addOid.
    data.add( getOid( ) );
}
}
