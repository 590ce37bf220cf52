/*
 * Runs a scheduling engine obtained from the project and shows its progress, scores, statistics
 * and iteration graphs in a Swing panel. Play starts a background thread that runs compute:
 * newEngine creates and feeds the engine, then the DARA, optimisation and quality stages run in
 * turn, and each one waits on the shared semaphore until its stage ends. While that thread waits,
 * a java.util.Timer task calls fetch to copy engine reports into the trace. A 500 ms Swing timer
 * calls refresh, whose updateFields reads the newest trace entries, sets engineState and releases
 * the semaphore when a stage ends. The volatile flags play, stop, pausing and paused are shared by
 * the button handlers, both timers and the engine thread, and after the stages askSolution keeps
 * the best, last or no solution before the engine is deleted and the buttons reset.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.engine.Engine;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.engine.PauseListener;
import com.zalmelin.engine.info.DaraInfo;
import com.zalmelin.enginegui.EngineTrace;
import com.zalmelin.enginegui.GraphValues;
import com.zalmelin.enginegui.PanelIter;
import com.zalmelin.enginegui.PauseListenerImpl;
import com.zalmelin.enginegui.XmlReaderStats;
import com.zalmelin.errors.AdeEngineMacroException;
import com.zalmelin.errors.AdeEngineNoCompetenceException;
import com.zalmelin.errors.AdeXmlEngineException;
import com.zalmelin.errors.EngineDataNotValid;
import com.zalmelin.errors.EngineLicenceException;
import com.zalmelin.errors.EngineNotFound;
import com.zalmelin.errors.EngineRunningException;
import com.zalmelin.errors.NoAccesException;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.gui.PanelScrollIter;
import com.zalmelin.info.Info;
import com.zalmelin.info.InfoCosts;
import com.zalmelin.keywords.StringUtil;
import com.zalmelin.log.Category;
import com.zalmelin.misc.Util;
import com.zalmelin.modules.Modules;
import com.zalmelin.panel.filters.FilterChangedListener;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.thread.Semaphore;
import com.zalmelin.thread.SimpleCommand;
import com.zalmelin.thread.ThreadPool;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * Engine panel.
 */
public class PanelEngine extends SuperPanelEngine implements ActionListener, HasFilter, FilterChangedListener {

    private static final long serialVersionUID = 520L;

    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelEngine");

    private static final int BUTTON_SIZE = 32;

    /**
     * One size for the three toggle buttons; it is set as minimum, preferred and maximum size so
     * the horizontal BoxLayout keeps them square at 32 pixels.
     */
    private static final Dimension DIM_BUTTON = new Dimension(BUTTON_SIZE, BUTTON_SIZE);

    // Trace
    private final EngineTrace trace;

    // Related to the engine execution
    private DaraInfo lastInfo;
    /**
     * Set by newEngine and cleared by deleteEngine in compute's finally block; a null value means
     * no run is active, which fetch, updateButtons and askSolution all test.
     */
    private Engine engine;

    /**
     * Built lazily by getPauseListener and handed to the engine in newEngine; compute deletes and
     * nulls it at the end of each run, so every run gets a fresh one.
     */
    private PauseListenerImpl pauseListener;

    /**
     * Lowest cost seen since the graphs switched to cost mode; restarted at Integer.MAX_VALUE on
     * that switch and used as the graph minimum.
     */
    private int minOptimValue; // Min value for the iter graph with playing engines

    // Control the engine
    private volatile boolean askResults; // true : read results

    /**
     * Cleared only in compute's finally block, so a second Play during a run does not start
     * another engine; it can only resume a requested pause.
     */
    private volatile boolean play = false; // true : engine is running
    /**
     * Read by newEngine's step loop and at the start of runOptim and runQuality, so a stop skips
     * the remaining stages; fetch also reads it and only logs read failures while stopping.
     */
    private volatile boolean stop = false; // true : stop the engine
    /**
     * Set when a pause request is sent; play resumes the engine only while this is true, and pause
     * refuses a second request while it is set.
     */
    private volatile boolean pausing = false; // true : pause asked
    /**
     * Set by the engine's pause callback, not by the button; while true, fetch returns early and
     * refresh(false) does nothing, so the clock and graphs stop moving.
     */
    private volatile boolean paused = false; // true : engine paused

    // Related to time elapsed
    private String textElapsed;
    /**
     * These label prefixes are loaded once by getLabelValues, each ending in exactly one space,
     * and updateFields and updateTime put them in front of the values.
     */
    private String textCurrent;
    private String textBest;
    private String textCurrentCost;
    private String textBestCost;
    private String textIterations;
    /**
     * Milliseconds from earlier running intervals; triggerPause adds the running interval to it,
     * and the displayed time is this plus now minus startTime.
     */
    private long elapsedTime; // 0 at the beginning (add with currentTimeMillis if
                              // engine started)

    private long startTime; // -1 : engine not started yet
    /**
     * Swing timer that ticks on the event thread every 500 ms; play starts it and compute's
     * finally block stops it.
     */
    private Timer timerRefresh; // Timer to refresh the panel

    /**
     * Background timer that runs each run's fetchTask; it is created once and only the logoff
     * action cancels it, while each fetchTask is cancelled on its own at the end of a run.
     */
    private java.util.Timer timerFetch; // Timer to fetch information from the
                                        // engine
    private TimerTask fetchTask;

    // Main components
    private JTabbedPane tab;
    private JLabel labelElapsedTime;
    private JLabel labelBest;
    private JLabel labelCurrent;
    private JLabel labelBestCost;
    private JLabel labelCurrentCost;
    private JLabel labelIterations;

    private PanelScrollIter panelScrollIter;
    private JEditorPane editorStats;
    private JPanel panelStats;
    private JPanel panelGraphScores;
    private JToggleButton buttonPlay;
    private JToggleButton buttonStop;
    private JToggleButton buttonPause;
    private PanelIter panelIter;
    private PanelCourseList panelPartial;
    private JButton buttonCourses;
    private JButton buttonWeights;
    private JButton buttonConfigurations;
    /**
     * Progress bar used as the status line: setInfo sets its value to a stage constant and its
     * string to the message.
     */
    private JProgressBar labelInfo;

    // Format
    private final DecimalFormat format;

    // Engine states and progress steps
    private static final int RESET = 0;
    private static final int CONNECT = 1;
    private static final int INIT = 2;
    private static final int FEED = 3;
    private static final int DARA = 44;
    private static final int ENDDARA = 45;
    private static final int OPTIM = 46;
    private static final int ENDOPTIM = 47;
    private static final int QUALITY = 48;
    private static final int ENDQUALITY = 49;
    private static final int RESTOREBEST = 50;
    private static final int GETSCHEDULE = 51;
    private static final int ENGINE_ERROR = 52;

    /**
     * Stage gate. Each run method takes it before starting a stage and then waits in waitUnlocked.
     * updateFields releases it when a stage reports its end, and stop and engineError release it
     * too, so the engine thread is not left waiting.
     */
    private final Semaphore sem = new Semaphore();
    /**
     * Written by the engine thread, by updateFields on the event thread and by engineError. After
     * a stage it holds FEED, 4, INIT or RESET, and that value picks the status message and the
     * branch askSolution takes.
     */
    private volatile int engineState;

    /**
     * Run options: the constructor fills them from the stored configuration, and
     * updateConfiguration writes them back.
     */
    private final EngineOptions pref = new EngineOptions();
    /**
     * Data for both iteration graphs: getPanelScrollIter and getPanelIterCompress are built on
     * this same instance, so clearing it clears both.
     */
    private final GraphValues graphValues = new GraphValues();

    /**
     * Loads the engine configuration whose id is stored in the client properties before the panel
     * is built. Any failure in this lookup is logged, and the panel is still built with the
     * default options.
     */
    public PanelEngine() {
        trace = new EngineTrace();
        int id = ClientProperties.getInstance().getInt(ClientProperty.ENGINE_CONFIGURATION);
        try {
            Configuration config = getClient().getProject().getConfigurationsManager()
                    .getConfigurationByIdEx(TransactionManager.getInstance().getId(), id, 0);
            // The lookup may return a configuration with a different id; that id is then stored
            // and the properties saved, so the next lookup asks for it directly.
            if ((null != config) && (config.getId() != id)) {
                ClientProperties.getInstance().set(ClientProperty.ENGINE_CONFIGURATION, Integer.toString(config.getId()));
                ClientProperties.getInstance().save(getId(), getId().getUserId(), getId().getUserName(), getProject().getId());
            }
            // Only a type 0 configuration is parsed into the options, and its weights are then
            // pushed to WeightsManager so other panels see the same weights.
            if ((null != config) && (0 == config.getType())) {
                pref.parseConfiguration(config);
                WeightsManager.getInstance().setWeights(pref.getWeights());
            }
        }
        catch (Throwable err) {
            LOG.error(err);
        }

        // Formatter for cost values; whole costs print without a decimal separator.
        format = new DecimalFormat();
        format.setDecimalSeparatorAlwaysShown(false);
        initialize();
    }

    @Override
    public void actionPerformed(final ActionEvent action) {
        // Dispatches the button commands. The refresh timer also delivers its ticks here, because
        // getTimerRefresh registers this panel as a listener; those events carry no command set
        // here and match no branch. Any exception from an action goes to handleException.
        final String cmd = action.getActionCommand();
        try {
            if ("ACTION_START_ENGINE" == cmd) {
                play();
            } else if ("ACTION_PAUSE_ENGINE" == cmd) {
                pause();
            } else if ("ACTION_STOP_ENGINE" == cmd) {
                stop();
            } else if ("ACTION_SHOW_ENGINE_CONFIG" == cmd) {
                showConfigurationPanel(0);
            }
        }
        catch (Exception exc) {
            handleException(exc);
        }
    }

    @Override
    public void fullUpdate() {
        updateButtons();
        // Only a selected tab that is a PanelCommon is refreshed; other tab contents are left as
        // they are.
        if (getTab().getSelectedComponent() instanceof PanelCommon) {
            ((PanelCommon) getTab().getSelectedComponent()).fullUpdate();
        }
    }

    @Override
    protected void activate(final boolean active) {
        if (active) {
            fullUpdate();
        }
    }

    /**
     * Opens the configuration editor for the given type with this panel as filter listener, so a
     * changed selection reaches filterChanged and then fullUpdate.
     */
    private void showConfigurationPanel(final int type) throws RemoteException, SQLException {
        PanelConfigurations panel = new PanelConfigurations(type);
        panel.setFilterListener(this);
        panel.showPanel(this);
    }

    /**
     * Builds the message from the engine's error XML on the calling thread and shows it on the
     * event thread with invokeLater, because its callers include the engine thread and the fetch
     * timer thread. If reading or parsing the error fails, the failure is logged and no dialog
     * appears.
     */
    private void engineErrorMessage() {
        try {
            final String msg = getHTMLErrorMessage(engine.getErrorElements());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    final JEditorPane html = new JEditorPane();
                    final JOptionPane pane = new JOptionPane(html, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);

                    try {
                        showHMTLView(pane, Context.getContext().get("MsgWarning"), html, msg);
                    }
                    catch (Throwable err) {
                        err.printStackTrace();
                    }
                }
            });
        }
        catch (Throwable exc) {
            LOG.error("Fatal engine Error with no message : " + exc);
        }
    }

    /**
     * Shows HTML text in a resizable dialog made from the given option pane and returns the pane's
     * value once the dialog closes. JOptionPane.createDialog makes a modal dialog, so setVisible
     * blocks until then. The editor keeps a minimum width of 300 pixels and a preferred height of
     * 75.
     */
    public Object showHMTLView(final JOptionPane pane, final String title, final JEditorPane editor, final String text) {
        editor.setContentType("text/html");
        editor.setText(text);
        editor.setEditable(false);
        editor.setOpaque(false);

        editor.setMinimumSize(new Dimension(300, 0));
        editor.setPreferredSize(new Dimension(300, 75));

        final JDialog dialog = pane.createDialog(getClient(), title);
        dialog.setResizable(true);
        dialog.pack();

        // Links in the message use an info oid as their href (see getHTMLErrorMessage); the client
        // handles each click relative to this dialog.
        editor.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(final HyperlinkEvent event) {
                PanelAde.getClient().handleClick(dialog, event);
            }
        });

        dialog.setVisible(true);
        return pane.getValue();
    }

    /**
     * Turns the engine's error XML into HTML. Only a root element named Error, in any letter case,
     * produces text; any other root returns the empty string. The ErrorType attribute is looked up
     * in Context to get a template, and each Param child, in document order, is passed to
     * StringUtil.replaceFirst with the '%s' marker. For example, a template 'Course %s overlaps
     * %s' with a Rid param 12 and a plain param Monday gets a link for rid 12 in the first slot
     * and Monday in the second.
     */
    private String getHTMLErrorMessage(final byte[] infoArray) throws RemoteException, JDOMException, IOException {
        String s = "";
        final InputStream istream = new ByteArrayInputStream(infoArray);

        final Document doc = new SAXBuilder().build(istream);
        final Element element = doc.getRootElement();

        if ((null != element) && element.getName().equalsIgnoreCase("Error")) {
            final String errorTypeName = element.getAttributeValue("ErrorType");
            String val = Context.getContext().get(errorTypeName);
            Info info;
            String rid;
            for (final Iterator<?> i = element.getChildren("Param").iterator(); i.hasNext();) {
                final Element elementTemp = (Element) i.next();
                // A Rid param is resolved through the engine: the info's oid becomes the link
                // target and its name becomes the blue link text. Any other param type is inserted
                // as its raw Value attribute.
                if ("Rid".equalsIgnoreCase(elementTemp.getAttributeValue("Type"))) {
                    final int id = elementTemp.getAttribute("Value").getIntValue();
                    info = engine.getInfoByRid(id);
                    rid = "<a href=" + info.getOid() + "><font color=blue>" + info.getName() + "</font></a>";
                } else {
                    rid = elementTemp.getAttributeValue("Value");
                }

                val = StringUtil.replaceFirst(val, "%s", rid);
            }

            s = "<HTML>" + Util.getWithHtmlBr(val) + "</HTML>";
        }
        return s;
    }

    /**
     * When error in engine.
     */
    private void engineError(final Throwable exc) {
        // Called from the engine thread, the fetch timer, the pause task and stop. The fetch task
        // is cancelled first so the failed engine is not read again. engineState is set to RESET
        // before sem.v(), so the released engine thread shows no solution message and askSolution
        // keeps nothing.
        if (null != fetchTask) {
            fetchTask.cancel();
        }

        engineErrorMessage();
        engineState = RESET;
        sem.v();

        LOG.error("Fatal error with the engine : " + exc);
        setInfo(get("MsgEngineError"), ENGINE_ERROR);
    }

    /**
     * Execute engine stages (FEED, DARA, SA , Quality).
     */
    protected void compute() {
        // Runs on the thread started by startEngineThread. If newEngine returns false, every stage
        // is skipped and only the cleanup runs. Each stage method returns early when its option is
        // off, and optimisation and quality also return early after a stop. updateFields runs once
        // more so the labels show the final reports; askResults is then cleared so fetch stops
        // reading while askSolution moves the result.
        try {
            if (newEngine()) {
                engineState = INIT;
                runDara();
                runOptim();
                runQuality();
                updateFields();
                askResults = false;
                askSolution();
                setInfo("", 0);
            }
        }
        catch (AdeXmlEngineException exc) {
            // Engine XML errors go through the full error path with a dialog; any other failure is
            // only logged, and the cleanup below still runs.
            engineError(exc);
        }
        catch (Throwable exc) {
            LOG.error(exc);
        }
        finally {
            // Runs however the run ends: it cancels this run's fetch task, stops the refresh timer
            // and deletes the engine. It then clears play so Play can start a new run and resets
            // the toggle selections.
            if (null != fetchTask) {
                fetchTask.cancel();
            }

            getTimerRefresh().stop();
            deleteEngine();
            play = false;
            // updateButtons runs after deleteEngine, so it sees no engine and re-enables Play,
            // Pause, Stop and the configuration buttons according to the user's access.
            updateButtons();
            getButtonPlay().setSelected(false);
            getButtonPause().setSelected(false);
            getButtonStop().setSelected(false);

            // The listener is deleted and nulled so that getPauseListener builds a new one for the
            // next run.
            if (null != pauseListener) {
                pauseListener.delete();
                pauseListener = null;
            }
            showDefaultCursor();
        }
        // Reached after every run, even one that threw, because compute catches Throwable.
        updateTimetablePanel();
    }

    /**
     * Refreshes the timetable window when it is visible and otherwise the current window, so the
     * result of the run shows on screen.
     */
    private void updateTimetablePanel() {
        if (getWindowManager().isVisible("PANEL_ET")) {
            getWindowManager().getWindow("PANEL_ET").getContent().fullUpdate();
        } else {
            getWindowManager().refreshCurrentWindow();
        }
    }

    /**
     * Caps the init step offset at 25: stages 0 to 25 map to themselves and stages 26 to 28 map to
     * 25, so FEED plus the offset stays between 3 and 28 on the bar.
     */
    private int getEngineStepInfo(final int stage) {
        return (stage <= 25) ? stage : 25;
    }

    /**
     * Execute all necessary steps to obtain a new solution.
     * 
     * @return true if the engine could be executed.
     * @throws Exception
     */
    private boolean newEngine() throws Exception {
        // If creating the engine fails, a status message is set and false is returned without
        // touching engineState, so compute skips every stage. The pause listener is created here
        // and passed to the engine, which ties the engine's pause, resume and refresh callbacks to
        // this panel before init runs.
        try {
            setInfo(get("MsgConnectEngine"), CONNECT);
            engine = getProject().createEngine(getId(), getOptions(), getPauseListener());
            trace.setEngine(engine);
        }
        catch (final AdeXmlEngineException exc) {
            engineErrorMessage();
            setInfo(get("MsgEngineAllreadyStarted"), ENGINE_ERROR);
            return false;
        }
        catch (final EngineRunningException exc) {
            // already started
            setInfo(get("MsgEngineAllreadyStarted"), ENGINE_ERROR);
            return false;
        }
        catch (final Throwable exc) {
            LOG.error(exc);
            setInfo(get("MsgEngineNotFound"), ENGINE_ERROR);
            return false;
        }

        // updateButtons now sees a non-null engine, so it leaves Play, Pause and Stop alone and
        // disables the configuration, courses and weights buttons.
        updateButtons();
        engineState = CONNECT;

        setInfo(get("MsgInitEngine"), INIT);
        try {
            // If init returns false, engineState stays CONNECT, so no error status is set and the
            // method returns false.
            if (engine.init()) {
                // Lets fetch start copying engine reports into the trace during the feed steps.
                askResults = true;

                // Feeds 29 steps, 0 through 28. The bar shows FEED plus the capped step, so stage
                // 10 shows 13 and stage 28 shows 28. A stop request or a step that returns false
                // ends the feed with an empty status.
                final int nSteps = 28;
                for (int stage = 0; stage <= nSteps; stage++) {
                    setInfo(get("MsgInitEngine"), FEED + getEngineStepInfo(stage));
                    if (stop || !engine.step(stage)) {
                        setInfo("", 0);
                        return false;
                    }
                }
                return true;
            }
        }
        catch (final NoAccesException exc) {
            // Handlers that set RESET fall through to the shared MsgEngineError status at the end;
            // the others set their own message and return straight away.
            doError(exc);
            engineState = RESET;
        }
        catch (final EngineRunningException exc) {
            doError(exc);
            setInfo(get("MsgEngineAllreadyStarted"), ENGINE_ERROR);
            return false;
        }
        catch (final EngineLicenceException exc) {
            setInfo(get("MsgEngineTooManyEngines"), ENGINE_ERROR);
            return false;
        }
        catch (EngineNotFound error) {
            setInfo(get("MsgEngineNotFound"), ENGINE_ERROR);
            return false;
        }
        catch (EngineDataNotValid error) {
            setInfo(get("MsgXMLParseError"), ENGINE_ERROR);
            return false;
        }
        catch (AdeXmlEngineException error) {
            engineState = RESET;
            engineErrorMessage();
        }
        catch (AdeEngineMacroException exc) {
            doError(exc);
            engineState = RESET;
        }
        catch (AdeEngineNoCompetenceException exc) {
            doError(exc);
            engineState = RESET;
        }
        catch (Throwable error) {
            engineState = RESET;
            engineErrorMessage();
            LOG.error(error);
        }
        if (RESET == engineState) {
            setInfo(get("MsgEngineError"), ENGINE_ERROR);
        }
        return false;
    }

    /**
     * The field is cleared even when delete throws, because the error is caught and logged first,
     * so the next run never sees this engine.
     */
    private void deleteEngine() {
        if (null == engine) {
            return;
        }

        try {
            engine.delete();
        }
        catch (Throwable err) {
            LOG.error(err);
        }
        engine = null;
    }

    /**
     * Execute DARA.
     */
    private void runDara() throws Exception {
        // Skipped unless the options ask for DARA. The semaphore is taken before fullDara starts,
        // and waitUnlocked then blocks until the end-of-stage release in updateFields, or until
        // stop or engineError releases it.
        if (!getOptions().isRunDara()) {
            return;
        }
        LOG.debug("Run DARA");
        sem.p();
        engine.fullDara();
        sem.waitUnlocked();
        // The value 4 is what updateFields sets when the stage reports a solution, and INIT means
        // the stage reported none; RESET or FEED leave the status bar unchanged.
        if (4 == engineState) {
            setInfo(get("MsgSolutionFound"), ENDDARA);
        } else if (INIT == engineState) {
            setInfo(get("MsgNoSolution"), ENDDARA);
        }
    }

    /**
     * Execute Optim.
     */
    private void runOptim() throws Exception {
        if (stop || !getOptions().isRunOptim()) {
            return;
        }

        LOG.debug("Run OPTIM");
        sem.p();
        // updateFields cleared askResults at the end of the previous stage, so it is set again
        // here before fullSa so that fetch reads this stage's reports.
        askResults = true;
        engine.fullSa();
        sem.waitUnlocked();
        if (4 == engineState) {
            setInfo(get("MsgSolutionFound"), ENDOPTIM);
        } else if (INIT == engineState) {
            setInfo(get("MsgNoSolution"), ENDOPTIM);
        }
    }

    /**
     * Execute Quality Optim.
     */
    private void runQuality() throws Exception {
        if (stop || !getOptions().isRunOptimQuality()) {
            return;
        }

        LOG.debug("Run QUALITY");
        sem.p();
        // As in runOptim, askResults is set again so that fetch and updateFields follow the
        // quality stage.
        askResults = true;
        engine.fullQuality();
        sem.waitUnlocked();
        if (4 == engineState) {
            setInfo(get("MsgSolutionFound"), ENDQUALITY);
        } else if (INIT == engineState) {
            setInfo(get("MsgNoSolution"), ENDQUALITY);
        }
    }

    /**
     * Ask for solution (best, last or none).
     */
    private void askSolution() throws Exception {

        // Decides whether to keep a solution. In state 4 the last solution is kept without asking,
        // and in RESET nothing is kept. Any other state asks the user, for example INIT when the
        // stage found no solution, or FEED when the run was stopped mid-search. Answer 0 restores
        // the saved best solution before the timetable is fetched, answer 1 fetches the current
        // one, and any other answer keeps none.
        if (null == engine) {
            return;
        }
        final boolean best;
        boolean put;

        if ((4 != engineState) && (RESET != engineState)) {
            final Object[] options = new Object[3];
            options[0] = get("MsgBestSolution");
            options[1] = get("MsgLastSolution");
            options[2] = get("MsgNoneSolution");
            final String valMsg = (INIT == engineState) ? get("MsgNoSolution") : get("MsgPartialSolution");
            final int ret = ask(JOptionPane.QUESTION_MESSAGE, get("MsgGetBestSolution"), valMsg, options);
            if (0 == ret) {
                best = true;
                put = true;
            } else if (1 == ret) {
                best = false;
                put = true;
            } else {
                best = false;
                put = false;
            }
        } else {
            if (RESET == engineState) {
                best = false;
                put = false;
            } else {
                best = false;
                put = true;
            }
        }

        // Only a kept solution is restored, fetched and mailed; statistics are read whatever the
        // choice.
        if (put) {
            if (best) {
                setInfo(get("MsgRestoreBestSolution"), RESTOREBEST);
                engine.restoreSavedSolution();
            }
            setInfo(get("MsgGetTimetable"), GETSCHEDULE);
            engine.getTimetable();
            sendMail();
        }

        // A statistics failure is only logged, so closeTransaction still runs and receives the put
        // decision.
        try {
            readStatistics();
        }
        catch (Exception exc) {
            LOG.error(exc);
        }

        engine.closeTransaction(put);
        analyseTrace();
    }

    /**
     * Read statistics.
     */
    private void readStatistics() throws Exception {
        // Parses the engine's statistics XML and shows the HTML built by XmlReaderStats in the
        // statistics editor. askSolution calls it at the end of a run, and the pause task calls it
        // after a pause request.
        byte[] b = getEngine().getStats();

        XmlReaderStats xmlr = new XmlReaderStats(getEngine());
        xmlr.read(new ByteArrayInputStream(b));
        String sb = xmlr.getStatistics();
        getEditorStats().setContentType("text/html");
        getEditorStats().setText(sb);
    }

    /**
     * Create the button Courses.
     */
    private JButton getButtonCourses() {
        // Each component getter creates its component on the first call and returns that same
        // instance afterwards, so layout code, listeners and state updates all act on one button.
        if (null == buttonCourses) {
            buttonCourses = new ButtonFixed();
            buttonCourses.setActionCommand("PANEL_COURSELIST");
            setIcon(buttonCourses, "partial.gif");
            setTip(buttonCourses, "PartialCourses");
        }
        return buttonCourses;
    }

    /**
     * Create the button Configuration.
     */
    private JButton getButtonConfigurations() {
        if (null == buttonConfigurations) {
            buttonConfigurations = new ButtonFixed();
            buttonConfigurations.setActionCommand("ACTION_SHOW_ENGINE_CONFIG");
            setIcon(buttonConfigurations, "properties.gif");
            setTip(buttonConfigurations, "EnginePref");
        }
        return buttonConfigurations;
    }

    /**
     * Create the button Pause.
     */
    private JToggleButton getButtonPause() {
        // The toggle buttons have DIM_BUTTON as all three sizes, and their selection is set by
        // play, pause, stop and compute, not only by the click.
        if (null == buttonPause) {
            buttonPause = new JToggleButton();
            buttonPause.setMaximumSize(DIM_BUTTON);
            buttonPause.setMinimumSize(DIM_BUTTON);
            buttonPause.setPreferredSize(DIM_BUTTON);
            buttonPause.setFocusPainted(false);
            buttonPause.setActionCommand("ACTION_PAUSE_ENGINE");
            setIcon(buttonPause, "pause.gif");
            setTip(buttonPause, "Pause");
        }
        return buttonPause;
    }

    /**
     * Create the button Play.
     */
    private JToggleButton getButtonPlay() {
        if (null == buttonPlay) {
            buttonPlay = new JToggleButton();
            buttonPlay.setMaximumSize(DIM_BUTTON);
            buttonPlay.setMinimumSize(DIM_BUTTON);
            buttonPlay.setPreferredSize(DIM_BUTTON);
            buttonPlay.setFocusPainted(false);
            buttonPlay.setActionCommand("ACTION_START_ENGINE");
            setIcon(buttonPlay, "play.gif");
            setTip(buttonPlay, "Play");
        }
        return buttonPlay;
    }

    /**
     * Create the button Stop.
     */
    private JToggleButton getButtonStop() {
        if (null == buttonStop) {
            buttonStop = new JToggleButton();
            buttonStop.setMaximumSize(DIM_BUTTON);
            buttonStop.setMinimumSize(DIM_BUTTON);
            buttonStop.setPreferredSize(DIM_BUTTON);
            buttonStop.setFocusPainted(false);
            buttonStop.setActionCommand("ACTION_STOP_ENGINE");
            setIcon(buttonStop, "stop.gif");
            setTip(buttonStop, "Stop");
        }
        return buttonStop;
    }

    /**
     * Create the button Weights.
     */
    private JButton getButtonWeights() {
        if (null == buttonWeights) {
            buttonWeights = new ButtonFixed();
            buttonWeights.setActionCommand("ACTION_WEIGHTS");
            setIcon(buttonWeights, "sliders.gif");
            setTip(buttonWeights, "Weights");
        }
        return buttonWeights;
    }

    /**
     * Gets the engine.
     */
    @Override
    public Engine getEngine() {
        return engine;
    }

    /**
     * Create the label Best solution ...
     */
    private JLabel getLabelBest() {
        if (null == labelBest) {
            labelBest = new JLabel();
        }
        return labelBest;
    }

    /**
     * Create the label Best solution Cost ...
     */
    private JLabel getLabelBestCost() {
        if (null == labelBestCost) {
            labelBestCost = new JLabel();
        }
        return labelBestCost;
    }

    /**
     * Create the label Current solution ...
     */
    private JLabel getLabelCurrent() {
        if (null == labelCurrent) {
            labelCurrent = new JLabel();
        }
        return labelCurrent;
    }

    /**
     * Create the label Current solution Cost ...
     */
    private JLabel getLabelCurrentCost() {
        if (null == labelCurrentCost) {
            labelCurrentCost = new JLabel();
        }
        return labelCurrentCost;
    }

    /**
     * Create the label Elapsed Time ...
     */
    private JLabel getLabelElapsedTime() {
        if (null == labelElapsedTime) {
            labelElapsedTime = new JLabel();
        }
        return labelElapsedTime;
    }

    /**
     * Create the engine status label.
     */
    private JProgressBar getLabelInfo() {
        // The bar has a fixed height of 26 pixels and any width. Its maximum is ENGINE_ERROR, so
        // setInfo values from 0 to 52 spread over the bar and an error fills it completely.
        if (null == labelInfo) {
            labelInfo = new JProgressBar();
            labelInfo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 26));
            labelInfo.setMinimumSize(new Dimension(0, 26));
            labelInfo.setPreferredSize(new Dimension(0, 26));
            labelInfo.setBorder(BorderFactory.createEtchedBorder());
            labelInfo.setStringPainted(true);
            labelInfo.setBorderPainted(true);
            labelInfo.setString(" ");
            labelInfo.setMaximum(ENGINE_ERROR);
        }
        return labelInfo;
    }

    /**
     * Create the label Iterations ...
     */
    private JLabel getLabelIterations() {
        if (null == labelIterations) {
            labelIterations = new JLabel();
        }
        return labelIterations;
    }

    /**
     * Makes sure the text ends with a space: 'Elapsed:' becomes 'Elapsed: ', and 'Elapsed: ' is
     * returned unchanged.
     */
    private static final String getLabelWithSpace(final String message) {
        return message.endsWith(" ") ? message : message + " ";
    }

    /**
     * Gets label Values.
     */
    private void getLabelValues() {
        // Reads the localized texts once. The current-session text gets LabelFieldSep appended
        // before the trailing space is checked.
        textElapsed = getLabelWithSpace(get("LabelElapsed"));
        textCurrent = getLabelWithSpace(get("LabelCurrentSession") + get("LabelFieldSep"));
        textBest = getLabelWithSpace(get("LabelBestSession"));
        textIterations = getLabelWithSpace(get("LabelIterations"));
        textCurrentCost = getLabelWithSpace(get("LabelCurrentCost"));
        textBestCost = getLabelWithSpace(get("LabelBestCost"));
    }

    /**
     * Gets options.
     */
    @Override
    public EngineOptions getOptions() {
        return pref;
    }

    /**
     * Create panelScrollIter (scroll iteration graph).
     */
    public PanelScrollIter getPanelScrollIter() {
        // Built on the shared graphValues with this panel as owner; getPanelIter reaches its inner
        // graph.
        if (null == panelScrollIter) {
            panelScrollIter = new PanelScrollIter(graphValues, this);
            panelScrollIter.setBorder(GuiUtil.getNewBorder());
        }
        return panelScrollIter;
    }

    /**
     * Gets iteration graph.
     */
    public PanelIter getPanelIter() {
        return getPanelScrollIter().getPanelIter();
    }

    /**
     * Create panelScores(time and scores).
     */
    private JPanel getPanelScores() {
        // Builds a new panel on each call, while the labels inside it are single shared instances.
        // Swing gives a component only one parent, so a second call would move the labels;
        // getPanelGraphScores calls this method once.
        JPanel temp = new JPanel();
        temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
        temp.setBorder(new TitledBorder(get("PanelInfoEngine")));

        Box panel2 = Box.createVerticalBox();
        panel2.add(Box.createVerticalStrut(3));
        panel2.add(getLabelElapsedTime());
        panel2.add(Box.createVerticalStrut(5));
        panel2.add(getLabelIterations());
        panel2.add(Box.createVerticalStrut(5));
        panel2.add((getLabelBest()));
        panel2.add(Box.createVerticalStrut(5));
        panel2.add(getLabelCurrent());
        panel2.add(Box.createVerticalStrut(5));

        // The cost labels appear only with the COSTS module, although updateFields sets their text
        // in every case.
        if (ConfigManager.getInstance().hasModule(Modules.COSTS)) {
            panel2.add(getLabelCurrentCost());
            panel2.add(Box.createVerticalStrut(5));
            panel2.add((getLabelBestCost()));
            panel2.add(Box.createVerticalStrut(5));
        }

        temp.add(Box.createHorizontalStrut(12));
        temp.add(panel2);
        temp.add(Box.createHorizontalStrut(12));
        return temp;
    }

    /**
     * Create the tabbedPane to the display the engine trace.
     */
    public JTabbedPane getTab() {
        // The scores tab always comes first; the graph, statistics, partial-courses and costs tabs
        // are added only when their module is present.
        if (null == tab) {
            tab = new JTabbedPane();
            SubstanceLookAndFeel.setDecorationType(tab, DecorationAreaType.SECONDARY_TITLE_PANE);
            tab.add(get("PanelScores"), getPanelGraphScores());
            if (ConfigManager.getInstance().hasModule(Modules.ENGINE_DETAILS)) {
                tab.add(get("PanelGraph"), getPanelScrollIter());
            }
            if (ConfigManager.getInstance().hasModule(Modules.ENGINE_STATISTICS)) {
                tab.add(get("PanelStats"), getPanelStats());
            }
            if (ConfigManager.getInstance().hasModule(Modules.PARTIAL)) {
                tab.add(get("PanelPartial"), getPanelPartial());
            }
            if (ConfigManager.getInstance().hasModule(Modules.COSTS)) {
                tab.add(get("OptionsCosts"), getPanelWeights());
            }
            // Switching tabs refreshes the newly selected tab when it is a PanelCommon, the same
            // way fullUpdate does.
            tab.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    if (getTab().getSelectedComponent() instanceof PanelCommon) {
                        ((PanelCommon) getTab().getSelectedComponent()).fullUpdate();
                    }
                }
            });
        }
        return tab;
    }

    /**
     * Create the panel which contain the tabbedpane
     */
    private JPanel getPanelTop() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(getTab());
        return panel;
    }

    /**
     * The listener is passed to createEngine in newEngine; its three commands call triggerPause,
     * triggerResume and triggerRefresh, which keep the clock and display in step with the engine.
     */
    private PauseListener getPauseListener() throws RemoteException {
        if (null == pauseListener) {

            SimpleCommand pause = new SimpleCommand("Ade Engine paused") {

                public void execute() {
                    triggerPause();
                }
            };

            SimpleCommand resume = new SimpleCommand("Ade Engine resumed") {

                public void execute() {
                    triggerResume();
                }
            };

            SimpleCommand refresh = new SimpleCommand("Ade Engine refresh") {

                public void execute() {
                    triggerRefresh();
                }
            };

            pauseListener = new PauseListenerImpl(pause, resume, refresh);
        }
        return pauseListener;
    }

    private void analyseTrace() {
    }

    /**
     * Update times and engine status when engine is paused.
     */
    protected void triggerPause() {
        // Adds the running interval to elapsedTime and restarts startTime, so the frozen display
        // equals the time actually run. For example, a run started at 1000 ms and paused at 61000
        // ms adds 60000 and shows 00:01:00. paused is set before refresh(true) draws one last
        // time; after that, the timer's refresh(false) calls are skipped.
        long now = System.currentTimeMillis();
        elapsedTime += (now - startTime);
        startTime = now;
        paused = true;
        refresh(true);
        analyseTrace();
        showDefaultCursor();
        updateTimetablePanel();
    }

    /**
     * Update times when engine is resumed.
     */
    protected void triggerResume() {
        // Restarting startTime at resume leaves the paused interval out of the clock.
        startTime = System.currentTimeMillis();
        paused = false;
    }

    protected void triggerRefresh() {
        refresh(true);
    }

    /**
     * Created once. The logoff action keeps this instance in a local and cancels it, which also
     * ends the timer's background thread.
     */
    private java.util.Timer getTimerFetch() {
        if (null == timerFetch) {
            timerFetch = new java.util.Timer();

            final java.util.Timer current = timerFetch;
            getClient().addLogoffAction(new SimpleCommand("ADE Client Stop Engine Timer 2") {

                public void execute() {
                    current.cancel();
                }
            });
        }
        return timerFetch;
    }

    /**
     * Created once, during initOptions. The first creation resets elapsedTime and sets startTime
     * to -1, so updateTime shows 00:00:00 until play sets a real start. Each tick reaches both
     * this panel and a refresh(false) listener, and coalescing merges ticks that pile up while the
     * event thread is busy.
     */
    private Timer getTimerRefresh() {
        if (null == timerRefresh) {
            int delay = 500;
            elapsedTime = 0;
            startTime = -1;
            timerRefresh = new Timer(delay, this);
            timerRefresh.setCoalesce(true);
            timerRefresh.setRepeats(true);
            timerRefresh.setDelay(delay);
            timerRefresh.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent action) {
                    refresh(false);
                }
            });

            final Timer current = timerRefresh;
            getClient().addLogoffAction(new SimpleCommand("ADE Client Stop Engine Timer 1") {

                public void execute() {
                    current.stop();
                }
            });
        }
        return timerRefresh;
    }

    /**
     * Create panel buttons (Play, Pause, Stop, Configurations).
     */
    private JPanel getPanelButtons() {
        // Play, Pause, Stop and Configurations in a row with 5-pixel gaps; the courses and weights
        // buttons are not placed here.
        JPanel temp = new JPanel();
        temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
        temp.add((getButtonPlay()));
        temp.add(Box.createHorizontalStrut(5));
        temp.add((getButtonPause()));
        temp.add(Box.createHorizontalStrut(5));
        temp.add((getButtonStop()));
        temp.add(Box.createHorizontalStrut(5));
        temp.add(getButtonConfigurations());
        temp.add(Box.createHorizontalStrut(5));
        return temp;
    }

    /**
     * Initialize this panel.
     */
    private void initialize() {
        // The layout getters run first and create the labels and buttons that initOptions fills
        // and makeConnections wires; any failure goes to handleException.
        try {
            setPreferredSize(new Dimension(600, 450));
            setMinimumSize(new Dimension(350, 290));
            setBorder(GuiUtil.getNewBorder());

            setLayout(new BorderLayout(10, 10));
            add(getPanelTop(), BorderLayout.CENTER);
            JPanel panel2 = new JPanel();
            panel2.setLayout(new BorderLayout(10, 10));
            panel2.add(getLabelInfo(), BorderLayout.CENTER);
            panel2.add(getPanelButtons(), BorderLayout.WEST);
            add(panel2, BorderLayout.SOUTH);

            initOptions();
            makeConnections();
        }
        catch (Exception exc) {
            handleException(exc);
        }
    }

    /**
     * Initialize options for this panel.
     */
    private void initOptions() {
        // The label prefixes are loaded before refresh because updateFields and updateTime put
        // them in front of the values. getTimerRefresh also sets startTime to -1, so the first
        // refresh shows 00:00:00. Both timers are created but not started here; play starts them.
        getLabelValues();
        getTimerRefresh();
        getTimerFetch();
        refresh(true);
        updateButtons();
    }

    /**
     * Add listener on buttons.
     */
    private void makeConnections() {
        // All six buttons send their commands to actionPerformed.
        getButtonPlay().addActionListener(this);
        getButtonPause().addActionListener(this);
        getButtonStop().addActionListener(this);

        getButtonConfigurations().addActionListener(this);
        getButtonCourses().addActionListener(this);
        getButtonWeights().addActionListener(this);
    }

    /**
     * Pause engine execution.
     */
    private void pause() throws Exception {

        // The button is selected on every click, but a pause request is sent only while a run is
        // active, no pause or stop is pending, and DARA is enabled. The request runs on a pool
        // thread so the event thread does not wait on the engine; paused itself is set later by
        // the engine callback, through triggerPause.
        getButtonPause().setSelected(true);

        if (play && !pausing && !stop && getOptions().isRunDara()) {
            getButtonPause().setSelected(true);
            pausing = true;

            ThreadPool.getInstance().execute(new SimpleCommand("ADE Client pause engine") {

                public void execute() {
                    try {
                        getEngine().pauseEngine();
                        // Once pauseEngine returns, the status shows MsgPaused at the DARA
                        // position and the statistics are read again.
                        setInfo(PanelAde.get("MsgPaused"), DARA);
                        readStatistics();
                    }
                    catch (final AdeXmlEngineException exc) {
                        engineError(exc);
                        LOG.error(exc);
                    }
                    catch (final Throwable exc) {
                        LOG.error(exc);
                    }
                }
            });
        }
    }

    /**
     * Update the configuration.
     * 
     */
    @Override
    public void updateConfiguration() {
        // Writes the current options into the first selected configuration of type 0 and saves it
        // only when update reports a change. With no selection nothing happens, and a failed save
        // goes to handleException.
        Configuration[] configs = FiltersManager.getInstance().getSelectedConfigurations(getClient().getId(), getClient().getProject(), 0);
        if ((null != configs) && (0 != configs.length)) {
            Configuration config = configs[0];
            if (config.update(getOptions())) {
                try {
                    getProject().getConfigurationsManager().update(getId(), config, -2, -2);
                }
                catch (Throwable e) {
                    handleException(e);
                }
            }
        }
    }

    /**
     * Launch the engine for a partial execution.
     */
    public void externalLaunch(final boolean partial) throws Exception {
        // Saving the partial flag is best effort: a failure is logged and the engine still starts.
        try {
            getOptions().setPartial(partial);
            updateConfiguration();
        }
        catch (Throwable t) {
            LOG.error(t);
        }
        play();
    }

    /**
     * Play the engine.
     */
    private synchronized void play() throws Exception {
        // Synchronized with stop, so a Stop click cannot run between the flag checks and the
        // updates here. With no active run, it resets state and graphs, starts both timers and
        // starts the engine thread. During a requested pause it resumes the engine instead;
        // otherwise only the button selection changes.
        getButtonStop().setSelected(false);
        getButtonPause().setSelected(false);
        getButtonPlay().setSelected(true);

        if (!play) {
            stop = false;
            pausing = false;
            paused = false;
            play = true;
            showWaitCursor();

            // Configuration, courses and weights stay locked during the run; updateButtons unlocks
            // them when compute ends.
            getButtonConfigurations().setEnabled(false);
            getButtonCourses().setEnabled(false);
            getButtonWeights().setEnabled(false);

            // Initialize values
            getPanelIter().clear();
            // Both graphs start in progress mode, showing a maximum against the progress legends;
            // updateFields switches them to cost mode when cost reports arrive.
            getPanelIter().setShowLegends(true);
            getPanelIter().setShowMaximum(true);
            getPanelIter().setLegendY(get("LabelLegendY"));
            getPanelIter().setLegendX(get("LabelLegendX"));

            getPanelIterCompress().clear();
            getPanelIterCompress().setShowLegends(true);
            getPanelIterCompress().setShowMaximum(true);
            getPanelIterCompress().setLegendY(get("LabelLegendY"));
            getPanelIterCompress().setLegendX(get("LabelLegendX"));

            getGraphValues().clear();
            askResults = false;
            elapsedTime = 0;
            // The clock starts now; triggerPause and triggerResume adjust it later.
            startTime = System.currentTimeMillis();
            trace.clear();
            lastInfo = null;
            updateFields();
            // DISPLAY_RATE is both the first delay and the period in milliseconds;
            // java.util.Timer.schedule throws IllegalArgumentException for a period of zero or
            // less.
            final int timeDisplay = ClientProperties.getInstance().getInt(ClientProperty.DISPLAY_RATE);

            // A new task is made for each run because a TimerTask that was scheduled or cancelled
            // cannot be scheduled again.
            fetchTask = new TimerTask() {

                @Override
                public void run() {
                    fetch();
                }
            };

            getTimerRefresh().start();
            getTimerFetch().schedule(fetchTask, timeDisplay, timeDisplay);

            startEngineThread();
        } else if (pausing) {
            showWaitCursor();
            paused = false;
            pausing = false;
            getEngine().resumeEngine();
        }
    }

    /**
     * Sets the bar value to status and shows the message after a leading space; both the engine
     * thread and the event thread call it.
     */
    private void setInfo(final String message, final int status) {
        getLabelInfo().setValue(status);
        getLabelInfo().setString(" " + message);
    }

    /**
     * Engine work runs on its own thread so the event thread stays responsive. Its priority is one
     * below the current thread's, and never below 1.
     */
    private Thread startEngineThread() {
        Thread t = new Thread("ADE Engine client") {

            @Override
            public void run() {
                compute();
            }
        };

        t.setPriority(Math.max(t.getPriority() - 1, 1));
        t.start();
        return t;
    }

    /**
     * With a run active, it sets stop and asks the engine to stop. If a pause was pending, it
     * wakes any thread waiting on this panel's monitor. It then releases the semaphore so a stage
     * wait in runDara, runOptim or runQuality returns, and the later stages, like newEngine's step
     * loop, see stop and skip their work. With no run active, the click only deselects the button.
     */
    private synchronized void stop() {
        if (play) {
            getButtonStop().setSelected(true);
            stop = true;
            if (null != getEngine()) {
                try {
                    getEngine().stopEngine();
                }
                catch (AdeXmlEngineException error) {
                    engineError(error);
                    LOG.error(error);
                }
                catch (Exception error) {
                    LOG.error(error);
                }
            }
            if (pausing) {
                pausing = false;
                paused = false;
                synchronized (this) {
                    notifyAll();
                }
            }
            sem.v();
            getButtonPlay().setSelected(false);
            getButtonPause().setSelected(false);
        } else {
            getButtonStop().setSelected(false);
        }
    }

    /**
     * Update buttons status.
     */
    private void updateButtons() {
        // Reads the cost info and the start-optimization permission from the project on every
        // call. Play, Pause and Stop are changed only when no engine exists, so they keep their
        // state during a run. The other three follow access and the absence of an engine, and
        // Weights also needs a non-zero cost count. A RemoteException leaves every button as it
        // was.
        try {
            boolean isEngine = (null != engine);
            InfoCosts costs = getProject().getCostsInfo();
            boolean isCosts = (null != costs) && (0 != costs.getCount());
            boolean access = getProject().hasAccess(getId(), Permission.PROJECTS_START_OPTIMIZATION);

            if (!isEngine) {
                getButtonPlay().setEnabled(access);
                getButtonPause().setEnabled(access);
                getButtonStop().setEnabled(access);
            }

            getButtonConfigurations().setEnabled(access && !isEngine);
            getButtonCourses().setEnabled(access && !isEngine);
            getButtonWeights().setEnabled(access && !isEngine && isCosts);

        }
        catch (RemoteException err) {
            LOG.error(err);
        }
    }

    /**
     * Fetch last information from the engine.
     */
    protected void fetch() {
        // Runs on the fetch timer's thread and only copies engine reports into the trace;
        // updateFields on the refresh timer reads them. Nothing is read while paused, with no
        // engine, or between stages while askResults is false. During a stop, read errors are only
        // logged; at any other time they end the run through engineError.
        if (paused || (null == getEngine()) || !askResults) {
            return;
        }

        try {
            byte[] result = getEngine().getInfo();
            trace.read(new ByteArrayInputStream(result));
        }
        catch (final AdeXmlEngineException exc) {
            engineError(exc);
        }
        catch (final Throwable exc) {
            if (!stop) {
                engineError(exc);
            } else {
                LOG.error("Fetch has no time to read all infos");
            }
        }
    }

    /**
     * Update fields of this panel.
     */
    public void updateFields() {
        // Reads the trace entries returned by trace.getLatest; here engine reports become
        // engineState values, and the end of a stage releases the engine thread. With no engine,
        // or with askResults false, it only redraws the labels from lastInfo.
        DaraInfo infoFetch = lastInfo;
        if ((null != getEngine()) && askResults) {
            DaraInfo list[] = trace.getLatest();
            boolean findOptim = false;
            PanelIter graph1 = getPanelIter();
            PanelIter graph2 = getPanelIterCompress();
            for (int i = 0; i < list.length; i++) {
                lastInfo = list[i];
                infoFetch = lastInfo;

                final int stepValue = infoFetch.getStep();
                final int status = infoFetch.getSolutionStatus();

                // On steps 3, 5 and 9, status 0 maps to FEED, statuses 1, 3, 4 and 5 map to state
                // 4, status 2 maps to INIT, and other statuses leave the state as it is.
                // askResults is cleared so nothing more is read until the next run method sets it
                // again.
                if ((3 == stepValue) || (5 == stepValue) || (9 == stepValue)) {
                    // End of a stage : release the waiting engine thread
                    switch (status) {
                        case 0:
                            engineState = FEED;
                            break;
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                            engineState = 4;
                            break;
                        case 2:
                            engineState = INIT;
                            break;
                        default:
                            break;
                    }
                    askResults = false;
                    sem.v();
                } else if (0 == status) {
                    // Status 0 outside a stage end is the search phase. The graphs switch back
                    // from cost mode once, getTotal sets the maximum and getCurrent is plotted
                    // against it.
                    engineState = FEED;
                    setInfo(get("MsgFindSolution"), DARA);
                    if (!graph1.showMaximum()) {
                        graph1.setShowMaximum(true);
                        graph1.clear();
                        graph2.setShowMaximum(true);
                        graph2.clear();
                        getGraphValues().clear();
                    }
                    getGraphValues().setMaximum(infoFetch.getTotal());
                    getGraphValues().add(infoFetch.getCurrent());
                } else if ((4 == stepValue) || (8 == stepValue)) {
                    // Steps 4 and 8 report costs. The first such entry switches the graphs to cost
                    // mode and restarts minOptimValue at Integer.MAX_VALUE. Step 4 shows the
                    // optimisation status and step 8 the quality status, and the cost is cut to an
                    // int before it is plotted.
                    engineState = 4;
                    if (graph1.showMaximum()) {
                        minOptimValue = Integer.MAX_VALUE;
                        graph1.clear();
                        graph1.setLegendY(get("LabelGlobalCost"));
                        graph1.setLegendX(get("LabelLegendX"));
                        graph1.setShowMaximum(false);
                        graph2.clear();
                        graph2.setLegendY(get("LabelGlobalCost"));
                        graph2.setLegendX(get("LabelLegendX"));
                        graph2.setShowMaximum(false);
                    }
                    if (4 == stepValue) {
                        setInfo(get("MsgEngineOptimize"), OPTIM);
                    } else {
                        setInfo(get("MsgEngineOptimizeQuality"), QUALITY);
                    }

                    int currentValue = (int) infoFetch.getCost();
                    minOptimValue = Math.min(minOptimValue, currentValue);
                    getGraphValues().add(currentValue);
                    findOptim = true;
                } else if (6 == status) {
                    // Data conversion steps
                    int percent = -1;
                    switch (stepValue) {
                        case 10:
                            percent = 1;
                            break;
                        case 11:
                            percent = 2;
                            break;
                        case 12:
                            percent = 3;
                            break;
                        case 13:
                            percent = 4;
                            break;
                        case 14:
                            percent = 5;
                            break;
                        case 15:
                            percent = 6;
                            break;
                        case 16:
                            percent = 7;
                            break;
                        case 17:
                            percent = 8;
                            break;
                        case 18:
                            percent = 9;
                            break;
                        default:
                            break;
                    }
                    if (0 <= percent) {
                        setInfo(get("MsgConvertData"), 25 + percent);
                    }
                }
            }

            if (findOptim) { // Then : Adjust min and max value for other values
                // Sets the cost graph's ceiling to one above the value at the three-quarter index
                // of the sorted values, and its floor to the lowest cost. With 9 values the index
                // is (8 * 75) / 100 = 6, so the maximum is values[6] + 1. findOptim means at least
                // one cost was added during this pass.
                int[] values = getGraphValues().getSortedValues();
                int index75 = ((values.length - 1) * 75) / 100;
                int maxValue = values[index75] + 1;
                getGraphValues().setMaximum(maxValue);
                getGraphValues().setMinimum(minOptimValue);
            }
        }

        final int current;
        final int total;
        final int best;
        final int nIters;

        // Before any report arrives, all counters show 0.
        if (null == infoFetch) {
            current = total = best = nIters = 0;
        }
        else {
            // For example, NIters of -250 with a total of 400 shows 400/400 (100%) for both best
            // and current, and 250 iterations.
            if (infoFetch.getNIters() < 0) { // When iter < 0 --> display iter =
                                             // -iter and graph = 100%
                current = total = best = infoFetch.getTotal();
                nIters = -infoFetch.getNIters();
            }
            else {
                current = infoFetch.getCurrent();
                total = infoFetch.getTotal();
                best = infoFetch.getBest();
                nIters = infoFetch.getNIters();
            }
        }

        final double costCurrent = (null == infoFetch) ? 0 : infoFetch.getCost();
        final double costBest = (null == infoFetch) ? 0 : infoFetch.getBestCost();
        final int percentCurrent;
        final int percentBest;

        // A negative current cost hides both cost values and leaves only the label prefixes.
        if (costCurrent < 0) {
            getLabelBestCost().setText(textBestCost);
            getLabelCurrentCost().setText(textCurrentCost);
        }
        else {
            getLabelBestCost().setText(textBestCost + format.format(costBest));
            getLabelCurrentCost().setText(textCurrentCost + format.format(costCurrent));
        }

        // Integer percentages are rounded down, and a zero total shows 0%; for example, best 30 of
        // 120 gives 25%.
        percentBest = 0 == total ? 0 : ((best * 100) / total);
        percentCurrent = 0 == total ? 0 : ((current * 100) / total);

        getLabelBest().setText(textBest + best + "/" + total + " (" + percentBest + "%)");
        getLabelCurrent().setText(textCurrent + current + "/" + total + " (" + percentCurrent + "%)");
        getLabelIterations().setText(textIterations + nIters);
        getPanelScrollIter().refresh();
        getPanelIterCompress().repaint();
    }

    /**
     * Refresh this panel.
     */
    protected void refresh(final boolean all) {
        // Timer ticks pass false and are skipped while paused; the pause and refresh callbacks and
        // initOptions pass true to redraw whatever the state.
        if (!paused || all) {
            updateTime();
            updateFields();
        }
    }

    /**
     * Before play sets a real start, startTime is -1 and the clock reads 00:00:00. setText is
     * skipped when the text has not changed, which saves a repaint on ticks within the same
     * second.
     */
    private void updateTime() {
        StringBuffer s = new StringBuffer(textElapsed);
        if (-1 == startTime) {
            s.append("00:00:00");
        } else {
            s.append(getTimeElapsed());
        }
        String value = s.toString();

        if (!getLabelElapsedTime().getText().equals(value)) {
            getLabelElapsedTime().setText(value);
            getLabelElapsedTime().repaint();
        }
    }

    private String getTimeElapsed() {
        final StringBuffer sTime = new StringBuffer();
        // For example, 3725000 ms gives hour 1 and lm 125 seconds, so minute 2 and second 5,
        // printed as 01:02:05. Hours do not wrap, so 100 hours prints 100.
        final long time = elapsedTime + (System.currentTimeMillis() - startTime);

        final long hour = time / 3600000L;
        final long lm = ((time / 1000L) - (hour * 3600L));
        final long minute = lm / 60L;

        final long second = lm - (minute * 60L);

        if (hour < 10) {
            sTime.append('0');
        }

        sTime.append(hour);
        sTime.append(':');

        if (minute < 10) {
            sTime.append('0');
        }
        sTime.append(minute);
        sTime.append(':');

        if (second < 10) {
            sTime.append('0');
        }
        sTime.append(second);

        return sTime.toString();
    }

    private void sendMail() {
        // A missing or empty ENGINE_SEND_MAIL property sends nothing; otherwise a short HTML
        // summary goes to that recipient through the server.
        String mailTo = ClientProperties.getInstance().get(ClientProperty.ENGINE_SEND_MAIL);
        if ((null == mailTo) || (0 == mailTo.length())) {
            return;
        }

        try {
            final String fromName = "AdeEngine";
            final String toAddress = mailTo;
            final String subject = "[" + getProject().getName() + "] Solution found";

            final StringBuffer buffer = new StringBuffer();
            buffer.append("<b>Project : </b>");
            buffer.append(getProject().getName());
            buffer.append("<br>");
            buffer.append("<b>Time : </b>");
            buffer.append(getTimeElapsed());
            buffer.append("<br>");
            buffer.append("<b>Iteration : </b>");
            // The absolute value is used because updateFields shows a negative iteration count as
            // its negation.
            buffer.append(Math.abs(lastInfo.getNIters()));
            buffer.append("<br>");
            buffer.append("<b>Cost : </b>");
            buffer.append(lastInfo.getCost());
            buffer.append("<br>");

            getClient().getServer().sendMail(fromName, toAddress, subject, buffer.toString());
        }
        catch (Throwable t) {
            // Any failure, including one while building the summary, is logged and does not affect
            // the run.
            LOG.error("Unable to send a mail : " + t);
        }
    }

    public EngineOptions getEngineOptions() {
        return pref;
    }

    /**
     * These HasFilter members return null, 0 or false, and updateList and select do nothing.
     */
    @Override
    public Lockable getFilterEntity() {
        return null;
    }

    @Override
    public int getFilterEntityType() {
        return 0;
    }

    @Override
    public int getFilterMode() {
        return 0;
    }

    @Override
    public int getFilterType() {
        return 0;
    }

    @Override
    public int getSearchType() {
        return 0;
    }

    @Override
    public boolean getSortingAscend() {
        return false;
    }

    @Override
    public Field getSortingField() {
        return null;
    }

    @Override
    public void updateList(ListLockableInfo infos) {

    }

    private JEditorPane getEditorStats() {

        // Created even when the statistics tab is absent, because readStatistics always writes
        // into it. Links in the statistics go to the client's hyperlink handler.
        if (null == editorStats) {
            editorStats = new JEditorPane();
            editorStats.setContentType("text/html");
            editorStats.setEditable(false);
            editorStats.addHyperlinkListener(getClient());

        }
        return editorStats;
    }

    private JPanel getPanelStats() {
        if (null == panelStats) {
            panelStats = new JPanel();
            SubstanceLookAndFeel.setDecorationType(panelStats, DecorationAreaType.GENERAL);
            panelStats.setLayout(new BorderLayout());
            panelStats.setBorder(GuiUtil.getNewBorder());

            final JScrollPane scrollPane = new JScrollPane(getEditorStats());
            panelStats.add(scrollPane, BorderLayout.CENTER);
        }
        return panelStats;
    }

    public EngineTrace getTrace() {
        return trace;
    }

    /**
     * The scores tab holds the compressed iteration graph in the centre and the score labels below
     * it.
     */
    public JPanel getPanelGraphScores() {
        if (null == panelGraphScores) {
            panelGraphScores = new JPanel();
            SubstanceLookAndFeel.setDecorationType(panelGraphScores, DecorationAreaType.GENERAL);
            panelGraphScores.setBorder(GuiUtil.getNewBorder());
            panelGraphScores.setLayout(new BorderLayout(10, 10));
            panelGraphScores.add(getPanelIterCompress(), BorderLayout.CENTER);
            panelGraphScores.add(getPanelScores(), BorderLayout.SOUTH);
        }
        return panelGraphScores;
    }

    /**
     * Built on the same graphValues as the scroll graph, so both plot one data set; play and
     * updateFields clear and relabel both together.
     */
    public PanelIter getPanelIterCompress() {
        if (null == panelIter) {
            panelIter = new PanelIter(graphValues);
            panelIter.setLegendX(get("LabelLegendX"));
            panelIter.setLegendY(get("LabelLegendY"));
        }
        return panelIter;
    }

    public PanelCourseList getPanelPartial() {
        if (null == panelPartial) {
            panelPartial = new PanelCourseList(this);
        }
        return panelPartial;
    }

    @Override
    public PanelWeights getPanelWeights() {
        // panelWeights is inherited from the superclass; it is created lazily here with a 30-pixel
        // empty margin.
        if (null == panelWeights) {
            panelWeights = new PanelWeights(this);
            panelWeights.setBorder(new EmptyBorder(30, 30, 30, 30));
        }
        return panelWeights;
    }

    private GraphValues getGraphValues() {
        return graphValues;
    }

    @Override
    public void filterChanged() {
        // A changed configuration selection refreshes the buttons and the selected tab.
        fullUpdate();
    }

    @Override
    public void select(Object value, int index) {
    }
}
