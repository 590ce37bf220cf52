/*
 * Lets the user move or resize one scheduled event through a placement dialog, and applies the
 * choice inside one transaction. showPanel locks the session's events, opens the dialog at the
 * event's slot and the previously selected slot, and refuses a duration change when a session is
 * locked. It then passes the accepted dialog to commit, which asks before discarding pending
 * workflows and moves virtual events directly. For other events, commit moves them and checks the
 * returned conflicts, offering to unschedule the blocking events and retry when every conflict has
 * type 253. The chosen slot is kept so getSelectedSlot can report it after the dialog closes.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.gui.CustomDialog;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.log.Category;
import com.zalmelin.panels.PanelCommon;
import com.zalmelin.panels.PanelCreateCourse;
import com.zalmelin.panels.PanelMail;
import com.zalmelin.struct.CostWeights;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.triggers.TriggerAction;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public final class MoveResizeSession extends AbstractManager {
    /**
     * Category for logging.
     */
    private static final Category LOG = Category.getInstance("com.zalmelin.clientManager.MoveResizeSession");

    /**
     * Session to move/resize.
     */
    private final EtEvent event;

    /**
     * Slot that was selected before opening DialogMoveResizeSession.
     */
    private int savedSelectedSlot = 0;

    /**
     * Constructor.
     * @param panel Active panel.
     * @param event EtEvent to move/resize.
     * @param selectedSlot Older selected slot.
     */
    public MoveResizeSession(final PanelCommon panel, final EtEvent event,
                             final int selectedSlot) {
        super(panel);

        // A null event is rejected up front because showPanel dereferences it at once.
        if (null == event) {
            throw new IllegalArgumentException("Invalid event");
        }

        this.event = event;
        this.savedSelectedSlot = selectedSlot;
    }

    /**
     * Shows session place panel, view, modify and persists data.
     *
     * @return <code>true</code> if a valid place was found.
     * @throws RemoteException on error
     */
    public boolean showPanel() throws RemoteException {
        boolean success = false;

        // The transaction opens before the try so every exit reaches endTransaction or
        // cancelTransaction; toEnd stops the normal path from also cancelling after it has ended
        // the transaction.
        TransactionManager.getInstance().beginTransaction();

        boolean toEnd = false;

        try {
            final Course course = event.getCourse();
            final int absoluteSlot = event.getAbsoluteSlot();
            final int session = event.getSession();
            final int rep = event.getRepetition();
            // The original duration is kept so that a changed slot count in the dialog can be
            // recognised as a resize.
            final int duration = event.getDuration();

            // locks must be taken before instantiating PanelCreateCourse
            event.lockEventsOfSession(getId());

            // The dialog and the final update notification use the course's event for this session
            // and repetition, not the event field.
            final EtEvent ete = course.getEvent(session, rep);

            final PanelCreateCourse pcc = new PanelCreateCourse(getProject(), absoluteSlot,
                savedSelectedSlot, null, null, ete);

            // The dialog must be confirmed and its parameters must be valid; otherwise nothing is
            // applied and the transaction is cancelled below.
            if (pcc.showFixedDialog(getPanel(), get("TitlePlaceEvent")) && pcc.isValidParameters()) {
                // save location
                savedSelectedSlot = pcc.getAbsoluteSlot();

                boolean apply = true;

                // Example: an event of 4 slots set to 6 while one of its sessions is locked only
                // shows a warning and skips commit, so such an edit changes nothing except the
                // saved slot.
                if (duration != pcc.getSlotDuration()) {
                    // a resize is not applied when a session is locked
                    if (event.hasASesssionLocked()) {
                        CustomDialog.ask(pcc, 2, get("MsgWarningLocked"), get("MsgWarning"),
                            null);
                        apply = false;
                    }
                }

                if (apply) {
                    success = commit(pcc);

                    // The transaction ends even when commit returned false, because commit reports
                    // its own failures and does not throw.
                    TransactionManager.getInstance().endTransaction();
                    toEnd = true;

                    if (pcc.getMail()) {
                        final PanelMail pm = new PanelMail();

                        if (pm.showPanel()) {
                            event.sendMail(getId(), TimeZone.getDefault(), Locale.getDefault(),
                                pm.getComment(), pm.getCheckSenderState());
                        }
                    }

                    // Send update notification
                    TriggerAction.triggerAction(getProxy(), (byte) 17, true, ete);
                }
            }

            // This is reached when the dialog is dismissed, its parameters are invalid, or a
            // resize was refused.
            if (!toEnd) {
                TransactionManager.getInstance().cancelTransaction();
            }
        } catch (final Throwable throwable) {
            // A failure is only logged at debug level, and the method returns whatever success
            // held at that point; after endTransaction, cancelTransaction is still called.
            LOG.debug(throwable);
            TransactionManager.getInstance().cancelTransaction();
        }

        return success;
    }

    /**
     * Get engine's weights.
     * @return engine's weights.
     */
    private CostWeights getWeights() {
        return WeightsManager.getInstance().getWeights();
    }


    /**
     * Applies the move and handles conflicts.
     * @param panel panel where validation occurred
     * @return true if something has been scheduled, false if something failed
     */
    private boolean commit(final PanelCreateCourse panel) {
        boolean result = false;
        final EtEvent moved = panel.getEvent();

        try {
            final Object[] option = new Object[2];
            option[0] = get("MsgWorkflowDelete");
            option[1] = get("MsgCancelMove");

            final boolean hasProcess = moved.getCourse().hasProcess();

            // Index 0 is the delete choice, so a course with a pending process is moved only when
            // the user picks it; a course without one skips the question.
            if (!hasProcess ||
                (hasProcess && 0 == panel.ask(2,
                    get("MsgDeleteWorkflows"), get("MsgWorkflowPending"), option))) {

                // Virtual events are moved without collecting conflicts and always count as
                // scheduled.
                if (moved.isVirtual()) {
                    moved.move(getId(), panel.getAbsoluteSlot(), null, false, getWeights(), false);
                    result = true;
                } else {
                    final InfoConflict[] conflicts = moved.moveAndGetConflicts(getId(), panel.getAbsoluteSlot(),
                        null, false, getWeights(), false);

                    if ((null != conflicts) && (conflicts.length > 0)) {
                        boolean forceOK = true;
                        final ArrayList keyList = new ArrayList();

                        // forceOK stays true only if every conflict has type 253, and the Oids of
                        // those conflicting events are gathered for unscheduling.
                        for (int i = 0; i < conflicts.length; i++) {
                            if (conflicts[i].getType() != 253) {
                                forceOK = false;
                            } else {
                                keyList.add(conflicts[i].getEvent().getOid());
                            }
                        }

                        if (forceOK) {
                            final InfoConflict engineConflict = getProxy().getInfoConflict(
                                102, moved.getCourse(), moved, null, null,
                                panel.getAbsoluteSlot());

                            // Passing true makes showConflicts report whether the user confirmed;
                            // only then are the blocking events unscheduled and the move repeated,
                            // with the second move's conflicts ignored.
                            if (panel.showConflicts(new InfoConflictGroup(engineConflict, conflicts), true)) {
                                // try again if pressed OK
                                final int[] keys = new int[keyList.size()];

                                for (int i = 0; i < keys.length; i++) {
                                    keys[i] = ((Integer) keyList.get(i)).intValue();
                                }

                                RMICache.getInstance().getProxy().getEtEvents(keys).getList().unschedule();
                                moved.moveAndGetConflicts(getId(), panel.getAbsoluteSlot(), null, false, getWeights(),
                                    false);
                                result = true;
                            }
                        } else {
                            // show conflicts to user
                            final InfoConflict engineConflict = getProxy().getInfoConflict(
                                102, moved.getCourse(), moved, null, null,
                                panel.getAbsoluteSlot());

                            // Conflicts of any other type are only shown, and result stays false.
                            panel.showConflicts(new InfoConflictGroup(engineConflict, conflicts), false);
                        }
                    } else {
                        // update the note
                        final String newNote = panel.getEventNote();
                        // The note is written only on this conflict-free path for a non-virtual
                        // event.
                        moved.getCourse()
                             .updateEventNote(getId(), moved.getSession(), moved.getRepetition(), newNote);
                        result = true;
                    }
                }
            }
        } catch (final Throwable throwable) {
            // Each assignment of true comes after the calls that can throw, so a failure reported
            // here returns false.
            doError(throwable);
        }

        return result;
    }

    /**
     * Returns the last selected slot.
     * @return selectedSlot.
     */
    public int getSelectedSlot() {
        // This is the constructor's slot unless a confirmed, valid dialog replaced it, even if the
        // change was then refused or commit failed.
        return savedSelectedSlot;
    }
}
