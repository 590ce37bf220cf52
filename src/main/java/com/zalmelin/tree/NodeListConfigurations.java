/*
 * Configuration-tree counterpart of NodeList: a category list whose children come from the
 * project's configurations manager. The first getChildCount fetches the category's
 * ConfigurationNode tree, ordered by the global sort field and direction. It keeps that tree in
 * node and wraps each child through the model. Unlike the entity list, no filters, conditions or
 * bookmark settings are passed. clear() drops the children so the next call fetches again.
 */
package com.zalmelin.tree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.log.Category;
import com.zalmelin.struct.ConfigurationNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

/**
 * Tree node representing a list: includes a sub tree.<br>
 * There is no constraint on parents.
 */
public final class NodeListConfigurations extends NodeConfigurations {
	private static final Category LOG = Category.getInstance("com.zalmelin.tree.NodeList");

	private final String name;
	private final int type;
	private final int category;
	private ConfigurationNode node;

	//------------------------------------------- CONSTRUCTORS -----------------

	public NodeListConfigurations(final ModelTreeConfigurations model, final int category) {
		super(model, null);
		// A root list has type -1, so addOids with addFolders adds 1 for it.
		type = -1;
		name = "";
		this.category = category;
	}

	public NodeListConfigurations(final ModelTreeConfigurations model, final TreeNode parent,
	final int category, final String name, final int type) {
		super(model, parent);
		this.type = type;
		this.name = name;
		this.category = category;
	}

	//---------------------------------------- PUBLIC METHODS ----------------

	@Override
	public void addOids(final IntArray v, final boolean isLeaf, final boolean addFolders,
	final boolean includeAllChildren) {
		// A folder is recorded as its negated type: type 4 adds -4.
		if (addFolders)
			v.add(-type);
		if (includeAllChildren && 0 != getChildCount()) {
			for (Iterator it = children.iterator(); it.hasNext(); )
				((Node) it.next()).addOids(v, isLeaf, addFolders, includeAllChildren);
		}
	}

	public void clear() {
		children = null;
	}

	@Override
	public int getChildCount() {
		if (null == children) {
			try {
				final Field sortType = GlobalSort.getInstance().getSortType();
				final boolean asc  = GlobalSort.getInstance().getSortAscend();

				// Category 0 skips the fetch and leaves children null, so the check repeats on
				// every call.
				if (0 != getCategory()) {

					node = getModel().getProject().getConfigurationsManager().getTreeStructure(
					TransactionManager.getInstance().getId(),
					getCategory(),
					sortType, asc);

					children = new ArrayList(node.getChildCount());
					for (Iterator it = node.children(); it.hasNext(); ) {
						final Node child = (Node) model.createNode(this, (ConfigurationNode) it.next());
						child.setParent(this);
						children.add(child);
					}
				}
			} catch (final Exception e) {
				// A failure before children is assigned leaves it null, so the next call retries.
				LOG.error(e);
			}
		}
		return size();
	}

	// See TreeNode
	@Override
	public int getIndex(final TreeNode node) {
		// Identity scan; loads children first and returns -1 when absent.
		for (int i = getChildCount()-1; i >= 0; i--)
			if (getChildAt(i) == node)
				return i;
		return -1;
	}

	/** Return the category id. */
	public int getCategory() {
		return category;
	}

	public ConfigurationNode getNode() {
		return node;
	}

	@Override
	public int getType() {
		return type;
	}

	// See TreeNode
	@Override
	public boolean isLeaf() {
		return false;
	}

	public void setNode(final ConfigurationNode node) {
		this.node = node;
	}

	@Override
	public String toString() {
		return name;
	}


	@Override
	public Configuration getConfiguration() {
		// A list carries no configuration of its own.
		return null;
	}
}
