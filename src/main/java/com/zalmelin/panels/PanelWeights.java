package com.zalmelin.panels;

import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelSliders;
import com.zalmelin.info.InfoCosts;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.server.Permission;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Weights of the costs (and of the moving cost with the sites) used by the engine and the timetable: one slider per cost
 * of the project. A change is given to the WeightsManager and saved in the engine configuration of the engine panel.
 */
public final class PanelWeights extends PanelCommon implements ChangeListener {
    private static final long serialVersionUID = 520L;
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelWeights");

    private final SuperPanelEngine panelEngine;
    private PanelSliders sliders;
    private InfoCosts costs;

    /**
     * Window PANEL_WEIGHTS: the weights of the selected engine configuration
     */
    public PanelWeights() {
        this(new SuperPanelEngine());
    }

    public PanelWeights(SuperPanelEngine panelEngine) {
        super();
        this.panelEngine = panelEngine;
        setLayout(new BorderLayout());
        fullUpdate();
    }

    /**
     * Builds the sliders from the costs of the project and the current weights
     */
    public void fullUpdate() {
        try {
            costs = getProject().getCostsInfo();
            final int count = (null == costs) ? 0 : costs.getCount();
            final String[] names = new String[count];
            final int[] percents = new int[count];
            final double[] weights = (0 == count) ? new double[0] : WeightsManager.getInstance().getWeights(costs);

            for (int i = 0; i < count; i++) {
                names[i] = costs.getCostField(i).getLabel();
                percents[i] = (int) Math.round(weights[i]);
            }

            final boolean editable = getProject().hasAccess(getId(), Permission.PROJECTS_MODIFY_OPTIMIZATION_PARAMETERS);

            removeAll();
            sliders = new PanelSliders(names, percents, (int) Math.round(WeightsManager.getInstance().getWeightMovingSite()),
                                       editable);
            sliders.addSlidersListener(this);
            add(sliders, BorderLayout.CENTER);
            revalidate();
            repaint();
        } catch (Throwable t) {
            LOG.error(t);
            doError(t);
        }
    }

    /**
     * A slider has been moved: the weights are updated and saved once it is released
     */
    public void stateChanged(ChangeEvent e) {
        if (((JSlider) e.getSource()).getValueIsAdjusting()) {
            return;
        }

        final int[] percents = sliders.getNewPercents();
        int first = 0;

        if (ConfigManager.getInstance().hasModule(Modules.SITES)) {
            WeightsManager.getInstance().setWeightMovingSite(percents[0]);
            first = 1;
        }
        for (int i = 0, count = (null == costs) ? 0 : costs.getCount(); i < count; i++) {
            WeightsManager.getInstance().setWeight(costs.getCostId(i), percents[first + i]);
        }
        panelEngine.updateConfiguration();
    }

    public void actionPerformed(ActionEvent e) {
        fullUpdate();
    }

    protected void activate(boolean active) throws RemoteException {
        if (active) {
            fullUpdate();
        }
    }

    public void select(Object value, int index) {
        fullUpdate();
    }
}
