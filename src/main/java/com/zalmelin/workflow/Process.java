package com.zalmelin.workflow;

import com.zalmelin.fields.Filterable;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.ChooseParticipant;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * A workflow request on an activity: the participants asked for, kept by the server.
 */
public interface Process extends Remote {
    /**
     * Creates an OR group of the request.
     *
     * @return the id of the group
     */
    int createChoice(Identifier id, AddOptions options) throws RemoteException;

    void associateEntities(Identifier id, int orId, List<Entity> entities, AddOptions options) throws RemoteException;

    void associateLists(Identifier id, int orId, List<Configuration> lists, AddOptions options)
            throws RemoteException;

    void removeEntity(Identifier id, int nodeId) throws RemoteException;

    void removeParticipants(Identifier id, ChooseParticipant[] participants) throws RemoteException;

    boolean isEmptyParticipants() throws RemoteException;

    void setQuantity(Identifier id, int nodeId, int quantity) throws RemoteException;

    void setLoadFactor(Identifier id, int nodeId, double loadFactor) throws RemoteException;

    void setCost(Identifier id, int nodeId, int costId, double multiplier) throws RemoteException;

    /**
     * @return the value of the field for the request, as shown in the messages list
     */
    Filterable getField(Identifier id, Field field) throws RemoteException;
}
