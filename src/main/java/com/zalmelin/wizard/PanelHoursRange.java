/*
 * Lets the user pick the first and last time slot of a time frame and rename slots, as one wizard
 * page backed by the shared time-frame data. activate copies slot names and times from that data
 * into a three-column table and sets the range. The arrow buttons then move the range ends, while
 * edits or the default button rewrite names, and the two read-only fields echo the names at the
 * range ends. commit writes the range, and the names read back from the table, into the data, so
 * activate must run before commit or any button.
 */
package com.zalmelin.wizard;

import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.struct.WizardTFData;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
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

/**
 * Panel to configure the hours range on the time frame.
 */
public final class PanelHoursRange extends PanelTFWizard implements ActionListener, TableModelListener
{
  private static final long serialVersionUID = 520L;
  private static final Category LOG = Category.getInstance("com.zalmelin.wizard.PanelHoursRange");
  /**
   * One shared formatter renders slot times as time of day in UTC, so the shown time does not
   * shift with the local time zone.
   */
  private static final DateFormat format = DateFormat.getTimeInstance();
  static
  {
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
  /**
   * Zero-based row index of the first slot in the range; kept between 0 and last - 1.
   */
  private int first;
  /**
   * Exclusive end of the range: one past the last slot's row, so the last slot's row is last - 1
   * and last stays between first + 1 and the row count.
   */
  private int last;
  /**
   * Table rows rebuilt by activate, one per slot: name, 1-based id, formatted time.
   */
  private Vector values;
  /**
   * Column headers in the same order as each row in values.
   */
  private final Vector columns = new Vector(3);
  private JTextField fieldFirst;
  private JTextField fieldLast;
  private JButton buttonFirstUp;
  private JButton buttonFirstDown;
  private JButton buttonLastUp;
  private JButton buttonLastDown;
  private JButton buttonDefault;
  private MyTable list;
  /**
   * Default Constructor
   */
  public PanelHoursRange()
  {
    super();
    columns.add(get("column.HourName"));
    columns.add(get("column.Id"));
    columns.add(get("column.Calendar"));
    initialize();
  }
  /**
   * Picks the handler by comparing the event source with each lazily built button; exceptions are
   * logged rather than passed on to the event dispatcher.
   */
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      final Object source = event.getSource();
      if (source == getButtonFirstUp()) firstUp();
      else if (source == getButtonFirstDown()) firstDown();
      else if (source == getButtonLastUp()) lastUp();
      else if (source == getButtonLastDown()) lastDown();
      else if (source == getButtonDefault()) defaultValues();
    }
    catch (Exception exception)
    {
      LOG.error(exception);
    }
  }
  public void activate()
  {
    first = getTFData().getFirstSlot();
    // The data stores the last slot inclusively; adding one turns it into the exclusive bound,
    // e.g. a last slot of 7 gives last 8 and the field shows row 7.
    last = getTFData().getLastSlot() + 1;
    final Date[] strings = getTFData().getSlotTimes();
    final String[] names = getTFData().getSlotNames();
    final int count = strings.length;
    values = new Vector(count);
    for (int i = 0; i < count; i++)
    {
      final Vector line = new Vector(3);
      line.add(names[i]);
      line.add(new Integer(i + 1));
      line.add(format.format(strings[i]));
      values.add(line);
    }
    // The list is rebuilt first because updateFields reads the names from the table model.
    updateList();
    updateFields();
    updateControls();
  }
  public void commit()
  {
    getTFData().setFirstSlot(first);
    // Converts the exclusive bound back to the inclusive slot index the data stores.
    getTFData().setLastSlot(last - 1);
    final String[] names = new String[values.size()];
    for (int i = 0; i < names.length; i++)
    {
      // Names are read from the table so that names typed into column 0 are committed.
      names[i] = (String) getList().getValueAt(i, 0);
    }
    getTFData().setSlotNames(names);
  }
  private void defaultValues()
  {
    // Any edit in progress is cancelled first so it cannot write its text over a default name once
    // editing stops.
    CellEditor editor = getList().getCellEditor();
    if (null != editor) editor.cancelCellEditing();
    // Defaults depend on the time frame granularity; one row is rewritten per default name, in
    // both values and the table.
    String[] names = WizardTFData.getDefaultSlotNames(getTFData().getGranularity());
    for (int i = 0; i < names.length; i++)
    {
      ((Vector) values.get(i)).set(0, names[i]);
      getList().setValueAt(names[i], i, 0);
    }
    updateFields();
  }
  private void firstDown()
  {
    // Lowering first never breaks the range because first already sits below last.
    if (first > 0)
    {
      first--;
      updateFields();
    }
  }
  private void firstUp()
  {
    // first may rise to the last row; if it catches up with last, last is pushed along, e.g. first
    // 7 and last 8 become first 8 and last 9, keeping a one-slot range.
    if (first < values.size() - 1)
    {
      first++;
      if (first >= last) last = first + 1;
      updateFields();
    }
  }
  /**
   * @return the buttonDefault
   */
  private JButton getButtonDefault()
  {
    if (null == buttonDefault)
    {
      buttonDefault = new JButton();
      buttonDefault.setBounds(168, 296, 110, 25);
      buttonDefault.setMargin(NOBORDER);
      setLabel(buttonDefault, "HoursRangeDefault");
    }
    return buttonDefault;
  }
  /**
   * @return the buttonFirstDown
   */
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
  /**
   * @return the buttonFirstUp
   */
  private JButton getButtonFirstUp()
  {
    if (null == buttonFirstUp)
    {
      buttonFirstUp = new JButton();
      buttonFirstUp.setBounds(255, 169, 20, 12);
      setIcon(buttonFirstUp, "up.gif");
    }
    return buttonFirstUp;
  }
  /**
   * @return the buttonLastDown
   */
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
  /**
   * @return the buttonLastUp
   */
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
  /**
   * @return the fieldFirst
   */
  private JTextField getFieldFirst()
  {
    if (null == fieldFirst)
    {
      fieldFirst = WizardUtil.getNewField();
      fieldFirst.setEditable(false);
      fieldFirst.setBackground(Color.white);
      fieldFirst.setBounds(168, 168, 85, 25);
    }
    return fieldFirst;
  }
  /**
   * @return the fieldLast
   */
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
  /**
   * @return the label for description
   */
  private JTextComponent getLabelDescription()
  {
    final JTextComponent textArea = WizardUtil.createLabel();
    textArea.setBounds(166, 22, 295, 80);
    setLabel(textArea, "LabelHoursRangeDescription");
    textArea.setBorder(null);
    return textArea;
  }
  /**
   * @return the label "First hour"
   */
  private JLabel getLabelFirst()
  {
    JLabel label = new JLabel(get("LabelHoursRangeFirst"));
    label.setBounds(168, 138, 120, 25);
    return label;
  }
  /**
   * @return the label "Last hour"
   */
  private JLabel getLabelLast()
  {
    JLabel label = new JLabel(get("LabelHoursRangeLast"));
    label.setBounds(168, 202, 120, 25);
    return label;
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
    scrollPane.setBounds(290, 110, 287, 220);
    return scrollPane;
  }
  /**
   * Initializes this window
   */
  private void initialize()
  {
    setLayout(null);
    add(getLabelDescription(), null);
    add(getButtonFirstUp(), null);
    add(getButtonFirstDown(), null);
    add(getButtonLastUp(), null);
    add(getButtonLastDown(), null);
    add(getButtonDefault(), null);
    add(getLabelFirst(), null);
    add(getLabelLast(), null);
    add(getFieldFirst(), null);
    add(getFieldLast(), null);
    add(getPanelList(), null);
    makeConnections();
  }
  private void lastDown()
  {
    // last stops at 1 so at least row 0 stays in range; if it falls onto first, first is pulled
    // back, e.g. first 4 and last 5 become first 3 and last 4.
    if (last > 1)
    {
      last--;
      if (last <= first) first = last - 1;
      updateFields();
    }
  }
  private void lastUp()
  {
    // last may reach the row count, which makes the final row the last slot.
    if (last < values.size())
    {
      last++;
      updateFields();
    }
  }
  private void makeConnections()
  {
    // Listens to the table's first model; updateList adds the listener again to each model that
    // replaces it.
    getList().getModel().addTableModelListener(this);
    getButtonFirstUp().addActionListener(this);
    getButtonFirstDown().addActionListener(this);
    getButtonLastUp().addActionListener(this);
    getButtonLastDown().addActionListener(this);
    getButtonDefault().addActionListener(this);
  }
  /**
   * Any change to the table, such as a renamed slot, refreshes the two fields so they show the
   * current names at the range ends.
   */
  public void tableChanged(TableModelEvent event)
  {
    try
    {
      updateFields();
    }
    catch (Exception ex)
    {
      LOG.error(ex);
    }
  }
  private void updateControls()
  {
    // Every button follows the data's canModify flag, so an unmodifiable time frame can only be
    // viewed.
    boolean canModify = getTFData().canModify();
    enable(getButtonFirstUp(), canModify);
    enable(getButtonFirstDown(), canModify);
    enable(getButtonLastUp(), canModify);
    enable(getButtonLastDown(), canModify);
    enable(getButtonDefault(), canModify);
  }
  /**
   * Rows first and last - 1 are the ends of the range; names come from column 0 of the table
   * model.
   */
  private void updateFields()
  {
    String firstS = (String) getList().getValueAt(first, 0);
    String lastS = (String) getList().getValueAt(last - 1, 0);
    getFieldFirst().setText(firstS);
    getFieldLast().setText(lastS);
  }
  private void updateList()
  {
    final boolean canModify = getTFData().canModify();
    // canModify is captured when the model is built, so only the name column is editable and only
    // when the data allows changes.
    getList().setModel(new DefaultTableModel(values, columns)
      {
        private static final long serialVersionUID = 520L;
        public boolean isCellEditable(int row, int column)
        {
          return canModify && column == 0;
        }
      });
    getList().getModel().addTableModelListener(this);
  }
}
