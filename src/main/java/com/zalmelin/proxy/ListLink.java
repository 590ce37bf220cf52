package com.zalmelin.proxy;

import com.zalmelin.errors.ConflictException;
import com.zalmelin.struct.FieldModification;

import java.rmi.RemoteException;

/**
 * A selection of links between activities.
 */
public interface ListLink extends ListLockable {

    /** @throws ConflictException if the links, so changed, break the placed events */
    void updateLinks(FieldModification[] modifications) throws RemoteException, ConflictException;

    void deleteLinks() throws RemoteException;
}
