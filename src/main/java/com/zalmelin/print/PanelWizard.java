/*
 * Lays out the print wizard as two equal columns: a drag-and-drop panel on the left and an options
 * panel on the right, both driven by one Preferences object. The options panel is built with the
 * same PanelDragDrop instance, and getPanelOptions creates that instance first by calling
 * getPanelDragDrop. The defaults button resets the shared preferences and makes both panels reload
 * from them.
 */
package com.zalmelin.print;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.panels.PanelEt;
import com.zalmelin.panels.timetable.EtCanvasEx;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class PanelWizard extends PanelAde implements ActionListener {

    private static final long serialVersionUID = 520L;

    private final Preferences preferences;
    private final EtCanvasEx et=null;
    private final PanelEt panelEt=null;
    private PanelDragDrop  panelDragDrop;
    private PanelOptions panelOptions;
    private JButton buttonDefaults;

    public PanelWizard() {
        this(new Preferences());
    }

    public PanelWizard(Preferences pPref) {
        super();
        preferences=pPref;
        initialize();
    }

    /**
     * The wait cursor is restored in finally, so it resets even when a handler throws.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            showWaitCursor();
            Object o = event.getSource();
            if (o == getButtonDefaults()) {
                setDefaultValues();
            }
        } catch (Exception e) {
            handleException(e);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * initialize wires this button's listener but does not add the button to this panel.
     */
    public JButton getButtonDefaults() {
        if (null == buttonDefaults) {
            buttonDefaults = new ButtonFixed(0, 0);
            setLabel(buttonDefaults, "Defaults");
        }
        return (buttonDefaults);
    }

    private PanelDragDrop getPanelDragDrop() {
        if (null == panelDragDrop) {
            // When both et and panelEt are non-null, the drag-and-drop panel is built from them;
            // otherwise it is built from preferences.
            if (null != et && null != panelEt) {
                panelDragDrop = new PanelDragDrop(panelEt, et);
            } else {
                panelDragDrop = new PanelDragDrop(preferences);
            }
        }
        return (panelDragDrop);
    }

    private PanelOptions getPanelOptions() {
        if (null == panelOptions) {
            if (null != et && null != panelEt) {
                panelOptions = new PanelOptions(panelEt, et, getPanelDragDrop());
            } else {
                panelOptions = new PanelOptions(preferences, getPanelDragDrop());
            }
        }
        return (panelOptions);
    }

    private void initialize() {
        setBorder(GuiUtil.getNewBorder());
        setLayout(new GridLayout(1, 2, 5, 5));
        
        add(getPanelDragDrop());
        add(getPanelOptions());
        makeConnections();
    }

    private void makeConnections() {
        getButtonDefaults().addActionListener(this);
    }

    /**
     * Order matters: the preferences are reset first, so each panel's initOptions reads the
     * default values; repaint then redraws the result.
     */
    private void setDefaultValues() {
        preferences.setDefaultValues();
        getPanelDragDrop().initOptions();        
        getPanelOptions().initOptions();
        repaint();
    }

    public Preferences getPreferences() {
        return preferences;
    }
}
