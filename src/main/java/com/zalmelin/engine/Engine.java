package com.zalmelin.engine;

import com.zalmelin.errors.AdeEngineMacroException;
import com.zalmelin.errors.AdeEngineNoCompetenceException;
import com.zalmelin.errors.EngineDataNotValid;
import com.zalmelin.errors.EngineLicenceException;
import com.zalmelin.errors.EngineNotFound;
import com.zalmelin.errors.EngineRunningException;
import com.zalmelin.info.Info;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A scheduling engine working on a project for one session, created by <code>Project.createEngine(id, options,
 * pauseListener)</code> with the {@link EngineOptions} of the chosen engine configuration.
 * <p>
 * The client (<code>PanelEngine</code>) drives it this way: {@link #init()}, then {@link #step(int)} for the
 * stages 0 to 28 (feeding the engine with the project), then, as the options ask, {@link #fullDara()},
 * {@link #fullSa()} and {@link #fullQuality()}. Each of these three may return before its stage ends: the client
 * waits until {@link #getInfo()} reports the end of the stage (an <code>Info</code> whose <code>Step</code> is
 * <code>EndDara</code>, <code>EndOptimization</code> or <code>EndQuality</code>). Then, if a solution is kept,
 * {@link #restoreSavedSolution()} (the best one rather than the last one) and {@link #getTimetable()}; then
 * {@link #getStats()}, {@link #closeTransaction(boolean)} and {@link #delete()}. While a stage runs,
 * {@link #pauseEngine()}, {@link #resumeEngine()} and {@link #stopEngine()} may come from the user; the engine
 * calls back the {@link PauseListener} given at its creation when it has paused, resumed, or has news.
 * <p>
 * The engine names the project objects with its own ids ("rids"): {@link #getInfoByRid(int)} gives the object
 * of a rid. The three XML texts it returns (UTF-8 bytes, any root element) are read by <code>EngineTrace</code>,
 * <code>XmlReaderStats</code> and <code>PanelEngine</code>; their formats are given at each method.
 */
public interface Engine extends Remote {

    /**
     * Connects the engine to the project.
     *
     * @return false if the engine cannot start (nothing more is asked then)
     * @throws EngineRunningException an engine already runs on this project
     * @throws EngineLicenceException too many engines run at once
     * @throws EngineNotFound the engine program cannot be reached
     * @throws EngineDataNotValid the data sent to the engine cannot be read by it
     * @throws AdeEngineMacroException a macro of the data is wrong (its <code>getMsg()</code> is a keyword key)
     * @throws AdeEngineNoCompetenceException a resource needed has no competence
     */
    boolean init() throws RemoteException, EngineRunningException, EngineLicenceException, EngineNotFound,
            EngineDataNotValid, AdeEngineMacroException, AdeEngineNoCompetenceException;

    /**
     * Runs one stage of the feeding of the engine with the project (0 to 28, in this order).
     *
     * @return false to stop there (the engine cannot go on)
     * @throws EngineRunningException and the others: as {@link #init()}
     */
    boolean step(int stage) throws RemoteException, EngineRunningException, EngineLicenceException, EngineNotFound,
            EngineDataNotValid, AdeEngineMacroException, AdeEngineNoCompetenceException;

    /** Starts the placement (DARA) of the events; its end is an <code>Info</code> of step <code>EndDara</code>. */
    void fullDara() throws RemoteException;

    /** Starts the optimisation of the costs; its end is an <code>Info</code> of step <code>EndOptimization</code>. */
    void fullSa() throws RemoteException;

    /** Starts the optimisation of the quality; its end is an <code>Info</code> of step <code>EndQuality</code>. */
    void fullQuality() throws RemoteException;

    /** Pauses the running stage; the engine then calls {@link PauseListener#pause()}. */
    void pauseEngine() throws RemoteException;

    /** Resumes the paused stage; the engine then calls {@link PauseListener#resume()}. */
    void resumeEngine() throws RemoteException;

    /** Stops the running stage, which then ends as if it had finished (with its end <code>Info</code>). */
    void stopEngine() throws RemoteException;

    /**
     * The progress of the engine since the previous call (each call returns only what is new, so that the client
     * adds each piece once; <code>&lt;Infos/&gt;</code> when nothing is new). The client asks for it periodically,
     * from another thread, while {@link #fullDara()}, {@link #fullSa()} or {@link #fullQuality()} runs. The text,
     * UTF-8:
     *
     * <pre>
     * &lt;Infos&gt;
     *   &lt;Info BestCourses="b" Courses="c" AllCourses="t" Iter="n" Step="step" Status="status"
     *         BestCost="x.y" Cost="x.y" BadCourse="rid"&gt;
     *     &lt;InfoEvent CourseID="rid" Sess="s" Rep="r" SloteDate="slot" ActionType="type"&gt;
     *       &lt;InfoEventEntity OrID="o" EntityID="rid" QtyAffected="q"/&gt;
     *     &lt;/InfoEvent&gt;
     *   &lt;/Info&gt;
     * &lt;/Infos&gt;
     * </pre>
     *
     * One <code>Info</code> by iteration: <code>Courses</code> events placed now out of <code>AllCourses</code>,
     * <code>BestCourses</code> placed in the best solution so far, <code>Iter</code> the iteration (negative:
     * the stage is over after -Iter iterations), <code>Cost</code> and <code>BestCost</code> the current and best
     * global costs (optional, 0 if absent; negative if not computed), <code>BadCourse</code> the rid of the
     * activity the engine failed to place (optional, -1 if none). <code>Step</code> and <code>Status</code> are
     * the names of {@link AdeXmlEngineConst}: <code>Step="Dara" Status="Searching"</code> while placing,
     * <code>Step="Optimization"</code> or <code>Step="Quality"</code> while optimising (with the costs),
     * <code>Step="EndDara"</code>, <code>"EndOptimization"</code> or <code>"EndQuality"</code> with
     * <code>Status="Solution"</code> (or another status of a kept solution) or <code>"NoSolution"</code> when a
     * stage ends, and <code>Status="Converting"</code> with the steps <code>ReadSettings</code> to
     * <code>BuildModel</code> while the data is converted.
     * <p>
     * Each <code>InfoEvent</code> (optional) is an event the iteration acted on: its activity (rid, -1 if none),
     * session, repetition, absolute slot (-1 if none) and what was done (<code>ActionType</code>:
     * <code>Affected</code>, <code>Unaffected</code> or <code>Moved</code>; the client shows the keyword
     * <code>Activity&lt;ActionType&gt;</code> for the others than <code>Affected</code>); each
     * <code>InfoEventEntity</code> a resource given to it (its index in the OR group of the activity, its rid, the
     * quantity).
     */
    byte[] getInfo() throws RemoteException;

    /**
     * The project object the engine knows under this rid; {@link Info#getOid()} and
     * {@link Info#getShortName()} are shown as an HTML link to it.
     */
    Info getInfoByRid(int rid) throws RemoteException;

    /**
     * The statistics of the run so far (also asked while the engine is paused). The text, UTF-8, holds these four
     * elements in this order:
     *
     * <pre>
     * &lt;Stats&gt;
     *   &lt;StatNoDispo&gt;   &lt;EvenetNoDispo CourseID="rid" NbNoDispo="n"/&gt; ... &lt;/StatNoDispo&gt;
     *   &lt;StatNoRess&gt;    &lt;EventNoRess CourseID="rid" NbNoRes="n"/&gt; ...      &lt;/StatNoRess&gt;
     *   &lt;StatUnshedule&gt; &lt;EventUnshedule CourseID="rid" NbNoDispo="n"/&gt; ... &lt;/StatUnshedule&gt;
     *   &lt;StatConst&gt;     &lt;Const ConstID="rid" NbBloquedConst="n"/&gt; ...        &lt;/StatConst&gt;
     * &lt;/Stats&gt;
     * </pre>
     *
     * (the spellings are those the client reads): the activities whose events found no available slot, the
     * activities that lacked resources, the activities left unscheduled (each with the number of times), and the
     * constraints (resources) that blocked the placement most often.
     */
    byte[] getStats() throws RemoteException;

    /**
     * The last error of the engine. The text, UTF-8:
     *
     * <pre>
     * &lt;Error ErrorType="key"&gt;
     *   &lt;Param Type="Rid" Value="rid"/&gt;
     *   &lt;Param Type="Text" Value="text"/&gt;
     * &lt;/Error&gt;
     * </pre>
     *
     * <code>ErrorType</code> is the keyword key of the message; each <code>Param</code>, in order, replaces the
     * next "%s" of the message: with a link to the object of the rid if its type is <code>Rid</code>, with its
     * value otherwise.
     */
    byte[] getErrorElements() throws RemoteException;

    /** Puts back the best solution found, instead of the last one. */
    void restoreSavedSolution() throws RemoteException;

    /** Writes the solution of the engine into the project (placing and moving the events). */
    void getTimetable() throws RemoteException;

    /**
     * Ends the work on the project.
     *
     * @param put true to keep the changes written by {@link #getTimetable()}, false to cancel them
     */
    void closeTransaction(boolean put) throws RemoteException;

    /** Releases the engine. */
    void delete() throws RemoteException;
}
