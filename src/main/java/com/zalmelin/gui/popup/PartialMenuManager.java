/*
 * Adds four partial-calculation items to a popup and, acting as their listener, feeds the chosen
 * object ids into the engine panel's partial options. The ids come either from a lockable
 * selection or from a fixed id array, depending on the constructor. Each item chooses whether the
 * new ids replace or join the current partial set and whether the solver starts right away.
 */
package com.zalmelin.gui.popup;

import com.zalmelin.collections.IntSet;
import com.zalmelin.panels.AdeConst;
import com.zalmelin.panels.PanelEngine;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.windowmanager.PanelGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PartialMenuManager
implements ActionListener, AdeConst {
    private final PanelGUI              panel;
    /**
     * Exactly one of oids and selection is non-null, set by the constructor used;
     * addToPartialEngine reads whichever is set.
     */
    private final int[]                 oids;
    private final ListLockableInfo      selection;

    /**
     * Instantiates a new partial menu manager.
     *
     * @param _panel the _panel
     * @param _selection the _selection
     */
    public PartialMenuManager(final PanelGUI _panel,
                              final ListLockableInfo  _selection) {
        panel  = _panel;
        selection = _selection;
        oids = null;
    }

    /**
     * Instantiates a new partial menu manager.
     *
     * @param _panel the _panel
     * @param _oids the _oids
     */
    public PartialMenuManager(final PanelGUI _panel,
                              final int[]            _oids) {
        panel = _panel;
        selection = null;
        oids = _oids;
    }
    private PanelGUI getPanel() {
        return panel;
    }

    /**
     * Adds the items.
     *
     * @param popup the popup
     */
    public void addItems(final MyPopup popup) {
        // All four items are enabled and report back to this object, whose actionPerformed maps
        // their commands to addToPartialEngine flags.
        popup.add(MyPopup.CAT_PARTIAL,
                  MyPopup.ITEM_ADD_TO_PARTIAL_CALCULATION,
                  true,
                  null,
                  this); // $NON-NLS-1$
        popup.add(MyPopup.CAT_PARTIAL,
                  MyPopup.ITEM_REPLACE_PARTIAL_CALCULATION,
                  true,
                  null,
                  this); // $NON-NLS-1$
        popup.add(MyPopup.CAT_PARTIAL,
                  MyPopup.ITEM_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH,
                  true,
                  null,
                  this); // $NON-NLS-1$
        popup.add(MyPopup.CAT_PARTIAL,
                  MyPopup.ITEM_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH,
                  true,
                  null,
                  this); // $NON-NLS-1$
    }

    /**
     * Action performed.
     *
     * @param e the e
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Any failure is passed to the panel's doError instead of propagating out of the listener.
        try {
            final String cmd = e.getActionCommand();

            if ("ACTION_ADD_TO_PARTIAL_CALCULATION" == cmd) {
                addToPartialEngine(false,
                                   false);
            } else if ("ACTION_REPLACE_PARTIAL_CALCULATION" == cmd) {
                addToPartialEngine(true,
                                   false);
            } else if ("ACTION_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH" == cmd) {
                addToPartialEngine(false,
                                   true);
            } else if ("ACTION_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH" == cmd) {
                addToPartialEngine(true,
                                   true);
            }
        } catch (final Throwable ex) {
            getPanel().doError(ex);
        }
    }

    /**
     * Add selected lessons or classes to a partial solve.
     *
     * @param replace if true, the previous solve is cleared
     * @param launch launch the solver after
     */
    public void addToPartialEngine(final boolean replace,
                                   final boolean launch)
        throws Exception {
        int[] oids;

        // An empty selection, or a manager with neither source, ends the call before the engine
        // panel is touched.
        if (null != selection) {
            if (selection.isEmpty()) {
                return;
            }
            oids = selection.getListLockable().getOids();
        } else if (null != this.oids) {
            oids = this.oids;
        } else {
            return;
        }
        // The window registered as PANEL_ENGINE must hold a PanelEngine, or the cast throws
        // ClassCastException.
        final PanelEngine panel = (PanelEngine) this.panel.getWindowManager().getWindow("PANEL_ENGINE").getContent();

        if (replace) {
            panel.getOptions().setPartial(true);
            panel.getOptions().setPartialOids(oids);
        } else {
            // Adding keeps the current partial ids: both the old ids and the new ones are put into
            // one IntSet, and its keys become the new partial list.
            final IntSet set = new IntSet();

            set.add(panel.getOptions().getPartialOids());
            set.add(oids);
            panel.getOptions().setPartial(true);
            panel.getOptions().setPartialOids(set.getKeys());
        }
        // updateConfiguration runs after the options are set in either branch, so it sees the new
        // id list.
        panel.updateConfiguration();

        // The partial tab is refreshed only when the engine window is visible.
        if (this.panel.getWindowManager().isVisible("PANEL_ENGINE")) {
            panel.getTab().setSelectedComponent(panel.getPanelPartial());
            panel.fullUpdate();
        }

        // Launching starts the engine, then switches to the scores tab and shows the engine
        // window.
        if (launch) {
            panel.externalLaunch(true);
            panel.getTab().setSelectedComponent(panel.getPanelGraphScores());
            panel.showWindow("PANEL_ENGINE", // $NON-NLS-1$
                             null);
        }
    }
}
