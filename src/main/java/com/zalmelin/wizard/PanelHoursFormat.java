/*
 * Wizard page that can rename every time slot of a day from a format typed by the user. Each edit
 * of the format field refreshes a preview built from the first slot the day uses. activate resets
 * the choice to "No" and enables the "Yes" button and the default button according to canModify.
 * commit applies the format to every slot only when "Yes" is selected. getName expands the
 * %-escapes: %n gives the slot index plus one, %H gives a two-digit hour, and other letters go
 * through PanelWeeksFormat.convert, with all times formatted in UTC.
 */
package com.zalmelin.wizard;

import com.zalmelin.log.Category;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Panel to name every slot of a day with a format, as PanelWeeksFormat names the weeks: "%H" the hour (00 to 23),
 * "%M" the minutes, "%I" the hour of the half day, "%p" am/pm, "%n" the number of the slot.
 */
public final class PanelHoursFormat extends PanelTFWizard implements ActionListener, DocumentListener
{
  private static final long serialVersionUID = 520L;
  private static final Category LOG = Category.getInstance("com.zalmelin.wizard.PanelHoursFormat");
  private JRadioButton radioYes, radioNo;
  private JButton buttonDefault;
  private JTextField fieldFormat;
  private JTextField fieldResult;
  public PanelHoursFormat()
  {
    initialize();
  }
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      // setText fires the document listener, so the preview follows the restored default without a
      // separate call.
      if (event.getSource() == getButtonDefault()) getFieldFormat().setText("%H:%M");
    }
    catch (Exception ex)
    {
      LOG.error(ex);
    }
  }
  /**
   * Resets the choice to "No" and shows the name of the first slot the day uses.
   */
  public void activate()
  {
    // Selecting "No" on each activation means commit leaves the slot names alone until the user
    // picks "Yes" again.
    getRadioNo().setSelected(true);
    updateResult();
    final boolean canModify = getTFData().canModify();
    // Only "Yes" and "Default" depend on canModify; "No" stays as it is, so a read-only day can
    // still keep its names.
    enable(getRadioYes(), canModify);
    enable(getButtonDefault(), canModify);
  }
  /**
   * Renames every slot with the format when "Yes" is selected.
   */
  public void commit()
  {
    if (getRadioYes().isSelected())
    {
      // Names are built in slot order, so names[i] goes with times[i], and %n in that name gives i
      // + 1.
      final Date[] times = getTFData().getSlotTimes();
      final String[] names = new String[times.length];
      for (int i = 0; i < names.length; i++)
      {
        names[i] = getName(i, times[i], getFieldFormat().getText());
      }
      getTFData().setSlotNames(names);
    }
  }
  /**
   * @return the name of the slot of this index and start time, from the format
   */
  private static String getName(int index, Date time, String pattern)
  {
    final SimpleDateFormat sdf = new SimpleDateFormat();
    // Formatting in UTC makes the hours come out as stored in the Date, not shifted by the JVM's
    // default zone.
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    final StringBuffer buffer = new StringBuffer();
    // replace is true right after an unescaped '%', and the next character is read as the
    // directive. A '%' at the very end of the pattern appends nothing. Example: "%n-%H" with index
    // 2 and 14:00 UTC gives "3-14".
    boolean replace = false;
    for (int i = 0; i < pattern.length(); i++)
    {
      final char c = pattern.charAt(i);
      if ('%' == c && !replace) replace = true;
      else if (replace && 'n' == c)
      {
        buffer.append(index + 1);
        replace = false;
      }
      else if (replace)
      {
        try
        {
          // When the pattern is rejected with IllegalArgumentException, the directive letter
          // itself is appended instead.
          sdf.applyPattern('H' == c ? "HH" : PanelWeeksFormat.convert(c));
          buffer.append(sdf.format(time));
        }
        catch (IllegalArgumentException e)
        {
          buffer.append(c);
        }
        replace = false;
      }
      else buffer.append(c);
    }
    return buffer.toString();
  }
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
  private JTextField getFieldFormat()
  {
    if (null == fieldFormat)
    {
      fieldFormat = WizardUtil.getNewField();
      fieldFormat.setBounds(290, 150, 120, 25);
    }
    return fieldFormat;
  }
  private JTextField getFieldResult()
  {
    if (null == fieldResult)
    {
      fieldResult = WizardUtil.getNewField();
      fieldResult.setBounds(460, 150, 120, 25);
      fieldResult.setEditable(false);
      fieldResult.setBackground(Color.white);
    }
    return fieldResult;
  }
  private JTextComponent getLabelDescription()
  {
    final JTextComponent label = WizardUtil.createLabel();
    label.setBounds(166, 22, 295, 50);
    label.setBorder(null);
    setLabel(label, "LabelHoursFormatDescription");
    return label;
  }
  private JRadioButton getRadioNo()
  {
    if (null == radioNo)
    {
      radioNo = new JRadioButton();
      radioNo.setBounds(315, 88, 55, 16);
      radioNo.setOpaque(false);
      setLabel(radioNo, "No");
    }
    return radioNo;
  }
  private JRadioButton getRadioYes()
  {
    if (null == radioYes)
    {
      radioYes = new JRadioButton();
      radioYes.setBounds(206, 88, 55, 16);
      radioYes.setOpaque(false);
      setLabel(radioYes, "Yes");
    }
    return radioYes;
  }
  private void initialize()
  {
    // With no layout manager, every component relies on its setBounds call.
    setLayout(null);
    add(getLabelDescription());
    add(getRadioYes());
    add(getRadioNo());
    final JLabel labelFormat = new JLabel(get("LabelFormat"));
    labelFormat.setBounds(290, 128, 120, 15);
    add(labelFormat);
    final JLabel labelResult = new JLabel(get("LabelWeekFormatResult"));
    labelResult.setBounds(460, 128, 120, 15);
    add(labelResult);
    add(getFieldFormat());
    add(getFieldResult());
    add(getButtonDefault());
    // The group keeps "Yes" and "No" mutually exclusive.
    final ButtonGroup group = new ButtonGroup();
    group.add(getRadioYes());
    group.add(getRadioNo());
    // The default text is set before the document listener is added, so no preview update runs
    // during construction.
    getFieldFormat().setText("%H:%M");
    getButtonDefault().addActionListener(this);
    getFieldFormat().getDocument().addDocumentListener(this);
  }
  public void changedUpdate(DocumentEvent event)
  {
    // attributes only: the text is the same
  }
  public void insertUpdate(DocumentEvent event)
  {
    updateResult();
  }
  public void removeUpdate(DocumentEvent event)
  {
    updateResult();
  }
  private void updateResult()
  {
    // Data may not be set yet, for example during construction, and the preview is skipped until
    // it is.
    if (null != getData())
    {
      final int first = getTFData().getFirstSlot();
      // The preview uses the index of the first slot, so %n shows that index plus one, not 1.
      getFieldResult().setText(getName(first, getTFData().getSlotTimes()[first], getFieldFormat().getText()));
    }
  }
}
