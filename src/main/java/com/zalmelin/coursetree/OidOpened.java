package com.zalmelin.coursetree;

/**
 * Answers whether the item with a given oid is opened.
 */
public interface OidOpened
{
	/**
	 * Return true if the oid is opened
	 */
	public boolean isOpened(int oid);		
}
