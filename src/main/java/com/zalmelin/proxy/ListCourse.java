package com.zalmelin.proxy;

import com.zalmelin.errors.ConflictException;
import com.zalmelin.filters.DFilter;
import com.zalmelin.info.InfoEvent;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.linkgraph.LinkGraph;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.PlacedEvents;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.copy.CopyCourseFlags;
import com.zalmelin.struct.links.CreateLink;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A selection of activities.
 */
public interface ListCourse extends ListLockable {

    Course[] getObjects() throws RemoteException;

    Course getFirst() throws RemoteException;

    boolean[] testAccess(Action[] actions) throws RemoteException;

    InfoConflictGroup updateCourses(FieldModification[] modifications) throws RemoteException;

    /** @return the copies */
    List copyCourses(List folders, CopyCourseFlags flags) throws RemoteException;

    void deleteCourses() throws RemoteException;

    InfoConflictGroup unscheduleCourses() throws RemoteException;

    /** The resources taking part in the activities. */
    ListEntityInfo participants() throws RemoteException;

    InfoEvent[] allEvents() throws RemoteException;

    InfoEvent[] placedEvents() throws RemoteException;

    InfoEvent[] trashEvents() throws RemoteException;

    PlacedEvents getAllEvents(Field sortField, boolean ascend) throws RemoteException;

    /** @throws ConflictException if the events placed break the new link */
    ListLinkInfo createLink(CreateLink link) throws RemoteException, ConflictException;

    ListLinkInfo getLinks(int type) throws RemoteException;

    LinkGraph getLinkGraph(boolean courses, boolean folders, DFilter[][] filters) throws RemoteException;

    /** Sets the cost multiplier of a participant (by entity id) of the activities. */
    void setCost(int entityId, int costIndex, double multiplier) throws RemoteException;

    /** Sets the cost multiplier of a participant (a dynamic list) of the activities. */
    void setCost(Configuration list, int costIndex, double multiplier) throws RemoteException;

    void setLoadFactor(int entityId, double loadFactor) throws RemoteException;

    void setLoadFactor(Configuration list, double loadFactor) throws RemoteException;

    void setMultipleQuantity(int nodeId, int quantity) throws RemoteException;

    void setContinuousByIndex(int nodeIndex, boolean continuous) throws RemoteException;

    boolean setWeightIncremental(int value, boolean relative, boolean cumulative) throws RemoteException;

    String[] getUrls() throws RemoteException;

    boolean hasNonEmptyUrl() throws RemoteException;

    /** Stores the oids of these folders on the server, for a web page to find them; @return the key to them. */
    long storeFolderIds(List folders) throws RemoteException;
}
