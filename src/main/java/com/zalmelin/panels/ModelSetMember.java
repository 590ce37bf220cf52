/*
 * Table model listing selection entity sets in two columns: a name shown as a ColoredString and a
 * quantity shown as an ItalicInteger, both italic when the set says so. update replaces the array
 * and sorts it in place by the current key, and sort(column) changes the key or direction before
 * sorting again. Only the quantity column is editable, and only after setEditable(true). An edit
 * is parsed, reset to the set's minimum when invalid or out of range, and passed to the panel's
 * commitSet with the set's id.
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

public final class ModelSetMember extends DefaultTableModel implements SortableModel {
    private static final long serialVersionUID = 520;

    private static final Category LOG = Category.getInstance("com.zalmelin.panels.ModelSet");

    private final Class[]	classes;
    private final String[]	titles;
    private boolean			editable;
    private final PanelResourceSetMembers panel;
    private SelectionEntitiesSet[]				sets;
    
    private boolean			sortOnName			= true;
    private boolean			ascend				= true;
    
    /**
     * A null panel is rejected because setValueAt commits every edit through it; both titles go
     * through the context's fill before use.
     */
    public ModelSetMember(PanelResourceSetMembers panel, String firstColTitle) {
        super();

        if (null == panel) {
            throw new IllegalArgumentException("ModelSets()");
        }
        classes = new Class[2];

        classes[0] = ColoredString.class;
        classes[1] = ItalicInteger.class;
        titles = new String[2];

        titles[0] = firstColTitle;
        titles[1] = "column.Quantity";
        getContext().fill(titles);

        this.panel = panel;
    }

    public Class getColumnClass(int columnIndex) {
        return classes[columnIndex];
    }
    
    public int getColumnCount() {
        return classes.length;
    }
    
    public String getColumnName(int columnIndex) {
        return titles[columnIndex];
    }

    protected static final Context getContext() {
        return Context.getContext();
    }
    
    public int getRowCount() {
        return (null != sets) ? sets.length : 0;
    }
    
    /**
     * With no data loaded an empty string is returned; column 1 gives the quantity, any other
     * column the name.
     */
    public Object getValueAt(int row, int column) {
        if (null == sets) {
            return "";
        }
        boolean italic = sets[row].isItalic();

        if (1 == column) {
            return new ItalicInteger(sets[row].getQuantity(), italic);
        }
        return new ColoredString(sets[row].getName(), italic, false);
    }

    public void setValueAt(Object value, int row, int column) {
        // Minimum and maximum default to 1 when no sets are loaded.
        int		min = 1;
        int		max = 1;
        
        if (null != sets) {
            min = sets[row].getMin();
            max = sets[row].getMax();
        }

        int		qty;
        try {
            qty = Integer.parseInt(value.toString());
        } catch (Throwable t) {
            LOG.error(t);
            qty = min;
        }

        // Invalid or out-of-range input falls back to the minimum instead of the nearest bound:
        // with min 2 and max 5, entering 8 commits 2.
        if ((qty < min) || (qty > max)) {
            qty = min;
        }

        panel.commitSet(qty, sets[row].getId());
    }
    
    public boolean isCellEditable(int row, int column) {
        return isEditable() && (1 == column);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean inside) {
        editable = inside;
    }
    
    public void update(SelectionEntitiesSet[] inside) {
        sets = inside;
        sort();
    }
    
    /**
     * Clicking the current sort column flips direction, and switching columns starts ascending.
     * Example: from name ascending, clicking column 0 gives name descending, then column 1 gives
     * quantity ascending.
     */
    public void sort(int column) {
        if (0 == column) {
            if (sortOnName) {
                ascend = !ascend;
            } else {
                ascend = true;
            }
            sortOnName = true;
        } else {
            if (sortOnName) {
                ascend = true;
            } else {
                ascend = !ascend;
            }
            sortOnName = false;
        }
        sort();
    }
    
    private void sort() {
        if (null != sets) {
            if (sortOnName) {
                Arrays.sort(sets, getNameComparator(ascend));
            } else {
                Arrays.sort(sets, getValueComparator(ascend));
            }
        }
    }

	/** @see com.zalmelin.list.SortableModel#getSortingField() */
    public Field getSortingField() {
        return null;
    }

	/** @see com.zalmelin.list.SortableModel#getSortingAscend() */
    public boolean getSortingAscend() {
        return true;
    }

    /**
     * Descending order reuses the set's own comparison with the arguments swapped.
     */
    private static Comparator getNameComparator(boolean ascend) {
        if (ascend) {
            return new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    return ((SelectionEntitiesSet) obj1).compareByName(obj2);
                }
            };
        } else {
            return new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    return ((SelectionEntitiesSet) obj2).compareByName(obj1);
                }
            };
        }
    }

    private static Comparator getValueComparator(boolean ascend) {
        if (ascend) {
            return new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    return ((SelectionEntitiesSet) obj1).compareByValue(obj2);
                }
            };
        } else {
            return new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    return ((SelectionEntitiesSet) obj2).compareByValue(obj1);
                }
            };
        }
    }

    /**
     * Rows index the sorted array, so the oids match the sets in the order the table currently
     * shows them.
     */
    public int[] getSelectionSetOids(int[] rows) {
        int[] m = new int[rows.length];

        for (int i = 0; i < rows.length; i++) {
            m[i] = sets[rows[i]].getOid();
        }
        return m;
    }
    
} // End of ModelSetMember
