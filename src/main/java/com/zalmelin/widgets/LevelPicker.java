/*
 * A horizontal row of colour radio buttons, one per addChoice call, where at most one can be
 * selected because all of them share one ButtonGroup. The buttons list keeps insertion order, so
 * the indexes used by getSelectedIndex and setSelectedIndex follow the order of addChoice calls.
 */
package com.zalmelin.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class LevelPicker extends JPanel
{
    private static final long serialVersionUID=520;
    /**
     * Holds only the radio buttons, not the spacer struts added to the panel, so the struts don't
     * shift the indexes.
     */
    private final List buttons = new ArrayList();
    private final ButtonGroup group = new ButtonGroup();

    public LevelPicker()
    {
        super();
        initialize();
    }

    private JRadioButton getButton(final Color color)
    {
        final JRadioButton result=new JRadioButton();

        // Fixed 20x20 sizes keep each swatch the same size under BoxLayout.
        final Dimension d=new Dimension(20,20);
        result.setMinimumSize(d);
        result.setPreferredSize(d);
        result.setMaximumSize(d);

        result.setBorder(null);
        result.setUI(new PickerRadioUI(color));

        result.setFocusPainted(false);

        group.add(result);
        buttons.add(result);
        return result;
    }

    public void addChoice(final Color color,final String toolTipText)
    {
        // A 10-pixel strut is added between choices, never before the first one.
        if (!buttons.isEmpty())
        {
            add(Box.createHorizontalStrut(10));
        }
        final JRadioButton result=getButton(color);
        result.setToolTipText(toolTipText);
        add(result);
    }

    public int getSelectedIndex()
    {
        int index = 0;
        for (java.util.Iterator it=buttons.iterator();it.hasNext();)
        {
            if (((JRadioButton)it.next()).isSelected())
            {
                return index;
            }
            index++;
        }
        // Returns -1 when nothing is selected, which includes before any choice is added.
        return -1;
    }

    /**
     * An index outside 0 to count-1 makes the list throw IndexOutOfBoundsException.
     */
    public void setSelectedIndex(final int index)
    {
        ((JRadioButton)buttons.get(index)).setSelected(true);
    }

    private void initialize()
    {
        setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
    }
}
