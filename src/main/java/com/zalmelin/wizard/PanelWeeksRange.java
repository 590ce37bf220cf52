/*
 * Lets the user pick a first and last week from the timetable's week list and rename weeks,
 * reading from and writing back to the data returned by getTFData(). activate() copies the week
 * names and dates into row vectors that back a table, then refreshes the two read-only fields and
 * the buttons. The arrow buttons move the first and last row indices, while table edits and the
 * default button refresh the fields. commit() writes both indices and the names read back from the
 * table's first column. activate() must run before any button or commit(), since values is built
 * there.
 */
package com.zalmelin.wizard;

import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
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
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * Panel used to select the range of weeks and edit the week names.
 */
public final class PanelWeeksRange extends PanelTFWizard implements ActionListener, TableModelListener
{

  /**
   * serial version UID.
   */
  private static final long      serialVersionUID = 520L;

  private static final Category  LOG              =
                                                      Category.getInstance("com.zalmelin.wizard.PanelWeeksRange");

  /**
   * Formats each week date as day, full month name and year for the calendar column; the static
   * block fixes it to UTC so the printed day does not shift with the default time zone.
   */
  private static final SimpleDateFormat format           =
                                                      new SimpleDateFormat("dd MMMM yyyy");

  /**
   * Zero-based row index of the first selected week; the arrow handlers keep it between 0 and
   * last.
   */
  private int                    first;

  /**
   * Zero-based row index of the last selected week, kept between first and the final row.
   */
  private int                    last;

  /**
   * Row vectors of name, one-based id and formatted date, one per week; rebuilt on each activate()
   * and handed to the table model as its data.
   */
  private Vector                 values;

  /**
   * Column headers, in the same order as the entries of each row vector.
   */
  private final Vector           columns          = new Vector(3);

  private JTextField             fieldFirst;

  private JTextField             fieldLast;

  private JButton                buttonFirstUp;

  private JButton                buttonFirstDown;

  private JButton                buttonLastUp;

  private JButton                buttonLastDown;

  private JButton                buttonDefault;

  private MyTable                list;

  static
  {
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  public PanelWeeksRange()
  {
    super();
    columns.add(get("column.WeekName"));
    columns.add(get("column.Id"));
    columns.add(get("column.Calendar"));
    initialize();
  }

  public void actionPerformed(ActionEvent event)
  {
    // Exceptions from the handlers are logged rather than thrown out of the listener.
    try
    {
      final Object src = event.getSource();
      if (src == getButtonFirstUp())
      {
        firstUp();
      }
      else if (src == getButtonFirstDown())
      {
        firstDown();
      }
      else if (src == getButtonLastUp())
      {
        lastUp();
      }
      else if (src == getButtonLastDown())
      {
        lastDown();
      }
      else if (src == getButtonDefault())
      {
        defaultValues();
      }
    }
    catch (final Exception e)
    {
      LOG.error(e);
    }
  }

  public void activate()
  {
    first = getTFData().getFirstWeek();
    last = getTFData().getLastWeek();
    final Date dates[] = getTFData().getWeekDates();
    final String names[] = getTFData().getWeekNames();
    // Assumes the names array has at least as many entries as dates.
    final int length = dates.length;

    values = new Vector(length);
    for (int i = 0; i < length; ++i)
    {
      final Vector vector = new Vector(3);
      vector.add(names[i]);
      // The id column is one-based: the week at index 0 shows 1.
      vector.add(new Integer(i + 1));
      vector.add(format.format(dates[i]));
      values.add(vector);
    }
    // The model must be installed before updateFields(), which reads the first and last names back
    // from the table.
    updateList();
    updateFields();
    updateControls();
  }

  public void commit()
  {
    getTFData().setFirstWeek(first);
    getTFData().setLastWeek(last);
    // Names come from the table rather than getTFData(), so cell edits are saved; there is one
    // name per row, in row order.
    final String names[] = new String[values.size()];
    for (int i = 0; i < names.length; ++i)
    {
      names[i] = (String)getList().getValueAt(i, 0);
    }
    getTFData().setWeekNames(names);
  }

  private void defaultValues()
  {
    // A cell still being edited is cancelled first so its pending text cannot later overwrite the
    // default name written into that row.
    final CellEditor editor = getList().getCellEditor();
    if (null != editor)
    {
      editor.cancelCellEditing();
    }

    // The loop assumes values has at least as many rows as there are default names.
    final String names[] = WizardTF.getDefaultWeekNames();
    for (int i = 0; i < names.length; ++i)
    {
      ((Vector)values.get(i)).set(0, names[i]);
      getList().setValueAt(names[i], i, 0);
    }
    updateFields();
  }

  private void firstDown()
  {
    // Lowering first can never break first <= last, so only the lower bound is checked.
    if (first > 0)
    {
      --first;
      updateFields();
    }
  }

  private void firstUp()
  {
    if (first < (values.size() - 1))
    {
      ++first;
      // Raising first past last drags last along; for example, first 4 and last 4 become first 5
      // and last 5.
      if (first > last)
      {
        last = first;
      }
      updateFields();
    }
  }

  private JButton getButtonDefault()
  {
    if (null == buttonDefault)
    {
      buttonDefault = new JButton();
      // Positions are absolute because initialize() sets a null layout.
      buttonDefault.setBounds(168, 296, 110, 25);
      buttonDefault.setMargin(NOBORDER);
      setLabel(buttonDefault, "WeeksRangeDefault");
    }
    return buttonDefault;
  }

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

  private JTextComponent getLabelDescription()
  {
    final JTextComponent label = WizardUtil.createLabel();
    label.setBounds(166, 22, 295, 80);
    label.setBorder(null);
    setLabel(label, "LabelWeeksRangeDescription");
    return label;
  }

  private JLabel getLabelFirst()
  {
    final JLabel label = new JLabel(get("LabelWeeksRangeFirst"));
    label.setBounds(168, 138, 120, 25);
    return label;
  }

  private JLabel getLabelLast()
  {
    final JLabel label = new JLabel(get("LabelWeeksRangeLast"));
    label.setBounds(168, 202, 120, 25);
    return label;
  }

  private MyTable getList()
  {
    if (null == list)
    {
      list = new MyTable()
      {

        public void paint(Graphics g)
        {
          super.paint(g);
          // Relative weights for the name, id and calendar columns, in the ratio 40:10:50, scaled
          // by the current width and reapplied on every repaint; any column beyond the third keeps
          // its width.
          final float percents[] = {
              40, 10, 50
          };
          final int size = getWidth();
          final TableColumnModel model = getColumnModel();
          final int count = getColumnCount();
          for (int i = 0; i < count; ++i)
          {
            if (i < percents.length)
            {
              model.getColumn(i).setPreferredWidth(Math.round(percents[i] * size));
            }
          }
        }

      };
    }
    return list;
  }

  private JComponent getPanelList()
  {
    // The table is added through its scroll pane, which is sized and placed here.
    final JComponent panel = getList().getScroll();
    panel.setBounds(290, 110, 287, 220);
    return panel;
  }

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
    // Listeners are attached only after every component exists.
    makeConnections();
  }

  private void lastDown()
  {
    if (last > 0)
    {
      --last;
      // Lowering last below first drags first down with it, keeping first <= last.
      if (last < first)
      {
        first = last;
      }
      updateFields();
    }
  }

  private void lastUp()
  {
    // Raising last is bounded only by the final row index, values.size() - 1.
    if (last < (values.size() - 1))
    {
      ++last;
      updateFields();
    }
  }

  private void makeConnections()
  {
    // This attaches to the table's initial model; updateList() attaches again to each model it
    // creates.
    getList().getModel().addTableModelListener(this);
    getButtonFirstUp().addActionListener(this);
    getButtonFirstDown().addActionListener(this);
    getButtonLastUp().addActionListener(this);
    getButtonLastDown().addActionListener(this);
    getButtonDefault().addActionListener(this);
  }

  public void tableChanged(TableModelEvent event)
  {
    try
    {
      // Any table edit may rename the first or last week, so both fields are re-read; errors are
      // logged instead of propagated.
      updateFields();
    }
    catch (final Exception e)
    {
      LOG.error(e);
    }
  }

  private void updateControls()
  {
    // All five buttons follow canModify(); the same flag decides in updateList() whether names can
    // be edited.
    final boolean enabled = getTFData().canModify();
    enable(getButtonFirstUp(), enabled);
    enable(getButtonFirstDown(), enabled);
    enable(getButtonLastUp(), enabled);
    enable(getButtonLastDown(), enabled);
    enable(getButtonDefault(), enabled);
  }

  private void updateFields()
  {
    // Column 0 holds the week name, and first and last are used directly as row indices.
    final String firstValue = (String)getList().getValueAt(first, 0);
    final String lastValue = (String)getList().getValueAt(last, 0);
    getFieldFirst().setText(firstValue);
    getFieldLast().setText(lastValue);
  }

  private void updateList()
  {
    final boolean canModify = getTFData().canModify();
    getList().setModel(new DefaultTableModel(values, columns)
    {

      /**
       * serial version UID.
       */
      private static final long serialVersionUID = 520L;

      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        // Only the name column is editable, and only when the data allows modification; ids and
        // dates stay read-only.
        return canModify && (columnIndex == 0);
      }

    });
    // Each activate() replaces the model, so the listener must be added to the new one for edits
    // to keep refreshing the fields.
    getList().getModel().addTableModelListener(this);
  }

}
