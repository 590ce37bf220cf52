/*
 * Turns a JTree whose model is a TreeTableModel into a table model whose rows are the rows the
 * tree currently shows. A row is turned into a node through the tree's path for that row, and the
 * cell calls are then handed to the tree table model. The tree's expansion events, its model
 * property and the current model's events all lead to table change events, so the table re-reads
 * rows or columns. Sorting is passed on only when the tree table model is also a SortableModel.
 */
package com.zalmelin.treetable;

import com.zalmelin.list.SortableModel;
import com.zalmelin.struct.Field;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Table model of a JTreeTable: row <i>n</i> is the node the tree shows at row <i>n</i>, so the rows follow the
 * expanded paths of the tree. The tree table model is the current model of the tree.
 */
public class TreeTableModelAdapter extends AbstractTableModel implements SortableModel
{
    private static final long serialVersionUID = 520L;

    private final JTree tree;
    /**
     * The model the listener is registered on, kept so the listener can be removed from it when
     * the tree gets a new model.
     */
    private TreeModel listenedModel;

    /** Tree model changes are applied once the tree has taken them into account */
    private final TreeModelListener modelListener = new TreeModelListener()
    {
        public void treeNodesChanged(TreeModelEvent e)
        {
            delayedUpdate();
        }
        public void treeNodesInserted(TreeModelEvent e)
        {
            delayedUpdate();
        }
        public void treeNodesRemoved(TreeModelEvent e)
        {
            delayedUpdate();
        }
        public void treeStructureChanged(TreeModelEvent e)
        {
            delayedUpdate();
        }
    };

    public TreeTableModelAdapter(JTree tree)
    {
        this.tree = tree;

        // Expanding or collapsing a node shifts which node sits at every later row, so the whole
        // table data is refreshed, not just some rows.
        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }
            public void treeCollapsed(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }
        });
        // A new model can have other columns, so the listener moves to it and the column structure
        // is fired, not only the data.
        tree.addPropertyChangeListener(JTree.TREE_MODEL_PROPERTY, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                listenModel();
                fireTableStructureChanged();
            }
        });
        // At this point listenedModel is still null, so this call only registers on the tree's
        // first model.
        listenModel();
    }

    private void listenModel()
    {
        if (null != listenedModel)
        {
            listenedModel.removeTreeModelListener(modelListener);
        }
        listenedModel = tree.getModel();
        if (null != listenedModel)
        {
            listenedModel.addTreeModelListener(modelListener);
        }
    }

    private void delayedUpdate()
    {
        // Posting to the event queue means the rows are re-read only after every listener of the
        // current model event has returned.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fireTableDataChanged();
            }
        });
    }

    /**
     * The tree table model, null if the tree has another kind of model
     */
    public TreeTableModel getModel()
    {
        final TreeModel model = tree.getModel();
        return (model instanceof TreeTableModel) ? (TreeTableModel) model : null;
    }

    public JTree getTree()
    {
        return tree;
    }

    /**
     * Node shown at the row, null if there is none
     */
    public Object nodeForRow(int row)
    {
        // getPathForRow gives null for a row outside the rows shown, e.g. row 5 when the tree
        // shows 3 rows.
        final TreePath path = tree.getPathForRow(row);
        return (null == path) ? null : path.getLastPathComponent();
    }

    public int getRowCount()
    {
        // Only shown rows count: the descendants of a collapsed node add no row.
        return tree.getRowCount();
    }

    public int getColumnCount()
    {
        final TreeTableModel model = getModel();
        // When the tree has a model of another kind, the table has no columns.
        return (null == model) ? 0 : model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return getModel().getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return getModel().getColumnClass(column);
    }

    public Object getValueAt(int row, int column)
    {
        final Object node = nodeForRow(row);
        // A row with no node gives an empty cell instead of a call on the model.
        return (null == node) ? null : getModel().getValueAt(node, column);
    }

    public boolean isCellEditable(int row, int column)
    {
        final Object node = nodeForRow(row);
        // A row with no node is never editable.
        return (null != node) && getModel().isCellEditable(node, column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        final Object node = nodeForRow(row);
        // A value for a row with no node is dropped.
        if (null != node)
        {
            getModel().setValueAt(value, node, column);
        }
    }

    // SortableModel: the sort is the one of the tree table model

    public void sort(int column)
    {
        // When the tree table model is not sortable, the call does nothing.
        if (getModel() instanceof SortableModel)
        {
            ((SortableModel) getModel()).sort(column);
        }
    }

    public Field getSortingField()
    {
        // Gives null and false when the tree table model cannot sort.
        return (getModel() instanceof SortableModel) ? ((SortableModel) getModel()).getSortingField() : null;
    }

    public boolean getSortingAscend()
    {
        return (getModel() instanceof SortableModel) && ((SortableModel) getModel()).getSortingAscend();
    }
}
