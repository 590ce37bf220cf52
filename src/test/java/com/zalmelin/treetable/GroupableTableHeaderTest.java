/*
 * Checks that a column group spans the columns it holds, that nested groups add header levels, and
 * that the groups are dropped when the table rebuilds its columns.
 */
package com.zalmelin.treetable;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.junit.Test;

public class GroupableTableHeaderTest
{
    @Test
    public void groupsSpanTheirColumnsAndAreForgottenWithThem()
    {
        final JTable table = new JTable(new DefaultTableModel(1, 4));
        final TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < 4; i++)
        {
            // Equal widths of 50 make the expected group rectangles easy to work out.
            columns.getColumn(i).setWidth(50);
        }
        final GroupableTableHeader header = new GroupableTableHeader(columns);
        table.setTableHeader(header);

        // week : (day : columns 1 and 2), column 3
        final ColumnGroup week = new ColumnGroup("week");
        final ColumnGroup day = new ColumnGroup("day");
        day.add(columns.getColumn(1));
        day.add(columns.getColumn(2));
        week.add(day);
        week.add(columns.getColumn(3));
        header.addColumnGroup(week);

        // The week group holds the day group, so there are two levels.
        assertEquals(2, header.getGroupLevels());
        assertEquals(Arrays.asList(week, day), header.getGroupsOf(columns.getColumn(2)));
        assertEquals(Arrays.asList(week), header.getGroupsOf(columns.getColumn(3)));
        assertEquals(0, header.getGroupsOf(columns.getColumn(0)).size());
        // Week spans columns 1 to 3: x = 50 and width 3 * 50 = 150 on level 0; day spans columns 1
        // and 2 on level 1 at y = 20.
        assertEquals(new Rectangle(50, 0, 150, 20), header.getGroupRect(week, 0, 20));
        assertEquals(new Rectangle(50, 20, 100, 20), header.getGroupRect(day, 1, 20));

        // Building new columns from the model removes every group.
        table.createDefaultColumnsFromModel();
        assertEquals(0, header.getGroupLevels());
    }
}
