/*
 * Swing panel for editing a setup time: one checkbox for the during state and two PanelSTEdit
 * rows, before and after, each with a unit combo box and a value field. The constructor lays out
 * the widgets through lazy getters, then initialize copies the given InfoSetupTime into them.
 * getNewValues reads the same widgets back into a new InfoSetupTime. With a null info, the widgets
 * keep their defaults.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.info.InfoSetupTime;
import com.zalmelin.widgets.FocusManageable;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PanelSetupTimeEdit
    extends PanelCommon implements FocusManageable
{
    private static final long serialVersionUID = 520;
//     ============================  Fields  ====================================
    private InfoSetupTime info;
    private PanelSTEdit before;
    private PanelSTEdit after;
    private JCheckBox during;

//     ===========================     Methods     =============================
    public PanelSetupTimeEdit(InfoSetupTime info)
    {
        this.info = info;
        setBorder(GuiUtil.getNewBorder());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(GuiUtil.getNewBorder(get("LabelSetupTimeEditTitle")));

        JPanel panel;
        panel = new JPanel(new BorderLayout(5, 0));
        // Placing the checkbox WEST inside its own BorderLayout panel keeps it at its preferred
        // width on the left, not stretched across the box column.
        panel.add(getDuring(), BorderLayout.WEST);
        mainPanel.add(panel);

        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(getBeforeEdit());
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(getAfterEdit());
        mainPanel.add(Box.createVerticalStrut(5));

        setLayout(new BorderLayout(5, 5));
        add(mainPanel, BorderLayout.CENTER);
        initialize();
    }

    private InfoSetupTime getInfo()
    {
        return info;
    }

    /**
     * Must run after the widgets exist; the constructor calls it last, once the getters have built
     * every component.
     */
    private void initialize()
    {
        if (null != getInfo())
        {
            // Units are held 1-based while combo indices are 0-based, so unit 1 selects index 0
            // and unit 3 selects index 2.
            getBeforeEdit().getBox().setSelectedIndex(getInfo().getBeforeUnit() - 1);
            getAfterEdit().getBox().setSelectedIndex(getInfo().getAfterUnit() - 1);
            getDuring().setSelected(getInfo().getDuringState());
            // The stored value is converted by RMICache for its unit before display; "" + n gives
            // Double.toString text, so 2 shows as "2.0".
            double n = RMICache.getInstance().getDuration(getInfo().getBeforeValue(), getInfo().getBeforeUnit());
            getBeforeEdit().getField().setText("" + n);
            final double n2 = RMICache.getInstance().getDuration(getInfo().getAfterValue(), getInfo().getAfterUnit());
            getAfterEdit().getField().setText("" + n2);
        }
    }

    /**
     * Lazily created, so the constructor, initialize and getNewValues all work on the same
     * instance.
     */
    public PanelSTEdit getBeforeEdit()
    {
        if (null == before)
        {
            before = new PanelSTEdit(get("column.Before"));
        }
        return before;
    }

    public PanelSTEdit getAfterEdit()
    {
        if (null == after)
        {
            after = new PanelSTEdit(get("column.After"));
        }
        return after;
    }

    public JCheckBox getDuring()
    {
        if (null == during)
        {
            during = new JCheckBox(get("column.During"));
        }
        return during;
    }

    /**
     * Builds a new setup time from the edited values, without name and version.
     */
    public InfoSetupTime getNewValues()
    {
        Object data = null;
        // Units, values and the during flag come from the widgets; every other argument is a fixed
        // null, empty string or true.
        return new InfoSetupTime(null, "", "", getBeforeEdit().getUnit(), getAfterEdit().getUnit(),
                                 getBeforeEdit().getValue(), getAfterEdit().getValue(), getDuring().isSelected(),
                                 null, null, true);
    }

    @Override
    public JComponent getDefaultComponent()
    {
        // The after value field is the component offered for default focus.
        return getAfterEdit().getField();
    }

    // Stub methods
    @Override
    public void select(Object o, int resultMode)
    {
    }

    @Override
    protected void activate(boolean activation)
    {
    }

    @Override
    public void fullUpdate()
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    }

    /**
     * Opens the panel in a dialog with null info, so nothing is loaded and the widgets show their
     * defaults.
     */
    public static void main(String[] s)
    {
        (new PanelSetupTimeEdit(null)).showDialog(null, false, true, "Essai", "Ok", "Cancel");
    }
}
