/*
 * Pairs an Integer with a special flag; both are fixed at construction.
 */
package com.zalmelin.list;

public class TypedInteger
{
	private final Integer integer;
	private final boolean special;

	public TypedInteger(Integer aInteger, boolean aSpecial)
	{
		integer=aInteger; special=aSpecial;
	}
	public Integer getInteger(){ return integer;}
	public boolean isSpecial(){ return special;}
}
