package com.zalmelin.struct.configurations;

import com.zalmelin.info.InfoUser;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.ConfigurationNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.selection.SelectionRights;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The configurations of a project (engine, display, filters, searches, dynamic lists),
 * kept by the server.
 */
public interface ConfigurationsManager extends Remote {
    /**
     * @param type a configuration type (see {@link Configuration})
     * @param buffer the content, "" for a new configuration
     */
    Configuration create(Identifier id, String name, int type, String buffer) throws RemoteException;

    void remove(Identifier id, int configurationId) throws RemoteException;

    void rename(Identifier id, Configuration configuration, String name) throws RemoteException;

    /**
     * Stores the content of the configuration and, unless -2, its new profile and owner.
     *
     * @return <code>true</code> if the configuration was updated
     */
    boolean update(Identifier id, Configuration configuration, int profileId, int ownerId) throws RemoteException;

    /**
     * @return the configuration, or <code>null</code> if there is none with this id
     */
    Configuration getConfigurationById(Identifier id, int configurationId) throws RemoteException;

    /**
     * @return the configuration with this id, or else the first one of the type, or <code>null</code>
     */
    Configuration getConfigurationByIdEx(Identifier id, int configurationId, int type) throws RemoteException;

    Configuration[] getConfigurations(Identifier id, int type) throws RemoteException;

    /**
     * @return the configurations of the type the user may use for the action
     */
    Configuration[] getConfigurations(Identifier id, int type, Action action) throws RemoteException;

    /**
     * @return the configurations with these ids, in the same order (null where there is none)
     */
    Configuration[] getConfigurations(Identifier id, int[] configurationIds) throws RemoteException;

    boolean testAccess(Identifier id, Action action, int[] configurationIds) throws RemoteException;

    SelectionRights getConfigurationSelectionRights(Identifier id, int[] configurationIds) throws RemoteException;

    ConfigurationNode getTreeStructure(Identifier id, int type, Field sortingField, boolean ascend)
            throws RemoteException;

    /**
     * @return the conflicts with placed events that removing (<code>remove</code> true) or
     *         modifying the dynamic lists would make
     */
    InfoConflictGroup checkPlacedEvents(Configuration[] configurations, boolean remove) throws RemoteException;

    InfoUser[] getWorkflowUsers(Configuration configuration) throws RemoteException;

    boolean isRedResourcesInDynamicList(Identifier id, Configuration configuration) throws RemoteException;

    boolean isRedResourcesInDynamicLists(Identifier id, List<Configuration> configurations) throws RemoteException;

    /**
     * Stores the ids of the configurations for a later call of the API.
     *
     * @return the key of the stored ids
     */
    long storeIds(Configuration[] configurations) throws RemoteException;
}
