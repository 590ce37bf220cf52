/*
 * Stand-in for the ADE timetabling server: a small in-memory replacement the client is run and tested against
 * (see README). Not the product's server. It holds no licence: it grants no module, and every connection is a
 * demo whose days are over.
 */
package com.zalmelin.standin;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.InvalidLogin;
import com.zalmelin.info.InfoConnection;
import com.zalmelin.info.InfoProject;
import com.zalmelin.misc.Util;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Notifiable;
import com.zalmelin.server.Permission;
import com.zalmelin.server.Server;
import com.zalmelin.spy.Control;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.PropertiesManager;
import com.zalmelin.workflow.WorkflowCenter;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * The server: its sessions, its users and its projects, all in memory. Started with
 * <tt>java -cp ade-client.jar com.zalmelin.standin.StandInServer -port 1099</tt>, it binds itself in an RMI registry
 * on 127.0.0.1 under {@link ConfigManager#SERVER_NAME}.
 */
public final class StandInServer implements Remotes.Parts {

    /** the version the client checks */
    public static final String VERSION_ID = "6.6.2hb";

    private final KeyPair keys;

    private final Set modules = new LinkedHashSet();

    private final Map serverProperties = new HashMap();

    private final Directory directory = new Directory(this);

    private final ProjectFiles files = new ProjectFiles(this);

    private final ServerLog log = new ServerLog(this);

    private final Map sessions = new HashMap();

    private final Map projects = new TreeMap();

    private final PropertiesStore properties = new PropertiesStore();

    private final Workflow workflow = new Workflow();

    private int lastSession;

    private int lastProject;

    private Registry registry;

    private Control spy;

    /** the folder mail is written to (see Mail), null for no mail */
    private File mailFolder;

    public StandInServer() throws GeneralSecurityException {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // projects are kept (in memory) apart from the ones loaded for work, as a database would keep them
        serverProperties.put("USEDATABASE", "true");
        serverProperties.put("VERSION", VERSION_ID);
        // the shortest password a user may choose (Directory)
        serverProperties.put("PASSWORD_MIN_LENGTH", "6");
    }

    /**
     * Options: <tt>-port N</tt> (1099 by default), <tt>-backups FOLDER</tt> (the folder of the project backups),
     * <tt>-webserver URL</tt> (the web server of the custom web actions), <tt>-directory FOLDER</tt> (the files of the
     * directory and of the PAC list), <tt>-mail FOLDER</tt> (the folder the mail is written to, see Mail; no mail
     * without it).
     */
    public static void main(final String[] args) throws Exception {
        final Map options = new HashMap();
        Util.parseCommandLine(args, options);
        final int port = Integer.parseInt((String) options.getOrDefault("port", "1099"));
        final StandInServer server = new StandInServer();
        if (options.containsKey("backups")) {
            server.setBackups(new File((String) options.get("backups")));
        }
        server.setWebServer((String) options.get("webserver"));
        if (options.containsKey("directory")) {
            server.directory.setFolder(new File((String) options.get("directory")));
        }
        if (options.containsKey("mail")) {
            server.setMailFolder(new File((String) options.get("mail")));
        }
        server.start(port);
        server.log.exitOnShutdown();
        System.out.println("ADE server stand-in ready on 127.0.0.1:" + port);
    }

    /**
     * Creates the registry on 127.0.0.1 at the port and binds the server in it.
     */
    public synchronized void start(final int port) throws RemoteException {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        registry = LocateRegistry.createRegistry(port, null, Remotes.LOOPBACK);
        registry.rebind(ConfigManager.SERVER_NAME, Remotes.export(this, Server.class));
    }

    /**
     * Grants a module of the licence. The stand-in holds no licence: only a test's own call grants one.
     */
    public synchronized void grantModule(final String module) {
        modules.add(module);
    }

    /**
     * Takes back a module a test granted.
     */
    public synchronized void revokeModule(final String module) {
        modules.remove(module);
    }

    /**
     * Sets the address the relative URLs of the custom web actions start with (start option <tt>-webserver</tt>;
     * null: none): the server property WEB_SERVER.
     */
    public synchronized void setWebServer(final String url) {
        if (null == url) {
            serverProperties.remove("WEB_SERVER");
        }
        else {
            serverProperties.put("WEB_SERVER", url);
        }
    }

    /**
     * Sets the folder of the project backups (start option <tt>-backups</tt>): each file there is a backup.
     */
    public void setBackups(final File folder) {
        files.setBackups(folder);
    }

    /**
     * Sets the folder mail is written to (start option <tt>-mail</tt>), null for no mail.
     */
    public synchronized void setMailFolder(final File folder) {
        mailFolder = folder;
    }

    /**
     * Writes a line of the server's log (see ServerLog).
     */
    void log(final com.zalmelin.log.LogMode level, final String line) {
        log.log(level, line);
    }

    synchronized File mailFolder() {
        return mailFolder;
    }

    synchronized boolean hasMail() {
        return null != mailFolder;
    }

    /**
     * Writes a message to the mail folder (see Mail).
     */
    public void sendMail(final String fromName, final String toAddress, final String subject, final String body) {
        Mail.write(mailFolder(), fromName, new String[] {toAddress}, null, subject, body);
    }

    public Object[] parts() {
        return new Object[] {directory, files, log};
    }

    Directory directory() {
        return directory;
    }

    PropertiesStore properties() {
        return properties;
    }

    // ---- Server: the server ---------------------------------------------------------------------

    public String getVersionId() {
        return VERSION_ID;
    }

    public String getVersion() {
        return "ADE server stand-in " + VERSION_ID;
    }

    public synchronized String[] getModules() {
        return (String[]) modules.toArray(new String[modules.size()]);
    }

    public synchronized Map getServerProperties() {
        return new HashMap(serverProperties);
    }

    public byte[] getPublicKey() {
        return keys.getPublic().getEncoded();
    }

    // ---- Server: sessions -----------------------------------------------------------------------

    public synchronized InfoConnection logOn(final Notifiable callback, final String userName,
            final byte[] encryptedPassword, final String domain, final InetAddress host) {
        final User user = login(userName, encryptedPassword);
        final Identifier id = new Identifier(++lastSession, user.getOid(), user.getName(), user.isRoot());
        final Session session = new Session(this, id, callback, host);
        sessions.put(id, session);
        log.log(com.zalmelin.log.LogMode.INFO, user.getName() + " connected from " + host);
        if (null != spy) {
            try {
                spy.connect(user.getName(), user.getOid(), host);
            }
            catch (RemoteException e) {
                spy = null;
            }
        }
        return new InfoConnection(id, session.getRemote(), Remotes.export(properties, PropertiesManager.class),
                Directory.manager(user), user.isRoot(), true, -1, countConnected(user), false, hasMail());
    }

    public synchronized void logOff(final Identifier id) {
        final Session session = (Session) sessions.remove(id);
        if (null != session) {
            Remotes.unexport(session);
            log.log(com.zalmelin.log.LogMode.INFO, id.getUserName() + " disconnected");
            if (null != spy) {
                try {
                    spy.disconnect(id.getUserId());
                }
                catch (RemoteException e) {
                    spy = null;
                }
            }
        }
    }

    /**
     * @return the identifier of a connection with no client callback (the spy's)
     */
    public synchronized Identifier createId(final String userName, final byte[] encryptedPassword) {
        final User user = login(userName, encryptedPassword);
        final Identifier id = new Identifier(++lastSession, user.getOid(), user.getName(), user.isRoot());
        sessions.put(id, new Session(this, id, null, null));
        return id;
    }

    /**
     * Registers the spy of a root user: it is told of the connections open, then of each connection and log-off.
     */
    public synchronized void register(final Identifier id, final Control control) throws RemoteException {
        checkRoot(id);
        spy = control;
        for (final Object each : sessions.values()) {
            final Session session = (Session) each;
            if (null != session.getHost()) {
                control.connect(session.getId().getUserName(), session.getId().getUserId(), session.getHost());
            }
        }
    }

    public synchronized void unregister() {
        spy = null;
    }

    synchronized Control spy() {
        return spy;
    }

    synchronized Registry registry() {
        return registry;
    }

    private User login(final String userName, final byte[] encryptedPassword) {
        final User user = directory.user(userName);
        if (null == user || null == encryptedPassword || !user.getPassword().equals(decrypt(encryptedPassword))
                || !Directory.valid(user, new java.util.Date())) {
            throw new InvalidLogin();
        }
        return user;
    }

    public synchronized boolean ping(final Identifier id) {
        return sessions.containsKey(id);
    }

    /**
     * Ends the connections of a user, but the one asking; with notify, their clients are told to log off.
     */
    public void kickUser(final Identifier id, final int oid, final boolean notify) {
        final List kicked = new ArrayList();
        synchronized (this) {
            checkRoot(id);
            log.log(com.zalmelin.log.LogMode.INFO, id.getUserName() + " kicks the user " + oid);
            for (final Object each : getSessions()) {
                final Session session = (Session) each;
                if (session.getId().getUserId() == oid && !session.getId().equals(id)) {
                    logOff(session.getId());
                    kicked.add(session);
                }
            }
        }
        for (final Object each : kicked) {
            if (notify && null != ((Session) each).getCallback()) {
                try {
                    ((Session) each).getCallback().kick();
                }
                catch (RemoteException e) {
                    // the client is gone already
                }
            }
        }
    }

    /**
     * Shows a message on every connected client.
     */
    public void sendServiceMessage(final Identifier id, final String message) {
        checkRoot(id);
        log.log(com.zalmelin.log.LogMode.INFO, id.getUserName() + " tells every client: " + message);
        for (final Object each : getSessions()) {
            if (null == ((Session) each).getCallback()) {
                continue;
            }
            try {
                ((Session) each).getCallback().showMessage(message);
            }
            catch (RemoteException e) {
                // the client is gone: its pinger ends the session
            }
        }
    }

    void checkRoot(final Identifier id) {
        if (!session(id).getUser().isRoot()) {
            throw new com.zalmelin.errors.PermissionException("MsgNoPermission", "", null, new Permission[0]);
        }
    }

    private int countConnected(final User user) {
        int n = 0;
        for (final Object id : sessions.keySet()) {
            if (((Identifier) id).getUserId() == user.getOid()) {
                n++;
            }
        }
        return n;
    }

    /**
     * @return the password, decrypted with the server's private key
     */
    String decrypt(final byte[] encryptedPassword) {
        try {
            final Cipher cipher = Cipher.getInstance(EncryptedPassword.TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(encryptedPassword), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException e) {
            throw new InvalidLogin();
        }
    }

    /**
     * @return the session of the identifier; an identifier the server does not know is refused
     */
    synchronized Session session(final Identifier id) {
        final Session session = (Session) sessions.get(id);
        if (null == session) {
            throw new InvalidLogin();
        }
        return session;
    }

    synchronized Collection getSessions() {
        return new ArrayList(sessions.values());
    }

    // ---- Server: projects -----------------------------------------------------------------------

    public synchronized InfoProject[] getProjectInfo(final Identifier id, final boolean refresh, final boolean all) {
        final Session session = session(id);
        final List infos = new ArrayList();
        for (final Object each : projects.values()) {
            final ProjectStore project = (ProjectStore) each;
            final boolean access = project.hasAccess(id, Permission.PROJECTS_CREATE_ACTIVITY);
            final boolean create = hasGlobalAccess(session, Permission.GLOBAL_CREATE_PROJECT);
            final boolean owner = session.getUser().isRoot() || project.getOwner() == id.getUserId();
            infos.add(new InfoProject(project.getRemote(), project.getId(), project.getName(), project.getVersion(),
                    countConnected(project), project.isLoaded(), directory.profileName(project.data.profile),
                    userName(project.getOwner()), project.getUid(), access, access, owner, owner,
                    owner || Directory.manager(session.getUser()), create));
        }
        return (InfoProject[]) infos.toArray(new InfoProject[infos.size()]);
    }

    private int countConnected(final ProjectStore project) {
        int n = 0;
        for (final Object each : sessions.values()) {
            if (((Session) each).getProject() == project) {
                n++;
            }
        }
        return n;
    }

    public synchronized Project getProject(final Identifier id, final int projectId, final boolean load) {
        final ProjectStore project = project(projectId);
        session(id).setProject(project);
        project.setLoaded(true);
        log.log(com.zalmelin.log.LogMode.DEBUG, id.getUserName() + " opened the project " + projectId);
        return project.getRemote();
    }

    public synchronized boolean isProjectExists(final int projectId) {
        return projects.containsKey(Integer.valueOf(projectId));
    }

    public synchronized int createProject(final Identifier id, final String name, final Locale locale) {
        checkGlobalAccess(id, Permission.GLOBAL_CREATE_PROJECT);
        return addProject(new ProjectData(name, id.getUserId()), id);
    }

    public synchronized int copyProject(final Identifier id, final int projectId) {
        checkGlobalAccess(id, Permission.GLOBAL_CREATE_PROJECT);
        return addProject(project(projectId).copyData(), id);
    }

    /**
     * Adds a project of this data (new, copied or read from a file), owned by the user, under a new id and uid.
     *
     * @return its id
     */
    synchronized int addProject(final ProjectData data, final Identifier id) {
        data.owner = id.getUserId();
        data.uid = Long.toHexString(System.nanoTime());
        final ProjectStore project = new ProjectStore(this, ++lastProject, data);
        projects.put(Integer.valueOf(project.getId()), project);
        return project.getId();
    }

    public synchronized void deleteProject(final Identifier id, final int projectId) {
        final ProjectStore project = project(projectId);
        if (!session(id).getUser().isRoot() && project.getOwner() != id.getUserId()) {
            throw new com.zalmelin.errors.PermissionException("MsgNoPermission", project.getName(), null, null);
        }
        projects.remove(Integer.valueOf(projectId));
        for (final Object each : sessions.values()) {
            if (((Session) each).getProject() == project) {
                ((Session) each).setProject(null);
            }
        }
        project.delete();
    }

    synchronized ProjectStore project(final int projectId) {
        final ProjectStore project = (ProjectStore) projects.get(Integer.valueOf(projectId));
        if (null == project) {
            throw new IllegalArgumentException("No project " + projectId);
        }
        return project;
    }

    public WorkflowCenter getWorkflowCenter() {
        return Remotes.export(workflow, WorkflowCenter.class);
    }

    // ---- rights ---------------------------------------------------------------------------------

    static boolean isGlobal(final Permission permission) {
        return java.util.Arrays.asList(Permission.getGlobalPermissions()).contains(permission);
    }

    boolean hasGlobalAccess(final Session session, final Permission permission) {
        return session.getUser().isRoot() || session.getUser().hasPermission(permission);
    }

    void checkGlobalAccess(final Identifier id, final Permission permission) {
        if (!hasGlobalAccess(session(id), permission)) {
            throw new com.zalmelin.errors.PermissionException("MsgNoPermission", "", permission,
                    new Permission[] {permission});
        }
    }

    String userName(final int oid) {
        return directory.userName(oid);
    }

    User user(final String name) {
        return directory.user(name);
    }
}
