/*
 * Lets the user view and edit one integer offset per day in a two-column table, with each day's
 * 1-based position beside it. activate copies the offsets from the shared wizard data into row
 * vectors and rebuilds the table model. commit parses the edited first column back into an array
 * and stores it. The Default button resets every offset to its row's position. Editing and the
 * Default button are enabled only when the wizard data reports it can be modified, and that check
 * is repeated on each activate.
 */
package com.zalmelin.wizard;

import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

//===========================================================================
/**
 * Wizard panel to define the day offsets on the calendars.
 * 
 */
public final class PanelDays extends PanelTFWizard implements ActionListener
{
    private static final long serialVersionUID = 520L;
    
    private static final Category LOG = Category.getInstance("com.zalmelin.wizard.PanelDays");

    /**
     * One row per day, rebuilt by activate; row i holds the offset read from the wizard data and
     * then the position i + 1, matching the order of columns.
     */
    private Vector values; // of Vector { Integer offset, Integer index }
    private final Vector columns = new Vector(2);
    
    private JButton buttonDefault;
    private MyTable list;
    
    public PanelDays()
    {   
	columns.add(get("column.Calendar")); 
	columns.add(get("column.Id"));
	
	initialize();
    }
    /////////////////////////////////////////////////////////
    
    public void actionPerformed(ActionEvent event)
    {
	try	
	{
	    final Object source = event.getSource();
	    
	    if (source == getButtonDefault()) defaultValues();
	} catch (Exception e) { LOG.error(e); }
    }
    /////////////////////////////////////////////////////////
    
    public void activate()
    {
	final int daysVal[] = getTFData().getDayOffsets();
	final int length = daysVal.length;
	values = new Vector(length);
	
	for (int i = 0; i < length; i++)
	{
	    final Vector vector = new Vector(2);

	    vector.add(new Integer(daysVal[i]));
	    // The second column shows a 1-based position, so the row for index 0 reads 1.
	    vector.add(new Integer(i + 1));

	    values.add(vector);
	}
	// A new model is built from freshly read offsets on every activation, so uncommitted edits
	// from an earlier visit are not kept.
	updateList();
	updateControls();
    }
    /////////////////////////////////////////////////////////
    
    public void commit()
    {
	// transfer modifications
	final int newOffsets[] = new int[values.size()];
	
	final int oldOffsets[] = getTFData().getDayOffsets();
	
	for (int i = newOffsets.length - 1; i >= 0; i--)
	{
	    try
	    {
		// Each offset is read back through its text form, so an Integer cell and a typed string
		// are parsed the same way.
		newOffsets[i] = Integer.parseInt(getList().getValueAt(i, 0).toString());
	    } catch (NumberFormatException e)
	    {
		// Unparseable text falls back to the stored offset for that row, or to the row's 1-based
		// position if the stored array is shorter; with stored offsets {1, 2, 3}, text "x" in row
		// 2 keeps 3.
		newOffsets[i] = i < oldOffsets.length ? oldOffsets[i] : i + 1;
	    }
	}
	
	getTFData().setDayOffsets(newOffsets);
    }
    /////////////////////////////////////////////////////////
    
    private void defaultValues()
    {
	final CellEditor editor = getList().getCellEditor();
	
	// Any edit in progress is cancelled first so the editor cannot write its pending text over the
	// reset value.
	if (null != editor) editor.cancelCellEditing();
	
	for (int i = values.size() - 1; i >= 0; i--)
	{
	    final Integer value = new Integer(i + 1);
	    
	    ((Vector) values.get(i)).set(0, value);
	    
	    // Both the row vector and the visible cell are set, so the table shows the reset at once
	    // and commit later reads i + 1; row 0 gets 1, row 1 gets 2.
	    getList().setValueAt(value, i, 0);
	}
    }
    /////////////////////////////////////////////////////////
    
    private JButton getButtonDefault()
    {
	if (null == buttonDefault)
	{
	    buttonDefault = new JButton();
	    buttonDefault.setBounds(168, 296, 110, 25);
	    buttonDefault.setMargin(NOBORDER);
	    
	    setLabel(buttonDefault, "Default");
	}
	
	return buttonDefault;
    }
    /////////////////////////////////////////////////////////
    
    private JTextComponent getLabelDescription()
    {
	final JTextComponent label = WizardUtil.createLabel();
	
	label.setBounds(166, 22, 295, 80);
	label.setBorder(null);
	
	setLabel(label, "LabelDaysDescription");
	    
	return label;
    }
    /////////////////////////////////////////////////////////
    
    private MyTable getList()
    {
	if (null == list) list = new MyTable();
	
	return list;
    }
    /////////////////////////////////////////////////////////   
    
    private JComponent getPanelList()
    {
	final JComponent panel = getList().getScroll();
	
	panel.setBounds(290, 110, 287, 220);
	
	return panel;
    }
    /////////////////////////////////////////////////////////
    
    private void initialize()
    {
	setLayout(null);
	
	add(getLabelDescription());
	add(getButtonDefault());
	add(getPanelList());
	    
	makeConnections();
    }
    /////////////////////////////////////////////////////////
    
    private void makeConnections()
    {
	getButtonDefault().addActionListener(this);
    }
    /////////////////////////////////////////////////////////
    
    private void updateControls()
    {
	final boolean updatable = getTFData().canModify();
	
	enable(getButtonDefault(), updatable);
    }
    /////////////////////////////////////////////////////////
    
    private void updateList()
    {
	final boolean updatable = getTFData().canModify();
	
	getList().setModel(new DefaultTableModel(values, columns)
	{
	    private static final long serialVersionUID = 520L;
	    
            public boolean isCellEditable(int row, int col)
            {
        	// Only the offset column is editable, and only if the data was modifiable when this
        	// model was built, since updatable is captured then rather than re-read.
        	return updatable && 0 == col;
            }
	});
    }
    /////////////////////////////////////////////////////////
}
//===========================================================================
