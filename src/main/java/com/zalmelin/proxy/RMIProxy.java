package com.zalmelin.proxy;

import com.zalmelin.filters.FilterCourses;
import com.zalmelin.info.Info;
import com.zalmelin.info.InfoCost;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoSite;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.server.Server;
import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.AdminFolder;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.CourseFolderNode;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Fields;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.selection.SelectionCourses;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.struct.selection.SelectionEntitiesSites;
import com.zalmelin.struct.selection.SelectionGrid;
import com.zalmelin.struct.selection.SelectionLinks;
import com.zalmelin.struct.selection.SelectionRights;
import com.zalmelin.workflow.WorkflowCenter;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The server side of a session, given at log on: it knows the user and the opened project, so that most calls
 * need no identifier.
 */
public interface RMIProxy extends Remote {

    // ---- session -----------------------------------------------------------------------------

    Server getServer() throws RemoteException;

    WorkflowCenter getWorkflowCenter() throws RemoteException;

    /** The session's identifier as a string, for the web pages the client opens. */
    String getIdentifier() throws RemoteException;

    /** The oid of the session's connection. */
    int getConnectedOid() throws RemoteException;

    boolean isRootGroup(Identifier id) throws RemoteException;

    boolean hasGlobalAccess(Permission permission) throws RemoteException;

    /** Whether the user has one of these global permissions. */
    boolean hasOneAccess(Permission[] permissions) throws RemoteException;

    /** Whether the user has one of these permissions on the project. */
    boolean hasOneAccess(Permission[] permissions, Project project) throws RemoteException;

    String[] getStringArrayOfServerProperty(ServerProperty property) throws RemoteException;

    int[] getIntArrayOfServerProperty(ServerProperty property) throws RemoteException;

    /**
     * Tells the server that an action was done, for the triggers it runs (see <code>TriggerAction</code>).
     */
    void triggerAction(byte code, boolean after, Object object) throws RemoteException;

    // ---- transactions ------------------------------------------------------------------------

    void beginTransaction() throws RemoteException;

    /** Commits the changes, keeping the locks. */
    void commitTransaction() throws RemoteException, SQLException;

    /** Commits the changes and releases the locks. */
    void endTransaction() throws RemoteException, SQLException;

    void cancelTransaction() throws RemoteException;

    // ---- project -----------------------------------------------------------------------------

    CachedInfo getInfo(Project project) throws RemoteException;

    /** The date of a week, day and slot. */
    Date getDate(AdeDate date) throws RemoteException;

    /** The week, day and slot of a date; @param closest the closest one when the date is out of the calendar. */
    AdeDate getDate(Date date, boolean closest) throws RemoteException;

    /** Names and ids of objects, by oid. */
    Info[] getInfo(int[] oids) throws RemoteException;

    /** The objects of these oids, in the selection of their kind. */
    ListLockableInfo getObjects(int[] oids) throws RemoteException;

    ListCourseInfo getCourses(int[] oids) throws RemoteException;

    ListEntityInfo getEntities(int[] oids) throws RemoteException;

    ListEtEventInfo getEtEvents(int[] oids) throws RemoteException;

    ArrayList getLogs(Identifier id, int max) throws RemoteException;

    /** A conflict of this type, to head the conflicts of a move of the event to the slot. */
    InfoConflict getInfoConflict(int type, Course course, EtEvent event, Entity entity, EtEvent otherEvent,
            int absoluteSlot) throws RemoteException;

    // ---- activities and resources --------------------------------------------------------------

    CourseFolder getRoot() throws RemoteException;

    CourseFolderNode getCoursesTree(Identifier id, FilterCourses filter) throws RemoteException;

    /** Creates an activity at the root. */
    Course createActivity() throws RemoteException;

    /** Creates an activity in the folder. */
    Course createActivity(int folderId) throws RemoteException;

    void deleteCourseFolders(List folders) throws RemoteException;

    /** @param folder create a folder of resources rather than a resource */
    Entity createResource(int type, Entity father, boolean folder) throws RemoteException;

    boolean setWeightIncremental(List folders, int value, boolean relative, boolean cumulative)
            throws RemoteException;

    SelectionCourses getSelectionCourses(int[] oids, boolean participants) throws RemoteException;

    SelectionCourses getSelectionCourseFolders(List folders) throws RemoteException;

    SelectionRights getCourseFoldersSecurityInfo(List folders) throws RemoteException;

    SelectionEntities getSelectionEntities(int[] oids, boolean constraints, boolean sites, boolean counters,
            boolean countersMoving, boolean scheduleMembers, boolean scheduleMemberships) throws RemoteException;

    SelectionEntities getSelectionEntities(int[] oids, boolean constraints, boolean sites, boolean counters,
            boolean countersMoving, boolean scheduleMembers, boolean scheduleMemberships, boolean wideSecurity)
            throws RemoteException;

    SelectionLinks getSelectionLinks(int[] oids) throws RemoteException;

    SelectionRights getSecurityInfo(Project[] projects) throws RemoteException;

    /** The sites the resources may be put on. */
    InfoSite[] getAllSitesPopup(SelectionEntitiesSites[] sites) throws RemoteException;

    // ---- time frames -------------------------------------------------------------------------

    SelectionGrid getCategoryTFSelectionGrid(int category) throws RemoteException;

    SelectionGrid getStandardTFSelectionGrid(int[] oids) throws RemoteException;

    SelectionGrid getStandardLTSelectionGrid() throws RemoteException;

    SelectionGrid updateSelectionGridWithCategorieTimeFrames(SelectionGrid grid, int[] categories)
            throws RemoteException;

    void importGridsByOids(int[] oids) throws RemoteException;

    // ---- costs -------------------------------------------------------------------------------

    InfoCost[] getAllCosts() throws RemoteException;

    InfoCost[] getCosts() throws RemoteException;

    InfoCost[] getCaracteristics() throws RemoteException;

    void updateCosts(InfoCost[] created, InfoCost[] deleted, InfoCost[] modified) throws RemoteException;

    // ---- fields ------------------------------------------------------------------------------

    Field[] getCourseFields() throws RemoteException;

    Field[] getEntityFields() throws RemoteException;

    Field[] getEventFields() throws RemoteException;

    Field[] getLinkFields() throws RemoteException;

    Field[] getUserFields() throws RemoteException;

    Field[] getProfileFields() throws RemoteException;

    Field[] getProcessFields() throws RemoteException;

    Field[] getCharacteristicsFields() throws RemoteException;

    /** The fields of an activity, for its tool tip in the links graph. */
    Fields getActivityFields(int oid) throws RemoteException;

    /** The fields of a link, for its tool tip in the links graph. */
    Fields getLinkFields(int oid) throws RemoteException;

    // ---- users -------------------------------------------------------------------------------

    InfoProfile[] getProfiles() throws RemoteException;

    InfoProfile[] getDefaultProfiles() throws RemoteException;

    AdminFolder getAdminByOid(int oid) throws RemoteException;
}
