/*
 * Stand-in for the ADE timetabling server (see StandInServer): the users, groups and profiles of the server.
 */
package com.zalmelin.standin;

import com.zalmelin.cache.RemoteCache;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.proxy.ListUserGroupProfileInfo;
import com.zalmelin.proxy.UsersProxy;
import com.zalmelin.server.AllPermissions;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.AdminFolderNode;
import com.zalmelin.struct.Field;
import com.zalmelin.triggers.AdeAction;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The users, groups and profiles of the server, each in a folder of its kind, and what they give: the global
 * permissions of the users, the grants of the profiles (the access level a profile gives to users, to groups, to
 * every user, to the owner of an object and to the owner's groups) and the profiles each user gives by default to
 * what he creates. The outside directory (LDAP) and the PAC list of students are files of a folder named on the
 * command line (<tt>-directory FOLDER</tt>): <tt>ldap.ldif</tt> and <tt>pac.csv</tt> (see README).
 * <p>
 * What other parts of the stand-in use: {@link #user(int)}, {@link #user(String)}, {@link #userName(int)},
 * {@link #level(User, int, int)} (through Rights) and {@link #defaultProfile(int, int)}.
 */
public final class Directory {

    /** the kinds of objects, and of folders (AdminFolderNode types) */
    static final int USERS = 0;
    static final int GROUPS = 1;
    static final int PROFILES = 2;

    /**
     * The kinds of what a user creates, each with its default profile (the types of PanelProfiles and of
     * setDefaultProfile): configurations, then resources of the categories 1 to 8, activities, links.
     */
    static final int CONFIGURATIONS = 0;
    static final int ACTIVITIES = 9;
    static final int LINKS = 10;
    static final int KINDS = 11;

    /** the keys of the grants to every user, to the owner and to the owner's groups (grant types 2, 3, 4) */
    static final int OTHERS = -2;
    static final int OWNER = -3;
    static final int OWNER_GROUPS = -4;

    private static final String[] ROOT_NAMES = {"Users", "Groups", "Profiles"};

    /** the fields of the users the lists may show */
    static final Field[] USER_FIELDS = {Field.NAME, Field.EMAIL, Field.ACTIVE, Field.START_DATE, Field.END_DATE,
            Field.PROFILE_CATEGORY1, Field.PROFILE_CATEGORY2, Field.PROFILE_CATEGORY3, Field.PROFILE_CATEGORY4,
            Field.PROFILE_CATEGORY5, Field.PROFILE_CATEGORY6, Field.PROFILE_CATEGORY7, Field.PROFILE_CATEGORY8,
            Field.PROFILE_ACTIVITIES, Field.PROFILE_LINKS, Field.PROFILE_CONFIG};

    /** the default profile fields, by kind */
    static final Field[] PROFILE_FIELDS = {Field.PROFILE_CONFIG, Field.PROFILE_CATEGORY1, Field.PROFILE_CATEGORY2,
            Field.PROFILE_CATEGORY3, Field.PROFILE_CATEGORY4, Field.PROFILE_CATEGORY5, Field.PROFILE_CATEGORY6,
            Field.PROFILE_CATEGORY7, Field.PROFILE_CATEGORY8, Field.PROFILE_ACTIVITIES, Field.PROFILE_LINKS};

    private final StandInServer server;

    /** oid -> Node: the users, groups, profiles and folders */
    private final Map nodes = new LinkedHashMap();

    /** the root folder of each kind */
    private final int[] roots = new int[3];

    private int lastOid;

    /** changes each time something of the directory changes (the users cache of the clients) */
    private long version;

    /** the folder of the outside directory and of the PAC list, null if none */
    private File folder;

    private final AdminProxy usersProxy;

    private final Cache cache = new Cache();

    Directory(final StandInServer server) {
        this.server = server;
        final User root = (User) add(new User(newOid(), "root", "", true));
        for (int kind = USERS; kind <= PROFILES; kind++) {
            roots[kind] = add(new Node(newOid(), kind, ROOT_NAMES[kind], -1, true)).oid;
        }
        root.father = roots[USERS];
        usersProxy = new AdminProxy(server);
    }

    /**
     * A user, a group, a profile or a folder of them.
     */
    static class Node {
        final int oid;
        final int kind;
        String name;

        /** the folder that holds it, -1 for the root folder of its kind */
        int father;

        final boolean folder;

        Node(final int oid, final int kind, final String name, final int father, final boolean folder) {
            this.oid = oid;
            this.kind = kind;
            this.name = name;
            this.father = father;
            this.folder = folder;
        }
    }

    /**
     * A group of users.
     */
    static final class Group extends Node {
        /** the oids of its users */
        final Set members = new LinkedHashSet();

        Group(final int oid, final String name, final int father) {
            super(oid, GROUPS, name, father, false);
        }
    }

    /**
     * A profile: the access levels it gives, by grant key (a user's or a group's oid, or OTHERS, OWNER,
     * OWNER_GROUPS).
     */
    static final class Profile extends Node {
        final Map grants = new LinkedHashMap();

        Profile(final int oid, final String name, final int father) {
            super(oid, PROFILES, name, father, false);
        }
    }

    // ---- the store ------------------------------------------------------------------------------

    synchronized int newOid() {
        return ++lastOid;
    }

    synchronized Node add(final Node node) {
        nodes.put(Integer.valueOf(node.oid), node);
        changed();
        return node;
    }

    synchronized void remove(final Node node) {
        nodes.remove(Integer.valueOf(node.oid));
        changed();
    }

    synchronized void changed() {
        version++;
    }

    synchronized Node node(final int oid) {
        return (Node) nodes.get(Integer.valueOf(oid));
    }

    synchronized <T extends Node> T node(final int oid, final Class<T> type) {
        final Node node = node(oid);
        return type.isInstance(node) ? type.cast(node) : null;
    }

    /**
     * @return the users, groups, profiles or folders of this class, in the order of their creation
     */
    synchronized <T extends Node> List<T> nodes(final Class<T> type) {
        final List<T> list = new ArrayList<T>();
        for (final Object each : nodes.values()) {
            if (type.isInstance(each)) {
                list.add(type.cast(each));
            }
        }
        return list;
    }

    /**
     * @return what the folder holds
     */
    synchronized List<Node> children(final int folder) {
        final List<Node> list = new ArrayList<Node>();
        for (final Object each : nodes.values()) {
            if (((Node) each).father == folder) {
                list.add((Node) each);
            }
        }
        return list;
    }

    int root(final int kind) {
        return roots[kind];
    }

    synchronized User user(final String name) {
        for (final User user : nodes(User.class)) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    synchronized User user(final int oid) {
        return node(oid, User.class);
    }

    synchronized String userName(final int oid) {
        final User user = user(oid);
        return null == user ? "" : user.getName();
    }

    synchronized String profileName(final int oid) {
        final Profile profile = node(oid, Profile.class);
        return null == profile ? "" : profile.name;
    }

    /**
     * @return the users (groups, profiles) of these oids and those the folders of these oids hold, at any depth
     */
    synchronized <T extends Node> List<T> expand(final int[] oids, final Class<T> type) {
        final Set found = new LinkedHashSet();
        for (final int oid : oids) {
            collect(node(oid), type, found);
        }
        return new ArrayList<T>(found);
    }

    private void collect(final Node node, final Class type, final Set found) {
        if (type.isInstance(node)) {
            found.add(node);
        }
        else if (null != node && node.folder) {
            for (final Node child : children(node.oid)) {
                collect(child, type, found);
            }
        }
    }

    /**
     * @return whether the node is the folder or is held by it, at any depth
     */
    synchronized boolean within(final Node node, final int folder) {
        for (Node each = node; null != each; each = node(each.father)) {
            if (each.oid == folder) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the folder of this kind where a new object goes: the root folder of the kind for -1, the folder
     *         of this oid, or the folder that holds the object of this oid
     */
    synchronized int folderFor(final int kind, final int oid) {
        final Node node = -1 == oid ? node(roots[kind]) : node(oid);
        if (null == node || node.kind != kind) {
            throw new IllegalArgumentException("No folder of " + ROOT_NAMES[kind] + " holds " + oid);
        }
        return node.folder ? node.oid : node.father;
    }

    /**
     * @return whether another object than this one of the kind has the name (folders excepted)
     */
    synchronized boolean used(final int kind, final String name, final Node except) {
        for (final Object each : nodes.values()) {
            final Node node = (Node) each;
            if (node != except && !node.folder && node.kind == kind && node.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the user may change users, groups and profiles
     */
    static boolean manager(final User user) {
        return null != user && (user.isRoot() || user.hasPermission(Permission.GLOBAL_MANAGE_USERS));
    }

    /**
     * @return the user of the connection, who must be allowed to change users, groups and profiles
     */
    User checkManager(final Identifier id) {
        final User user = server.session(id).getUser();
        if (!manager(user)) {
            throw new PermissionException("MsgNoPermission", null, Permission.GLOBAL_MANAGE_USERS, null);
        }
        return user;
    }

    // ---- rights ---------------------------------------------------------------------------------

    /**
     * @param profile the profile (id) of an object, -1 for none: an object with no profile (or whose profile was
     *            deleted) is open to every user
     * @param owner the oid of the user who owns the object
     * @return the highest access level the grants of the profile give the user: his own, his groups', every
     *         user's, the owner's if he owns the object, the owner's groups' if he shares a group with the owner
     */
    synchronized AccessLevel level(final User user, final int profile, final int owner) {
        final Profile granting = node(profile, Profile.class);
        if (null == granting) {
            return AccessLevel.RW;
        }
        AccessLevel level = AccessLevel.NONE;
        for (final Object each : granting.grants.entrySet()) {
            final Map.Entry grant = (Map.Entry) each;
            final int key = ((Integer) grant.getKey()).intValue();
            if (applies(key, user.oid, owner) && level.compareTo(grant.getValue()) < 0) {
                level = (AccessLevel) grant.getValue();
            }
        }
        return level;
    }

    private boolean applies(final int key, final int user, final int owner) {
        if (OTHERS == key || key == user || OWNER == key && user == owner) {
            return true;
        }
        if (OWNER_GROUPS == key) {
            for (final Group group : nodes(Group.class)) {
                if (group.members.contains(Integer.valueOf(user)) && group.members.contains(Integer.valueOf(owner))) {
                    return true;
                }
            }
            return false;
        }
        final Group group = node(key, Group.class);
        return null != group && group.members.contains(Integer.valueOf(user));
    }

    /**
     * The profile a new object gets from the user who creates it.
     *
     * @param kind CONFIGURATIONS, a category of resources (1 to 8), ACTIVITIES or LINKS
     * @return the profile (id) the user gives by default to what he creates of this kind, -1 for none
     */
    synchronized int defaultProfile(final int user, final int kind) {
        final User creator = user(user);
        return null == creator || null == node(creator.profiles[kind], Profile.class) ? -1 : creator.profiles[kind];
    }

    // ---- values ---------------------------------------------------------------------------------

    /**
     * @return the value of the field of the user, group, profile or folder as the lists show it, null if none
     */
    synchronized Object value(final int oid, final Field field) {
        final Node node = node(oid);
        if (null == node) {
            return null;
        }
        if (Field.NAME == field) {
            return node.name;
        }
        if (Field.ID == field) {
            return Integer.valueOf(oid);
        }
        if (!(node instanceof User)) {
            return null;
        }
        final User user = (User) node;
        if (Field.EMAIL == field) {
            return user.email;
        }
        if (Field.ACTIVE == field) {
            return Boolean.valueOf(user.active);
        }
        if (Field.START_DATE == field || Field.END_DATE == field) {
            return Field.START_DATE == field ? user.startDate : user.endDate;
        }
        final int kind = Arrays.asList(PROFILE_FIELDS).indexOf(field);
        final Profile profile = -1 == kind ? null : node(user.profiles[kind], Profile.class);
        return null == profile ? null : profile.name;
    }

    /**
     * @return the order of the values of the field, ascending or not
     */
    Comparator<Node> order(final Field field, final boolean ascend) {
        return new Comparator<Node>() {
            public int compare(final Node a, final Node b) {
                final int order = compareValues(value(a.oid, field), value(b.oid, field));
                return ascend ? order : -order;
            }
        };
    }

    static int compareValues(final Object a, final Object b) {
        if (null == a || null == b) {
            return null == a ? null == b ? 0 : -1 : 1;
        }
        if (a instanceof String) {
            return ((String) a).compareToIgnoreCase(b.toString());
        }
        return ((Comparable) a).compareTo(b);
    }

    /**
     * @return the folder with its sub-folders and the oids of what it holds, each in the order given
     */
    synchronized AdminFolderNode tree(final Node folder, final Comparator<Node> order) {
        final List<Node> folders = new ArrayList<Node>();
        final List<Node> admins = new ArrayList<Node>();
        for (final Node child : children(folder.oid)) {
            (child.folder ? folders : admins).add(child);
        }
        folders.sort(order);
        admins.sort(order);
        final AdminFolderNode[] subFolders = new AdminFolderNode[folders.size()];
        for (int i = 0; i < subFolders.length; i++) {
            subFolders[i] = tree(folders.get(i), order);
        }
        final int[] oids = new int[admins.size()];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = admins.get(i).oid;
        }
        return new AdminFolderNode(folder.oid, folder.kind, subFolders, oids);
    }

    /**
     * The users side of a search of users (entity type 16): the folders of the users, groups and profiles found,
     * each with the sub-folders that lead to them, for PanelAdmin to select them.
     *
     * @param found the oids of the users, groups and profiles that meet the search
     */
    synchronized ListUserGroupProfileInfo found(final Collection found) {
        final AdminFolderNode[] trees = new AdminFolderNode[3];
        for (int kind = USERS; kind <= PROFILES; kind++) {
            trees[kind] = foundTree(node(roots[kind]), found);
        }
        return new ListUserGroupProfileInfo(null, found.size(), trees[USERS], trees[GROUPS], trees[PROFILES]);
    }

    private AdminFolderNode foundTree(final Node folder, final Collection found) {
        final List subFolders = new ArrayList();
        final List oids = new ArrayList();
        for (final Node child : children(folder.oid)) {
            final AdminFolderNode sub = child.folder ? foundTree(child, found) : null;
            if (null != sub) {
                subFolders.add(sub);
            }
            else if (!child.folder && found.contains(Integer.valueOf(child.oid))) {
                oids.add(Integer.valueOf(child.oid));
            }
        }
        if (subFolders.isEmpty() && oids.isEmpty()) {
            return null;
        }
        return new AdminFolderNode(folder.oid, folder.kind,
                (AdminFolderNode[]) subFolders.toArray(new AdminFolderNode[subFolders.size()]),
                ResourceProxy.toArray(oids));
    }

    // ---- Server: users --------------------------------------------------------------------------

    public UsersProxy getUsersProxy() {
        return Remotes.export(usersProxy, UsersProxy.class);
    }

    public RemoteCache getUsersCache(final Identifier id) {
        server.session(id);
        return Remotes.export(cache, RemoteCache.class);
    }

    /**
     * @return the global permissions of every user
     */
    public synchronized AllPermissions getAllPermissions() {
        final Map permissions = new HashMap();
        for (final User user : nodes(User.class)) {
            permissions.put(Integer.valueOf(user.oid), new LinkedHashSet(user.permissions));
        }
        return new AllPermissions(Permission.getGlobalPermissions(), permissions);
    }

    /**
     * Gives each user (root excepted) the global permissions he has in these.
     */
    public void setAllPermissions(final Identifier id, final AllPermissions permissions) {
        checkManager(id);
        synchronized (this) {
            setPermissions(permissions);
        }
    }

    private void setPermissions(final AllPermissions permissions) {
        for (final User user : nodes(User.class)) {
            if (!user.isRoot()) {
                user.permissions.clear();
                for (final Permission permission : permissions.getPermissions(user.oid)) {
                    if (StandInServer.isGlobal(permission)) {
                        user.permissions.add(permission);
                    }
                }
            }
        }
        changed();
    }

    // ---- Server: the outside directory and the PAC list -----------------------------------------

    void setFolder(final File folder) {
        this.folder = folder;
    }

    public String getLDAPContent() {
        return String.join("\n", lines("ldap.ldif"));
    }

    /**
     * Creates a user for each entry of the directory with a <tt>uid</tt> that no user has yet: his login is the
     * uid, his e-mail the <tt>mail</tt>, his password the <tt>userPassword</tt> (empty if none).
     */
    public void importLDAPUsers(final Identifier id, final int projectId) {
        checkManager(id);
        for (final Map entry : entries()) {
            final String login = (String) entry.get("uid");
            synchronized (this) {
                if (null != login && null == user(login)) {
                    final User user = new User(newOid(), login, (String) entry.getOrDefault("userPassword", ""),
                            false);
                    user.email = (String) entry.getOrDefault("mail", "");
                    user.father = roots[USERS];
                    add(user);
                }
            }
        }
    }

    /**
     * Creates in the project a resource for each entry of the directory with a <tt>cn</tt> (its name) that its
     * category does not hold yet: its category is its <tt>businessCategory</tt> (1 to 8, 1 if none), its code the
     * <tt>uid</tt>, its e-mail the <tt>mail</tt>, its telephone the <tt>telephoneNumber</tt>.
     */
    public void importLDAPParticipants(final Identifier id, final int projectId) {
        final List resources = new ArrayList();
        for (final Map entry : entries()) {
            if (entry.containsKey("cn")) {
                resources.add(new String[] {(String) entry.getOrDefault("businessCategory", "1"),
                        (String) entry.get("cn"), (String) entry.get("uid"), (String) entry.get("mail"),
                        (String) entry.get("telephoneNumber")});
            }
        }
        importResources(id, projectId, resources);
    }

    /**
     * Creates in the project a student (a resource of category 1) for each line <tt>code;name[;e-mail]</tt> of
     * the PAC list whose code no student has yet.
     */
    public void importPACStudents(final Identifier id, final int projectId) {
        final List students = new ArrayList();
        for (final String line : lines("pac.csv")) {
            final String[] values = line.split(";");
            if (!line.startsWith("#") && values.length >= 2) {
                students.add(new String[] {"1", values[1].trim(), values[0].trim(),
                        values.length > 2 ? values[2].trim() : null, null});
            }
        }
        importResources(id, projectId, students);
    }

    /**
     * Creates the resources {category, name, code, e-mail, telephone} the category does not hold yet (by code, or
     * by name for one with no code), each with the profile its creator gives by default to its category.
     */
    private void importResources(final Identifier id, final int projectId, final List resources) {
        final ProjectStore project = server.project(projectId);
        project.checkPermission(id, Permission.PROJECTS_CREATE_RESOURCE);
        final Field[] fields = {Field.NAME, Field.CODE_RESOURCE, Field.EMAIL, Field.TELEPHONE};
        synchronized (project) {
            final ProjectData data = project.data;
            for (final Object each : resources) {
                final String[] values = (String[]) each;
                final int category = Integer.parseInt(values[0].trim());
                if (null == find(data, category, values[2], values[1])) {
                    final Resource resource = new Resource(data.newOid(), id.getUserId(), category, false);
                    resource.profile = defaultProfile(id.getUserId(), category);
                    for (int i = 0; i < fields.length; i++) {
                        if (null != values[i + 1]) {
                            resource.set(fields[i], values[i + 1]);
                        }
                    }
                    data.add(resource);
                    data.logs.add(id.getUserName(), AdeAction.CREATE_RESOURCE, resource, null);
                }
            }
            data.version++;
        }
    }

    private static Resource find(final ProjectData data, final int category, final String code, final String name) {
        for (final Resource resource : data.items(Resource.class)) {
            if (resource.category == category && (null == code ? name.equals(resource.name())
                    : code.equals(resource.get(Field.CODE_RESOURCE)))) {
                return resource;
            }
        }
        return null;
    }

    /**
     * @return the lines of the file of the directory folder
     */
    private List<String> lines(final String name) {
        if (null == folder) {
            throw new IllegalStateException("The server has no directory: start it with -directory FOLDER");
        }
        try {
            return Files.readAllLines(new File(folder, name).toPath(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the entries of <tt>ldap.ldif</tt>: lines <tt>attribute: value</tt>, an empty line between two
     *         entries, <tt>#</tt> before a comment
     */
    private List<Map> entries() {
        final List<Map> entries = new ArrayList<Map>();
        Map entry = new HashMap();
        for (final String line : lines("ldap.ldif")) {
            final int colon = line.indexOf(':');
            if (0 == line.trim().length()) {
                entry = new HashMap();
            }
            else if (!line.startsWith("#") && colon > 0) {
                if (entry.isEmpty()) {
                    entries.add(entry);
                }
                entry.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return entries;
    }

    /**
     * The values of the fields of the users, groups, profiles and folders, for the lists of the clients.
     */
    final class Cache {
        public long getVersion() {
            synchronized (Directory.this) {
                return version;
            }
        }

        public Object[][] getValues(final int[] oids, final Field[] fields) {
            final Object[][] values = new Object[oids.length][fields.length];
            for (int i = 0; i < oids.length; i++) {
                for (int j = 0; j < fields.length; j++) {
                    values[i][j] = value(oids[i], fields[j]);
                }
            }
            return values;
        }
    }

    /**
     * @return whether the user may use the server at this date: active, and within his dates if he has them
     */
    static boolean valid(final User user, final Date date) {
        return user.active && (null == user.startDate || !date.before(user.startDate))
                && (null == user.endDate || !date.after(user.endDate));
    }
}
