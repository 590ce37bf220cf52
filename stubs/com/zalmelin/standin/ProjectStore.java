/*
 * Stand-in for the ADE timetabling server (see StandInServer): a project and its remote Project.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.PermissionException;
import com.zalmelin.proxy.CachedInfo;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.EtEventList;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.Settings;
import com.zalmelin.struct.Trash;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.struct.configurations.ConfigurationsManager;

import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * A project: its data, the connection whose transaction is open on it, and the copy that transaction restores on
 * cancel.
 */
public final class ProjectStore implements Remotes.Parts {
    private final StandInServer server;
    private final int id;
    ProjectData data;
    private boolean loaded;
    private Session transactionOwner;
    private ProjectData savePoint;
    private final CalendarStore calendar = new CalendarStore(this);
    private final Configurations configurations = new Configurations(this);
    private final Schedule schedule = new Schedule(this);
    private final Object[] parts = {new ResourceProject(this), new CourseProject(this), new FrameProject(this),
            new EngineProject(this), new SearchProject(this), new AdminProject(this)};

    /** oid -> the handler of its remote object, made once: it reads the project's current data on each call */
    private final Map views = new HashMap();

    /**
     * A project of this data: a new one, a copy, or one read from a file.
     */
    ProjectStore(final StandInServer server, final int id, final ProjectData data) {
        this.server = server;
        this.id = id;
        this.data = data;
    }

    public Object[] parts() {
        return parts;
    }

    /**
     * @return the remote object, of this type, of the project's object of this oid; its handler is made once
     */
    synchronized <T extends Remote> T remote(final int oid, final Class<T> type, final Supplier maker) {
        Object view = views.get(Integer.valueOf(oid));
        if (null == view) {
            view = maker.get();
            views.put(Integer.valueOf(oid), view);
        }
        return Remotes.export(view, type);
    }

    Project getRemote() {
        return Remotes.export(this, Project.class);
    }

    StandInServer getServer() {
        return server;
    }

    void delete() {
        for (final Object view : views.values()) {
            Remotes.unexport(view);
        }
        Remotes.unexport(calendar);
        Remotes.unexport(configurations);
        Remotes.unexport(schedule);
        Remotes.unexport(this);
    }

    boolean isLoaded() {
        return loaded;
    }

    void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }

    String getUid() {
        return data.uid;
    }

    int getOwner() {
        return data.owner;
    }

    /**
     * @return a deep copy of the project's data
     */
    synchronized ProjectData copyData() {
        return data.copy();
    }

    // ---- transactions ---------------------------------------------------------------------------

    synchronized boolean beginTransaction(final Session session) {
        if (null != transactionOwner && session != transactionOwner) {
            return false;
        }
        transactionOwner = session;
        savePoint = data.copy();
        return true;
    }

    synchronized void commitTransaction(final Session session) {
        if (session == transactionOwner) {
            savePoint = data.copy();
        }
    }

    synchronized void endTransaction(final Session session) {
        if (session == transactionOwner) {
            transactionOwner = null;
            savePoint = null;
            data.version++;
        }
    }

    synchronized void cancelTransaction(final Session session) {
        if (session == transactionOwner) {
            data = savePoint;
            // the oids the cancel gives back are given again: the remote objects made for them go
            for (final Object oid : new ArrayList(views.keySet())) {
                if (((Integer) oid).intValue() > data.lastOid) {
                    Remotes.unexport(views.remove(oid));
                }
            }
            transactionOwner = null;
            savePoint = null;
        }
    }

    // ---- Project --------------------------------------------------------------------------------

    public int getId() {
        return id;
    }

    public synchronized String getName() {
        return data.name;
    }

    public synchronized void setName(final Identifier identifier, final String name) {
        checkOwner(identifier);
        data.name = name;
    }

    public synchronized int getVersion() {
        return data.version;
    }

    public synchronized void setOwner(final Identifier identifier, final int owner) {
        checkOwner(identifier);
        data.owner = owner;
    }

    public synchronized void setProfile(final Identifier identifier, final int profile) {
        checkOwner(identifier);
        data.profile = profile;
    }

    public synchronized void unloadProject(final Identifier identifier) {
        checkOwner(identifier);
        loaded = false;
    }

    /**
     * @return whether the user has the permission on the project: root and the owner have them all; another
     *         user, a global permission he has or a permission he was given on the project (AdminProject)
     */
    public boolean hasAccess(final Identifier identifier, final Permission permission) {
        final User user = server.session(identifier).getUser();
        final Map permissions = data.permissions;
        // the map's own lock: a caller may hold the server's (getProjectInfo)
        synchronized (permissions) {
            final Set granted = (Set) permissions.get(Integer.valueOf(user.getOid()));
            return user.isRoot() || data.owner == user.getOid() || user.hasPermission(permission)
                    || null != granted && granted.contains(permission);
        }
    }

    public void checkPermission(final Identifier identifier, final Permission permission) {
        if (!hasAccess(identifier, permission)) {
            throw new PermissionException("MsgNoPermission", data.name, permission, new Permission[] {permission});
        }
    }

    private void checkOwner(final Identifier identifier) {
        final User user = server.session(identifier).getUser();
        if (!user.isRoot() && data.owner != user.getOid()) {
            throw new PermissionException("MsgNoPermission", data.name, null, new Permission[0]);
        }
    }

    public ConfigurationsManager getConfigurationsManager() {
        return Remotes.export(configurations, ConfigurationsManager.class);
    }

    public CategoryProfileManager getCategoryProfileManager() {
        return new CategoryProfileManager();
    }

    // ---- what the client caches -----------------------------------------------------------------

    synchronized CachedInfo getCachedInfo() {
        final WizardTFData values = data.calendar;
        final TreeSet monthYears = new TreeSet();
        final TreeSet years = new TreeSet();
        final Calendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        for (final Date week : values.getWeekDates()) {
            for (final int offset : values.getDayOffsets()) {
                day.setTime(week);
                day.add(Calendar.DATE, offset);
                monthYears.add(Integer.valueOf(day.get(Calendar.YEAR) * 100 + day.get(Calendar.MONTH)));
                years.add(Integer.valueOf(day.get(Calendar.YEAR)));
            }
        }
        final List visibleCategories = new ArrayList();
        for (int category = 1; category <= 8; category++) {
            visibleCategories.add(Integer.valueOf(category));
        }
        return new CachedInfo(Remotes.export(schedule, EtEventList.class), Remotes.export(schedule.trash(),
                Trash.class), Remotes.export(calendar, Settings.class), values.getSlotNames(), values.getDayNames(),
                values.getWeekNames(), toArray(monthYears), toArray(years), values.getGranularity(),
                visibleCategories);
    }

    private static int[] toArray(final TreeSet values) {
        final int[] array = new int[values.size()];
        int i = 0;
        for (final Object value : values) {
            array[i++] = ((Integer) value).intValue();
        }
        return array;
    }
}
