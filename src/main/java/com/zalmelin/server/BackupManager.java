package com.zalmelin.server;

import com.zalmelin.info.InfoProjectBackup;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The project backups the server keeps.
 */
public interface BackupManager extends Remote {

    InfoProjectBackup[] getProjectsBackupInfo(Identifier id) throws RemoteException;
}
