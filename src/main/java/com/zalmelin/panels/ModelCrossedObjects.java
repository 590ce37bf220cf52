package com.zalmelin.panels;

import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.info.InfoCrossedObject;
import com.zalmelin.list.ColumnList;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

/**
 * Abstract table model over an array of InfoCrossedObject; subclasses supply the cell values and
 * the comparator for each field.
 */
public abstract class ModelCrossedObjects extends ModelColumns
{
	/** Defined LOGGER */
	private final static Category		LOG					= Category.getInstance("com.zalmelin.panels.ModelCrossedObjects");

	private InfoCrossedObject[]	  crossedObjects				= new InfoCrossedObject[0];

	/**
	 * Constructor
	 * 
	 * @param fields table's fields
	 */
	public ModelCrossedObjects(final Field[] fields) {
		super();

		ColumnList list = this.getDisplayedColumns();
		// With no fields given, the table still gets one NAME column, so the column count is never
		// zero.
		if (null == fields || 0 == fields.length) {
			list.add(Field.NAME);
		} else {
			for (int i = 0, ni = fields.length; i < ni; i++) {
				list.add(fields[i]);
			}
		}

		// NAME is the initial sort key; update() re-sorts by it until sort() picks another field.
		this.sortingField = Field.NAME;
	}

	/**
	 * Identifier
	 * 
	 * @return {@link Identifier}
	 */
	protected Identifier getId() {
		return (TransactionManager.getInstance().getId());
	}

	/**
	 * Mehtode d'acces au nombre d'element.
	 *
	 * @return nombre d'elements.
	 */
	@Override
	public final int getRowCount() {
		return (this.crossedObjects.length);
	}

	/**
	 * Recupere la structure au rang correspondant
	 *
	 * @param index du model inliste
	 *
	 * @return la structure ou null si inconnue
	 */
	public final InfoCrossedObject getStructAt(int index) {
		InfoCrossedObject ret;
		
		// Any index outside the array, negative included, yields null instead of an exception.
		try {
			ret = this.crossedObjects[index];
		}
		catch (Exception e) {
			ret = null;
		}
		
		return (ret);
    }

	/** 
	 * Return the selected objects
	 * 
	 * @return the objects
	 */
	public final List getSelection() {
		final JTable table = this.getTable();
		List list = new ArrayList();
		// The HashSet drops duplicate rows, so the returned list has no defined order.
		Set set = new HashSet();

		if (null != table) {
			int[] selection = table.getSelectedRows();

			if (null != selection) {
				for (int i = 0, ni = selection.length; i < ni; i++) {
					// A row index past the end adds null, which can then appear once in the list.
					set.add(getStructAt(selection[i]));
				}
				list.addAll(set);
			}
		}

		return (list);
	}

	/**
	 * Select a category
	 * 
	 * @param category The category to select
	 * 
	 * @return Always true
	 */
	public final boolean select(final ListLockableInfo category) {
		return (true);
	}

	/**
	 * Set the {@code InfoCrossedObject}s owned by the model.
	 * 
	 * @param objects the objects
	 */
	public final void update(InfoCrossedObject[] objects) {
		// A null array is replaced by an empty one, so getRowCount() never dereferences null.
		if (null != objects) {
			// The caller's array is kept as is and later sorted in place, so the caller sees it
			// reordered.
			this.crossedObjects = objects;
		} else {
			this.crossedObjects = new InfoCrossedObject[0];
		}

		try {
			// Re-applies the last sort so new data keeps the current order; a failing sort is only
			// logged at debug level.
			this.sort(this.getSortingField(), this.getSortingAscend());
		} catch (Exception e) {
			LOG.debug(e);
		}
	}

	/**
	 * Get the appropriate value to put in the table (can be a {@code TypedXXX}).
	 * 
	 * @param row row
     * @param col column
	 * 
	 * @return the value
	 */
	@Override
	public final Object getValueAt(final int row, final Field col) {
		return (this.getValueAt(this.getStructAt(row), col));
	}
	
	/**
	 * Get the appropriate value to put in the table (can be a {@code TypedXXX}).
	 * 
	 * @param crossedObj the {@code InfoCrossedObject} to apply
	 * @param col column within the table
	 * 
	 * @return the value to be put
	 */
	abstract Object getValueAt(final InfoCrossedObject crossedObj, final Field col);
	
	/**
	 * Returns a {@code Comparator} to be used for sorting {@code InfoCrossedObject}s.
	 * 
	 * @param column which field to sort
     * @param order true = growing order
	 * 
	 * @return the comparator
	 */
	abstract Comparator getComparator(final Field column, final boolean order);

	/**
	 * Sort the data.
	 * 
	 * @param column which field to sort
     * @param order true = growing order
	 * 
	 * @throws Exception
	 */
	@Override
	public final void sort(final Field column, final boolean order) throws Exception {
		// Field and order are recorded even when no comparator exists; the data then keeps its
		// current order.
		this.sortingField  = column;
		this.sortingAscend = order;

		final Comparator comparator = this.getComparator(column, order);
		if (null != comparator) {
			Arrays.sort(this.crossedObjects, comparator);
		}
	}
	
	/** 
	 * Gets the translated text for a key
	 * 
	 * @param key the key
	 * 
	 * @return the text
	 */
	public static String get(final String key)
	{
		return (Context.getContext().get(key));
	}
}
