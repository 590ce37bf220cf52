/*
 * Runs the scheduling engine once, end to end, on the open project and logs whether it produced a
 * solution. run builds EngineOptions from the first selected configuration, creates the engine,
 * and calls init and then every feed step in order. It then starts only the stages the options
 * enable, each followed by waitEndOfStage, which polls the engine information through the shared
 * EngineTrace. The engine field is set in run before any polling, and on every exit path it is
 * deleted in finally together with the listener.
 */
package com.zalmelin.tests;

import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.engine.Engine;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.engine.info.DaraInfo;
import com.zalmelin.enginegui.EngineTrace;
import com.zalmelin.enginegui.PauseListenerImpl;
import com.zalmelin.enginegui.XmlReaderStats;
import com.zalmelin.log.Category;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.thread.SimpleCommand;

import java.io.ByteArrayInputStream;

/**
 * Automatic test of the scheduling engine on the open project (DEBUG menu, "Test Engine").<br>
 * Runs the engine with the selected engine configuration through its stages as the engine window does: creation,
 * init, the feed steps, the placement and the optimisations the configuration asks for, the statistics. The solution
 * is then discarded: the timetable is not changed. Each stage and the result are written to the log.
 */
public final class TestEngine
{
    private static final Category LOG = Category.getInstance("com.zalmelin.tests.TestEngine");

    /** last feed step of the engine */
    private static final int FEED_STEPS = 28;
    /** longest wait for the end of a stage */
    private static final long STAGE_TIMEOUT = 300000L;
    /** pause between two reads of the engine information */
    private static final long POLL_DELAY = 200L;

    private final EngineTrace trace = new EngineTrace();
    /**
     * Set by run and read by waitEndOfStage, which must therefore be called only after the engine
     * is created.
     */
    private Engine engine;

    private TestEngine()
    {
        super();
    }

    public static void main(String[] args) throws Exception
    {
        // The result is only logged; it is not turned into an exit status.
        final boolean passed = new TestEngine().run();
        LOG.info("Engine test " + (passed ? "passed" : "FAILED"));
    }

    private boolean run() throws Exception
    {
        final Identifier id = TransactionManager.getInstance().getId();
        final Project project = RMICache.getInstance().getProject();

        if (null == project)
        {
            LOG.error("Engine test: no project is open");
            return false;
        }

        final EngineOptions options = new EngineOptions();
        final Configuration[] configurations = FiltersManager.getInstance().getSelectedConfigurations(id, project, 0);
        // With no selected configuration the options keep their defaults; with several, only the
        // first is used.
        if (0 != configurations.length)
        {
            options.parseConfiguration(configurations[0]);
            LOG.info("Engine test: configuration " + configurations[0].getName());
        }

        final PauseListenerImpl listener = new PauseListenerImpl(logCommand("paused"), logCommand("resumed"),
                                                                  logCommand("refreshed"));
        try
        {
            engine = project.createEngine(id, options, listener);
            trace.setEngine(engine);
            LOG.info("Engine test: engine created");

            if (!engine.init())
            {
                LOG.error("Engine test: init refused");
                return false;
            }
            for (int stage = 0; stage <= FEED_STEPS; stage++)
            {
                // The first refused step ends the test with false, and the later steps are not
                // tried.
                if (!engine.step(stage))
                {
                    LOG.error("Engine test: feed step " + stage + " refused");
                    return false;
                }
            }
            LOG.info("Engine test: engine fed");

            // Each enabled stage overwrites this, so the result is that of the last stage run;
            // with no stage enabled it stays true.
            boolean solution = true;
            if (options.isRunDara())
            {
                engine.fullDara();
                solution = waitEndOfStage("placement");
            }
            if (options.isRunOptim())
            {
                engine.fullSa();
                solution = waitEndOfStage("optimisation");
            }
            if (options.isRunOptimQuality())
            {
                engine.fullQuality();
                solution = waitEndOfStage("quality");
            }

            final XmlReaderStats stats = new XmlReaderStats(engine);
            stats.read(new ByteArrayInputStream(engine.getStats()));
            LOG.info("Engine test: statistics " + stats.getStatistics());

            // Reached only when no earlier return or exception happened; those paths skip it but
            // still pass through finally.
            engine.closeTransaction(false);
            return solution;
        }
        finally
        {
            if (null != engine)
            {
                // A failure in delete is logged and not thrown, so listener.delete still runs and
                // any exception already in flight is not replaced.
                try
                {
                    engine.delete();
                }
                catch (Throwable t)
                {
                    LOG.error(t);
                }
            }
            listener.delete();
        }
    }

    /**
     * Reads the engine information until the stage ends (steps 3, 5 and 9)
     * @return true if the stage ended with a solution
     */
    private boolean waitEndOfStage(String stage) throws Exception
    {
        final long end = System.currentTimeMillis() + STAGE_TIMEOUT;

        while (System.currentTimeMillis() < end)
        {
            trace.read(new ByteArrayInputStream(engine.getInfo()));

            final DaraInfo[] infos = trace.getLatest();
            for (int i = 0; i < infos.length; i++)
            {
                final int step = infos[i].getStep();
                // Only these step values mark a finished stage; any other info is ignored and
                // polling goes on.
                if (3 == step || 5 == step || 9 == step)
                {
                    final int status = infos[i].getSolutionStatus();
                    LOG.info("Engine test: " + stage + " ended, status " + status + ", " + infos[i].getCurrent() + "/"
                             + infos[i].getTotal() + " placed, cost " + infos[i].getCost());
                    // Any status other than 2 counts as a solution.
                    return 2 != status;
                }
            }
            Thread.sleep(POLL_DELAY);
        }

        LOG.error("Engine test: " + stage + " did not end");
        // On timeout the engine is asked to stop and false is returned, but run still goes on to
        // its next steps.
        engine.stopEngine();
        return false;
    }

    private static SimpleCommand logCommand(final String event)
    {
        return new SimpleCommand("ADE Engine test " + event)
        {
            public void execute()
            {
                LOG.info("Engine test: engine " + event);
            }
        };
    }
}
