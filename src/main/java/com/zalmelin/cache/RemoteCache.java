package com.zalmelin.cache;

import com.zalmelin.struct.Field;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The values of the fields of the objects of a project (<code>Project.getCache</code>) or of the users, groups and
 * profiles (<code>Server.getUsersCache</code>), read by the lists of the client through a {@link LocalCache}.
 */
public interface RemoteCache extends Remote {

    /**
     * @return a number that changes each time a value of an object changes (an object created, changed or
     *         deleted), so that a client knows its copies are outdated
     */
    long getVersion() throws RemoteException;

    /**
     * @return for each oid (first index) the value of each field (second index), null for an object or a field
     *         unknown; a value is what the lists show (a String, a Number, a Boolean, a Date, a Color ...)
     */
    Object[][] getValues(int[] oids, Field[] fields) throws RemoteException;
}
