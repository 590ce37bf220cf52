package com.zalmelin.panel.filters;

import com.zalmelin.filters.DFilter;

/**
 * A DFilter together with its description and the operator type (AND or OR)
 * linking it to the other filters.
 */
public class DFilterInfo
{
	public static final int AND = 1;

	public static final int OR = 2;

	private DFilter filter;

	private String description;

	/**
	 * Either AND or OR; modify changes only the filter and description and never this value.
	 */
	private int type;

	private String descType;

	public DFilterInfo(DFilter filter, String description, int type,
			String descType)
	{
		this.filter = filter;
		this.description = description;
		this.type = type;
		this.descType = descType;
	}

	public void modify(DFilter filter, String desc)
	{
		this.filter = filter;
		this.description = desc;
	}

	public DFilter getDFilter()
	{
		return filter;
	}

	public String getDFilterDescription()
	{
		return description;
	}

	public int getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		// Joins the two parts with two spaces, for example "or" and "Name contains x" give "or
		// Name contains x".
		return descType + "  " + getDFilterDescription();
	}
}
