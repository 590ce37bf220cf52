package com.zalmelin.clientmanager;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.errors.AllocationEngineNotFound;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.keywords.StringUtil;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.PanelCommon;
import com.zalmelin.panels.PanelEngine;
import com.zalmelin.panels.PanelForceMove;
import com.zalmelin.panels.timetable.EtPos;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEtEvent;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Conflicts;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.triggers.TriggerAction;

import java.rmi.RemoteException;

/**
 * Decides whether to force-move an event, asks the user when the FORCE_MOVE_ASK setting requires
 * it, and falls back to showing the conflicts when no move was made.
 */
public final class ForceMoveManager extends AbstractManager {
    /**
     * Category for logging.
     */
    private static final Category LOG = Category.getInstance("com.zalmelin.clientmanager.ForceMoveManager");

    /**
     * "Always" value of Force Move. Elements are moved without asking the user.
     */
    private static final int ALWAYS_DO = 1;

    /**
     * "Never" value of Force Move. Force move is never performed.
     */
    private static final int NEVER_DO = 2;

    /**
     * Constructor.
     * @param panel Active panel.
     */
    public ForceMoveManager(final PanelCommon panel) {
        super(panel);
    }

    /**
     * Checks if force move should be performed.
     *
     * @param igg InfoConflictGroup.
     *
     * @return <code>true</code> if force move should be performed.
     */
    private boolean canTryForce(final InfoConflictGroup igg) throws RemoteException {
        // All five checks are joined with the non-short-circuit "&", so each one, including the
        // remote permission check, runs on every call. A FORCE_MOVE_ASK value of NEVER_DO always
        // disables force move.
        return ConfigManager.getInstance().hasModule(Modules.ENGINE) &
            getProject().hasAccess(getId(), Permission.PROJECTS_FORCE_SCHEDULING) &
            igg.containsOneOfConflicts(Conflicts.CONFLICTS_CAN_FORCE_MOVE) &
            !igg.containsOneOfConflicts(Conflicts.CONFLICTS_CANNOT_FORCE_MOVE) &
            (NEVER_DO != ClientProperties.getInstance().getInt(ClientProperty.FORCE_MOVE_ASK));
    }

    /**
     * Performs Force Move on event.
     *
     * @param evtpos Position of event.
     * @param evt Event to move.
     * @param evts List of events to move.
     * @param keys Id of sites where course can be placed.
     * @param conflicts Hard constraints.
     *
     * @return <code>true</code> if force move is done.
     *
     * @throws AllocationEngineNotFound If an error occurs while allocating.
     * @throws RemoteException On network error.
     */
    public boolean forceMove(final EtPos evtpos,
                             final EtEvent evt, final ListEtEvent evts,
                             final int[] keys, final InfoConflict[] conflicts)
        throws RemoteException, AllocationEngineNotFound {
        // Builds the conflict from the engine's side at the target slot and groups it with the
        // caller's hard constraints. The same group is used for the force-move check and for the
        // conflict display.
        final InfoConflict engineConflict =
            getProxy().getInfoConflict(102,
                                       evt.getCourse(), evt, null, null,
                                       evtpos.getAbsoluteSlot());

        final InfoConflictGroup group = new InfoConflictGroup(engineConflict, conflicts);

        boolean isForceMoved = false;

        // here we try to move
        boolean shouldTry = false;
        // Default delay from client properties. When the user confirms the dialog, the value
        // chosen in the dialog replaces it.
        int delay = ClientProperties.getInstance().getInt(ClientProperty.FORCE_MOVE_DELAY_SERVER);

        // name of course
        final int[] keys2 = new int[1];
        // keys must hold at least one entry. Only the first site id is used, both for the course
        // name and for the move itself.
        keys2[0] = keys[0];
        final String courseName = getProxy().getEntities(keys2).getList().getFirst().getName();

        if (ConfigManager.getInstance().hasModule(Modules.FORCE_MOVE) &&
            canTryForce(group)) {

            // fill message with course's name
            StringUtil.replace(get("MsgForceMoveEvents"), "%s", courseName);

            // ALWAYS_DO skips the dialog. Any other value except NEVER_DO, which canTryForce
            // already rejected, asks the user.
            if (ALWAYS_DO ==  ClientProperties.getInstance().getInt(ClientProperty.FORCE_MOVE_ASK)) {
                // forcing without asking user to move conflicting events
                shouldTry = true;
            } else {
                final PanelForceMove pfm = new PanelForceMove(courseName);

                if (pfm.showDialog(getPanel(), false, false, get("TitleForceMoveEvents"),
                                   get("MsgYes"), get("MsgNo"))) {
                    shouldTry = true;
                    delay = pfm.getDelay();
                }
            }
        }

        // perform reallocation if necessary, show conflicts if locally impossible
        if (shouldTry) {
            try {
                getPanel().showWaitCursor();

                // Engine options come from the open PANEL_ENGINE window, whose content must be a
                // PanelEngine. This lookup is outside the inner try, so a failure here is not
                // wrapped, but the finally block still restores the cursor.
                final PanelEngine pe =
                    (PanelEngine) getPanel().getWindowManager().getWindow("PANEL_ENGINE").getContent();
                final EngineOptions options = pe.getOptions();

                try {
                    TransactionManager.getInstance().beginTransaction();

                    // The list variant and the single-event variant take the slot and key in a
                    // different argument order.
                    if (null != evts) {
                        isForceMoved = evts.forceMove(evt, evtpos.getAbsoluteSlot(), keys[0], options, delay);
                    } else {
                        isForceMoved = evt.forceMove(getId(), keys[0], evtpos.getAbsoluteSlot(), options, delay);
                    }

                    TransactionManager.getInstance().endTransaction();
                    TriggerAction.triggerAction(getProxy(), (byte) 17, true, evt);
                } catch (final Throwable throwable) {
                    LOG.error(throwable);
                    TransactionManager.getInstance().cancelTransaction();
                    throw new AllocationEngineNotFound();
                }
            } finally {
                getPanel().showDefaultCursor();
            }
        }

        // Also reached when force move was not allowed or the user declined, so the user always
        // sees either a move or the conflicts.
        if (!isForceMoved) {
            // no reallocation was made, show conflicts
            getPanel().showConflicts(group, false);
        }

        return isForceMoved;
    }
}
