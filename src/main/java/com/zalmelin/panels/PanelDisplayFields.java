/*
 * Lets the user edit an ordered list of PatternFields, each pairing a type id with an ordered list
 * of Field entries, through two linked Swing lists. The left list shows one label per entry of
 * displayed, and the right list shows the fields of whichever type is selected there. Every button
 * goes through actionPerformed to an edit method that changes displayed in place and then calls
 * updateLists. updateLists rebuilds both lists from displayed, restores the requested selection
 * and recomputes which buttons are enabled. Type ids and their labels are converted both ways by
 * getTypeId and getTypeName.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.list.renderers.RendererListObject;
import com.zalmelin.piano.ButtonArrow;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.PatternFields;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * Panel displaying the fields displayed
 */
public class PanelDisplayFields extends PanelAde implements ActionListener, ListSelectionListener, ChangeListener {
  private static final long serialVersionUID = 520L;
  private static final String ACTION_UP_TYPE = "ACTION_UP_TYPE";
  private static final String ACTION_DOWN_TYPE = "ACTION_DOWN_TYPE";
  private static final String ACTION_UP_FIELD = "ACTION_UP_FIELD";
  private static final String ACTION_DOWN_FIELD = "ACTION_DOWN_FIELD";
  private static final String CONFIGURATION_ADD_TYPES = "AddTypes";
  private static final String CONFIGURATION_REMOVE_TYPES = "RemoveTypes";
  private static final String CONFIGURATION_ADD_FIELDS = "AddFields";
  private static final String CONFIGURATION_REMOVE_FIELDS = "RemoveFields";

  /**
   * Model shown and edited by the panel; each index in the types list matches the same index here,
   * so every edit changes this list first and then rebuilds the Swing lists from it.
   */
  private ArrayList<PatternFields> displayed;
  private JList<Object> listTypes;
  private JList<Object> listFields;
  private JScrollPane scrollTypes;
  private JScrollPane scrollFields;
  private JButton addType;
  private JButton removeType;
  private JButton upType;
  private JButton downType;
  private JButton addField;
  private JButton removeField;
  private JButton upField;
  private JButton downField;

  public PanelDisplayFields() {
    displayed = new ArrayList<PatternFields>();
    initialize();
  }

  @SuppressWarnings("unchecked")
  public PanelDisplayFields(ArrayList displayed) {
    this.displayed = displayed;
    initialize();
  }

  // ----------------- Initialisation
  private void initialize() {
    try {
      // Specify the main panel charcteristics
      setPreferredSize(new Dimension(450, 350));
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      setBorder(GuiUtil.getNewBorder());
      // Add horizontal components
      add(getPanelButtonsTypes());
      add(Box.createHorizontalStrut(10));
      add(getPanelTypes());
      add(Box.createHorizontalStrut(10));
      add(getPanelButtonsFields());
      add(Box.createHorizontalStrut(10));
      add(getPanelFields());
      // Fill the fields
      updateLists(-1, null);
      // Listeners are attached only after the first updateLists, so the initial fill fires no
      // valueChanged callbacks.
      makeConnections();
    }
    catch(Exception exception) {
      handleException(exception);
    }
  }

  // ---------------------- Buttons for the types panel
  private JPanel getPanelButtonsTypes() {
    // Vertical layout manager
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Create sub panels
    panel.add(Box.createVerticalStrut(20));
    panel.add(getPanelButtonsAddRemoveTypes());
    panel.add(Box.createVerticalStrut(25));
    panel.add(getPanelButtonsUpDownTypes());
    return panel;
  }

  private JPanel getPanelButtonsAddRemoveTypes() {
    // Vertical layout manager
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Add button
    panel.add(Box.createVerticalStrut(10));
    panel.add(getButtonAddType());
    panel.add(Box.createVerticalStrut(5));
    panel.add(getButtonRemoveType());
    panel.add(Box.createVerticalStrut(10));
    return panel;
  }

  /**
   * Created on the first call and reused afterwards, so the layout code, updateButtons and
   * makeConnections all work on the same button instance.
   */
  private JButton getButtonAddType() {
    if(null == addType) {
      addType = new ButtonFixed();
      addType.setActionCommand(CONFIGURATION_ADD_TYPES);
      setTip(addType, CONFIGURATION_ADD_TYPES);
      setIcon(addType, "add.gif");
    }
    return addType;
  }

  private JButton getButtonRemoveType() {
    if(null == removeType) {
      removeType = new ButtonFixed();
      removeType.setActionCommand(CONFIGURATION_REMOVE_TYPES);
      setTip(removeType, CONFIGURATION_REMOVE_TYPES);
      setIcon(removeType, "remove.gif");
    }
    return removeType;
  }

  private JPanel getPanelButtonsUpDownTypes() {
    // Vertical layout manager
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Add button
    panel.add(Box.createVerticalStrut(10));
    panel.add(getButtonUpType());
    panel.add(Box.createVerticalStrut(5));
    panel.add(getButtonDownType());
    panel.add(Box.createVerticalStrut(10));
    return panel;
  }

  private JButton getButtonUpType() {
    if(null == upType) {
      upType = new ButtonArrow(32, 32, 1);
      upType.setActionCommand(ACTION_UP_TYPE);
      setIcon(upType, null);
      setTip(upType, "ColumnUp");
    }
    return upType;
  }

  private JButton getButtonDownType() {
    if(null == downType) {
      downType = new ButtonArrow(32, 32, 5);
      downType.setActionCommand(ACTION_DOWN_TYPE);
      setIcon(downType, null);
      setTip(downType, "ColumnDown");
    }
    return downType;
  }

  // ---------------------- Buttons for the fields panel
  private JPanel getPanelButtonsFields() {
    // Vertical layout manager
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Create sub panels
    panel.add(Box.createVerticalStrut(20));
    panel.add(getPanelButtonsAddRemoveFields());
    panel.add(Box.createVerticalStrut(25));
    panel.add(getPanelButtonsUpDownFields());
    return panel;
  }

  private JPanel getPanelButtonsAddRemoveFields() {
    // Vertical layout manager
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Add button
    panel.add(Box.createVerticalStrut(10));
    panel.add(getButtonAddField());
    panel.add(Box.createVerticalStrut(5));
    panel.add(getButtonRemoveField());
    panel.add(Box.createVerticalStrut(10));
    return panel;
  }

  private JButton getButtonAddField() {
    if(null == addField) {
      addField = new ButtonFixed();
      addField.setActionCommand(CONFIGURATION_ADD_FIELDS);
      setTip(addField, CONFIGURATION_ADD_FIELDS);
      setIcon(addField, "add.gif");
    }
    return addField;
  }

  private JButton getButtonRemoveField() {
    if(null == removeField) {
      removeField = new ButtonFixed();
      removeField.setActionCommand(CONFIGURATION_REMOVE_FIELDS);
      setTip(removeField, CONFIGURATION_REMOVE_FIELDS);
      setIcon(removeField, "remove.gif");
    }
    return removeField;
  }

  private JPanel getPanelButtonsUpDownFields() {
    // Vertical layout manager
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Add button
    panel.add(Box.createVerticalStrut(10));
    panel.add(getButtonUpField());
    panel.add(Box.createVerticalStrut(5));
    panel.add(getButtonDownField());
    panel.add(Box.createVerticalStrut(10));
    return panel;
  }

  private JButton getButtonUpField() {
    if(null == upField) {
      upField = new ButtonArrow(32, 32, 1);
      upField.setActionCommand(ACTION_UP_FIELD);
      setIcon(upField, null);
      setTip(upField, "ColumnUp");
    }
    return upField;
  }

  private JButton getButtonDownField() {
    if(null == downField) {
      downField = new ButtonArrow(32, 32, 5);
      downField.setActionCommand(ACTION_DOWN_FIELD);
      setIcon(downField, null);
      setTip(downField, "ColumnDown");
    }
    return downField;
  }

  // ---------------------- List of types
  private JPanel getPanelTypes() {
    // Vertical panel for alignment
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(getLabelTypes());
    panel.add(Box.createVerticalStrut(5));
    panel.add(getScrollTypes());
    return panel;
  }

  private JLabel getLabelTypes() {
    JLabel label = new JLabel(get("LabelTypes"));
    // Height is capped at 25 while width may grow, so BoxLayout stretches the label across its
    // column without taking vertical space from the list below.
    label.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
    label.setAlignmentX((float) 0.5);
    return label;
  }

  private JScrollPane getScrollTypes() {
    if(null == scrollTypes) {
      scrollTypes = new JScrollPane(getListTypes());
      scrollTypes.setPreferredSize(new Dimension(100, 100));
      scrollTypes.setMinimumSize(new Dimension(100, 100));
    }
    return scrollTypes;
  }

  private JList<Object> getListTypes() {
    if(null == listTypes) {
      listTypes = new JList<>();
      // Single selection, because every type edit looks up exactly one PatternFields by the
      // selected index.
      listTypes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      listTypes.setCellRenderer(new RendererListObject());
    }
    return listTypes;
  }

  // ------------------ List of fields
  private JPanel getPanelFields() {
    // Vertical panel for alignment
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(getLabelFields());
    panel.add(Box.createVerticalStrut(5));
    panel.add(getScrollFields());
    return panel;
  }

  private JLabel getLabelFields() {
    JLabel label = new JLabel(get("LabelFields"));
    label.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
    label.setAlignmentX((float) 0.5);
    return label;
  }

  private JScrollPane getScrollFields() {
    if(null == scrollFields) {
      scrollFields = new JScrollPane(getListFields());
      scrollFields.setPreferredSize(new Dimension(160, 160));
      scrollFields.setMinimumSize(new Dimension(160, 160));
    }
    return scrollFields;
  }

  private JList<Object> getListFields() {
    if(null == listFields) {
      listFields = new JList<>();
      // Left at JList's default multiple-interval selection, so remove and the up and down moves
      // work on an array of selected indices.
      listFields.setCellRenderer(new RendererListObject());
    }
    return listFields;
  }

  // -------------------------- Utilities
  private void updateLists(int indexType, int indexFields[]) {
    updateListType(indexType);
    updateListField(indexFields);
    updateButtons();
  }

  private void updateListType(int indexType) {
    // Labels come from getTypeName, so an unknown or -1 type appears as the dashed separator label
    // instead of failing.
    String labels[] = new String[displayed.size()];
    Iterator<PatternFields> iterator = displayed.iterator();
    int i = 0;
    while(iterator.hasNext()) {
      labels[i] = getTypeName(iterator.next().getType());
      i++;
    }
    getListTypes().setListData(labels);
    if(-1 != indexType) {
      // Once listeners exist, this fires valueChanged, which rebuilds the field list with nothing
      // selected; updateLists then calls updateListField again with the requested indices.
      getListTypes().setSelectedIndex(indexType);
    }
  }

  @SuppressWarnings("unchecked")
  private void updateListField(int indexFields[]) {
    // Get the desired type
    FieldsManager manager = new FieldsManager();
    Vector list = new Vector();
    // With no type selected, the field list is not touched and keeps whatever it last showed.
    int index = getListTypes().getSelectedIndex();
    if(-1 != index) {
      PatternFields type = displayed.get(index);
      // A type of -1 has no field set of its own, so its field list is shown empty.
      if(-1 != type.getType()) {
        Iterator iterator = type.getFields().iterator();
        while(iterator.hasNext()) {
          Field field = (Field)iterator.next();
          // A null entry is displayed as the dashed JumpLine label, so positions in the Swing list
          // still match the indices of getFields().
          if(null != field) {
            list.add(manager.getFieldLabel(field));
          }
          else {
            list.add("---- " + get("JumpLine"));
          }
        }
        getListFields().setListData(list);
        // Update selected indexes
        if(null != indexFields) {
          getListFields().setSelectedIndices(indexFields);
        }
      }
      else {
        getListFields().setListData(new Vector());
      }
    }
  }

  private void updateButtons() {
    // List of Types selection
    int index = getListTypes().getSelectedIndex();
    boolean isSelectedType = (-1 != index);
    // Adding fields needs a real type, while removing or moving a type needs only a selection. For
    // example, selecting a -1 separator entry enables remove, up and down for types but disables
    // add field.
    boolean isEnabledType = isSelectedType && (-1 != displayed.get(index).getType());
    boolean isSelectedField = (-1 != getListFields().getSelectedIndex());
    // Setting types buttons
    getButtonRemoveType().setEnabled(isSelectedType);
    getButtonUpType().setEnabled(isSelectedType);
    getButtonDownType().setEnabled(isSelectedType);
    // Setting fields buttons
    getButtonAddField().setEnabled(isEnabledType);
    getButtonRemoveField().setEnabled(isSelectedField);
    getButtonUpField().setEnabled(isSelectedField);
    getButtonDownField().setEnabled(isSelectedField);
  }

  private void makeConnections() {
    getButtonAddField().addActionListener(this);
    getButtonAddType().addActionListener(this);
    getButtonRemoveField().addActionListener(this);
    getButtonRemoveType().addActionListener(this);
    getButtonUpField().addActionListener(this);
    getButtonUpType().addActionListener(this);
    getButtonDownField().addActionListener(this);
    getButtonDownType().addActionListener(this);
    getListTypes().addListSelectionListener(this);
    getListFields().addListSelectionListener(this);
  }

  // ------------------- Listener implementations

  public void actionPerformed(ActionEvent actionEvent) {
    try {
      showWaitCursor();
      String command = actionEvent.getActionCommand();
      // Commands are compared by reference; this matches because each button's action command is
      // set to the same constant that is tested here.
      if(CONFIGURATION_ADD_TYPES == command) {
        addTypes();
      }
      else if(CONFIGURATION_REMOVE_TYPES == command) {
        removeTypes();
      }
      else if(ACTION_UP_TYPE == command) {
        upType();
      }
      else if(ACTION_DOWN_TYPE == command) {
        downType();
      }
      else if(CONFIGURATION_ADD_FIELDS == command) {
        addField();
      }
      else if(CONFIGURATION_REMOVE_FIELDS == command) {
        removeFields();
      }
      else if(ACTION_UP_FIELD == command) {
        upField();
      }
      else if(ACTION_DOWN_FIELD == command) {
        downField();
      }
    }
    catch(Exception exception) {
      // Any failure, including the remote and SQL errors addField can throw, goes to
      // handleException, and the finally block restores the cursor either way.
      handleException(exception);
    }
    finally {
      showDefaultCursor();
    }
  }

  public void stateChanged(ChangeEvent e) {
  }

  /**
   * A new type selection invalidates the field indices of the previous type, so the field list is
   * rebuilt with none selected before the buttons are refreshed.
   */
  public void valueChanged(ListSelectionEvent listSelectionEvent) {
    // Selected list changed
    if(listSelectionEvent.getSource() == getListTypes()) {
      // Update second list ignoring indexes
      updateListField(null);
    }
    // Update buttons
    updateButtons();
  }

  private void addTypes() {
    PanelTypes panel = new PanelTypes();
    CustomDialog dialog = new CustomDialog();
    // Types are appended only when the dialog returns true. Each selected label is mapped back to
    // an id by getTypeId, so a label that matches none becomes type -1. Both lists are rebuilt
    // with nothing selected in either case.
    if(dialog.showDialog(this, panel, false, false, get("addTypes"))) {
      String types[] = panel.getSelection();
      for(int i = 0; i < types.length; i++) {
        PatternFields fields = new PatternFields(getTypeId(types[i]));
        displayed.add(fields);
      }
    }
    updateLists(-1, null);
  }

  private void removeTypes() {
    int index = getListTypes().getSelectedIndex();
    if(-1 != index) {
      displayed.remove(index);
      // Keeps the selection at the same position, or on the new last entry when the last one was
      // removed. For example, removing index 2 of 3 leaves size 2 and selects min(2, 1) = 1;
      // removing the only entry gives -1, meaning no selection.
      int newIndex = Math.min(index, displayed.size() - 1);
      updateLists(newIndex, null);
    }
  }

  @SuppressWarnings("unchecked")
  private void removeFields() {
    int indexes[] = getListFields().getSelectedIndices();
    int indexType = getListTypes().getSelectedIndex();
    PatternFields fields = displayed.get(indexType);
    Iterator it = fields.getFields().iterator();
    // Rebuilds the list keeping each entry whose position is not among the selected indices, so
    // several non-adjacent fields are removed in one pass without indices shifting under the loop.
    ArrayList available = new ArrayList();
    int i = 0;
    while (it.hasNext()) {
      boolean find = false;
      Field f = (Field) it.next();
      for (int j = 0; j < indexes.length; j++) {
        if (i == indexes[j]) {
          find = true;
        }
      }
      if (!find) {
        available.add(f);
      }
      i++;
    }
    fields.setFields(available);
    displayed.set(indexType, fields);
    // Selects the field now at the first removed position, clamped to the new end. For example,
    // five fields with [1, 3] removed leave three and select min(1, 2) = 1.
    int newIndex = Math.min(indexes[0], fields.getFields().size() - 1);
    updateLists(indexType, new int[]{newIndex});
  }

  private void upType() {
    int index = getListTypes().getSelectedIndex();
    // Index 0 is already at the top and -1 means nothing is selected, so both leave the order
    // unchanged.
    if(0 < index) {
      PatternFields toUp = displayed.get(index - 1);
      PatternFields toDown = displayed.get(index);
      displayed.set(index - 1, toDown);
      displayed.set(index, toUp);
      // The field selection is passed on because the moved type keeps its fields, so the same
      // indices still point at the same entries.
      updateLists(index - 1, getListFields().getSelectedIndices());
    }
  }

  private void downType() {
    int index = getListTypes().getSelectedIndex();
    // Requires a selection that is not already the last entry; the neighbour below swaps into its
    // place.
    if((index != -1) && (index < (displayed.size() - 1))) {
      PatternFields toDown = displayed.get(index);
      PatternFields toUp = displayed.get(index + 1);
      displayed.set(index + 1, toDown);
      displayed.set(index, toUp);
      updateLists(index + 1, getListFields().getSelectedIndices());
    }
  }

  @SuppressWarnings("unchecked")
  private void upField() {
    try {
      int indexType = getListTypes().getSelectedIndex();
      if(-1 != indexType) {
        PatternFields fields = displayed.get(indexType);
        List available = fields.getFields();
        int index[] = getListFields().getSelectedIndices();
        int newIndex[] = new int[index.length];
        // Selected indices arrive in ascending order, so swapping each with the entry above, first
        // to last, moves a block up together. For example, [2, 3] swaps 1 and 2, then 2 and 3, and
        // becomes [1, 2]. If the first selected field is at index 0, get(-1) throws before any
        // swap and the catch below leaves the list as it was.
        for(int i = 0; i < index.length; i++) {
          Object toUp = available.get(index[i] - 1);
          Object toDown = available.get(index[i]);
          available.set(index[i] - 1, toDown);
          available.set(index[i], toUp);
          newIndex[i] = (index[i] > 0) ? (index[i] - 1) : index[i];
        }
        fields.setFields(available);
        displayed.set(indexType, fields);
        updateLists(indexType, newIndex);
      }
    }
    catch(IndexOutOfBoundsException exc) {
    }
  }

  @SuppressWarnings("unchecked")
  private void downField() {
    try {
      int indexType = getListTypes().getSelectedIndex();
      if(-1 != indexType) {
        PatternFields fields = displayed.get(indexType);
        List available = fields.getFields();
        int index[] = getListFields().getSelectedIndices();
        int newIndex[] = new int[index.length];
        // Walks the selection from the end so a block moves down without one swap undoing the
        // next. For example, [1, 2] swaps 2 and 3, then 1 and 2, and becomes [2, 3]. If the last
        // selected field is already at the end, get(index + 1) throws before any swap and nothing
        // moves.
        for(int i = index.length - 1; i >= 0; i--) {
          Object toUp = available.get(index[i]);
          Object toDown = available.get(index[i] + 1);
          available.set(index[i], toDown);
          available.set(index[i] + 1, toUp);
          newIndex[i] = (index[i] > (available.size() - 1)) ? index[i] : (index[i] + 1);
        }
        fields.setFields(available);
        displayed.set(indexType, fields);
        updateLists(indexType, newIndex);
      }
    }
    catch(IndexOutOfBoundsException exc) {
    }
  }

  @SuppressWarnings("unchecked")
  private void addField() throws RemoteException, SQLException {
    int indexType = getListTypes().getSelectedIndex();
    if(-1 != indexType) {
      // Forge available list/totale list
      PatternFields fields = displayed.get(indexType);
      int type = fields.getType();
      List available = fields.getFields();
      // The current fields are copied into an array and passed to the dialog together with the
      // full set of fields that getTypeFields returns for this type.
      Field selected[] = new Field[available.size()];
      available.toArray(selected);
      FieldsManager manager = new FieldsManager();
      Field fieldsReference[] = getTypeFields(type, manager);
      // Show dialog
      PanelColumns panel = new PanelColumns(fieldsReference, selected, true);
      if(panel.showDialog(this, false, true, get("TitleColumns"))) {
        // Update field list
        Field[] columns = panel.getDisplayed();
        // On confirmation the type's fields are replaced by the dialog's result in its order;
        // cancelling leaves them untouched.
        available = Arrays.asList(columns);
        fields.setFields(available);
        displayed.set(indexType, fields);
        getListTypes().setSelectedIndex(indexType);
        // Update lists
        updateLists(indexType, null);
      }
    }
  }

  // Type 9 is the course (event) type
  private Field[] getTypeFields(int type, FieldsManager manager) {
    // Every other id, including -1, gets the participant fields.
    if(type == 9) {
      return manager.getEventFields();
    }
    return manager.getParticipantsFields();
  }

  // ----------------- Interpreting types
  private int getTypeId(String type) {
    // Compares against the same label keys that getTypeName returns, so the two methods are
    // inverses for ids 1 to 9; any other string yields -1.
    if(type.equals(get("type.Category1"))) {
      return 1;
    }
    if(type.equals(get("type.Category2"))) {
      return 2;
    }
    if(type.equals(get("type.Category3"))) {
      return 3;
    }
    if(type.equals(get("type.Category4"))) {
      return 4;
    }
    if(type.equals(get("type.Category5"))) {
      return 5;
    }
    if(type.equals(get("type.Category6"))) {
      return 6;
    }
    if(type.equals(get("type.Category7"))) {
      return 7;
    }
    if(type.equals(get("type.Category8"))) {
      return 8;
    }
    if(type.equals(get("type.ACourse"))) {
      return 9;
    }
    return -1;
  }

  private String getTypeName(int type) {
    if(type == 1) {
      return get("type.Category1");
    }
    if(type == 2) {
      return get("type.Category2");
    }
    if(type == 3) {
      return get("type.Category3");
    }
    if(type == 4) {
      return get("type.Category4");
    }
    if(type == 5) {
      return get("type.Category5");
    }
    if(type == 6) {
      return get("type.Category6");
    }
    if(type == 7) {
      return get("type.Category7");
    }
    if(type == 8) {
      return get("type.Category8");
    }
    if(type == 9) {
      return get("type.ACourse");
    }
    // Any id outside 1 to 9, including -1, is shown as the dashed JumpLine label, the same text
    // updateListField uses for a null field.
    return "---- " + get("JumpLine");
  }

}
