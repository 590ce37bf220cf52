/*
 * Holds a resource selection on the client, narrowing the inherited remote list to ListEntity and
 * fetching its objects through one remote call.
 */
package com.zalmelin.proxy;

import com.zalmelin.struct.Entity;

import java.rmi.RemoteException;

/**
 * A selection of resources.
 */
public class ListEntityInfo extends ListLockableInfo {

    private static final long serialVersionUID = 1L;

    public ListEntityInfo(final ListEntity list, final int size) {
        super(list, size);
    }

    public ListEntity getList() {
        return (ListEntity) getListLockable();
    }

    public Entity[] getObjects() throws RemoteException {
        // Without a remote list, the result is an empty array rather than null.
        return (null == getList()) ? new Entity[0] : (Entity[]) getList().getLockables();
    }
}
