/*
 * Holds an event selection on the client, narrowing the inherited remote list to ListEtEvent and
 * fetching its events through one remote call.
 */
package com.zalmelin.proxy;

import com.zalmelin.struct.EtEvent;

import java.rmi.RemoteException;

/**
 * A selection of events.
 */
public class ListEtEventInfo extends ListLockableInfo {

    private static final long serialVersionUID = 1L;

    public ListEtEventInfo(final ListEtEvent list, final int size) {
        super(list, size);
    }

    public ListEtEvent getList() {
        return (ListEtEvent) getListLockable();
    }

    public EtEvent[] getObjects() throws RemoteException {
        // Without a remote list, the result is an empty array rather than null.
        return (null == getList()) ? new EtEvent[0] : (EtEvent[]) getList().getLockables();
    }
}
