/*
 * Supplies a two-column Swing table of costs, with each row's name in column 0 and its numeric
 * value in column 1, read from an array that update replaces. Every replacement or header click
 * re-sorts that array in place, using the column and direction kept in sortOnName and ascend. When
 * editing is switched on, only the value column accepts input. That input is parsed as a
 * non-negative number, wrapped in a ValueAndPeriods holding a single new Period, and passed to the
 * owning panel with the row's id.
 */
package com.zalmelin.panels;

import com.zalmelin.list.ItalicDouble;
import com.zalmelin.list.SortableModel;
import com.zalmelin.log.Category;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Period;
import com.zalmelin.struct.ValueAndPeriods;
import com.zalmelin.struct.selection.SelectionEntitiesCosts;
import com.zalmelin.widgets.Context;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.DefaultTableModel;

public final class ModelCosts extends DefaultTableModel implements SortableModel
{

	private static final long serialVersionUID = 520L;
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.ModelCosts");

    /**
     * Column classes, kept parallel to titles: index 0 renders the name and index 1 the value; the
     * array's length gives the column count.
     */
    private final Class[] classes;
    private final String[] titles;
    /**
     * Set only through setEditable and false by default, so no cell can be edited until a caller
     * turns it on.
     */
    private boolean editable;
    /**
     * Rows in the order left by the last sort. The field is null until update is called, and then
     * the row count is zero.
     */
    private SelectionEntitiesCosts[] costs;
    private final PanelResourceConstraint panel;
    /**
     * Together with ascend, remembers which column was sorted last and in which direction, so that
     * sort(int) can toggle.
     */
    private boolean sortOnName = true;
    private boolean ascend = true;

    public ModelCosts(PanelResourceConstraint panel, String title)
    {
        if (null == panel)
            throw new IllegalArgumentException("ModelCosts()");

        classes = new Class[]
        {
            ColoredString.class, ItalicDouble.class
        };

        titles = new String[]
        {
            title, "column.Value"
        };
        // The titles array is passed to the shared context before getColumnName reads from it.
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
        return null != costs ? costs.length : 0;
    }

    @Override
	public Object getValueAt(int row, int col)
    {
        // With no rows loaded, an empty string stands in for every cell; getRowCount reports zero
        // in that state.
        if (null == costs)
            return "";

        // The row's italic flag styles both columns of the row.
        boolean bold = costs[row].isItalic();

        if (col == 1)
        {
            // Only the numeric value is displayed here; the periods held in the same
            // ValueAndPeriods are not shown.
            return new ItalicDouble(costs[row].getValueAndPeriods().getValue(), bold);
        }

        return new ColoredString(costs[row].getName(), bold, false);
        
    }

    @Override
	public void setValueAt(Object data, int row, int col)
    {
        double newValue;

        try
        {
            // A comma is turned into a dot first, so "12,5" parses as 12.5 just as "12.5" does.
            newValue = Double.parseDouble(data.toString().replace(',', '.'));
        }
        catch (Throwable ex)
        {
            // Input that cannot be parsed is logged and becomes 0.
            LOG.error(ex);
            newValue = 0.00;
        }

        // Negative values are raised to 0, so -3 commits 0; there is no upper bound.
        if (newValue < 0.00)
            newValue = 0.00;
        ValueAndPeriods newCost = new ValueAndPeriods();
        // The committed cost always carries exactly one freshly built Period.
        newCost.setPeriods(Arrays.asList(new Period[]
        {
            new Period()
        }));
        newCost.setValue(newValue);

        // The model keeps no copy of the value; the panel receives it with the id of the row at
        // this index in the sorted array.
        panel.commitCost(newCost, costs[row].getId());
    }

    @Override
	public boolean isCellEditable(int row, int col)
    {
        // Only the value column can be edited, and only while the editable flag is set.
        return isEditable() && 1 == col;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public void update(SelectionEntitiesCosts[] n)
    {
        // The caller's array is kept as it is and sorted in place, so its order changes for the
        // caller too.
        costs = n;

        sort();
    }

    @Override
    public void sort(int col)
    {
        // Repeating a click on the same column flips the direction, while a different column
        // restarts at ascending. For example, from value ascending a click on column 1 gives value
        // descending, and a click on column 0 then gives name ascending.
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

        // Nothing happens while no rows are loaded.
        if (null != costs)
        {
            if (sortOnName)
            {
                compare = getNameComparator(ascend);
                Arrays.sort(costs, compare);
            }
            else
            {
                compare = getValueComparator(ascend);
                Arrays.sort(costs, compare);
            }
        }
    }

    /**
     * Reports no field and ascending, whatever sortOnName and ascend currently hold.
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

        // The descending variant swaps the arguments given to compareByName, which reverses the
        // ascending order.
        if (ascend)
        {
            cmp = new Comparator()
            {
                public int compare(Object entity1, Object entity2)
                {   
                        return ( (com.zalmelin.struct.selection.SelectionEntitiesCosts) entity1).compareByName(entity2);
                }
            };
        }
        else
        {
            cmp = new Comparator()
            {
                public int compare(Object entity1, Object entity2)
                {
                    return ( (com.zalmelin.struct.selection.SelectionEntitiesCosts) entity2).compareByName(entity1);

                }
            };
        }

        return cmp;
    }

    private static Comparator getValueComparator(boolean ascend)
    {
        Comparator cmp;

        // Uses the same argument swap as getNameComparator, but orders by compareByValue.
        if (ascend)
        {
            cmp = new Comparator()
            {
                public int compare(Object entity1, Object entity2)
                {
                    return ( (com.zalmelin.struct.selection.SelectionEntitiesCosts) entity1).compareByValue(entity2);
                }
            };
        }
        else
        {
            cmp = new Comparator()
            {
                public int compare(Object entity1, Object entity2)
                {
                    return ( (com.zalmelin.struct.selection.SelectionEntitiesCosts) entity2).compareByValue(entity1);

                }
            };
        }

        return cmp;
    }
    
}
