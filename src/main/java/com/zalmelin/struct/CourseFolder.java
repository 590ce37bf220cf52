package com.zalmelin.struct;

import com.zalmelin.server.Identifier;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A folder of activities (a subject), on the server.
 */
public interface CourseFolder extends Lockable {
    int getOid() throws RemoteException;

    String getName() throws RemoteException;

    void setName(Identifier id, String name) throws RemoteException;

    String getCode() throws RemoteException;

    void setCode(Identifier id, String code) throws RemoteException;

    int getWeight() throws RemoteException;

    void setWeight(Identifier id, int weight) throws RemoteException;

    void setOwner(Identifier id, int owner) throws RemoteException;

    void setProfile(Identifier id, int profile) throws RemoteException;

    /**
     * Moves the folders of these oids into this one.
     */
    void setFather(Identifier id, int[] oids) throws RemoteException;

    /**
     * @return the folders from this one up to the root
     */
    List getPathToRoot() throws RemoteException;

    Course createActivity(Identifier id) throws RemoteException;

    CourseFolder createChild(Identifier id, String name) throws RemoteException;
}
