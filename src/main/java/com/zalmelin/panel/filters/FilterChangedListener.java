package com.zalmelin.panel.filters;

/**
 * Implementations are told the filter set changed and must refresh.
 */
public interface FilterChangedListener
{
	/**
	 * We must update it
	 */
	void filterChanged();
}
