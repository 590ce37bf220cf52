package com.zalmelin.struct;

import com.zalmelin.info.InfoUser;
import com.zalmelin.server.Identifier;

import java.rmi.RemoteException;

/**
 * A resource of a project (of a category 1 to 8), or a group of resources, on the server.
 */
public interface Entity extends Lockable {
    int getId() throws RemoteException;

    int getOid() throws RemoteException;

    String getName() throws RemoteException;

    /**
     * @return the category of the resource
     */
    int getEntityType() throws RemoteException;

    Object getField(Identifier id, Field field) throws RemoteException;

    boolean testAccess(Identifier id, Action action) throws RemoteException;

    /**
     * @return true if this group holds the resource, at any depth
     */
    boolean isFatherOf(Entity entity) throws RemoteException;

    /**
     * Moves the resource into the group, at the index.
     */
    void setFather(Identifier id, Entity father, int index) throws RemoteException;

    /**
     * @return the users who manage the workflow requests of the resource
     */
    InfoUser[] getWorkflowUsers() throws RemoteException;
}
