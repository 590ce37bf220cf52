/*
 * Edits the quantity (Kase) cells of a JTreeTable with a check box or a spinner. isCellEditable
 * accepts every event and records whether a mouse started the edit. getTableCellEditorComponent
 * then reads the Kase's maximum and selected quantity and picks the component, and
 * getCellEditorValue turns its state into a Boolean or a SpinCurrentMax. Each spinner change is
 * written to the row and column kept from the last getTableCellEditorComponent call, while the
 * updating flag keeps that call's model swap from being written back.
 */
package com.zalmelin.treetable;

import com.zalmelin.list.SpinCurrentMax;
import com.zalmelin.struct.Kase;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the quantity cells (Kase) of a tree table.<br>
 * A cell of maximum 1 is a check box (value Boolean): a click toggles it and ends the edition.
 * Another cell is a spinner from 0 to the maximum (value SpinCurrentMax): each change is given to the table at once.
 */
public class MyComponentEditor extends AbstractCellEditor implements TableCellEditor
{
    private static final long serialVersionUID = 520L;

    private final JTreeTable table;
    private final JCheckBox check = new JCheckBox();
    private final JSpinner spinner = new JSpinner();
    private boolean isCheck;
    private boolean startedByMouse;
    private int max;
    private int row;
    private int column;
    private boolean updating;

    public MyComponentEditor(JTreeTable table)
    {
        this.table = table;

        check.setHorizontalAlignment(SwingConstants.CENTER);
        spinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (!updating)
                {
                    MyComponentEditor.this.table.setValueAt(getCellEditorValue(), row, column);
                }
            }
        });
    }

    public boolean isCellEditable(EventObject event)
    {
        // JTable calls this before getTableCellEditorComponent, so startedByMouse describes the
        // event that opens the next editor.
        startedByMouse = event instanceof MouseEvent;
        return true;
    }

    public Component getTableCellEditorComponent(JTable aTable, Object value, boolean isSelected, int aRow,
                                                 int aColumn)
    {
        // The value must be a Kase; any other value fails the cast.
        final Kase kase = (Kase) value;

        row = aRow;
        column = aColumn;
        max = kase.getMaxQuantity();
        isCheck = (1 == max);

        if (isCheck)
        {
            // The box starts checked when the selected quantity is above 0; an edit started from
            // the keyboard leaves it unchanged until the user acts.
            check.setSelected(kase.getSelectedQuantity() > 0);
            check.setBackground(aTable.getSelectionBackground());
            if (startedByMouse)
            {
                // the click is the change: it toggles the box and the edition ends
                check.setSelected(!check.isSelected());
                // Stopping is deferred so that the table first installs the editor this call
                // returns; the toggled value is then committed through getCellEditorValue.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        stopCellEditing();
                    }
                });
            }
            return check;
        }

        // setModel fires a change event, and the flag keeps that event from writing the old value
        // back to the table.
        updating = true;
        try
        {
            // The current value is clamped into the spinner's range. Example: selected 7 with
            // maximum 5 gives 5, and a negative maximum gives a range of 0 to 0.
            final int current = Math.max(0, Math.min(kase.getSelectedQuantity(), max));
            spinner.setModel(new SpinnerNumberModel(current, 0, Math.max(0, max), 1));
        }
        finally
        {
            updating = false;
        }
        return spinner;
    }

    public Object getCellEditorValue()
    {
        if (isCheck)
        {
            return Boolean.valueOf(check.isSelected());
        }
        // The spinner value is wrapped with the maximum kept from the last
        // getTableCellEditorComponent call.
        return new SpinCurrentMax(((Number) spinner.getValue()).intValue(), max, 1);
    }
}
