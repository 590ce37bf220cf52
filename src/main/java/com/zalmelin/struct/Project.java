package com.zalmelin.struct;

import com.zalmelin.cache.RemoteCache;
import com.zalmelin.engine.Engine;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.engine.PauseListener;
import com.zalmelin.errors.EngineRunningException;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.FilterCourses;
import com.zalmelin.info.InfoCosts;
import com.zalmelin.info.InfoCounters;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.server.RemotePermissionManager;
import com.zalmelin.struct.configurations.ConfigurationsManager;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.timeframes.StdTimeFramesManager;
import com.zalmelin.workflow.Message;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * A project, on the server: its objects, its configurations, its time frames, its calendar and the
 * permissions of its users.
 */
public interface Project extends RemotePermissionManager {
    int getId() throws RemoteException;

    String getName() throws RemoteException;

    void setName(Identifier id, String name) throws RemoteException;

    /**
     * @return the version of the project, increased at each change
     */
    int getVersion() throws RemoteException;

    void setOwner(Identifier id, int owner) throws RemoteException;

    void setProfile(Identifier id, int profile) throws RemoteException;

    void unloadProject(Identifier id) throws RemoteException;

    boolean hasAccess(Identifier id, Permission permission) throws RemoteException;

    /**
     * @throws com.zalmelin.errors.PermissionException if the user does not have the permission
     */
    void checkPermission(Identifier id, Permission permission) throws RemoteException;

    /**
     * @param types bit set of categories (bit i for category i)
     * @return true if the user may create resources of these categories
     */
    boolean hasPermissionToCreateCategories(Identifier id, int types) throws RemoteException;

    ConfigurationsManager getConfigurationsManager() throws RemoteException;

    StdTimeFramesManager getStdTimeFramesManager() throws RemoteException;

    CategoryProfileManager getCategoryProfileManager() throws RemoteException;

    RemoteCache getCache(Identifier id) throws RemoteException;

    /**
     * @return the type names of the objects of this kind (0 = activities, 1 to 8 = categories of resources)
     */
    String[] getAllTypes(int kind) throws RemoteException;

    /**
     * @return the project specific field of this name (a cost or a characteristic), or null
     */
    Field getFieldByName(String name) throws RemoteException;

    InfoCosts getCostsInfo() throws RemoteException;

    InfoCounters getCountersInfo() throws RemoteException;

    /**
     * @return the objects (activities, folders, resources, events) of these oids
     */
    Lockable[] getObjects(int[] oids) throws RemoteException;

    ListLockableInfo getObjectsWithCondition(Identifier id, FilterCourses filter, DFilter[][] filters, int type)
            throws RemoteException;

    /**
     * @return the values of the fields of these ids for the objects of these oids
     */
    InfoEx getInfoEx(Identifier id, int[] oids, int[] fieldIds) throws RemoteException;

    CourseFolder getFolderByOid(int oid) throws RemoteException;

    /**
     * @param path the names of the folders from the root, each after a '/'
     * @return the oid of the folder, or -1
     */
    int getCourseFolderByPath(String path) throws RemoteException;

    /**
     * @return the tree of the resources of the category the user may see, sorted and filtered
     */
    EntityNode getTreeStucture(Identifier id, int category, Action filter, boolean showNoAccess, Field sortField,
            boolean ascending, DFilter[][] filters, boolean bookmarksOnly) throws RemoteException;

    /**
     * @return the dates of the days of the week
     */
    Date[] getDates(int week) throws RemoteException;

    /**
     * @return the time frame of each category
     */
    int[] getCategoryTimeFrame(int[] categories) throws RemoteException;

    InfoConflictGroup setCategoryTimeFrame(Identifier id, int category, int timeFrame) throws RemoteException;

    InfoConflictGroup setStandardTimeframe(Identifier id, int timeFrame, FrameValues values) throws RemoteException;

    void setLunchtime(Identifier id, FrameValues values) throws RemoteException;

    void setLunchDuration(Identifier id, int duration) throws RemoteException;

    /**
     * @param resource the id of a resource named in a log
     * @param day the date of the log
     * @return see LogDataParser.checkLoggedResource
     */
    int[] checkLoggedResource(Identifier id, int resource, Date day) throws RemoteException;

    /**
     * @param status the state of the messages to list
     */
    Message[] getReceivedMessages(Identifier id, Field sortField, boolean ascending, int status)
            throws RemoteException;

    Message[] getSentMessages(Identifier id, Field sortField, boolean ascending, int status) throws RemoteException;

    /**
     * Updates the state of the workflow messages of the project.
     */
    void updateAllMessageState() throws RemoteException;

    Engine createEngine(Identifier id, EngineOptions options, PauseListener listener)
            throws RemoteException, EngineRunningException;

    // debugging

    void dumpCounters() throws RemoteException;

    void verifyAllEvents(boolean repair, boolean verbose) throws RemoteException;

    void testIntegrity() throws RemoteException;
}
