/*
 * Stand-in for the ADE timetabling server (see StandInServer): what a connection asks of users, groups and profiles.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AccesException;
import com.zalmelin.errors.AllreadyUsedException;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.errors.PasswordAllreadyUsedException;
import com.zalmelin.errors.PasswordTooSmallException;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.errors.WrongOldPasswordException;
import com.zalmelin.fields.Filterable;
import com.zalmelin.info.Info;
import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.server.UsersTree;
import com.zalmelin.standin.Directory.Group;
import com.zalmelin.standin.Directory.Node;
import com.zalmelin.standin.Directory.Profile;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.AdminFolder;
import com.zalmelin.struct.AdminFolderNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.Grant;
import com.zalmelin.struct.GrantItalic;
import com.zalmelin.struct.GroupItalic;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.UserItalic;
import com.zalmelin.struct.selection.SelectionGroups;
import com.zalmelin.struct.selection.SelectionProfiles;
import com.zalmelin.struct.selection.SelectionRights;
import com.zalmelin.struct.selection.SelectionUsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The members of UsersProxy (the server's, for every connection: each call names its connection) and of RMIProxy
 * (for one connection) on users, groups, profiles, passwords and default profiles.
 */
final class AdminProxy {

    /** the entity type of users, groups and profiles */
    private static final int ENTITY_TYPE = 16;

    /** the conflicts of a change of default profiles: the change, and a profile that gives its user no right */
    private static final int CONFLICT_DEFAULT_PROFILES = 118;
    private static final int CONFLICT_NO_RIGHT = 119;

    /** the profile of the objects that have none */
    private static final InfoProfile NO_PROFILE = new InfoProfile(-1, -1, "");

    private static final String[] CANNOT_MOVE = {"MsgCannotMoveUsers", "MsgCannotMoveGroups", "MsgCannotMoveProfiles"};

    private final StandInServer server;

    /** the connection of the RMIProxy, null for the server's UsersProxy (then the server is given) */
    private final Session session;

    AdminProxy(final Session session) {
        this(null, session);
    }

    AdminProxy(final StandInServer server) {
        this(server, null);
    }

    private AdminProxy(final StandInServer server, final Session session) {
        this.server = server;
        this.session = session;
    }

    /**
     * @return the server (the session's is known once the session is made)
     */
    private StandInServer server() {
        return null == session ? server : session.getStandIn();
    }

    private Directory directory() {
        return server().directory();
    }

    /**
     * @return the user of the connection
     */
    private User caller(final Identifier id) {
        return server().session(id).getUser();
    }

    // ---- UsersProxy: users ----------------------------------------------------------------------

    public byte[] getPublicKey() {
        return server().getPublicKey();
    }

    public InfoUser getUserInfo(final Identifier id, final int userId) {
        caller(id);
        final User user = directory().user(userId);
        return null == user ? null : info(user);
    }

    public InfoUser getUserInfo(final Identifier id, final String userName) {
        caller(id);
        final User user = directory().user(userName);
        return null == user ? null : info(user);
    }

    public InfoUser getUserInfoByOid(final Identifier id, final int oid) {
        return getUserInfo(id, oid);
    }

    /**
     * Changes the password of a user (his own, or anyone's for a manager), who gives his old password: the new
     * one has at least the server's PASSWORD_MIN_LENGTH characters and is none the user had.
     */
    public void setPassword(final Identifier id, final int userId, final byte[] oldPassword,
            final byte[] newPassword) {
        final User caller = caller(id);
        final int minimum = Integer.parseInt((String) server().getServerProperties()
                .getOrDefault("PASSWORD_MIN_LENGTH", "0"));
        final String password = server().decrypt(newPassword);
        final Directory directory = directory();
        synchronized (directory) {
            final User user = directory.user(userId);
            checkSelfOrManager(caller, user);
            if (!user.getPassword().equals(server().decrypt(oldPassword))) {
                throw new WrongOldPasswordException(user.getName());
            }
            if (password.length() < minimum) {
                throw new PasswordTooSmallException(String.valueOf(minimum));
            }
            if (user.passwords.contains(password)) {
                throw new PasswordAllreadyUsedException(user.getName());
            }
            user.setPassword(password);
            directory.changed();
        }
    }

    /**
     * Sets the profile a user (himself, or anyone for a manager) gives by default to what he creates of a kind;
     * a profile that gives him no right is a conflict, unless forced.
     */
    public void setDefaultProfile(final Identifier id, final int userId, final int category, final int profileId,
            final boolean force) throws ConflictException {
        final User caller = caller(id);
        final Directory directory = directory();
        synchronized (directory) {
            final User user = directory.user(userId);
            checkSelfOrManager(caller, user);
            checkDefaultProfiles(Arrays.asList(user), new int[] {profileId}, force);
            user.profiles[category] = profileId;
            directory.changed();
        }
    }

    private static void checkSelfOrManager(final User caller, final User user) {
        if (user != caller && !Directory.manager(caller)) {
            throw new PermissionException("MsgNoPermission", null, Permission.GLOBAL_MANAGE_USERS, null);
        }
    }

    /**
     * @throws ConflictException unless forced, if one of the profiles gives one of the users no right on what
     *             he creates
     */
    private void checkDefaultProfiles(final List<User> users, final int[] profiles, final boolean force)
            throws ConflictException {
        final List conflicts = new ArrayList();
        for (final int profileId : profiles) {
            final Profile profile = directory().node(profileId, Profile.class);
            for (final User user : users) {
                if (null != profile && AccessLevel.NONE == directory().level(user, profileId, user.oid)) {
                    conflicts.add(new InfoConflict(CONFLICT_NO_RIGHT, null, null, null, null, null, null,
                            new Info(user.name, user.oid, ENTITY_TYPE, user.oid),
                            new Info(profile.name, profile.oid, ENTITY_TYPE, profile.oid), null, null, null, -1, -1));
                }
            }
        }
        if (!force && !conflicts.isEmpty()) {
            throw new ConflictException(new InfoConflictGroup(new InfoConflict(CONFLICT_DEFAULT_PROFILES, null,
                    null, null, null, null, null, null, null, null, null, null, -1, -1),
                    (InfoConflict[]) conflicts.toArray(new InfoConflict[conflicts.size()])));
        }
    }

    // ---- UsersProxy: lists and trees -------------------------------------------------------------

    public InfoUser[] getAllUsers(final Identifier id, final Field sortField, final boolean ascend) {
        return sorted(id, User.class, sortField, ascend).stream().map(AdminProxy::info).toArray(InfoUser[]::new);
    }

    public InfoGroup[] getAllGroups(final Identifier id, final Field sortField, final boolean ascend) {
        return sorted(id, Group.class, sortField, ascend).stream().map(this::info).toArray(InfoGroup[]::new);
    }

    public InfoProfile[] getAllProfiles(final Identifier id, final Field sortField, final boolean ascend) {
        return sorted(id, Profile.class, sortField, ascend).stream().map(AdminProxy::info)
                .toArray(InfoProfile[]::new);
    }

    /**
     * @return the users (groups, profiles) sorted by the field
     */
    private <T extends Node> List<T> sorted(final Identifier id, final Class<T> type, final Field field,
            final boolean ascend) {
        caller(id);
        final List<T> nodes = directory().nodes(type);
        nodes.sort(directory().order(field, ascend));
        return nodes;
    }

    /**
     * @return the groups with their users, and the users of no group
     */
    public UsersTree getUsersTree(final Identifier id) {
        final InfoGroup[] groups = getAllGroups(id, Field.NAME, true);
        final List<User> alone = new ArrayList<User>(directory().nodes(User.class));
        for (final InfoGroup group : groups) {
            for (final InfoUser member : group.getUsers()) {
                alone.remove(directory().user(member.getOid()));
            }
        }
        final InfoUser[] users = new InfoUser[alone.size()];
        for (int i = 0; i < users.length; i++) {
            users[i] = info(alone.get(i));
        }
        return new UsersTree(groups, users);
    }

    /**
     * @return a node holding the root folders of the users, of the groups and of the profiles, each with what
     *         it holds sorted by the field
     */
    public AdminFolderNode getAdminsTree(final Identifier id, final Field sortField, final boolean ascend) {
        caller(id);
        final Directory directory = directory();
        final AdminFolderNode[] roots = new AdminFolderNode[3];
        for (int kind = Directory.USERS; kind <= Directory.PROFILES; kind++) {
            roots[kind] = directory.tree(directory.node(directory.root(kind)), directory.order(sortField, ascend));
        }
        return new AdminFolderNode(0, -1, roots, new int[0]);
    }

    public Filterable getField(final Identifier id, final int oid, final Field field) {
        caller(id);
        return new Filterable(directory().value(oid, field));
    }

    // ---- UsersProxy: selections -----------------------------------------------------------------

    /**
     * @param oids users and folders of users
     */
    public SelectionUsers getSelectionUsers(final Identifier id, final int[] oids) {
        final boolean manager = Directory.manager(caller(id));
        final Directory directory = directory();
        synchronized (directory) {
            final List<Node> selected = selected(oids);
            final List<User> users = directory.expand(oids, User.class);
            final User first = users.isEmpty() ? new User(-1, "", "", false) : users.get(0);
            final boolean rootCategory = CalendarStore.contains(oids, directory.root(Directory.USERS));
            boolean folder = false;
            boolean root = false;
            for (final Node node : selected) {
                folder |= node.folder;
                root |= node instanceof User && ((User) node).isRoot();
            }
            final InfoProfile[] defaults = new InfoProfile[Directory.KINDS];
            final boolean[] italics = new boolean[Directory.KINDS];
            for (int kind = 0; kind < Directory.KINDS; kind++) {
                final int each = kind;
                defaults[kind] = profile(first.profiles[kind]);
                italics[kind] = differ(users, user -> Integer.valueOf(user.profiles[each]));
            }
            final List groups = new ArrayList();
            for (final Group group : directory.nodes(Group.class)) {
                final int count = memberships(Arrays.asList(group), users);
                groups.add(new GroupItalic(group.oid, group.name, count > 0, count > 0 && count < users.size()));
            }
            final int[] userOids = new int[users.size()];
            for (int i = 0; i < userOids.length; i++) {
                userOids[i] = users.get(i).oid;
            }
            return new SelectionUsers(manager, manager && !rootCategory, rootCategory, folder, manager,
                    manager && !root && !rootCategory, root, selected.size(), userOids, name(selected),
                    differ(selected, node -> node.name), first.email, differ(users, user -> user.email),
                    first.active, differ(users, user -> Boolean.valueOf(user.active)), first.startDate,
                    differ(users, user -> user.startDate), first.endDate, differ(users, user -> user.endDate),
                    defaults[0], italics[0], defaults[Directory.ACTIVITIES], italics[Directory.ACTIVITIES],
                    defaults[Directory.LINKS], italics[Directory.LINKS], defaults[1], italics[1], defaults[2],
                    italics[2], defaults[3], italics[3], defaults[4], italics[4], defaults[5], italics[5],
                    defaults[6], italics[6], defaults[7], italics[7], defaults[8], italics[8],
                    (GroupItalic[]) groups.toArray(new GroupItalic[groups.size()]));
        }
    }

    /**
     * @param oids groups and folders of groups
     */
    public SelectionGroups getSelectionGroups(final Identifier id, final int[] oids) {
        final boolean manager = Directory.manager(caller(id));
        final Directory directory = directory();
        synchronized (directory) {
            final List<Node> selected = selected(oids);
            final List<Group> groups = directory.expand(oids, Group.class);
            final boolean rootCategory = CalendarStore.contains(oids, directory.root(Directory.GROUPS));
            final List users = new ArrayList();
            for (final User user : directory.nodes(User.class)) {
                final int count = memberships(groups, Arrays.asList(user));
                if (count > 0) {
                    users.add(new UserItalic(user.oid, user.name, count < groups.size()));
                }
            }
            return new SelectionGroups(manager, manager && !rootCategory, folder(selected), rootCategory, manager,
                    manager && !rootCategory, false, selected.size(), name(selected), differ(selected, node -> node.name),
                    (UserItalic[]) users.toArray(new UserItalic[users.size()]));
        }
    }

    /**
     * @param oids profiles and folders of profiles
     */
    public SelectionProfiles getSelectionProfiles(final Identifier id, final int[] oids) {
        final boolean manager = Directory.manager(caller(id));
        final Directory directory = directory();
        synchronized (directory) {
            final List<Node> selected = selected(oids);
            final List<Profile> profiles = directory.expand(oids, Profile.class);
            final boolean rootCategory = CalendarStore.contains(oids, directory.root(Directory.PROFILES));
            final Map counts = new LinkedHashMap();
            for (final Profile profile : profiles) {
                for (final Object each : profile.grants.entrySet()) {
                    final Map.Entry grant = (Map.Entry) each;
                    final List key = Arrays.asList(grant.getKey(), grant.getValue());
                    counts.put(key, Integer.valueOf(((Integer) counts.getOrDefault(key, Integer.valueOf(0))) + 1));
                }
            }
            final List grants = new ArrayList();
            for (final Object each : counts.entrySet()) {
                final List key = (List) ((Map.Entry) each).getKey();
                final int grantee = ((Integer) key.get(0)).intValue();
                final Node node = directory.node(grantee);
                grants.add(new GrantItalic(new Grant(grantee, null == node ? "" : node.name,
                        grantee < 0 ? -grantee : node.kind, (AccessLevel) key.get(1)),
                        ((Integer) ((Map.Entry) each).getValue()).intValue() < profiles.size()));
            }
            return new SelectionProfiles(manager, manager && !rootCategory, folder(selected), rootCategory, manager,
                    manager && !rootCategory, false, name(selected), differ(selected, node -> node.name),
                    (GrantItalic[]) grants.toArray(new GrantItalic[grants.size()]));
        }
    }

    /**
     * @return how many times one of the users is in one of the groups
     */
    private static int memberships(final List<Group> groups, final List<User> users) {
        int count = 0;
        for (final Group group : groups) {
            for (final User user : users) {
                count += group.members.contains(Integer.valueOf(user.oid)) ? 1 : 0;
            }
        }
        return count;
    }

    private List<Node> selected(final int[] oids) {
        final List<Node> selected = new ArrayList<Node>();
        for (final int oid : oids) {
            if (null != directory().node(oid)) {
                selected.add(directory().node(oid));
            }
        }
        return selected;
    }

    private static boolean folder(final List<Node> selected) {
        for (final Node node : selected) {
            if (node.folder) {
                return true;
            }
        }
        return false;
    }

    private static String name(final List<Node> selected) {
        return selected.isEmpty() ? "" : selected.get(0).name;
    }

    /**
     * @return whether the value differs between the objects
     */
    private static <T> boolean differ(final List<T> objects, final Function<T, Object> value) {
        for (final T each : objects) {
            if (0 != Directory.compareValues(value.apply(objects.get(0)), value.apply(each))) {
                return true;
            }
        }
        return false;
    }

    // ---- UsersProxy: creations ------------------------------------------------------------------

    /**
     * @param fatherOid the folder of users to create it in, a user whose folder it goes to, -1 for the root
     */
    public InfoUser createUser(final Identifier id, final String name, final int fatherOid) {
        directory().checkManager(id);
        synchronized (directory()) {
            final int father = directory().folderFor(Directory.USERS, fatherOid);
            checkName(Directory.USERS, name, null);
            final User user = new User(directory().newOid(), name, "", false);
            user.father = father;
            directory().add(user);
            return info(user);
        }
    }

    public InfoGroup createGroup(final Identifier id, final String name, final int fatherOid) {
        directory().checkManager(id);
        synchronized (directory()) {
            final int father = directory().folderFor(Directory.GROUPS, fatherOid);
            checkName(Directory.GROUPS, name, null);
            return info((Group) directory().add(new Group(directory().newOid(), name, father)));
        }
    }

    public InfoProfile createProfile(final Identifier id, final String name, final int fatherOid) {
        directory().checkManager(id);
        synchronized (directory()) {
            final int father = directory().folderFor(Directory.PROFILES, fatherOid);
            checkName(Directory.PROFILES, name, null);
            return info((Profile) directory().add(new Profile(directory().newOid(), name, father)));
        }
    }

    public AdminFolder createFolderUser(final Identifier id, final String name, final int fatherOid) {
        return createFolder(id, Directory.USERS, name, fatherOid);
    }

    public AdminFolder createFolderGroup(final Identifier id, final String name, final int fatherOid) {
        return createFolder(id, Directory.GROUPS, name, fatherOid);
    }

    public AdminFolder createFolderProfile(final Identifier id, final String name, final int fatherOid) {
        return createFolder(id, Directory.PROFILES, name, fatherOid);
    }

    private AdminFolder createFolder(final Identifier id, final int kind, final String name, final int fatherOid) {
        directory().checkManager(id);
        synchronized (directory()) {
            final Node folder = directory().add(new Node(directory().newOid(), kind, name,
                    directory().folderFor(kind, fatherOid), true));
            return new AdminFolder(folder.oid, folder.name, kind);
        }
    }

    /**
     * @throws AllreadyUsedException if another user (group, profile) has the name
     */
    private void checkName(final int kind, final String name, final Node except) {
        if (directory().used(kind, name, except)) {
            throw new AllreadyUsedException(name);
        }
    }

    /**
     * Copies each user in his folder, under a new name, with his e-mail, dates, password, default profiles,
     * groups and global permissions.
     */
    public void copyUser(final Identifier id, final int[] oids) {
        directory().checkManager(id);
        synchronized (directory()) {
            for (final User user : directory().expand(oids, User.class)) {
                final User copy = new User(directory().newOid(), copyName(user), user.getPassword(), false);
                copy.father = user.father;
                copy.email = user.email;
                copy.active = user.active;
                copy.startDate = user.startDate;
                copy.endDate = user.endDate;
                System.arraycopy(user.profiles, 0, copy.profiles, 0, Directory.KINDS);
                copy.permissions.addAll(user.permissions);
                for (final Group group : directory().nodes(Group.class)) {
                    if (group.members.contains(Integer.valueOf(user.oid))) {
                        group.members.add(Integer.valueOf(copy.oid));
                    }
                }
                directory().add(copy);
            }
        }
    }

    /**
     * Copies each group in its folder, under a new name, with its users.
     */
    public void copyGroup(final Identifier id, final int[] oids) {
        directory().checkManager(id);
        synchronized (directory()) {
            for (final Group group : directory().expand(oids, Group.class)) {
                final Group copy = new Group(directory().newOid(), copyName(group), group.father);
                copy.members.addAll(group.members);
                directory().add(copy);
            }
        }
    }

    /**
     * Copies each profile in its folder, under a new name, with its grants.
     */
    public void copyProfile(final Identifier id, final int[] oids) {
        directory().checkManager(id);
        synchronized (directory()) {
            for (final Profile profile : directory().expand(oids, Profile.class)) {
                final Profile copy = new Profile(directory().newOid(), copyName(profile), profile.father);
                copy.grants.putAll(profile.grants);
                directory().add(copy);
            }
        }
    }

    /**
     * @return the first name "name (n)" no other object of its kind has
     */
    private String copyName(final Node node) {
        for (int n = 1;; n++) {
            final String name = node.name + " (" + n + ")";
            if (!directory().used(node.kind, name, null)) {
                return name;
            }
        }
    }

    // ---- UsersProxy: deletion, moves and changes -------------------------------------------------

    /**
     * Deletes users, groups, profiles and folders with all they hold; root and the root folders stay. A deleted
     * user leaves his groups and the grants given to him; a deleted group, its grants; a deleted profile is no
     * user's default profile any more.
     */
    public void delete(final Identifier id, final int[] oids) {
        directory().checkManager(id);
        final Directory directory = directory();
        synchronized (directory) {
            final List<Node> deleted = new ArrayList<Node>();
            for (final Node node : selected(oids)) {
                deleted.addAll(subtree(node));
            }
            for (final Node node : deleted) {
                if (-1 == node.father || node instanceof User && ((User) node).isRoot()) {
                    throw new AccesException("MsgNoAccess", node.oid, node.name, null);
                }
            }
            for (final Node node : deleted) {
                directory.remove(node);
                for (final Group group : directory.nodes(Group.class)) {
                    group.members.remove(Integer.valueOf(node.oid));
                }
                for (final Profile profile : directory.nodes(Profile.class)) {
                    profile.grants.remove(Integer.valueOf(node.oid));
                }
                for (final User user : directory.nodes(User.class)) {
                    for (int kind = 0; kind < Directory.KINDS; kind++) {
                        user.profiles[kind] = node.oid == user.profiles[kind] ? -1 : user.profiles[kind];
                    }
                }
            }
        }
    }

    /**
     * @return the node and, for a folder, all it holds at any depth
     */
    private List<Node> subtree(final Node node) {
        final List<Node> nodes = new ArrayList<Node>(Arrays.asList(node));
        for (final Node child : directory().children(node.oid)) {
            nodes.addAll(subtree(child));
        }
        return nodes;
    }

    /**
     * Moves an object or a folder to a folder of its kind (-1: the root folder of its kind), not into itself.
     */
    public void setFather(final Identifier id, final int oid, final int fatherOid) {
        directory().checkManager(id);
        final Directory directory = directory();
        synchronized (directory) {
            final Node node = directory.node(oid);
            final Node father = directory.node(-1 == fatherOid ? directory.root(node.kind) : fatherOid);
            if (-1 == node.father || null == father || !father.folder || father.kind != node.kind
                    || directory.within(father, oid)) {
                throw new AccesException(CANNOT_MOVE[node.kind], oid, node.name, null);
            }
            node.father = father.oid;
            directory.changed();
        }
    }

    /**
     * Changes the name of the users and folders of users; the other fields (e-mail, active, dates, password,
     * default profiles) of the users, also those of the folders. A default profile that gives a user no right is
     * a conflict, unless forced.
     */
    public void updateUsers(final Identifier id, final int[] oids, final FieldModification[] modifications,
            final boolean force) throws ConflictException {
        directory().checkManager(id);
        final Directory directory = directory();
        synchronized (directory) {
            final List<User> users = directory.expand(oids, User.class);
            final List profiles = new ArrayList();
            for (final FieldModification modification : modifications) {
                if (Arrays.asList(Directory.PROFILE_FIELDS).contains(modification.getField())) {
                    profiles.add(modification.getValue());
                }
            }
            checkDefaultProfiles(users, ResourceProxy.toArray(profiles), force);
            for (final FieldModification modification : modifications) {
                if (Field.NAME == modification.getField()) {
                    rename(Directory.USERS, oids, (String) modification.getValue());
                }
                else {
                    for (final User user : users) {
                        update(user, modification.getField(), modification.getValue());
                    }
                }
            }
            directory.changed();
        }
    }

    private void update(final User user, final Field field, final Object value) {
        final int kind = Arrays.asList(Directory.PROFILE_FIELDS).indexOf(field);
        if (-1 != kind) {
            user.profiles[kind] = ((Integer) value).intValue();
        }
        else if (Field.EMAIL == field) {
            user.email = (String) value;
        }
        else if (Field.ACTIVE == field) {
            user.active = ((Boolean) value).booleanValue();
        }
        else if (Field.START_DATE == field || Field.END_DATE == field) {
            final Date date = null == value || -1 == ((Date) value).getTime() ? null : (Date) value;
            if (Field.START_DATE == field) {
                user.startDate = date;
            }
            else {
                user.endDate = date;
            }
        }
        else if (Field.PASSWORD == field) {
            user.setPassword(server().decrypt(((EncryptedPassword) value).getBytes()));
        }
    }

    /**
     * Renames the objects (their name unique in their kind) and folders of these oids.
     */
    private void rename(final int kind, final int[] oids, final String name) {
        for (final Node node : selected(oids)) {
            if (!node.folder) {
                checkName(kind, name, node);
            }
            node.name = name;
        }
    }

    public void updateGroups(final Identifier id, final int[] oids, final FieldModification[] modifications) {
        updateNames(id, Directory.GROUPS, oids, modifications);
    }

    public void updateProfiles(final Identifier id, final int[] oids, final FieldModification[] modifications) {
        updateNames(id, Directory.PROFILES, oids, modifications);
    }

    private void updateNames(final Identifier id, final int kind, final int[] oids,
            final FieldModification[] modifications) {
        directory().checkManager(id);
        synchronized (directory()) {
            for (final FieldModification modification : modifications) {
                if (Field.NAME == modification.getField()) {
                    rename(kind, oids, (String) modification.getValue());
                }
            }
            directory().changed();
        }
    }

    /**
     * Puts the users (and those of the folders) in the groups (and those of the folders).
     */
    public void addUsers(final Identifier id, final int[] groupOids, final int[] userOids) {
        setMembers(id, groupOids, userOids, true);
    }

    public void removeUsers(final Identifier id, final int[] groupOids, final int[] userOids) {
        setMembers(id, groupOids, userOids, false);
    }

    private void setMembers(final Identifier id, final int[] groupOids, final int[] userOids, final boolean in) {
        directory().checkManager(id);
        synchronized (directory()) {
            for (final Group group : directory().expand(groupOids, Group.class)) {
                for (final User user : directory().expand(userOids, User.class)) {
                    if (in) {
                        group.members.add(Integer.valueOf(user.oid));
                    }
                    else {
                        group.members.remove(Integer.valueOf(user.oid));
                    }
                }
            }
            directory().changed();
        }
    }

    // ---- UsersProxy: grants ---------------------------------------------------------------------

    public void addUserGrants(final Identifier id, final int[] profileOids, final int[] userOids,
            final AccessLevel level) {
        final List grantees = new ArrayList();
        for (final User user : directory().expand(userOids, User.class)) {
            grantees.add(Integer.valueOf(user.oid));
        }
        setGrants(id, profileOids, grantees, level);
    }

    public void addGroupGrants(final Identifier id, final int[] profileOids, final int[] groupOids,
            final AccessLevel level) {
        final List grantees = new ArrayList();
        for (final Group group : directory().expand(groupOids, Group.class)) {
            grantees.add(Integer.valueOf(group.oid));
        }
        setGrants(id, profileOids, grantees, level);
    }

    /**
     * @param other 2 every user, 3 the owner, 4 the owner's groups
     */
    public void addOtherGrants(final Identifier id, final int[] profileOids, final int other,
            final AccessLevel level) {
        setGrants(id, profileOids, Arrays.asList(Integer.valueOf(-other)), level);
    }

    /**
     * Removes the grants of these ids (the oids of their users or groups, -2, -3, -4 for the others) from the
     * profiles.
     */
    public void removeGrants(final Identifier id, final int[] profileOids, final int[] grantOids) {
        setGrants(id, profileOids, Arrays.asList(Arrays.stream(grantOids).boxed().toArray()), null);
    }

    /**
     * Gives the grantees the level by the profiles (and those of the folders), or takes their grants back.
     */
    private void setGrants(final Identifier id, final int[] profileOids, final List grantees,
            final AccessLevel level) {
        directory().checkManager(id);
        synchronized (directory()) {
            for (final Profile profile : directory().expand(profileOids, Profile.class)) {
                for (final Object grantee : grantees) {
                    if (null == level) {
                        profile.grants.remove(grantee);
                    }
                    else {
                        profile.grants.put(grantee, level);
                    }
                }
            }
            directory().changed();
        }
    }

    // ---- RMIProxy: users ------------------------------------------------------------------------

    /**
     * @return the profiles that may be given to objects, "no profile" first
     */
    public InfoProfile[] getProfiles() {
        final InfoProfile[] profiles = getAllProfiles(session.getId(), Field.NAME, true);
        final InfoProfile[] all = new InfoProfile[profiles.length + 1];
        all[0] = NO_PROFILE;
        System.arraycopy(profiles, 0, all, 1, profiles.length);
        return all;
    }

    /**
     * @return the profiles the user gives by default to what he creates, by kind (Directory.KINDS)
     */
    public InfoProfile[] getDefaultProfiles() {
        final User user = caller(session.getId());
        final InfoProfile[] profiles = new InfoProfile[Directory.KINDS];
        for (int kind = 0; kind < profiles.length; kind++) {
            profiles[kind] = profile(user.profiles[kind]);
        }
        return profiles;
    }

    public AdminFolder getAdminByOid(final int oid) {
        final Node node = directory().node(oid);
        return null == node || !node.folder ? null : new AdminFolder(node.oid, node.name, node.kind);
    }

    /**
     * @return the profile and the owner of the first project, and whether all the projects have the same
     */
    public SelectionRights getSecurityInfo(final Project[] projects) {
        final int[] profiles = new int[projects.length];
        final int[] owners = new int[projects.length];
        for (int i = 0; i < projects.length; i++) {
            final ProjectStore project = (ProjectStore) Remotes.handler(projects[i]);
            synchronized (project) {
                profiles[i] = project.data.profile;
                owners[i] = project.data.owner;
            }
        }
        if (0 == projects.length) {
            return null;
        }
        final User owner = directory().user(owners[0]);
        return new SelectionRights(profile(profiles[0]), Arrays.stream(profiles).distinct().count() == 1,
                null == owner ? null : info(owner), Arrays.stream(owners).distinct().count() == 1);
    }

    public Field[] getUserFields() {
        return Directory.USER_FIELDS.clone();
    }

    public Field[] getProfileFields() {
        return new Field[] {Field.NAME};
    }

    // ---- infos ----------------------------------------------------------------------------------

    private static InfoUser info(final User user) {
        return new InfoUser(user.oid, user.oid, user.name, user.email);
    }

    private InfoGroup info(final Group group) {
        final List users = new ArrayList();
        for (final Object member : group.members) {
            users.add(info(directory().user(((Integer) member).intValue())));
        }
        return new InfoGroup(group.oid, group.name, (InfoUser[]) users.toArray(new InfoUser[users.size()]));
    }

    private static InfoProfile info(final Profile profile) {
        return new InfoProfile(profile.oid, profile.oid, profile.name);
    }

    /**
     * @return the profile of this id, "no profile" for -1 or a profile that is no more
     */
    private InfoProfile profile(final int id) {
        final Profile profile = directory().node(id, Profile.class);
        return null == profile ? NO_PROFILE : info(profile);
    }
}
