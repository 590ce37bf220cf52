/*
 * Black-bordered text field that keeps a reference to its owning cell editor; setEditor must be
 * called before stopEditing, which forwards to that editor's stopCellEditing.
 */
package com.zalmelin.list;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

public class MyDefaultEditor extends JTextField
{
    private static final long serialVersionUID = 520L;

    private TableCellEditor editor;

    public MyDefaultEditor()
    {
        super();

        setBorder(new LineBorder(Color.black));
    }
    public void setEditor(TableCellEditor _editor)
    {
        editor = _editor;
    }
    public void stopEditing()
    {
        editor.stopCellEditing();
    }
}
