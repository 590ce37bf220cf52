/*
 * Tree-table model for users and groups: a RootGroups root builds the hierarchy, and group and
 * user nodes are kept in an oid-keyed table so rebuilds reuse existing nodes. Cell values come
 * from the shared users cache, which is filled in batches of visible rows starting at the
 * requested node. Selection helpers turn the JTree's selected paths into oids, and update()
 * rebuilds the roots while restoring expansion and selection. Sorting stores its field and
 * direction in a FilterCourses and reloads.
 */
package com.zalmelin.tree.users;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.cache.LocalCache;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CacheManager;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.filters.FilterCourses;
import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoUser;
import com.zalmelin.list.SortableModel;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.ConfigurationsManager;
import com.zalmelin.tree.ExpandingTreeModel;
import com.zalmelin.treetable.AbstractTreeTableModel;

import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModelUsers extends AbstractTreeTableModel implements
		SortableModel, ExpandingTreeModel {
	private static final Category LOG = Category
			.getInstance("com.zalmelin.panels.users.ModelUsers");
	private JTree tree; // tree viewer showing this model
	private final LocalCache cache; // cache for servers fields datas
	private final MyHashTable nodes; // global shared hash table
	private final FilterCourses filter; // all selection criteria
	/**
	 * True only while update() runs; getSiblingOids checks it through the node's model and returns
	 * null, so no cache fetch happens during a rebuild.
	 */
	private boolean isUpdating;
	private boolean isExpanding;
	private int folderType;
	/**
	 * Set by getSelectedOids when a selected node has oid -2, and reset at the start of each such
	 * call.
	 */
	private boolean hasGestionnaires = false;

	public ModelUsers(final JTree tree, final boolean withAll,
			final boolean withOwner, final List groups, final List users,
			final ConfigurationsManager configurationsManager) {
		super(null);
		this.nodes = new MyHashTable(50);
		this.root = new RootGroups(this, withAll, withOwner, groups, users,
				configurationsManager);
		this.tree = tree;
		this.cache = CacheManager.getInstance().getUsersCache();
		this.filter = new FilterCourses();

		this.getDisplayedColumns().add(Field.NAME);
	}

	private JTree getTree() {
		return tree;
	}

	public boolean hasGestionnaires() {
		return hasGestionnaires;
	}

	public FilterCourses getFilter() {
		return filter;
	}

	public int getFolderType() {
		return folderType;
	}

	public void setFolderType(int folderType) {
		this.folderType = folderType;
	}

	/**
	 * If the requested group node already exists the info interface is updated
	 * else the node is created.
	 */
	public final NodeGroup createGroupNode(final TreeNode parent,
			final InfoGroup infoGroup, final InfoUser[] infoUsers) {
		// Reusing the stored node keeps its identity across rebuilds, so TreePaths saved in
		// update() still refer to live nodes; the reused node takes the new info and is
		// re-parented.
		Object o = getAllNodes().get(infoGroup.getOid());
		if (null != o) {
			((NodeGroup) o).setInfo(infoGroup, infoUsers);
			((NodeTreeUsers) o).setParent(parent);
			return (NodeGroup) o;
		}

		final NodeGroup group = new NodeGroup(this, parent, infoGroup,
				infoUsers);
		getAllNodes().put(infoGroup.getOid(), group);
		return group;
	}

	/**
	 * If the requested user node already exists the info interface is updated
	 * else the node is created.
	 */
	public final NodeUser createUserNode(final TreeNode parent,
			final InfoUser infoUser) {
		// Same reuse rule as for groups: an existing node keyed by this oid gets the new info and
		// parent instead of being replaced.
		Object o = getAllNodes().get(infoUser.getOid());
		if (null != o) {
			((NodeUser) o).setInfo(infoUser);
			((NodeTreeUsers) o).setParent(parent);
			return (NodeUser) o;
		}

		final NodeUser user = new NodeUser(this, parent, infoUser);
		getAllNodes().put(infoUser.getOid(), user);
		return user;
	}

	/**
	 * Protected access to the hash table of nodes.
	 */
	protected MyHashTable getAllNodes() {
		return nodes;
	}

	// implements TreeModel
	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(final Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	/**
	 * Returns <code>true</code> if the all entry is selected in tree
	 */
	public boolean isAllEntrySelected() {
		// getSelectionPaths gives null when nothing is selected, which yields false.
		final TreePath[] paths = getTree().getSelectionPaths();

		if (null != paths)
			for (int i = 0; i < paths.length; i++)
				if ((NodeTreeUsers) paths[i].getLastPathComponent() instanceof NodeAllUsers)
					return true;
		return false;
	}

	/**
	 * Returns <code>true</code> if the owner entry is selected in tree
	 */
	public boolean isOwnerEntrySelected() {
		final TreePath[] paths = getTree().getSelectionPaths();
		if (null != paths)
			for (int i = 0; i < paths.length; i++)
				if ((NodeTreeUsers) paths[i].getLastPathComponent() instanceof NodeOwner)
					return true;
		return false;
	}

	/**
	 * Returns <code>true</code> if the owner groups entry is selected in tree
	 */
	public boolean isOwnerGroupsEntrySelected() {
		final TreePath[] paths = getTree().getSelectionPaths();
		
		if (null != paths) {
			for (int i = 0; i < paths.length; i++)
				if ((NodeTreeUsers) paths[i].getLastPathComponent() instanceof NodeOwnerGroups)
					return true;
		}
		return false;
	}

	/**
	 * Returns the oids of the selected nodes.
	 */
	public int[] getSelectedOids() {
		// The flag is reset first so it reflects only this selection. The -2 node is reported
		// through the flag, not the array, and other oids are added once; selecting oids 5, 5 and
		// -2 returns [5] with the flag true.
		hasGestionnaires = false;
		final IntArray array = new IntArray();
		final TreePath[] paths = getTree().getSelectionPaths();

		if (null != paths) {
			for (int i = 0; i < paths.length; i++) {
				final NodeTreeUsers node = (NodeTreeUsers) paths[i]
						.getLastPathComponent();

				if (node.getOid() == -2)
					hasGestionnaires = true;
				else if (!array.contains(node.getOid()))
					array.add(node.getOid());
			}
		}
		return array.getValues();
	}

	/**
	 * Returns the user ids corresponding to selected nodes
	 */
	public int[] getSelectedUserIds() {
		final IntArray array = new IntArray();
		final TreePath[] paths = getTree().getSelectionPaths();

		if (null != paths) {
			for (int i = 0; i < paths.length; i++) {
				final NodeTreeUsers node = (NodeTreeUsers) paths[i]
						.getLastPathComponent();
				// Each node decides which user ids it contributes; NodeAllUsers adds none.
				node.addUserId(array);
			}
		}
		return array.getValues();
	}

	/**
	 * The user oids but of the node directly selected not recursively
	 */
	public int[] getUserNotRecursiveOids() {
		final IntArray array = new IntArray();
		final TreePath[] paths = getTree().getSelectionPaths();

		if (null != paths) {
			for (int i = 0; i < paths.length; i++) {
				final NodeTreeUsers un = (NodeTreeUsers) paths[i]
						.getLastPathComponent();
				// Each node adds only its own user oids, without descending into children.
				un.addUserOidNotRecursive(array);
			}
		}
		return array.getValues();
	}

	/**
	 * Returns the user ids corresponding to selected rows.
	 */
	public int[] getSelectedUserOids() {
		final IntArray array = new IntArray();
		final TreePath[] paths = getTree().getSelectionPaths();

		if (null != paths) {
			for (int i = 0; i < paths.length; i++) {
				final NodeTreeUsers un = (NodeTreeUsers) paths[i]
						.getLastPathComponent();
				// Each node adds the user oids it stands for; the node type decides what that
				// covers.
				un.addUserOid(array);
			}
		}
		return array.getValues();
	}

	/**
	 * Returns the group ids corresponding to selected group rows.
	 */
	public int[] getSelectedGroupOids() {
		final IntArray array = new IntArray();
		final TreePath[] paths = getTree().getSelectionPaths();

		if (null != paths) {
			for (int i = 0; i < paths.length; i++) {
				final NodeTreeUsers gn = (NodeTreeUsers) paths[i]
						.getLastPathComponent();
				// Nodes that are not groups decide for themselves what to add; NodeAllUsers adds
				// nothing.
				gn.addGroupOid(array);
			}
		}
		return array.getValues();
	}

	/**
	 * Returns <code>oid</code> of the specified node and of the rows following it.
	 */
	private int[] getSiblingOids(final NodeTreeUsers node) {
		// Returns null during update() or when the node is on no visible row, so retrieveFields
		// skips the fetch. With FEED_SIZE 20, the node on row 95 and 100 rows, high = min(115,
		// 100) = 100, so rows 95 to 99 are collected.
		if (node.getModel().isUpdating())
			return null;
		int index = -1;
		final int rowCount = tree.getRowCount();

		// find the row with user node
		for (int j = 0; j < rowCount; j++) {
			TreePath path = tree.getPathForRow(j);

			if (null != path)
				if (path.getLastPathComponent() == node) {
					index = j;
				}
		}

		if (index < 0)
			return null;
		int high = Math.min(
				index + ClientProperties.getInstance().getInt(
						ClientProperty.FEED_SIZE), tree.getRowCount());
		IntArray array = new IntArray(high - index);

		for (int j = index; j < high; j++) {
			final TreePath path = tree.getPathForRow(j);
			if (null != path) {
				Object o = path.getLastPathComponent();
				// Rows whose last component is not a NodeTreeUsers are skipped, so the array may
				// hold fewer than high - index oids.
				if (o instanceof NodeTreeUsers) {
					array.add(((NodeTreeUsers) o).getOid());
				}
			}
		}

		return array.getValues();
	}

	public Object getValueAt(final Object node, final int index) {
		// The column index is mapped to its Field type, then read through the cache-backed
		// getField.
		return getField(getColumnType(index), (NodeTreeUsers) node);
	}

	public boolean isUpdating() {
		return isUpdating;
	}

	/**
	 * Select the nodes given in parameters
	 * 
	 * @param nodes
	 *            The nodes to select
	 * @return true if all nodes can be selected.
	 */
	public final boolean select(final int[] nodes) {
		// Null or empty input counts as success. An empty root, or any oid with no stored node,
		// returns false before the selection changes, so a partial selection is never applied; the
		// last path is scrolled into view.
		if (null != nodes && 0 != nodes.length) {
			if (0 == ((RootGroups) root).getChildCount())
				return false;

			final TreePath[] paths = new TreePath[nodes.length];

			for (int i = 0; i < nodes.length; i++) {
				final NodeTreeUsers n = (NodeTreeUsers) getAllNodes().get(
						nodes[i]);

				if (null == n)
					return false;
				paths[i] = n.getPath();
			}

			getTree().scrollPathToVisible(paths[paths.length - 1]);
			getTree().setSelectionPaths(paths);
			return true;
		}
		return true;
	}

	public void setTree(JTree tree) {
		this.tree = tree;
	}

	public void update(final boolean clearSelection) {
		// The flag stays set for the whole rebuild and the finally block resets it even if reload
		// throws.
		isUpdating = true;
		if (clearSelection)
			getTree().clearSelection();
		try {
			Enumeration exp = null;
			TreePath[] paths = null;

			if (!clearSelection) {
				paths = getTree().getSelectionPaths();
			}
			// Expanded paths and, unless clearing, the selection are captured before the roots are
			// cleared, then re-applied after reload; this matches because the create methods reuse
			// the same node objects.
			exp = getTree().getExpandedDescendants(new TreePath(root));
			updateRoots();
			reload();
			if (null != exp) {
				while (exp.hasMoreElements()) {
					TreePath p = (TreePath) exp.nextElement();
					getTree().expandPath(p);
				}
			}

			if (null != paths) {
				// A selected node whose parent no longer lists it, for example a user gone from
				// its group, is replaced by null; nodes with no parent are kept.
				for (int i = paths.length - 1; i >= 0; i--) {
					TreeNode node = (TreeNode) paths[i].getLastPathComponent();
					if (null != node.getParent()
							&& -1 == node.getParent().getIndex(node))
						paths[i] = null;
				}
				getTree().setSelectionPaths(paths);
			}
		} finally {
			isUpdating = false;
		}
	}

	/**
	 * @param selections
	 *            The selection to update
	 * @return true if the cache was refreshed.
	 */
	public boolean updateFields(TreePath[] selections) {
		// Only user nodes are refreshed; groups and other nodes are skipped, and false is returned
		// when no user is selected.
		if (null != selections && selections.length > 0) {
			IntArray oids = new IntArray();
			for (int i = 0; i < selections.length; i++) {
				NodeTreeUsers n = (NodeTreeUsers) selections[i]
						.getLastPathComponent();
				if (null == n)
					continue;
				if (n instanceof NodeUser) {
					oids.add(((NodeUser) n).getOid());
				}
			}
			if (!oids.isEmpty()) {
				getCache().refresh(oids.getValues(), getDisplayedTypes());
				return true;
			}
		}
		return false;
	}

	private final void updateRoots() {
		// Only a RootGroups root is cleared; any other root is left as it is before reload().
		if (root instanceof RootGroups) {
			((RootGroups) root).clear();
		}
	}

	/**
	 * Collapse/expand the selected nodes and their descendants
	 */
	public void collapseExpand(final boolean collapse) {
		try {
			// isExpanding stays true for the whole walk and is reset in the finally block even if
			// a tree call throws.
			isExpanding = true;
			if (null != root) {
				TreePath[] path = getTree().getSelectionPaths();
				if (null != path) {
					for (int i = 0; i < path.length; i++) {
						collapseExpandNode(collapse, path[i]);
					}
				}
			}
		} finally {
			isExpanding = false;
		}
	}

	/**
	 * Collapsing recurses into non-leaf children before collapsing this path, so the deepest paths
	 * close first; expanding opens this path first and then descends. Leaves are skipped.
	 */
	private void collapseExpandNode(final boolean collapse, TreePath path) {
		if (null == path)
			return;
		if (collapse) {
			final TreeNode node = (TreeNode) path.getLastPathComponent();
			final int childCount = node.getChildCount();

			for (int i = 0; i < childCount; i++) {
				final TreeNode childNode = node.getChildAt(i);
				if (!childNode.isLeaf()) {
					collapseExpandNode(collapse, path.pathByAddingChild(childNode));
				}
			}
			getTree().collapsePath(path);
		} else {
			getTree().expandPath(path);
			final TreeNode node = (TreeNode) path.getLastPathComponent();
			final int childCount = node.getChildCount();

			for (int i = 0; i < childCount; i++) {
				final TreeNode childNode = node.getChildAt(i);
				if (!childNode.isLeaf()) {
					collapseExpandNode(collapse, path.pathByAddingChild(childNode));
				}
			}
		}
	}

	// implements SortableModel

	public int getRowCount() {
		return 0;
	}

	public Object getValueAt(int index, Field field) {
		return null;
	}

	/**
	 * Sorting only records the field and direction in the filter, then rebuilds while keeping the
	 * current selection.
	 */
	public void sort(final Field field, final boolean ascend) throws Exception {
		filter.setSortingField(field);
		filter.setSortingAscend(ascend);
		update(false);
	}

	public Field getSortingField() {
		return filter.getSortingField();
	}

	public boolean getSortingAscend() {
		return filter.getSortingAscend();
	}

	public Class getColumnClass(int columnIndex) {
		final Field type = getDisplayedColumns().get(columnIndex).getType();
		if (type.equals(Field.NAME))
			return JTree.class; // always the tree column
		// Every other column reports the Java type of its own field.
		return type.getType();
	}

	public void setIsExpanding(boolean isExpanding) {
		this.isExpanding = isExpanding;
	}

	public boolean isExpanding() {
		return isExpanding;
	}

	public LocalCache getCache() {
		return cache;
	}

	public boolean refreshCache() {
		return getCache().refresh();
	}

	/**
	 * Checks the cache first; on a miss it fetches all displayed columns for this node and the
	 * rows after it, then reads again. The result can still be null, for example during update(),
	 * when nothing is fetched.
	 */
	public Object getField(Field field, NodeTreeUsers node) {
		if (null != node) {
			Object o = getCache().get(field, node.getOid());
			if (null != o)
				return o;

			retrieveFields(node, getDisplayedColumns().getTypes());
			return getCache().get(field, node.getOid());
		}
		return null;
	}

	/**
	 * Retrieve all fields of specified node (and of the rows following it).
	 */
	private void retrieveFields(NodeTreeUsers node, Field[] types) {
		// Any Throwable is logged and swallowed, so a cell read never fails from here.
		try {
			int[] oids = getSiblingOids(node);
			if (null != oids)
				getCache().refresh(oids, types);
		} catch (Throwable t) {
			LOG.error(t);
		}
	}

	/**
	 * Set the specified value for the corresponding server type and node.
	 */
	public void setField(Field type, Object value, NodeTreeUsers node) {
		// Stores the value in the users cache under the node's oid.
		getCache().set(type, value, node.getOid());
	}

	public boolean isOpened(final int currId) {
		// The stored node for this oid is cast to NodeGroup; an oid with no node gives false.
		NodeGroup node = (NodeGroup) getAllNodes().get(currId);
		if (null != node) {
			return getTree().isExpanded(node.getPath());
		}
		return false;
	}
}
