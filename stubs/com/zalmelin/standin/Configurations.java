/*
 * Stand-in for the ADE timetabling server (see StandInServer): the configurations of a project (engine,
 * display, filters, searches, dynamic lists) and its ConfigurationsManager.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AccesException;
import com.zalmelin.errors.AdeError;
import com.zalmelin.filters.DFilter;
import com.zalmelin.info.Info;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.selection.SelectionRights;

import java.util.ArrayList;
import java.util.List;

/**
 * The configurations of a project (data.configurations): engine (0) and display (8) ones, filters (65, 66, 68),
 * searches (129, 130, 132, 136) and dynamic lists (256). The content of a filter, a search or a dynamic list is the
 * XML Configuration.update(DFilterList) writes (Filters.of reads it). A dynamic list is a list of resources: those of
 * its category (its first condition, "is of category N") that pass its other conditions, on characteristics. Other
 * parts ask, holding the project's lock:
 * <ul>
 * <li>{@link #members(ProjectStore, int)}: the resources of a dynamic list (activities take part through them).</li>
 * </ul>
 */
public final class Configurations implements Remotes.Parts {
    private static final Field[] IS_CATEGORY = {null, Field.IS_STUDENT, Field.IS_TEACHER, Field.IS_CLASSROOM,
            Field.IS_RESOURCE, Field.IS_CATEGORY5, Field.IS_CATEGORY6, Field.IS_CATEGORY7, Field.IS_CATEGORY8};

    private final ProjectStore project;
    private final Object[] parts;

    Configurations(final ProjectStore project) {
        this.project = project;
        parts = new Object[] {new Workflow.ListsPart(project)};
    }

    public Object[] parts() {
        return parts;
    }

    private ProjectData data() {
        return project.data;
    }

    public Configuration create(final Identifier id, final String name, final int type, final String buffer) {
        synchronized (project) {
            project.checkPermission(id, Permission.PROJECTS_CREATE_CONFIGURATION);
            if (null == name || 0 == name.trim().length()) {
                throw new AdeError("MsgEmptyName", null);
            }
            final int user = id.getUserId();
            final int profile = project.getServer().directory().defaultProfile(user, Directory.CONFIGURATIONS);
            final Configuration configuration = new Configuration(data().newOid(), name, type, buffer, false,
                    project.getServer().directory().profileName(profile), id.getUserName(), category(type, buffer));
            data().configurations.add(configuration);
            data().configurationRights.put(Integer.valueOf(configuration.getId()), new int[] {profile, user});
            return configuration;
        }
    }

    /**
     * Removes the configuration; a dynamic list leaves the activities that took part through it, and their placed
     * events are taken out of the timetable (checkPlacedEvents told the user).
     */
    public void remove(final Identifier id, final int configurationId) {
        synchronized (project) {
            check(id, Action.FILTER_DELETE, data().configuration(configurationId));
            data().configurations.remove(data().configuration(configurationId));
            data().configurationRights.remove(Integer.valueOf(configurationId));
            for (final Activity activity : users(configurationId)) {
                for (final Object group : activity.groups) {
                    ((Activity.Group) group).lists.remove(Integer.valueOf(configurationId));
                }
                for (final Event event : placed(activity)) {
                    event.slot = -1;
                    event.resources = new int[0];
                }
            }
        }
    }

    public void rename(final Identifier id, final Configuration configuration, final String name) {
        synchronized (project) {
            final Configuration old = data().configuration(configuration.getId());
            check(id, Action.FILTER_RENAME, old);
            if (null == name || 0 == name.trim().length()) {
                throw new AdeError("MsgEmptyName", null);
            }
            replace(old, new Configuration(old.getId(), name, old.getType(), old.getBuffer(), old.isNoFilter(),
                    old.getProfileName(), old.getOwnerName(), old.getDynamicListEntityType()));
        }
    }

    /**
     * Stores the content of the configuration and, unless -2, its new profile (-1 for none) and owner: its rights,
     * which only its owner, root and the owner of the project may change (FILTER_SETSECURITYINFO).
     */
    public boolean update(final Identifier id, final Configuration configuration, final int profileId,
            final int ownerId) {
        synchronized (project) {
            final Configuration old = data().configuration(configuration.getId());
            check(id, Action.FILTER_EDIT, old);
            final int[] rights = rights(old);
            if ((-2 != profileId && profileId != rights[0] || -2 != ownerId && ownerId != rights[1])
                    && !isMaster(id, rights)) {
                throw new AccesException("MsgNoAccess", old.getId(), old.getName(), "");
            }
            final int[] kept = {-2 == profileId ? rights[0] : profileId, -2 == ownerId ? rights[1] : ownerId};
            data().configurationRights.put(Integer.valueOf(old.getId()), kept);
            replace(old, new Configuration(old.getId(), old.getName(), old.getType(), configuration.getBuffer(),
                    old.isNoFilter(), project.getServer().directory().profileName(kept[0]),
                    project.getServer().userName(kept[1]), category(old.getType(), configuration.getBuffer())));
            return true;
        }
    }

    /**
     * @return its profile (-1 for none) and the oid of its owner
     */
    private int[] rights(final Configuration configuration) {
        final int[] rights = (int[]) data().configurationRights.get(Integer.valueOf(configuration.getId()));
        if (null != rights) {
            return rights;
        }
        final User owner = project.getServer().directory().user(configuration.getOwnerName());
        return new int[] {-1, null == owner ? -1 : owner.getOid()};
    }

    /**
     * @return whether the user is root, the owner of the project or the owner of the configuration
     */
    private boolean isMaster(final Identifier id, final int[] rights) {
        return id.isRoot() || id.getUserId() == project.getOwner() || id.getUserId() == rights[1];
    }

    /**
     * @return the category of the resources of a dynamic list (1 to 8, from its first condition), -1 otherwise
     */
    private int category(final int type, final String buffer) {
        if (Configuration.TYPE_DYNAMIC_LIST == type) {
            final DFilter[][] filters = Filters.of(data(), buffer);
            for (int category = 1; null != filters && 0 != filters.length && category <= 8; category++) {
                if (filters[0].length > 0 && null != filters[0][0]
                        && IS_CATEGORY[category].equals(filters[0][0].getField())) {
                    return category;
                }
            }
        }
        return -1;
    }

    private void replace(final Configuration old, final Configuration configuration) {
        data().configurations.set(data().configurations.indexOf(old), configuration);
    }

    public Configuration getConfigurationById(final Identifier id, final int configurationId) {
        synchronized (project) {
            return data().configuration(configurationId);
        }
    }

    /**
     * @return the configuration of this id if it is of the type, else the first one of the type the user may see
     *         (the client then keeps that one as its choice), or null if there is none
     */
    public Configuration getConfigurationByIdEx(final Identifier id, final int configurationId, final int type) {
        synchronized (project) {
            final Configuration configuration = data().configuration(configurationId);
            if (null != configuration && configuration.getType() == type) {
                return configuration;
            }
            final Configuration[] all = getConfigurations(id, type);
            return 0 == all.length ? null : all[0];
        }
    }

    public Configuration[] getConfigurations(final Identifier id, final int type) {
        return getConfigurations(id, type, Action.ACCESS);
    }

    public Configuration[] getConfigurations(final Identifier id, final int type, final Action action) {
        synchronized (project) {
            final List list = new ArrayList();
            for (final Object each : data().configurations) {
                final Configuration configuration = (Configuration) each;
                if (configuration.getType() == type && canDo(id, action, configuration)) {
                    list.add(configuration);
                }
            }
            return (Configuration[]) list.toArray(new Configuration[list.size()]);
        }
    }

    public Configuration[] getConfigurations(final Identifier id, final int[] configurationIds) {
        synchronized (project) {
            final List list = new ArrayList();
            for (final int configurationId : configurationIds) {
                final Configuration configuration = data().configuration(configurationId);
                if (null != configuration) {
                    list.add(configuration);
                }
            }
            return (Configuration[]) list.toArray(new Configuration[list.size()]);
        }
    }

    public boolean testAccess(final Identifier id, final Action action, final int[] configurationIds) {
        synchronized (project) {
            for (final int configurationId : configurationIds) {
                if (!canDo(id, action, data().configuration(configurationId))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * @return the profile and the owner of the configurations, and whether they all have them
     */
    public SelectionRights getConfigurationSelectionRights(final Identifier id, final int[] configurationIds) {
        synchronized (project) {
            int[] first = null;
            boolean sameProfile = true;
            boolean sameOwner = true;
            for (final int configurationId : configurationIds) {
                final Configuration configuration = data().configuration(configurationId);
                if (null != configuration) {
                    final int[] rights = rights(configuration);
                    first = null == first ? rights : first;
                    sameProfile &= first[0] == rights[0];
                    sameOwner &= first[1] == rights[1];
                }
            }
            if (null == first) {
                return null;
            }
            final User owner = project.getServer().directory().user(first[1]);
            final String profile = project.getServer().directory().profileName(first[0]);
            return new SelectionRights("".equals(profile) ? new InfoProfile(-1, -1, "") : new InfoProfile(first[0],
                    first[0], profile), sameProfile, null == owner ? null : new InfoUser(owner.getOid(), owner
                            .getOid(), owner.getName(), owner.email), sameOwner);
        }
    }

    /**
     * @param remove the configurations are to be removed, else changed
     * @return for each placed event of an activity that takes part through one of the dynamic lists, a conflict:
     *         removing the list takes it out of the timetable (122), changing the list is refused while it is placed
     */
    public InfoConflictGroup checkPlacedEvents(final Configuration[] configurations, final boolean remove) {
        synchronized (project) {
            final List conflicts = new ArrayList();
            for (final Configuration configuration : configurations) {
                for (final Activity activity : users(configuration.getId())) {
                    for (final Event event : placed(activity)) {
                        conflicts.add(new InfoConflict(remove ? 122 : -1, info(activity, 0), info(event, 0), null,
                                null, new Info(configuration.getName(), configuration.getId(), 0, configuration
                                        .getId()), null, null, null, null, null, remove ? null
                                        : "%COURSE% is placed with resources of the dynamic list "
                                                + configuration.getName(), -1, -1));
                    }
                }
            }
            return new InfoConflictGroup(null, (InfoConflict[]) conflicts.toArray(new InfoConflict[conflicts
                    .size()]));
        }
    }

    /**
     * @return whether the dynamic list holds a resource the user may not use but through a request (workflow)
     */
    public boolean isRedResourcesInDynamicList(final Identifier id, final Configuration configuration) {
        synchronized (project) {
            for (final Resource resource : members(project, configuration.getId())) {
                if (!Rights.can(project.getServer(), id, resource, AccessLevel.USE)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isRedResourcesInDynamicLists(final Identifier id, final List<Configuration> configurations) {
        for (final Configuration configuration : configurations) {
            if (isRedResourcesInDynamicList(id, configuration)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the ids of the configurations for a web page (a custom action).
     *
     * @return the key of the ids
     */
    public long storeIds(final Configuration[] configurations) {
        final int[] ids = new int[configurations.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = configurations[i].getId();
        }
        return CourseList.storeIds(project, ids);
    }

    /**
     * @return the resources of the dynamic list of this id (none if there is no such list): those of its category
     *         that pass its conditions
     */
    static List<Resource> members(final ProjectStore project, final int configurationId) {
        final Configuration configuration = project.data.configuration(configurationId);
        if (null == configuration || Configuration.TYPE_DYNAMIC_LIST != configuration.getType()) {
            return new ArrayList<Resource>();
        }
        return Filters.select(project, project.data.items(Resource.class), Filters.of(project.data, configuration
                .getBuffer()));
    }

    /**
     * @return the activities that take part through the dynamic list of this id
     */
    private List<Activity> users(final int configurationId) {
        final List<Activity> users = new ArrayList<Activity>();
        for (final Activity activity : data().items(Activity.class)) {
            for (final Object group : activity.groups) {
                if (((Activity.Group) group).lists.contains(Integer.valueOf(configurationId))
                        && !users.contains(activity)) {
                    users.add(activity);
                }
            }
        }
        return users;
    }

    private List<Event> placed(final Activity activity) {
        final List<Event> placed = new ArrayList<Event>();
        for (final Object oid : activity.events) {
            final Event event = data().item(((Integer) oid).intValue(), Event.class);
            if (null != event && event.isPlaced()) {
                placed.add(event);
            }
        }
        return placed;
    }

    private static Info info(final Item item, final int type) {
        return new Info(item.name(), item.oid, type, item.oid);
    }

    /**
     * Root, the owner of the project and the owner of a configuration may do everything on it; another user has the
     * level its profile gives him (see Directory.level): a configuration without profile is open to everyone.
     */
    private boolean canDo(final Identifier id, final Action action, final Configuration configuration) {
        if (null == configuration) {
            return false;
        }
        final int[] rights = rights(configuration);
        final User user = project.getServer().directory().user(id.getUserId());
        if (isMaster(id, rights)) {
            return true;
        }
        final AccessLevel needed = Action.FILTER_SETSECURITYINFO == action ? null : EntityView.needed(action);
        return null != user && null != needed && project.getServer().directory().level(user, rights[0],
                rights[1]).compareTo(needed) >= 0;
    }

    private void check(final Identifier id, final Action action, final Configuration configuration) {
        if (!canDo(id, action, configuration)) {
            throw new AccesException("MsgNoAccess", null == configuration ? -1
                    : configuration.getId(), null == configuration ? "" : configuration.getName(), "");
        }
    }
}
