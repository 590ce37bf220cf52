/*
 * Edits a list of costs and characteristics in a table, fetched from the proxy at construction and
 * kept in a working array until the dialog is confirmed. Selecting rows fills the name field and
 * the type and family combos, and editing those controls writes the values back into every
 * selected row. Create and delete buttons, and the Delete key, change the working array; removed
 * rows that already exist on the server are collected separately. doModal shows the panel in a
 * dialog and, on confirmation, sends created, deleted and modified entries to the proxy in one
 * transaction. The editMode flag is raised whenever the code itself changes the controls or the
 * selection, so listeners ignore those events.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoCost;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.server.Permission;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

public class PanelCosts extends PanelAde implements ActionListener, ListSelectionListener, DocumentListener, KeyListener {
  private static final long serialVersionUID = 520L;
  private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelCosts");
  private static final int COMBO_SIZE = 160, BUTTON_SIZE = 32;
  /**
   * Working copy shown by the table model; each create or delete replaces it with a new array that
   * is then passed to the model.
   */
  private InfoCost[] costs;
  /**
   * Starts true so that events fired while the panel is being built are ignored; updateButtons
   * clears it at the end of initialize.
   */
  private boolean editMode = true, editable;
  /**
   * Removed costs that have a server id other than -1; doModal sends them as the deletions.
   */
  private final List deleted = new ArrayList();
  private boolean showCosts, showCarac;
  private JTextField fieldName;
  private JComboBox comboType, comboFamily;
  private JButton buttonCreate, buttonDelete;
  private MyTable list;

  /**
   * Editable only when the current project grants cost-editing permission for this panel's id.
   */
  public PanelCosts() throws RemoteException {
    this((RMICache.getInstance().getProject().hasAccess(
            getId(), Permission.PROJECTS_EDIT_COSTS)));
  }

  public PanelCosts(final boolean editable) {
    showCosts = ConfigManager.getInstance().hasModule(Modules.COSTS);
    showCarac = ConfigManager.getInstance().hasModule(Modules.CHARACTERISTICS);
    // If loading fails, the error is handled and the panel is built with an empty list instead.
    try {
      costs = getProxy().getAllCosts();
    } catch (final Throwable e) {
      handleException(e);
      costs = new InfoCost[0];
    }
    this.editable = editable;
    initialize();
  }

  public void actionPerformed(final ActionEvent event) {
    // Ignores combo and button events fired while the code is filling the controls itself.
    if (editMode) {
      return;
    }
    try {
      showWaitCursor();
      // Get the action command from the event
      final String actionCommand = event.getActionCommand();
      if ("ACTION_REMOVE_COST" == actionCommand) {
        removeCost();
      } else if ("ACTION_CREATE_COST" == actionCommand) {
        createCost();
      } else if ("ACTION_COST_TYPE" == actionCommand) {
        // The type combo changes only the cost flag and the family combo only the entity type, so
        // the other fields of the selected rows are left as they are.
        editCost(false, true, false);
      } else if ("ACTION_COST_FAMILY" == actionCommand) {
        editCost(false, false, true);
      }
    } catch (final Throwable e) {
      handleException(e);
    } finally {
      showDefaultCursor();
    }
  }

  public void changedUpdate(final DocumentEvent event) {}

  public void insertUpdate(final DocumentEvent event) {
    if (editMode) {
      return;
    }
    try {
      showWaitCursor();
      final Document document = event.getDocument();
      // Any text change in the name field is written to the name of every selected row.
      if (getFieldName().getDocument() == document) {
        editCost(true, false, false);
      }
    } catch (final Exception e) {
      handleException(e);
    } finally {
      showDefaultCursor();
    }
  }

  public void removeUpdate(final DocumentEvent event) {
    // Deleting text is handled in the same way as inserting it.
    insertUpdate(event);
  }

  private void removeCost() {
    // The delete button is disabled when nothing is selected or the panel is not editable, so this
    // also guards the Delete key.
    if (!getButtonDelete().isEnabled()) {
      return;
    }
    try {
      editMode = true;
      // Sure to delete the characteristic(s)
      String title = "", str = "";
      if (showCosts && showCarac) {
        title = get("TitleSureDeleteCostCharacteristic");
        str = get("MsgSureDeleteCostCharacteristic");
      } else if (showCosts) {
        title = get("TitleSureDeleteCost");
        str = get("MsgSureDeleteCost");
      } else {
        title = get("TitleSureDeleteCharacteristic");
        str = get("MsgSureDeleteCharacteristic");
      }
      int[] idx = getList().getSelectedRows();
      // When the confirmation property is off, rows are deleted without asking; otherwise the user
      // must confirm.
      if ((null != idx) && (0 != idx.length)
              && (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_DELETE_COST)
                  || ask(3, str, title))) {
        // Builds the remaining rows. For example, with 5 costs and rows 1 and 3 selected, the new
        // array has length 3 and holds rows 0, 2 and 4. A removed row with id -1 was never saved,
        // so it is simply dropped.
        int length = idx.length, len = costs.length;
        InfoCost[] coststmp = new InfoCost[len - length];
        for (int i = 0, j = 0; i < len; i++) {
          boolean b = false;
          for (int k = 0; k < length; k++) {
            if (idx[k] == i) {
              b = true;
              break;
            }
          }
          if (!b) {
            coststmp[j++] = costs[i];
          } else if (-1 != costs[i].getId()) {
            deleted.add(costs[i]);
          }
        }
        costs = coststmp;
        getModel().update(costs);
        getList().clearSelection();
        getList().refresh();
      }
    } finally {
      editMode = false;
    }
    updateButtons();
  }

  private void createCost() {
    try {
      // Blocks the selection listener while the new row is being selected; updateButtons is called
      // explicitly afterwards.
      editMode = true;
      final int id = -1;
      final String name = get("LabelNewCost");
      // The new entry is a cost only when costs are shown without characteristics; otherwise it
      // starts as a characteristic.
      final boolean isCost = showCosts && !showCarac;
      final int entityType = toEntityType(getComboFamily().getSelectedIndex());
      final int len = costs.length;
      InfoCost[] coststmp = new InfoCost[len + 1];
      System.arraycopy(costs, 0, coststmp, 0, len);
      coststmp[len] = new InfoCost(id, name, isCost, entityType);
      costs = coststmp;
      getModel().update(costs);
      getList().setRowSelectionInterval(len, len);
      getList().refresh();
      getList().scrollToEnd();
    } finally {
      editMode = false;
    }
    updateButtons();
    setFocus(getFieldName());
  }

  /**
   * Each flag picks which control's value is copied into the selected rows: name,
   * cost/characteristic type, or entity family.
   */
  private void editCost(final boolean bName, final boolean bType,
                        final boolean bCharact) {
    final int[] idx = getList().getSelectedRows();
    if ((null != idx) && (0 != idx.length)) {
      final String name = getFieldName().getText();
      final boolean isCost;
      // Index 1 of the type combo means cost only when both modules are shown; otherwise the type
      // follows the one shown module.
      if (showCarac) {
        if (showCosts) {
          isCost = 1 == getComboType().getSelectedIndex();
        } else {
          isCost = showCosts;
        }
      } else {
        isCost = showCosts;
      }
      final int entityType = toEntityType(getComboFamily().getSelectedIndex());
      for (int i = 0; i < idx.length; i++) {
        final InfoCost info = costs[idx[i]];
        if (bName) {
          info.setName(name);
        }
        if (bType) {
          info.setIsCost(isCost);
          if (isCost) {// if cost == true -> Entity == 0
            info.setEntityType(0);
          }
        }
        if (bCharact) {
          info.setEntityType(isCost ? 0 : entityType);// if cost == true ->
                                                      // Entity == 0
        }
      }
      getList().refresh();
      updateButtons();
    }
  }

  /**
   * Maps a family combo index to a category number from 1 to 8 by skipping hidden categories. If
   * only categories 2 and 5 are shown, index 1 gives 2 and index 2 gives 5. Index 0 (general) and
   * -1 (no selection) are returned unchanged, as is an index beyond the shown categories.
   */
  private int toEntityType(final int index) {
    if (index <= 0) {
      return index;
    }
    final CategoriesManager categories = CategoriesManager.getInstance();
    for (int i = 1, pos = 0; i <= 8; i++) {
      if (categories.isShow(i) && ++pos == index) {
        return i;
      }
    }
    return index;
  }

  /**
   * Inverse of toEntityType: with categories 2 and 5 shown, entity 5 gives index 2. It returns -1
   * for a hidden category or one above 8, and returns 0 or a negative value unchanged.
   */
  private int toComboIndex(final int entityType) {
    if (entityType <= 0) {
      return entityType;
    }
    final CategoriesManager categories = CategoriesManager.getInstance();
    int pos = 0;
    for (int i = 1; i <= entityType && i <= 8; i++) {
      if (categories.isShow(i)) {
        pos++;
        if (i == entityType) {
          return pos;
        }
      }
    }
    return -1;
  }

  private JButton getButtonCreate() {
    if (null == buttonCreate) {
      buttonCreate = new ButtonFixed();
      buttonCreate.setActionCommand("ACTION_CREATE_COST");
      setIcon(buttonCreate, "add.gif");
      if (showCosts && showCarac) {
        setTip(buttonCreate, "CreateCostCaracteristic");
      } else if (showCosts) {
        setTip(buttonCreate, "CreateCost");
      } else {
        setTip(buttonCreate, "CreateCaracteristic");
      }
    }
    return buttonCreate;
  }

  private JButton getButtonDelete() {
    if (null == buttonDelete) {
      buttonDelete = new ButtonFixed();
      buttonDelete.setActionCommand("ACTION_REMOVE_COST");
      setIcon(buttonDelete, "remove.gif");
      if (showCosts && showCarac) {
        setTip(buttonDelete, "DeleteCostCaracteristic");
      } else if (showCosts) {
        setTip(buttonDelete, "DeleteCost");
      } else {
        setTip(buttonDelete, "DeleteCaracteristic");
      }
    }
    return buttonDelete;
  }

  private JTextField getFieldName() {
    if (null == fieldName) {
      fieldName = new JTextField();
    }
    return fieldName;
  }

  private JComboBox getComboType() {
    if (null == comboType) {
      comboType = new JComboBox();
      comboType.setPreferredSize(new Dimension(COMBO_SIZE, BUTTON_SIZE));
      comboType.setMinimumSize(new Dimension(COMBO_SIZE, BUTTON_SIZE));
      comboType.setMaximumSize(new Dimension(COMBO_SIZE, BUTTON_SIZE));
      comboType.setActionCommand("ACTION_COST_TYPE");
      // The order of the addItem calls must be respected: index 1 means cost
      if (showCarac) {
        comboType.addItem(get("type.Caracteristic"));
      }
      if (showCosts) {
        comboType.addItem(get("type.Cost"));
      }
    }
    return comboType;
  }

  private JComboBox getComboFamily() {
    if (null == comboFamily) {
      comboFamily = new JComboBox();
      comboFamily.setPreferredSize(new Dimension(COMBO_SIZE, BUTTON_SIZE));
      comboFamily.setMinimumSize(new Dimension(COMBO_SIZE, BUTTON_SIZE));
      comboFamily.setMaximumSize(new Dimension(COMBO_SIZE, BUTTON_SIZE));
      comboFamily.setActionCommand("ACTION_COST_FAMILY");
      // Entity 0 is general, followed by one entry per shown category
      final CategoriesManager categories = CategoriesManager.getInstance();
      comboFamily.addItem(get("type.All"));
      for (int i = 1; i <= 8; i++) {
        if (categories.isShow(i)) {
          final String label = categories.getName(i);
          comboFamily.addItem(label);
        }
      }
    }
    return comboFamily;
  }

  private JPanel getPanelButtons() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.setBorder(new CompoundBorder(new TitledBorder(get("LabelDefinition")),
            new EmptyBorder(8, 12, 11, 11)));
    panel.add(getFieldName());
    // The type combo is shown only when both kinds exist, and the family combo only when
    // characteristics exist.
    if (showCosts && showCarac) {
      panel.add(Box.createHorizontalStrut(10));
      panel.add(getComboType());
    }
    if (showCarac) {
      panel.add(Box.createHorizontalStrut(10));
      panel.add(getComboFamily());
    }
    panel.add(Box.createHorizontalGlue());
    return panel;
  }

  private JPanel getPanelActions() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(Box.createHorizontalGlue());
    panel.add(getButtonCreate());
    panel.add(Box.createHorizontalStrut(10));
    panel.add(getButtonDelete());
    return panel;
  }

  private MyTable getList() {
    if (null == list) {
      list = new MyTable();
      // The model starts with the current array; later changes reach it through getModel().update.
      list.setModel(new ModelInfoCosts(costs));
      list.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      list.enableColumnSorter();
      list.addKeyListener(this);
      list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
    return list;
  }

  private ModelInfoCosts getModel() {
    return (ModelInfoCosts) getList().getModel();
  }

  private void updateButtons() {
    // Blocks listeners so that setting the text and combo selections does not write back into the
    // selected rows through editCost.
    editMode = true;
    try {
      final int[] idx = getList().getSelectedRows();
      if ((null == idx) || (0 == idx.length)) {
        // With no selection the editors show a placeholder and are disabled; only creating stays
        // possible, and only if the panel is editable.
        getFieldName().setText(get("LabelNewCost"));
        if (showCosts && showCarac) {
          getComboType().setSelectedIndex(0);
          enable(getComboType(), false);
        }
        if (showCarac) {
          getComboFamily().setSelectedIndex(0);
          enable(getComboFamily(), false);
        }
        enable(getButtonDelete(), false);
        enable(getButtonCreate(), isEditable());
        enable(getFieldName(), false);
      } else {
        // The first selected row supplies the shown values. For each field, true is passed to
        // updateField when the selected rows do not all share that value.
        final InfoCost info = costs[idx[0]];
        String name = info.getName();
        boolean isCost = info.isCost();
        boolean bType = true;
        boolean bName = true;
        boolean bCategory = true;
        int entityType = info.getEntityType();
        for (int i = 1; i < idx.length; i++) {
          final InfoCost item = costs[idx[i]];
          bType = bType && (item.isCost() == isCost);
          bName = bName && item.getName().equals(name);
          bCategory = bCategory && (item.getEntityType() == entityType);
        }
        updateField(getFieldName(), !bName, name);
        if (showCosts && showCarac) {
          updateField(getComboType(), !bType, new Integer(isCost ? 1 : 0));
          enable(getComboType(), isEditable());
        }
        if (showCarac) {
          updateField(getComboFamily(), !bCategory, new Integer(toComboIndex(entityType)));
          // The family is editable only when the first selected row is a characteristic, since
          // costs always keep entity type 0.
          enable(getComboFamily(), isEditable() && !isCost);
        }
        enable(getButtonDelete(), isEditable());
        enable(getButtonCreate(), isEditable());
        enable(getFieldName(), isEditable());
      }
    } finally {
      editMode = false;
    }
  }

  public void valueChanged(final ListSelectionEvent event) {
    if (editMode) {
      return;
    }
    try {
      showWaitCursor();
      // Every user change of selection reloads the editors from the newly selected rows.
      updateButtons();
    } catch (final Throwable e) {
      handleException(e);
    } finally {
      showDefaultCursor();
    }
  }

  /**
   * Listeners are added after the first updateButtons call in initialize, so filling the controls
   * at start-up reaches no handler.
   */
  private void makeConnections() {
    getButtonCreate().addActionListener(this);
    getButtonDelete().addActionListener(this);
    getList().getSelectionModel().addListSelectionListener(this);
    getComboType().addActionListener(this);
    getComboFamily().addActionListener(this);
    getFieldName().getDocument().addDocumentListener(this);
  }

  private void initialize() {
    try {
      LOG.debug("Loading the costs panel...");
      setBorder(GuiUtil.getNewBorder());
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      // The editor bar, the action buttons and the scrolling table are stacked vertically in that
      // order.
      setPreferredSize(new Dimension(650, 450));
      add(getPanelButtons());
      add(Box.createVerticalStrut(10));
      add(getPanelActions());
      add(Box.createVerticalStrut(5));
      add(getList().getScroll());
      updateButtons();
      buildTabChain();
      makeConnections();
      LOG.debug("Completed");
    } catch (final Exception e) {
      handleException(e);
    }
  }

  public void setEditable(final boolean editable) {
    this.editable = editable;
    updateButtons();
  }

  public boolean isEditable() {
    return editable;
  }

  public void doModal(final Container parent) throws Exception {
    // Create a new dialog
    final CustomDialog dialog = new CustomDialog();
    final String title;
    if (showCosts && showCarac) {
      title = get("window.EditCostsCharacteristics");
    } else if (showCosts) {
      title = get("window.EditCosts");
    } else {
      title = get("window.EditCharacteristics");
    }
    // Changes are sent only if the dialog is confirmed; otherwise nothing reaches the proxy.
    if (dialog.showDialog(parent, this, false, true, title)) {
      final List createdList = new ArrayList();
      final List modifiedList = new ArrayList();
      for (int i = 0; i < costs.length; i++) {
        // Id -1 marks rows created in this panel. Other rows are sent only if they report being
        // modified, and deleted rows come from the list that removeCost filled.
        if (-1 == costs[i].getId()) {
          createdList.add(costs[i]);
        } else if (costs[i].isModified()) {
          modifiedList.add(costs[i]);
        }
      }
      final InfoCost[] created = new InfoCost[createdList.size()];
      createdList.toArray(created);
      final InfoCost[] deleted2 = new InfoCost[deleted.size()];
      deleted.toArray(deleted2);
      final InfoCost[] modified = new InfoCost[modifiedList.size()];
      modifiedList.toArray(modified);
      // Apply the modifications
      TransactionManager.getInstance().beginTransaction();
      try {
        getProxy().updateCosts(created, deleted2, modified);
        // If the update fails, the transaction is cancelled and the error is reported, so none of
        // the three groups is committed.
        TransactionManager.getInstance().endTransaction();
      } catch (final Throwable e) {
        TransactionManager.getInstance().cancelTransaction();
        doError(e);
      }
    }
  }

  private void buildTabChain() {
    // Sets the keyboard focus order of the editing controls, starting with the create button.
    final List tabChain = new ArrayList();
    tabChain.add(getButtonCreate());
    tabChain.add(getFieldName());
    tabChain.add(getComboType());
    tabChain.add(getComboFamily());
    tabChain.add(getButtonDelete());
    setTabChain(tabChain);
  }

  public void keyPressed(final KeyEvent e) {
    // The Delete key in the table removes the selected rows, like the delete button.
    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
      try {
        showWaitCursor();
        removeCost();
      } catch (final Exception ex) {
        handleException(ex);
      } finally {
        showDefaultCursor();
      }
    }
  }

  public void keyReleased(final KeyEvent e) {}

  public void keyTyped(final KeyEvent e) {}
}
