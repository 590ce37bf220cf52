package com.zalmelin.panels;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * 
 * PanelDefaultCost : panel to enter a cost name and its default value
 * 
 */
public final class PanelDefaultCost extends PanelAde {
    private static final long serialVersionUID = 520L;
    private JTextField fieldName;
    private JTextField fieldDefaultValue;

    /**
     * Default constructor
     * 
     * @param name
     * @param defaultValue
     */
    public PanelDefaultCost(String name, double defaultValue) {
        super();
        initialize();
        // Double.toString may use exponent form, for example 1.0E7, which parseDouble reads back.
        getFieldDefaultValue().setText(Double.toString(defaultValue));
        getFieldName().setText(name);
    }

    /**
     * @return The default value
     */
    public double getCostDefaultValue() {
        try {
            // A comma is read as a decimal point, so "3,5" gives 3.5. Text with both separators,
            // such as "1,234.5", becomes "1.234.5" and, like empty or non-numeric text, yields 0.
            return Double.parseDouble(getFieldDefaultValue().getText().replace(',', '.'));
        } catch (NumberFormatException e) /* $JL-EXC$ */{
            return 0;
        }
    }

    /**
     * @return cost default label
     */
    public String getCostName() {
        return getFieldName().getText();
    }

    /**
     * Accessor to the field representing the default value
     * 
     * @return the text field
     */
    private JTextField getFieldDefaultValue() {
        if (fieldDefaultValue == null) {
            fieldDefaultValue = GuiUtil.getNewField();
            fieldDefaultValue.setBounds(50, 103, 137, 19);
        }
        return fieldDefaultValue;
    }

    /**
     * Accessor to the field representing the default label
     * 
     * @return the text field
     */
    private JTextField getFieldName() {
        if (fieldName == null) {
            fieldName = GuiUtil.getNewField();
            fieldName.setBounds(50, 49, 137, 19);
        }
        return fieldName;
    }

    /**
     * Label representing the default value
     * 
     * @return the label
     */
    private JLabel getLabelDefaultValue() {
        // LabelDefaultValue
        JLabel l = new JLabel();
        l.setBounds(50, 84, 131, 15);
        setLabel(l, "LabelDefaultValue");
        return l;
    }

    /**
     * Label representing the cost name
     * 
     * @return the label
     */
    private JLabel getLabelName() {
        // LabelName
        JLabel l = new JLabel();
        l.setBounds(50, 29, 131, 15);
        setLabel(l, "LabelName");
        return l;
    }

    /**
     * initialize the panel
     */
    private void initialize() {
        // With no layout manager, the setBounds calls position everything and the 220x160
        // preferred size must be given by hand. Each label sits just above its field, for example
        // a label at y 29 to 44 over a field starting at y 49.
        setLayout(null);
        setPreferredSize(new Dimension(220, 160));

        // on dispose les champs texte
        add(getFieldName());
        add(getFieldDefaultValue());
        // on dispose les labels
        add(getLabelName());
        add(getLabelDefaultValue());

    }
}
