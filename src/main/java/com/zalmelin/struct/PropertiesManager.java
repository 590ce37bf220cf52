package com.zalmelin.struct;

import com.zalmelin.server.Identifier;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Map;

/**
 * The client properties of the users, kept by the server.
 */
public interface PropertiesManager extends Remote {
    /**
     * @param userName the user
     * @param projectId the project, or -5 for the properties of no project
     * @return the properties, by name
     */
    Map getProperties(Identifier id, String userName, int projectId) throws RemoteException;

    /**
     * Stores the properties.
     * @param userId the user
     * @param userName his name
     * @param projectId the project, or -5 for the properties of no project
     * @param properties the properties to change, by name
     */
    void setProperties(Identifier id, int userId, String userName, int projectId, Map properties)
            throws RemoteException, SQLException;
}
