/*
 * An input row made of a numeric field, a unit combo box and a fixed-width label that turns the
 * typed amount into a count of time slots. Granularity, nSlots, nDays and nWeeks are read once
 * from RMICache when the panel is built, and their product nSlots*nDays*nWeeks bounds the result.
 * getValue parses the field, scales it by the selected unit and clamps it into that range.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.modules.Modules;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PanelSTEdit extends PanelAde implements ActionListener {
    private static final long serialVersionUID = 520L;
    private JComboBox         box;
    private JTextField        field;
    private String            label;
    private int               granularity;
    private int               maxSlotsAll;
    private int               nSlots;
    private int               nDays;
    private int               nWeeks;

    public PanelSTEdit(String l) {
        label = l;
        initialize();
    }

    private void initialize() {
        granularity = RMICache.getInstance().getGranularity();
        nSlots = RMICache.getInstance().getNSlots();
        nDays = RMICache.getInstance().getNDays();
        nWeeks = RMICache.getInstance().getNWeeks();
        // Upper bound of getValue, e.g. nSlots 48, nDays 5, nWeeks 2 give 480.
        maxSlotsAll = nSlots * nDays * nWeeks;
        setLayout(new BorderLayout(5, 5));
        add(GuiUtil.getCustomPanelXOrientation(-1, 5, -1, new Component[] { getField(),
                getBox(), getLabel(label) }));
        makeConnections();
    }

    public void actionPerformed(ActionEvent ae) {
    }

    private void makeConnections() {
        getBox().addActionListener(this);
    }

    /**
     * Width is fixed at 80 while height keeps the preferred value, so labels line up across rows.
     */
    private static JLabel getLabel(String text) {
        JLabel label = new JLabel(text);
        Dimension d = label.getPreferredSize();
        d.width = 80;
        label.setMinimumSize(d);
        label.setMaximumSize(d);
        label.setPreferredSize(d);
        return label;
    }

    public JTextField getField() {
        if (null == field) {
            field = new JTextField(5);
            // Minimum and maximum are pinned to the preferred size so the layout does not stretch
            // the field.
            Dimension d = field.getPreferredSize();
            field.setMinimumSize(d);
            field.setMaximumSize(d);
        }
        return field;
    }

    public int getUnit() {
        // The combo index is shifted to 1-based units matching the cases in getRightValue; no
        // selection (-1) gives 0, which yields a value of 0.
        return 1 + getBox().getSelectedIndex();
    }

    private double getCellValue() {
        String sValue = getField().getText();
        double result = 0;
        if (null != sValue) {
            try {
                // A comma is accepted as the decimal separator, e.g. "1,5" parses as 1.5; empty or
                // unparsable text gives 0.
                result = Double.parseDouble(sValue.trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                result = 0;
            }
        }
        return result;
    }

    public int getValue() {
        return getRightValue();
    }

    public JComboBox getBox() {
        if (null == box) {
            // The unit list is built once from the granularity read at initialization.
            box = new JComboBox(getUnits(getGranularity()));
            Dimension d = box.getPreferredSize();
            box.setMinimumSize(d);
            box.setMaximumSize(d);
        }
        return box;
    }

    private int getGranularity() {
        return granularity;
    }

    private int getRightValue() {
        int value = 0;
        switch (getUnit()) {
        case 1:
        case 4:
            // Granularity 30 counts two slots per hour, e.g. 1.5 gives 3; 60 counts one; otherwise
            // the amount is divided by the granularity, e.g. 45 at 15 gives 3.
            if (30 == granularity) {
                value = (int)(2. * getCellValue());
            } else if (60 == granularity) {
                value = (int)getCellValue();
            } else {
                value = (int)(getCellValue() / granularity);
            }
            break;
        case 2:
            // A day is nSlots slots and a week nDays*nSlots; the int cast truncates, e.g. 2.7 days
            // at nSlots 10 gives 27.
            value = (int)(nSlots * getCellValue());
            break;
        case 3:
            value = (int)(nDays * nSlots * getCellValue());
            break;
        default:
        }
        // Negative input is raised to 0 and anything over nSlots*nDays*nWeeks is capped at that
        // value.
        if (value < 0) {
            value = 0;
        } else if (value > getMax()) {
            value = getMax();
        }
        return value;
    }

    private int getMax() {
        return maxSlotsAll;
    }

    private static Vector getUnits(int granularity) {
        Vector v = new Vector();
        // The hours label appears only for granularity 30 or 60, matching the branches in
        // getRightValue; otherwise the first unit is minutes.
        if (30 == granularity || 60 == granularity) {
            v.add(get("unit.hours"));
        } else {
            v.add(get("unit.minutes"));
        }
        v.add(get("unit.days"));
        v.add(get("unit.weeks"));
        // The fourth unit exists only with this module, and getRightValue treats it like the
        // first.
        if (ConfigManager.getInstance().hasModule(Modules.INTERDAYS)) {
            v.add(get("unit.interDays"));
        }
        return v;
    }
}
