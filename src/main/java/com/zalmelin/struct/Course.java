package com.zalmelin.struct;

import com.zalmelin.beans.settings.ActivitySettings;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.participants.NodeOrChild;

import java.awt.Color;
import java.rmi.RemoteException;
import java.util.List;

/**
 * An activity of a project, on the server: its fields, its participants (a tree of AND and OR groups of
 * resources and dynamic lists), its sessions, repetitions and events.
 */
public interface Course extends Lockable {
    int getId() throws RemoteException;

    int getOid() throws RemoteException;

    String getName() throws RemoteException;

    /**
     * @return the type of the activity
     */
    String getType() throws RemoteException;

    Color getColor() throws RemoteException;

    Object getField(Identifier id, Field field) throws RemoteException;

    void setOtherField(Identifier id, Field field, String value) throws RemoteException;

    void setSettings(Identifier id, ActivitySettings settings) throws RemoteException;

    boolean testAccess(Identifier id, Action action) throws RemoteException;

    /**
     * @return the folder of the activity
     */
    CourseFolder getCourseCourseFolder() throws RemoteException;

    /**
     * @return the folders from the folder of the activity up to the root
     */
    List getPathToRoot() throws RemoteException;

    short getNbSessions() throws RemoteException;

    short getNbRepetitions() throws RemoteException;

    EtEvent getEvent(int session, int repetition) throws RemoteException;

    String getEventNote(int session, int repetition) throws RemoteException;

    void updateEventNote(Identifier id, int session, int repetition, String note) throws RemoteException;

    /**
     * Places an event of the activity at the slot, with the resources the engine chooses.
     * @return the event placed, or null
     */
    EtEvent placeEvent(Identifier id, int session, int repetition, int absoluteSlot, CostWeights weights)
            throws RemoteException;

    void unscheduleEvents(Identifier id) throws RemoteException;

    /**
     * Adds a resource to the OR group of this oid, or to a new OR group when orOid is -1 (and entity null
     * creates an empty group).
     * @return the oid of the OR group
     */
    int associateEntity(Identifier id, int orOid, Entity entity) throws RemoteException;

    /**
     * Adds the dynamic list of this id to the OR group of this oid.
     */
    void associate(Identifier id, int orOid, int configurationId) throws RemoteException;

    /**
     * Adds a resource to the OR group of this index.
     */
    void associateByIndex(Identifier id, int orIndex, Entity entity) throws RemoteException;

    /**
     * Adds the dynamic list of this id to the OR group of this index.
     */
    void associateByIndex(Identifier id, int orIndex, int configurationId) throws RemoteException;

    /**
     * Removes the participant node of this oid.
     */
    void removeEntity(Identifier id, int oid) throws RemoteException;

    void removeEntity(Identifier id, Entity entity, int orIndex) throws RemoteException, ConflictException;

    void removeDynamicList(Identifier id, Configuration dynList, int orIndex)
            throws RemoteException, ConflictException;

    /**
     * Keeps the resources chosen in the OR group of this oid for all the events (continuity).
     */
    void setContinuous(Identifier id, int orOid, boolean continuous) throws RemoteException;

    /**
     * @param action the action the resources are checked for
     * @param imposed true to include the imposed participants
     * @param chosen true to include the chosen participants
     * @param dynamic true to include the dynamic lists
     * @param byDay true for one date a day instead of one a event
     */
    Affectation getEntities(Identifier id, Action action, boolean imposed, boolean chosen, boolean dynamic,
            boolean byDay) throws RemoteException;

    /**
     * @return the largest quantity the participant group of this oid may ask
     */
    int getMaxQuantity(Identifier id, int nodeOid, boolean workflow) throws RemoteException;

    double getLoadFactorMax(NodeOrChild node) throws RemoteException;

    boolean isMacro() throws RemoteException;

    /**
     * @return the macro activity whose time frame this one follows, or null
     */
    Course getMacro() throws RemoteException;

    boolean hasActiveLinks() throws RemoteException;

    boolean hasOneEventResourceLocked() throws RemoteException;

    boolean hasProcess() throws RemoteException;

    boolean hasWorkflow() throws RemoteException;
}
