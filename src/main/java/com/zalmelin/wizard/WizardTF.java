/*
 * Runs a multi-step settings wizard in a Swing dialog. Panel class names are queued in order, each
 * panel is created by reflection the first time its step is shown, and the Previous, Next,
 * Terminate and Cancel buttons move between steps. Steps are 1-based, and leaving a step commits
 * its panel before the next panel is added. doModal queues a fixed sequence of nine panels and
 * shows the modal dialog. Once the dialog closes, it saves the shared data object to the settings
 * inside a transaction unless the wizard was cancelled.
 */
package com.zalmelin.wizard;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.struct.WizardTFData;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.Context;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * A wizard is an object that is here to ease the work of the user and to show him the way to defining some settings.
 *
 */
public final class WizardTF extends PanelAde implements Wizard, ActionListener {
    private static final long serialVersionUID = 520;

    /**
     * Shared object handed to each panel when it is created, and cast to WizardTFData when doModal
     * saves it.
     */
    private Object data;
    /**
     * 1-based index of the shown step; -1 means no step is shown yet, so getCurrentPanel returns
     * null.
     */
    private int current = -1;
    /**
     * Parallel to classes: holds null at an index until that step's panel is created, then the
     * cached instance, so revisiting a step reuses the panel with its edits.
     */
    private final List panels = new ArrayList();
    private final List classes = new ArrayList();

    /**
     * Starts true so that closing the dialog any way other than Terminate counts as cancelled;
     * only terminate sets it false.
     */
    private boolean isCancelled = true;

    private JButton buttonPrevious;
    private JButton buttonNext;
    private JButton buttonTerminate;
    private JButton buttonCancel;

    private JDialog dialog;

    public WizardTF(Object data) {
        this.data = data;
        initialize();
    }

    /**
     * Only this constructor sets the dialog, which doModal needs to host the wizard and which
     * updateControls prefers for the title.
     */
    public WizardTF(JDialog dialog, Object data) {
        this.data = data;
        this.dialog = dialog;
        initialize();
    }

    public void actionPerformed(ActionEvent event) {
        try {
            final Object source = event.getSource();

            if (source == getButtonNext()) {
                next();
            } else if (source == getButtonTerminate()) {
                terminate();
            } else if (source == getButtonPrevious()) {
                previous();
            } else if (source == getButtonCancel()) {
                cancel();
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Lets callers react to the wizard closing; Next and Previous are not wired here because they
     * keep the wizard open.
     */
    public void addListener(ActionListener listener) {
        getButtonTerminate().addActionListener(listener);
        getButtonCancel().addActionListener(listener);
    }

    /**
     * Appending to both lists keeps them the same length, so one step number indexes both.
     */
    public void addPanel(String name) {
        classes.add(name);
        panels.add(null);
    }

    protected void cancel() {
        isCancelled = true;
    }

    /**
     * Blocks in setVisible until a Terminate or Cancel click disposes the dialog; the save step
     * after it runs only if terminate cleared the cancelled flag.
     */
    public void doModal(Frame frame) throws Exception {
        // Panel creation...

        addPanel("com.zalmelin.wizard.PanelGranularity");
        addPanel("com.zalmelin.wizard.PanelHours");
        addPanel("com.zalmelin.wizard.PanelHoursFormat");
        addPanel("com.zalmelin.wizard.PanelHoursRange");
        addPanel("com.zalmelin.wizard.PanelDays");
        addPanel("com.zalmelin.wizard.PanelDaysRange");
        addPanel("com.zalmelin.wizard.PanelWeeks");
        addPanel("com.zalmelin.wizard.PanelWeeksFormat");
        addPanel("com.zalmelin.wizard.PanelWeeksRange");

        final JDialog dialog = getDialog();
        dialog.getContentPane().add(this);
        // Packing before start sizes the dialog from the fixed wizard size and the button row.
        dialog.pack();
        dialog.setModal(true);
        dialog.setLocation(CustomDialog.getLocation(frame, dialog));

        start();

        // Disposing on Terminate or Cancel is what ends the modal setVisible call below.
        addListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dialog.dispose();
            }
        });

        dialog.setVisible(true);

        // Saving...
        if (!wasCancelled()) {
            final WizardTFData data = (WizardTFData) getData();

            // The settings write, the transaction end and the trigger share one try block, so any
            // throwable there cancels the transaction and is reported rather than propagated.
            TransactionManager.getInstance().beginTransaction();
            try {
                RMICache.getInstance().getSettings().setValues(getId(), data);
                TransactionManager.getInstance().endTransaction();
                // triggers new set values
                TriggerAction.triggerAction(getProxy(), (byte)32, true, -1L);
            } catch (Throwable e) {
                TransactionManager.getInstance().cancelTransaction();
                doError(e);
            }
        }
    }

    private JButton getButtonCancel() {
        if (null == buttonCancel) {
            buttonCancel = new JButton();
            buttonCancel.setAlignmentY((float) 0.5);
            setLabel(buttonCancel, "Cancel");
        }
        return buttonCancel;
    }

    private JButton getButtonNext() {
        if (null == buttonNext) {
            buttonNext = new JButton();
            buttonNext.setAlignmentY((float) 0.5);
            setLabel(buttonNext, "Next");
        }
        return buttonNext;
    }

    private JButton getButtonPrevious() {
        if (null == buttonPrevious) {
            buttonPrevious = new JButton();
            buttonPrevious.setAlignmentY((float) 0.5);
            setLabel(buttonPrevious, "Previous");
        }
        return buttonPrevious;
    }

    private JButton getButtonTerminate() {
        if (null == buttonTerminate) {
            buttonTerminate = new JButton();
            buttonTerminate.setAlignmentY((float) 0.5);
            setLabel(buttonTerminate, "Terminate");
        }
        return buttonTerminate;
    }

    /**
     * Maps the 1-based step to a 0-based list index, e.g. step 3 reads panels index 2; returns
     * null before start or for any step outside 1 to the count.
     */
    private WizardPanel getCurrentPanel() {
        if (getStep() > 0 && getStep() <= getNSteps()) {
            return (WizardPanel) panels.get(getStep() - 1);
        }
        return null;
    }

    public Object getData() {
        return data;
    }

    private JDialog getDialog() {
        return dialog;
    }

    private Frame getFrame() {
        return (JOptionPane.getFrameForComponent(this));
    }

    private int getNSteps() {
        return panels.size();
    }

    /**
     * Glue on the left pushes all four buttons to the right edge, and a 10-pixel strut sets Cancel
     * apart from the other three.
     */
    private JPanel getPanelButtons() {
        final JPanel panelButtons = new JPanel();
        panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.X_AXIS));
        panelButtons.setPreferredSize(new Dimension(0, 40));
        panelButtons.add(Box.createHorizontalGlue());
        panelButtons.add(getButtonPrevious());
        panelButtons.add(getButtonNext());
        panelButtons.add(getButtonTerminate());
        panelButtons.add(Box.createHorizontalStrut(10));
        panelButtons.add(getButtonCancel());
        panelButtons.add(Box.createHorizontalStrut(5));
        return panelButtons;
    }

    private int getStep() {
        return current;
    }

    private void initialize() {
        // The same size is used for minimum, preferred and maximum so that layout managers keep
        // the wizard at 630 by 390.
        final Dimension d = new Dimension(630, 390);
        setMaximumSize(d);
        setPreferredSize(d);
        setMinimumSize(d);

        setLayout(new BorderLayout());
        add(getPanelButtons(), "South");
        makeConnections();
    }

    private void makeConnections() {
        getButtonCancel().addActionListener(this);
        getButtonNext().addActionListener(this);
        getButtonTerminate().addActionListener(this);
        getButtonPrevious().addActionListener(this);
    }

    /**
     * No bounds check is done here; updateControls disables Next on the last step and Previous on
     * the first, which keeps these calls in range.
     */
    private void next() {
        setStep(getStep() + 1);
    }

    private void previous() {
        setStep(getStep() - 1);
    }

    /**
     * Replaces the whole panel list and drops any cached panel instances.
     */
    public void setPanelsNames(String[] names) {
        classes.clear();
        panels.clear();
        for (int i = 0; i < names.length; i++) {
            addPanel(names[i]);
        }
    }

    private void setStep(int step) {
        // The outgoing panel is removed and committed before the new one is looked up, so moving
        // back as well as forward saves its edits into the shared data.
        final WizardPanel curpan = getCurrentPanel();
        if (null != curpan) {
            remove(curpan);
            curpan.commit();
        }

        WizardPanel panel = (WizardPanel) panels.get(step - 1);
        if (null == panel) {
            // Creates the panel lazily from its class name through its no-arg constructor and
            // caches it, so a panel class is loaded only when its step is first reached.
            try {
                final String name = (String) classes.get(step - 1);
                panel = (WizardPanel) Class.forName(name).newInstance();
                panel.setData(getData());
                panels.set(step - 1, panel);
            } catch (Throwable e) {
                doError(e);
            }
        }

        add(panel);
        // current changes only after the panel is added, so that updateControls sees the new step
        // through getCurrentPanel.
        current = step;
        updateControls();
    }

    public void start() {
        // Does nothing when no panels are queued, which leaves the step at -1.
        if (getNSteps() > 0) {
            setStep(1);
        }
    }

    /**
     * Commits the shown panel without removing it, because the dialog is about to close.
     */
    protected void terminate() {
        final WizardPanel curpan = getCurrentPanel();
        if (null != curpan) {
            curpan.commit();
        }
        isCancelled = false;
    }

    private void updateControls() {
        final WizardPanel current = getCurrentPanel();

        if (null != current) {
            final int nstep = getStep();
            final int nsteps = getNSteps();

            // Builds a title such as "<title> - <LabelStep> 2 <LabelStepMax> 9" for step 2 of 9,
            // using labels looked up through get.
            final String str = current.getTitle() + " - " + get("LabelStep") + ' ' + nstep + ' ' + get("LabelStepMax") + ' ' + nsteps;
            if (null != dialog) {
                dialog.setTitle(str);
            } else {
                getFrame().setTitle(str);
            }

            current.activate();

            // With 9 steps, Next is disabled at step 9 and Previous at step 1, while Terminate
            // stays enabled at every step.
            enable(getButtonNext(), nstep != nsteps);
            enable(getButtonPrevious(), 1 != nstep);
        }

        validate();
        repaint();
    }

    public boolean wasCancelled() {
        return isCancelled;
    }

    /**
     * Looks up the keys Day1 through DayN one at a time; a failed lookup blanks only that entry.
     */
    public static String[] getDefaultDayNames() {
        final String[] ret = new String[WizardTFData.getNbDays()];
        for (int i = 0; i < ret.length; i++) {
            try {
                ret[i] = Context.getContext().get("Day" + (i + 1));
            } catch (Throwable ignored) {
                ret[i] = "";
            }
        }
        return ret;
    }

    /**
     * A single lookup of the Week label is reused for every entry, e.g. with the label Week the
     * third entry is "Week 3"; if the lookup fails, the entries become " 1", " 2" and so on.
     */
    public static String[] getDefaultWeekNames() {
        final String[] ret = new String[WizardTFData.getNbWeeks()];
        String name;
        try {
            name = Context.getContext().get("Week");
        } catch (Exception ignored) {
            name = "";
        }

        for (int i = 0; i < ret.length; i++) {
            ret[i] = name + ' ' + (i + 1);
        }
        return ret;
    }
}
