/*
 * Contract for a view that accepts a refreshed ListLockableInfo and reports its filter entity,
 * mode, types, search type, and sort field and direction.
 */
package com.zalmelin.panel.filters;

import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;

public interface HasFilter
{
	public void updateList(ListLockableInfo info);

	public Lockable getFilterEntity();

	public int getFilterMode();

	public int getFilterEntityType();

	public int getFilterType();

	public int getSearchType();

	public Field getSortingField();

	public boolean getSortingAscend();

}
