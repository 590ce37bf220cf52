/*
 * Lets the user rename the days and choose a first and last day, shown as read-only text fields
 * with up/down buttons beside a three-column table of name, 1-based position and offset. activate
 * loads the first and last day, the names and the offsets from the shared wizard data, rebuilds
 * the table model, and then fills the text fields from the table. The fields always take their
 * text from column 0 at rows first and last, so a name edit reaches them through the model
 * listener. The arrow buttons keep first no greater than last, and commit writes first, last and
 * the edited names back to the wizard data.
 */
package com.zalmelin.wizard;

import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

//===========================================================================
public final class PanelDaysRange extends PanelTFWizard 
				  implements ActionListener, TableModelListener
{
    private static final long serialVersionUID = 520L;
    
    private static final Category LOG = Category.getInstance("com.zalmelin.wizard.PanelDaysRange");

    /**
     * Shared by all instances; the static block sets it to UTC once at class load so the times it
     * formats are not shifted by the local time zone.
     */
    private static final DateFormat format = DateFormat.getTimeInstance();
    static
    {
	format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /////////////////////////////////////////////////////////
    
    private int first;        // selected first day
    /**
     * 0-based row index of the last selected day; the arrow methods keep it within 0 to
     * values.size() - 1 and never below first.
     */
    private int last;         // selected last day
    /**
     * Rebuilt by activate; column 0 holds the editable name, column 1 the position i + 1 and
     * column 2 the offset, matching the order of columns.
     */
    private Vector values;    // of Vector { String name, Integer index, Integer offset }
    private final Vector columns = new Vector(3);
    
    private JTextField fieldFirst;
    private JTextField fieldLast;
    private JButton buttonFirstUp;
    private JButton buttonFirstDown;
    private JButton buttonLastUp;
    private JButton buttonLastDown;
    private JButton buttonDefault;
    private MyTable list;
    
    public PanelDaysRange()
    {   
	columns.add(get("column.DayName")); 
	columns.add(get("column.Id")); 
	columns.add(get("column.Calendar"));
	
	initialize();
    }
    /////////////////////////////////////////////////////////
    
    public void actionPerformed(ActionEvent event)
    {
	try	
	{
	    final Object source = event.getSource();
	    
	    if (source == getButtonFirstUp())
		firstUp();
	    else if (source == getButtonFirstDown())
		firstDown();
	    else if (source == getButtonLastUp())
		lastUp();
	    else if (source == getButtonLastDown())
		lastDown();
	    else if (source == getButtonDefault())
		defaultValues();
	} catch (Exception e) { LOG.error(e); }
    }
    /////////////////////////////////////////////////////////
    
    public void activate()
    {
	first = getTFData().getFirstDay();
	last = getTFData().getLastDay();
	
	final int dayValues[] = getTFData().getDayOffsets();
	// Names are read for as many rows as there are offsets, so getDayNames must return at least
	// that many entries.
	final String dayNames[] = getTFData().getDayNames();
	final int length = dayValues.length;
	values = new Vector(length);
	
	for (int i = 0; i < length; i++)
	{
	    final Vector vector = new Vector(3);

	    vector.add(dayNames[i]);
	    vector.add(new Integer(i + 1));
	    vector.add(new Integer(dayValues[i]));

	    values.add(vector);
	}
	// The table must be rebuilt before updateFields, which reads the names at rows first and last
	// from the new model.
	updateList();
	updateFields();
	updateControls();
    }
    /////////////////////////////////////////////////////////
    
    public void commit()
    {
	// transfer modifications
	getTFData().setFirstDay(first);
	getTFData().setLastDay(last);
	
	final String newName[] = new String[values.size()];
	
	for (int i = newName.length - 1; i >= 0; i--)
	    newName[i] = (String) getList().getValueAt(i, 0);
	
	getTFData().setDayNames(newName);
    }
    /////////////////////////////////////////////////////////
    
    private void defaultValues()
    {
	final CellEditor editor = getList().getCellEditor();
	
	// Any edit in progress is cancelled first so the editor cannot write its pending text over the
	// default name.
	if (null != editor) editor.cancelCellEditing();
	
	final String name[] = WizardTF.getDefaultDayNames();
	
	// Loops over the default names, so values needs at least that many rows; with fewer,
	// values.get throws, and actionPerformed catches and logs the exception.
	for (int i = 0; i < name.length; i++)
	{
	    ((Vector) values.get(i)).set(0, name[i]);
	    
	    getList().setValueAt(name[i], i, 0);
	}
	// Refreshes the first and last fields so they show the reset names.
	updateFields();
    }
    /////////////////////////////////////////////////////////
    
    private void firstDown()
    {
	// Lowering first can never pass last, so only the lower bound 0 is checked.
	if (first > 0)
	{
	    first--;
	    updateFields();
	}
    }
    /////////////////////////////////////////////////////////
    
    private void firstUp()
    {
	if (first < values.size() - 1)
	{
	    first++;
	    
	    // Pushes last up with first so the range stays ordered; starting from first = last = 3,
	    // firstUp makes both 4.
	    if (first > last)
		last = first;
	    
	    updateFields();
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
	    
	    setLabel(buttonDefault, "DaysRangeDefault");
	}
	
	return buttonDefault;
    }
    /////////////////////////////////////////////////////////
    
    private JButton getButtonFirstDown()
    {
	if (null == buttonFirstDown)
	{
	    buttonFirstDown = new JButton();
	    buttonFirstDown.setBounds(255, 181, 20, 12);
	    
	    setIcon(buttonFirstDown, "down.gif");
	}
	
	return buttonFirstDown;
    }
    /////////////////////////////////////////////////////////

    private JButton getButtonFirstUp()
    {
	if (null == buttonFirstUp)
	{
	    buttonFirstUp = new JButton();
	    // The up and down buttons are 12 pixels high, at y 169 and 181, and together span the
	    // 25-pixel field at y 168 just to their left (the field ends at x 253 and the buttons
	    // start at 255).
	    buttonFirstUp.setBounds(255, 169, 20, 12);
	    
	    setIcon(buttonFirstUp, "up.gif");
	}
	
	return buttonFirstUp;
    }
    /////////////////////////////////////////////////////////

    private JButton getButtonLastDown()
    {
	if (null == buttonLastDown)
	{
	    buttonLastDown = new JButton();
	    buttonLastDown.setBounds(255, 245, 20, 12);
	    
	    setIcon(buttonLastDown, "down.gif");
	}
	
	return buttonLastDown;
    }
    /////////////////////////////////////////////////////////

    private JButton getButtonLastUp()
    {
	if (null == buttonLastUp)
	{
	    buttonLastUp = new JButton();
	    buttonLastUp.setBounds(255, 232, 20, 12);
	    
	    setIcon(buttonLastUp, "up.gif");
	}
	
	return buttonLastUp;
    }
    /////////////////////////////////////////////////////////

    private JTextField getFieldFirst()
    {
	if (null == fieldFirst)
	{
	    fieldFirst = WizardUtil.getNewField();
	    // The field only displays the name at row first; it changes through the arrow buttons or
	    // by editing the table.
	    fieldFirst.setEditable(false);
	    fieldFirst.setBackground(Color.white);
	    fieldFirst.setBounds(168, 168, 85, 25);
	}
	
	return fieldFirst;
    }
    /////////////////////////////////////////////////////////

    private JTextField getFieldLast()
    {
	if (null == fieldLast)
	{
	    fieldLast = WizardUtil.getNewField();
	    fieldLast.setEditable(false);
	    fieldLast.setBackground(Color.white);
	    fieldLast.setBounds(168, 232, 85, 25);
	}
	
	return fieldLast;
    }
    /////////////////////////////////////////////////////////
    
    private JTextComponent getLabelDescription()
    {
	final JTextComponent label = WizardUtil.createLabel();
	
	label.setBounds(166, 22, 295, 80);
	label.setBorder(null);
	
	setLabel(label, "LabelDaysRangeDescription");
	    
	return label;
    }
    /////////////////////////////////////////////////////////
    
    private JLabel getLabelFirst()
    {
	JLabel label = new JLabel(get("LabelDaysRangeFirst"));
	
	label.setBounds(168, 138, 120, 25);
	
	return label;
    }
    /////////////////////////////////////////////////////////
    
    private JLabel getLabelLast()
    {
	final JLabel label = new JLabel(get("LabelDaysRangeLast"));
	label.setBounds(168, 202, 120, 25);
	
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
	add(getButtonFirstUp());
	add(getButtonFirstDown());
	add(getButtonLastUp());
	add(getButtonLastDown());
	add(getButtonDefault());
	add(getLabelFirst());
	add(getLabelLast());
	add(getFieldFirst());
	add(getFieldLast());
	add(getPanelList());
	    
	makeConnections();
    }
    /////////////////////////////////////////////////////////
    
    private void lastDown()
    {
	if (last > 0)
	{
	    last--;
	    
	    // Mirror of firstUp: lowering last below first drags first down with it, so first = last =
	    // 2 becomes 1 and 1.
	    if (last < first)
		first = last;
	    
	    updateFields();
	}
    }
    /////////////////////////////////////////////////////////
    
    private void lastUp()
    {
	// Raising last can never cross first, so only the top row bound is checked.
	if (last < values.size() - 1)
	{
	    last++;
	    updateFields();
	}
    }
    /////////////////////////////////////////////////////////
    
    private void makeConnections()
    {
	// Listens to the table's current model; updateList replaces the model on each activation and
	// registers the listener again there.
	getList().getModel().addTableModelListener(this);
	getButtonFirstUp().addActionListener(this);
	getButtonFirstDown().addActionListener(this);
	getButtonLastUp().addActionListener(this);
	getButtonLastDown().addActionListener(this);
	getButtonDefault().addActionListener(this);
    }
    /////////////////////////////////////////////////////////
    
    public void tableChanged(TableModelEvent event)
    {
	// Any change to the table, such as a renamed day, refreshes the two fields; exceptions are
	// logged here instead of being thrown out of the listener.
	try		{ updateFields(); } 
	catch (Exception e)	{ LOG.error(e);   }
    }
    /////////////////////////////////////////////////////////
    
    private void updateControls()
    {
	final boolean updatable = getTFData().canModify();
	
	enable(getButtonFirstUp(), updatable);
	enable(getButtonFirstDown(), updatable);
	enable(getButtonLastUp(), updatable);
	enable(getButtonLastDown(), updatable);
	enable(getButtonDefault(), updatable);
    }
    /////////////////////////////////////////////////////////
    
    private void updateFields()
    {
	// Rows are 0-based, so first = 0 shows the name in the top row; the cast requires column 0 to
	// hold Strings.
	final String firstValue = (String) getList().getValueAt(first, 0);
	final String lastValue = (String) getList().getValueAt(last, 0);
	
	getFieldFirst().setText(firstValue);
	getFieldLast().setText(lastValue);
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
        	// Only the name column is editable, and only if the data was modifiable when this
        	// model was built.
        	return updatable && col == 0;
            }
	});
	// setModel swaps in a new model, so the listener is added to it; without this, editing a name
	// would not refresh the first and last fields.
	getList().getModel().addTableModelListener(this);
    }
    /////////////////////////////////////////////////////////
}
//===========================================================================
