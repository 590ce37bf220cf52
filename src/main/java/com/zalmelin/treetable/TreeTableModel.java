package com.zalmelin.treetable;

import javax.swing.tree.TreeModel;

/**
 * Model of a tree table: a tree model whose nodes also have a value in each column.<br>
 * The column showing the hierarchy is the one of class <code>JTree</code> (the first column if none is).
 */
public interface TreeTableModel extends TreeModel
{
    public int getColumnCount();

    public String getColumnName(int column);

    public Class getColumnClass(int column);

    /**
     * Value of the node in the column
     */
    public Object getValueAt(Object node, int column);

    public boolean isCellEditable(Object node, int column);

    public void setValueAt(Object value, Object node, int column);

    /**
     * One of the MyTreeRenderer folder constants: the folder icons of the tree column
     */
    public int getFolderType();
}
