/*
 * Holds one lazily built, shared table that maps operator family numbers to label arrays, which
 * getOperator indexes by position. Each key array is passed to Context.fill before it is stored,
 * and families 1 and 3 share the same number array.
 */
package com.zalmelin.panel.filters;

import com.zalmelin.collections.MyHashTable;
import com.zalmelin.widgets.Context;

/**
 * Localized operator labels, grouped by operator family.
 */
public final class OperatorNames
{
	private static OperatorNames _instance = null;

	private final MyHashTable _aHash;

	private OperatorNames()
	{
		_aHash = new MyHashTable();

		String numbers[] =
		{ "LabelNumberEqual", "LabelNumberDifferent",
				"LabelNumberSuperior", "LabelNumberSuperiorEqual",
				"LabelNumberInferior", "LabelNumberInferiorEqual" };

		Context.getContext().fill(numbers);

		String strings[] =
		{ "LabelStringContains", "LabelStringEqual", "LabelStringNotContains",
				"LabelStringNotEqual", "LabelStringBeginsWith",
				"LabelStringNotBeginsWith" };
		Context.getContext().fill(strings);

		String bool[] =
		{ "LabelIsTrue", "LabelIsFalse" };
		Context.getContext().fill(bool);

		// keys are the operator families: 0 string, 1 number, 2 boolean, 3 date
		_aHash.put(1, numbers);
		_aHash.put(0, strings);
		_aHash.put(2, bool);
		_aHash.put(3, numbers);
	}

	MyHashTable getHash()
	{
		return (_aHash);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static final synchronized OperatorNames getInstance()
	{
		if (null == _instance)
		{
			_instance = new OperatorNames();
		}

		return (_instance);
	}

	public String getOperator(int family, int pos)
	{
		if (family >= 4)
		{
			return ("!Not Defined F[" + family + "]!");
		}
		String[] list = (String[]) getHash().get(family);
		// For example, family 2 with pos 5 returns "!Not Defined F[2] O[5]!" because the boolean
		// array holds only two entries.
		if (pos >= list.length || pos < 0)
		{
			return ("!Not Defined F[" + family + "] O[" + pos + "]!");
		}

		return (list[pos]);
	}
}
