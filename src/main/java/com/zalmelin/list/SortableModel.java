/*
 * Model contract that enableColumnSorter requires: sorting, plus the current sort field and
 * direction.
 */
package com.zalmelin.list;

import com.zalmelin.struct.Field;

public interface SortableModel
{
	public void sort(int row);
	public Field getSortingField();
	public boolean getSortingAscend();
}
