/*
 * Single-column Swing table model that lists SelectionEntitiesSet entries by name, each shown as a
 * ColoredString with the entry's italic flag. update replaces the array and re-sorts it right
 * away. sort(column) is the header-click toggle that picks the direction. Row indices always
 * address the array in its current sorted order, so getSelectionSetOids returns the oids of the
 * rows as they are now ordered. Cells are never editable.
 */
package com.zalmelin.panels;

import com.zalmelin.list.SortableModel;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.selection.SelectionEntitiesSet;
import com.zalmelin.widgets.Context;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.DefaultTableModel;

public final class ModelSetMemberships extends DefaultTableModel implements SortableModel
{
    private static final long serialVersionUID = 520;
    
    /**
     * Parallel single-entry arrays indexed by column: classes drives getColumnCount and
     * getColumnClass, and titles feeds getColumnName, so both must keep the same length.
     */
    private final Class[] classes;
    private final String[] titles;
    /**
     * Null until the first update, and getRowCount then reports zero rows.
     */
    private SelectionEntitiesSet[] setships;

    /**
     * the sort parameters have been initialized with the column (0)
     */
    private boolean sortOnName = true;
    private boolean ascend = true;

    public ModelSetMemberships(String title)
    {
        classes=new Class[]{ColoredString.class};
        titles=new String[]{title};
        
        // Hands the same titles array that getColumnName later reads to the shared Context's fill,
        // once at construction.
        getContext().fill(titles);
    }

    /**
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(int columnIndex)
    {
        return classes[columnIndex];
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        return classes.length;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column)
    {
        return titles[column];
    }

    protected static final Context getContext()
    {
        return Context.getContext();
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        return null != setships ? setships.length : 0;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (null == setships)
        {
            return "";
        }
        
        final boolean italic = setships[rowIndex].isItalic();
        
        return new ColoredString(setships[rowIndex].getName(), italic, false);
    }

    /**
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return isEditable();
    }
    
    public boolean isEditable()
    {
        return false;
    }

    public void update(final SelectionEntitiesSet[] lists)
    {
        this.setships = lists;

        sort();
    }

    /**
     * @see com.zalmelin.list.SortableModel#sort(int)
     */
    public void sort(final int column)
    {
        // Clicking column 0 again while already sorted by name flips the direction, and switching
        // to it from another column starts ascending. Any other column resets to ascending on the
        // first click and flips on later clicks. It also clears sortOnName, so sort() then leaves
        // the rows in their current order.
        if (0 == column)
        {
            if (sortOnName)
            {
                ascend = !ascend;
            }
            else
            {
                ascend = true;
            }

            sortOnName = true;
        }
        else
        {
            if (sortOnName)
            {
                ascend = true;
            }
            else
            {
                ascend = !ascend;
            }

            sortOnName = false;
        }

        sort();
    }

    private void sort()
    {
        if (null != setships && sortOnName)
        {
            Arrays.sort(setships, getNameComparator(ascend));            
        }
    }
    
    /**
     * @see com.zalmelin.list.SortableModel#getSortingField()
     */
    public Field getSortingField()
    {
        return null;
    }

    /**
     * @see com.zalmelin.list.SortableModel#getSortingAscend()
     */
    public boolean getSortingAscend()
    {
        return true;
    }

    private static Comparator getNameComparator(final boolean ascend)
    {
        Comparator comparator = new Comparator()
                {
                    public int compare(Object a, Object b)
                    {
                        return ((SelectionEntitiesSet)a).compareByName(b);
                    }
                };

        // Descending order swaps the operands, calling b.compareByName(a), instead of negating the
        // result.
        if (!ascend)
        {
            comparator = new Comparator()
                {
                    public int compare(Object a, Object b)
                    {
                        return ((SelectionEntitiesSet)b).compareByName(a);
                    }
                };
        }

        return comparator;
    }
    
    /**
     * Output order follows rows, and rows must index the current sorted array, which must not be
     * null. For example, rows {2,0} give the oids of the third and then the first set.
     */
    public int[] getSelectionSetOids(int[] rows)
    {
        final int[] oids=new int[rows.length];
        
        for(int i=0;i<rows.length;i++)
        {
            oids[i]=setships[rows[i]].getOid();
        }
        
        return oids;
    }
}
