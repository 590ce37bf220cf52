/*
 * Table cell editing through a MyDefaultEditor text field. The constructor swaps
 * DefaultCellEditor's stock delegate for one that fills the field from the value and selects all
 * its text. It also links the field back to this editor so the field can stop editing itself.
 */
package com.zalmelin.list;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Table cell editor backed by a {@link MyDefaultEditor} text field.
 */
public class MyDefaultCellEditor extends DefaultCellEditor
{
    private static final long serialVersionUID = 520L;

    public MyDefaultCellEditor()
    {
        super(new MyDefaultEditor());

        final MyDefaultEditor textField = getField();

        textField.setEditor(this);
        // The stock delegate is detached first so that pressing Enter fires only the replacement
        // delegate.
        textField.removeActionListener(delegate);
        delegate = new EditorDelegate()
        {
            private static final long serialVersionUID = 520L;

            public void setValue(Object value)
            {
                internalSetValue(textField,value);
            }
            public Object getCellEditorValue()
            {
                return textField.getText();
            }
        };
        textField.addActionListener(delegate);
    }

    private MyDefaultEditor getField()
    {
        return (MyDefaultEditor)editorComponent;
    }
    private static void internalSetValue(JTextField field, Object value)
    {
        // A null value shows as an empty field, and selecting everything lets typing replace the
        // old text.
        field.setText((value!=null) ? value.toString() : "");
        field.selectAll();
    }
}
