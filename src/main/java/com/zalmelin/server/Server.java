package com.zalmelin.server;

import com.zalmelin.cache.RemoteCache;
import com.zalmelin.errors.PasswordDeactivatedException;
import com.zalmelin.errors.TooManyConnections;
import com.zalmelin.info.InfoConnection;
import com.zalmelin.info.InfoProject;
import com.zalmelin.log.LogMode;
import com.zalmelin.proxy.UsersProxy;
import com.zalmelin.spy.Control;
import com.zalmelin.struct.Project;
import com.zalmelin.workflow.WorkflowCenter;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The timetabling server, as bound in the RMI registry: sessions, projects, imports and exports, administration.
 */
public interface Server extends Remote {

    // ---- server ------------------------------------------------------------------------------

    /** The version of the server, which the client must match. */
    String getVersionId() throws RemoteException;

    /** The version of the database. */
    String getVersion() throws RemoteException;

    /** The names of the modules the server's licence holds. */
    String[] getModules() throws RemoteException;

    /** The server properties: property name to String value. */
    Map getServerProperties() throws RemoteException;

    /** The X.509-encoded RSA public key passwords are ciphered with. */
    byte[] getPublicKey() throws RemoteException;

    // ---- sessions ----------------------------------------------------------------------------

    /**
     * Opens a session.
     *
     * @param callback          the client's exported callback
     * @param encryptedPassword the password ciphered with {@link #getPublicKey()}, null for a system (NT) log on
     * @param domain            the authentication domain, null for the default one
     */
    InfoConnection logOn(Notifiable callback, String userName, byte[] encryptedPassword, String domain,
            InetAddress host) throws RemoteException, TooManyConnections, PasswordDeactivatedException;

    void logOff(Identifier id) throws RemoteException;

    /** @return false when the session is no longer open */
    boolean ping(Identifier id) throws RemoteException;

    /** Opens a session without a callback, for the spy tool. */
    Identifier createId(String userName, byte[] encryptedPassword) throws RemoteException;

    /** The spy tool registers to be told of connections and of the log. */
    void register(Identifier id, Control control) throws RemoteException;

    void unregister() throws RemoteException;

    void setLogMode(Identifier id, LogMode mode) throws RemoteException;

    void sendServiceMessage(Identifier id, String message) throws RemoteException;

    void kickUser(Identifier id, int oid, boolean notify) throws RemoteException;

    void shutdown(Identifier id) throws RemoteException;

    void sendMail(String fromName, String toAddress, String subject, String body) throws RemoteException;

    // ---- projects ----------------------------------------------------------------------------

    InfoProject[] getProjectInfo(Identifier id, boolean refresh, boolean all) throws RemoteException, SQLException;

    Project getProject(Identifier id, int projectId, boolean load) throws RemoteException;

    boolean isProjectExists(int projectId) throws RemoteException;

    /** @return the id of the new project */
    int createProject(Identifier id, String name, Locale locale) throws RemoteException, SQLException;

    /** @return the id of the copy */
    int copyProject(Identifier id, int projectId) throws RemoteException, SQLException;

    void deleteProject(Identifier id, int projectId) throws RemoteException, SQLException;

    /** Imports an XML file of the server's file system; @return the id of the new project. */
    int importFileLocal(Identifier id, String path) throws RemoteException;

    /** Imports a backup of the server; @return the id of the new project. */
    int importFileLocal(Identifier id, String path, String name) throws RemoteException;

    /** Imports a gzipped XML file; @return the id of the new project. */
    int importFileRemote(Identifier id, String name, byte[] gzipped) throws RemoteException;

    /** Exports a project to a file of the server's file system. */
    void exportProjectLocal(Identifier id, int projectId, String fileName) throws RemoteException;

    void exportProjectLocal(Identifier id, int projectId, String fileName, boolean logs, Date from, boolean pac)
            throws RemoteException;

    /** @return the project's XML, gzipped */
    byte[] exportProjectRemote(Identifier id, int projectId) throws RemoteException;

    /**
     * @param logs with the logs, from the date if not null
     * @param pac  with the PAC export
     * @return the project's XML, gzipped
     */
    byte[] exportProjectRemote(Identifier id, int projectId, boolean logs, Date from, boolean pac)
            throws RemoteException;

    BackupManager getBackupManager() throws RemoteException;

    WorkflowCenter getWorkflowCenter() throws RemoteException;

    // ---- users -------------------------------------------------------------------------------

    UsersProxy getUsersProxy() throws RemoteException;

    RemoteCache getUsersCache(Identifier id) throws RemoteException;

    /** The global permissions of every user. */
    AllPermissions getAllPermissions() throws RemoteException;

    void setAllPermissions(Identifier id, AllPermissions permissions) throws RemoteException, SQLException;

    void importLDAPUsers(Identifier id, int projectId) throws RemoteException;

    void importLDAPParticipants(Identifier id, int projectId) throws RemoteException;

    /** What the directory holds, as text. */
    String getLDAPContent() throws RemoteException;

    void importPACStudents(Identifier id, int projectId) throws RemoteException;
}
