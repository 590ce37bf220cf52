/*
 * Single-column Swing table model listing SelectionEntitiesSites entries by name, each shown as a
 * ColoredString with the entry's italic flag. update replaces the array and immediately re-sorts
 * it in the current direction. sort(column) flips that direction on a column 0 click before
 * sorting again. Cells are never editable. getSortingField and getSortingAscend return fixed
 * values rather than the live sort state.
 */
package com.zalmelin.panels;

import com.zalmelin.list.SortableModel;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.selection.SelectionEntitiesSites;
import com.zalmelin.widgets.Context;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.DefaultTableModel;

public final class ModelSites extends DefaultTableModel implements SortableModel
{
    private static final long serialVersionUID = 520;
    
    private final Class[] classes;
    private final String[] titles;
    
    private boolean editable;
    /**
     * Null until update is called, and getRowCount then reports zero rows.
     */
    private SelectionEntitiesSites[] sites;

    /**
     * the sort parameters have been initialized with the column (0)
     */
    private boolean ascend = true;

    public ModelSites(String title)
    {
        classes=new Class[]{ColoredString.class};
        titles=new String[]{title};
        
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
        return null != sites ? sites.length : 0;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // With nothing loaded an empty string is returned, although getRowCount is then zero.
        if (null == sites)
        {
            return "";
        }
        
        final boolean italic = sites[rowIndex].isItalic();
        
        return new ColoredString(sites[rowIndex].getName(), italic, false);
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

    public void update(final SelectionEntitiesSites[] lists)
    {
        this.sites = lists;

        sort();
    }

    /**
     * @see com.zalmelin.list.SortableModel#sort(int)
     */
    public void sort(final int column)
    {
        // Only column 0 toggles the direction; any other index keeps it and just re-sorts.
        // Starting ascending, two clicks on column 0 give descending and then ascending again.
        if (0 == column)
        {
            ascend = !ascend;
        }
        
        sort();
    }

    private void sort()
    {
        // Sorting is in place, so row indices refer to new entries after every update or header
        // click.
        if (null != sites)
        {
            Arrays.sort(sites, getNameComparator(ascend));            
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
                        return ((SelectionEntitiesSites)a).compareByName(b);
                    }
                };

        // Descending order swaps the operands passed to compareByName instead of negating its
        // result.
        if (!ascend)
        {
            comparator = new Comparator()
                {
                    public int compare(Object a, Object b)
                    {
                        return ((SelectionEntitiesSites)b).compareByName(a);
                    }
                };
        }

        return comparator;
    }
}
