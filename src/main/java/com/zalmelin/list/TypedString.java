/*
 * String value with mutable special and checked flags; toString returns the value itself, so
 * displays that call toString show it unchanged.
 */
package com.zalmelin.list;

public final class TypedString
{
	private final String value;
	private boolean special;
	private boolean isChecked;

	public TypedString(String aValue, boolean aSpecial)
	{
		special=aSpecial; value=aValue;
		// New instances start unchecked.
		isChecked=false;
	}

	public void setSpecial(boolean aValue)
	{
		special=aValue;
	}
	public boolean isSpecial(){ return special;}

	public void setCheck(boolean aValue)
	{
		isChecked=aValue;
	}
	public boolean isChecked(){ return isChecked;}

	public String toString()
	{
		return value;
	}
}
