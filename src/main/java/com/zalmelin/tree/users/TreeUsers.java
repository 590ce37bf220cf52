/*
 * Swing panel that shows users and groups in a tree table and answers selection queries. The
 * constructor stores its options, forces creation of the model, the tree table and the JTree, then
 * lays out the table's scroll pane. Each getter builds its piece once and reuses it afterwards.
 * Selection and column queries go straight to the model.
 */
package com.zalmelin.tree.users;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.ConfigurationsManager;
import com.zalmelin.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;

public final class TreeUsers extends JPanel
{
	// Serial Version ID
	private static final long serialVersionUID = 520L;

	// Table d'arbre affichant les utilisateurs
	private JTreeTable treeTable;
	
	private JTree tree;

	// Indique si les utilisateurs sont montrés
	private final boolean showUsers;
	// Indique si la branche "All users" est affichée
	private final boolean showAllUsersEntry;
	
	private List entities;
	private List dynamicLists;
	
	private ConfigurationsManager configManager;

	/** The Ctor */
	public TreeUsers(boolean showUsers, boolean showAllUsersEntry, final List entities, final List dynamicLists, ConfigurationsManager configManager)
	{
		this.showUsers = showUsers;
		this.showAllUsersEntry = showAllUsersEntry;
		
		this.entities = entities;
		this.dynamicLists = dynamicLists;
		this.configManager = configManager;
		
		// The fields must be set before this call, since building the model reads them. The call
		// also links the model to the JTree before any query is made.
		getTree();

		// Construction IHM
		setLayout(new BorderLayout());
		add(getScroll(), BorderLayout.CENTER);
	}

	public boolean isShowUsers()
	{
		return showUsers;
	}

	public boolean isShowAllUsersEntry()
	{
		return showAllUsersEntry;
	}

	/** La pane de scrolling */
	public JScrollPane getScroll()
	{
		return getTreeTable().getScroll();
	}

	/** Le modele */
	public ModelUsers getModel()
	{
		// The cast assumes that the JTree from the tree table carries the ModelUsers created in
		// getTreeTable.
		return (ModelUsers) getTree().getModel();
	}

	/** La table en arbre */
	public JTreeTable getTreeTable()
	{
		if (treeTable == null)
		{
			// Model and tree table point at each other: the table is built on the model, then
			// handed back to it through setList. Column widths come from the saved workflow-users
			// column property.
			ModelUsers model = new ModelUsers(null, isShowUsers(), isShowAllUsersEntry(), entities, dynamicLists, configManager);
			model.setFolderType(6);
			treeTable = new JTreeTable(model);
			model.setList(treeTable);
			FieldsManager manager = new FieldsManager();
			model.showColumns(manager.getFieldWidths(ClientProperty.COLUMNS_WORKFLOW_USERS));
			treeTable.enableColumnSorter();
		}
		return treeTable;
	}
	
	private JTree getTree()
	{
		if (null == tree)
		{
			// tree is assigned before getModel runs, because getModel goes back through getTree,
			// and the reverse order would recurse without end.
			tree = getTreeTable().getTree();
			getModel().setTree(tree);
		}
		return tree;
	}


	/** Sauvegarde les colonnes si necessaire */
	public void saveColumnsIfNecessary(ClientProperty prop) throws RemoteException, SQLException
	{
		getTreeTable().saveColumnsIfNecessary(prop);
	}

	public void showColumns(Field[] fields)
	{
	    getModel().showColumns(fields);
	}

	/** The selection */
	public int[] getSelection()
	{
		// This method and the following selection getters all read from the model.
		return getModel().getSelectedOids();
	}
	
	public boolean hasGestionnaires()
	{
		return getModel().hasGestionnaires();
	}
	
	public int[] getSelectedUserIds()
	{
		return getModel().getSelectedUserIds();
	}

	public int[] getUserNotRecursiveOids()
	{
		return getModel().getUserNotRecursiveOids();
	}
	
	public int[] getSelectedUserOids()
	{
		return getModel().getSelectedUserOids();
	}
	
	public int[] getSelectedGroupOids()
	{
		return getModel().getSelectedGroupOids();
	}

	/** the types of displayed colums */
	public Field[] getDisplayedTypes()
	{
	    return getModel().getDisplayedTypes();
	}

	public void setSelectionMode(int selectionMode)
	{
		getTreeTable().setSelectionMode(selectionMode);
	}

	public void addTreeSelectionListener(TreeSelectionListener listener)
	{
		// Listeners are added to the JTree, not to the tree table.
		getTree().addTreeSelectionListener(listener);
	}
	
	public boolean isAllEntrySelected()
	{
	    return getModel().isAllEntrySelected();
	}
	
	public boolean isOwnerEntrySelected()
	{
	    return getModel().isOwnerEntrySelected();
	}
	
	public boolean isOwnerGroupsEntrySelected()
	{
	    return getModel().isOwnerGroupsEntrySelected();
	}

}
