/*
 * Adapts a ConfigurationNode into a node of a Swing tree model. Group nodes build their child
 * nodes lazily through the model's createNode. Leaves are the nodes whose ConfigurationNode is not
 * a group. addOids gathers oids from this node or from its subtree. getPath walks parent links to
 * build the root-to-node TreePath.
 */
package com.zalmelin.tree;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.log.Category;
import com.zalmelin.struct.ConfigurationNode;
import com.zalmelin.struct.configurations.Configuration;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class NodeConfiguration extends NodeConfigurations {
    private static final Category LOG = Category.getInstance(NodeConfiguration.class.getName());
    private ConfigurationNode node;

    public NodeConfiguration(ModelTreeConfigurations modeltreeconfigurations, NodeConfigurations parentNode, ConfigurationNode confNode) {
        super(modeltreeconfigurations, parentNode);
        node = confNode;
    }

    public void clear() {
        children = null;
        parent = null;
    }

    /**
     * Children are built only while the list is null. For a group, each child ConfigurationNode
     * goes through the model's createNode and is then parented to this node. An exception is
     * logged and keeps any children built so far. A leaf or an early failure gets an empty list,
     * so later calls skip the build.
     */
    public int getChildCount() {
        if (null == children) {
            try {
                if (node.isAGroup()) {
                    if (null == children)
                        children = new ArrayList(node.getChildCount());

                    for (Iterator iterator = node.children(); iterator.hasNext();) {
                        Node node;
                        (node = (Node) model.createNode(this,((ConfigurationNode) iterator.next()))).setParent(this);
                        children.add(node);
                    }
                }
            } catch (Exception exception) {
                LOG.error(exception);
            }
            if (null == children)
                children = new ArrayList(0);
        }
        return size();
    }
    
    public Configuration getConfiguration() {
        return getModel().getObject(this);
    }

    /**
     * Matches by identity, scanning from the last index down, and returns -1 when nothing matches.
     * Calling getChildCount first triggers the lazy build.
     */
    public int getIndex(TreeNode treenode) {
        for (int i = getChildCount() - 1; i >= 0; i--)
            if (getChildAt(i) == treenode)
                return i;
        return -1;
    }
    
    public ConfigurationNode getNode() {
        return node;
    }
    
    public int getOid() {
        return node.getOid();
    }
    
    /**
     * Requires a parent that is a NodeConfigurations, since the type is read from the parent.
     */
    public final int getType() {
        return ((NodeConfigurations) getParent()).getType();
    }
    
    public int hashCode() {
        return node.getOid();
    }
    
    public boolean isLeaf() {
        return !node.isAGroup();
    }
    
    public void setNode(ConfigurationNode confnode) {
        node = confnode;
    }
    
    public boolean isSpecial() {
        return null != node?node.isSpecial():false;
    }

    /**
     * When recursive, a node with children passes the call to each child. A childless node adds
     * its own oid only if it is not a group, so empty groups add nothing. The two option flags are
     * only passed down.
     */
    public void addOids(IntArray intarray, boolean recursive, boolean option1, boolean option2) {
        if (!recursive)
            intarray.add(getOid());
        else if (0 != getChildCount())
                 for (Iterator iterator = children.iterator(); iterator.hasNext(); ((Node) iterator.next()).addOids(intarray, recursive, option1, option2));
             else if (!node.isAGroup())
                      intarray.add(getOid());
    }
    
    /**
     * The first loop counts this node plus its ancestors, e.g. 3 for root, group, this. The second
     * loop fills the array backwards, so index 0 holds the root.
     */
    public TreePath getPath() {
        TreeNode treenode;
        int i;
        
        for (i = 1, treenode = getParent(); null != treenode; treenode = treenode.getParent())
            i++;
        
        TreeNode pathNodes[] = new TreeNode[i];
        
        for (treenode = this; null != treenode; treenode = treenode.getParent()) {
            pathNodes[--i] = treenode;
        }
        return new TreePath(pathNodes);
     }
}
