package com.zalmelin.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Keeps the permissions of every user on something (a project).
 */
public interface RemotePermissionManager extends Remote {

    AllPermissions getAllPermissions() throws RemoteException;

    void setAllPermissions(Identifier id, AllPermissions permissions) throws RemoteException, SQLException;
}
