/*
 * Lets the user step a time granularity through twelve fixed values from 5 to 60 minutes, shown as
 * text such as "0h15" beside a unit label. index and granularity move together. activate finds the
 * index whose value equals the wizard data's granularity, and up and down move index by one within
 * the table and copy values[index] into granularity. updateControls then redraws the text and the
 * unit, and commit stores granularity back into the wizard data.
 */
package com.zalmelin.wizard;

import com.zalmelin.log.Category;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

//===========================================================================
public final class PanelGranularity extends PanelTFWizard implements ActionListener
{
    private static final long serialVersionUID = 520L;
    
    private static final Category LOG = Category.getInstance("com.zalmelin.wizard.PanelGranularity");

    /**
     * Allowed granularities in minutes; names holds the display text at the same index, so both
     * arrays must keep the same length and order.
     */
    private static final int values[] =
    {
	5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60
    };
    private static final String names[] = 
    {
	"0h05", "0h10", "0h15", "0h20", "0h25", "0h30",
	"0h35", "0h40", "0h45", "0h50", "0h55", "1h00"
    };
    /////////////////////////////////////////////////////////
    
    private int index;
    /**
     * Minutes currently selected; equals values[index] after any up or down step.
     */
    private int granularity;
    
    private JTextField fieldGranularity;
    private JTextField fieldUnit;
    
    private JButton buttonUp;
    private JButton buttonDown;
    
    public PanelGranularity()
    {
	initialize();
    }
    /////////////////////////////////////////////////////////
   
    public void actionPerformed(ActionEvent event)
    {
	try	
	{
	    final Object source = event.getSource();
	    
	    if (source == getButtonUp())
		up();
	    else if (source == getButtonDown())
		down();
	} catch (Exception e) { LOG.error(e); }
    }
    /////////////////////////////////////////////////////////
    
    public void activate()
    {
	granularity = getTFData().getGranularity();
	
	// Linear search for the matching value; a stored 15 stops the loop at index 2, so the field
	// shows "0h15".
	for (int i = 0; i < values.length; i++)
	    if (values[i] == granularity)
	    {
		index = i;
		break;
	    }
	// Runs on each activation so the text, the unit and the button states reflect the loaded value
	// and the current modifiable state.
	updateControls();
    }
    /////////////////////////////////////////////////////////
    
    public void commit()
    {
	getTFData().setGranularity(granularity);
    }
    /////////////////////////////////////////////////////////
    
    private void down()
    {
	// Stops at the smallest entry (index 0, 5 minutes); updateControls still runs so the display
	// stays current.
	if (index > 0)
	{
	    index--;
	    granularity = values[index];
	}
	updateControls();
    }
    /////////////////////////////////////////////////////////
    
    private JButton getButtonDown()
    {
	if (null == buttonDown)
	{
	    buttonDown = new JButton();
	    // The up and down buttons are 11 pixels high, at y 146 and 157, and together cover the
	    // 22-pixel field at y 146 to their left (the field ends at x 395 and the buttons start at
	    // 401).
	    buttonDown.setBounds(401, 157, 18, 11);
	    
	    setIcon(buttonDown, "down.gif");
	}
	
	return buttonDown;
    }
    /////////////////////////////////////////////////////////
    
    private JButton getButtonUp()
    {
	if (null == buttonUp)
	{
	    buttonUp = new JButton();
	    buttonUp.setBounds(401, 146, 18, 11);
	    
	    setIcon(buttonUp, "up.gif");
	}
	
	return buttonUp;
    }
    /////////////////////////////////////////////////////////

    private JTextField getFieldGranularity()
    {
	if (null == fieldGranularity)
	{
	    fieldGranularity = WizardUtil.getNewField();
	    fieldGranularity.setBounds(339, 146, 56, 22);
	    fieldGranularity.setEditable(false);
	    fieldGranularity.setBackground(Color.white);
	}
	
	return fieldGranularity;
    }
    /////////////////////////////////////////////////////////
    
    private JTextField getFieldUnit()
    {
	if (null == fieldUnit)
	{
	    fieldUnit = WizardUtil.getNewField();
	    fieldUnit.setBounds(339, 246, 56, 22);
	    fieldUnit.setEditable(false);
	    fieldUnit.setBackground(Color.white);
	}
	
	return fieldUnit;
    }
    /////////////////////////////////////////////////////////
    
    private JTextComponent getLabelDescription()
    {
	final JTextComponent label = WizardUtil.createLabel();
	
	label.setBounds(166, 22, 295, 30);
	label.setBorder(null);
	
	setLabel(label, "LabelGranularityDescription");
	
	return label;
    }
    /////////////////////////////////////////////////////////
    
    private JTextComponent getLabelGranularity()
    {
	final JTextComponent label = WizardUtil.createLabel();
	
	label.setBounds(228, 101, 200, 34);
	label.setBorder(null);
	
	setLabel(label, "LabelGranularityGranularity");
	
	return label;
    }
    /////////////////////////////////////////////////////////
    
    private JTextComponent getLabelUnit()
    {
	final JTextComponent label = WizardUtil.createLabel();
	
	label.setBounds(228, 199, 200, 34);
	label.setBorder(null);
	
	setLabel(label, "LabelGranularityUnit");
	
	return label;
    }
    /////////////////////////////////////////////////////////
    
    private JTextComponent getLabelWarning()
    {
	final JTextComponent label = WizardUtil.createLabel();
	
	label.setBounds(166, 52, 295, 70);
	label.setBorder(null);
	// The red warning sits directly below the description, which spans y 22 to 52.
	label.setForeground(Color.red);
	
	setLabel(label, "LabelGranularityWarning");
	    
	return label;
    }
    /////////////////////////////////////////////////////////
    
    private void initialize()
    {
	setLayout(null);
	
	add(getLabelDescription());
	add(getLabelWarning());
	add(getLabelGranularity());
	add(getLabelUnit());
	add(getFieldGranularity());
	add(getFieldUnit());
	add(getButtonUp());
	add(getButtonDown());

	makeConnections();
    }
    /////////////////////////////////////////////////////////
    
    private void makeConnections()
    {
	getButtonUp().addActionListener(this);
	getButtonDown().addActionListener(this);
    }
    /////////////////////////////////////////////////////////
    
    private void up()
    {
	// Stops at the last entry (index 11, 60 minutes).
	if (index < values.length - 1)
	{
	    index++;
	    granularity = values[index];
	}
	updateControls();
    }
    /////////////////////////////////////////////////////////
    
    private void updateControls()
    {
	getFieldGranularity().setText(names[index]);
	
	// Only 30 and 60 minutes get the hour unit text; every other value, such as 15 or 45, gets the
	// minutes text.
	if (60 == granularity || 30 == granularity)
	    getFieldUnit().setText(get("UnitHour"));
	else
	    getFieldUnit().setText(get("UnitMinutes"));

	// The buttons are enabled only when the wizard data can be modified, while the displayed value
	// is updated either way.
	final boolean updatable = getTFData().canModify();
	
	enable(getButtonDown(), updatable);
	enable(getButtonUp(), updatable);
    }
    /////////////////////////////////////////////////////////
}
//===========================================================================
