/*
 * Provides the shared base for panels that edit time-frame grids: a day piano stacked above a week
 * piano with a union/intersection toggle, a level picker, start and end date buttons, a link
 * button and a type combo. updateFields stores the current entities and categories, reads the
 * piano selections and asks the proxy for a SelectionGrid, which the lazily built EtCh component
 * then draws. Piano, combo, toggle and date events come back through the listener methods and lead
 * to repaints or to the abstract update hooks that subclasses supply.
 */
package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.AccesException;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.modules.Modules;
import com.zalmelin.piano.PianoEvent;
import com.zalmelin.piano.PianoListener;
import com.zalmelin.piano.PianoPane;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.Settings;
import com.zalmelin.struct.selection.SelectionGrid;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.timeframes.StdTimeFrameInfo;
import com.zalmelin.widgets.ButtonDate;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.LevelPicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Base panel with the week and day pianos and the grid that displays the time frames graphically.
 */
public abstract class PanelFrames extends PanelAde implements PianoListener, ActionListener, PropertyChangeListener {
  protected static final Dimension BUTTON_SIZE = new Dimension(170, 25);
  protected static final Dimension BUTTON_SIZE_LINK = new Dimension(25, 25);
  /**
   * Default positions of the specific and inherited entries in the type combo; subclasses may
   * report other positions through getSpecificIndex and getInheritedIndex.
   */
  private static final int SPECIFIC_INDEX = 0;
  private static final int INHERITED_INDEX = 1;
  /**
   * Piano selections as last read by setSelectedWeeks and setSelectedDays; both start as {0}, the
   * first index, until a piano is read.
   */
  private int[] weeks = {0};
  private int[] days = {0};
  private int[] levels;
  /**
   * Static, so the union-or-intersection mode is shared by every instance; true means union, and
   * it is always the inverse of the toggle button's selected state.
   */
  protected static boolean cumulWeeks = true;
  protected ListLockableInfo selectedEntities;
  protected int[] selectedCategories;
  private PanelLinked panelLinked;
  private boolean isEditable = true;
  protected SelectionGrid selectionInfo;
  private final boolean displayComboType;
  /**
   * Raised by setInherited and setSpecific while they change the combo in code, so that
   * propertyChange ignores events during that time.
   */
  protected boolean editMode;
  private EtCh ch;
  private PianoPane pianoWeeks;
  private PianoPane pianoDays;
  private LevelPicker comboLevel;
  protected JComboBox comboType;
  private JToggleButton buttonCumul;
  private ButtonDate buttonStartDate, buttonEndDate;
  private JButton buttonLink;

  public PanelFrames(PanelLinked panelLinked, boolean displayComboType) {
    this.panelLinked = panelLinked;
    this.displayComboType = displayComboType;
  }

  protected abstract void begin() throws RemoteException, AccesException;

  protected abstract JPanel getPanelTop() throws RemoteException;

  protected abstract void updateButtons() throws RemoteException;

  protected abstract void updateDates();

  protected abstract void updateEndDate();

  protected abstract void updateStartDate();

  public final boolean isCumulWeeks() {
    return cumulWeeks;
  }

  /**
   * Maps the selected combo position to its priority through levels, which is only filled when
   * getComboLevel builds the combo, so that must happen first. Example: without GRID_LEVELS, with
   * LINKS and not lunch, levels is {3, 0, 4}, so position 2 gives 4.
   */
  public byte getCurrentLevel() {
    return (byte) levels[getComboLevel().getSelectedIndex()];
  }

  protected boolean isEditable() {
    return isEditable;
  }

  protected void setEditable(boolean isEditable) {
    this.isEditable = isEditable;
  }

  /**
   * Assumes every combo item is a StdTimeFrameInfo; any other item fails the cast.
   */
  protected int getSelectedTFId() throws RemoteException {
    StdTimeFrameInfo std = (StdTimeFrameInfo) getComboType().getSelectedItem();

    return std.getId();
  }

  /**
   * With no selected entities, editing needs a grid to be loaded and either a standard grid
   * selected with its permission or the THE standard grid selected with its permission. With
   * entities, only the specific-grid permission counts.
   */
  public boolean canEdit() {
    if ((null == selectedEntities) || 0 == selectedEntities.size()) {
      return (null != selectionInfo) &&
             (selectionInfo.canEditDefaultGrid() && selectionInfo.isStandardSelected() ||
              selectionInfo.canEditTHEDefaultGrid() && selectionInfo.isTHEStandardSelected());
    }
    else {
      return selectionInfo.canEditSpecificGrid();
    }
  }

  /**
   * The entities and categories are stored before updateControls reads them to pick the grid, and
   * the pianos are refreshed first so the redraw uses current week and day selections.
   */
  public void updateFields(ListLockableInfo businessInfos, int[] categories,
				                   int[] tfAvailableId) throws RemoteException {
    this.selectedEntities = businessInfos;
    selectedCategories = categories;
    updatePiano();
    updateControls(tfAvailableId);
    // update the toggle button which indicates cumul or intersection
    getButtonCumul().setSelected(!cumulWeeks);
  }

  /**
   * Created on first use with this panel and the current project; later calls return the same
   * instance.
   */
  protected final EtCh getCh() {
    if (ch == null) {
      ch = new EtCh(this, getProject());
    }
    return ch;
  }

  protected abstract JComboBox getComboType() throws RemoteException;

  /**
   * Each addChoice is paired with a priority in the same order, so combo positions line up with
   * levels. Red 3 and White 0 are always present; Orange 2 and Yellow 1 need GRID_LEVELS, and
   * VacationSlot 4 needs LINKS on a non-lunch panel.
   */
  protected LevelPicker getComboLevel() {
    if (null == comboLevel) {
      comboLevel = new LevelPicker();
      IntArray priorities = new IntArray();

      comboLevel.addChoice(Context.getContext().getColor("Red"), get("radio.MaxPriority"));
      priorities.add(3);
      if (ConfigManager.getInstance().hasModule(Modules.GRID_LEVELS)) {
        comboLevel.addChoice(Context.getContext().getColor("Orange"), get("radio.MidPriority"));
        priorities.add(2);
        comboLevel.addChoice(Context.getContext().getColor("Yellow"), get("radio.LowPriority"));
        priorities.add(1);
      }

      comboLevel.addChoice(Context.getContext().getColor("White"), get("radio.NoPriority"));
      priorities.add(0);
      if (ConfigManager.getInstance().hasModule(Modules.LINKS) && !isLunch()) {
        comboLevel.addChoice(Context.getContext().getColor("VacationSlot"), get("radio.VacationSlotPriority"));
        priorities.add(4);
      }

      levels = priorities.getValues();
    }

    return comboLevel;
  }

  protected PanelLinked getPanelLinked() {
    return panelLinked;
  }

  /**
   * A selected toggle means intersection: updateCumul sets cumulWeeks to the opposite of its
   * state.
   */
  protected JToggleButton getButtonCumul() {
    if (null == buttonCumul) {
      buttonCumul = new JToggleButton("U");
      buttonCumul.setAlignmentY(0.5f);
      buttonCumul.setMargin(new Insets(0, 0, 0, 0));
      Dimension size = GuiUtil.getPreferredSize(buttonCumul, "U");
      buttonCumul.setMinimumSize(size);
      buttonCumul.setMaximumSize(size);
      buttonCumul.setPreferredSize(size);
      setTip(buttonCumul, "GridIntersection");
    }

    return buttonCumul;
  }

  /**
   * Builds a new container on each call, holding the day piano above a row with the toggle west of
   * the week piano; the pianos and toggle are single shared instances.
   */
  protected final JPanel getPanelPianos() {
    JPanel thisPanel = new JPanel();
    JPanel panelPianoH = new JPanel();

    panelPianoH.setLayout(new BorderLayout(5, 5));
    panelPianoH.add(getPianoWeeks(), BorderLayout.CENTER);
    panelPianoH.add(getButtonCumul(), BorderLayout.WEST);

    thisPanel.setLayout(new BoxLayout(thisPanel, BoxLayout.Y_AXIS));
    thisPanel.add(getPianoDays());
    thisPanel.add(panelPianoH);

    return thisPanel;
  }

  protected final PianoPane getPianoWeeks() {
    if (pianoWeeks == null) {
      pianoWeeks = new PianoPane(1);
      pianoWeeks.setShowFullNames(!ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_ALL_WEEKS));
      pianoWeeks.setPreferredSize(new Dimension(400, 25));
    }

    return pianoWeeks;
  }

  protected final PianoPane getPianoDays() {
    if (pianoDays == null) {
      pianoDays = new PianoPane(1);
      pianoDays.setShowFullNames(!ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_ALL_DAYS));
      pianoDays.setPreferredSize(new Dimension(400, 25));
    }

    return pianoDays;
  }

  protected final Project getProject() {
    return RMICache.getInstance().getProject();
  }

  public final int[] getSelectedWeeks() {
    return weeks;
  }

  public final int[] getSelectedDays() {
    return days;
  }

  protected Settings getSettings() {
    return RMICache.getInstance().getSettings();
  }

  public FrameValues getValues() {
    return getCh().getValues();
  }

  protected boolean isLunch() {
    return false;
  }

  protected boolean isDisplayComboType() {
    return displayComboType && isEditable();
  }

  /**
   * The combo is wired only when isDisplayComboType holds, the only case in which it is shown and
   * editable.
   */
  protected void makeConnections() throws RemoteException {
    getPianoWeeks().addPianoListener(this);
    getPianoDays().addPianoListener(this);
    if (isDisplayComboType()) {
      getComboType().addActionListener(this);
    }
    getButtonCumul().addActionListener(this);
    getButtonEndDate().addPropertyChangeListener(this);
    getButtonStartDate().addPropertyChangeListener(this);
    getButtonLink().addActionListener(this);
  }

  /**
   * Used for monitoring pianos.
   */
  public final void pianoChanged(PianoEvent e) {
    // The wait cursor is restored in finally even if reading the piano or repainting fails;
    // failures go to handleException instead of back to the piano.
    try {
      showWaitCursor();
      Object source = e.getSource();

      if (getPianoWeeks() == source) {
        setSelectedWeeks();
        getCh().repaint();
      }
      else if (getPianoDays() == source) {
        setSelectedDays();
        getCh().repaint();
      }
    }
    catch (Exception ex) {
      handleException(ex);
    }
    finally {
      showDefaultCursor();
    }
  }

  protected final void setSelectedWeeks() {
    weeks = getPianoWeeks().getSelectedIndices();
  }

  protected final void setSelectedDays() {
    days = getPianoDays().getSelectedIndices();
  }

  /**
   * editMode is cleared in finally, so a remote failure from getComboType cannot leave date events
   * suppressed. Nothing changes when the combo is not displayed.
   */
  public final void setInherited() throws RemoteException {
    editMode = true;
    try {
      if (isDisplayComboType()) {
        getComboType().setEnabled(true);
        getComboType().setSelectedIndex(getInheritedIndex());
      }
    }
    finally {
      editMode = false;
    }
  }

  public final void setSpecific() throws RemoteException {
    editMode = true;
    try {
      if (isDisplayComboType()) {
        getComboType().setEnabled(true);
        getComboType().setSelectedIndex(getSpecificIndex());
      }
    }
    finally {
      editMode = false;
    }
  }

  /**
   * Panels that are neither PanelLunch nor PanelTF keep their previous selectionInfo. Lunch:
   * selected entities give their own grid, an empty non-null list gives none, and a null list
   * gives the standard LT grid. TF: entities, then the first selected category, then the available
   * ids, else none; tfAvailableOid is read only in that third case and must then be non-null.
   */
  protected final void updateControls(int[] tfAvailableOid) throws RemoteException {
      if (this instanceof PanelLunch) {
          if (hasSelectedEntities()) {
              selectionInfo = selectedEntities.getListLockable().getSelectionGrid(isLunch());
          } else if (null != selectedEntities) {
              selectionInfo = null;
          } else {
              selectionInfo = getProxy().getStandardLTSelectionGrid();
          }

      } else if (this instanceof PanelTF) {
          if (hasSelectedEntities()) {
              selectionInfo = selectedEntities.getListLockable().getSelectionGrid(isLunch());
          } else if (hasSelectedCategories()) {
              selectionInfo = getProxy().getCategoryTFSelectionGrid(selectedCategories[0]);
          } else if (0 != tfAvailableOid.length) {
              selectionInfo = getProxy().getStandardTFSelectionGrid(tfAvailableOid);
          } else {
              selectionInfo = null;
          }

          // The chosen grid, possibly null, is passed to the proxy with all selected categories,
          // and its result replaces selectionInfo.
          if (hasSelectedCategories()) {
              selectionInfo = getProxy().updateSelectionGridWithCategorieTimeFrames(selectionInfo, selectedCategories);
          }
      }
    updateButtons();
    getCh().setTimeFrames(selectionInfo);
    getCh().repaint();
  }

  protected boolean hasSelectedEntities() {
    return (null != selectedEntities) && selectedEntities.size() > 0;
  }

  protected boolean hasSelectedCategories() {
    return (null != selectedCategories) && (selectedCategories.length > 0);
  }

  /**
   * Names are reloaded before selections are read, so weeks and days reflect the pianos after the
   * reload.
   */
  protected final void updatePiano() {
    getPianoWeeks().setNames(RMICache.getInstance().getWeekNames());
    getPianoDays().setNames(RMICache.getInstance().getDayNames());
    setSelectedWeeks();
    setSelectedDays();
  }

  protected void updateCumul() {
    cumulWeeks = !getButtonCumul().isSelected();
    getCh().repaint();
  }

  protected ButtonDate getButtonStartDate() {
    if (null == buttonStartDate) {
      buttonStartDate = new ButtonDate();
    }

    return buttonStartDate;
  }

  protected JButton getButtonLink() {
    if (null == buttonLink) {
      buttonLink = new JButton();
      buttonLink.setMinimumSize(BUTTON_SIZE_LINK);
      buttonLink.setPreferredSize(BUTTON_SIZE_LINK);
      buttonLink.setMaximumSize(BUTTON_SIZE_LINK);
      setIcon(buttonLink, "linkcourses.gif");
    }
    return buttonLink;
  }

  protected ButtonDate getButtonEndDate() {
    if (null == buttonEndDate) {
      buttonEndDate = new ButtonDate();
    }
    return buttonEndDate;
  }

  /**
   * Ignored while editMode is set; otherwise a DATE change from either date button is routed to
   * updateEndDate or updateStartDate, and other properties or sources are ignored.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    if (editMode) {
      return;
    }

    if (evt.getPropertyName() == "DATE") {
      if (evt.getSource() == getButtonEndDate()) {
        updateEndDate();
      }
      else if (evt.getSource() == getButtonStartDate()) {
        updateStartDate();
      }
    }
  }

  protected int getSpecificIndex() {
    return SPECIFIC_INDEX;
  }

  protected int getInheritedIndex() {
    return INHERITED_INDEX;
  }
}
