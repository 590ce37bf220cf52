package com.zalmelin.tree.admin;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.cache.LocalCache;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CacheManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;
import com.zalmelin.list.SortableModel;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.AdminFolder;
import com.zalmelin.struct.AdminFolderNode;
import com.zalmelin.struct.Field;
import com.zalmelin.tree.ExpandingTreeModel;
import com.zalmelin.treetable.AbstractTreeTableModel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree-table model of the admin tab. Nodes are kept in two oid-keyed tables, nodes for users,
 * groups and profiles and nodeFolders for folders, so a reload hands back the same objects and
 * saved TreePaths still match them.
 */
public class ModelAdmin extends AbstractTreeTableModel implements SortableModel, ExpandingTreeModel {
private static final Category LOG = Category.getInstance( "com.zalmelin.panels.users.ModelUsers" );


private JTree /*non final*/ tree;
private final LocalCache cache;
private final MyHashTable nodes = new MyHashTable( 50 );
private final MyHashTable nodeFolders = new MyHashTable( );
private boolean isUpdating;

private boolean isExpanding;
private int folderType;
private Field sortingField = Field.NAME;
private boolean sortingAscend = true;

/**
 * Constructor of the ModelAdmin object
 * 
 * @param tree  The tree displaying this model
 */
public ModelAdmin( final JTree tree ) {
    super( null );
    // Built with preload, so the admins tree is fetched here. Field initialisers have already run,
    // so the sort is NAME ascending.
    root = new NodeAdminFolder( this, null, true );
    this.tree = tree;
    cache = CacheManager.getInstance( ).getUsersCache( );
    getDisplayedColumns( ).add( Field.NAME );
}

/**
 * Gets the tree attribute of the ModelAdmin object
 * 
 * @return The tree value
 */
private JTree getTree( ) {
    return tree;
}

public void setFolderType( final int folderType ) {
    this.folderType = folderType;
}

public int getFolderType( ) {
    return folderType;
}

/**
 * Reusing the cached folder keeps TreePath identity across reloads. clear() drops its loaded
 * children so they are rebuilt from the new folderNode.
 */
public final NodeAdminFolder createFolderNode( final TreeNode parent, final AdminFolderNode folderNode ) {
    final Object cachedNode = nodeFolders.get( folderNode.getOid( ) );
    final NodeAdminFolder nodeFolder;

    if ( null != cachedNode ) {
	nodeFolder = ( NodeAdminFolder ) cachedNode;
	nodeFolder.clear( );

	nodeFolder.setNode( folderNode );

	nodeFolder.setParent( parent );
    } else {
	nodeFolder = new NodeAdminFolder( this, parent );
	nodeFolder.setNode( folderNode );

	nodeFolders.put( folderNode.getOid( ), nodeFolder );
    }

    return nodeFolder;
}

public final NodeAdmin createNode( final NodeAdminFolder parent, final int oid, final int type ) {
    // Looked up by oid alone, so users, groups and profiles share one key space. A cached node is
    // returned whatever its class, and its parent is left for the caller to set.
    final Object cachedNode = getAllNodes( ).get( oid );

    if ( null != cachedNode ) {
	final NodeAdmin node = ( NodeAdmin ) cachedNode;
	node.clear( );
	return node;
    }

    NodeAdmin node = null;

    // type: 0 = user, 1 = group, 2 = profile
    switch ( type ) {
    case 0:
	node = new NodeAdminUser( this, parent, oid );
	getAllNodes( ).put( oid, node );
	break;
    case 1:
	node = new NodeAdminGroup( this, parent, oid );
	getAllNodes( ).put( oid, node );
	break;
    case 2:
	node = new NodeAdminProfile( this, parent, oid );
	getAllNodes( ).put( oid, node );
	break;
    // An unknown type gives null and caches nothing.
    default:
	node = null;
	break;
    }

    return node;
}

/**
 * Create a group node and add it to the cache
 * 
 * @param parent
 *            The parent Tree Node
 * @param group
 *            The information to create this group with
 * @return a new group node created
 */
public final NodeAdminGroup createGroupNode( final TreeNode parent, final InfoGroup group ) {
    final Object cachedNode = getAllNodes( ).get( group.getOid( ) );
    final NodeAdminGroup groupNode;

    // Unlike createUserNode, the cached group is not cleared. Only its info and parent are
    // replaced.
    if ( null != cachedNode ) {
	groupNode = ( NodeAdminGroup ) cachedNode;

	groupNode.setInfo( group );

	groupNode.setParent( parent );
    } else {
	groupNode = new NodeAdminGroup( this, parent, group );
	getAllNodes( ).put( group.getOid( ), groupNode );
    }

    return groupNode;
}

/**
 * Create a user node and add it to the cache.
 * 
 * @param parent
 *            The parent tree node
 * @param user
 *            info relevant to this user
 * @return a new user node created
 */
public final NodeAdminUser createUserNode( final TreeNode parent, final InfoUser user ) {
    final Object cachedNode = getAllNodes( ).get( user.getOid( ) );
    final NodeAdminUser userNode;

    if ( null != cachedNode ) {
	userNode = ( NodeAdminUser ) cachedNode;
	userNode.clear( );

	userNode.setInfo( user );

	userNode.setParent( parent );
    } else {
	userNode = new NodeAdminUser( this, parent, user );
	getAllNodes( ).put( user.getOid( ), userNode );
    }

    return userNode;
}

/**
 * Create a profile node and add it to the cache.
 * 
 * @param parent
 * @param profile
 * @return a new profile node created
 */
public final NodeAdminProfile createProfileNode( final TreeNode parent, final InfoProfile profile ) {
    final Object cachedNode = getAllNodes( ).get( profile.getOid( ) );
    final NodeAdminProfile profileNode;

    // As with groups, the cached profile is not cleared.
    if ( null != cachedNode ) {
	profileNode = ( NodeAdminProfile ) cachedNode;

	profileNode.setInfo( profile );

	profileNode.setParent( parent );
    } else {
	profileNode = new NodeAdminProfile( this, parent, profile );
	getAllNodes( ).put( profile.getOid( ), profileNode );
    }

    return profileNode;
}

protected MyHashTable getAllNodes( ) {
    return nodes;
}


public Object getChild( final Object o, final int possition ) {
    return ( ( TreeNode ) o ).getChildAt( possition );
}

public int getChildCount( final Object o ) {
    return ( ( TreeNode ) o ).getChildCount( );
}

/**
 * Gets the selection attribute of the ModelAdmin object
 * 
 * @return The selection value
 */
public SelectionAdmin getSelection( ) {
    final IntArray userOids = new IntArray( );
    final IntArray groupOids = new IntArray( );
    final IntArray profileOids = new IntArray( );
    final IntArray folderType0Oids = new IntArray( );
    final IntArray folderType1Oids = new IntArray( );
    final IntArray otherFolderOids = new IntArray( );
    final TreePath selectedRows[] = getTree( ).getSelectionPaths( );
    if ( null != selectedRows ) {
	for ( final TreePath row : selectedRows ) {
	    // Every selected row must end in a NodeOid. Folders are sorted into lists by their
	    // AdminFolderNode type: 0, 1 or any other value.
	    final NodeOid node = ( NodeOid ) row.getLastPathComponent( );

	    if ( node instanceof NodeAdminUser )
		( ( NodeAdminUser ) node ).addOid( userOids );
	    else if ( node instanceof NodeAdminGroup )
		( ( NodeAdminGroup ) node ).addOid( groupOids );
	    else if ( node instanceof NodeAdminProfile )
		( ( NodeAdminProfile ) node ).addOid( profileOids );
	    else if ( node instanceof NodeAdminFolder ) {
		final int type = ( ( NodeAdminFolder ) node ).getNode( ).getType( );
		if ( type == 0 ) {
		    ( ( NodeAdminFolder ) node ).addOid( folderType0Oids );
		} else if ( type == 1 ) {
		    ( ( NodeAdminFolder ) node ).addOid( folderType1Oids );
		} else {
		    ( ( NodeAdminFolder ) node ).addOid( otherFolderOids );
		}
	    }
	}
    }

    return new SelectionAdmin( userOids.getValues( ), groupOids.getValues( ), profileOids.getValues( ), folderType0Oids.getValues( ),
	    folderType1Oids.getValues( ), otherFolderOids.getValues( ) );
}

/**
 * Collects the oids of the admin nodes shown in the rows starting at the given node, up to the feed size
 * 
 * @return The siblingOids value, or null while updating or if the node is not visible
 */
private int[] getSiblingOids( final NodeAdmin child ) {
    if ( child.getModel( ).isUpdating( ) ) {
	return null;
    }

    final TreePath path = child.getPath( );

    int width = tree.getRowForPath( path );

    // getRowForPath gives -1 when the node is not shown, for example under a collapsed folder.
    if ( 0 > width ) {
	return null;
    }

    // The window starts at the node's own row and is cut at the last row. Example: row 10, feed
    // size 20, 25 rows gives rows 10 to 24, 15 oids at most. Only admin nodes are collected and
    // folder rows are skipped.
    final int siblingNumber = Math.min( width + ClientProperties.getInstance( ).getInt( ClientProperty.FEED_SIZE ), tree.getRowCount( ) );

    final IntArray data = new IntArray( siblingNumber - width );

    while ( width < siblingNumber ) {
	final TreePath sibpath = tree.getPathForRow( width++ );

	if ( null != sibpath ) {
	    final Object last = sibpath.getLastPathComponent( );

	    if ( last instanceof NodeAdmin ) {
		final NodeAdmin node = ( NodeAdmin ) last;
		data.add( node.getOid( ) );
	    }
	}
    }

    final int[] values = data.getValues( );

    return values;
}

/**
 * Gets the value for a particular cell in the table
 * 
 * @param node
 *                used to get the node oid from in question
 * @param column
 *                the column of the table in question
 * @return Object relevent to the value desired
 */
public Object getValueAt( final Object node, final int column ) {
    if ( node instanceof NodeAdmin ) {
	return getField( getColumnType( column ), ( NodeAdmin ) node );
    } else if ( node instanceof NodeAdminFolder ) {
	return getField( getColumnType( column ), ( NodeAdminFolder ) node );
    }

    return null;
}

public boolean isUpdating( ) {
    return isUpdating;
}

/**
 * Selects the node(s) based on a given array of oids
 * 
 * @param oids
 *                The oids to be used
 * @return whether oids are selected
 */
public final boolean select( final int[] oids ) {
    // A null or empty array counts as success. An empty root gives false.
    if ( ( null != oids ) && ( 0 != oids.length ) ) {

	if ( 0 == ( ( NodeAdminFolder ) getRoot( ) ).getChildCount( ) ) {
	    return false;
	}

	TreePath lastPath = null;

	int i = 0;

	// Oids that are not admin nodes are taken as folders and expanded. An oid found in neither
	// table returns false, and folders expanded before it stay expanded. Only the last admin node
	// found gets selected.
	for ( ; i < oids.length; i++ ) {
	    final NodeAdmin node = ( NodeAdmin ) getAllNodes( ).get( oids[ i ] );

	    if ( null == node ) {
		final NodeAdminFolder folder = ( NodeAdminFolder ) nodeFolders.get( oids[ i ] );

		if ( null == folder ) {
		    return false;
		}

		getTree( ).expandPath( folder.getPath( ) );
	    } else {
		lastPath = node.getPath( );
	    }
	}

	if ( null != lastPath ) {
	    getTree( ).scrollPathToVisible( lastPath );
	    getTree( ).setSelectionPaths( new TreePath[] { lastPath } );
	    return true;
	} else {
	    return false;
	}
    } else {
	return true;
    }
}

public void select( final AdminFolderNode root, final AdminFolderNode ako, final AdminFolderNode guest ) {
    if ( 0 == ( ( NodeAdminFolder ) getRoot( ) ).getChildCount( ) ) {
	return;
    }

    // Depth-first walk. Pushed guest, root, ako, so ako's folder is handled first and its admins
    // come first in paths. The first path is the one scrolled to.
    final Stack stack = new Stack( );

    if ( guest != null )
	stack.push( guest );

    if ( root != null )
	stack.push( root );

    if ( ako != null )
	stack.push( ako );

    final ArrayList paths = new ArrayList( );

    while ( !stack.empty( ) ) {
	final AdminFolderNode node = ( AdminFolderNode ) stack.pop( );

	final NodeAdminFolder folder = ( NodeAdminFolder ) nodeFolders.get( node.getOid( ) );

	// A folder with no tree node is skipped along with its whole subtree.
	if ( null != folder ) {
	    getTree( ).expandPath( folder.getPath( ) );

	    int count = node.getAdminCount( );

	    for ( int i = 0; i < count; i++ ) {
		final NodeAdmin subNode = ( NodeAdmin ) getAllNodes( ).get( node.getAdminOid( i ) );

		if ( null != subNode ) {
		    paths.add( subNode.getPath( ) );
		}
	    }

	    count = node.getChildCount( );

	    for ( int i = 0; i < count; i++ ) {
		stack.push( node.getChild( i ) );
	    }
	}
    }

    if ( !paths.isEmpty( ) ) {
	getTree( ).scrollPathToVisible( ( TreePath ) paths.get( 0 ) );
    }

    // Called even when paths is empty, which clears the selection.
    getTree( ).setSelectionPaths( ( TreePath[] ) paths.toArray( new TreePath[ 0 ] ) );
}

public void setTree( final JTree tree ) {
    this.tree = tree;
}

/**
 * Reloads the tree and restores its expanded paths
 * 
 * @param withCollapse
 *                true to clear the selection, false to keep the still existing selected paths
 */
public void update( final boolean withCollapse ) {
    // Set before anything else so getSiblingOids returns null while the tree is rebuilt. Cell
    // reads made during reload then do no cache refresh. The finally block clears the flag even if
    // the reload throws.
    isUpdating = true;

    if ( withCollapse ) {
	getTree( ).clearSelection( );
    }

    try {
	TreePath paths[] = null;

	if ( !withCollapse ) {
	    paths = getTree( ).getSelectionPaths( );
	}

	// Must be read before reload(), which collapses the tree. It is null when the root is not
	// expanded.
	final Enumeration expandedState = getTree( ).getExpandedDescendants( new TreePath( root ) );

	updateRoots( );
	reload( );

	if ( null != expandedState ) {
	    while ( expandedState.hasMoreElements( ) ) {
		final TreePath path = ( TreePath ) expandedState.nextElement( );
		getTree( ).expandPath( path );
	    }
	}

	// Walked from the end. A selected node that its parent no longer lists is replaced by null. A
	// node whose parent is null is kept.
	if ( null != paths ) {
	    for ( int i = paths.length - 1; i >= 0; i-- ) {
		final TreeNode treeNode = ( TreeNode ) paths[ i ].getLastPathComponent( );
		if ( ( null != treeNode.getParent( ) ) && ( -1 == treeNode.getParent( ).getIndex( treeNode ) ) ) {
		    paths[ i ] = null;
		}
	    }

	    getTree( ).setSelectionPaths( paths );
	}
    } finally {
	isUpdating = false;
    }
}

/**
 * Uses the selected rows in the tree to get all the extra information to display certain fields about a
 * user
 * 
 * @param selectionPaths
 *                user paths to be updated
 * @return whether fields are updated
 */
public boolean updateFields( final TreePath selectionPaths[] ) {
    if ( ( null != selectionPaths ) && ( selectionPaths.length > 0 ) ) {
	final IntArray idList = new IntArray( );

	for ( int i = 0; i < selectionPaths.length; i++ ) {
	    final Object node = selectionPaths[ i ].getLastPathComponent( );

	    // Only user rows are refreshed. The method returns false when the selection holds no
	    // users.
	    if ( ( null != node ) && ( node instanceof NodeAdminUser ) ) {
		idList.add( ( ( NodeAdminUser ) node ).getOid( ) );
	    }
	}

	if ( !idList.isEmpty( ) ) {
	    getCache( ).refresh( idList.getValues( ), getDisplayedTypes( ) );
	    return true;
	}
    }

    return false;
}

/**
 * To be called when updating all nodes (used to clear the root)
 */
private final void updateRoots( ) {
    // Clearing the root makes its next getChildCount fetch the whole tree again with the current
    // sort.
    if ( root instanceof NodeAdminFolder ) {
	( ( NodeAdminFolder ) root ).clear( );
    }
}

/**
 * Used to collapse or expand the selected nodes and all their children
 * 
 * @param isCollapse
 *                boolean that collapses if true and expands if false
 */
public void collapseExpand( final boolean isCollapse ) {
    // isExpanding stays true for the whole walk and is reset in finally.
    try {
	isExpanding = true;

	if ( null != root ) {
	    final TreePath[] selectPaths = getTree( ).getSelectionPaths( );

	    if ( null != selectPaths ) {
		for ( int i = 0; i < selectPaths.length; i++ ) {
		    collapseExpandNode( isCollapse, selectPaths[ i ] );
		}
	    }
	}
    } finally {
	isExpanding = false;
    }
}

/**
 * Collapse or expand a node and all it's children
 * 
 * @param isCollapse  boolean isCollapse or not
 * @param path        givin treepath
 */
private void collapseExpandNode( final boolean isCollapse, final TreePath path ) {
    if ( null != path ) {
	if ( isCollapse ) {
	    final TreeNode parentNode = ( TreeNode ) path.getLastPathComponent( );
	    // Children are collapsed before their parent so that no descendant stays expanded when the
	    // parent is opened again. Leaves are skipped.
	    for ( int i = 0, max = parentNode.getChildCount( ); i < max; i++ ) {
		final TreeNode childNode = parentNode.getChildAt( i );
		if ( !childNode.isLeaf( ) ) {
		    collapseExpandNode( isCollapse, path.pathByAddingChild( childNode ) );
		}
	    }
	    getTree( ).collapsePath( path );
	} else {
	    // Expanding runs top-down, parent first, then each child that is not a leaf. Folders are
	    // never leaves, so every folder below is loaded.
	    getTree( ).expandPath( path );

	    final TreeNode parentNode = ( TreeNode ) path.getLastPathComponent( );
	    for ( int i = 0, max = parentNode.getChildCount( ); i < max; i++ ) {
		final TreeNode childNode = parentNode.getChildAt( i );
		if ( !childNode.isLeaf( ) ) {
		    collapseExpandNode( isCollapse, path.pathByAddingChild( childNode ) );
		}
	    }
	}
    }
}

/**
 * Gets the rowCount attribute of the ModelAdmin object
 * 
 * @return Always 0
 */
public int getRowCount( ) {
    // Rows are reached through the tree, not by index.
    return 0;
}

/**
 * Gets the value attribute of the ModelAdmin object
 * 
 * @param row
 *                The row
 * @param f
 *                The field
 * @return Always null
 */
public Object getValueAt( final int row, final Field f ) {
    return null;
}

public void sort( final Field field, final boolean ascend ) throws Exception {
    sortingField = field;
    sortingAscend = ascend;
    // The sort is applied by the server fetch made during the reload, and the selection is kept.
    update( false );
}


public Field getSortingField( ) {
    return sortingField;
}

public boolean getSortingAscend( ) {
    return sortingAscend;
}

public Class getColumnClass( final int column ) {
    final Field field = getDisplayedColumns( ).get( column ).getType( );

    // The NAME column reports JTree.class so the tree-table draws the tree in it.
    if ( field.equals( Field.NAME ) ) {
	return JTree.class;
    }

    return field.getType( );
}

public void setIsExpanding( final boolean isExpanding ) {
    this.isExpanding = isExpanding;
}

public boolean isExpanding( ) {
    return this.isExpanding;
}

public LocalCache getCache( ) {
    return cache;
}

public boolean refreshCache( ) {
    return getCache( ).refresh( );
}

public Object getField( final Field type, final NodeAdmin node ) {
    if ( null != node ) {
	final Object object = getCache( ).get( type, node.getOid( ) );

	if ( null != object ) {
	    return object;
	}

	// On a cache miss, the displayed columns are fetched for this row and the rows after it, and
	// the cache is read again. The result can still be null when no fetch happened because of an
	// update, a hidden row or an error.
	retrieveFields( node, getDisplayedColumns( ).getTypes( ) );

	return getCache( ).get( type, node.getOid( ) );
    } else {
	return null;
    }
}

public Object getField( final Field type, final NodeAdminFolder node ) {
    if ( null != node ) {
	final Object object = getCache( ).get( type, node.getOid( ) );

	if ( null != object ) {
	    return object;
	}

	retrieveFields( node, getDisplayedColumns( ).getTypes( ) );

	return getCache( ).get( type, node.getOid( ) );
    } else {
	return null;
    }
}

/**
 * Retrieve fields for the given node and the admin nodes shown after it.
 * 
 * @param node            the admin node
 * @param columnsTypes    the fields to retrieve
 */
private void retrieveFields( final NodeAdmin node, final Field[] columnsTypes ) {
    try {
	final int[] siblingOids = getSiblingOids( node );
	if ( null != siblingOids ) {
	    getCache( ).refresh( siblingOids, columnsTypes );
	}
    } catch ( final Throwable e ) {
	LOG.error( e );
    }
}

/**
 * Retrieve fields for the given folder and the folders shown after it.
 * 
 * @param node            the folder node
 * @param columnsTypes    the fields to retrieve
 */
private void retrieveFields( final NodeAdminFolder node, final Field[] columnsTypes ) {
    try {
	final int[] siblingOids = getSiblingOids( node );
	if ( null != siblingOids ) {
	    getCache( ).refresh( siblingOids, columnsTypes );
	}
    } catch ( final Throwable e ) {
	LOG.error( e );
    }
}

/**
 * Collects the oids of the folders shown in the rows starting at the given folder, up to the feed size
 * 
 * @return The siblingOids value, or null while updating or if the folder is not visible
 */
private int[] getSiblingOids( final NodeAdminFolder level ) {
    if ( level.getModel( ).isUpdating( ) ) {
	return null;
    }

    final TreePath path = level.getPath( );

    int width = tree.getRowForPath( path );

    if ( 0 > width ) {
	return null;
    }

    final int siblingNumber = Math.min( width + ClientProperties.getInstance( ).getInt( ClientProperty.FEED_SIZE ), tree.getRowCount( ) );

    final IntArray data = new IntArray( siblingNumber - width );

    while ( width < siblingNumber ) {
	final TreePath sibPath = tree.getPathForRow( width++ );

	if ( null != sibPath ) {
	    final Object last = sibPath.getLastPathComponent( );

	    if ( last instanceof NodeAdminFolder ) {
		final NodeAdminFolder node = ( NodeAdminFolder ) last;

		data.add( node.getOid( ) );
	    }
	}
    }

    final int[] values = data.getValues( );
    return values;
}

public void setField( final Field type, final Object data, final NodeAdmin node ) {
    getCache( ).set( type, data, node.getOid( ) );
}

public void setField( final Field type, final Object data, final NodeAdminFolder node ) {
    getCache( ).set( type, data, node.getOid( ) );
}

public boolean isOpened( final int oidGroup ) {
    // The oid must belong to a group node, or the cast fails. An unknown oid gives false.
    final NodeAdminGroup nodeGroup = ( NodeAdminGroup ) getAllNodes( ).get( oidGroup );

    if ( null != nodeGroup ) {
	return getTree( ).isExpanded( nodeGroup.getPath( ) );
    }

    return false;
}

public AdminFolder getAdminFolder( final NodeAdminFolder node ) {
    try {
	return RMICache.getInstance( ).getProxy( ).getAdminByOid( node.getNode( ).getOid( ) );
    } catch ( final RemoteException e ) {
	// A remote failure gives null.
	return null;
    }
}
}
