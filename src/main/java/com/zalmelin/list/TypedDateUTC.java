/*
 * Carries the same data as TypedDate; only the class differs, which class-keyed lookups can tell
 * apart.
 */
package com.zalmelin.list;

import java.util.Date;

public class TypedDateUTC extends TypedDate
{
	public TypedDateUTC(Date aDate, boolean aSpecial)
	{
		super(aDate,aSpecial);
	}
}
