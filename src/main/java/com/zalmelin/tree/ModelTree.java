package com.zalmelin.tree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.cache.LocalCache;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CacheManager;
import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.filters.DFilter;
import com.zalmelin.list.SortableModel;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EntityNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.Project;
import com.zalmelin.treetable.AbstractTreeTableModel;
import com.zalmelin.widgets.Context;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Model of the trees of entities (resources): a root per category shown (NodeList), the entities and groups of
 * the category as the server sorts and filters them (NodeEntity), and the field values of the entities for the columns.
 */
public class ModelTree extends AbstractTreeTableModel implements SortableModel, ExpandingTreeModel {
    private static final Category LOG = Category.getInstance("com.zalmelin.tree.ModelTree");

    private final Project project;
    private final LocalCache cache;
    /** NodeEntity by oid, kept across updates so that the expanded and selected paths stay valid */
    private final MyHashTable nodes = new MyHashTable(50);
    /** Entity by oid */
    private final MyHashTable entities = new MyHashTable();
    private final String specialName;
    private JTree tree;
    private Action filter;
    private SortListener sortListener;
    private boolean showNoAccessInRed;
    private boolean filteredByBookmarks;
    private boolean isUpdating;
    private boolean isExpanding;
    private int folderType;

    /**
     * Tree of all the categories shown
     */
    public ModelTree(JTree jtree, Project myProject, boolean hasSpecial, String specialName) {
        this(jtree, myProject, hasSpecial, CategoriesManager.getInstance().getAllCategories(), specialName);
    }

    /**
     * @param categories bit <i>i</i> set for each category <i>i</i> shown
     * @param hasSpecial true to add a first root named specialName, without children
     */
    public ModelTree(JTree jtree, Project myProject, boolean hasSpecial, int categories, String specialName) {
        super(new DefaultMutableTreeNode());

        project = myProject;
        tree = jtree;
        filter = Action.ACCESS;
        this.specialName = specialName;
        cache = CacheManager.getInstance().getCache(categories);
        getDisplayedColumns().add(Field.NAME);

        root = new NodeMulti(this, project, Context.getContext(), categories, hasSpecial);
    }

    public Project getProject() {
        return project;
    }

    private JTree getTree() {
        return tree;
    }

    public void setTree(JTree jTree) {
        tree = jTree;
    }

    public Action getFilter() {
        return filter;
    }

    public void setFilter(Action action) {
        filter = action;
    }

    public boolean isShowNoAccessInRed() {
        return showNoAccessInRed;
    }

    public void setShowNoAccessInRed(boolean show) {
        showNoAccessInRed = show;
    }

    public boolean isFilteredByBookmarks() {
        return filteredByBookmarks;
    }

    public void setFilterByBookmarks(boolean filtered) {
        filteredByBookmarks = filtered;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int type) {
        folderType = type;
    }

    public void setSortListener(SortListener mySortListener) {
        sortListener = mySortListener;
    }

    /**
     * The global resource filters
     */
    public DFilter[][] getCondition() {
        return FiltersManager.getInstance().getSelectedDFilters(65);
    }

    public String getRootName(int category) {
        if (-1 == category)
            return (null == specialName) ? Context.getContext().get("LabelStandard") : specialName;
        if (category >= 1 && category <= 8)
            return CategoriesManager.getInstance().getName(category);
        return "";
    }

    public final Object createNode(Node parent, EntityNode entityNode) {
        final int oid = entityNode.getOid();
        final Object cached = nodes.get(oid);

        if (null != cached) {
            final NodeEntity nodeEntity = (NodeEntity) cached;
            nodeEntity.clear();
            nodeEntity.setNode(entityNode);
            return nodeEntity;
        }

        final NodeEntity nodeEntity = new NodeEntity(this, parent, entityNode);
        nodes.put(oid, nodeEntity);
        return nodeEntity;
    }

    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    public int getRowCount() {
        return 0;
    }

    public Object getValueAt(int row, Field field) {
        return null;
    }

    public Object getValueAt(Object node, int column) {
        if (node instanceof NodeEntity)
            return getField(getColumnType(column), (NodeEntity) node);
        return null;
    }

    public Class getColumnClass(int column) {
        final Field type = getDisplayedColumns().get(column).getType();
        if (type.equals(Field.NAME))
            return JTree.class;
        return type.getType();
    }

    public void sort(Field field, boolean ascending) throws Exception {
        GlobalSort.getInstance().setSort(field, ascending);

        update(false);
        if (null != sortListener)
            sortListener.sortTree(field, ascending);
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setIsExpanding(boolean expanding) {
        isExpanding = expanding;
    }

    public boolean isExpanding() {
        return isExpanding;
    }

    /**
     * Asks the tree again to the server, restores the expanded paths
     * @param resetSelection true to clear the selection, else the selected nodes still there stay selected
     */
    public void update(boolean resetSelection) {
        isUpdating = true;
        if (resetSelection)
            getTree().clearSelection();
        try {
            TreePath[] selectionPaths = null;
            if (!resetSelection)
                selectionPaths = getTree().getSelectionPaths();
            final Enumeration expanded = getTree().getExpandedDescendants(new TreePath(root));
            ((NodeMulti) root).clear();
            reload();
            while (null != expanded && expanded.hasMoreElements())
                getTree().expandPath((TreePath) expanded.nextElement());

            if (null != selectionPaths) {
                for (int i = selectionPaths.length - 1; i >= 0; i--) {
                    final TreeNode node = (TreeNode) selectionPaths[i].getLastPathComponent();
                    if (null != node.getParent() && -1 == node.getParent().getIndex(node))
                        selectionPaths[i] = null;
                }
                getTree().setSelectionPaths(selectionPaths);
            }
        } finally {
            isUpdating = false;
        }
    }

    /**
     * Collapses/expands the selected nodes and all their descendants
     */
    public void collapseExpand(boolean collapse) {
        try {
            isExpanding = true;
            final TreePath[] paths = getTree().getSelectionPaths();
            if (null != paths) {
                for (int i = 0; i < paths.length; i++)
                    collapseExpandNode(collapse, paths[i]);
            }
        } finally {
            isExpanding = false;
        }
    }

    private void collapseExpandNode(boolean collapse, TreePath path) {
        final TreeNode node = (TreeNode) path.getLastPathComponent();

        if (!collapse)
            getTree().expandPath(path);
        for (int i = 0, max = node.getChildCount(); i < max; i++) {
            final TreeNode child = node.getChildAt(i);
            if (!child.isLeaf())
                collapseExpandNode(collapse, path.pathByAddingChild(child));
        }
        if (collapse)
            getTree().collapsePath(path);
    }

    /**
     * Expands the root of the category
     */
    public void expandRoot(int category) {
        final TreeNode categoryRoot = ((NodeMulti) root).getNode(category);
        if (null != categoryRoot)
            getTree().expandPath(new TreePath(new Object[] { root, categoryRoot }));
    }

    /**
     * Expands the groups holding the entities, so that they are shown
     */
    public void expand(List<Entity> list) {
        if (null == list)
            return;
        for (Iterator it = list.iterator(); it.hasNext();) {
            final NodeEntity node = findNode((Entity) it.next());
            if (null != node)
                getTree().makeVisible(node.getPath());
        }
    }

    public final boolean select(ListLockableInfo info) {
        try {
            return select(info.getSelection());
        } catch (RemoteException re) {
            LOG.error(re);
        }
        return false;
    }

    /**
     * Selects the nodes of the entities of the list
     * @return false if an entity is not in the tree
     */
    public final boolean select(List select) {
        getTree().clearSelection();
        if (null == select)
            return true;

        boolean allSelected = true;
        final List paths = new ArrayList();

        for (Iterator it = select.iterator(); it.hasNext();) {
            final Object o = it.next();
            if (o instanceof Entity) {
                final NodeEntity node = findNode((Entity) o);
                if (null == node) {
                    allSelected = false;
                } else {
                    final TreePath path = node.getPath();
                    getTree().makeVisible(path);
                    paths.add(path);
                }
            }
        }

        if (!paths.isEmpty()) {
            final TreePath[] selectionPaths = new TreePath[paths.size()];
            paths.toArray(selectionPaths);
            getTree().scrollPathToVisible(selectionPaths[selectionPaths.length - 1]);
            getTree().setSelectionPaths(selectionPaths);
        }
        return allSelected;
    }

    private NodeEntity findNode(Entity entity) {
        try {
            final int oid = entity.getOid();
            final TreeNode categoryRoot = ((NodeMulti) root).getNode(entity.getEntityType());
            return findNode((null != categoryRoot) ? categoryRoot : root, oid);
        } catch (Throwable t) {
            LOG.error(t);
        }
        return null;
    }

    private NodeEntity findNode(TreeNode parent, int oid) {
        for (int i = 0, max = parent.getChildCount(); i < max; i++) {
            final TreeNode child = parent.getChildAt(i);
            if (child instanceof NodeEntity && ((NodeEntity) child).getOid() == oid)
                return (NodeEntity) child;
            if (child instanceof Node && !child.isLeaf()) {
                final NodeEntity found = findNode(child, oid);
                if (null != found)
                    return found;
            }
        }
        return null;
    }

    private TreePath[] getSelectionPaths() {
        final TreePath[] paths = getTree().getSelectionPaths();
        return (null == paths) ? new TreePath[0] : paths;
    }

    /**
     * The selected nodes of entities or categories (Node)
     */
    public List getSelectedNodes() {
        final TreePath[] paths = getSelectionPaths();
        final List result = new ArrayList(paths.length);

        for (int i = 0; i < paths.length; i++) {
            final Object node = paths[i].getLastPathComponent();
            if (node instanceof Node)
                result.add(node);
        }
        return result;
    }

    /**
     * The selected entities
     */
    public List getSelection() {
        final List result = new ArrayList();

        for (Iterator it = getSelectedNodes().iterator(); it.hasNext();) {
            final Entity entity = ((Node) it.next()).getEntity();
            if (null != entity)
                result.add(entity);
        }
        return result;
    }

    /**
     * Oids of the selected entities, the groups being replaced by their leaves if asked
     */
    public int[] getSelectedLeavesOids(boolean leaves) {
        return getSelectedLeavesOids(leaves, false, true);
    }

    /**
     * @param leaves true to give the leaves of the selected groups instead of the groups
     * @param addFolders true to give -category for a selected category root
     * @param includeAllChildren true to give the entities of a selected category root
     */
    public int[] getSelectedLeavesOids(boolean leaves, boolean addFolders, boolean includeAllChildren) {
        final IntArray all = new IntArray();
        for (Iterator it = getSelectedNodes().iterator(); it.hasNext();)
            ((Node) it.next()).addOids(all, leaves, addFolders, includeAllChildren);

        final int[] values = all.getValues();
        final IntArray result = new IntArray(values.length);
        for (int i = 0; i < values.length; i++) {
            if (!result.contains(values[i]))
                result.add(values[i]);
        }
        return result.getValues();
    }

    /**
     * The categories of the selected nodes, each once
     */
    public int[] getSelectedCategories() {
        final IntArray result = new IntArray();
        for (Iterator it = getSelectedNodes().iterator(); it.hasNext();) {
            final int type = ((Node) it.next()).getType();
            if (type > 0 && !result.contains(type))
                result.add(type);
        }
        return result.getValues();
    }

    /**
     * Bit <i>i</i> set for each category <i>i</i> of the selected nodes
     */
    public int getSelectedTypes() {
        int types = 0;
        for (Iterator it = getSelectedNodes().iterator(); it.hasNext();) {
            final int type = ((Node) it.next()).getType();
            if (type > 0)
                types |= 1 << type;
        }
        return types;
    }

    /**
     * True if the special root (named specialName) is selected
     */
    public boolean isStandardRootSelected() {
        final TreePath[] paths = getSelectionPaths();
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].getLastPathComponent() instanceof DefaultMutableTreeNode)
                return true;
        }
        return false;
    }

    /**
     * True if a selected entity is shown in red: the user cannot use it without a request
     */
    public boolean isRedSelected() {
        for (Iterator it = getSelectedNodes().iterator(); it.hasNext();) {
            final Object node = it.next();
            if (node instanceof NodeEntity && ((NodeEntity) node).isSpecial())
                return true;
        }
        return false;
    }

    public LocalCache getCache() {
        return cache;
    }

    public boolean refreshCache() {
        return getCache().refresh();
    }

    /**
     * Value of the field of the entity; missing values are asked for the entity and the rows shown after it
     */
    public Object getField(Field field, NodeEntity node) {
        if (null == node)
            return null;

        final Object value = getCache().get(field, node.getOid());
        if (null != value)
            return value;

        try {
            final int[] oids = getSiblingOids(node);
            if (null != oids)
                getCache().refresh(oids, getDisplayedTypes());
        } catch (Throwable t) {
            LOG.error(t);
        }
        return getCache().get(field, node.getOid());
    }

    /**
     * Sets the value shown for the field of the entity
     */
    public void setField(Field field, Object value, int oid) {
        getCache().set(field, value, oid);
    }

    /**
     * The entity of the node; it is asked with the entities of the rows shown after it
     */
    public Object getObject(NodeEntity node) {
        if (null == node)
            return null;

        Object entity = entities.get(node.getOid());
        if (null == entity) {
            if (entities.size() >= ClientProperties.getInstance().getInt(ClientProperty.CACHE_SIZE))
                entities.clear();
            try {
                final int[] oids = getSiblingOids(node);
                if (null != oids) {
                    final Lockable[] objects = getProject().getObjects(oids);
                    for (int i = Math.min(oids.length, objects.length) - 1; i >= 0; i--) {
                        if (null != objects[i])
                            entities.put(oids[i], objects[i]);
                    }
                }
            } catch (Throwable t) {
                LOG.error(t);
            }
            entity = entities.get(node.getOid());
        }
        return entity;
    }

    /**
     * Oids of the entity and of the entities of the next rows (up to the feed size); only the entity if it is
     * not shown; null while the tree is updated
     */
    private int[] getSiblingOids(NodeEntity node) {
        if (isUpdating())
            return null;

        final int row = (null == getTree()) ? -1 : getTree().getRowForPath(node.getPath());
        if (row < 0)
            return new int[] { node.getOid() };

        final int max = Math.min(row + ClientProperties.getInstance().getInt(ClientProperty.FEED_SIZE), getTree().getRowCount());
        final IntArray oids = new IntArray(max - row + 1);
        oids.add(node.getOid());
        for (int i = row + 1; i < max; i++) {
            final TreePath path = getTree().getPathForRow(i);
            if (null != path && path.getLastPathComponent() instanceof NodeEntity)
                oids.add(((NodeEntity) path.getLastPathComponent()).getOid());
        }
        return oids.getValues();
    }
}
