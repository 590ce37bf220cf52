/*
 * Holds a link selection on the client, narrowing the inherited remote list to ListLink and
 * fetching only the link oids.
 */
package com.zalmelin.proxy;

import java.rmi.RemoteException;

/**
 * A selection of links.
 */
public class ListLinkInfo extends ListLockableInfo {

    private static final long serialVersionUID = 1L;

    public ListLinkInfo(final ListLink list, final int size) {
        super(list, size);
    }

    public ListLink getList() {
        return (ListLink) getListLockable();
    }

    public int[] getOids() throws RemoteException {
        // An empty array when there is no remote list.
        return (null == getList()) ? new int[0] : getList().getOids();
    }
}
