/*
 * Offers lock options as four groups of radio buttons: a lock mode (lock current date, lock
 * current resources, or unlock), then days, weeks and participants, each choosing between the
 * current selection and all. Each group is a ButtonGroup, so at most one button per group is on.
 * getOptions and setOptions translate the nine buttons to and from one integer bit mask, one bit
 * per button.
 */
package com.zalmelin.panels;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelLocked extends PanelAde {
  private static final long serialVersionUID = 520L;
  /**
   * Each button is created by its getter; the constructor's initialize call builds all nine and
   * binds them into their groups.
   */
  private JRadioButton radioSomeParticipants;
  private JRadioButton radioAllParticipants;
  private JRadioButton radioSomeWeeks;
  private JRadioButton radioAllWeeks;
  private JRadioButton radioSomeDays;
  private JRadioButton radioAllDays;
  private JRadioButton radioUnlock;
  private JRadioButton radioLockDate;
  private JRadioButton radioLockDateAndParticipants;

  /**
   * Creates a new PanelLocked.
   */
  public PanelLocked() {
    // Everything is built here, so the mask methods work as soon as the panel exists.
    super();
    initialize();
  }

  public void actionPerformed(ActionEvent e) {

  }

  /**
   * Stacks the lock-mode group and the day, week and participant panels with 5-pixel gaps; the
   * trailing glue keeps them at the top when the panel is taller.
   */
  private void initialize() {
    setLayout(new BorderLayout(5, 5));
    setBorder(GuiUtil.getNewBorder());

    Box vertical = Box.createVerticalBox();

    vertical.add(getPanelLockOptions());
    vertical.add(Box.createVerticalStrut(5));
    vertical.add(getPanelDays());
    vertical.add(Box.createVerticalStrut(5));
    vertical.add(getPanelWeeks());
    vertical.add(Box.createVerticalStrut(5));
    vertical.add(getPanelParticipants());
    vertical.add(Box.createVerticalGlue());

    add(vertical, BorderLayout.CENTER);
  }

  /**
   * Returns the selected options as a bit mask.
   */
  public int getOptions() {
    // ORs one bit per selected button: participants 1 and 2, weeks 4 and 8, days 16 and 32, lock
    // date 64, unlock 128, lock date and resources 256. Example: lock date, all days and current
    // weeks gives 64 + 32 + 4 = 100.
    int options=0;
    options |= getRadioSomeParticipants().isSelected()?1:0;
    options |= getRadioAllParticipants().isSelected()?2:0;
    options |= getRadioSomeWeeks().isSelected()?4:0;
    options |= getRadioAllWeeks().isSelected()?8:0;
    options |= getRadioSomeDays().isSelected()?16:0;
    options |= getRadioAllDays().isSelected()?32:0;
    options |= getRadioLockDate().isSelected()?64:0;
    options |= getRadioLockDateAndParticipants().isSelected()?256:0;
    options |= getRadioUnlock().isSelected()?128:0;
    return options;
  }

  /**
   * Uses the same bit layout as getOptions. Because each pair sits in a ButtonGroup, turning one
   * button on turns its partner off; if both bits of a pair are set the later call here wins, so
   * 0xC0 leaves unlock selected rather than lock date.
   */
  public void setOptions(int options) {
    getRadioSomeParticipants().setSelected((options & 1) != 0);
    getRadioAllParticipants().setSelected((options & 2) != 0);
    getRadioSomeWeeks().setSelected((options & 4) != 0);
    getRadioAllWeeks().setSelected((options & 8) != 0);
    getRadioSomeDays().setSelected((options & 0x10) != 0);
    getRadioAllDays().setSelected((options & 0x20) != 0);
    getRadioLockDate().setSelected((options & 0x40) != 0);
    getRadioLockDateAndParticipants().setSelected((options & 0x100) != 0);
    getRadioUnlock().setSelected((options & 0x80) != 0);
  }

  /**
   * Groups the three lock-mode buttons so that choosing one clears the others.
   */
  private JPanel getPanelLockOptions() {
    JPanel thisPanel = new JPanel();
    thisPanel.setLayout(new BoxLayout(thisPanel, BoxLayout.Y_AXIS));
    thisPanel.add(getRadioLockDate());
    thisPanel.add(Box.createVerticalStrut(5));
    thisPanel.add(getRadioLockDateAndParticipants());
    thisPanel.add(Box.createVerticalStrut(5));
    thisPanel.add(getRadioUnlock());
    thisPanel.add(Box.createVerticalStrut(5));

    ButtonGroup group = new ButtonGroup();

    group.add(getRadioLockDate());
    group.add(getRadioLockDateAndParticipants());
    group.add(getRadioUnlock());

    return thisPanel;
  }

  /**
   * Each button is created and labelled from its resource key on the first call; later calls
   * return that same button.
   */
  private JRadioButton getRadioLockDate() {
    if (radioLockDate == null) {
      radioLockDate = new JRadioButton();
      setLabel(radioLockDate, "LockCurrentDate");
    }

    return radioLockDate;
  }

  private JRadioButton getRadioLockDateAndParticipants() {
    if (radioLockDateAndParticipants == null) {
      radioLockDateAndParticipants = new JRadioButton();
      setLabel(radioLockDateAndParticipants, "LockCurrentResources");
    }

    return radioLockDateAndParticipants;
  }

  private JRadioButton getRadioUnlock() {
    if (radioUnlock == null) {
      radioUnlock = new JRadioButton();
      setLabel(radioUnlock, "UnLock");
    }

    return radioUnlock;
  }

  /**
   * Return the 'Days' panel.
   */
  private JPanel getPanelDays() {
    // Same shape as the weeks and participants panels: a titled, padded column holding the
    // current-selection and all buttons, bound in a ButtonGroup so only one can be on.
    JPanel panelDays = new JPanel();

    panelDays.setLayout(new BoxLayout(panelDays, BoxLayout.Y_AXIS));
    panelDays.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(get("PanelDays")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    panelDays.add(getRadioSomeDays());
    panelDays.add(Box.createVerticalStrut(5));
    panelDays.add(getRadioAllDays());

    ButtonGroup group = new ButtonGroup();

    group.add(getRadioSomeDays());
    group.add(getRadioAllDays());

    return panelDays;
  }

  private JRadioButton getRadioSomeDays() {
    if (radioSomeDays == null) {
      radioSomeDays = new JRadioButton();
      setLabel(radioSomeDays, "CurrentSelection");
    }

    return radioSomeDays;
  }

  private JRadioButton getRadioAllDays() {
    if (radioAllDays == null) {
      radioAllDays = new JRadioButton();
      setLabel(radioAllDays, "All");
    }

    return radioAllDays;
  }

  /**
   * Return the 'Weeks' panel.
   */
  private JPanel getPanelWeeks() {
    JPanel panelWeeks = new JPanel();

    panelWeeks.setLayout(new BoxLayout(panelWeeks, BoxLayout.Y_AXIS));
    panelWeeks.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(get("PanelWeeks")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    panelWeeks.add(getRadioSomeWeeks());
    panelWeeks.add(Box.createVerticalStrut(5));
    panelWeeks.add(getRadioAllWeeks());

    ButtonGroup group = new ButtonGroup();

    group.add(getRadioSomeWeeks());
    group.add(getRadioAllWeeks());

    return panelWeeks;
  }

  private JRadioButton getRadioSomeWeeks() {
    if (radioSomeWeeks == null) {
      radioSomeWeeks = new JRadioButton();
      setLabel(radioSomeWeeks, "CurrentSelection");
    }

    return radioSomeWeeks;
  }

  private JRadioButton getRadioAllWeeks() {
    if (radioAllWeeks == null) {
      radioAllWeeks = new JRadioButton();
      setLabel(radioAllWeeks, "AllFemale");
    }

    return radioAllWeeks;
  }

  /**
   * Return the 'Participants' panel.
   */
  private JPanel getPanelParticipants() {
    JPanel panelParticipants = new JPanel();

    panelParticipants.setLayout(new BoxLayout(panelParticipants, BoxLayout.Y_AXIS));
    panelParticipants.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(get("PanelIntervenants")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    panelParticipants.add(getRadioSomeParticipants());
    panelParticipants.add(Box.createVerticalStrut(5));
    panelParticipants.add(getRadioAllParticipants());

    ButtonGroup group = new ButtonGroup();

    group.add(getRadioSomeParticipants());
    group.add(getRadioAllParticipants());

    return panelParticipants;
  }

  private JRadioButton getRadioSomeParticipants() {
    if (radioSomeParticipants == null) {
      radioSomeParticipants = new JRadioButton();
      setLabel(radioSomeParticipants, "CurrentSelection");
    }

    return radioSomeParticipants;
  }

  private JRadioButton getRadioAllParticipants() {
    if (radioAllParticipants == null) {
      radioAllParticipants = new JRadioButton();
      setLabel(radioAllParticipants, "All");
    }

    return radioAllParticipants;
  }
}
