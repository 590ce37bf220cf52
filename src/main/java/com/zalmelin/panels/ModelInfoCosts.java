package com.zalmelin.panels;

import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.info.InfoCost;
import com.zalmelin.list.SortableModel;
import com.zalmelin.modules.Modules;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.Context;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.DefaultTableModel;

/**
 * Table of costs whose column layout depends on which modules are enabled: name, type and family
 * with both modules, name only with costs alone, otherwise name and family.
 */
public final class ModelInfoCosts extends DefaultTableModel implements SortableModel
{
	private static final long serialVersionUID = 520L;
	
	/** Table titles */
	private final String[] titles;
	private final Class[]  classes;
	
	/** Titles of the data types */
	private final String[]	types;
	
	/** {@link InfoCost} owned by the model */
	private InfoCost[]		costs;
	
	/** Sort properties */
	private boolean			ascend   = true;
	/**
	 * Starts at 0 so the first click on column 0 flips to descending, while any other column
	 * starts ascending.
	 */
	private int				 sortCol  = 0;

	/** Shall the costs and / or characteristics be displayed? */
	private final boolean	  showCosts = ConfigManager.getInstance().hasModule(Modules.COSTS);
	private final boolean	  showCarac = ConfigManager.getInstance().hasModule(Modules.CHARACTERISTICS);

	/**
	 * Constructor
	 * 
	 * @param costs
	 *            {@link InfoCost}s with which the model is to be initialized
	 */
	public ModelInfoCosts(final InfoCost[] costs)
	{
		// The classes, titles and the switch statements in sort() and getValueAt() must use the
		// same column layout; changing one branch means changing all three.
		if (this.showCosts && this.showCarac) {
			this.classes  = new Class[3];
			this.classes[0] = String.class;
			this.classes[1] = String.class;
			this.classes[2] = String.class;

			this.titles   = new String[3];
			this.titles[0] = "column.CostName";
			this.titles[1] = "column.IsCost";
			this.titles[2] = "column.CostFamily";
		} else if (this.showCosts) {
			this.classes  = new Class[1];
			this.classes[0] = String.class;

			this.titles   = new String[1];
			this.titles[0] = "column.CostName";
		} else {
			this.classes  = new Class[2];
			this.classes[0] = String.class;
			this.classes[1] = String.class;

			this.titles   = new String[2];
			this.titles[0] = "column.CostName";
			this.titles[1] = "column.CostFamily";
		}

		// Index 0 is shown for costs and index 1 for characteristics, as selected by isCost() in
		// getValueAt().
		this.types = new String[2];
		this.types[0] = "type.Cost";
		this.types[1] = "type.Caracteristic";

		// The array is held by reference; sort() reorders it in place.
		this.costs = costs;

		// Titles and types start out as keys; getColumnName() and getValueAt() return whatever the
		// arrays hold after fill.
		ModelInfoCosts.getContext().fill(this.titles);
		ModelInfoCosts.getContext().fill(this.types);
	}
	
	/**
	 * Sort the data.
	 * 
	 * @param col
	 *            which column to sort
	 */
	@Override
	public void sort(final int col)
	{
		// Clicking the same column again toggles the direction, and a new column always starts
		// ascending.
		if (col == this.sortCol) {
			this.ascend = !this.ascend;
		} else {
			this.ascend = true;
		}

		this.sortCol = col;

		Comparator comparator;

		if (this.showCosts && this.showCarac) {
			switch (col) {
				case 0: comparator = InfoCost.COMPAREBYNAME;   break;
				case 1: comparator = InfoCost.COMPAREBYTYPE;   break;
				case 2: comparator = InfoCost.COMPAREBYFAMILY; break;
				// An unknown column leaves the array as it is, but sortCol and ascend have already
				// changed.
				default: comparator = null;
			}
		} else if (this.showCosts) {
			switch (col) {
				case 0: comparator = InfoCost.COMPAREBYNAME; break;
				default: comparator = null;
			}
		} else {
			switch (col) {
				case 0: comparator = InfoCost.COMPAREBYNAME;   break;
				case 1: comparator = InfoCost.COMPAREBYFAMILY; break;
				default: comparator = null;
			}
		}

		if (null != comparator) {
			Arrays.sort(this.costs, comparator);

			// Descending order is made by reversing the ascending result in place. For example,
			// with 5 items it swaps 0 with 4 and 1 with 3, and the middle item stays put.
			if (!this.ascend) {
				final int length = this.costs.length;

				for (int i = 0; i < length / 2; i++) {
					InfoCost cost = this.costs[i];

					this.costs[i] = this.costs[length - i - 1];
					this.costs[length - i - 1] = cost;
				}
			}
		}
	}

	/**
	 * Get the field related to the current sorting criterion (always null).
	 * 
	 * @return the field
	 */
	@Override
	public Field getSortingField()
	{
		// Sorting here is by column index only, so no Field is reported.
		return (null);
	}

	/**
	 * Get the sorting order.
	 * 
	 * @return the sorting order
	 */
	@Override
	public boolean getSortingAscend()
	{
		return (true);
	}
	
	/**
	 * Get the object type (String, Boolean, Integer : not {@link TypedXXX} specialized objects).
	 * 
	 * @param col
	 *            is the column
	 * 
	 * @return Object's type
	 */
	@Override
	public Class getColumnClass(final int col)
	{
		return (this.classes[col]);
	}
	
	/**
	 * Get the column numbers.
	 * 
	 * @return number of columns
	 */
	@Override
	public int getColumnCount()
	{
		return (this.classes.length);
	}

	/**
	 * Get the name of a column.
	 * 
	 * @param col
	 *            number
	 * 
	 * @return is the name
	 */
	@Override
	public String getColumnName(final int col)
	{
		return (this.titles[col]);
	}
	
	/**
	 * Get the contexts
	 * 
	 * @return {@link Context}
	 */
	protected static final Context getContext()
	{
		return (Context.getContext());
	}

	/**
	 * Get the number of costs or characteristics.
	 * 
	 * @return number of costs/characteristics
	 */
	@Override
	public int getRowCount()
	{
		return (null == this.costs ? 0 : this.costs.length);
	}
	
	/**
	 * Get the appropriate value to put in the table (can be a {@code TypedXXX}).
	 * 
	 * @param row
	 *            row
	 * @param col
	 *            column
	 * 
	 * @return the value
	 */
	@Override
	public Object getValueAt(final int row, final int col)
	{
		if (this.showCosts && this.showCarac) {
			switch (col) {
				case 0 : return (this.costs[row].getName());
				// isCost() true selects the "type.Cost" entry and false selects the characteristic
				// entry.
				case 1 : return (this.types[this.costs[row].isCost() ? 0 : 1]);
				case 2 : return (CategoriesManager.getInstance().getName(this.costs[row].getEntityType()));
				default: return (null);
			}
		} else if (this.showCosts) {
			switch (col) {
				case 0 : return (this.costs[row].getName());
				default: return (null);
			}
		} else {
			switch (col) {
				case 0 : return (this.costs[row].getName());
				case 1 : return (CategoriesManager.getInstance().getName(this.costs[row].getEntityType()));
				default: return (null);
			}
		}
	}

	/**
	 * Is the cell editable ?
	 * 
	 * @return always false
	 */
	@Override
	public boolean isCellEditable(final int row, final int col)
	{
		return (false);
	}

	/**
	 * Is the class editable ?
	 * 
	 * @return always false
	 */
	public boolean isEditable()
	{
		return (false);
	}

	/**
	 * Update the model.
	 * 
	 * @param costs
	 *            is the new {@link InfoCost}s for this model
	 */
	public void update(final InfoCost[] costs)
	{
		// No re-sort takes place, so the new array shows in the order it was given until sort() is
		// called again.
		this.costs = costs;
	}
}
