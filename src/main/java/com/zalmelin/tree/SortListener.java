package com.zalmelin.tree;

import com.zalmelin.struct.Field;

/**
 * This interface is used to sort a tree.
 */
public interface SortListener {
	/**
	 * Called with the field to sort by and true for ascending.
	 */
	public abstract void sortTree(final Field type, final boolean asc);
}
