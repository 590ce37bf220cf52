/*
 * Swing panel that wraps a tree-table over a ModelAdmin, built lazily on first use, and exposes
 * its tree, model, selection and column settings. The constructor calls getTree() first so the
 * model is linked to the tree before the scroll pane is added.
 */
package com.zalmelin.tree.admin;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Field;
import com.zalmelin.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;

public final class TreeAdmin extends JPanel {
	private static final long serialVersionUID = 520L;

	// graph data
	private JTreeTable treeTable;
	private JTree tree;

	public TreeAdmin() {
		getTree();
		this.setLayout(new BorderLayout());
		this.add(getScroll(), BorderLayout.CENTER);
	}

	public JScrollPane getScroll() {
		return getTreeTable().getScroll();
	}

	public ModelAdmin getModel() {
		return (ModelAdmin) getTree().getModel();
	}

	public JTreeTable getTreeTable() {
		// Creates the model with null, sets folder type 5, links model and table both ways, and
		// shows the column widths saved under COLUMNS_WORKFLOW_USERS.
		if (treeTable == null) {
			ModelAdmin model = new ModelAdmin(null);
			model.setFolderType(5);
			treeTable = new JTreeTable(model);
			model.setList(treeTable);
			model.showColumns(new FieldsManager()
					.getFieldWidths(ClientProperty.COLUMNS_WORKFLOW_USERS));
			treeTable.enableColumnSorter();
		}
		return treeTable;
	}

	public JTree getTree() {
		// getModel() reads the model from the tree, so the field must be assigned before setTree;
		// the nested getTree() then returns the stored field without recursing.
		if (null == tree) {
			tree = getTreeTable().getTree();
			getModel().setTree(getTree());
		}
		return tree;
	}

	public void saveColumnsIfNecessary(ClientProperty prop)
	throws RemoteException, SQLException {
		getTreeTable().saveColumnsIfNecessary(prop);
	}

	public void showColumns(Field[] fields) {
		getModel().showColumns(fields);
	}

	public SelectionAdmin getSelection() {
		return getModel().getSelection();
	}

	public Field[] getDisplayedTypes() {
		return getModel().getDisplayedTypes();
	}

	public void setSelectionMode(int mode) {
		getTreeTable().setSelectionMode(mode);
	}

	public void addTreeSelectionListener(TreeSelectionListener tsl) {
		getTree().addTreeSelectionListener(tsl);
		return;
	}
}
