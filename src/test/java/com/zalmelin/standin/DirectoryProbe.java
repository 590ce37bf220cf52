package com.zalmelin.standin;

import com.zalmelin.standin.Directory.Group;
import com.zalmelin.standin.Directory.Node;
import com.zalmelin.standin.Directory.Profile;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.Field;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * What the tests read in the server stand-in's store of users, groups and profiles, and of projects.
 */
public final class DirectoryProbe {

    /**
     * Copied from Directory so that tests in other packages name the kinds through this class.
     */
    public static final int USERS = Directory.USERS;
    public static final int GROUPS = Directory.GROUPS;
    public static final int PROFILES = Directory.PROFILES;
    public static final int ACTIVITIES = Directory.ACTIVITIES;

    /**
     * Only static helpers, so no instances.
     */
    private DirectoryProbe() {
    }

    /**
     * @return the oid of the user, group, profile or folder of this name, -1 if none
     */
    public static int oid(final StandInServer server, final String name) {
        final Node node = node(server, name);
        return null == node ? -1 : node.oid;
    }

    /**
     * @return the name of the folder that holds the object of this name
     */
    public static String folder(final StandInServer server, final String name) {
        // An unknown name makes node return null, so this throws NullPointerException rather than
        // returning null.
        return server.directory().node(node(server, name).father).name;
    }

    /**
     * @return whether the object of this name is a folder
     */
    public static boolean isFolder(final StandInServer server, final String name) {
        // Throws NullPointerException for an unknown name, as folder does.
        return node(server, name).folder;
    }

    public static int rootFolder(final StandInServer server, final int kind) {
        return server.directory().root(kind);
    }

    /**
     * @return the names of the groups of the user
     */
    public static TreeSet<String> groups(final StandInServer server, final String user) {
        final TreeSet<String> names = new TreeSet<String>();
        for (final Group group : server.directory().nodes(Group.class)) {
            // The user's oid is looked up again for each group.
            if (group.members.contains(Integer.valueOf(oid(server, user)))) {
                names.add(group.name);
            }
        }
        return names;
    }

    /**
     * @return the names of the global permissions of the user
     */
    public static TreeSet<String> permissions(final StandInServer server, final String user) {
        final TreeSet<String> names = new TreeSet<String>();
        for (final Object permission : server.directory().user(user).permissions) {
            names.add(permission.toString());
        }
        return names;
    }

    /**
     * @return the level keyword of each grant of the profile, by the name of its user or group, or by "others",
     *         "owner", "ownerGroups"
     */
    public static TreeMap<String, String> grants(final StandInServer server, final String profile) {
        final TreeMap<String, String> grants = new TreeMap<String, String>();
        for (final Object each : ((Profile) node(server, profile)).grants.entrySet()) {
            final int key = ((Integer) ((Map.Entry) each).getKey()).intValue();
            // OTHERS, OWNER and OWNER_GROUPS are named by keyword; any other key is the oid of a
            // user or group.
            final String name = Directory.OTHERS == key ? "others" : Directory.OWNER == key ? "owner"
                    : Directory.OWNER_GROUPS == key ? "ownerGroups" : server.directory().node(key).name;
            grants.put(name, ((AccessLevel) ((Map.Entry) each).getValue()).getKeyword());
        }
        return grants;
    }

    /**
     * @param kind 0 configurations, 1 to 8 the categories, 9 activities, 10 links
     * @return the name of the user's default profile of the kind, null if none
     */
    public static String defaultProfile(final StandInServer server, final String user, final int kind) {
        // The user's profiles are indexed by kind, and a missing node means no default profile.
        final Node profile = server.directory().node(server.directory().user(user).profiles[kind]);
        return null == profile ? null : profile.name;
    }

    public static String password(final StandInServer server, final String user) {
        return server.directory().user(user).getPassword();
    }

    /**
     * @return "e-mail active start-date end-date" of the user
     */
    public static String describe(final StandInServer server, final String user) {
        final User found = server.directory().user(user);
        // Fields are joined with single spaces, and a null field prints as "null".
        return found.email + " " + found.active + " " + found.startDate + " " + found.endDate;
    }

    public static void setDirectoryFolder(final StandInServer server, final File folder) {
        server.directory().setFolder(folder);
    }

    /**
     * @return the name of the profile of the project, null if none
     */
    public static String projectProfile(final StandInServer server, final int project) {
        final Node profile = server.directory().node(server.project(project).data.profile);
        return null == profile ? null : profile.name;
    }

    public static String projectOwner(final StandInServer server, final int project) {
        return server.userName(server.project(project).data.owner);
    }

    /**
     * @return the names of the permissions the user has on the project
     */
    public static TreeSet<String> projectPermissions(final StandInServer server, final int project,
            final String user) {
        final TreeSet<String> names = new TreeSet<String>();
        // A user without an entry on the project gets an empty set.
        final Object granted = server.project(project).data.permissions.get(Integer.valueOf(oid(server, user)));
        if (null != granted) {
            for (final Object permission : (Iterable) granted) {
                names.add(permission.toString());
            }
        }
        return names;
    }

    /**
     * @return "category name code e-mail profile" of each resource of the project
     */
    public static List<String> resources(final StandInServer server, final int project) {
        final List<String> resources = new ArrayList<String>();
        for (final Resource resource : server.project(project).data.items(Resource.class)) {
            final Node profile = server.directory().node(resource.profile);
            resources.add(resource.category + " " + resource.name() + " " + resource.get(Field.CODE_RESOURCE) + " "
                    + resource.get(Field.EMAIL) + " " + (null == profile ? null : profile.name));
        }
        return resources;
    }

    /**
     * A linear search over every node, users, groups, profiles and folders alike. The first node
     * with the name wins, so a name shared by two kinds gives whichever comes first.
     */
    private static Node node(final StandInServer server, final String name) {
        for (final Node node : server.directory().nodes(Node.class)) {
            if (node.name.equals(name)) {
                return node;
            }
        }
        return null;
    }
}
