package com.zalmelin.struct;

import com.zalmelin.filters.DFilter;
import com.zalmelin.info.InfoTrash;
import com.zalmelin.server.Identifier;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The events not placed of a project, on the server.
 */
public interface Trash extends Remote {
    /**
     * @param filters the filters the events must pass, or null
     * @return the events not placed, as the options say
     */
    InfoTrash[] events(Identifier id, TrashOptions options, DFilter[][] filters) throws RemoteException;
}
