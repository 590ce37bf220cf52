/*
 * Stand-in for the ADE timetabling server (see StandInServer): the scheduling engine of a project, its Engine.
 */
package com.zalmelin.standin;

import com.zalmelin.engine.Engine;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.engine.PauseListener;
import com.zalmelin.errors.AdeError;
import com.zalmelin.errors.EngineRunningException;
import com.zalmelin.fastxml.XmlWriter;
import com.zalmelin.info.Info;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.struct.WizardTFData;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plain engine, not an optimiser: it places the unplaced events of its scope (the project, or the objects of the
 * partial list) one by one, each at the first slot of the weeks asked where it fits with no conflict (Placement),
 * on a copy of the project's data (its model), and reports each iteration to the client. Its "optimisation" stages
 * end at once with the solution as it is. {@link #getTimetable()} writes the solution into the project, in a
 * transaction that {@link #closeTransaction(boolean)} ends or cancels. Its rids are the oids of the project.
 */
final class EngineRun {

    /** the pause between two events placed, so that the client's window shows the run and may pause or stop it */
    static final long PACE = 25;

    /** the engine of each project, while one runs (ProjectStore -> EngineRun) */
    private static final Map RUNNING = new IdentityHashMap();

    private final ProjectStore project;
    private final Session session;
    private final EngineOptions options;
    private final PauseListener listener;

    /** the copy of the project's data the engine places the events in */
    private ProjectStore model;

    /** the oids of the events it schedules (Integer) */
    private final List<Integer> scope = new ArrayList<Integer>();

    /** the best solution so far: event oid -> its slot and resources (int[]: slot, then the resources) */
    private Map<Integer, int[]> best = new HashMap<Integer, int[]>();
    private int bestCount = -1;

    /** the Info elements of the run the client has not read yet */
    private final StringBuffer news = new StringBuffer();
    private int iterations;
    private String error = "<Error/>";

    private boolean paused;
    private boolean stopped;
    private boolean running;
    private boolean written;

    /** activity oid -> how many of its events found no available slot, lacked resources, stayed unscheduled */
    private final Map<Integer, Integer> noSlot = new LinkedHashMap<Integer, Integer>();
    private final Map<Integer, Integer> noResource = new LinkedHashMap<Integer, Integer>();
    private final Map<Integer, Integer> unscheduled = new LinkedHashMap<Integer, Integer>();

    /** resource oid -> how many events it kept from their placement */
    private final Map<Integer, Integer> blocking = new LinkedHashMap<Integer, Integer>();

    private EngineRun(final ProjectStore project, final Session session, final EngineOptions options,
            final PauseListener listener) {
        this.project = project;
        this.session = session;
        this.options = options;
        this.listener = listener;
    }

    /**
     * @return a new engine on the project for the connection
     * @throws EngineRunningException when an engine of a connection still open runs on the project
     */
    static Engine create(final ProjectStore project, final Session session, final EngineOptions options,
            final PauseListener listener) throws EngineRunningException {
        final EngineRun engine = new EngineRun(project, session, options, listener);
        synchronized (RUNNING) {
            final EngineRun other = (EngineRun) RUNNING.get(project);
            if (null != other && project.getServer().getSessions().contains(other.session)) {
                throw new EngineRunningException("An engine already runs on the project " + project.getName());
            }
            RUNNING.put(project, engine);
        }
        return Remotes.export(engine, Engine.class);
    }

    // ---- feeding the engine ---------------------------------------------------------------------

    /**
     * Takes the copy of the project the engine works on.
     */
    public boolean init() {
        model = new ProjectStore(project.getServer(), -1, project.copyData());
        return true;
    }

    /**
     * Stage 28, the last one, chooses the events to schedule; each stage reports the step of the conversion it
     * stands for.
     */
    public boolean step(final int stage) {
        info(0, 10 + stage * 8 / 28, 6, null);
        if (28 == stage) {
            feed();
        }
        return !stopped;
    }

    /**
     * Chooses the events of the scope the user may change: those of the objects of the partial list (events,
     * activities, folders, the activities that use a resource) or all; starting from zero, takes those not locked
     * out of the timetable.
     */
    private void feed() {
        final ProjectData data = model.data;
        final Set<Integer> partial = new LinkedHashSet<Integer>();
        for (final int oid : options.isPartial() ? options.getPartialOids() : new int[0]) {
            partial.add(Integer.valueOf(oid));
        }
        for (final Event event : data.items(Event.class)) {
            if (Rights.can(project.getServer(), session.getId(), event, AccessLevel.RW)
                    && (partial.isEmpty() || inPartial(data, event, partial))) {
                scope.add(Integer.valueOf(event.oid));
                if (options.isClearSchedule() && !event.positionLock) {
                    Placement.unplace(data, session.getUser().getName(), event);
                }
            }
        }
    }

    private static boolean inPartial(final ProjectData data, final Event event, final Set<Integer> partial) {
        final Activity activity = data.item(event.activity, Activity.class);
        if (partial.contains(Integer.valueOf(event.oid)) || partial.contains(Integer.valueOf(activity.oid))) {
            return true;
        }
        for (final Integer oid : partial) {
            if (data.item(oid.intValue()) instanceof Folder && Courses.isInFolder(data, activity.folder, oid
                    .intValue()) || uses(data, activity, event, oid.intValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the event uses the resource, or its activity asks for it
     */
    private static boolean uses(final ProjectData data, final Activity activity, final Event event,
            final int resource) {
        if (null == data.item(resource, Resource.class)) {
            return false;
        }
        for (final Object group : activity.groups) {
            if (((Activity.Group) group).resources.contains(Integer.valueOf(resource))) {
                return true;
            }
        }
        return Placement.uses(data, event, resource);
    }

    // ---- the stages -----------------------------------------------------------------------------

    /**
     * Starts placing the unplaced events of the scope.
     */
    public void fullDara() {
        start(() -> {
            final int[] weeks = weeks(model.data, options);
            for (final Integer oid : scope) {
                final Event event = model.data.item(oid.intValue(), Event.class);
                if (event.isPlaced()) {
                    continue;
                }
                if (!waitWhilePaused()) {
                    break;
                }
                if (!placeFree(model, session.getUser().getName(), event, weeks[0], weeks)) {
                    blocked(event, weeks[0], weeks[1]);
                }
                iterations++;
                info(iterations, 2, 0, event.isPlaced() ? infoEvent(event, "Affected") : null, event.isPlaced() ? -1
                        : event.activity);
                pause(PACE);
            }
            info(-iterations, 3, placed() == scope.size() ? 1 : 2, null);
        });
    }

    /**
     * @return the first and the end (excluded) absolute slots of the weeks the options give the engine
     */
    static int[] weeks(final ProjectData data, final EngineOptions options) {
        final int end = data.calendar.getWeekNames().length;
        final int last = options.getLastWeek() < 0 || options.getLastWeek() >= end ? end - 1 : options.getLastWeek();
        final int perWeek = WizardTFData.getNbDays() * Placement.daySize(data);
        return new int[] {Math.max(0, Math.min(options.getFirstWeek(), last)) * perWeek, (last + 1) * perWeek};
    }

    /**
     * Places the event at the first slot of the weeks from this one on (or else from their start) where it fits
     * with no conflict, with the resources Placement chooses there.
     *
     * @return whether it was placed
     */
    static boolean placeFree(final ProjectStore project, final String user, final Event event, final int from,
            final int[] weeks) {
        int slot = Placement.firstFree(project, event, Math.max(from, weeks[0]));
        if ((slot < 0 || slot >= weeks[1]) && from > weeks[0]) {
            slot = Placement.firstFree(project, event, weeks[0]);
        }
        return slot >= 0 && slot < weeks[1] && Placement.place(project, user, event, slot, Placement.choose(project,
                event, slot, null, false), false).isEmpty();
    }

    /** The stand-in has no optimiser: the stage ends at once, with the solution as it is. */
    public void fullSa() {
        start(() -> info(-iterations, 5, 5, null));
    }

    /** As {@link #fullSa()}. */
    public void fullQuality() {
        start(() -> info(-iterations, 9, 5, null));
    }

    private synchronized void start(final Runnable stage) {
        running = true;
        final Thread thread = new Thread(() -> {
            try {
                stage.run();
            }
            catch (final RuntimeException e) {
                synchronized (this) {
                    error = "<Error ErrorType=\"MsgEngineError\"><Param Type=\"Text\" Value=\""
                            + XmlWriter.escape(String.valueOf(e.getMessage())) + "\"/></Error>";
                }
                info(-iterations, 3, 2, null);
            }
            finally {
                synchronized (this) {
                    running = false;
                    notifyAll();
                }
                tell(() -> listener.refresh());
            }
        }, "ADE stand-in engine");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Waits while the engine is paused (the client is told once).
     *
     * @return false once it is stopped
     */
    private boolean waitWhilePaused() {
        boolean told = false;
        synchronized (this) {
            while (paused && !stopped) {
                if (!told) {
                    told = true;
                    tell(() -> listener.pause());
                }
                try {
                    wait();
                }
                catch (final InterruptedException e) {
                    stopped = true;
                }
            }
            return !stopped;
        }
    }

    private static void pause(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Counts, for an event that fits nowhere, why: no slot of the weeks is open to it, or its resources are
     * missing or busy (and which of them).
     */
    private void blocked(final Event event, final int from, final int to) {
        final ProjectData data = model.data;
        final Set<Integer> resources = new LinkedHashSet<Integer>();
        boolean open = false;
        for (int slot = from; slot < to; slot++) {
            boolean slotOpen = true;
            for (final InfoConflict conflict : Placement.conflicts(model, event, slot, Placement.choose(model, event,
                    slot, null, false))) {
                if (null != conflict.getResource()) {
                    resources.add(Integer.valueOf(conflict.getResource().getOid()));
                }
                slotOpen &= null != conflict.getResource() || 209 == conflict.getType()
                        || 253 == conflict.getType();
            }
            open |= slotOpen;
        }
        count(open ? noResource : noSlot, event.activity);
        count(unscheduled, event.activity);
        for (final Integer resource : resources) {
            count(blocking, resource.intValue());
        }
    }

    private synchronized void count(final Map<Integer, Integer> counts, final int oid) {
        counts.merge(Integer.valueOf(oid), Integer.valueOf(1), Integer::sum);
    }

    /**
     * @return how many events of the scope are placed in the model
     */
    private int placed() {
        int placed = 0;
        for (final Integer oid : scope) {
            placed += model.data.item(oid.intValue(), Event.class).isPlaced() ? 1 : 0;
        }
        return placed;
    }

    private void info(final int iteration, final int step, final int status, final String events) {
        info(iteration, step, status, events, -1);
    }

    /**
     * Adds an iteration to the news (and keeps the solution if it is the best so far).
     */
    private synchronized void info(final int iteration, final int step, final int status, final String events,
            final int bad) {
        final int current = null == model || scope.isEmpty() ? 0 : placed();
        if (current > bestCount) {
            bestCount = current;
            best = solution();
        }
        news.append("<Info BestCourses=\"").append(bestCount).append("\" Courses=\"").append(current)
                .append("\" AllCourses=\"").append(scope.size()).append("\" Iter=\"").append(iteration)
                .append("\" Step=\"").append(STEPS[step]).append("\" Status=\"").append(STATUSES[status])
                .append("\" BestCost=\"-1\" Cost=\"-1\" BadCourse=\"").append(bad).append("\">")
                .append(null == events ? "" : events).append("</Info>");
    }

    private static final String[] STEPS = {"None", "Feed", "Dara", "EndDara", "Optimization", "EndOptimization",
            "Restore", "Timetable", "Quality", "EndQuality", "ReadSettings", "ReadResources", "ReadActivities",
            "ReadEvents", "ReadTimeFrames", "ReadCosts", "ReadLinks", "ReadCounters", "BuildModel"};

    private static final String[] STATUSES = {"Searching", "Solution", "NoSolution", "Optimized", "Improved",
            "Finished", "Converting"};

    /**
     * @return an event placed, with the resources it was given (their group among those of its activity)
     */
    private String infoEvent(final Event event, final String action) {
        final Activity activity = model.data.item(event.activity, Activity.class);
        final StringBuffer xml = new StringBuffer("<InfoEvent CourseID=\"").append(activity.oid)
                .append("\" Sess=\"").append(event.session).append("\" Rep=\"").append(event.repetition)
                .append("\" SloteDate=\"").append(event.slot).append("\" ActionType=\"").append(action).append("\">");
        for (final int resource : event.resources) {
            int group = -1;
            for (int i = 0; i < activity.groups.size(); i++) {
                group = Placement.members(model, (Activity.Group) activity.groups.get(i)).contains(Integer.valueOf(
                        resource)) ? i : group;
            }
            xml.append("<InfoEventEntity OrID=\"").append(group).append("\" EntityID=\"").append(resource)
                    .append("\" QtyAffected=\"1\"/>");
        }
        return xml.append("</InfoEvent>").toString();
    }

    /**
     * @return the slot and resources of each event of the scope in the model
     */
    private Map<Integer, int[]> solution() {
        final Map<Integer, int[]> solution = new HashMap<Integer, int[]>();
        for (final Integer oid : scope) {
            final Event event = model.data.item(oid.intValue(), Event.class);
            final int[] placement = new int[event.resources.length + 1];
            placement[0] = event.slot;
            System.arraycopy(event.resources, 0, placement, 1, event.resources.length);
            solution.put(oid, placement);
        }
        return solution;
    }

    // ---- the client's controls --------------------------------------------------------------------

    public void pauseEngine() {
        final boolean idle;
        synchronized (this) {
            paused = true;
            idle = !running;
        }
        if (idle) {
            tell(() -> listener.pause());
        }
    }

    public void resumeEngine() {
        synchronized (this) {
            paused = false;
            notifyAll();
        }
        tell(() -> listener.resume());
    }

    public synchronized void stopEngine() {
        stopped = true;
        paused = false;
        notifyAll();
    }

    private interface Call {
        void run() throws RemoteException;
    }

    /**
     * Tells the client, which may be gone.
     */
    private static void tell(final Call call) {
        try {
            call.run();
        }
        catch (final RemoteException e) {
            // the client is gone: the engine goes on, its solution is not asked for
        }
    }

    // ---- what the client reads ----------------------------------------------------------------------

    public synchronized byte[] getInfo() {
        final String infos = "<Infos>" + news + "</Infos>";
        news.setLength(0);
        return infos.getBytes(StandardCharsets.UTF_8);
    }

    public Info getInfoByRid(final int rid) {
        synchronized (project) {
            return EngineProxy.info(project.data, rid);
        }
    }

    public synchronized byte[] getStats() {
        final StringBuffer xml = new StringBuffer("<Stats>");
        stats(xml, "StatNoDispo", "EvenetNoDispo CourseID", "NbNoDispo", noSlot);
        stats(xml, "StatNoRess", "EventNoRess CourseID", "NbNoRes", noResource);
        stats(xml, "StatUnshedule", "EventUnshedule CourseID", "NbNoDispo", unscheduled);
        stats(xml, "StatConst", "Const ConstID", "NbBloquedConst", blocking);
        return xml.append("</Stats>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Adds the counts, the highest first, at most as many as the options show.
     */
    private void stats(final StringBuffer xml, final String list, final String element, final String count,
            final Map<Integer, Integer> counts) {
        final List<Map.Entry<Integer, Integer>> entries = new ArrayList<Map.Entry<Integer, Integer>>(counts
                .entrySet());
        entries.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        xml.append('<').append(list).append('>');
        for (final Map.Entry<Integer, Integer> entry : entries.subList(0, Math.min(entries.size(), Math.max(0,
                options.getMaxStats())))) {
            xml.append('<').append(element).append("=\"").append(entry.getKey()).append("\" ").append(count)
                    .append("=\"").append(entry.getValue()).append("\"/>");
        }
        xml.append("</").append(list).append('>');
    }

    public synchronized byte[] getErrorElements() {
        return error.getBytes(StandardCharsets.UTF_8);
    }

    // ---- the solution -----------------------------------------------------------------------------

    /**
     * Waits for the end of the running stage (a stopped one ends at its next event).
     */
    private synchronized void awaitStage() {
        while (running) {
            try {
                wait();
            }
            catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Puts back in the model the best solution found.
     */
    public synchronized void restoreSavedSolution() {
        awaitStage();
        for (final Map.Entry<Integer, int[]> each : best.entrySet()) {
            final Event event = model.data.item(each.getKey().intValue(), Event.class);
            event.slot = each.getValue()[0];
            event.resources = java.util.Arrays.copyOfRange(each.getValue(), 1, each.getValue().length);
        }
    }

    /**
     * Writes the solution into the project, in a transaction of the connection: the events it took out of the
     * timetable go to the trash, those it placed are placed (an event the project changed since, so that it does
     * not fit there any more, stays where it is).
     */
    public void getTimetable() {
        awaitStage();
        synchronized (project) {
            if (!project.beginTransaction(session)) {
                throw new AdeError("MsgProjectLocked", "Another user is changing the project");
            }
            written = true;
            final String user = session.getUser().getName();
            final Map<Integer, int[]> solution;
            synchronized (this) {
                solution = solution();
            }
            for (final Map.Entry<Integer, int[]> each : solution.entrySet()) {
                final Event event = project.data.item(each.getKey().intValue(), Event.class);
                if (null != event && each.getValue()[0] < 0) {
                    Placement.unplace(project.data, user, event);
                }
            }
            for (final Map.Entry<Integer, int[]> each : solution.entrySet()) {
                final Event event = project.data.item(each.getKey().intValue(), Event.class);
                final int slot = each.getValue()[0];
                if (null != event && slot >= 0 && slot != event.slot) {
                    Placement.place(project, user, event, slot, java.util.Arrays.copyOfRange(each.getValue(), 1,
                            each.getValue().length), false);
                }
            }
        }
    }

    /**
     * Ends the transaction of {@link #getTimetable()}: keeps its changes, or puts the project back as it was.
     */
    public void closeTransaction(final boolean put) {
        if (written) {
            written = false;
            if (put) {
                project.endTransaction(session);
            }
            else {
                project.cancelTransaction(session);
            }
        }
    }

    /**
     * Releases the engine: it stops, and another may run on the project.
     */
    public void delete() {
        stopEngine();
        synchronized (RUNNING) {
            RUNNING.remove(project, this);
        }
        Remotes.unexport(this);
    }
}
