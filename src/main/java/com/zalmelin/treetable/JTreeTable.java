/*
 * Shows a tree table model as table rows, while a JTree that is never displayed (TableTree) holds
 * the expansion, the row order and the selection. The table model is a TreeTableModelAdapter over
 * that tree, and the code reads each table row as the tree row of the same index through
 * getPathForRow. Two listeners copy the selection in each direction, with the synchronizing flag
 * keeping each copy from starting the other, and tableChanged takes the selection from the tree
 * again after the rows change. In the tree column, TreeColumnRenderer paints the indent, the
 * handle and the tree's cell renderer, and editCellAt turns a press on the handle into an expand
 * or collapse.
 */
package com.zalmelin.treetable;

import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.tree.ExpandingTreeModel;
import com.zalmelin.tree.MyTreeRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Table whose tree column shows the hierarchy of a TreeTableModel.<br>
 * The JTree of the table is never displayed: it holds the expanded paths, the row of each node and the selection
 * (the models work on its selection paths). The table rows are the tree rows, the table and tree selections are kept
 * equal, and the tree column paints the indentation, the expand handle and the tree cell renderer.
 */
public class JTreeTable extends MyTable
{
    private static final long serialVersionUID = 520L;
    /**
     * The setRowHeight override passes this to the tree too, so tree rows and table rows keep the
     * same height.
     */
    private static final int ROW_HEIGHT = 18;

    private final TableTree tree;
    private final TreeColumnRenderer treeRenderer;
    /** set while one selection is copied to the other */
    private boolean synchronizing;

    public JTreeTable()
    {
        this(null);
    }

    public JTreeTable(TreeTableModel model)
    {
        // The JTable constructor can call the overrides of setRowHeight, setSelectionMode and
        // tableChanged before tree is assigned, which is why those overrides check tree for null.
        super((TableModel) null);

        tree = new TableTree();
        tree.setLargeModel(true);
        // With the root hidden, the first rows are the root's children, and getDepth counts them
        // as level 0.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        treeRenderer = new TreeColumnRenderer();

        // The adapter is built on the tree, not on a tree table model, so it exists before any
        // model is given; with the no-argument constructor the tree has no model.
        setModel(new TreeTableModelAdapter(tree));
        setRowHeight(ROW_HEIGHT);
        setShowGrid(false);

        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                copyTreeSelectionToTable();
            }
        });
        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Only the final value of an adjusting sequence, such as a mouse drag, is copied
                // to the tree.
                if (!e.getValueIsAdjusting())
                {
                    copyTableSelectionToTree();
                }
            }
        });

        if (null != model)
        {
            setModel(model, false);
        }
    }

    /**
     * Shows another tree table model
     * @param model the model
     * @param expandAll true to expand all its nodes
     */
    public void setModel(TreeTableModel model, boolean expandAll)
    {
        // The model must not be null; the renderer is set from its folder type before the model,
        // so the first layout already uses it.
        tree.setCellRenderer(new MyTreeRenderer(model.getFolderType()));
        tree.setModel(model);
        if (model instanceof ModelColumns)
        {
            ((ModelColumns) model).setTree(tree);
        }
        if (expandAll)
        {
            // getRowCount is read on every pass, so the rows added by expanding a row are visited
            // as well. Example: root children A (holding a1) and B give rows [A, B]; expanding row
            // 0 gives [A, a1, B], and B is still reached at row 2.
            for (int row = 0; row < tree.getRowCount(); row++)
            {
                tree.expandRow(row);
            }
        }
    }

    public JTree getTree()
    {
        return tree;
    }

    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        if (null != tree)
        {
            tree.setRowHeight(rowHeight);
        }
    }

    public void setSelectionMode(int selectionMode)
    {
        super.setSelectionMode(selectionMode);
        if (null != tree)
        {
            // MULTIPLE_INTERVAL_SELECTION, and any other mode, maps to discontiguous tree
            // selection.
            int mode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
            if (ListSelectionModel.SINGLE_SELECTION == selectionMode)
            {
                mode = TreeSelectionModel.SINGLE_TREE_SELECTION;
            }
            else if (ListSelectionModel.SINGLE_INTERVAL_SELECTION == selectionMode)
            {
                mode = TreeSelectionModel.CONTIGUOUS_TREE_SELECTION;
            }
            tree.getSelectionModel().setSelectionMode(mode);
        }
    }

    /**
     * Collapses all the nodes and forgets their expanded state
     */
    public void clearExpandStates()
    {
        // Going from the last row up means that collapsing a row removes only rows below it, so
        // the indices still to be visited keep their meaning.
        for (int row = tree.getRowCount() - 1; row >= 0; row--)
        {
            if (tree.isExpanded(row))
            {
                tree.collapseRow(row);
            }
        }
        // Collapsing alone leaves remembered states; this then forgets every toggled path and
        // expands the root again.
        tree.clearExpandedPaths();
    }

    /**
     * Scrolls to the first selected row
     */
    public void showFirstSelected()
    {
        final int row = getSelectedRow();

        if (row >= 0)
        {
            // Column 0 is used only to get the row's rectangle; scrolling is driven by the row's
            // vertical position.
            scrollRectToVisible(getCellRect(row, 0, false));
        }
    }

    /**
     * Model index of the tree column: the first column of class JTree or TreeTableModel, else the first one
     */
    public int getTreeColumn()
    {
        final TableModel model = getModel();
        for (int i = 0, max = model.getColumnCount(); i < max; i++)
        {
            // Example: columns of class String, TreeTableModel and Integer give 1; with no
            // matching class, column 0 holds the tree.
            final Class columnClass = model.getColumnClass(i);
            if (JTree.class == columnClass || TreeTableModel.class == columnClass)
            {
                return i;
            }
        }
        return 0;
    }

    private boolean isTreeColumn(int viewColumn)
    {
        // The view index is converted to a model index, so the tree column is still found after
        // columns are moved; a negative view column is never the tree column.
        return viewColumn >= 0 && convertColumnIndexToModel(viewColumn) == getTreeColumn();
    }

    public TableCellRenderer getCellRenderer(int row, int column)
    {
        if (isTreeColumn(column))
        {
            return treeRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    /**
     * A press on the expand handle of the tree column, or a double click on a node of the tree column,
     * expands or collapses the node instead of editing the cell
     */
    public boolean editCellAt(int row, int column, EventObject e)
    {
        if (e instanceof MouseEvent && isTreeColumn(column))
        {
            final MouseEvent event = (MouseEvent) e;
            final TreePath path = tree.getPathForRow(row);

            // Only a left-button press on a row whose node is not a leaf can toggle.
            if (MouseEvent.MOUSE_PRESSED == event.getID() && SwingUtilities.isLeftMouseButton(event) && null != path
                && !tree.getModel().isLeaf(path.getLastPathComponent()))
            {
                final int x = event.getX() - getCellRect(row, column, false).x;
                // The handle occupies a slot one indent wide at depth times indent, where
                // TreeColumnRenderer paints it. Example: depth 2 and indent 16 give a handle from
                // 32 to 47 within the cell.
                final int handle = getDepth(path) * treeRenderer.getIndent();

                // A press with a click count of 2 toggles the node wherever it lands in the cell.
                if ((x >= handle && x < handle + treeRenderer.getIndent()) || 2 == event.getClickCount())
                {
                    if (tree.isExpanded(path))
                    {
                        tree.collapsePath(path);
                    }
                    else
                    {
                        tree.expandPath(path);
                    }
                    // Returning false means no editor starts for this press.
                    return false;
                }
            }
        }
        return super.editCellAt(row, column, e);
    }

    /**
     * The rows change with the tree: the table selection is taken again from the tree
     */
    public void tableChanged(TableModelEvent e)
    {
        final boolean old = synchronizing;
        // super.tableChanged can change the table selection for the new rows; the flag keeps those
        // changes out of the tree, and the old value is restored in case this runs inside another
        // copy.
        synchronizing = true;
        try
        {
            super.tableChanged(e);
        }
        finally
        {
            synchronizing = old;
        }
        if (null != tree)
        {
            // After the rows change, the table selection is rebuilt from the tree's selected rows.
            copyTreeSelectionToTable();
        }
    }

    private void copyTreeSelectionToTable()
    {
        if (synchronizing)
        {
            return;
        }
        synchronizing = true;
        try
        {
            final ListSelectionModel selection = getSelectionModel();
            final int[] rows = tree.getSelectionRows();

            // The selection is rebuilt inside one adjusting sequence, so the table's own listener
            // acts only on the closing event, and that event is ignored because synchronizing is
            // still set.
            selection.setValueIsAdjusting(true);
            selection.clearSelection();
            if (null != rows)
            {
                for (int i = 0; i < rows.length; i++)
                {
                    // Tree rows beyond the current table row count are skipped.
                    if (rows[i] >= 0 && rows[i] < getRowCount())
                    {
                        selection.addSelectionInterval(rows[i], rows[i]);
                    }
                }
            }
            selection.setValueIsAdjusting(false);
        }
        finally
        {
            synchronizing = false;
        }
        // The repaint lets the tree column show the new selection state.
        repaint();
    }

    private void copyTableSelectionToTree()
    {
        if (synchronizing)
        {
            return;
        }
        synchronizing = true;
        try
        {
            final int[] rows = getSelectedRows();
            final TreePath[] paths = new TreePath[rows.length];
            int count = 0;

            for (int i = 0; i < rows.length; i++)
            {
                final TreePath path = tree.getPathForRow(rows[i]);
                // Rows with no tree path are skipped, and the array is trimmed to the paths that
                // were found.
                if (null != path)
                {
                    paths[count++] = path;
                }
            }
            if (0 == count)
            {
                // An empty table selection, or one without tree paths, clears the tree selection.
                tree.clearSelection();
            }
            else
            {
                final TreePath[] selected = new TreePath[count];
                System.arraycopy(paths, 0, selected, 0, count);
                tree.setSelectionPaths(selected);
            }
        }
        finally
        {
            synchronizing = false;
        }
    }

    /**
     * Level of the node in the tree column: 0 for the first level shown
     */
    private int getDepth(TreePath path)
    {
        // Example: with the root hidden, the path [root, A, a1] has 3 components and depth 1.
        return path.getPathCount() - (tree.isRootVisible() ? 1 : 2);
    }

    /**
     * The tree of the table: it tells an ExpandingTreeModel when it expands or collapses
     */
    private static final class TableTree extends JTree
    {
        private static final long serialVersionUID = 520L;

        TableTree()
        {
            super((TreeModel) null);
        }

        protected void setExpandedState(TreePath path, boolean state)
        {
            final TreeModel model = getModel();

            // Around each expand or collapse, an ExpandingTreeModel has isExpanding set to true,
            // and the previous value is restored in finally even if the expansion throws.
            if (model instanceof ExpandingTreeModel)
            {
                final ExpandingTreeModel expanding = (ExpandingTreeModel) model;
                final boolean old = expanding.isExpanding();

                expanding.setIsExpanding(true);
                try
                {
                    super.setExpandedState(path, state);
                }
                finally
                {
                    expanding.setIsExpanding(old);
                }
            }
            else
            {
                super.setExpandedState(path, state);
            }
        }

        void clearExpandedPaths()
        {
            // clearToggledPaths forgets every expanded state; the root is expanded again if it has
            // children.
            clearToggledPaths();
            final Object root = (null == getModel()) ? null : getModel().getRoot();
            if (null != root && !getModel().isLeaf(root))
            {
                expandPath(new TreePath(root));
            }
        }
    }

    /**
     * Paints a cell of the tree column: indentation, expand handle, then the tree cell renderer
     */
    private final class TreeColumnRenderer extends JComponent implements TableCellRenderer
    {
        private static final long serialVersionUID = 520L;

        private final CellRendererPane pane = new CellRendererPane();
        /**
         * A single instance serves every cell: getTableCellRendererComponent stores the cell's
         * state in these fields, and paint reads them for the cell that was prepared last.
         */
        private Component label;
        private int depth;
        private boolean leaf;
        private boolean expanded;
        private boolean selected;

        TreeColumnRenderer()
        {
            add(pane);
        }

        int getIndent()
        {
            // The indent is the look and feel's left plus right child indent; 16 is used when that
            // sum is not positive, for example when both keys are missing and getInt returns 0.
            final int indent = UIManager.getInt("Tree.leftChildIndent") + UIManager.getInt("Tree.rightChildIndent");
            return (indent > 0) ? indent : 16;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            final TreePath path = tree.getPathForRow(row);

            selected = isSelected;
            // With no tree path for the row, label stays null and paint only fills the background.
            label = null;
            if (null != path)
            {
                final Object node = path.getLastPathComponent();

                depth = getDepth(path);
                leaf = tree.getModel().isLeaf(node);
                expanded = tree.isExpanded(path);
                // The tree's renderer receives the tree row and the table's selection and focus,
                // so the label follows the tree's look for that node.
                label = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, isSelected, expanded, leaf, row,
                                                                            hasFocus);
            }
            return this;
        }

        public void paint(Graphics g)
        {
            final int width = getWidth();
            final int height = getHeight();
            final int indent = getIndent();

            // The whole cell is filled first, with the table's selection background or its
            // background, so the indent area matches the row.
            g.setColor(selected ? getSelectionBackground() : JTreeTable.this.getBackground());
            g.fillRect(0, 0, width, height);

            if (null == label)
            {
                return;
            }

            final int x = depth * indent;

            if (!leaf)
            {
                final Icon icon = UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");

                if (null != icon)
                {
                    // The icon is centered in the indent-wide slot. Example: indent 16 and an icon
                    // 9 wide give an offset of 3.
                    icon.paintIcon(this, g, x + (indent - icon.getIconWidth()) / 2, (height - icon.getIconHeight()) / 2);
                }
                else
                {
                    // Without a look and feel icon, an 8-pixel box is drawn with a minus sign, and
                    // a plus sign when the node is collapsed.
                    final int size = 8;
                    final int left = x + (indent - size) / 2;
                    final int top = (height - size) / 2;

                    g.setColor(Color.gray);
                    g.drawRect(left, top, size, size);
                    g.setColor(Color.black);
                    g.drawLine(left + 2, top + size / 2, left + size - 2, top + size / 2);
                    if (!expanded)
                    {
                        g.drawLine(left + size / 2, top + 2, left + size / 2, top + size - 2);
                    }
                }
            }

            // The label gets the rest of the cell after the handle slot; its width is clamped to 0
            // when the column is narrower.
            final Rectangle bounds = new Rectangle(x + indent, 0, Math.max(0, width - x - indent), height);
            pane.paintComponent(g, label, this, bounds.x, bounds.y, bounds.width, bounds.height, true);
        }
    }
}
