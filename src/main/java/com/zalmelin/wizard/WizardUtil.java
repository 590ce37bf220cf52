/*
 * Static helpers that build text components for wizard panels: a read-only, word-wrapping text
 * area styled like a label, and a text field that shows the text cursor.
 */
package com.zalmelin.wizard;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public final class WizardUtil {
    /**
     * Read once when the class loads, so labels made later keep the look-and-feel values of that
     * moment.
     */
    private static final Color foreground = UIManager.getColor("Label.foreground");
    private static final Font font = UIManager.getFont("Label.font");

    private WizardUtil() {
    }

    /**
     * A transparent, non-editable JTextArea is used instead of a JLabel so that long text wraps at
     * word boundaries.
     */
    public static JTextComponent createLabel() {
        final JTextArea label = new JTextArea();
        label.setOpaque(false);
        label.setLineWrap(true);
        label.setWrapStyleWord(true);
        label.setEditable(false);
        label.setForeground(foreground);
        label.setFont(font);
        return label;
    }

    public static JTextField getNewField() {
        final JTextField textField = new JTextField();
        textField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        return textField;
    }
}
