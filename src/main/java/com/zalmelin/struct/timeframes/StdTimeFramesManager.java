package com.zalmelin.struct.timeframes;

import com.zalmelin.server.Identifier;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The standard time frames grids of a project, kept by the server.
 */
public interface StdTimeFramesManager extends Remote {
    StdTimeFrameInfo[] getAllStdTimeFrameInfo() throws RemoteException;

    int getFirstDefaultTFId() throws RemoteException;

    String getNameById(int id) throws RemoteException;

    boolean isStandard(int id) throws RemoteException;

    /**
     * @return the id of the new grid
     */
    int create(Identifier identifier, String name) throws RemoteException;

    /**
     * @return the id of the copy
     */
    int copy(Identifier identifier, int id, String name) throws RemoteException;

    void rename(Identifier identifier, int id, String name) throws RemoteException;

    /**
     * @return for each id, <code>true</code> if the grid was removed
     */
    boolean[] remove(Identifier identifier, int[] ids) throws RemoteException;
}
