/*
 * Runs the main window of a scheduling desktop client that talks to a remote server over RMI, and
 * drives login, project loading and logoff. main sets up logging and the server location, runs a
 * startup script, then builds the window on the event dispatch thread; the constructor connects to
 * the server before building the menu, desktop and toolbar. getId logs on lazily and starts a
 * pinger thread. open and chooseProject load a project and start a workflow thread. The menu and
 * toolbar are then shown or hidden from XML permission lists. logoff undoes this shared state, and
 * quit calls it and then exits the process.
 */
package com.zalmelin.client;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.CacheManager;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.clientmanager.ConflictsGlobalList;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.config.ServerLocation;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.InvalidLogin;
import com.zalmelin.errors.PasswordDeactivatedException;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.errors.TooManyConnections;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.HTMLListener;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.gui.PanelLogin;
import com.zalmelin.gui.popup.ApiActionLister;
import com.zalmelin.gui.popup.ApiActionManager;
import com.zalmelin.img.IconModifier;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.info.InfoConnection;
import com.zalmelin.log.Category;
import com.zalmelin.log.DefaultLogConfiguration;
import com.zalmelin.modules.Modules;
import com.zalmelin.panel.filters.PanelFiltersManager;
import com.zalmelin.panels.AdeConst;
import com.zalmelin.panels.PanelCourses;
import com.zalmelin.panels.PanelEngine;
import com.zalmelin.panels.PanelPermissions;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.proxy.RMIProxy;
import com.zalmelin.rmi.GlobalRMIFlags;
import com.zalmelin.rmicallback.ClientTwoWaySocketFactory;
import com.zalmelin.script.BeanShellScript;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.server.Server;
import com.zalmelin.spygui.Spy;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.thread.Command;
import com.zalmelin.thread.Semaphore;
import com.zalmelin.thread.SimpleCommand;
import com.zalmelin.thread.SimpleQueue;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.MyToolbar;
import com.zalmelin.widgets.Options;
import com.zalmelin.windowmanager.MyFrame;
import com.zalmelin.windowmanager.WindowManager;
import com.zalmelin.workflow.MessageEvent;
import com.zalmelin.workflow.WorkflowCenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.rmi.server.RMISocketFactory;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.jdom.Element;

/**
 * Main frame and central dispatcher: toolbar and menu actions all arrive in actionPerformed.
 * Hyperlinks from HTML views arrive in handleClick. Popup API actions call back through input,
 * ask, fullUpdate and updateControls. Most other state is reached through singletons such as
 * RMICache, ClientProperties, ConfigManager and TransactionManager, which this class fills on
 * logon and clears on logoff.
 */
public final class Client extends JFrame implements AdeConst, ActionListener, HyperlinkListener, HTMLListener,
    ApiActionLister {
    private static final long serialVersionUID = 520L;
    private static final Category LOG = Category.getInstance(Client.class.getName());
    private static final String LOG_FILENAME = "Client.log";

    // Alert
    private static final int ALERT_HEIGHT = 250;
    private static final int ALERT_WIDTH = 550;

    // Data
    private Project project;
    /**
     * Held apart from project so that updateInfo can show the project name in the title; it is
     * reset to null on logoff.
     */
    private String projectName;
    private Server server;
    private InfoConnection info;
    /**
     * Set while a project is loading and while logon runs; updateInfo reads both to show a status
     * text in the title instead of the user and project.
     */
    private boolean loading;
    private boolean connecting;
    private Identifier id;
    /**
     * Login name shown in the title. The flag declared above it, ntAutoLogon, is cleared by
     * logoff, so a logon after logoff always goes through the login panel.
     */
    private String userName;
    // by default NT auto logon is true
    private boolean ntAutoLogon = true;

    // Display
    private MyToolbar toolBar;
    private MyMenuBar menuBar;
    private WindowManager desktop;

    // Spy components
    private Spy _spy;
    /**
     * Spy panel and its frame are created lazily by getSpy and getSpyFrame and dropped by
     * closeSpy.
     */
    private JFrame _spyFrame;

    // Miscellaneous
    private final Semaphore semaphore = new Semaphore();
    /**
     * Commands run by closeProject and by logoff to reset state before a project switch or
     * disconnect; initialize registers one that logs unknown text keys. The semaphore above it
     * keeps actionPerformed from taking a second action while one is running.
     */
    private final SimpleQueue logOffAction = new SimpleQueue();
    /**
     * Remote callback object handed to the server on logOn; getCallback creates it lazily, and
     * logoff deletes it and drops it.
     */
    private ClientCallback callback;

    // Dedicated threads
    private ThreadPinger threadPinger;
    /**
     * Background threads started once and then re-pointed at a new id, server or project on each
     * logon or project load rather than restarted.
     */
    private ThreadWorkflow threadWorkflow;

    /**
     * Window listener registered in initialize. Together with DO_NOTHING_ON_CLOSE, it routes the
     * close button through quit, so the quit confirmation and logoff still run.
     */
    private final Closer CLOSER = new Closer(new Runnable() {
        @Override
        public void run() {
            quit();
        }
    });

    // Main Client
    public Client(String[] args) {
        super("ADE Client");

        Thread.currentThread().setName("ADE Client Main");

        // Connect to the server
        getServer();

        // getServer has already connected and checked the server version at this point, so a
        // failed connection stops construction before any window content is built and reaches the
        // error handling in main.
        initialize();
    }

    /**
     * Utility method to show a alert message
     */
    private static void showAlert(final String msg) {
        // create the message area
        final StringBuffer buffer = new StringBuffer();

        buffer.append(msg);
        // The trailing newline keeps the text area from holding a single line with no break.
        buffer.append("\n"); // ensure has at least one '\n'

        final JTextArea area = new JTextArea();

        area.setEditable(false);
        area.setText(buffer.toString());
        area.setLineWrap(true);

        // create the frame
        final JFrame frame = new JFrame("Ade");

        frame.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
        // Closing this alert ends the JVM; main uses it only when the client could not start.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        final Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();

        // Centres the fixed 550 by 250 frame. On a 1920 by 1080 screen this gives x = 960 - 275 =
        // 685 and y = 540 - 125 = 415.
        final int x = screensize.width / 2 - Client.ALERT_WIDTH / 2;
        final int y = screensize.height / 2 - Client.ALERT_HEIGHT / 2;

        frame.setBounds(x, y, Client.ALERT_WIDTH, Client.ALERT_HEIGHT);
        frame.setResizable(false);

        frame.setVisible(true);
    }

    /**
     * Loads the about dialog by name through reflection and calls its no-argument doModal. Any
     * exception thrown inside it arrives wrapped in InvocationTargetException, which
     * handleException unwraps.
     */
    private void about() throws Exception {
        Object about = null;

        Class cl = Class.forName("com.zalmelin.client.AboutAde");
        if (null != cl) {
            Class[] argc = new Class[] { Client.class };
            Object[] argv = new Object[] { this };

            about = cl.getConstructor(argc).newInstance(argv);
        }
        if (null != about) {
            // doModal
            (cl.getMethod("doModal", null)).invoke(about, null);
        }
    }

    /**
     * Dispatches every toolbar and menu command by its action command string. Commands not matched
     * here are passed to ApiActionManager as custom actions. All failures are routed to
     * handleException, and the wait cursor is reset in the finally block.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // pNotBlocking returns at once rather than waiting, so a command that arrives while
            // another is still running is dropped instead of queued.
            if (!semaphore.pNotBlocking()) { // security: do not block if already
                // running
                return;
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            final String command = e.getActionCommand();

            if ("open" == command) {
                open();
            } else if ("participants" == command) {
                getDesktop().showWindow("PANEL_RESOURCES");
            } else if ("courses" == command) {
                getDesktop().showWindow("PANEL_COURSES");
            } else if ("links" == command) {
                // Opens the courses window and then switches its tab with the same value that
                // handleClick passes when it shows link lists.
                final PanelCourses panel = (PanelCourses)getDesktop().showWindow("PANEL_COURSES").getContent();

                panel.getTab().setSelectedTab(64);
            } else if ("table" == command) {
                getDesktop().showWindow("PANEL_ET");
            } else if ("messages" == command) {
                getDesktop().showWindow("PANEL_WORKFLOWS");
            } else if ("engine" == command) {
                final PanelEngine panel = (PanelEngine)getDesktop().showWindow("PANEL_ENGINE").getContent();

                panel.getTab().setSelectedComponent(panel.getPanelGraphScores());
            } else if ("ACTION_PRINT" == command) {
                getDesktop().sendActionToActiveWindow(e);
            } else if ("ACTION_SEARCH" == command) {
                getDesktop().sendActionToActiveWindow(e);
            } else if ("conflicts" == command) {
                getDesktop().showWindow("PANEL_CONFLICTS");
            } else if ("filters" == command) {
                getDesktop().showWindow("PANEL_FILTERS_MANAGER");
            } else if ("partial" == command) {
                final PanelEngine panel = (PanelEngine)getDesktop().showWindow("PANEL_ENGINE").getContent();

                panel.getTab().setSelectedComponent(panel.getPanelPartial());
            } else if ("logon" == command) {
                getId();
            } else if ("password" == command) {
                changePassword();
            } else if ("rights" == command) {
                changeRights();
            } else if ("groups" == command) {
                // A user without any global permission gets the admin menu disabled rather than
                // the groups window.
                if (getProxy().hasOneAccess(Permission.getGlobalPermissions())) {
                    getDesktop().showWindow("PANEL_GROUPS");
                } else {
                    getMenu().enable("admin", false);
                }
            } else if ("spy" == command) {
                // Shows the spy frame only for root-group users; for others runSpy(false) hides it
                // if it already exists.
                runSpy(getProxy().isRootGroup(getId()));
            } else if ("exportLogs" == command) {
                showExportLogs();
            } else if ("tfwizard" == command) {
                showTFWizard();
            } else if ("costs" == command) {
                showCostsWizard();
            } else if ("lists" == command) {
                showDynLists();
            } else if ("managecosts" == command) {
                showCostsConfigurations();
            } else if ("standardtf" == command) {
                showStandardGrid();
            } else if ("standardlunch" == command) {
                showStandardLunch();
            }
            else if ("logoff" == command) {
                logoff(false);
            } else if ("quit" == command) {
                quit();
            }
            else if ("about" == command) {
                about();
            }
            else if ("properties" == command) {
                showProperties();
            } else if ("projectPermissions" == command) {
                showProjectPermissions();
            }
            else if ("nextwindow" == command) {
                getDesktop().cycleNext();
            } else if ("previouswindow" == command) {
                getDesktop().cyclePrevious();
            } else if ("refreshwindows" == command) {
                getDesktop().refreshCurrentWindow();
            }
            else if ("importLDAPPart" == command) {
                importLDAPParticipants();
            } else if ("importLDAPUsr" == command) {
                importLDAPUsers();
            } else if ("printLDAPContent" == command) {
                printLDAPContent();
            }
            else if ("importPACStudents" == command) {
                importPACStudents();
            } else {
                // Unknown commands are treated as custom API actions, with this frame as the host
                // and the event source passed along.
                ApiActionManager apiActionManager = new ApiActionManager();
                apiActionManager.executeCustomAction(this, command, e.getSource(), "");
            }
        } catch (Throwable e2) {
            // Errors are shown to the user through handleException instead of reaching the Swing
            // event thread.
            handleException(e2);
        } finally {
            semaphore.v();
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Builds the password panel reflectively with true as its constructor argument and runs its
     * changePassword method in place.
     */
    private void changePassword() throws Exception {
        Object p = null;

        Class cl = Class.forName("com.zalmelin.panels.PanelPassword");
        if (null != cl) {
            Class[] argc = new Class[] { boolean.class };
            Object[] argv = new Object[] { true };

            p = cl.getConstructor(argc).newInstance(argv);
        }
        if (null != p) {
            // changePassword
            (cl.getMethod("changePassword", null)).invoke(p, null);
        }
    }

    /**
     * Opens the profiles panel reflectively for the current user's identifier. getId may prompt
     * for login if no one is logged on.
     */
    private void changeRights() throws Exception {
        Object p = null;

        Class cl = Class.forName("com.zalmelin.panels.users.PanelProfiles");
        if (null != cl) {
            p = cl.getConstructor(null).newInstance(null);
        }
        if (null != p) {
            Class[] argc = new Class[] { Identifier.class };
            Object[] argv = new Object[] { getId() };

            (cl.getMethod("edit", argc)).invoke(p, argv);
        }
    }

    /**
     * Picks the project to load and loads it, and returns null if none was chosen or loading
     * failed. A given projId is used directly when the server says it exists; otherwise the modal
     * project list returns the id. Once loaded, the workflow state for the project and user is
     * fetched, the workflow thread is pointed at it, and the mail icon is set from that state.
     * Failures go to handleException, and the loading flag is always cleared.
     */
    private Project chooseProject(int projId) {
        Project project = null;

        try {
            LOG.debug("Loading the project...");
            loading = true;
            updateInfo();

            int index = -1;
            boolean ok = false;

            // -1 means no project was requested, for example from the Open menu; a requested id
            // that no longer exists also falls back to the chooser.
            if (-1 != projId) {
                ok = isProjectExists(projId);
                if (ok) {
                    index = projId;
                }
            }

            if (!ok) {
                Object p = null;

                Class cl = Class.forName("com.zalmelin.panels.PanelProjects");
                if (null != cl) {
                    p = cl.getConstructor(null).newInstance(null);
                }
                if (null != p) {
                    index = ((Integer)(cl.getMethod("doModal", null)).invoke(p, null)).intValue();
                }
            }

            // A negative value from the chooser means no choice was made, so the current project
            // and its windows stay as they are.
            if (index >= 0) {
                project = loadProject(index);
                projectName = project.getName();

                // The workflow thread is launched before the first message state is applied, so
                // later messages reach messageReceived from that thread.
                WorkflowCenter center = getServer().getWorkflowCenter();
                MessageEvent event = center.getMessageState(project, getId());

                launchWorkflowThread(center);

                messageReceived(event);
            }
        } catch (Throwable t) {
            handleException(t);
        } finally {
            loading = false;
        }

        LOG.debug("Completed");

        return project;
    }

    /**
     * Null-safe setEnabled, used for toolbar buttons that getButtonByAction may not find.
     */
    private void enable(JComponent comp, boolean yes) {
        if (null != comp) {
            comp.setEnabled(yes);
        }
    }

    /**
     * Logs the user off the server if the frame is collected while still logged on, and detaches
     * the pinger so it stops using the old id.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (null != id) {
                getServer().logOff(id);
                id = null;
                if (null != threadPinger) {
                    threadPinger.setId(null);
                }
            }

            project = null;
        } catch (Throwable error) {
            LOG.error(error);
        }

        super.finalize();
    }

    /**
     * Looks up a localised text or resource key through the shared context; title, dialog and icon
     * strings in this class all go through it.
     */
    protected static String get(String key) {
        return Context.getContext().get(key);
    }

    /**
     * Scans toolbar components from last to first and returns the first JButton whose action
     * command matches, or null. If two buttons share an action, the later one in toolbar order is
     * returned.
     */
    public JButton getButtonByAction(String action) {
        final Component[] comps = getToolBar().getComponents();

        for (int i = comps.length - 1; i >= 0; i--) {
            final Component comp = comps[i];

            if (comp instanceof JButton) {
                final JButton button = (JButton)comp;

                if (action.equals(button.getActionCommand())) {
                    return button;
                }
            }
        }

        return null;
    }

    public InfoConnection getConnectionInfo() {
        return info;
    }

    /**
     * Returns null when no server reference is held yet, so it never opens a connection; a remote
     * failure also gives null.
     */
    public String getDatabaseVersion() {
        if (null != server) {
            try {
                return getServer().getVersion();
            } catch (RemoteException e) {}
        }

        return null;
    }

    /**
     * The window manager is created on first use and reused until the frame is discarded; clear
     * empties it rather than replacing it.
     */
    public WindowManager getDesktop() {
        if (null == desktop) {
            desktop = new WindowManager(this);
        }

        return desktop;
    }

    // Need to keep trace of NT username
    // because of the NT auto logon

    private String getSystemLogin() throws Exception {
        // Gets the operating-system login name through the JDK com.sun.security.auth.module
        // classes, reached by reflection. Windows uses NTSystem.getName, Solaris or SunOS uses
        // SolarisSystem.getUsername, and every other OS falls back to UnixSystem.getUsername. Any
        // missing class or reflection failure is thrown to the caller.
        final String osName = System.getProperty("os.name");

        if (-1 != osName.indexOf("Windows")) {
            final Class c = Class.forName("com.sun.security.auth.module.NTSystem");
            final Object o = c.newInstance();
            final Method m = c.getMethod("getName", null);

            return (String)m.invoke(o, null);
        } else if ((-1 != osName.indexOf("Solaris")) || (-1 != osName.indexOf("SunOS"))) {
            // Solaris and SunOS both map to the Solaris helper, since either name can appear in
            // os.name.
            final Class c = Class.forName("com.sun.security.auth.module.SolarisSystem");
            final Object o = c.newInstance();
            final Method m = c.getMethod("getUsername", null);

            return (String)m.invoke(o, null);
        } else { // linux ?
            final Class c = Class.forName("com.sun.security.auth.module.UnixSystem");
            final Object o = c.newInstance();
            final Method m = c.getMethod("getUsername", null);

            return (String)m.invoke(o, null);
        }
    }

    /**
     * True once getId has completed a logon; logoff sets id back to null.
     */
    public boolean isAuthentified() {
        return null != id;
    }

    /**
     * Returns the current identifier and logs on first if there is none. Without the rights module
     * it binds as root with an empty password and shows no panel. Otherwise it may try an OS-login
     * auto logon, and it falls back to the login panel; cancelling that panel returns null. After
     * logOn it caches the proxy and identifier, loads user properties, starts the pinger and
     * rebuilds the menu from the granted rights. On failure the identifier is reset and a
     * RuntimeException is thrown.
     */
    public Identifier getId() { // choose user id
        if (null == id) {
            connecting = true;
            updateInfo();

            try {
                boolean logged = true;
                char[] password = null;

                // Cleared so that the later null check tells whether auto logon already bound a
                // session.
                info = null;
                // test for unauthent demo version
                if (!ConfigManager.getInstance().hasModule(Modules.RIGHTS)) {
                    // The demo path always binds as root with an empty password and skips the
                    // login panel.
                    userName = "root";
                    password = new char[0];
                    logged = false;
                } else if (!"root".equals(userName) // try NT auto logon only
                        // for normal user
                        && ntAutoLogon
                        && ConfigManager.getInstance().getBooleanProperty(ServerProperty.NT_AUTO_LOGON)) {
                    // logOn with a null password relies on the OS login name. If it throws, info
                    // stays null and logged stays true, so the login panel is shown as a fallback.
                    try {
                        // try nt auto logon.
                        userName = getSystemLogin();
                        info = getServer().logOn(getCallback(), userName, null, null, InetAddress.getLocalHost());
                        logged = false;
                    } catch (Throwable t) {
                        LOG.error("Error when trying to log in with NT username");
                    }
                }
                // Reached for normal logins or after a failed auto logon; the panel supplies both
                // the name and the password.
                if (logged) { // open the panel login
                    final PanelLogin panel = new PanelLogin();

                    if (panel.doModal(this)) {
                        userName = panel.getLogin();
                        password = panel.getPassword();
                    } else {
                        return id;
                    }
                }

                // The password is never sent in plain form: it is ciphered with the key the server
                // returns from getPublicKey, and logOn receives only the result.
                if (null == info) {
                    // cipher the password with the server public key
                    final byte[] publicKey = getServer().getPublicKey();
                    final byte[] privateCode = EncryptedPassword.cipher(publicKey, password);

                    // bind with the new user
                    info = getServer().logOn(getCallback(), userName, privateCode, null, InetAddress.getLocalHost());
                }
                // Everything below depends on this identifier being set first. The proxy cache,
                // transaction manager and properties manager are all bound to the new session
                // before the menu is rebuilt.
                id = info.getId();

                RMICache.getInstance().setProxy(info.getProxy());
                PanelAde.connect(this);
                TransactionManager.getInstance().setId(id);

                LOG.info("Loading default properties from server...");
                ClientProperties.getInstance().connect(info.getPropertiesManager());
                ClientProperties.getInstance().load(id, id.getUserName(), -5);
                LOG.info("Completed.");

                // Started only now, so the pinger never runs without a valid identifier; the
                // finally block below sets it again in either case.
                launchPingerThread();

                // Dropping menuBar forces getMenu to build a fresh bar from the menu definition,
                // so items enabled for a previous user do not carry over.
                menuBar = null;
                setJMenuBar(getMenu());

                getMenu().enableMenu("admin", true);

                getMenu().enable("logoff", true);
                getMenu().enable("logon", false);
                getMenu().enable("projectPermissions", false);
                getMenu().enable("groups", info.canChangeRights());
                getMenu().enable("spy", info.isRootGroup());

                getMenu().visible("groups", info.canChangeRights());
                getMenu().visible("spy", info.isRootGroup());

                // Change password is offered to root, and to other users only when the password
                // delegate property is "false" or "try", compared without regard to case.
                getMenu().enable("password", id.isRoot() // unlock Change
                        // password
                        // button
                        || "false".equalsIgnoreCase(ConfigManager.getInstance().getProperty(
                                ServerProperty.PASSWORD_DELEGATE))
                        || "try".equalsIgnoreCase(ConfigManager.getInstance().getProperty(
                                ServerProperty.PASSWORD_DELEGATE)));

                getMenu().visible("exportLogs", false); // exports disabled

                // The window menu is refilled with the open windows each time it is opened; see
                // updateWindowsManager.
                if (null != getMenu("windowmanager")) {
                    getMenu("windowmanager").addMenuListener(new MenuListener() {
                        @Override
                        public void menuCanceled(MenuEvent e) {
                        }

                        @Override
                        public void menuDeselected(MenuEvent e) {
                        }

                        @Override
                        public void menuSelected(MenuEvent e) {
                            updateWindowsManager();
                        }
                    });
                }

                getMenu().repaint();
                showDemoReminder(info);
                showMultipleConnectionWarning(info);
                updateToolbar();
                updateInfo();
            } catch (InvalidLogin e) {
                throw new InvalidLogin();
            } catch (PasswordDeactivatedException e) { // avoid two
                // InvalidLogin
                throw new InvalidLogin();
            } catch (RuntimeException e) {
                id = null;

                LOG.error(e);

                throw e;
            } catch (NoSuchObjectException e) {
                // The server no longer knows the remote object, so the client performs a local
                // logoff without exiting and no exception is thrown.
                logoff(false);
            } catch (TooManyConnections e) {
                id = null;

                LOG.error(e);

                // Turns the too-many-connections error into a RuntimeException that carries the
                // localised message for its key.
                throw new RuntimeException(get(e.getMsg()));
            } catch (Throwable e) {
                id = null;

                LOG.error(e);

                throw new RuntimeException(e.toString());
            } finally {
                // Runs on success and on failure: the pinger receives the new identifier, or null
                // after a failure, and the title drops its connecting status.
                if (null != threadPinger) {
                    threadPinger.setId(id);
                    threadPinger.setServer(server);
                }

                connecting = false;

                updateInfo();
            }
        }

        return id;
    }

    /**
     * Builds the menu bar on first use and starts with logoff, project permissions and groups
     * disabled until logon enables them.
     */
    private MyMenuBar getMenu() {
        if (null == menuBar) {
            menuBar = new MyMenuBar();
            menuBar.load(this);

            menuBar.enable("logoff", false);
            menuBar.enable("projectPermissions", false);
            menuBar.enable("groups", false);

        }

        return menuBar;
    }

    /**
     * Finds a top-level menu by component name, ignoring case. When several match, the last one
     * wins, and null is returned when none does.
     */
    private JMenu getMenu(String caption) {
        JMenu menu = null;
        final JMenuBar menuBar = getJMenuBar();

        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            final JMenu tempMenu = menuBar.getMenu(i);

            if (null != tempMenu && tempMenu.getName().equalsIgnoreCase(caption)) {
                menu = tempMenu;
            }
        }

        return menu;
    }

    public Project getProject() {
        return project;
    }

    private RMIProxy getProxy() {
        return RMICache.getInstance().getProxy();
    }

    /**
     * Connects lazily. The socket factory must be installed before the server stub is obtained so
     * that RMI traffic uses it, and the version check runs once per new connection.
     */
    public Server getServer() {
        if (null == server) {
            initSocketFactory();
            server = (Server)ConfigManager.getInstance().getServer();
            testServerVersion();
        }

        return server;
    }

    /**
     * Installs the two-way RMI socket factory process-wide, unless one is already in place. It
     * opens its signalling channel to the configured host and port first, and failures are only
     * logged, so RMI then uses whatever factory was there before.
     */
    private void initSocketFactory() {
        RMISocketFactory factory = RMISocketFactory.getSocketFactory();
        if ((null == factory) || (!(factory instanceof ClientTwoWaySocketFactory))) {
            // New ClientSocketFactoryRmi
            try {
                factory = new ClientTwoWaySocketFactory();
                ((ClientTwoWaySocketFactory)factory).establishSignallingChannel(ServerLocation.getInstance()
                        .getServerHost(), ServerLocation.getInstance().getServerPort());

                RMISocketFactory.setSocketFactory(factory);
            } catch (Throwable error) {
                LOG.error(error);
            }
        }
    }

    /**
     * The spy receives the server object only in local mode, where the client holds the server in
     * the same process.
     */
    private Spy getSpy() {
        if (null == _spy) {
            _spy = new Spy(id);
            if (isServerLocal()) {
                _spy.setServer(getServer());
            }

            _spy.getControl();
        }

        return _spy;
    }

    /**
     * Builds and shows the spy frame. Closing it disposes the frame and unregisters the spy
     * through closeSpy. If the frame cannot be built, the whole process exits.
     */
    private JFrame getSpyFrame() {
        if (null == _spyFrame) {
            try {
                final JFrame frame = new JFrame(get("window.Spy"));

                frame.getContentPane().add(getSpy(), BorderLayout.CENTER);

                frame.pack();
                // A separate Closer so that closing the spy window does not trigger the main
                // window's quit logic.
                frame.addWindowListener(new Closer(new Runnable() {
                    @Override
                    public void run() {
                        frame.dispose();
                        closeSpy();
                    }
                }));

                frame.setVisible(true);

                _spyFrame = frame;
            } catch (Throwable error) {
                LOG.error("\nUnable to continue : " + error);
                LOG.error("Check your configuration files");
                System.exit(0); // impossible de continuer sans un getSpy()
            }
        }

        return _spyFrame;
    }

    /**
     * Clears the spy fields only after a successful unregister; if the remote call fails, both
     * references are kept.
     */
    protected void closeSpy() {
        try {
            getServer().unregister();
            _spyFrame = null;
            _spy = null;
        } catch (RemoteException e) {
            LOG.debug("Cannot Unregister the Spy !");
        }
    }

    /**
     * The field is assigned before updateToolbar runs, so the getToolBar calls inside it return
     * this instance instead of building another one.
     */
    private MyToolbar getToolBar() {
        if (null == toolBar) {
            toolBar = new MyToolbar(this, getProject());

            updateToolbar();
        }

        return toolBar;
    }

    /**
     * Returns null if the server cannot be reached; callers must check for it.
     */
    public WorkflowCenter getWorkflowCenter() {
        try {
            return getServer().getWorkflowCenter();
        } catch (RemoteException e) {
            LOG.error("Cannot get WorkflowCenter : " + e);

            return null;
        }
    }

    /**
     * Unwraps exceptions from the reflective panel calls so the user sees the real cause, then
     * shows the error dialog later on the event thread.
     */
    public void handleException(Throwable t) {
        if (t instanceof InvocationTargetException) {
            t = ((InvocationTargetException)t).getTargetException();
        }

        LOG.error("Error in Client : " + t);

        SwingUtilities.invokeLater(new ClientError(this, t));
    }

    /**
     * Lays out the frame: menu bar, desktop in the centre, and the toolbar at the top only if the
     * client property enables it. It also registers the keyword-logging logoff action, sets the
     * optional custom icon and the initial title, and wires the close button to quit.
     */
    private void initialize() {
        final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Leaves 10 pixels of width and 40 of height spare; on a 1280 by 1024 screen the frame
        // becomes 1270 by 984.
        setSize(new Dimension((int)(dim.getWidth() - 10), (int)(dim.getHeight() - 40)));
        setJMenuBar(getMenu());

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(getDesktop(), BorderLayout.CENTER);

        // Toolbar shown only when enabled in the client properties
        if (ClientProperties.getInstance().getBoolean(ClientProperty.ENABLE_TOOLBAR)) {
            getContentPane().add(getToolBar(), BorderLayout.NORTH);
        }

        // Manager for undefined keyword
        // --------------------------------
        addLogoffAction(new SimpleCommand("Show Wrong Keywords") {
            // Runs on every project close and logoff and reports text keys the context could not
            // resolve.
            public void execute() {
                Context.getContext().logWrongKeywords();
            }
        });

        // Put the icon
        // -------------------------------------
        final String res = get("icon.Custom");

        // An empty or missing icon key keeps the default icon, as does an image that fails to
        // load.
        if ((null != res) && (0 != res.length())) {
            final Image ico = ImageUtil.getImage(res);

            if (null != ico) {
                setIconImage(ico);
            }
        }

        // The same hard-coded version identifier is compared with the server's by
        // testServerVersion.
        setTitle(get("version.current") + " " + "6.6.2hb");

        // Listeners
        // ----------------------------------------------------------------------
        addWindowListener(CLOSER);
        // The platform close does nothing itself; CLOSER decides whether the window actually
        // closes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * False before logon, since no connection info exists then.
     */
    public boolean isServerLocal() {
        return (null != getConnectionInfo()) ? getConnectionInfo().isLocalMode() : false;
    }

    /**
     * Resets the client for a newly loaded project: it shares the project through RMICache, clears
     * options, filters and windows, reapplies the saved filters, re-enables every top-level menu
     * and refreshes the toolbar. Loading the filters needs the desktop already cleared, because it
     * reopens the filters window.
     */
    private void load() {
        RMICache.getInstance().setProject(project);
        Options.getInstance().clear();
        FiltersManager.getInstance().clear();
        getDesktop().clear();

        loadFilters();

        // Re-enables everything logoff disabled, including menus the permission pass left enabled.
        final MenuElement[] elements = (getMenu()).getSubElements();

        for (int i = elements.length - 1; i >= 0; i--) {
            elements[i].getComponent().setEnabled(true);
        }

        updateToolbar();
    }

    /**
     * load filters selected from properties
     */
    private void loadFilters() {
        // Restores saved filter selections for resources, activities and links. Each property
        // holds a comma-separated id list, and a missing or empty property leaves that kind
        // unfiltered. Remote errors while selecting are ignored, so one failing kind does not stop
        // the others.
        final ClientProperties properties = ClientProperties.getInstance();
        final PanelFiltersManager panelFilters = ((PanelFiltersManager)getDesktop()
                .getWindow("PANEL_FILTERS_MANAGER").getContent());

        List<Integer> ids;

        // resources
        String list = properties.get(ClientProperty.RESOURCES_FILTERS);
        if ((null != list) && !"".equals(list)) {
            ids = splitFiltersIds(list);
            try {
                panelFilters.selectResourcesFilters(ids);
            } catch (RemoteException e) {}
        }

        // activities
        list = properties.get(ClientProperty.ACTIVITIES_FILTERS);
        if ((null != list) && !"".equals(list)) {
            ids = splitFiltersIds(list);
            try {
                panelFilters.selectActivitiesFilters(ids);
            } catch (RemoteException e) {}
        }

        // Links
        list = properties.get(ClientProperty.LINKS_FILTERS);
        if ((null != list) && !"".equals(list)) {
            ids = splitFiltersIds(list);
            try {
                panelFilters.selectLinksFilters(ids);
            } catch (RemoteException e) {}
        }
    }

    /**
     * Splits on commas and drops pieces that do not parse. For example "3,x,7" gives [3, 7], and "
     * 4" with a space is dropped too, because parseInt does not trim.
     */
    private List<Integer> splitFiltersIds(String list) {
        final List<Integer> ids = new ArrayList<Integer>();

        for (String part : list.split(",")) {
            try {
                ids.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                // ignore malformed ids
            }
        }
        return ids;
    }

    /**
     * Runs the registered reset commands, clears the shared conflict list and resets the mail
     * icon, in preparation for another project or a logoff.
     */
    public void closeProject() {
        logOffAction.execute();

        ConflictsGlobalList.getInstance().clear();

        setMailFlag(false);
    }

    /**
     * Loads a project on the server and adapts the UI to it. The previous project is closed first,
     * and the project's properties are loaded, with this id saved as the last project. After
     * getProject, the ClientMenu definition is read to show or hide each menu item by permission,
     * empty menus and dangling separators are hidden, and the cost weights are set. The cursor is
     * always restored.
     */
    private Project loadProject(final int projId) throws RemoteException, AdeException, SQLException {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // Reset window
            closeProject();

            // Properties must be loaded before the last-project save and before loadCostWeights,
            // which reads the engine configuration from them.
            LOG.info("Loading project properties from server...");
            ClientProperties.getInstance().load(getId(), getId().getUserName(), projId);
            LOG.info("Completed.");

            try {
                // remember the last opened project
                ClientProperties.getInstance().set(ClientProperty.LAST_PROJECT, Integer.toString(projId));
                ClientProperties.getInstance().save(getId(), getId().getUserId(), getId().getUserName(), -5);
            } catch (Throwable e) {
                LOG.error("Cannot save last opened project: " + e);
            }

            // Load the project
            project = getServer().getProject(getId(), projId, true);

            // Adapt to the rights
            final Element root = ConfigManager.getInstance().readXmlFile("ClientMenu");
            // Menu names are collected first, so that the pass hiding empty menus below can walk
            // the same titles.
            final List chdl = root.getChildren("title");
            final ArrayList<String> chdlname = new ArrayList<String>(chdl.size());
            final Iterator it = chdl.iterator();

            while (it.hasNext()) {
                final Element title = (Element)it.next();

                chdlname.add(title.getString("name")); // get the Name of the
                // menu
                // title (Menu Name)

                final List chdl2 = title.getChildren();
                final Iterator it2 = chdl2.iterator();

                while (it2.hasNext()) {
                    final Element xitem = (Element)it2.next();
                    final String name = xitem.getAttributeValue("name");
                    final String permissions = xitem.getAttributeValue("permission");

                    // Items with no permission attribute are left as they are; listed permissions
                    // are separated by commas.
                    if ((null != permissions) && !"".equals(permissions)) {
                        final StringTokenizer st = new StringTokenizer(permissions, ",");
                        boolean ok = false;

                        while (st.hasMoreTokens()) {
                            final Permission permission = Permission.get(st.nextToken().trim());

                            // One granted permission is enough to show the item, and so is any
                            // recognised permission when no project was loaded. For example "A,B"
                            // with only B granted shows the item.
                            if ((null != permission) && ((null == project) || project.hasAccess(getId(), permission))) {
                                ok = true;
                                break;
                            }
                        }

                        // Enabling and visibility are set together, so a forbidden item disappears
                        // rather than appearing greyed out.
                        getMenu().enable(name, ok);
                        getMenu().visible(name, ok);
                    }
                }
            }

            // hide empty menus and separators with nothing visible before
            // or after them

            for (int i = 0; i < chdlname.size(); i++) {
                // For each menu, a separator stays visible only if a visible item came before it
                // since the previous separator. The menu itself stays visible only if any item is
                // visible. A last separator with nothing visible after it is hidden. For example,
                // [A shown, sep, B hidden] hides the separator at the end.
                final String ttle = chdlname.get(i);
                final JMenu menu = (JMenu)getMenu().getComponentByName(ttle);

                if (null != menu) {
                    final Component[] all = menu.getMenuComponents();
                    final boolean[] vis = { false, false };
                    int sep = -1; // the index of the separator in component

                    if (null != all) {
                        // vis[0] records whether any item in the menu is visible; vis[1] records
                        // whether one has been seen since the last separator.
                        for (int j = 0; j < all.length; j++) { // go through the
                            // tree
                            if (!all[j].getClass().getName().equals("javax.swing.JPopupMenu$Separator")) {

                                if (all[j].isVisible()) {
                                    vis[0] = true;
                                    vis[1] = true;
                                }
                            } else {
                                // The separator's own visibility is decided by what came before
                                // it, and the count then restarts for the next group.
                                all[j].setVisible(vis[1]);
                                vis[1] = false;
                                sep = j;
                            }
                        }
                    }

                    menu.setVisible(vis[0]);

                    // Hides the last separator when no visible item follows it.
                    if (!(vis[1]) && (-1 != sep)) {
                        all[sep].setVisible(false);
                    }
                }
            }

            // Set cost weights
            loadCostWeights();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }

        return project;
    }

    /**
     * Applies the engine configuration saved in the properties. If that id is unknown, the first
     * available configuration is used and its id is saved for the project. For example, a saved 12
     * with no configuration 12 and a first configuration 3 stores "3". Weights are loaded only for
     * configurations of type 0. Any error is logged and the weights are left unchanged.
     */
    private void loadCostWeights() {
        try {
            final int id = ClientProperties.getInstance().getInt(ClientProperty.ENGINE_CONFIGURATION);
            final Configuration[] configurations = getProject().getConfigurationsManager().getConfigurations(getId(),
                    0);
            Configuration conf = getProject().getConfigurationsManager().getConfigurationByIdEx(
                    TransactionManager.getInstance().getId(), id, 0);

            // The configuration list is read before the lookup by id so that a fallback is
            // available.
            if ((null == conf) && (configurations.length != 0)) { // select the
                // first configuration
                conf = configurations[0];
            }

            // Saves only when the chosen configuration differs, which avoids a server write on
            // every load.
            if ((null != conf) && (conf.getId() != id)) {
                ClientProperties.getInstance().set(ClientProperty.ENGINE_CONFIGURATION,
                        Integer.toString(conf.getId()));
                ClientProperties.getInstance().save(getId(), getId().getUserId(), getId().getUserName(),
                        getProject().getId());
            }

            if ((null != conf) && (0 == conf.getType())) {
                final EngineOptions options = new EngineOptions();

                options.parseConfiguration(conf);
                WeightsManager.getInstance().setWeights(options.getWeights());
            }
        } catch (Throwable e) {
            LOG.error(e);
        }
    }

    /**
     * Disconnects the user, or with yes = true, disconnects and exits the process. It runs the
     * reset commands, disables menus and clears windows. If a session exists, it detaches the
     * threads, calls logOff on the server and clears all session fields and the callback. Without
     * exit, it clears the shared caches and configuration so the next logon starts fresh.
     */
    void logoff(boolean yes) {
        // Auto logon runs only for the first connection; after a logoff the user must use the
        // login panel.
        ntAutoLogon = false; // disable NT auto logon
        // Reset window
        logOffAction.execute();

        setMailFlag(false);

        final MenuElement[] elements = (getMenu()).getSubElements();

        // Leaves the first and last top-level menus untouched, and also the ones named file and
        // help, so the user can still log on or quit.
        for (int i = elements.length - 2; i >= 1; i--) {
            if (!"file".equals(elements[i].getComponent().getName())
                    && !"help".equals(elements[i].getComponent().getName())) {
                elements[i].getComponent().setEnabled(false);
            }
        }

        getMenu().enable("logoff", false);
        getMenu().enable("projectPermissions", false);
        getMenu().enable("logon", true);

        getDesktop().clear();

        runSpy(false);

        _spy = null;

        // Threads are detached before the server logOff call, so a pinger does not keep using an
        // identifier that is about to become invalid.
        if (null != id) {
            if (null != threadPinger) {
                threadPinger.setId(null);
                threadPinger.setServer(null);
            }

            if (null != threadWorkflow) {
                threadWorkflow.setId(null);
                threadWorkflow.setProject(null);
            }

            try {
                getServer().logOff(id);
            } catch (Throwable error) {
                LOG.error("Unable to logoff properly : " + error);
            }

            TransactionManager.getInstance().setId(null);

            id = null;
            project = null;

            projectName = null;
            info = null;
            loading = false;
            connecting = false;

            userName = null;

            // The callback is deleted and dropped, so the next getCallback exports a fresh one for
            // the next session.
            callback.delete();
            callback = null;

            final String host = ServerLocation.getInstance().getServerHost();

            try {
                System.runFinalization();
            } catch (Throwable error) {
                LOG.error(error);
            }

            // The server reference is dropped only when a remote host is configured, so getServer
            // reconnects on the next logon. Without a host, the same server object is reused.
            if ((null != host) && (!host.equals(""))) {
                server = null;
            }
        }

        // Exit happens after the server logOff call, so quitting still ends the session on the
        // server.
        if (yes) {
            System.exit(0);
        } else {
            updateToolbar();
            updateInfo();
            // Runs only without exit: it detaches the properties, proxy and user caches and resets
            // ConfigManager, so nothing from the old session reaches the next logon.
            ClientProperties.getInstance().disconnect();
            RMICache.clear();

            // Reset Config Manager
            ConfigManager.getInstance().reset();

            // Clear all the remaining cached datas
            ClientUsersManager.clear();
            CacheManager.clear();
        }
    }

    /**
     * Entry point. It sets up logging with the client log file, parses the server location from
     * the arguments, runs the StartupClient.bsh script with the arguments bound as "args", and
     * then builds and shows the frame synchronously on the event dispatch thread. Any failure,
     * including one inside the frame constructor, is logged and shown in a standalone alert.
     */
    public static void main(final String[] argv) {
        try {
            DefaultLogConfiguration.getInstance().init(argv, LOG_FILENAME);

            LOG.info("------------------------------------");

            // The server location must be parsed before the script and the frame run, because
            // getServer and the socket factory read it.
            ServerLocation.getInstance().parseCommandLine(argv);

            // RUN PLUGGIN
            final String script = ConfigManager.getInstance().readTextFile("StartupClient.bsh");
            final Map map = new TreeMap();

            map.put("args", argv);
            BeanShellScript.getInstance().eval(script, map);

            // build and show the client on the event dispatch thread
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    final Client client = new Client(argv);

                    // The screen warning is checked only after the frame is visible, so that its
                    // dialog has a parent on screen.
                    client.setSize(client.getSize());
                    client.setResizable(true);
                    client.setVisible(true);
                    client.showWarningColors();
                }
            });
        } catch (Throwable error) {
            // invokeAndWait wraps constructor failures in InvocationTargetException; unwrapping it
            // gives the alert the real message.
            if (error instanceof InvocationTargetException) {
                error = ((InvocationTargetException)error).getTargetException();
            }

            LOG.error(error);

            if (null != error.getMessage()) {
                showAlert("Unable to launch the client: " + error.getMessage());
            } else {
                showAlert("Unable to launch the client: " + error);
            }
        }
    }

    /**
     * Open from the menu or toolbar: no preset id, so the project chooser is shown.
     */
    private void open() {
        open(-1);
    }

    /**
     * Opens the given project unless it is already the current one. Ids are compared, with -1
     * standing for no current project, so a different Project object for the same id is not
     * reloaded. A null argument is ignored.
     */
    public void openProject(final Project chosenProject) {
        if (null != chosenProject) {
            try {
                final int id1 = chosenProject.getId();
                final Project currentProject = getProject();
                int id2 = -1;

                if (null != currentProject) {
                    id2 = currentProject.getId();
                }

                if (id1 != id2) {
                    open(id1);
                }
            } catch (Throwable error) {
                handleException(error);
            }
        }
    }

    /**
     * Requires a logon first; getId may prompt, and a cancelled login opens nothing. The UI is
     * reset through load only when chooseProject returned a project object other than the previous
     * one, and the title is refreshed in every case.
     */
    private void open(int projId) {
        try {
            if (null != getId()) {
                final Project previousProject = project;
                final Project newProject = chooseProject(projId);

                if ((null != newProject) && (previousProject != newProject)) {
                    load();
                }
            }
        } finally {
            updateInfo();
        }
    }

    /**
     * Asks for confirmation only when the confirm-quit client property is set. The first button
     * (yes) gives 0; any other answer leaves the client running.
     */
    public void quit() {
        final String[] res = new String[] { get("MsgYes"), get("MsgNo") };

        if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_QUIT_CLIENT)
                || (0 == CustomDialog.ask(this, JOptionPane.QUESTION_MESSAGE, get("MsgSureQuitClient"),
                        get("TitleSureQuitClient"), res))) {
            logoff(true);
        }
    }

    /**
     * Shows or hides the spy frame. When no spy exists and b is false, nothing is created just to
     * be hidden; otherwise the frame is built if needed and its visibility set to b.
     */
    private void runSpy(boolean b) {
        if (((null == _spy) && b) || (null != _spy)) {
            getSpyFrame().setVisible(b);
        }
    }

    /**
     * Swaps the messages button icon between its new-mail and normal keys. The change runs later
     * on the event thread, so the workflow thread and logoff can call this from any thread.
     */
    public void setMailFlag(boolean hasMail) {
        String icon;

        if (hasMail) {
            icon = "icon.messages2";
        } else {
            icon = "icon.messages";
        }

        final String flag = icon;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final JButton button = getButtonByAction("messages");

                if (null != button) {
                    button.setIcon(ImageUtil.loadIcon(get(flag)));
                }
            }
        });
    }

    /**
     * Warns when the server reports more than one connection for this user, unless the debug
     * system property is set to true.
     */
    private void showMultipleConnectionWarning(final InfoConnection info) {
        if (((info).getNbConnected() > 1) && (!(Boolean.getBoolean("com.zalmelin.debug")))) {
            CustomDialog.ask(this, JOptionPane.WARNING_MESSAGE, get("MsgWarningMultipleConnection"), get("MsgWarning"),
                    null);
        }
    }

    /**
     * For demo servers, shows the days left and logs off with process exit once the count is
     * negative.
     */
    private void showDemoReminder(final InfoConnection info) {
        if (((info).isDemoVersion()) && (!(Boolean.getBoolean("com.zalmelin.debug")))) {
            final int daysLeft = (info).getDaysLeft();

            if (daysLeft >= 0) {
                String msg = get("MsgDemoReminder");
                // Replaces only the first "%s"; "%s days left" with 5 becomes "5 days left". A
                // message without the marker is shown as it is.
                final int index = msg.indexOf("%s");

                if (-1 != index) {
                    msg = msg.substring(0, index) + daysLeft + msg.substring(index + 2);
                }

                CustomDialog.ask(this, JOptionPane.WARNING_MESSAGE, msg, get("MsgWarning"), null);
            } else {
                // A negative day count ends the client through logoff(true), which exits the JVM.
                LOG.debug("Server license is not valid anymore");
                logoff(true);
            }
        }
    }

    /**
     * Warns when the default screen has 8 or fewer bits per pixel; failure to read the graphics
     * setup is only logged.
     */
    private void showWarningColors() {
        try {
            final GraphicsConfiguration config = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration();

            if ((config.getColorModel()).getPixelSize() <= 8) {
                CustomDialog.ask(this, JOptionPane.WARNING_MESSAGE, get("MsgWarningColors"), get("MsgWarning"), null);
            }
        } catch (Throwable error) {
            LOG.error("Unable to get graphical configuration");
        }
    }

    /**
     * Opens the properties editor modally over this frame. Calling getId first may prompt for
     * logon, and if logon is cancelled only a debug line is logged.
     */
    private void showProperties() throws Exception {
        if (null != getId()) {
            final Frame frame = JOptionPane.getFrameForComponent(this);
            Class c = Class.forName("com.zalmelin.panels.properties.PropertiesEditor");

            if (null != c) {
                JPanel panel = (JPanel)c.getConstructor(null).newInstance(null);
                if (null != panel) {
                    Class[] argc = new Class[] { Frame.class };
                    Object[] argv = new Object[] { frame };

                    (c.getMethod("doModal", argc)).invoke(panel, argv);
                }
            }
        } else {
            LOG.debug("No Identifier");
        }
    }

    // get the new class WizardTF, use the class by the GetMethod

    private void showTFWizard() throws Exception {
        // Deactivates the current window while the wizard runs, and refreshes it afterwards so it
        // shows changed data. The refresh is skipped if the wizard throws.
        getDesktop().desactivateCurrentWindow();

        final Frame frame = JOptionPane.getFrameForComponent(this);

        final JDialog jd = new JDialog(frame);
        final Class c1 = Class.forName("com.zalmelin.wizard.WizardTF");

        if (null != c1) {
            Object wizardTf = null;
            // The wizard is built only when the server returns settings for this user; otherwise
            // nothing is shown.
            final WizardTFData settings = RMICache.getInstance().getSettings().getValues(getId());

            if (null != settings) {
                final Class[] argc = new Class[] { JDialog.class, Object.class };
                final Object[] argv = new Object[] { jd, settings };

                wizardTf = c1.getConstructor(argc).newInstance(argv);
            }

            if (null != wizardTf) {
                final Class[] argc = new Class[] { Frame.class };
                final Object[] argv = new Object[] { frame };

                (c1.getMethod("doModal", argc)).invoke(wizardTf, argv);

            }
        }

        getDesktop().refreshCurrentWindow();
    }

    /**
     * Opens the cost panel modally over this frame, between deactivating and refreshing the
     * current window.
     */
    private void showCostsWizard() throws Exception {
        getDesktop().desactivateCurrentWindow();

        Class cl = Class.forName("com.zalmelin.panels.PanelCosts");

        if (null != cl) {
            Object panel = cl.getConstructor(null).newInstance(null);
            if (null != panel) {
                Class[] argc = new Class[] { Container.class };
                Object[] argv = new Object[] { this };

                (cl.getMethod("doModal", argc)).invoke(panel, argv);
            }
        }

        getDesktop().refreshCurrentWindow();
    }

    /**
     * Opens the configurations panel with the constructor argument 256, modally, between
     * deactivating and refreshing the current window.
     */
    private void showDynLists() throws Exception {
        getDesktop().desactivateCurrentWindow();

        Class cl = Class.forName("com.zalmelin.panels.PanelConfigurations");
        if (null != cl) {

            final Class[] argc = new Class[] { int.class };
            final Object[] argv = new Object[] { new Integer(256) };

            final Object panel = cl.getConstructor(argc).newInstance(argv);
            if (null != panel) {
                final Class[] argc2 = new Class[] { Container.class };
                final Object[] argv2 = new Object[] { this };

                (cl.getMethod("doModal", argc2)).invoke(panel, argv2);
            }
        }

        getDesktop().refreshCurrentWindow();
    }

    /**
     * Opens the log export panel for the current project, modally. logon hides its menu item, so
     * it is reached only if that item is made visible again.
     */
    private void showExportLogs() throws Exception {
        getDesktop().desactivateCurrentWindow();
        final Class c = Class.forName("com.zalmelin.panels.PanelLogsDate");
        if (null != c) {
            final Class[] argc = new Class[] { Project.class };
            final Object[] argv = new Object[] { getProject() };

            final Object panel = c.getConstructor(argc).newInstance(argv);

            if (null != panel) {
                final Class[] argc2 = new Class[] { Container.class };
                final Object[] argv2 = new Object[] { this };

                (c.getMethod("doModal", argc2)).invoke(panel, argv2);
            }
        }

        getDesktop().refreshCurrentWindow();
    }

    /**
     * Opens the cost configurations panel with the constructor argument 0, between deactivating
     * and refreshing the current window.
     */
    private void showCostsConfigurations() throws Exception {
        getDesktop().desactivateCurrentWindow();
        final Class c = Class.forName("com.zalmelin.panels.PanelCostsConfigurations");
        if (null != c) {

            final Class[] argc = new Class[] { int.class };
            final Object[] argv = new Object[] { new Integer(0) };

            final Object panel = c.getConstructor(argc).newInstance(argv);

            if (null != panel) {
                final Class[] argc2 = new Class[] { Container.class };
                final Object[] argv2 = new Object[] { this };
                (c.getMethod("doModal", argc2)).invoke(panel, argv2);
            }
        }

        getDesktop().refreshCurrentWindow();
    }

    /**
     * The standard-grids module switches to the extended panel class; both panels are opened with
     * this frame as their container.
     */
    private void showStandardGrid() throws Exception {
        getDesktop().desactivateCurrentWindow();
        Object panel = null;
        Class cl;

        if (ConfigManager.getInstance().hasModule(Modules.STANDARD_GRIDS)) {
            cl = Class.forName("com.zalmelin.panels.PanelTFEx");
        } else {
            cl = Class.forName("com.zalmelin.panels.PanelTF");
        }

        if (null != cl) {
            panel = cl.getConstructor(null).newInstance(null);
            if (null != panel) {
                final Class[] argc = new Class[] { Container.class };
                final Object[] argv = new Object[] { this };
                (cl.getMethod("doModal", argc)).invoke(panel, argv);
            }
        }

        getDesktop().refreshCurrentWindow();
    }

    /**
     * Opens the lunch panel modally and then refreshes the current window.
     */
    private void showStandardLunch() throws Exception {
        getDesktop().desactivateCurrentWindow();
        final Class cl = Class.forName("com.zalmelin.panels.PanelLunch");

        if (null != cl) {
            final Object panel = cl.getConstructor(null).newInstance(null);
            if (null != panel) {
                final Class[] argc = new Class[] { Container.class };
                final Object[] argv = new Object[] { this };
                (cl.getMethod("doModal", argc)).invoke(panel, argv);
            }
        }

        getDesktop().refreshCurrentWindow();
    }

    /**
     * Compares the server's version id with the hard-coded one in the title. A mismatch, a
     * server-side or marshalling error, or a server that lacks the method shows a version alert.
     * Any other exception goes to handleException without the alert. The client keeps running in
     * every case.
     */
    private void testServerVersion() {
        boolean bad = false;

        try {
            if (!"6.6.2hb".equals(server.getVersionId())) {
                bad = true;
            }
        } catch (ServerException e) {
            bad = true;
        } catch (NoSuchMethodError e1) {
            bad = true;
        } catch (UnmarshalException e2) {
            bad = true;
        } catch (MarshalException e3) {
            bad = true;
        } // otherwise something is wrong
        catch (Exception e4) {
            // Other exceptions are reported as errors instead of as a version mismatch.
            handleException(e4);
        }

        if (bad) {
            JOptionPane.showMessageDialog(this, get("MsgVersionAlert"), "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Rebuilds the title as "<version text> <id> - <project>" plus a status in brackets. The
     * status holds a local-mode marker, the connecting text, and either the loading text or the
     * user name. For example, user u1 with project P gives "... - P (u1)". With no one logged on
     * and no status, nothing in brackets is added.
     */
    private void updateInfo() {
        final StringBuffer sb = new StringBuffer();
        final StringBuffer sb2 = new StringBuffer();

        // Local mode is detected from the in-process server class name, not from the connection
        // info.
        if ((null != server) && (server.getClass().getName().equals("com.zalmelin.serverimpl.MainServerImpl"))) {
            sb.append("LOCAL MODE : ");
        }

        if (connecting) {
            sb.append(get("MsgConnecting"));
        }

        if (!loading) {
            if (null != id) {
                sb.append(userName);
                if (null != project) {
                    sb2.append(projectName);
                }
            }
        } else {
            sb.append(get("MsgLoading"));
        }

        // An empty status drops the brackets entirely rather than showing "()".
        final String info = (0 == sb.length()) ? "" : (" (" + sb.toString() + ")");

        setTitle(get("version.current") + " " + "6.6.2hb" + " - " + sb2.toString() + info);
    }

    /**
     * Refreshes the toolbar. With no session, every button is disabled except Open. With a
     * project, each button in the ClientToolbar definition is shown only if all its listed
     * permissions are granted. Search and print follow what the active window supports, and filter
     * buttons are highlighted when their kind of filter is active.
     */
    public void updateToolbar() {
        LOG.debug("Update toolbar icons");
        // Without an identifier, every button is reset and disabled, and Open is re-enabled
        // afterwards so the user can still log on through it.
        if (null == id) {
            final Component[] comps = getToolBar().getComponents();

            for (int i = comps.length - 1; i >= 0; i--) {
                comps[i].setEnabled(false);
                comps[i].setBackground(UIManager.getColor("Button.background"));
                ((JComponent)comps[i]).setOpaque(false);
            }
            // Resets the messages icon through setMailFlag, which defers the icon change to the
            // event thread.
            setMailFlag(false); // reset icon to avoid a crash
            enable(getButtonByAction("open"), true);
        } else if ((null != project)) {
            // Adapt to the rights
            final Element root = ConfigManager.getInstance().readXmlFile("ClientToolbar");
            // When logged on without a project, this block is skipped and buttons keep their
            // earlier state.
            final List xlist = root.getChildren("button");
            final Iterator it = xlist.iterator();

            while (it.hasNext()) {
                boolean enabled = false;
                final Element xitem = (Element)it.next();
                final String name = xitem.getAttributeValue("name");
                final String permissions = xitem.getAttributeValue("permission");
                final Component comp = getToolBar().getComponentByName(name);

                if (null != comp) {
                    // Unlike menu items, a toolbar button needs every listed permission: the first
                    // missing one hides it. For example "A,B" with only A granted hides it. An
                    // empty attribute always shows the button.
                    if ((0 != permissions.length()) && (null != project)) {
                        final StringTokenizer st = new StringTokenizer(permissions, ",");

                        while (st.hasMoreTokens()) {
                            final Permission permission = Permission.get(st.nextToken().trim());

                            try {
                                if ((null != permission) && (project.hasAccess(getId(), permission))) {
                                    enabled = true;
                                } else {
                                    enabled = false;

                                    break;
                                }
                            } catch (Throwable e) {
                                // If a permission check throws, enabled keeps its previous value
                                // and the next permission is checked.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        enabled = true;
                    }
                }

                // Permission controls visibility only; a visible button is always enabled.
                if (null != comp) {
                    comp.setVisible(enabled);

                    comp.setEnabled(true);
                    comp.setBackground(UIManager.getColor("Button.background"));
                    ((JComponent)comp).setOpaque(false);
                }
            }
        }

        final MyFrame window = getDesktop().getCurrentWindow();

        // Search and print follow the active window's content type, so they are disabled when no
        // window is active.
        enable(getButtonByAction("ACTION_SEARCH"), (null != window) && (window.getContent() instanceof Searchable));

        enable(getButtonByAction("ACTION_PRINT"), (null != window) && (window.getContent() instanceof Printable));

        final FiltersManager fm = FiltersManager.getInstance();

        // The table button is highlighted when activities or resources are filtered; the filters
        // button is highlighted when any of the three kinds is filtered.
        updateButton("courses", fm.isActivityFiltered());
        updateButton("links", fm.isLinkFiltered());
        updateButton("participants", fm.isResourceFiltered());
        updateButton("table", fm.isActivityFiltered() || fm.isResourceFiltered());
        updateButton("filters", fm.isActivityFiltered() || fm.isResourceFiltered() || fm.isLinkFiltered());
    }

    /**
     * Replaces the button icon with a highlighted or plain version built from its current icon; a
     * missing button is ignored.
     */
    private void updateButton(String action, boolean enabled) {
        final JButton button = getButtonByAction(action);

        if (null != button) {
            final ImageIcon old = (ImageIcon)button.getIcon();

            button.setIcon(IconModifier.getInstance().highlightIcon(old, enabled));
        }
    }

    /**
     * Refills the window menu each time it opens. Entries from the first check-box item (or null
     * item) to the end are removed, then a separator and one check-box per shown window are added,
     * with the active window ticked. Choosing an entry shows that window through its command.
     */
    protected void updateWindowsManager() {
        final JMenu menu = getMenu("windowmanager");

        if (null != menu) {
            final int n = menu.getItemCount();

            // Static entries before the first check-box item are kept; the list of shown windows
            // starts at that item.
            for (int i = 0; i < n;) {
                JMenuItem item = menu.getItem(i);
                if ((null == item) || (item instanceof JCheckBoxMenuItem)) {

                    // Removing at the same index n - i times clears the whole tail, since later
                    // items shift down each time.
                    for (int j = i; j < n; j++) {
                        menu.remove(i);
                    }

                    break;
                }
                i++;
            }

            // Row 0 holds the window captions and row 1 the matching commands, taken as parallel
            // arrays.
            final String[][] names = getDesktop().getWindowsShowed();

            if ((null == names) || (0 == names.length)) {
                return;
            }

            // With no windows shown, the method returns before this line, so no separator is
            // added.
            menu.addSeparator();

            final String selected = getDesktop().getWindowActivated();
            final String[] namesMenu = names[0];
            final String[] commands = names[1];

            // The ticked entry is matched against the active window's name, ignoring case.
            for (int j = 0; j < namesMenu.length; j++) {
                final JCheckBoxMenuItem item = new JCheckBoxMenuItem(namesMenu[j]);

                item.setState(false);
                item.setActionCommand(commands[j]);

                if ((null != selected) && selected.equalsIgnoreCase(namesMenu[j])) {
                    item.setState(true);
                }

                menu.add(item);

                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        getDesktop().showWindow(e.getActionCommand());
                    }
                });
            }
        }
    }

    /**
     * Commands added here run on every closeProject and logoff, in the order the queue keeps them.
     */
    public void addLogoffAction(Command command) {
        logOffAction.add(command);
    }

    /**
     * Synchronized so that concurrent callers share one callback until logoff deletes it.
     */
    public synchronized ClientCallback getCallback() throws RemoteException {
        if (null == callback) {
            callback = new ClientCallback(this);
        }

        return callback;
    }

    /**
     * The pinger runs only when the server is remote. It is started once, and later calls only
     * point it at the current server and identifier.
     */
    private void launchPingerThread() throws RemoteException {
        if (!GlobalRMIFlags.getInstance().isLocalMode()) {
            if (null == threadPinger) {
                threadPinger = new ThreadPinger(getCallback());
                threadPinger.setServer(server);
                threadPinger.setId(id);
                threadPinger.start();
            } else {
                threadPinger.setServer(server);
                threadPinger.setId(id);
            }
        }
    }

    /**
     * Runs only with the workflow module. The thread is started once and re-pointed at the current
     * project and identifier on each project load.
     */
    private void launchWorkflowThread(final WorkflowCenter center) {
        if (ConfigManager.getInstance().hasModule(Modules.WORKFLOW)) {
            if (null == threadWorkflow) {
                threadWorkflow = new ThreadWorkflow(this, center);
                threadWorkflow.setProject(project);
                threadWorkflow.setId(id);
                threadWorkflow.start();
            } else {
                threadWorkflow.setProject(project);
                threadWorkflow.setId(id);
            }
        }
    }

    /**
     * Shows the project permissions editor, with the project name added to the title when a
     * project is open. Changes are saved only if the dialog is confirmed.
     */
    private void showProjectPermissions() throws RemoteException, SQLException, PermissionException {
        String title = get("window.PermissionAdministrationProject");

        if (null != getProject()) {
            title += " : " + getProject().getName();
        }

        final PanelPermissions panel = new PanelPermissions(getProject());
        final CustomDialog dialog = new CustomDialog();

        if (dialog.showFixedDialog(this, panel, title)) {
            panel.save();
        }
    }

    /**
     * Event type 1 turns the mail icon on; every other type turns it off.
     */
    public void messageReceived(final MessageEvent event) {
        setMailFlag(event.getEventType() == 1);
    }

    /**
     * Hyperlinks from views without a dialog take the same path with no dialog to close.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        handleClick(null, e);
    }

    /**
     * On activation, closes the dialog that held the link and reads the link description as
     * comma-separated object ids. It fetches the objects and opens the window that matches the
     * list type: courses, courses on the link tab, or resources. Errors are logged and nothing is
     * shown.
     */
    @Override
    public void handleClick(JDialog dialog, HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (null != dialog) {
                dialog.dispose();
            }

            final IntArray ids = new IntArray();

            try {
                // Parsing stops at the first bad token and keeps the ids read so far. For example
                // "4,7,x,9" gives [4, 7].
                final StringTokenizer st = new StringTokenizer(e.getDescription(), ",");

                while (st.hasMoreTokens()) {
                    ids.add(Integer.parseInt(st.nextToken()));
                }
            } catch (Throwable error) {}

            // An empty or unparsable description opens nothing.
            if (!ids.isEmpty()) {
                try {
                    final RMIProxy proxy = RMICache.getInstance().getProxy();
                    final ListLockableInfo list = proxy.getObjects(ids.getValues());

                    // The list type returned for the ids selects the window; another list type is
                    // ignored.
                    if (list instanceof ListCourseInfo) {
                        getDesktop().showWindow("PANEL_COURSES", list);
                    } else if (list instanceof ListLinkInfo) {
                        getDesktop().showWindow("PANEL_COURSES", list, 64);
                    } else if (list instanceof ListEntityInfo) {
                        getDesktop().showWindow("PANEL_RESOURCES", list);
                    }
                } catch (Throwable error) {
                    LOG.error(error);
                }
            }
        }
    }

    /**
     * Any failure, including an unreachable server, is reported as a project that does not exist,
     * which sends chooseProject to the chooser.
     */
    public boolean isProjectExists(int projId) {
        try {
            return getServer().isProjectExists(projId);
        } catch (Throwable error) {

            LOG.error(error);

            return false;
        }
    }

    /**
     * Imports users from LDAP into the current project through the server; this requires a loaded
     * project.
     */
    private void importLDAPUsers() throws Exception {
        final Server server = getServer();
        final Identifier id = getId();

        server.importLDAPUsers(id, getProject().getId());
    }

    /**
     * Imports LDAP participants into the current project, then refreshes the current window so
     * they appear.
     */
    private void importLDAPParticipants() throws Exception {
        final Server server = getServer();
        final Identifier id = getId();

        server.importLDAPParticipants(id, getProject().getId());

        getDesktop().refreshCurrentWindow();
    }

    /**
     * Shows the server's LDAP content as text in a dialog.
     */
    private void printLDAPContent() throws Exception {
        final Server server = getServer();
        final JTextArea area = new JTextArea(server.getLDAPContent());
        final CustomDialog dialog = new CustomDialog();

        dialog.showDialog(this, area, true, true, get("printLDAPContentLabel"));
    }

    /**
     * Imports students for the current project through the server call.
     */
    private void importPACStudents() throws Exception {
        final Server server = getServer();
        final Identifier id = getId();

        server.importPACStudents(id, getProject().getId());
    }

    /**
     * Plain input dialog over this frame. It returns the text entered, or null if cancelled.
     */
    @Override
    public final String input(final String message, String title, final String initialValue) {
        return (String)JOptionPane.showInputDialog(this, message, title, JOptionPane.PLAIN_MESSAGE, null, // default
                // icon
                null, initialValue);
    }

    /**
     * True only when the first button, yes, is chosen.
     */
    @Override
    public final boolean ask(final int type, final String msg, final String title) {
        return 0 == CustomDialog.ask(this, type, msg, title, new String[] { get("MsgYes"), get("MsgNo") });
    }

    /**
     * Both update callbacks refresh only the active window.
     */
    @Override
    public void fullUpdate() {
        getDesktop().refreshCurrentWindow();
    }

    @Override
    public void updateControls() {
        getDesktop().refreshCurrentWindow();
    }
}
