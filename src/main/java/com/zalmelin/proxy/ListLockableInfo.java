package com.zalmelin.proxy;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A selection as the client holds it: the remote list of the selected objects and their number.
 * A selection built by the client may have no list; it is then empty.
 */
public class ListLockableInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ListLockable list;

    private final int size;

    public ListLockableInfo(final ListLockable list, final int size) {
        this.list = list;
        this.size = size;
    }

    public ListLockable getListLockable() {
        return list;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return 0 == size;
    }

    /**
     * @return the selected objects, asked to the remote list
     */
    public List getSelection() throws RemoteException {
        return (null == list) ? new ArrayList() : new ArrayList(Arrays.asList((Object[]) list.getLockables()));
    }
}
