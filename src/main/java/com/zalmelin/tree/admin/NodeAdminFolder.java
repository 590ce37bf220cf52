package com.zalmelin.tree.admin;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.collections.ObjectIterator;
import com.zalmelin.log.Category;
import com.zalmelin.struct.AdminFolder;
import com.zalmelin.struct.AdminFolderNode;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Field;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * TreeNode implementation to display a folder in the tab admin. Its children are the sub folders followed
 * by the admin nodes of the folder.
 * 
 */
public final class NodeAdminFolder implements TreeNode, NodeOid {
private static final Category LOG = Category.getInstance( "com.zalmelin.tree.NodeList" );
private ModelAdmin model;
private TreeNode parent;
private AdminFolderNode node;
private NodeAdminFolder folderChildren[];
private NodeAdmin children[];

/**
 * Children are the sub folders followed by the admin nodes, in one index space. Example: with 2
 * folders and 3 admins, index 3 is children[1].
 */
public NodeAdminFolder( final ModelAdmin model, final TreeNode parent ) {
    this.model = model;
    this.parent = parent;
}

public NodeAdminFolder( final ModelAdmin model, final TreeNode parent, final boolean preload ) {
    this.model = model;
    this.parent = parent;
    if ( preload )
	getChildCount( );
}

public ModelAdmin getModel( ) {
    return model;
}

/**
 * Dropping node too means the root refetches from the server. Other folders need setNode before
 * their children are asked for.
 */
public void clear( ) {
    folderChildren = null;
    children = null;
    node = null;
}

public void setParent( final TreeNode parent ) {
    this.parent = parent;
}

/*
 * (non-Javadoc)
 * 
 * @see javax.swing.tree.TreeNode#getParent()
 */
public TreeNode getParent( ) {
    return parent;
}

/*
 * (non-Javadoc)
 * 
 * @see javax.swing.tree.TreeNode#getChildCount()
 */
public int getChildCount( ) {
    // A null children array means not loaded yet. If loading fails, children stays null, so the
    // next call tries again.
    if ( null == children ) {
	try {
	    if ( null == node ) {
		// Only the root has no node here. It fetches the whole tree with the model's current sort.
		node = ClientUsersManager.getInstance( ).getAdminsTree( model.getSortingField( ), model.getSortingAscend( ) );
	    }

	    {
		int j = 0;
		NodeAdminFolder childNode;

		folderChildren = new NodeAdminFolder[ node.getChildCount( ) ];

		for ( int i = 0, max = node.getChildCount( ); i < max; i++ ) {
		    childNode = model.createFolderNode( this, node.getChild( i ) );

		    folderChildren[ j++ ] = childNode;
		}
	    }

	    {
		int j = 0;
		NodeAdmin childNode;

		children = new NodeAdmin[ node.getAdminCount( ) ];

		for ( int i = 0, max = node.getAdminCount( ); i < max; i++ ) {
		    final int oid = node.getAdminOid( i );
		    // Every admin of a folder takes the folder's type. createNode reads 0 as user, 1 as
		    // group and 2 as profile.
		    final int type = node.getType( );
		    childNode = model.createNode( this, oid, type );

		    childNode.setParent( this );

		    children[ j++ ] = childNode;
		}
	    }
	} catch ( final Exception exception ) {
	    LOG.error( exception );
	}
    }

    return size( );
}

/*
 * (non-Javadoc)
 * 
 * @see javax.swing.tree.TreeNode#children()
 */
public Enumeration children( ) {
    final ArrayList result = new ArrayList( );

    // Loads the children before listing them.
    getChildCount( );

    for ( int i = 0; null != folderChildren && i < folderChildren.length; i++ ) {
	result.add( folderChildren[ i ] );
    }

    for ( int i = 0; null != children && i < children.length; i++ ) {
	result.add( children[ i ] );
    }

    return new ObjectIterator( result.toArray( ), result.size( ) );
}

/*
 * (non-Javadoc)
 * 
 * @see javax.swing.tree.TreeNode#getChildAt(int)
 */
public TreeNode getChildAt( final int invariantIndex ) {
    // Expects getChildCount to have loaded both arrays already.
    if ( invariantIndex < folderChildren.length ) {
	return folderChildren[ invariantIndex ];
    } else {
	return this.children[ invariantIndex - folderChildren.length ];
    }
}

/**
 * Admin folders have no course.
 * 
 * @return   Always null.
 */
public Course getCourse( ) {
    return null;
}

/**
 * Returns the position of the specified child in this node's child index.
 * 
 * @param node The child to look for.
 * @return The index value, or -1 if not found.
 */
public int getIndex( final TreeNode node ) {
    // getChildCount loads the children first if needed.
    for ( int i = this.getChildCount( ) - 1; i >= 0; i-- ) {
	if ( this.getChildAt( i ) == node ) {
	    return i;
	}
    }
    return -1;
}

public NodeAdmin getAdminByOid( final int oid ) {
    for ( int i = this.getChildCount( ) - 1; i >= 0; i-- ) {
	final TreeNode child = this.getChildAt( i );
	if ( child instanceof NodeAdmin ) {
	    final NodeAdmin childAdmin = ( NodeAdmin ) child;
	    if ( childAdmin.getOid( ) == oid )
		return childAdmin;
	}
    }
    return null;
}

public NodeAdminFolder getFolderByOid( final int oid ) {
    for ( int i = this.getChildCount( ) - 1; i >= 0; i-- ) {
	final TreeNode child = this.getChildAt( i );
	if ( child instanceof NodeAdminFolder ) {
	    final NodeAdminFolder childAdmin = ( NodeAdminFolder ) child;
	    if ( childAdmin.getNode( ).getOid( ) == oid )
		return childAdmin;
	}
    }
    return null;
}

public AdminFolderNode getNode( ) {
    return node;
}

public AdminFolder getFolder( ) {
    // Each call is a remote call, and it gives null on a remote failure.
    return this.getModel( ).getAdminFolder( this );
}

/**
 * Returns true if the receiver is a leaf. This method always returns false since this node has children.
 * 
 * @return false.
 */
public boolean isLeaf( ) {
    return false;
}

public void setNode( final AdminFolderNode node ) {
    this.node = node;
}

/**
 * Returns the title of this node.
 * 
 * @return A String instance.
 */
public String toString( ) {
    if ( null == getParent( ) ) {
	return "root";
    } else {
	final Object o;
	// Reading the name may start a field fetch for the visible folder rows.
	o = getModel( ).getField( Field.NAME, this );
	return ( null == o ) ? "" : o.toString( );
    }
}

/**
 * Adds the oids of the admin nodes of this folder to the given array.
 * 
 * @param data IntArray to fill with the relevant oids.
 */
public void addOids( final IntArray data ) {
    // Adds only the admin nodes held directly by this folder. Subfolders are not visited.
    if ( 0 != getChildCount( ) ) {
	for ( int i = 0, size = children.length; i < size; i++ ) {
	    children[ i ].addOids( data );
	}
    }
}

public int getOid( ) {
    // Needs node to be set. A cleared folder fails here.
    return this.node.getOid( );
}

/*
 * (non-Javadoc)
 * 
 * @see javax.swing.tree.TreeNode#getAllowsChildren()
 */
public final boolean getAllowsChildren( ) {
    return true;
}

/**
 * Gets the path attribute of the TreeNode object. This path contains all parents of this node.
 * 
 * @return The path value.
 */
public TreePath getPath( ) {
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

public void addOid( final IntArray data ) {
    data.add( getOid( ) );
}

/**
 * Folder count plus admin count. It is 0 until loaded.
 */
private int size( ) {
    return ( null != folderChildren ? folderChildren.length : 0 ) + ( null != children ? children.length : 0 );
}
}
