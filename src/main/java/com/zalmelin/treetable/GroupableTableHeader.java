/*
 * Draws a table header with extra lines of group labels above the column headers. For each column,
 * getGroupsOf searches the groups added with addColumnGroup and returns the chain of ColumnGroup
 * objects above that column, starting with the top-level group. getGroupLevels turns the longest
 * chain into the number of group lines, and getGroupRect spans a group from its first to its last
 * member column at one level. The nested UI gives the header one line per level plus one line for
 * the column headers, paints each group once, then paints each column header below its own chain.
 */
package com.zalmelin.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header whose columns can be gathered under group headers (ColumnGroup), the groups being painted
 * above the headers of their columns, one line per level.<br>
 * The groups are forgotten when columns are removed (the columns they hold are gone).
 */
public class GroupableTableHeader extends JTableHeader
{
    private static final long serialVersionUID = 520L;

    private List groups;

    public GroupableTableHeader(TableColumnModel model)
    {
        super(model);
        // Columns keep their order because getGroupRect spans a group from its first to its last
        // member column, so a foreign column dragged between members would lie under that group's
        // label.
        setReorderingAllowed(false);
    }

    public void updateUI()
    {
        // The group-aware UI replaces the look and feel's header UI each time the UI is updated,
        // so the sizing and painting below apply under any look and feel.
        setUI(new GroupableTableHeaderUI());
    }

    public void addColumnGroup(ColumnGroup group)
    {
        getGroups().add(group);
        // A new group can add levels, so the preferred height is recomputed before the repaint.
        resizeAndRepaint();
    }

    private List getGroups()
    {
        // The list is created on first use, so every method can go through getGroups without its
        // own null check.
        if (null == groups)
        {
            groups = new ArrayList();
        }
        return groups;
    }

    public void columnRemoved(TableColumnModelEvent e)
    {
        super.columnRemoved(e);
        // Any removal drops every group, including groups over columns that remain; groups must be
        // added again with addColumnGroup to be shown.
        getGroups().clear();
    }

    /**
     * The groups over the column, from the top one down to the one just above the column
     */
    public List getGroupsOf(TableColumn column)
    {
        // Top-level groups are tried in order and the first one holding the column wins. Example:
        // group A holding group B, which holds column c, gives [A, B].
        for (int i = 0; i < getGroups().size(); i++)
        {
            final List path = ((ColumnGroup) getGroups().get(i)).getGroupsOf(column);
            if (null != path)
            {
                return path;
            }
        }
        // A column under no group gets an empty chain, so its header takes the full height of the
        // header.
        return Collections.EMPTY_LIST;
    }

    /**
     * Number of group lines over the columns
     */
    public int getGroupLevels()
    {
        int levels = 0;
        final TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            // Example: one column under [A, B] and another under [C] give 2 group lines.
            levels = Math.max(levels, getGroupsOf(model.getColumn(i)).size());
        }
        return levels;
    }

    /**
     * Bounds of the group at the given level: from the first to the last column it holds
     */
    public Rectangle getGroupRect(ColumnGroup group, int level, int lineHeight)
    {
        final TableColumnModel model = getColumnModel();
        int x = 0;
        int left = -1;
        int right = -1;

        // x is the left edge of each column in view order; left keeps the edge of the first member
        // and right the end of the last. Example: widths 50, 60 and 70 with the group over the
        // last two columns at level 0 give x 50 and width 130.
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            final TableColumn column = model.getColumn(i);
            final List path = getGroupsOf(column);

            if (path.size() > level && path.get(level) == group)
            {
                if (left < 0)
                {
                    left = x;
                }
                right = x + column.getWidth();
            }
            x += column.getWidth();
        }
        // With no member column, left and right stay -1, and the result is an empty rectangle at x
        // 0.
        return new Rectangle(Math.max(0, left), level * lineHeight, Math.max(0, right - left), lineHeight);
    }

    /**
     * Paints the column headers under their groups
     */
    private static final class GroupableTableHeaderUI extends BasicTableHeaderUI
    {
        private int getLineHeight()
        {
            // Every line, group lines included, takes the height of the tallest column header
            // renderer; 20 is used when there are no columns or every renderer reports 0.
            int height = 0;
            final TableColumnModel model = header.getColumnModel();

            for (int i = 0; i < model.getColumnCount(); i++)
            {
                final Component c = getRenderer(model.getColumn(i)).getTableCellRendererComponent(header.getTable(),
                        model.getColumn(i).getHeaderValue(), false, false, -1, i);
                height = Math.max(height, c.getPreferredSize().height);
            }
            return (height > 0) ? height : 20;
        }

        private TableCellRenderer getRenderer(TableColumn column)
        {
            final TableCellRenderer renderer = column.getHeaderRenderer();
            return (null != renderer) ? renderer : header.getDefaultRenderer();
        }

        public Dimension getPreferredSize(JComponent c)
        {
            final Dimension size = super.getPreferredSize(c);
            final int levels = ((GroupableTableHeader) header).getGroupLevels();

            // Example: 2 group levels and a line height of 18 give a header 54 pixels high.
            return new Dimension(size.width, (levels + 1) * getLineHeight());
        }

        public void paint(Graphics g, JComponent c)
        {
            final GroupableTableHeader groupHeader = (GroupableTableHeader) header;
            final TableColumnModel model = header.getColumnModel();
            final JTable table = header.getTable();
            final int lineHeight = getLineHeight();
            final int height = header.getHeight();
            // A group spanning several columns is reached once per member column, so this set
            // makes it paint only at its first member.
            final Set painted = new HashSet();
            int x = 0;

            for (int i = 0; i < model.getColumnCount(); i++)
            {
                final TableColumn column = model.getColumn(i);
                final List path = groupHeader.getGroupsOf(column);

                for (int level = 0; level < path.size(); level++)
                {
                    final ColumnGroup group = (ColumnGroup) path.get(level);

                    if (painted.add(group))
                    {
                        final Rectangle r = groupHeader.getGroupRect(group, level, lineHeight);
                        // Group labels use the header's default renderer, not a column's own
                        // header renderer.
                        final Component cell = header.getDefaultRenderer().getTableCellRendererComponent(table,
                                group.getText(), false, false, -1, i);
                        rendererPane.paintComponent(g, cell, header, r.x, r.y, r.width, r.height, true);
                    }
                }

                // A column header starts below its own groups and runs to the bottom, so a column
                // with fewer groups gets a taller cell. Example: height 54, line height 18 and one
                // group give top 18 and height 36.
                final int top = path.size() * lineHeight;
                final Component cell = getRenderer(column).getTableCellRendererComponent(table,
                        column.getHeaderValue(), false, false, -1, i);
                rendererPane.paintComponent(g, cell, header, x, top, column.getWidth(), height - top, true);
                x += column.getWidth();
            }
        }
    }
}
