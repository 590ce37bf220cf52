/*
 * Pairs a date with a special flag; both are fixed at construction.
 */
package com.zalmelin.list;

import java.util.Date;

public class TypedDate
{
	private final Date date;
	private final boolean special;

	public TypedDate(Date aDate, boolean aSpecial)
	{
		date=aDate; special=aSpecial;
	}
	public Date getDate(){ return date;}
	public boolean isSpecial(){ return special;}
}
