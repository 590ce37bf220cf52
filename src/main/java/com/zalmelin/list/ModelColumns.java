package com.zalmelin.list;

import com.zalmelin.log.Category;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldWidth;
import com.zalmelin.struct.configurations.Configuration;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * <p>
 * Models Columns in a Tree giving more flexibility than JTable over the tree editing.<br>
 * It implements the model for JTables and act as the abstract class for trees and table models
 * </p>
 */
public abstract class ModelColumns implements TableModel, SortableModel {
	private final static Category LOG = Category.getInstance("com.zalmelin.panels.ModelColumns");
	/**
	 * These are the shown columns in model order. Every column index used by the table model
	 * methods indexes into this list.
	 */
	protected final ColumnList displayedColumns;
	private JTable table;
	/**
	 * Stored by sort(int) so that redoLastSort can repeat the last sort.
	 */
	protected Field sortingField;
	protected boolean sortingAscend;
	private final EventListenerList listenerList = new EventListenerList();

	/**
	 * <p>
	 * Constructor
	 * </p>
	 */
	public ModelColumns() {
		displayedColumns = new ColumnList();
	}

	/**
	 * <p>
	 * Adds a listener
	 * </p>
	 * 
	 * @param l
	 *          TableModelListener
	 */
	public final void addTableModelListener(final TableModelListener l) {
		listenerList.add(TableModelListener.class, l);
	}

	/**
	 * <p>
	 * Returns ColumnList
	 * </p>
	 * 
	 * @return ColumnList
	 */
	public final ColumnList getDisplayedColumns() {
		return displayedColumns;
	}

	/**
	 * <p>
	 * Sorts the tree on the given column
	 * </p>
	 * 
	 * @param f
	 *          Field
	 * @param ascend
	 *          boolean
	 * @throws Exception
	 */
	public abstract void sort(final Field f, final boolean ascend) throws Exception;

	/**
	 * <p>
	 * Returns Object value at the given column Field
	 * </p>
	 * 
	 * @param row
	 *          int
	 * @param f
	 *          Field
	 * @return Object
	 */
	public abstract Object getValueAt(final int row, final Field f);

	/**
	 * <p>
	 * Should revalidate the cache being use to keep the data
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean refreshCache() {
		return false;
	}

	public void fireTableChanged(final TableModelEvent evt) {
		// Guaranteed to return a non-null array
		final Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Entries alternate between listener class and listener, so index i holds the class
			// and i+1 the listener.
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(evt);
			}
		}
	}

	protected boolean[] getAscendStates() {
		return getDisplayedColumns().getSortingOrders();
	}

	/**
	 * <p>
	 * Returns int
	 * </p>
	 * 
	 * @return int
	 */
	public int getColumnCount() {
		return getDisplayedColumns().size();
	}

	/**
	 * @param columnIndex
	 *          int
	 * @return Class
	 */
	public Class getColumnClass(final int columnIndex) {
		return getDisplayedColumns().get(columnIndex).getClassType();
	}

	/**
	 * @param columnIndex
	 *          int
	 * @return String
	 */
	public String getColumnName(final int columnIndex) {
		return getDisplayedColumns().get(columnIndex).getLabel();
	}

	/**
	 * <p>
	 * Returns Field
	 * </p>
	 * 
	 * @param columnIndex
	 *          int
	 * @return Field
	 */
	public Field getColumnType(final int columnIndex) {
		return getDisplayedColumns().get(columnIndex).getType();
	}

	/**
	 * <p>
	 * Returns Field[]
	 * </p>
	 * 
	 * @return Field[]
	 */
	public final Field[] getDisplayedTypes() {
		return getDisplayedColumns().getTypes();
	}

	/**
	 * <p>
	 * Returns JTable
	 * </p>
	 * 
	 * @return JTable
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * <p>
	 * Returns String[]
	 * </p>
	 * 
	 * @return String[]
	 */
	public final String[] getToolTips() {
		return getDisplayedColumns().getToolTips();
	}

	/**
	 * @param rowIndex
	 *          int
	 * @param columnIndex
	 *          int
	 * @return Object
	 */
	public final Object getValueAt(final int rowIndex, final int columnIndex) {
		// Translates the column index to its Field, so subclasses only deal with fields.
		return getValueAt(rowIndex, getColumnType(columnIndex));
	}

	/**
	 * <p>
	 * Indicates if the cell is editable
	 * </p>
	 * 
	 * @param rowIndex
	 *          int
	 * @param columnIndex
	 *          int
	 * @return boolean
	 */
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return false;
	}

	/**
	 * <p>
	 * Returns the column index in the model where the field is printed
	 * </p>
	 * 
	 * @param t
	 *          Field
	 * @return int
	 */
	public final int getDisplayedColumn(Field t) {
		// SUBJECT_WEIGHT is looked up as the WEIGHT column. The comparison uses identity, not
		// equals, and the result is -1 when the field is not displayed.
		if (Field.SUBJECT_WEIGHT == t)
			t = Field.WEIGHT;

		final Field[] f = getDisplayedTypes();
		int number = -1;

		for (int i = 0; i < f.length; i++) {
			if (f[i] == t) {
				number = i;
				break;
			}
		}

		return number;
	}

	/**
	 * <p>
	 * Indicates if the field is displayed
	 * </p>
	 * 
	 * @param t
	 *          Field
	 * @return boolean
	 */
	public final boolean isDisplay(final Field t) {
		return getDisplayedColumn(t) > -1;
	}

	/**
	 * <p>
	 * Will sort the column as the last sort if any
	 * </p>
	 */
	protected final void redoLastSort() {
		if (null != sortingField) {
			try {
				// Errors are logged and not rethrown.
				sort(sortingField, sortingAscend);
			} catch (Exception ex) {
				LOG.error(ex);
			}
		}
	}

	/**
	 * @param l
	 *          TableModelListener
	 */
	public final void removeTableModelListener(final TableModelListener l) {
		listenerList.remove(TableModelListener.class, l);
	}

	/**
	 * <p>
	 * Links the model with its respectful table
	 * </p>
	 * 
	 * @param t
	 *          JTable
	 */
	public final void setList(final JTable t) {
		table = t;
	}

	/**
	 * <p>
	 * Should set the value at the given column Field
	 * </p>
	 * 
	 * @param value
	 *          Object
	 * @param row
	 *          int
	 * @param t
	 *          Field
	 */
	public void setValueAt(final Object value, final int row, final Field t) {
	}

	/**
	 * @param aValue
	 *          Object
	 * @param rowIndex
	 *          int
	 * @param columnIndex
	 *          int
	 */
	public final void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		setValueAt(aValue, rowIndex, getColumnType(columnIndex));
	}

	/**
	 * 
	 * @param t
	 *          Field[]
	 */
	public void showColumns(final Field[] t) {
		// refreshCache is called once if some requested field is not currently shown, or if t is
		// null. A null t never changes the columns.
		final Field[] current = getDisplayedTypes();
		boolean change = false;

		if (null != t) {
			for (int i = 0; i < t.length; i++) {
				boolean found = false;
				if (null != current) {
					for (int j = 0; j < current.length; j++) {
						if (current[j] == t[i]) {
							found = true;
						}
					}
				}
				if (!found) {
					if (null != current) {
						refreshCache();
					}
					break;
				}
			}
			// Order counts as a change: going from [A,B] to [B,A] rebuilds the columns.
			if (current.length == t.length) {
				for (int i = 0; i < current.length; i++) {
					if (!current[i].equals(t[i])) {
						change = true;
						break;
					}
				}
			} else
				change = true;

			if (change) {
				displayedColumns.clear();

				for (int i = 0; i < t.length; i++) {
					displayedColumns.add(t[i]);
				}
			}

		} else {
			if (null != current) {
				refreshCache();
			}
		}

		// createDefaultColumnsFromModel replaces the table's columns, so width limits and tooltips
		// must be reapplied after it.
		if (change) {
			if (null != getTable()) {
				getTable().createDefaultColumnsFromModel();
				updateColumns(getTable().getColumnModel());
				if (getTable().getTableHeader() instanceof ToolTipHeader) {
					((ToolTipHeader) getTable().getTableHeader()).setTips(getToolTips());
				}
			} else {
				debugNotLinked();
			}
		}
	}

	/**
	 * 
	 * @param configs
	 *          FieldWidth[]
	 */
	public void showColumns(final FieldWidth[] configs) {
		// Unlike the Field[] version, a non-null configs always rebuilds the columns, and the
		// table columns are always recreated.
		final Field[] current = getDisplayedTypes();

		if (null != configs) {
			for (int i = 0; i < configs.length; i++) {
				boolean found = false;
				if (null != current) {
					for (int j = 0; j < current.length; j++) {
						if (current[j] == configs[i].getField()) {
							found = true;
						}
					}
				}
				if (!found) {
					if (null != current) {
						refreshCache();
					}
					break;
				}
			}
			displayedColumns.clear();

			for (int i = 0; i < configs.length; i++) {
				displayedColumns.add(configs[i].getField());
			}
		} else {
			if (null != current) {
				refreshCache();
			}
		}

		// Widths follow the order of configs, which is also the new column order, so width[i]
		// belongs to column i.
		int[] width = null;

		if (null != configs) {
			width = new int[configs.length];
			for (int i = 0; i < width.length; i++) {
				width[i] = configs[i].getWidth();
			}
		}

		if (null != getTable()) {
			getTable().createDefaultColumnsFromModel();
			if (null != configs)
				updateColumns(getTable().getColumnModel(), width);
			else
				updateColumns(getTable().getColumnModel());
			if (getTable().getTableHeader() instanceof ToolTipHeader) {
				((ToolTipHeader) getTable().getTableHeader()).setTips(getToolTips());
			}
		} else {
			debugNotLinked();
		}
	}

	private void debugNotLinked() {
		LOG.debug("The model is not linked to a JTable");
	}

	/**
	 * <p>
	 * Sorts the table on the given column
	 * </p>
	 * 
	 * @param column
	 *          int
	 */
	public final void sort(final int column) {
		try {
			// An index outside the columns throws inside the try and is only logged.
			final ColumnId id = getDisplayedColumns().get(column);

			if (null != id) {
				sortingField = id.getType();
				// Each request on the same column reverses the order. The first request on a new
				// column sorts with ascend true.
				sortingAscend = id.invertSortingOrder();

				if (null != sortingField) {
					sort(sortingField, sortingAscend);
				}
			}
		} catch (Exception ex) {
			LOG.error(ex);
		}
	}

	/**
	 * 
	 * @param columnModel
	 *          TableColumnModel
	 */
	public final void updateColumns(final TableColumnModel columnModel) {
		// Requires the column model to hold at least the displayed columns, in the same order, as
		// it does after createDefaultColumnsFromModel.
		final int max = getDisplayedColumns().size();

		for (int i = 0; i < max; i++) {
			final int mi = getDisplayedColumns().get(i).getMinSize();
			final int ma = getDisplayedColumns().get(i).getMaxSize();

			// A negative bound means no limit, so the column keeps JTable's default. A column from
			// add(Field) usually has min 16 and max -1.
			if (mi >= 0) {
				columnModel.getColumn(i).setMinWidth(mi);
			}

			if (ma >= 0) {
				columnModel.getColumn(i).setMaxWidth(ma);
			}
		}
	}

	/**
	 * 
	 * @param columnModel
	 *          TableColumnModel
	 * @param Widths
	 *          int[]
	 */
	public final void updateColumns(final TableColumnModel columnModel, final int[] Widths) {
		// Widths must have at least as many entries as there are displayed columns.
		final int max = getDisplayedColumns().size();

		for (int i = 0; i < max; i++) {
			final int mi = getDisplayedColumns().get(i).getMinSize();
			final int ma = getDisplayedColumns().get(i).getMaxSize();

			if (mi >= 0) {
				columnModel.getColumn(i).setMinWidth(mi);
			}

			if (ma >= 0) {
				columnModel.getColumn(i).setMaxWidth(ma);
			}
			// Set after the bounds because TableColumn clamps the preferred width to them. With
			// min and max 16, a width of 80 becomes 16.
			columnModel.getColumn(i).setPreferredWidth(Widths[i]);
		}
	}

	/**
	 * 
	 * @param user
	 *          Identifier
	 * @param configs
	 *          Configuration[]
	 */
	public void update(final Identifier user, final Configuration[] configs) {
	}

	/**
	 * <p>
	 * Returns Field
	 * </p>
	 * 
	 * @return Field
	 */
	public Field getSortingField() {
		return sortingField;
	}

	/**
	 * <p>
	 * Returns boolean
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean getSortingAscend() {
		return sortingAscend;
	}

	/**
	 * 
	 * @param tree
	 *          JTree
	 */
	public void setTree(final JTree tree) {
	}

}
