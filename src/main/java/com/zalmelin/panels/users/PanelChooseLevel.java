/*
 * Lets the user pick one access level with radio buttons and reports that choice through getLevel.
 * All four buttons belong to one ButtonGroup, so at most one is selected at a time, and the write
 * button starts selected. The workflow button is always created and grouped. Its bordered box is
 * added to the panel only when the workflow module is configured, so without that module the user
 * cannot choose it.
 */
package com.zalmelin.panels.users;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.modules.Modules;
import com.zalmelin.struct.AccessLevel;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel dans lequel l'utilisateur choisi un niveau d'accès.
 */
public final class PanelChooseLevel extends PanelAde
   {
    private static final long serialVersionUID = 520L;
    private JRadioButton radioWorkflow;
    private JRadioButton radioWrite;
    private JRadioButton radioUse;
    private JRadioButton radioRead;

    /**
     * Construit un panel de choix des droits.
     */
    public PanelChooseLevel()
       {
        super();
        initialize();

        // Grouping makes the choice exclusive: selecting one button deselects the one selected
        // before.
        final ButtonGroup groupLevel = new ButtonGroup();
        groupLevel.add(getRadioWorkflow());
        groupLevel.add(getRadioWrite());
        groupLevel.add(getRadioUse());
        groupLevel.add(getRadioRead());

        // Write is the default, so getLevel returns RW until the user picks another button.
        getRadioWrite().setSelected(true);
       }

    private void initialize()
       {
        setLayout(new BorderLayout());

        // The module is checked once, at construction. A later configuration change neither adds
        // nor removes the workflow box.
        if (ConfigManager.getInstance().hasModule(Modules.WORKFLOW))
           {
            add(getWorkflowPanel(), BorderLayout.NORTH);
           }

        add(getAccessPanel(), BorderLayout.CENTER);
       }

    private JPanel getWorkflowPanel()
       {
        final JPanel panelAccess = new JPanel();
        panelAccess.setBorder(GuiUtil.getNewBorder(get("PanelWorkflow")));
        // A one-cell grid holding just the workflow button, with the same 5-pixel gaps as the
        // access box.
        panelAccess.setLayout(new GridLayout(1, 1, 5, 5));
        panelAccess.add(getRadioWorkflow());
        return panelAccess;
       }

    private JPanel getAccessPanel()
       {
        final JPanel panelAccess = new JPanel();
        panelAccess.setBorder(GuiUtil.getNewBorder(get("PanelLevels")));
        // Three rows, one per button, with 5-pixel horizontal and vertical gaps.
        panelAccess.setLayout(new GridLayout(3, 1, 5, 5));

        panelAccess.add(getRadioWrite());
        panelAccess.add(getRadioUse());
        panelAccess.add(getRadioRead());
        return panelAccess;
       }

    // ```````````````````````````````````````````````````````````````````````````````````````````
    // >>                                  REGION : Composants                                 <<
    // ```````````````````````````````````````````````````````````````````````````````````````````

    private JRadioButton getRadioWorkflow() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == radioWorkflow)
           {
            radioWorkflow = new JRadioButton();
            radioWorkflow.setFocusPainted(false);
            // The label text comes from the PanelAde resource key, as it does for the other three
            // buttons.
            setLabel(radioWorkflow, "LevelWorkflow");
           }

        return radioWorkflow;
       }

    private JRadioButton getRadioWrite() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == radioWrite)
           {
            radioWrite = new JRadioButton();
            radioWrite.setFocusPainted(false);
            setLabel(radioWrite, "LevelWrite");
           }

        return radioWrite;
       }

    private JRadioButton getRadioUse() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == radioUse)
           {
            radioUse = new JRadioButton();
            radioUse.setFocusPainted(false);
            setLabel(radioUse, "LevelUse");
           }

        return radioUse;
       }

    private JRadioButton getRadioRead() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == radioRead)
           {
            radioRead = new JRadioButton();
            radioRead.setFocusPainted(false);
            setLabel(radioRead, "LevelRead");
           }

        return radioRead;
       }

    // ```````````````````````````````````````````````````````````````````````````````````````````
    // >>                     REGION : Réalisation implémentation attendue                    <<
    // ```````````````````````````````````````````````````````````````````````````````````````````

    /**
     * Renvoie le niveau correspondant au choix des boutons.
     * @return AccessLevel
     */
    public AccessLevel getLevel()
       {
        // Buttons are checked from read upward. Since the group allows at most one selection, the
        // first match is the selected button.
        if (getRadioRead().isSelected())
           {
            return AccessLevel.READ;
           }

        if (getRadioUse().isSelected())
           {
            return AccessLevel.USE;
           }

        if (getRadioWrite().isSelected())
           {
            return AccessLevel.RW;
           }

        if (getRadioWorkflow().isSelected())
           {
            return AccessLevel.WORKFLOW;
           }

        // Reached only when none of the four buttons is selected.
        return AccessLevel.NONE;
       }
   }
