package com.zalmelin.gui;

import com.zalmelin.info.Info;

import java.io.Serializable;

/**
 * This create a wrapper for any Info to have an label.
 */
public class InfoEx implements Serializable, Comparable
{
	/**
	 * Serial Id.
	 */
	private static final long serialVersionUID = 520L;

	/**
	 * Info to wrap.
	 */
	private final Info info;
	/**
	 * Label to use.
	 */
	private final String label;

	/**
	 * Construct a new InfoEx.
	 *
	 * @param info  Info
	 * @param label Label
	 */
	public InfoEx(final Info info,
				  final String label)
	{
		// The label is what toString shows and what compareTo orders on, so a null label fails
		// there.
		this.info = info;
		this.label = label;
	}

	/**
	 * Return oid.
	 *
	 * @return oid
	 */
	public int getOid()
	{
		// Delegates to the wrapped Info. A null info fails only when this is called.
		return info.getOid();
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
		return label;
	}

	/**
	 * {@inheritDoc}
	 */
	public int compareTo(final Object o)
	{
		// Orders by displayed text, not by oid. The other object only needs a toString.
		return toString().compareTo(o.toString());
	}
}
