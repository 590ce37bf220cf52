/*
 * Lets the user set the date of each week of a time frame on one wizard page. activate copies the
 * week dates into a parallel array and a read-only two-column table. Selecting a row loads its
 * date into the date button, and changing that button writes the new date back into the array and
 * the row. The down button refills every row below the selection with dates one week apart, and
 * commit hands the array to the time-frame data.
 */
package com.zalmelin.wizard;

import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.widgets.ButtonDate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * Panel to configure the week dates of the time frame.
 */
public final class PanelWeeks extends PanelTFWizard implements ActionListener, ListSelectionListener, PropertyChangeListener
{
  private static final long serialVersionUID = 520L;
  private static final Category LOG = Category.getInstance("com.zalmelin.wizard.PanelWeeks");
  /**
   * Week dates are shown as day, full month name and year, formatted in UTC.
   */
  private static final SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
  static
  {
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
  /**
   * Dates per row, kept in step with column 1 of values; this array, not the table text, is what
   * commit stores.
   */
  private Date[] dates;
  private Vector values;
  private final Vector columns = new Vector(2);
  private ButtonDate buttonDate;
  private JButton buttonDown;
  private MyTable list;
  /**
   * Default Constructor
   */
  public PanelWeeks()
  {
    super();
    columns.add(get("column.Id"));
    columns.add(get("column.Calendar"));
    initialize();
  }
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      if (event.getSource() == getButtonDown()) down();
    }
    catch (Exception ex)
    {
      LOG.error(ex);
    }
  }
  public void activate()
  {
    final Date[] array = getTFData().getWeekDates();
    final int count = array.length;
    values = new Vector(count);
    // A new array is built so that changes reach the time-frame data only through commit.
    dates = new Date[count];
    for (int i = 0; i < count; i++)
    {
      final Vector v = new Vector(2);
      v.add(new Integer(i + 1));
      v.add(format.format(array[i]));
      values.add(v);
      dates[i] = array[i];
    }
    updateList();
    updateFields();
    updateControls();
  }
  private void changeDate()
  {
    // With no row selected the index is -1 and the date is ignored.
    final int index = getSelectedIndex();
    if (index > -1)
    {
      final Date date = getButtonDate().getDate();
      dates[index] = date;
      final String string = format.format(date);
      ((Vector) values.get(index)).set(1, string);
      // Both the row data and the live table are updated so the shown text matches the stored
      // date.
      getList().setValueAt(string, index, 1);
      updateFields();
    }
  }
  public void commit()
  {
    getTFData().setWeekDates(dates);
  }
  private void down()
  {
    final int index = getSelectedIndex();
    if (-1 != index)
    {
      final Date date = dates[index];
      // The calendar runs in UTC, the same zone as the formatter, so stepping by weeks matches the
      // shown dates.
      final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      calendar.setTime(date);
      // Each later row gets the previous row's date plus one week, e.g. selecting row 2 with date
      // D sets row 3 to D plus 7 days and row 4 to D plus 14 days; the selected row and the rows
      // above it stay as they are.
      for (int i = index + 1; i < values.size(); i++)
      {
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        final Date newDate = calendar.getTime();
        dates[i] = newDate;
        ((Vector) values.get(i)).set(1, format.format(newDate));
      }
      // The table is rebuilt from values because only the row data was changed here.
      updateList();
    }
  }
  /**
   * @return the buttonDate
   */
  private ButtonDate getButtonDate()
  {
    if (null == buttonDate)
    {
      buttonDate = new ButtonDate();
      buttonDate.setBounds(100, 180, 178, 25);
    }
    return buttonDate;
  }
  /**
   * @return the buttonDown
   */
  private JButton getButtonDown()
  {
    if (null == buttonDown)
    {
      buttonDown = new JButton();
      buttonDown.setBounds(168, 296, 110, 25);
      buttonDown.setMargin(NOBORDER);
      setLabel(buttonDown, "WeeksDown");
    }
    return buttonDown;
  }
  /**
   * @return the label for the date
   */
  private JLabel getLabelDate()
  {
    final JLabel label = new JLabel(get("LabelWeeksDate"));
    label.setBounds(102, 155, 120, 25);
    return label;
  }
  /**
   * @return the label for description
   */
  private JTextComponent getLabelDescription()
  {
    final JTextComponent textArea = WizardUtil.createLabel();
    textArea.setBounds(166, 22, 295, 130);
    textArea.setBorder(null);
    setLabel(textArea, "LabelWeeksDescription");
    return textArea;
  }
  /**
   * @return the table list
   */
  private MyTable getList()
  {
    if (null == list)
    {
      list = new MyTable();
    }
    return list;
  }
  /**
   * @return the panelList
   */
  private JComponent getPanelList()
  {
    final JComponent scrollPane = getList().getScroll();
    scrollPane.setBounds(290, 160, 287, 170);
    return scrollPane;
  }
  private int getSelectedIndex()
  {
    // Lowest selected row, or -1 when nothing is selected.
    return getList().getSelectionModel().getMinSelectionIndex();
  }
  /**
   * Initializes this window
   */
  private void initialize()
  {
    setLayout(null);
    add(getLabelDate(), null);
    add(getLabelDescription(), null);
    add(getButtonDown(), null);
    add(getButtonDate(), null);
    add(getPanelList(), null);
    makeConnections();
  }
  private void makeConnections()
  {
    getButtonDown().addActionListener(this);
    getButtonDate().addPropertyChangeListener(this);
    getList().getSelectionModel().addListSelectionListener(this);
  }
  public void propertyChange(PropertyChangeEvent evt)
  {
    try
    {
      // Only the date button's DATE property triggers a change.
      if (evt.getSource() == getButtonDate() && "DATE" == evt.getPropertyName()) changeDate();
    }
    catch (Exception ex)
    {
      LOG.error(ex);
    }
  }
  private void updateControls()
  {
    // Both controls follow the data's canModify flag.
    boolean canModify = getTFData().canModify();
    enable(getButtonDown(), canModify);
    enable(getButtonDate(), canModify);
  }
  private void updateFields()
  {
    final int index = getSelectedIndex();
    if (-1 != index)
    {
      Date date = dates[index];
      getButtonDate().setDate(date);
    }
  }
  private void updateList()
  {
    getList().setModel(new DefaultTableModel(values, columns)
      {
        private static final long serialVersionUID = 520L;
        public boolean isCellEditable(int row, int column)
        {
          // No cell is editable; dates change only through the date button and the down button.
          return false;
        }
      });
  }
  public void valueChanged(ListSelectionEvent e)
  {
    // Events that are still adjusting are skipped so the date button is loaded once the selection
    // settles.
    if (e.getValueIsAdjusting()) return;
    try
    {
      updateFields();
    }
    catch (Exception ex)
    {
      LOG.error(ex);
    }
  }
}
