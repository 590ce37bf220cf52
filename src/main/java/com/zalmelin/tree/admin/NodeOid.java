/*
 * Declares a callback through which a node adds oids to a given IntArray.
 */
package com.zalmelin.tree.admin;

import com.zalmelin.arrays.IntArray;

public interface NodeOid {
	public void addOid(IntArray array);
}
