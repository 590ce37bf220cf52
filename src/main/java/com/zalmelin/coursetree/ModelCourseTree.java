/*
 * Backs a tree table of course folders and courses built from Node2 objects. Folder and course
 * nodes are kept per oid in two hash tables and reused, so a rebuild gives back the same instances
 * and paths saved before it can still match. Column values are not held in the nodes: getField
 * reads them from a LocalCache by field and oid. On a miss it refreshes the cache for a block of
 * visible rows that starts at the node. Selection helpers turn JTree paths into oids or project
 * objects, and select expands and selects the nodes matching project objects. update clears the
 * root, reloads, then restores expansion and selection while isUpdating is set, which also stops
 * the row-based cache fetches.
 */
package com.zalmelin.coursetree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.cache.LocalCache;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CacheManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.filters.FilterCourses;
import com.zalmelin.list.ColumnList;
import com.zalmelin.list.SortableModel;
import com.zalmelin.log.Category;
import com.zalmelin.misc.Util;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.CourseFolderNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.Project;
import com.zalmelin.tree.ExpandingTreeModel;
import com.zalmelin.tree.Node;
import com.zalmelin.treetable.AbstractTreeTableModel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The TableModel that can be used by FormTree.
 * Build and contains the root node of the tree and all the others
 */
public class ModelCourseTree
    extends AbstractTreeTableModel
    implements SortableModel, ExpandingTreeModel, OidOpened
{
    private static final Category LOG = Category.getInstance("com.zalmelin.tree.ModelCourseTree");

    /** JTree that is linked with this model*/
    private JTree tree;

    // **** *****************************************************************
    //  	VARIABLE PRIVEES
    // **** *****************************************************************

    /** Project model used by this tree */
    private final Project project;
    /** Cache for the tree */
    private final LocalCache cache;
    /** All Nodes stored according to there oid*/
    private final MyHashTable nodes = new MyHashTable(50);
    /** All Nodes stored according to there Folder oid*/
    private final MyHashTable nodeFolders = new MyHashTable();

    /** Root nodes of the tree */
    protected final List roots = new ArrayList();

    /** Filter used by the tree*/
    private final FilterCourses filter;

    /** Affected and cleared when the selection is updating*/
    private boolean isUpdating;
    /** Affected and cleared when the tree is expanding or collapsing*/
    private boolean isExpanding;

    /** One of the FormTree type constants */
    private int folderType;

    /**
     * Constructor
     */
    public ModelCourseTree(JTree tree, Project project)
    {
        // The superclass needs a root at construction, so a placeholder DefaultMutableTreeNode is
        // passed here and replaced by a NodeFolder at the end of the constructor.
        super(new DefaultMutableTreeNode());

        this.project = project;

        this.tree = tree;

        cache = CacheManager.getInstance().getCache(9);

        filter = new FilterCourses();

        // The three fields are added in this order to the inherited column list; getColumnClass
        // later maps the NAME column to JTree.class instead of its field type.
        ColumnList fields = getDisplayedColumns();
        
        fields.add(Field.COLOR);
        fields.add(Field.ACTIVE);
        fields.add(Field.NAME);

        // Replaces the placeholder root; with a null parent this NodeFolder is where Node2.getPath
        // stops walking up.
        root = new NodeFolder(this, null);
    }

    private JTree getTree()
    {
        return tree;
    }

    // Folder type

    /**
     * Définit le type d'arbre
     * @param type one of the FolderTree constants static fields
     */
    public void setFolderType(int type)
    {
        this.folderType = type;
    }

    /**
     * Retourne le type d'arbre
     * @return type one of the FolderTree constants static fields
     */
    public int getFolderType()
    {
        return folderType;
    }

    public FilterCourses getFilter()
    {
        return filter;
    }

    /**
     * Returns the folder node already registered for the node's oid after calling clear on it and
     * pointing it at the new CourseFolderNode and parent; otherwise creates and registers one.
     * Reusing by oid keeps node identity across rebuilds, which getIndex checks and isOpened
     * lookups rely on. If the same oid is requested under two parents, the single node ends up
     * with the parent of the last call.
     */
    public final NodeFolder createFolderNode(NodeFolder parent, CourseFolderNode node)
    {
        int key = node.getOid();

        Object o = nodeFolders.get(key);
        
        if(null != o)
        {
            NodeFolder nodeFolder = (NodeFolder) o;
            nodeFolder.clear();
            nodeFolder.setNode(node);
            nodeFolder.setParent(parent);
            return nodeFolder;
        }

        NodeFolder nodeFolder = new NodeFolder(this, parent);
        nodeFolder.setNode(node);
        nodeFolders.put(key, nodeFolder);

        return nodeFolder;
    }

    /**
     * Same reuse by oid as createFolderNode, but the parent argument is used only when a node is
     * created; clear on a NodeCourse sets its parent to null and this method does not set it
     * again.
     */
    public final NodeCourse createNode(Node2 parent, int oid)
    {
        Object o = getAllNodes().get(oid);
        
        if(null != o)
        {
            NodeCourse nodeCourse = (NodeCourse) o;
            nodeCourse.clear();
            return nodeCourse;
        }

        NodeCourse nodeCourse = new NodeCourse(this, parent, oid);

        getAllNodes().put(oid, nodeCourse);

        return nodeCourse;
    }

    protected MyHashTable getAllNodes()
    {
        return nodes;
    }

    /**
     * @see TreeModel#getChild(Object, int)
     */
    public Object getChild(Object parent, int index)
    {
        return ((TreeNode) parent).getChildAt(index);
    }

    /**
     * @see TreeModel#getChildCount(Object)
     */
    public int getChildCount(Object parent)
    {
        return ((TreeNode) parent).getChildCount();
    }

    /**
     * A RemoteException from the project lookup is swallowed and null returned.
     */
    public CourseFolder getFolder(NodeFolder nodeFolder)
    {
        try
        {
            return project.getFolderByOid(nodeFolder.getNode().getOid());
        }
        catch(RemoteException re)
        {
        }

        return null;
    }

    /**
     * @see FormTree#getSelection()
     * @return {@link List} of
     *         {@link com.zalmelin.struct.Course} or
     *         {@link com.zalmelin.struct.CourseFolder}.
     */
    public final List getSelection()
    {
        // Only last path components that are Node2 contribute oids; the objects are then fetched
        // in one call from the project held by RMICache, not from this model's project field.
        IntArray oids = new IntArray();

        TreePath[] treePaths = getTree().getSelectionPaths();

        if(null != treePaths)
        {
            for(int i = 0; i < treePaths.length; ++i)
            {
                Object o = treePaths[i].getLastPathComponent();
                
                if(o instanceof Node2)
                {
                    oids.add(((Node2) o).getOid());
                }
            }
        }

        try
        {
            // Any Throwable from the remote fetch or the copy makes the method return an empty
            // list instead of a partial one.
            Lockable[] selectedLockables =
                RMICache.getInstance().getProject().getObjects(oids.getValues());

            List selection = new ArrayList(selectedLockables.length);
            
            for(int i = 0; i < selectedLockables.length; ++i)
            {
                selection.add(selectedLockables[i]);
            }

            return selection;
        }
        catch(Throwable e)
        {
        }

        return new ArrayList(0);
    }

    /**
     * Assumes every selected path ends in a Node2; unlike getSelection it does not check the type
     * before the cast.
     */
    public int[] getSelectedOids()
    {
        IntArray result = new IntArray();

        TreePath[] pathes = getTree().getSelectionPaths();

        if(null != pathes)
        {
            for(int i = 0; i < pathes.length; ++i)
            {
                Node2 node = (Node2) pathes[i].getLastPathComponent();
                
                result.add(node.getOid());
            }
        }

        return result.getValues();
    }

    /**
     * Rows are sorted first so folders and oids are gathered in on-screen order; for selected rows
     * {5, 2}, row 2 is handled before row 5. Each selected folder's CourseFolder is appended to
     * the caller's list, and every node adds its own oids through addOids, which for a NodeCourse
     * is just its oid.
     */
    public int[] getAllSelectedOids(List folders)
    {
        IntArray result = new IntArray();

        int[] selectedRowes = getTree().getSelectionRows();
        
        if(null != selectedRowes)
        {
            Arrays.sort(selectedRowes);
            int rowCount = selectedRowes.length;

            for(int i = 0; i < rowCount; ++i)
            {
                TreePath path = getTree().getPathForRow(selectedRowes[i]);
                
                Node2 node = (Node2) path.getLastPathComponent();

                if(node instanceof NodeFolder)
                {
                    folders.add(((NodeFolder) node).getFolder());
                }

                node.addOids(result);
            }
        }

        return result.getValues();
    }

    /**
     * Returns as soon as both kinds have been seen; for a selection of course, course, folder it
     * returns true at the third path without looking further. Nodes of other types are ignored.
     */
    public boolean isMixedSelection()
    {
        boolean folderFound = false;
        boolean courseFound = false;

        TreePath[] pathes = getTree().getSelectionPaths();

        if(null != pathes)
        {
            for(int i = 0; i < pathes.length; ++i)
            {
                Node2 node = (Node2) pathes[i].getLastPathComponent();

                if(node instanceof NodeFolder)
                {
                    folderFound = true;

                    if(courseFound)
                    {
                        return true;
                    }
                }
                else if(node instanceof NodeCourse)
                {
                    courseFound = true;

                    if(folderFound)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns null while the model is updating or when the node has no visible row, for example
     * under a collapsed folder. Otherwise it collects the oids of up to FEED_SIZE rows starting at
     * the node's own row, clipped at the tree's row count. With the node at row 10, FEED_SIZE 20
     * and 25 rows, rows 10 to 24 give 15 oids.
     */
    private int[] getSiblingOids(Node2 node)
    {
        if(node.getModel().isUpdating())
        {
            return null;
        }

        TreePath treePath = node.getPath();
        int row = tree.getRowForPath(treePath);

        if(row < 0)
        {
            return null;
        }

        int maxRows =
            Math.min(
                row + ClientProperties.getInstance().getInt(ClientProperty.FEED_SIZE),
                tree.getRowCount());

        IntArray oids = new IntArray(maxRows - row);

        for(int i = row; i < maxRows; ++i)
        {
            TreePath nextPath = tree.getPathForRow(i);

            // A row can yield no path or a component that isn't a Node2; such rows are skipped, so
            // the result may hold fewer oids than rows scanned.
            if(null != nextPath)
            {
                Object siblingNode = nextPath.getLastPathComponent();

                if(siblingNode instanceof Node2)
                {
                    oids.add(((Node2) siblingNode).getOid());
                }
            }
        }

        return oids.getValues();
    }

    /**
     * The column index is mapped to its Field by the inherited getColumnType; the value then comes
     * from getField and may trigger a batch fetch.
     */
    public Object getValueAt(Object node, int column)
    {
        return getField(getColumnType(column), (Node2) node);
    }

    /**
     * Only entries of roots that are not Node instances are checked, each through a two-element
     * path of the model root and that entry; the loop stops at the first one selected.
     */
    public boolean isStandardRootSelected()
    {
        boolean ok = false;

        for(Iterator e = roots(); e.hasNext();)
        {
            Object node = e.next();
            
            if(!(node instanceof Node))
            {
                Object[] pathToRoot = new Object[2];

                pathToRoot[0] = getRoot();
                pathToRoot[1] = node;
                
                TreePath nodeTreePath = new TreePath(pathToRoot);
                
                if(getTree().isPathSelected(nodeTreePath))
                {
                    ok = true;
                }
            }

            if(ok)
            {
                break;
            }
        }

        return ok;
    }

    public boolean isUpdating()
    {
        return isUpdating;
    }

    protected Iterator roots()
    {
        return roots.iterator();
    }

    /**
     * A RemoteException while reading the selection is logged and reported as false.
     */
    public final boolean select(ListLockableInfo info)
    {
        try
        {
            return select(info.getSelection());
        }
        catch(RemoteException re)
        {
            LOG.error(re);
        }

        return false;
    }

    public final boolean select(List select)
    {
        return select(select, false);
    }

    public final boolean select(List select, boolean addToSelection)
    {
        boolean allSelected = true;

        // The selection is cleared before the null check, so a null list empties the selection and
        // still returns true.
        if(!addToSelection)
        {
            getTree().clearSelection();
        }
        
        try
        {
            if(null == select)
            {
                return true;
            }

            List treePathes = new ArrayList();

            for(Iterator e = select.iterator(); e.hasNext();)
            {
                boolean nodeFound = true;

                Object o = e.next();
                CourseFolder folderToSelect = null;
                Course courseToSelect = null;

                List pathToRoot = null;

                // Objects that are neither a Course nor a CourseFolder leave pathToRoot null and
                // resolve to the root path, so the root itself gets selected for them.
                if(o instanceof Course)
                {
                    courseToSelect = (Course) o;
                    pathToRoot = courseToSelect.getPathToRoot();
                }
                else if(o instanceof CourseFolder)
                {
                    folderToSelect = (CourseFolder) o;
                    pathToRoot = folderToSelect.getPathToRoot();
                }

                NodeFolder node = (NodeFolder) root;
                TreePath nextTreePath = null;

                Object[] pathToRootNode = new Object[2];
                pathToRootNode[0] = root;

                if(null == pathToRoot || 0 == pathToRoot.size())
                {
                    nextTreePath = new TreePath(pathToRootNode[0]);
                }
                else
                {
                    // The path list is walked from its last element down to index 0, each folder
                    // looked up under the previous one. For [B, A], A is found under the root,
                    // then B under A, and a course is finally looked up under B.
                    node =
                        node.getFolderByOid(
                            ((CourseFolder) pathToRoot.get(pathToRoot.size() - 1)).getOid());

                    if(null != node)
                    {
                        pathToRootNode[1] = node;
                        nextTreePath = new TreePath(pathToRootNode);
                        // Each level is expanded as it is reached, so the rows leading to the
                        // target exist in the tree before it is selected.
                        getTree().expandPath(nextTreePath);

                        for(int i = pathToRoot.size() - 2; i >= 0; --i)
                        {
                            CourseFolder nodeFolder = (CourseFolder) pathToRoot.get(i);
                            
                            node = node.getFolderByOid(nodeFolder.getOid());
                            
                            if(node == null)
                            {
                                // A missing folder ends the walk for this item only; the result is
                                // marked incomplete and the other items are still handled.
                                nodeFound = false;
                                allSelected = false;
                                break;
                            }
                            
                            nextTreePath = nextTreePath.pathByAddingChild(node);
                            
                            getTree().expandPath(nextTreePath);
                        }
                    }
                    else
                    {
                        nodeFound = false;
                        allSelected = false;
                    }
                }

                if(nodeFound)
                {
                    if(null != courseToSelect)
                    {
                        NodeCourse courseNode = node.getCourseByOid(courseToSelect.getOid());
                        
                        if(null != courseNode)
                        {
                            nextTreePath =
                                nextTreePath.pathByAddingChild(courseNode);
                        }
                        else
                        {
                            // A course missing from its folder drops the item; the null check
                            // below then marks the result incomplete.
                            nextTreePath = null;
                        }
                    }

                    if(null != nextTreePath)
                    {
                        treePathes.add(nextTreePath);
                    }
                    else
                    {
                        allSelected = false;
                    }
                }
            }

            if(!treePathes.isEmpty())
            {
                if(addToSelection)
                {
                    // With addToSelection the current selection is put into the same list, so
                    // setSelectionPaths below keeps it instead of replacing it.
                    Util.addAll(treePathes, getTree().getSelectionPaths());
                }
                
                TreePath[] selectionPaths = new TreePath[treePathes.size()];
                
                treePathes.toArray(selectionPaths);
                
                // Scrolls to the last entry of the list, then sets all paths at once.
                getTree().scrollPathToVisible(selectionPaths[selectionPaths.length - 1]);
                getTree().setSelectionPaths(selectionPaths);
            }
        }
        catch(Throwable e)
        {
            // Any failure is logged and the paths gathered so far are not applied if it came
            // before setSelectionPaths; the return value counts only misses found until then.
            LOG.error(e);
        }

        return allSelected;
    }

    public void setTree(JTree tree)
    {
        this.tree = tree;
    }

    /**
     * Updates the JTree on screen.<p>
     * The expanded paths are restored.
     * @param reloadTree if <code>true</code> the selection is cleared, else it is restored.
     */
    public void update(boolean reloadTree)
    {
        // Set first so getSiblingOids returns null while the reload repaints, avoiding row-based
        // fetches on a half-built tree; the finally block clears it even if the reload throws.
        isUpdating = true;

        if(reloadTree)
        {
            getTree().clearSelection();
        }
        
        try
        {
            TreePath[] selected = null;

            if(!reloadTree)
            {
                // Selection and expanded descendants are read before updateRoots and reload change
                // the tree, because afterwards that state is gone.
                selected = getTree().getSelectionPaths();
            }

            Enumeration expanded = getTree().getExpandedDescendants(new TreePath(root));

            // Calls clear on the root; nodes rebuilt later come back from createFolderNode and
            // createNode as the same instances, so the saved paths can match again.
            updateRoots();

            reload();

            if(null != expanded)
            {
                for(; expanded.hasMoreElements();)
                {
                    TreePath treePath = (TreePath) expanded.nextElement();
                    
                    getTree().expandPath(treePath);
                }
            }

            if(null != selected)
            {
                // A saved path whose last node is no longer among its parent's children is
                // replaced by null; for example, a course removed from its folder gets -1 from
                // getIndex and drops out. Nodes with no parent are kept. The array, holes
                // included, is then passed to setSelectionPaths.
                for(int i = selected.length - 1; i >= 0; --i)
                {
                    TreeNode node = (TreeNode) selected[i].getLastPathComponent();
                    
                    if(null != node.getParent())
                    {
                        if(-1 == node.getParent().getIndex(node))
                        {
                            // Introuvable
                            selected[i] = null;
                        }
                    }
                }

                getTree().setSelectionPaths(selected);
            }
        }
        finally
        {
            isUpdating = false;
        }
    }

    /**
     * Only course nodes are refreshed; folders are skipped. Returns true when at least one course
     * oid was sent to the cache for the inherited displayed types.
     */
    public boolean updateFields(TreePath[] selection)
    {
        if(null != selection && selection.length > 0)
        {
            IntArray nodes = new IntArray();

            for(int i = 0; i < selection.length; ++i)
            {
                Node2 node = (Node2) selection[i].getLastPathComponent();
                
                if(null != node)
                {
                    if(node instanceof NodeCourse)
                    {
                        nodes.add(((NodeCourse) node).getOid());
                    }
                }
            }

            if(!nodes.isEmpty())
            {
                getCache().refresh(nodes.getValues(), getDisplayedTypes());
                
                return true;
            }
        }

        return false;
    }

    /**
     * Updates the JTree roots.
     */
    private final void updateRoots()
    {
        // Guards against a root that isn't a Node2, such as the placeholder passed to the
        // superclass.
        if(root instanceof Node2)
        {
            ((Node2) root).clear();
        }
    }

    /**
     * Collapses/expands the selected nodes of the tree
     * @param collapse <code>true</code> to collapse the tree, else <code>false</code>
     */
    public void collapseExpand(boolean collapse)
    {
        try
        {
            // The flag stays set for the whole pass and is reset in finally, so isExpanding
            // reports true only during this call or after setIsExpanding.
            isExpanding = true;

            if(null != root)
            {
                TreePath[] selectedTreePath = getTree().getSelectionPaths();

                if(null != selectedTreePath)
                {
                    for(int i = 0; i < selectedTreePath.length; ++i)
                    {
                        collapseExpandNode(collapse, selectedTreePath[i]);
                    }
                }
            }
        }
        finally
        {
            isExpanding = false;
        }
    }

    private void collapseExpandNode(boolean collapse, TreePath treePath)
    {
        if(null != treePath)
        {
            // Collapsing recurses into non-leaf children before collapsing the node itself, so
            // descendants are collapsed while their rows still exist.
            if(collapse)
            {
                TreeNode node = (TreeNode) treePath.getLastPathComponent();
                int childCount = node.getChildCount();

                for(int i = 0; i < childCount; ++i)
                {
                    TreeNode nextNode = node.getChildAt(i);
                    
                    if(!nextNode.isLeaf())
                    {
                        collapseExpandNode(collapse, treePath.pathByAddingChild(nextNode));
                    }
                }

                getTree().collapsePath(treePath);
            }
            else
            {
                // Expanding opens the node first, then recurses into each non-leaf child, which
                // opens the whole subtree from the top down.
                getTree().expandPath(treePath);

                TreeNode node = (TreeNode) treePath.getLastPathComponent();
                int childCount = node.getChildCount();

                for(int i = 0; i < childCount; ++i)
                {
                    TreeNode nextNode = node.getChildAt(i);
                    
                    if(!nextNode.isLeaf())
                    {
                        collapseExpandNode(
                            collapse,
                            treePath.pathByAddingChild(
                                nextNode));
                    }
                }
            }
        }
    }

    /**
     * Row-based access isn't served by this model: it reports no rows, and cell values come from
     * getValueAt(Object, int) instead.
     */
    public int getRowCount()
    {
        return 0;
    }

    public Object getValueAt(int row, Field field)
    {
        return null;
    }

    /**
     * The filter holds the sort field and direction that getSortingField and getSortingAscend read
     * back; update(false) then rebuilds the tree and keeps the current selection.
     */
    public void sort(Field sortingField, boolean ascending)
        throws Exception
    {
        filter.setSortingField(sortingField);
        filter.setSortingAscend(ascending);
        update(false);
    }

    public Field getSortingField()
    {
        return filter.getSortingField();
    }

    public boolean getSortingAscend()
    {
        return filter.getSortingAscend();
    }

    public Class getColumnClass(int col)
    {
        Field type = getDisplayedColumns().get(col).getType();

        if(!type.equals(Field.NAME))
        {
            return type.getType();
        }

        return JTree.class;
    }
    
    /**
     * Public so expansion done outside collapseExpand can raise the same flag.
     */
    public void setIsExpanding(boolean isExpanding)
    {
        this.isExpanding = isExpanding;
    }
    
    public boolean isExpanding()
    {
        return isExpanding;
    }
    
    /**
     * Return the cache
     * @return the current cache used by this tree
     */
    public LocalCache getCache()
    {
        return cache;
    }
    
    /**
     * Refresh the cache used by this tree
     */
    public boolean refreshCache()
    {
        return getCache().refresh();
    }

    /**
     * Get a field from the provided node. If the field is not found, the fields
     * of the following visible nodes are reloaded and the field value is searched again.
     */
    public Object getField(Field column, Node2 node)
    {
        // On a miss, retrieveFields loads every displayed column for the node and the visible rows
        // after it, then the cache is read once more. A second miss returns null without another
        // fetch. While updating, no fetch happens and the second read returns whatever the cache
        // holds.
        if(null != node)
        {
            Object o = getCache().get(column, node.getOid());

            if(null != o)
            {
                return o;
            }
            else
            {
                retrieveFields(node, getDisplayedColumns().getTypes());
                return getCache().get(column, node.getOid());
            }
        }

        return null;
    }

    /**
     * Any Throwable from the sibling lookup or the refresh is logged and swallowed, so getField
     * falls back to a plain cache read.
     */
    private void retrieveFields(Node2 node, Field[] fields)
    {
        try
        {
            int[] oids = getSiblingOids(node);
            
            if(null != oids)
            {
                getCache().refresh(oids, fields);
            }
        }
        catch(Throwable e)
        {
            LOG.error(e);
        }
    }

    /**
     * Writes only to the local cache; the value is not sent anywhere else by this method.
     */
    public void setField(Field column, Object value, Node2 node)
    {
        getCache().set(column, value, node.getOid());
    }

    public void setField(Field column, Object value, int oid)
    {
        // Set epheremal field value in local cache
        getCache().set(column, value, oid);
    }

    /**
     * Looks up the folder node by folder oid and returns true only if its current path is expanded
     * in the JTree; an oid without a folder node gives false.
     */
    public boolean isOpened(int oid)
    {
        NodeFolder nodeFolder = (NodeFolder) nodeFolders.get(oid);
        if(null != nodeFolder)
        {
            return getTree().isExpanded(nodeFolder.getPath());
        }
        else
        {
            return false;
        }
    }
}
