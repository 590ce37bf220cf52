package com.zalmelin.clientmanager;

import com.zalmelin.errors.ConflictException;
import com.zalmelin.errors.NoAccesException;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoEvent;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEtEvent;
import com.zalmelin.tokenparser.ConstAction;
import com.zalmelin.tokenparser.ParseTokenException;
import com.zalmelin.tokenparser.TokenParser;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * Client-side operations on placed events, sessions and repetitions: adding, changing durations,
 * confirmations and lock warnings.
 */
public final class CoursePlacedManager extends AbstractManager {

    private static final Category LOG = Category.getInstance("com.zalmelin.clientmanager.CoursePlacedManager");

    /**
     * EVENTS and HOURS form one flag group.
     */
    public static final int EVENTS = 0x01;
    public static final int HOURS = 0x02;
    /**
     * Object kinds for askConfirmation. These values overlap the action values below, so pass each
     * constant only where its group is expected.
     */
    public static final int SESSION = 0x01;
    public static final int REPETITION = 0x02;
    public static final int EVENT = 0x04;
    public static final int PLANNING = 0x08;
    /**
     * Actions for askConfirmation.
     */
    public static final int DELETE = 0x01;
    public static final int EXTRACT = 0x02;
    public static final int MODIFY = 0x04;
    public static final int ADD = 0x08;
    public static final int RESTORE = 0x20;

    /**
     * Contains all the old scheduled session durations.
     */
    private Hashtable _hashOldDurations;

    /**
     * Default public contructor
     */
    public CoursePlacedManager(PanelAde panel) {
        super(panel);
    }

    /**
     * Add an event.
     * <p/>
     * We add the event one <i>duration</i> time.
     * So the events of the schedule session have the same properties.
     * <p/>
     * Two properties define the event:
     * <ul>
     * <li>the slot where the event is set
     * <li>the duration of the event
     * </ul>
     *
     * @param listEvents     List of events to process (to add an event)
     * @param listEtEventses List of scheduled events
     * @return true if session has added
     * @throws RemoteException  RMI exception
     * @throws NoAccesException if client does not have permission
     * @see ListCourseInfo
     */
    public boolean addEvents(ListCourseInfo listEvents, ListEtEvent listEtEventses) throws RemoteException,
            NoAccesException, NumberFormatException {
        // Read the duration of the session.
        String duration = JOptionPane.showInputDialog(
                getPanel(),
                get("AddEventValue"),
                get("AddEventTitle"),
                JOptionPane.QUESTION_MESSAGE);

        // If Duration not NULL, we create an Event
        if (null != duration && 0 != duration.length()) {
            // We try to find a right duration
            String goodDuration = RMICache.getInstance().getSettings().getGoodDurationFrom(duration);
            // If duration is right, we add an event
            if (null != goodDuration) {
                // Adds one event with the validated duration. It returns false if the input is
                // cancelled, empty or not recognised as a duration.
                listEtEventses.add(goodDuration, 0, true);
                return true;
            }
        }
        return false;
    } // end of addEvents()

    /**
     * Add a repetition.
     * <p/>
     * We add as many events as demanded.
     * <p/>
     * Properties define events:
     * <ul>
     * <li>the slot where event is set
     * <li>duration of event
     * </ul>
     *
     * @param listEvents     List of events to process (to add a repetition)
     * @param listEtEventses List of scheduled events
     * @return true if repetition has added
     * @throws RemoteException  RMI exception
     * @throws NoAccesException if client does not have permission
     */
    public boolean addRepetitions(ListCourseInfo listEvents, ListEtEvent listEtEventses) throws RemoteException,
            NoAccesException {
        // Get the number of repetitions
        String nbRepetition = JOptionPane.showInputDialog(
                getPanel(),
                get("AddRepetitionValue"),
                get("AddRepetitionTitle"),
                JOptionPane.QUESTION_MESSAGE);

        // If nbRepetitions not NULL
        if (null != nbRepetition && 0 != nbRepetition.length()) {
            // Non-numeric input throws NumberFormatException to the caller. Zero or negative
            // counts return false without adding anything.
            int nbr = Integer.parseInt(nbRepetition);
            // If nbr if positive
            if (nbr > 0) {
                listEtEventses.add(nbr);
                return true;
            } // end of if (nbr > 0)
        } // end of if (null != nbRepetition && 0 != nbRepetition.length())
        return false;
    } // end of addRepetitions()

    /**
     * Add a session.
     * <p/>
     * We add as many events as demanded.
     * <p/>
     * Properties define session:
     * <ul>
     * <li>the slot where session been placed
     * <li>duration of session
     * </ul>
     *
     * @param listEvents     see {@link com.zalmelin.proxy.ListCourseInfo}
     * @param listEtEventses list of eevents
     * @return true if the session has been added
     * @throws RemoteException  RMI exception
     * @throws NoAccesException if cleint does not have permission
     */
    public boolean addSession(ListCourseInfo listEvents, ListEtEvent listEtEventses) throws RemoteException,
            NoAccesException, NumberFormatException {
        // Get the duration of the session
        String durationSession = JOptionPane.showInputDialog(
                getPanel(),
                get("AddaSessionDuration"),
                get("AddaSessionValue"),
                JOptionPane.QUESTION_MESSAGE);

        // If we reply
        if (null != durationSession && 0 != durationSession.length()) {
            // If duration not NULL and compatible
            String goodDuration = RMICache.getInstance().getSettings().getGoodDurationFrom(durationSession);
            if (null != goodDuration) {
                // Same call as addEvents, but with 1 and false, applying the duration as a
                // session.
                listEtEventses.add(goodDuration, 1, false);
                return true;
            } // end of if (null != goodDuration)
        } // end of if (null != durationSession && 0 != durationSession.length())
        return false;
    } // end of addSession()

    /**
     * Asks for a confirmation.
     *
     * @param action     DELETE, ...
     * @param objectEvent the type of event
     * @return true|false
     */
    public boolean askConfirmation(int action, int objectEvent) {
        // Any object/action pair not matched below, such as MODIFY with REPETITION or ADD with
        // PLANNING, keeps these placeholder strings.
        String message = "## Not Initialized ##";
        String title = "## Not Initialized ##";
        // Matches exact values only, so a combined flag like EVENT|SESSION selects no case.
        switch (objectEvent) {
            case EVENT:
                switch (action) {
                    case DELETE:
                        title = get("TitleDeleteEvents");
                        message = get("MsgDeleteEvents");
                        break;

                    case EXTRACT:
                        title = get("TitleExtractEvents");
                        message = get("MsgExtractEvents");
                        break;

                    case MODIFY:
                        title = get("TitleModifyEvents");
                        message = get("MsgModifyEvents");
                        break;

                    case ADD:
                        title = get("TitleAddEvents");
                        message = get("MsgAddEvents");
                        break;

                    case RESTORE:
                        title = get("TitleWantToRestore");
                        message = get("MsgWantToRestore");
                        break;
                }
                break;

            case REPETITION:
                switch (action) {
                    case DELETE:
                        title = get("TitleDeleteRepetitions");
                        message = get("MsgDeleteRepetitions");
                        break;

                    case EXTRACT:
                        title = get("TitleExtractRepetitions");
                        message = get("MsgExtractRepetitions");
                        break;

                    case ADD:
                        title = get("TitleAddRepetitions");
                        message = get("MsgAddRepetitions");
                        break;

                    case RESTORE:
                        title = get("TitleWantToRestore");
                        message = get("MsgWantToRestore");
                        break;
                }
                break;

            case SESSION:
                switch (action) {
                    case DELETE:
                        title = get("TitleDeleteSessions");
                        message = get("MsgDeleteSessions");
                        break;

                    case EXTRACT:
                        title = get("TitleExtractSessions");
                        message = get("MsgExtractSessions");
                        break;

                    case MODIFY:
                        title = get("TitleModifySessions");
                        message = get("MsgModifySessions");
                        break;

                    case ADD:
                        title = get("TitleAddSessions");
                        message = get("MsgAddSessions");
                        break;

                    case RESTORE:
                        title = get("TitleWantToRestore");
                        message = get("MsgWantToRestore");
                        break;
                }
                break;

            case PLANNING:
                switch (action) {
                    case DELETE:
                        title = get("TitleDeleteEvents");
                        message = get("MsgDeleteEvents");
                        break;

                    case EXTRACT:
                        title = get("TitleExtractEventsPanelEt");
                        message = get("MsgExtractPanelEt");
                        break;
                }
                break;
        }

        return getPanel().ask(3, message, title);
    } // end of askConfirmation()

    /**
     * This window appears when you try to modify a locked event, session, ...
     *
     * @param nbl       the number of locked events, session, ...
     * @param nameCours the course's name
     */
    public void warningLocked(int nbl, String nameCours) {
        TokenParser parser = new TokenParser();

        // Get the message to display
        Object[] messageArguments = null;
        String methodKey = null;
        // Only exactly 1 uses the singular message; every other count, including 0, uses the
        // plural.
        switch (nbl) {
            case 1:
                methodKey = get("MsgCannotOnLockedEvent");
                break;
            default:
                methodKey = get("MsgCannotOnLockedEvents");
                break;
        }

        // Substitutes the tokens NbLocked and CourseName in the message.
        parser.register("NbLocked", new ConstAction("" + nbl));
        parser.register("CourseName", new ConstAction(nameCours));

        try {
            String message = parser.parse(methodKey);
            getPanel().showWarning(message, get("MsgWarning"));
        } catch (ParseTokenException ptexc) {
            // A parse failure still shows a warning, with an empty text, before reporting the
            // error.
            getPanel().showWarning("", get("MsgWarning"));
            doError(ptexc);
        }
    } // end of warningLocked()

    /**
     * Returns the hashtable of durations
     */
    protected Hashtable getDurationsTable() {
        // Created on first use, so callers never get null.
        if (null == _hashOldDurations) {
            _hashOldDurations = new Hashtable();
        }
        return _hashOldDurations;
    } // End of getDurationsTable()

    /**
     * Returns the maximum duration of an event for the configuration.
     *
     * @return the maximum duration of an event, in hours when the granularity is 30 or 60 minutes
     */
    private double getMaxDuration() {
        // The limit is granularity times the slot count. For example, 30 minutes × 48 slots =
        // 1440, which gives 24.0 hours. Any other granularity stays in minutes: 15 × 96 = 1440.
        int nMinutesParSlot = RMICache.getInstance().getGranularity();
        double maxDuration =
                (double) (nMinutesParSlot * RMICache.getInstance().getNSlots());
        if (nMinutesParSlot == 60 || nMinutesParSlot == 30) {
            maxDuration /= 60.0;
        }
        return maxDuration;
    } // end of getMaxDuration

    /**
     * Returns the string of the double d.
     *
     * @return a string
     */
    public String getStringOf(double d) {
        // intValue truncates toward zero. Whole values print without ".0": 2.0 gives "2" and 2.5
        // gives "2.5". Values outside int range never equal i and print as double.
        int i = (new Double(d)).intValue();
        String result;
        if (d == i) {
            result = i + "";
        } else {
            result = d + "";
        }
        return result;
    }

    /**
     * This method allows to modify sessions durations
     *
     * @param listEvents     see {@link com.zalmelin.proxy.ListCourseInfo}
     * @param listEtEventses list of events
     * @return true|false
     * @throws RemoteException  RMI exception
     * @throws NoAccesException if client does not have permission
     */
    public boolean modifySessions(ListCourseInfo listEvents, ListEtEvent listEtEventses) throws RemoteException,
            NoAccesException {
        // Find the new duration of event, if an event is cancelled, nothing happen
        String durationEvent = JOptionPane.showInputDialog(
                getPanel(),
                get("MsgAddSessionDuration"),
                get("MsgChangeDurationForCourseSession"),
                JOptionPane.QUESTION_MESSAGE);

        // If we reply
        if (null != durationEvent && 0 != durationEvent.length()) {
            // If duration not NULL and compatible
            String goodDuration = RMICache.getInstance().getSettings().getGoodDurationFrom(durationEvent);
            if (null != goodDuration) {
                // parseDouble accepts only a dot, so a validated "1,5" becomes 1.5.
                double duration = Double.parseDouble(goodDuration.replace(',', '.'));
                // If durationSession is positive
                if (duration > 0.0 &&
                        duration <= getMaxDuration()) {
                    // First try without forcing. On conflicts, the user sees them and can retry
                    // with the third argument set to true.
                    try {
                        listEtEventses.updateDuration(duration, 1, false, false);
                    } catch (ConflictException conflException) {
                        if (getPanel().showConflicts(conflException.getConflicts(), true)) {
                            try {
                                listEtEventses.updateDuration(duration, 1, true, false);
                            } catch (Throwable t) {
                                getPanel().doError(t);
                            }
                        }
                    }
                    // Returns true once the duration is valid, even if the user declines the
                    // conflicts or the retry fails.
                    return true;
                } // end of if (duration > 0.0)
            } // end of if (null != goodDuration)
        } // end of if (null != durationEvent && 0 != durationEvent.length())
        return false;
    } // end of modifySessions()

    /**
     * This method allows to modify the session duration event
     *
     * @param listEvents     see {@link com.zalmelin.proxy.ListCourseInfo}
     * @param listEtEventses list of events
     * @return true|false
     * @throws RemoteException  RMI exception
     * @throws NoAccesException if client does not have permission
     */
    public boolean modifyEvents(ListCourseInfo listEvents, ListEtEvent listEtEventses) throws RemoteException,
            NoAccesException {
        // Find the new duration of event, if an event is cancelled, nothing happen
        String durationEvent = JOptionPane.showInputDialog(
                getPanel(),
                get("MsgAddSessionDuration"),
                get("MsgModifyEventDuration"),
                JOptionPane.QUESTION_MESSAGE);

        // If we reply
        if (null != durationEvent && 0 != durationEvent.length()) {
            // If duration not NULL and compatible
            String goodDuration = RMICache.getInstance().getSettings().getGoodDurationFrom(durationEvent);
            if (null != goodDuration) {
                double duration = Double.parseDouble(goodDuration.replace(',', '.'));
                // If durationSession is positive
                if (duration > 0.0 &&
                        duration <= getMaxDuration()) {
                    try {
                        // Unlike modifySessions, this call passes 0 and true.
                        listEtEventses.updateDuration(duration, 0, false, true);
                    } catch (ConflictException conflException) {
                        if (getPanel().showConflicts(conflException.getConflicts(), true)) {
                            try {
                                listEtEventses.updateDuration(duration, 0, true, true);
                            } catch (Throwable t) {
                                getPanel().doError(t);
                            }
                        }
                    }
                    return true;
                } // end of if (duration > 0.0)
            } // end of if (null != goodDuration)
        } // end of if (null != durationEvent && 0 != durationEvent.length())
        return false;
    } // end of modifyEvents()

    /**
     * Sort the event's array by repetition.
     *
     * @param events array to sort
     */
    public static void sortByRepetition(InfoEvent[] events) {
        // Sorts the given array in place.
        Arrays.sort(events, InfoEvent.getComparatorByRepetition());
    } // end of sortByRepetition()

} // End of CoursePlacedManager
