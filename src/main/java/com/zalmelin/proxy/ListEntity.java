package com.zalmelin.proxy;

import com.zalmelin.filters.DFilter;
import com.zalmelin.info.InfoCrossedObject;
import com.zalmelin.info.InfoSetupTime;
import com.zalmelin.info.InfoTrash;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CreateCourseInterface;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.TrashOptions;
import com.zalmelin.struct.ValueAndPeriods;
import com.zalmelin.struct.copy.CopyEntityFlags;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.timetable.TimetableSelection;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A selection of resources. Events can be created for them as for an event (see {@link CreateCourseInterface}).
 */
public interface ListEntity extends ListLockable, CreateCourseInterface {

    Entity getFirst() throws RemoteException;

    /** The first resource every selected resource has in common (their common father). */
    Entity getFirstCommonEntity() throws RemoteException;

    ListEntity subList(int begin, int end) throws RemoteException;

    /** The categories of the resources. */
    int[] getTypes() throws RemoteException;

    InfoConflictGroup updateEntities(FieldModification[] modifications) throws RemoteException;

    /** @return the copies */
    List copyEntities(CopyEntityFlags flags) throws RemoteException;

    /** @param deleteActivities also delete the activities only these resources take part in */
    void deleteEntities(boolean deleteActivities) throws RemoteException;

    /** Makes the resources participants of the activity. */
    void associateTo(Course course) throws RemoteException;

    InfoConflictGroup unschedule() throws RemoteException;

    /**
     * Locks the events of the resources.
     *
     * @param position  1 to lock their position, -1 to unlock it, 0 to keep it
     * @param locations 1 to lock their resources, -1 to unlock them, 0 to keep them
     */
    void lock(int position, int locations, int[] weeks, int[] days) throws RemoteException;

    /**
     * The timetable of the resources, as the gzipped XML the client's timetable reader reads.
     */
    byte[] getSchedule(Preferences preferences, DFilter[][] filters, CostWeights weights, TimetableSelection selection)
            throws RemoteException;

    int getFirstScheduledWeek(DFilter[][] filters) throws RemoteException;

    int getLastScheduledWeek(DFilter[][] filters) throws RemoteException;

    InfoTrash[] trashEvents(TrashOptions options, DFilter[][] filters) throws RemoteException;

    /** For each slot of the day, the oids of the resources free then. */
    List<Integer>[] getAvailableEntitiesBySlots(Identifier id, int week, int day) throws RemoteException;

    /** For each slot of the first day and of the last day, the oids of the resources free from one to the other. */
    List<Integer>[][] getAvailableEntitiesConsecutiveBySlots(Identifier id, int week1, int day1, int week2, int day2)
            throws RemoteException;

    /** For each slot of the first day and of the last day, the oids of the resources free each day between. */
    List<Integer>[][] getAvailableEntitiesRegularBySlots(Identifier id, int week1, int day1, int week2, int day2)
            throws RemoteException;

    void setCost(int costId, ValueAndPeriods values) throws RemoteException;

    /** @param standard the resources take the project's lunch time, else each its own (PanelLunch.switchFrame) */
    void setDefaultLunchTime(boolean standard, boolean all) throws RemoteException;

    /** The resources get their own lunch time, of this duration in slots (the client sends standard false). */
    void setDefaultLunchTime(boolean standard, boolean all, int duration) throws RemoteException;

    void addSetMembers(Identifier id, int[] setIds) throws RemoteException;

    void removeSetMembers(int[] setIds) throws RemoteException;

    void updateSetMembers(int setOid, int objectOid) throws RemoteException;

    void addSetMemberships(int[] ids) throws RemoteException;

    void removeSetMemberships(int[] ids) throws RemoteException;

    InfoCrossedObject[] getInfoSetupTime() throws RemoteException;

    void addSetupTime(List entities) throws RemoteException;

    void removeSetupTime(List setupTimes) throws RemoteException;

    void updateSetups(List entities, InfoSetupTime values) throws RemoteException;

    void addSites(List siteIds) throws RemoteException;

    void removeSites(List siteIds) throws RemoteException;

    String[] getUrls() throws RemoteException;

    boolean hasNonEmptyUrl() throws RemoteException;
}
