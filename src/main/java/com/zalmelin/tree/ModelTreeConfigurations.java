/*
 * Supplies a Swing tree-table model over a project's configurations, rooted in a
 * NodeMultiConfigurations whose children are the top-level type nodes. Tree nodes come from
 * createNode and are cached by oid, so the same NodeConfiguration object is reused across reloads.
 * The Configuration data behind each node is fetched lazily by getObject, in batches taken from
 * the rows currently shown in the attached JTree, and is held in the dynLists cache. update
 * rebuilds the tree after a sort or data change, restoring expanded paths and optionally the
 * selection. isUpdating marks that window so that no batch fetch runs mid-reload.
 */
package com.zalmelin.tree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.list.SortableModel;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.ConfigurationNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.treetable.AbstractTreeTableModel;
import com.zalmelin.widgets.Context;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModelTreeConfigurations extends AbstractTreeTableModel
                                  implements SortableModel, ExpandingTreeModel {
    private final static Category LOG = Category.getInstance(ModelTreeConfigurations.class.getName());
    private final Project  project;
    /**
     * Configuration objects keyed by node oid, filled in batches by retrieveObjects and emptied
     * all at once when it reaches the CACHE_SIZE client property.
     */
    private final MyHashTable dynLists = new MyHashTable();
    /**
     * NodeConfiguration instances keyed by oid, with initial capacity 50; this class only adds to
     * it, so a configuration keeps the same node object across update calls.
     */
    private final MyHashTable nodes = new MyHashTable(50);
    /**
     * Top-level children of root, captured once in the constructor; update does not refresh this
     * list.
     */
    protected final List roots = new ArrayList();
    private JTree tree;
    private Action filter;
    private SortListener sortListener;
    /**
     * True only while update runs; getSiblingOids reads it to skip fetching during a reload.
     */
    private boolean isUpdating;
    private boolean isExpanding;
    private final boolean hasSpecial;
    private String specialName = null;
    
    /**
     * The int is handed to NodeMultiConfigurations; NAME is the only displayed column added here
     * and the filter starts as ACCESS.
     */
    public ModelTreeConfigurations(JTree jtree, Project myProject, boolean hasSpecial, int i, String specialName) {
        super(new DefaultMutableTreeNode());
        
        project = myProject;
        tree = jtree;
        filter = Action.ACCESS;
        getDisplayedColumns().add(Field.NAME);
        this.hasSpecial = hasSpecial;
        this.specialName = specialName;
        
        // Replaces the placeholder DefaultMutableTreeNode passed to super, so the roots loop below
        // reads the real top-level nodes.
        root = new NodeMultiConfigurations(this, project, Context.getContext(), i, this.hasSpecial);
        
        for (Enumeration enumeration = root.children(); enumeration.hasMoreElements(); )
            roots.add(enumeration.nextElement());
    }
    
    public Project getProject() {
        return project;
    }
    
    public Action getFilter() {
        return filter;
    }
    
    /**
     * The sort is stored globally and the tree rebuilt with update(false) so the selection
     * survives; the listener is told only afterwards, so it sees the re-sorted tree.
     */
    public void sort(Field myField, boolean ascending) throws Exception {
        GlobalSort.getInstance().setSort(myField, ascending);
        
        update(false);
        if (null != sortListener)
            sortListener.sortTree(myField, ascending);
    }
    
    public void setSortListener(SortListener mySortListener) {
        sortListener = mySortListener;
    }
    
    private JTree getTree() {
        return tree;
    }
    
    public void update(boolean resetSelection) {
        isUpdating = true;
        if (resetSelection)
            getTree().clearSelection();
        try {
            // Captured before the reload so it can be reapplied once the tree has been rebuilt.
            TreePath[] selectionPaths = null;
            if (!resetSelection)
                selectionPaths = getTree().getSelectionPaths();
            TreePath treepath = new TreePath(root);
            // remember the expanded paths so they can be restored after the reload
            Enumeration enumeration = getTree().getExpandedDescendants(treepath);
            // Clears the root node first, then reload re-reads the tree from it.
            updateRoots();
            reload();
            for (; enumeration != null && enumeration.hasMoreElements();) {
                TreePath expandedPath = (TreePath) enumeration.nextElement();
                getTree().expandPath(expandedPath);
            }
            
            if (null != selectionPaths) {
                // A path is nulled when its last node is no longer among its parent's children
                // after the rebuild. Because createNode reuses node objects by oid, a
                // configuration that still exists matches by identity and stays selected. A node
                // with no parent is always kept.
                for (int i = selectionPaths.length - 1; i >= 0; i--) {
                    TreeNode treenode = (TreeNode) selectionPaths[i].getLastPathComponent();
                    if (null != treenode.getParent() && -1 == treenode.getParent().getIndex(treenode))
                        selectionPaths[i] = null;
                }

                getTree().setSelectionPaths(selectionPaths);
            }
        } finally {
            isUpdating = false;
        }
    }
    
    /**
     * Exactly one branch runs, chosen by the root's runtime class; with the constructor's root
     * this is the last one, and any other root type is left as is.
     */
    private final void updateRoots() {
        if (root instanceof NodeConfiguration)
            ((NodeConfiguration)root).clear();
        else if (root instanceof NodeListConfigurations)
            ((NodeListConfigurations)root).clear();
        else if (root instanceof NodeMultiConfigurations)
            ((NodeMultiConfigurations)root).clear();
    }

    public Object getValueAt(int i, Field field) {
        return null;
    }

    /**
     * Only NodeConfiguration rows have cell values; the column index is mapped to a Field through
     * getColumnType.
     */
    public Object getValueAt(Object obj, int i) {
        if (!(obj instanceof NodeConfiguration))
            return null;
        else
            return getField(getColumnType(i), (NodeConfiguration) obj);
    }
    
    /**
     * NAME gives the configuration's name. ID gives an Integer, or an empty string when the id is
     * -1, so that cell shows blank. Any other field, or a null node, gives null. The configuration
     * is obtained through getObject and its cache.
     */
    public Object getField(Field field, NodeConfiguration nodeconfiguration) {
        if (null != nodeconfiguration) {
            Configuration configuration = nodeconfiguration.getConfiguration();

            if (Field.NAME == field)
                return configuration.getName();

            if (Field.ID == field) {
                if (-1 == configuration.getId()) 
                    return "";
                else 
                	return new Integer(configuration.getId());
            }
        }
        return null;
    }
    
    /**
     * Looks the oid up in dynLists. On a miss, a cache already holding CACHE_SIZE or more entries
     * is cleared entirely, a batch around this node is loaded, and the lookup is retried. Example:
     * with CACHE_SIZE 100 and 100 entries cached, the cache is emptied and then refilled with at
     * most FEED_SIZE entries. Returns null if the node is not on a visible row, a reload is
     * running, or the fetch fails.
     */
    public Configuration getObject(NodeConfiguration nodeconfiguration) {
        if (null != nodeconfiguration) {
            int i = nodeconfiguration.getOid();
            Object obj = dynLists.get(i);

            if (null != obj)
                return (Configuration) obj;

            int j = ClientProperties.getInstance().getInt(ClientProperty.CACHE_SIZE);
            if (dynLists.size() >= j)
                dynLists.clear();
            
            retrieveObjects(nodeconfiguration);
            obj = dynLists.get(i);
            
            if (null != obj)
                return (Configuration) obj;
        }
        return null;
    }

    public void setIsExpanding(boolean expanding) {
        isExpanding = expanding;
    }

    public boolean isExpanding() {
        return isExpanding;
    }

    /**
     * Delegates to the node itself, which for NodeConfiguration builds the children lazily on the
     * first call.
     */
    public int getChildCount(Object obj) {
        return ((TreeNode) obj).getChildCount();
    }

    public Object getChild(Object obj, int i) {
        return ((TreeNode) obj).getChildAt(i);
    }

    public int getRowCount() {
        return 0;
    }

    /**
     * When the oid is already cached, the existing node is cleared of children and parent, pointed
     * at confNode and returned. Otherwise a new node is built and cached. The parent argument is
     * used only for a new node, so callers set the parent afterwards, as
     * NodeConfiguration.getChildCount does.
     */
    public final TreeNode createNode(NodeConfigurations nodeconfigurations, ConfigurationNode confNode) {
        int i = confNode.getOid();
        Object obj = getAllNodes().get(i);
        
        if (null != obj) {
            NodeConfiguration nodeconfiguration = (NodeConfiguration) obj;
            nodeconfiguration.clear();
            nodeconfiguration.setNode(confNode);
            return nodeconfiguration;
        }

        NodeConfiguration newNode = new NodeConfiguration(this,nodeconfigurations,confNode);
        getAllNodes().put(i, newNode);
        return newNode;
    }
    
    protected MyHashTable getAllNodes() {
        return nodes;
    }
    
    public int getFolderType() {
        return 0;
    }

    /**
     * -1 gives specialName when one was given, otherwise the localized "LabelStandard"; 1 to 9
     * give localized type labels; 0 and any other value give an empty string.
     */
    public String getRootName(int i) {
        switch(i) {
        case -1:
            return (null == specialName) ? Context.getContext().get("LabelStandard") : specialName;

        case 0:
        default:
        	return "";
        case 1: //students
        	return Context.getContext().get("type.Students");
        case 2: //Teacher
        	return Context.getContext().get("type.Teacher");
        case 3: //Classroom
        	return Context.getContext().get("type.Classroom");
        case 4: //Resource
        	return Context.getContext().get("type.Resource");
        case 5: //category5
        	return Context.getContext().get("type.Category5");
        case 6: //category6
        	return Context.getContext().get("type.Category6");
        case 7: //category7
        	return Context.getContext().get("type.Category7");
        case 8: //category8
        	return Context.getContext().get("type.Category8");
        case 9: //course
        	return Context.getContext().get("type.Course");
        }
    }
    
	public void setTree(JTree jTree) {
		tree = jTree;
	}
	
	/**
	 * Expands the two-step path from root to top-level node i; nothing happens when getRoot
	 * returns null.
	 */
	public void expandRoot(int i){
	    TreeNode concreteroot = getRoot(i);
	    if(null != concreteroot){
	        Object obj[] = {root, concreteroot};
	        getTree().expandPath(new TreePath(obj));
	    }
	}

	/**
	 * The cast requires the root set by the constructor, a NodeMultiConfigurations.
	 */
	public TreeNode getRoot(int i){
        return ((NodeMultiConfigurations)root).getNode(i);
	}
	
	public boolean isUpdating() {
		return isUpdating;
	}

    /**
     * Loads the whole visible batch in one call under the current transaction id. Each non-null
     * result is cached under the oid at the same index, so the returned array is taken to be
     * aligned with oids. Any Throwable is logged and swallowed, and entries not fetched simply
     * stay absent.
     */
    private void retrieveObjects(NodeConfiguration nodeconfiguration) {
        try {
            int oids[] = getSiblingOids(nodeconfiguration);

            if (null != oids) {
                Configuration configurations[] = project.getConfigurationsManager()
                        .getConfigurations(TransactionManager.getInstance().getId(), oids);
                
                for (int i = configurations.length - 1; i >= 0; i--)
                    if (null != configurations[i])
                        dynLists.put(oids[i], configurations[i]);

            }
        } catch (Throwable throwable) {
            LOG.error(throwable);
        }
    }

    /**
     * Collects the oids of NodeConfiguration rows from this node's row up to FEED_SIZE rows or the
     * tree's last row. Example: node at row 10, FEED_SIZE 20, 25 rows gives rows 10 to 24. Rows
     * holding other node types are skipped, so the array can be shorter than that range.
     */
    private int[] getSiblingOids(NodeConfiguration nodeconfiguration) {
        // No batch is built during update, and none when getRowForPath gives -1 because the node
        // is not on a displayed row.
        if (nodeconfiguration.getModel().isUpdating())
            return null;
        
        TreePath treepath = nodeconfiguration.getPath();
        int i = tree.getRowForPath(treepath);

        if (i < 0)
            return null;

        int j = Math.min(i + ClientProperties.getInstance().getInt(ClientProperty.FEED_SIZE), tree.getRowCount());
        IntArray intarray = new IntArray(j - i);

        for (int k = i; k < j; k++) {
            TreePath rowPath = tree.getPathForRow(k);
            
            if (null != rowPath) {
                Object obj = rowPath.getLastPathComponent();
                
                if (obj instanceof NodeConfiguration)
                    intarray.add(((NodeConfiguration) obj).getOid());
            }
        }

        return intarray.getValues();
    }
}
