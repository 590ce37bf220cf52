package com.zalmelin.beans;

import com.zalmelin.beans.settings.GrantSettings;
import com.zalmelin.beans.settings.GroupSettings;
import com.zalmelin.beans.settings.ProfileSettings;
import com.zalmelin.beans.settings.UserSettings;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.fastxml.XmlWriter;
import com.zalmelin.info.InfoGroup;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;
import com.zalmelin.server.AllPermissions;
import com.zalmelin.server.Permission;
import com.zalmelin.server.Server;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.AdminFolderNode;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.Grant;
import com.zalmelin.struct.GrantItalic;
import com.zalmelin.struct.GroupItalic;
import com.zalmelin.struct.selection.SelectionUsers;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The administration of the users, groups and profiles as the Java plug-ins (<code>ApiActionManager</code>) and the
 * import and export of the users (<code>PanelAdmin</code>) use it. Each call goes through the session of the
 * client (<code>ClientUsersManager</code>, <code>RMICache</code>).
 * <p>
 * Objects are named by their oids. An error of the server (a name already used, no right) comes as an
 * <code>AdeException</code>.
 * <p>
 * The trees ({@link #getTreeProfiles()}, {@link #getTreeGroups()}, {@link #getTreeUsers(int)}) are XML texts that
 * <code>PanelAdmin</code> reads back when it imports a file of version ADE520:
 *
 * <pre>
 * &lt;treeProfiles&gt;
 *   &lt;folderProfile id name&gt; (folders and profiles) &lt;/folderProfile&gt;
 *   &lt;profile id name&gt; &lt;grant grantType="user|group|others|owner|ownerGroups" userId|groupId level/&gt; &lt;/profile&gt;
 * &lt;/treeProfiles&gt;
 * &lt;treeGroups&gt;
 *   &lt;folderGroup id name&gt; (folders and groups) &lt;/folderGroup&gt;
 *   &lt;group id name/&gt;
 * &lt;/treeGroups&gt;
 * &lt;treeUsers&gt;
 *   &lt;folderUser id name&gt; (folders and users) &lt;/folderUser&gt;
 *   &lt;user id name email profileCategory1 .. profileCategory8 profileActivities profileLinks profileConfig&gt;
 *     &lt;groups&gt; &lt;group id name/&gt; &lt;/groups&gt;
 *     &lt;permissions&gt; &lt;main&gt; &lt;permission name/&gt; &lt;/main&gt; &lt;/permissions&gt;
 *   &lt;/user&gt;
 * &lt;/treeUsers&gt;
 * </pre>
 *
 * The profiles of a user are oids of profiles (-1 for none), the level of a grant is the keyword of an
 * <code>AccessLevel</code> (<code>LevelRead</code> ...), the permissions are the global permissions of the user.
 */
public class AdeApi {

    /** Types of the folders of the administration tree. */
    private static final int USERS = 0;
    private static final int GROUPS = 1;
    private static final int PROFILES = 2;

    /** Types of the grants (<code>Grant.getType()</code>), indexed by type. */
    private static final String[] GRANT_TYPES = { "user", "group", "others", "owner", "ownerGroups" };

    private static final AccessLevel[] LEVELS = {
        AccessLevel.NONE, AccessLevel.READ, AccessLevel.WORKFLOW, AccessLevel.USE, AccessLevel.RW
    };

    /** The default profile fields of a user, in the order of the attributes of a user in the tree. */
    private static final Field[] PROFILE_FIELDS = {
        Field.PROFILE_CATEGORY1, Field.PROFILE_CATEGORY2, Field.PROFILE_CATEGORY3, Field.PROFILE_CATEGORY4,
        Field.PROFILE_CATEGORY5, Field.PROFILE_CATEGORY6, Field.PROFILE_CATEGORY7, Field.PROFILE_CATEGORY8,
        Field.PROFILE_ACTIVITIES, Field.PROFILE_LINKS, Field.PROFILE_CONFIG
    };

    private static final String[] PROFILE_ATTRIBUTES = {
        "profileCategory1", "profileCategory2", "profileCategory3", "profileCategory4", "profileCategory5",
        "profileCategory6", "profileCategory7", "profileCategory8", "profileActivities", "profileLinks",
        "profileConfig"
    };

    private String sessionId;

    private String identifier;

    private int projectId = -1;

    /** The action (menu item) that runs the plug-in. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The identifier of the session on the server (<code>RMIProxy.getIdentifier()</code>). */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /** The id of the project open, -1 if none. */
    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    // ------------------------------------------------------------------ creations

    /**
     * Creates a user with its e-mail and default profiles, and puts it in its group.
     *
     * @return its oid
     */
    public int createUser(UserSettings settings) throws RemoteException {
        try {
            final int oid = getManager().createUser(settings.getName(), settings.getFolderId()).getOid();

            final List<FieldModification> modifications = new ArrayList<FieldModification>();
            if (null != settings.getEmail()) {
                modifications.add(new FieldModification(Field.EMAIL, settings.getEmail()));
            }
            final int[] profiles = getProfiles(settings);
            Map<Integer, Integer> profileIds = null;
            for (int i = 0; i < profiles.length; i++) {
                if (-1 != profiles[i]) {
                    if (null == profileIds) {
                        profileIds = getProfileIds();
                    }
                    final Integer profileId = profileIds.get(Integer.valueOf(profiles[i]));
                    if (null == profileId) {
                        throw new AdeException("Unknown profile " + profiles[i]);
                    }
                    modifications.add(new FieldModification(PROFILE_FIELDS[i], profileId));
                }
            }
            if (!modifications.isEmpty()) {
                getManager().updateUsers(new int[] { oid },
                        modifications.toArray(new FieldModification[modifications.size()]), true);
            }

            if (-1 != settings.getGroupId()) {
                addUserGroup(oid, settings.getGroupId());
            }
            return oid;
        }
        catch (SQLException e) {
            throw new AdeException(e.getMessage());
        }
        catch (ConflictException e) {
            throw new AdeException(e.getMessage());
        }
    }

    /**
     * @return its oid
     */
    public int createGroup(GroupSettings settings) throws RemoteException {
        try {
            return getManager().createGroup(settings.getName(), settings.getFolderId()).getOid();
        }
        catch (SQLException e) {
            throw new AdeException(e.getMessage());
        }
    }

    /**
     * Creates a profile with the rights of the settings.
     *
     * @return its oid
     */
    public int createProfile(ProfileSettings settings) throws RemoteException {
        final int oid;
        try {
            oid = getManager().createProfile(settings.getName(), settings.getFolderId()).getOid();
        }
        catch (SQLException e) {
            throw new AdeException(e.getMessage());
        }
        for (GrantSettings grant : settings.getGrants()) {
            addGrantProfile(oid, grant);
        }
        return oid;
    }

    /**
     * @param father the folder to create it in, -1 for the root folder of the users
     * @return the oid of the folder
     */
    public int createFolderUser(String name, int father) throws RemoteException {
        try {
            return getManager().createFolderUser(name, father).getOid();
        }
        catch (SQLException e) {
            throw new AdeException(e.getMessage());
        }
    }

    /**
     * @param father the folder to create it in, -1 for the root folder of the groups
     * @return the oid of the folder
     */
    public int createFolderGroup(String name, int father) throws RemoteException {
        try {
            return getManager().createFolderGroup(name, father).getOid();
        }
        catch (SQLException e) {
            throw new AdeException(e.getMessage());
        }
    }

    /**
     * @param father the folder to create it in, -1 for the root folder of the profiles
     * @return the oid of the folder
     */
    public int createFolderProfile(String name, int father) throws RemoteException {
        try {
            return getManager().createFolderProfile(name, father).getOid();
        }
        catch (SQLException e) {
            throw new AdeException(e.getMessage());
        }
    }

    // ------------------------------------------------------------------ changes

    /** Puts the user in the group. */
    public void addUserGroup(int userOid, int groupOid) throws RemoteException {
        try {
            getManager().addUsers(new int[] { groupOid }, new int[] { userOid });
        }
        catch (SQLException e) {
            throw new AdeException(e.getMessage());
        }
    }

    /** Gives a right by the profile. */
    public void addGrantProfile(int profileOid, GrantSettings grant) throws RemoteException {
        final int[] profiles = { profileOid };
        final AccessLevel level = getLevel(grant.getLevel());
        final String type = grant.getGrantType();
        try {
            if ("user".equalsIgnoreCase(type)) {
                getManager().addUserGrants(profiles, new int[] { grant.getId() }, level);
            } else if ("group".equalsIgnoreCase(type)) {
                getManager().addGroupGrants(profiles, new int[] { grant.getId() }, level);
            } else if ("others".equalsIgnoreCase(type)) {
                getManager().addOtherGrants(profiles, 2, level);
            } else if ("owner".equalsIgnoreCase(type)) {
                getManager().addOtherGrants(profiles, 3, level);
            } else if ("ownerGroups".equalsIgnoreCase(type)) {
                getManager().addOtherGrants(profiles, 4, level);
            } else {
                throw new AdeException("Unknown grant type " + type);
            }
        }
        catch (SQLException e) {
            throw new AdeException(e.getMessage());
        }
    }

    /** Gives the user the global permission of this name. */
    public void setGlobalPermission(int userOid, String permissionName) throws RemoteException {
        final Permission permission = Permission.get(permissionName);
        if (null == permission) {
            throw new AdeException("Unknown permission " + permissionName);
        }
        final Server server = getServer();
        final AllPermissions permissions = server.getAllPermissions();
        permissions.addPermission(permission, userOid);
        try {
            server.setAllPermissions(TransactionManager.getInstance().getId(), permissions);
        }
        catch (SQLException e) {
            throw new AdeException(e.getMessage());
        }
    }

    // ------------------------------------------------------------------ lists

    /**
     * @param detail 1: the oid and the name of each user; 2 or more: also its e-mail
     * @return <code>&lt;users&gt;</code> holding a <code>&lt;user id name [email]/&gt;</code> for each user
     */
    public Element getUsers(int detail) throws RemoteException {
        final Element users = new Element("users");
        final InfoUser[] all = getManager().getAllUsers(Field.NAME, true);
        for (int i = 0; i < all.length; i++) {
            final Element user = createElement("user", all[i].getOid(), all[i].getName());
            if (detail >= 2) {
                user.addAttribute("email", valueOf(all[i].getEmail()));
            }
            users.addContent(user);
        }
        return users;
    }

    /**
     * @return <code>&lt;groups&gt;</code> holding a <code>&lt;group id name/&gt;</code> for each group
     */
    public Element getGroups() throws RemoteException {
        final Element groups = new Element("groups");
        final InfoGroup[] all = getManager().getAllGroups(Field.NAME, true);
        for (int i = 0; i < all.length; i++) {
            groups.addContent(createElement("group", all[i].getOid(), all[i].toString()));
        }
        return groups;
    }

    /**
     * @return <code>&lt;profiles&gt;</code> holding a <code>&lt;profile id name/&gt;</code> for each profile
     */
    public Element getProfiles() throws RemoteException {
        final Element profiles = new Element("profiles");
        final InfoProfile[] all = getManager().getAllProfiles(Field.NAME, true);
        for (int i = 0; i < all.length; i++) {
            profiles.addContent(createElement("profile", all[i].getOid(), all[i].getName()));
        }
        return profiles;
    }

    // ------------------------------------------------------------------ trees

    /** The profiles, their folders and their rights (see the class comment). */
    public String getTreeProfiles() throws RemoteException {
        final StringBuffer xml = new StringBuffer("<treeProfiles>");
        final Map<String, Integer> users = getUserOids();
        final Map<String, Integer> groups = getGroupOids();
        final AdminFolderNode root = findFolder(getAdminsTree(), PROFILES, -1);
        if (null != root) {
            appendProfiles(xml, root, users, groups);
        }
        return xml.append("</treeProfiles>").toString();
    }

    /** The groups and their folders (see the class comment). */
    public String getTreeGroups() throws RemoteException {
        final StringBuffer xml = new StringBuffer("<treeGroups>");
        final AdminFolderNode root = findFolder(getAdminsTree(), GROUPS, -1);
        if (null != root) {
            appendGroups(xml, root);
        }
        return xml.append("</treeGroups>").toString();
    }

    /**
     * The users and their folders, with their groups and global permissions (see the class comment).
     *
     * @param folderOid the folder whose content is given, 0 (or less) for the root folder of the users
     */
    public String getTreeUsers(int folderOid) throws RemoteException {
        final StringBuffer xml = new StringBuffer("<treeUsers>");
        final AdminFolderNode root = findFolder(getAdminsTree(), USERS, folderOid);
        if (null != root) {
            appendUsers(xml, root, getServer().getAllPermissions());
        }
        return xml.append("</treeUsers>").toString();
    }

    private void appendProfiles(StringBuffer xml, AdminFolderNode folder, Map<String, Integer> users,
            Map<String, Integer> groups) throws RemoteException {
        for (int i = 0; i < folder.getChildCount(); i++) {
            final AdminFolderNode child = folder.getChild(i);
            if (PROFILES == child.getType()) {
                appendStart(xml, "folderProfile", child.getOid(), getName(child.getOid()));
                xml.append('>');
                appendProfiles(xml, child, users, groups);
                xml.append("</folderProfile>");
            }
        }
        for (int i = 0; i < folder.getAdminCount(); i++) {
            final int oid = folder.getAdminOid(i);
            appendStart(xml, "profile", oid, getName(oid));
            xml.append('>');
            final GrantItalic[] grants = getManager().getSelectionProfiles(new int[] { oid }).getGrants();
            for (int j = 0; j < grants.length; j++) {
                final Grant grant = grants[j].getGrant();
                xml.append("<grant");
                appendAttribute(xml, "grantType", GRANT_TYPES[grant.getType()]);
                if (0 == grant.getType()) {
                    appendAttribute(xml, "userId", String.valueOf(oidOf(users, grant.getName())));
                } else if (1 == grant.getType()) {
                    appendAttribute(xml, "groupId", String.valueOf(oidOf(groups, grant.getName())));
                }
                appendAttribute(xml, "level", grant.getLevel().getKeyword());
                xml.append("/>");
            }
            xml.append("</profile>");
        }
    }

    private void appendGroups(StringBuffer xml, AdminFolderNode folder) throws RemoteException {
        for (int i = 0; i < folder.getChildCount(); i++) {
            final AdminFolderNode child = folder.getChild(i);
            if (GROUPS == child.getType()) {
                appendStart(xml, "folderGroup", child.getOid(), getName(child.getOid()));
                xml.append('>');
                appendGroups(xml, child);
                xml.append("</folderGroup>");
            }
        }
        for (int i = 0; i < folder.getAdminCount(); i++) {
            final int oid = folder.getAdminOid(i);
            appendStart(xml, "group", oid, getName(oid));
            xml.append("/>");
        }
    }

    private void appendUsers(StringBuffer xml, AdminFolderNode folder, AllPermissions permissions)
            throws RemoteException {
        for (int i = 0; i < folder.getChildCount(); i++) {
            final AdminFolderNode child = folder.getChild(i);
            if (USERS == child.getType()) {
                appendStart(xml, "folderUser", child.getOid(), getName(child.getOid()));
                xml.append('>');
                appendUsers(xml, child, permissions);
                xml.append("</folderUser>");
            }
        }
        for (int i = 0; i < folder.getAdminCount(); i++) {
            final int oid = folder.getAdminOid(i);
            final SelectionUsers user = getManager().getSelectionUsers(new int[] { oid });
            appendStart(xml, "user", oid, user.getName());
            appendAttribute(xml, "email", valueOf(user.getEmail()));
            final InfoProfile[] profiles = {
                user.getProfileCategory1(), user.getProfileCategory2(), user.getProfileCategory3(),
                user.getProfileCategory4(), user.getProfileCategory5(), user.getProfileCategory6(),
                user.getProfileCategory7(), user.getProfileCategory8(), user.getProfileActivities(),
                user.getProfileLinks(), user.getProfileConfig()
            };
            for (int j = 0; j < profiles.length; j++) {
                appendAttribute(xml, PROFILE_ATTRIBUTES[j], String.valueOf(null == profiles[j] ? -1 : profiles[j].getOid()));
            }
            xml.append("><groups>");
            final GroupItalic[] groups = user.getGroups();
            for (int j = 0; null != groups && j < groups.length; j++) {
                if (groups[j].isSelected()) {
                    appendStart(xml, "group", groups[j].getOid(), groups[j].getName());
                    xml.append("/>");
                }
            }
            xml.append("</groups><permissions><main>");
            final Permission[] granted = permissions.getPermissions(oid);
            for (int j = 0; j < granted.length; j++) {
                xml.append("<permission");
                appendAttribute(xml, "name", granted[j].toString());
                xml.append("/>");
            }
            xml.append("</main></permissions></user>");
        }
    }

    /**
     * @return the folder of this oid, or if <code>oid</code> is 0 or less the first folder of this type met
     *         going down from the root (the root folder of the users, groups or profiles); null if none
     */
    private static AdminFolderNode findFolder(AdminFolderNode root, int type, int oid) {
        final List<AdminFolderNode> queue = new ArrayList<AdminFolderNode>();
        queue.add(root);
        for (int i = 0; i < queue.size(); i++) {
            final AdminFolderNode node = queue.get(i);
            if ((oid > 0) ? (oid == node.getOid()) : (type == node.getType())) {
                return node;
            }
            for (int j = 0; j < node.getChildCount(); j++) {
                queue.add(node.getChild(j));
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static ClientUsersManager getManager() {
        return ClientUsersManager.getInstance();
    }

    private static Server getServer() throws RemoteException {
        return RMICache.getInstance().getProxy().getServer();
    }

    private static AdminFolderNode getAdminsTree() throws RemoteException {
        return getManager().getAdminsTree(Field.NAME, true);
    }

    private static String getName(int oid) throws RemoteException {
        return getManager().getField(oid, Field.NAME).toString();
    }

    private static int[] getProfiles(UserSettings settings) {
        final int[] profiles = new int[PROFILE_FIELDS.length];
        for (int i = 0; i < 8; i++) {
            profiles[i] = settings.getProfileCategory(i + 1);
        }
        profiles[8] = settings.getProfileActivities();
        profiles[9] = settings.getProfileLinks();
        profiles[10] = settings.getProfileConfig();
        return profiles;
    }

    /** The id of each profile (what the default profiles of a user hold), by oid. */
    private static Map<Integer, Integer> getProfileIds() throws RemoteException {
        final Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
        final InfoProfile[] all = getManager().getAllProfiles(Field.NAME, true);
        for (int i = 0; i < all.length; i++) {
            ids.put(Integer.valueOf(all[i].getOid()), Integer.valueOf(all[i].getId()));
        }
        return ids;
    }

    private static Map<String, Integer> getUserOids() throws RemoteException {
        final Map<String, Integer> oids = new HashMap<String, Integer>();
        final InfoUser[] all = getManager().getAllUsers(Field.NAME, true);
        for (int i = 0; i < all.length; i++) {
            oids.put(all[i].getName(), Integer.valueOf(all[i].getOid()));
        }
        return oids;
    }

    private static Map<String, Integer> getGroupOids() throws RemoteException {
        final Map<String, Integer> oids = new HashMap<String, Integer>();
        final InfoGroup[] all = getManager().getAllGroups(Field.NAME, true);
        for (int i = 0; i < all.length; i++) {
            oids.put(all[i].toString(), Integer.valueOf(all[i].getOid()));
        }
        return oids;
    }

    private static int oidOf(Map<String, Integer> oids, String name) {
        final Integer oid = oids.get(name);
        return (null == oid) ? -1 : oid.intValue();
    }

    private static AccessLevel getLevel(String keyword) {
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].getKeyword().equalsIgnoreCase(keyword)) {
                return LEVELS[i];
            }
        }
        throw new AdeException("Unknown level " + keyword);
    }

    private static Element createElement(String name, int oid, String text) {
        final Element element = new Element(name);
        element.addAttribute("id", String.valueOf(oid));
        element.addAttribute("name", valueOf(text));
        return element;
    }

    private static String valueOf(String text) {
        return (null == text) ? "" : text;
    }

    private static void appendStart(StringBuffer xml, String element, int oid, String name) {
        xml.append('<').append(element);
        appendAttribute(xml, "id", String.valueOf(oid));
        appendAttribute(xml, "name", name);
    }

    private static void appendAttribute(StringBuffer xml, String name, String value) {
        xml.append(' ').append(name).append("=\"").append(XmlWriter.escape(valueOf(value))).append('"');
    }
}
