/*
 * Supplies a two-column Swing table of set members, with each row's name in column 0 and its
 * quantity in column 1, read from an array that update replaces. Every replacement or header click
 * re-sorts that array in place, using the column and direction kept in sortOnName and ascend.
 * Edits are parsed, checked against the row's min and max, and then handed to the owning panel
 * with the row's id; this model does not store them. getSelectionSetOids maps table rows back to
 * set oids through the same sorted array.
 */
package com.zalmelin.panels;

import com.zalmelin.list.ItalicInteger;
import com.zalmelin.list.SortableModel;
import com.zalmelin.log.Category;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.selection.SelectionEntitiesSet;
import com.zalmelin.widgets.Context;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.DefaultTableModel;

public final class ModelAllSetMembers extends DefaultTableModel implements SortableModel
{

	private static final long serialVersionUID = 520L;
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.ModelSet");

    /**
     * Column classes, kept parallel to titles: index 0 renders the name and index 1 the quantity;
     * the array's length gives the column count.
     */
    private final Class[] classes;
    private final String[] titles;
    /**
     * Rows in the order left by the last sort. The field is null until update is called, and then
     * the row count is zero.
     */
    private SelectionEntitiesSet[] sets;
    private final PanelResourceSetMembers panel;
    /**
     * Together with ascend, records the last sorted column and its direction so that sort(int) can
     * decide whether to flip or restart.
     */
    private boolean sortOnName = true;
    private boolean ascend = true;

    public ModelAllSetMembers(PanelResourceSetMembers panel, String title)
    {
        if (null == panel)
            throw new IllegalArgumentException("ModelSets()");

        classes = new Class[]
        {
            ColoredString.class, ItalicInteger.class
        };

        titles = new String[]
        {
            title, "column.Quantity"
        };
        // The titles array goes to the shared context before getColumnName ever reads from it.
        getContext().fill(titles);

        this.panel = panel;
    }

    @Override
	public Class getColumnClass(int col)
    {
        return classes[col];
    }

    @Override
	public int getColumnCount()
    {
        return classes.length;
    }

    @Override
	public String getColumnName(int col)
    {
        return titles[col];
    }

    protected static final Context getContext()
    {
        return Context.getContext();
    }

    @Override
	public int getRowCount()
    {
        return null != sets ? sets.length : 0;
    }

    @Override
	public Object getValueAt(int row, int col)
    {
        // With no rows loaded, an empty string is returned in place of a cell; getRowCount reports
        // zero in that state.
        if (null == sets)
            return "";

        // The row's italic flag is passed to the renderers of both columns, so the whole row is
        // styled alike.
        boolean bold = sets[row].isItalic();

        if (col == 1)
        {
            return new ItalicInteger(sets[row].getQuantity(), bold);
        }
        // Any column other than 1 yields the name.
        return new ColoredString(sets[row].getName(), bold, false);
        
    }

    @Override
	public void setValueAt(Object data, int row, int col)
    {
        // A range of 1 to 1 is used when no rows are loaded.
        int minValue = 1;
        int maxValue = 1;

        if (null != sets)
        {
            minValue = sets[row].getMin();
            maxValue = sets[row].getMax();
        }

        int newValue;

        try
        {
            newValue = Integer.parseInt(data.toString());
        }
        catch (Throwable ex)
        {
            LOG.error(ex);
            // Input that cannot be parsed is logged and replaced by the row's minimum.
            newValue = minValue;
        }

        // An out-of-range value falls back to the minimum rather than to the nearest bound: with
        // min 1 and max 5, "7" commits 1 and "3" commits 3.
        if (newValue < minValue || newValue > maxValue)
            newValue = minValue;

        // This model keeps no copy of the new value; it is sent to the panel together with the id
        // of the row at this index in the sorted array.
        panel.commitSet(newValue, sets[row].getId());
    }

    @Override
	public boolean isCellEditable(int row, int col)
    {
        // Cells are never editable from the table, and setEditable ignores its argument, so
        // isEditable stays false.
        return false;
    }

    public boolean isEditable()
    {
        return false;
    }

    public void setEditable(boolean editable)
    {
    }

    public void update(SelectionEntitiesSet[] n)
    {
        // The caller's array is kept as it is and sorted in place, so the caller sees the new
        // order as well.
        sets = n;

        sort();
    }

    @Override
    public void sort(int col)
    {
        // Clicking the same column again flips the direction, while switching columns restarts
        // ascending. Starting from name ascending, column 0 gives name descending, then column 1
        // gives quantity ascending, and column 1 again gives quantity descending.
        if (0 == col)
        {
            if (sortOnName)
                ascend = !ascend;
            else
                ascend = true;
            sortOnName = true;
        }
        else
        {
            if (sortOnName)
                ascend = true;
            else
                ascend = !ascend;
            sortOnName = false;
        }
        sort();
    }

    private void sort()
    {
        Comparator compare;

        // Nothing is sorted while no rows are loaded.
        if (null != sets)
        {
            if (sortOnName)
            {
                compare = getNameComparator(ascend);
                Arrays.sort(sets, compare);
            }
            else
            {
                compare = getValueComparator(ascend);
                Arrays.sort(sets, compare);
            }
        }
    }

    /**
     * Reports no field and ascending whatever sortOnName and ascend hold.
     */
    public Field getSortingField()
    {
        return null;
    }

    public boolean getSortingAscend()
    {
        return true;
    }

    // /////////////////////////////////////////////////
    // Les comparators
    // /////////////////////////////////////////////////
    private static Comparator getNameComparator(boolean ascend)
    {
        Comparator cmp;

        // For descending order the comparator swaps the arguments instead of negating the result,
        // which reverses what compareByName yields.
        if (ascend)
        {
            cmp = new Comparator()
            {
                public int compare(Object entity1, Object entity2)
                {   
                        return ( (com.zalmelin.struct.selection.SelectionEntitiesSet) entity1).compareByName(entity2);
                }
            };
        }
        else
        {
            cmp = new Comparator()
            {
                public int compare(Object entity1, Object entity2)
                {
                    return ( (com.zalmelin.struct.selection.SelectionEntitiesSet) entity2).compareByName(entity1);

                }
            };
        }

        return cmp;
    }

    /**
     * Follows the same scheme as getNameComparator, but orders by compareByValue.
     */
    private static Comparator getValueComparator(boolean ascend)
    {
        Comparator cmp;

        if (ascend)
        {
            cmp = new Comparator()
            {
                public int compare(Object entity1, Object entity2)
                {
                    return ( (com.zalmelin.struct.selection.SelectionEntitiesSet) entity1).compareByValue(entity2);
                }
            };
        }
        else
        {
            cmp = new Comparator()
            {
                public int compare(Object entity1, Object entity2)
                {
                    return ( (com.zalmelin.struct.selection.SelectionEntitiesSet) entity2).compareByValue(entity1);

                }
            };
        }

        return cmp;
    }
    
    /**
     * Row indexes refer to the current sorted order of sets, so they must be taken after the last
     * update or sort; rows {2, 0} give the oids of the third and first rows, in that order.
     */
    public int[] getSelectionSetOids(int[] rows) {
    	int [] setOids = new int[rows.length];
		for (int index=0;index<rows.length;index++) {
			setOids[index] = sets[rows[index]].getOid();
		}
		return setOids;
    }
}
