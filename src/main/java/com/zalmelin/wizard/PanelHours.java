/*
 * Wizard page showing the slots of a day in a three-column table: the number counted from 1, the
 * start time as HH:mm in UTC, and a name. activate copies the slot times and names from the wizard
 * data into rows and builds a new table model. commit writes the name column back to the data, and
 * the Default button puts in the default names for the granularity. Names can be edited and the
 * button is enabled only when the data can be modified.
 */
package com.zalmelin.wizard;

import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.struct.WizardTFData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * Panel to name the slots of a day: the hour each starts at (the granularity sets it) and its name.
 */
public final class PanelHours extends PanelTFWizard implements ActionListener
{
  private static final long serialVersionUID = 520L;
  private static final Category LOG = Category.getInstance("com.zalmelin.wizard.PanelHours");
  private static final SimpleDateFormat format = new SimpleDateFormat("HH:mm");
  static
  {
    // With UTC, a Date of 9 × 3,600,000 ms after the epoch shows as 09:00 whatever the local zone
    // is.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
  /**
   * Table rows, each a Vector of three cells; rebuilt by each call of activate.
   */
  private Vector values;
  /**
   * Column order matters: index 2 is the name column read by commit and written by defaultValues.
   */
  private final Vector columns = new Vector(3);
  private JButton buttonDefault;
  private MyTable list;
  /**
   * Default Constructor
   */
  public PanelHours()
  {
    super();
    columns.add(get("column.Id"));
    columns.add(get("column.Calendar"));
    columns.add(get("column.HourName"));
    initialize();
  }
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      if (event.getSource() == getButtonDefault()) defaultValues();
    }
    catch (Exception ex)
    {
      LOG.error(ex);
    }
  }
  public void activate()
  {
    final Date[] times = getTFData().getSlotTimes();
    final String[] names = getTFData().getSlotNames();
    values = new Vector(times.length);
    // names is read with the same index as times, so it gives a name for each slot in times.
    for (int i = 0; i < times.length; i++)
    {
      final Vector line = new Vector(3);
      // Slot index 0 shows as 1.
      line.add(new Integer(i + 1));
      line.add(format.format(times[i]));
      line.add(names[i]);
      values.add(line);
    }
    updateList();
    enable(getButtonDefault(), getTFData().canModify());
  }
  public void commit()
  {
    final CellEditor editor = getList().getCellEditor();
    // Stopping the editor stores a name still being typed, so the loop below reads it; without
    // this the last edit would be lost.
    if (null != editor) editor.stopCellEditing();
    final String[] names = new String[values.size()];
    for (int i = 0; i < names.length; i++)
    {
      names[i] = (String) getList().getValueAt(i, 2);
    }
    getTFData().setSlotNames(names);
  }
  private void defaultValues()
  {
    final CellEditor editor = getList().getCellEditor();
    // Cancelling throws away a pending edit, so the editor cannot later write its old text over a
    // default name.
    if (null != editor) editor.cancelCellEditing();
    final String[] names = WizardTFData.getDefaultSlotNames(getTFData().getGranularity());
    // Default names are written through the table in rows 0 to n−1, one for each default name,
    // into column 2.
    for (int i = 0; i < names.length; i++)
    {
      getList().setValueAt(names[i], i, 2);
    }
  }
  private JButton getButtonDefault()
  {
    if (null == buttonDefault)
    {
      buttonDefault = new JButton();
      // Absolute bounds, as the panel uses no layout manager.
      buttonDefault.setBounds(168, 296, 110, 25);
      buttonDefault.setMargin(NOBORDER);
      setLabel(buttonDefault, "Default");
    }
    return buttonDefault;
  }
  private JTextComponent getLabelDescription()
  {
    final JTextComponent label = WizardUtil.createLabel();
    label.setBounds(166, 22, 295, 80);
    label.setBorder(null);
    setLabel(label, "LabelHoursDescription");
    return label;
  }
  private MyTable getList()
  {
    // Created on first use, so any of the builders can ask for it first.
    if (null == list) list = new MyTable();
    return list;
  }
  private JComponent getPanelList()
  {
    final JComponent panel = getList().getScroll();
    panel.setBounds(290, 110, 287, 220);
    return panel;
  }
  private void initialize()
  {
    // With no layout manager, each child is placed by its setBounds.
    setLayout(null);
    add(getLabelDescription());
    add(getButtonDefault());
    add(getPanelList());
    getButtonDefault().addActionListener(this);
  }
  private void updateList()
  {
    // The flag is read once here, so the model keeps this edit right until the next activate
    // builds a new one.
    final boolean updatable = getTFData().canModify();
    getList().setModel(new DefaultTableModel(values, columns)
      {
        private static final long serialVersionUID = 520L;
        public boolean isCellEditable(int row, int column)
        {
          // Only the name column can be edited, and only when the data can be modified.
          return updatable && 2 == column;
        }
      });
  }
}
