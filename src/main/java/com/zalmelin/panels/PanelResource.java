/*
 * Drives a resource-management panel: a tree table of entities on the left and a tabbed set of
 * detail sub-panels on the right, joined by a split pane. Tree selection changes and tab changes
 * both go through updateControls. That method flushes pending edits with updateDb, then holds the
 * semaphore while updateFields fetches selection info from the proxy, enables the toolbar buttons
 * and refreshes the visible tab through updateCurrentTab. Edits arrive through setModified or
 * updateField: the first one opens a transaction over the selected list, and updateDb later sends
 * every pending value in one updateEntities call and ends or cancels that transaction. Most
 * toolbar and popup commands reach actionPerformed; the structural actions among them flush edits
 * first, then run their own transaction.
 */
package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.client.Printable;
import com.zalmelin.client.Searchable;
import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.fields.StringField;
import com.zalmelin.filters.DFilter;
import com.zalmelin.gui.popup.ApiActionLister;
import com.zalmelin.gui.popup.ApiActionManager;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.gui.popup.PartialMenuManager;
import com.zalmelin.gui.popup.PopupSelection;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.DropListener;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.panel.filters.PanelFiltersManager;
import com.zalmelin.print.HtmlExport;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.thread.Semaphore;
import com.zalmelin.tree.ModelTree;
import com.zalmelin.tree.Node;
import com.zalmelin.tree.NodeEntity;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;
import com.zalmelin.widgets.Test;
import com.zalmelin.widgets.TreeFocusManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.jdom.Element;

public final class PanelResource extends PanelCommon implements ChangeListener, TreeSelectionListener, DoubleClickListener,
		DropListener, PanelLinked, HasFilter, ApiActionLister, Searchable, Printable, TreeFocusManager {
	private static final long serialVersionUID = 520L;
	private static final Category LOG = Category.getInstance(PanelResource.class.getName());

	/**
	 * Fallback category list returned by getCategoryIds when the tree has no selected categories
	 * or reading them fails.
	 */
	public static final int[] DEFAULT_CATEGORY = { 1 };
	// Content fields
	private ListEntityInfo selection;
	/**
	 * Proxy answer for the current leaf selection; it is set to null by updateFields when no
	 * leaves are selected, and popupTree then shows no menu.
	 */
	private SelectionEntities infoSelection;
	/**
	 * Leaf oids chosen by the last updateFields run, and the rows updateField, updateRights and
	 * updateOwner write display values into. Before the first updateFields call it is still null.
	 */
	private int[] selectedOids;
	/**
	 * Maps a tab id to the category ids last shown on that tab, so redrawTab can tell whether the
	 * tab's sub-panels must be rebuilt.
	 */
	private MyHashTable oldSelectedCategoriesByTab = new MyHashTable();

	/**
	 * Held by updateFields (via updateControls) and by updateDb; stateChanged checks it so tab
	 * events during those runs are ignored.
	 */
	private final Semaphore semaphore = new Semaphore();
	/**
	 * Fields edited since the last flush. While it is non-empty, the transaction opened by
	 * setModified is still open and waiting for updateDb to end or cancel it.
	 */
	private final Set<Field> modifiedFields = new HashSet<Field>();

	/**
	 * Colour picked by updateColor; updateDb reads it when Field.COLOR is pending, because no
	 * registered component carries that value.
	 */
	private Color changedColor;

	/**
	 * Field to editing component, filled by registerField; updateDb reads a pending field's value
	 * from here before trying the sub-panel getters.
	 */
	private final Map allTextFields = new HashMap();

	// Others
	private JTreeTable treeTable;
	private JTree tree;
	private JButton buttonCreate;
	private JButton buttonDelete;
	private JButton buttonCopy;
	private JButton buttonGroup;
	private JButton buttonExpert;
	private JSplitPane mainSplit;
	private DynamicTab dynamicTab;
	/**
	 * Set only by loadToolbarButtonConfiguration from the toolbar XML; updateFields ANDs them with
	 * the access checks before enabling each button.
	 */
	private boolean enableCreate, enableGroup, enableDuplicate, enableDelete;

	public PanelResource() {
		initialize();
	}

	/**
	 * Shows the wait cursor for the whole command and restores it in finally, even when the action
	 * throws. Any command not matched here is treated as a custom API action, after pending edits
	 * are flushed.
	 */
	public final void actionPerformed(ActionEvent e) {
		try {
			showWaitCursor();
			final String action = e.getActionCommand();
			if ("ACTION_SHOW_COURSE" == action) {
				showWindow("PANEL_COURSES", getSelection());
			} else if ("ACTION_SHOW_TIMETABLE" == action) {
				showWindow("PANEL_ET", getSelection());
			} else if ("ACTION_DELETE_ENTITY" == action) {
				delete();
			} else if ("ACTION_COPY_ENTITY" == action) {
				copy();
			} else if ("ACTION_CREATE_ENTITY" == action) {
				create(false);
			} else if ("ACTION_CREATE_ENTITY_GROUP" == action) {
				create(true);
			} else if ("ACTION_SEARCH" == action) {
				showConfigurationsPanel(getSearchType());
			} else if ("ACTION_EDIT_COLUMNS" == action) {
				setExpertMode();
			} else if ("ACTION_CREATE_COURSE" == action) {
				createCourse();
			} else if ("ACTION_EDIT_RIGHTS" == action) {
				updateRights();
			} else if ("ACTION_EDIT_OWNER" == action) {
				updateOwner();
			} else if ("ACTION_UNSCHEDULE_ENTITIES" == action) {
				unschedule();
			} else if ("ACTION_PRINT" == action) {
				print();
			} else if ("ACTION_COLLAPSE_COURSEFOLDERS" == action) {
				collapseExpand(true);
			} else if ("ACTION_EXPAND_COURSEFOLDERS" == action) {
				collapseExpand(false);
			} else if ("ACTION_ADD_TO_PARTIAL_CALCULATION" == action) {
				new PartialMenuManager(this, getSelection()).addToPartialEngine(false, false);
			} else if ("ACTION_REPLACE_PARTIAL_CALCULATION" == action) {
				new PartialMenuManager(this, getSelection()).addToPartialEngine(true, false);
			} else if ("ACTION_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH" == action) {
				new PartialMenuManager(this, getSelection()).addToPartialEngine(false, true);
			} else if ("ACTION_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH" == action) {
				new PartialMenuManager(this, getSelection()).addToPartialEngine(true, true);
			} else if ("ACTION_REPLACE_BOOKMARKS" == action) {
				replaceBookmarks(getSelection());
			} else if ("ACTION_ADD_BOOKMARKS" == action) {
				addBookmarks(getSelection());
			} else if ("ACTION_REMOVE_BOOKMARKS" == action) {
				removeBookmarks(getSelection());
			} else {
				updateDb();
				new ApiActionManager().executeCustomAction(this, action, e.getSource(), "");
			}
		} catch (Throwable ex) {
			handleException(ex);
		} finally {
			showDefaultCursor();
		}
	}

	/**
	 * Becoming visible scrolls to the first selected row, refreshes the model without a full
	 * reload and re-derives controls. Becoming hidden commits any open constraint cell edit before
	 * flushing pending fields, so the edit is part of the flush.
	 */
	protected final void activate(boolean visible) throws RemoteException {
		if (visible) {
			getTreeTable().showFirstSelected();
			updateView(false);
			autoSelect();
			updateControls();
		} else {
			stopCellEditing(false);
			updateDb();
		}
	}

	/**
	 * The permission flags must be loaded before the tab chain is set, because updateFields later
	 * reads them to enable these buttons.
	 */
	private void buildTabChain() throws RemoteException {
		final List list = new ArrayList();
		list.add(getButtonCreate());
		list.add(getButtonGroup());
		list.add(getButtonCopy());
		list.add(getButtonDelete());
		loadToolbarButtonConfiguration();
		setTabChain(list);
	}

	/**
	 * Each action element must carry an enable attribute. A value other than "true" or "false" is
	 * a comma-separated permission list, and the action is enabled once any known permission is
	 * granted. For example, "A, B" with only B granted gives true. Commands other than the four
	 * matched below are ignored.
	 */
	private void loadToolbarButtonConfiguration() throws RemoteException {
		final List list = ConfigManager.getInstance().readXmlFile("ToolbarResource").getChildren("action");
		for (Iterator i = list.iterator(); i.hasNext();) {
			final Element element = (Element) i.next();
			final String command = element.getAttributeValue("command");
			element.getAttributeValue("label");
			element.getAttributeValue("tooltip");
			String enable = element.getAttributeValue("enable");
			boolean isEnabled = false;
			if (enable.equals("true") || enable.equals("false")) {
				isEnabled = Boolean.parseBoolean(enable);
			} else {
				final StringTokenizer tokenizer = new StringTokenizer(enable, ",");
				while (tokenizer.hasMoreTokens()) {
					final Permission permission = Permission.get(tokenizer.nextToken().trim());
					if (null != permission && getProject().hasAccess(getId(), permission)) {
						isEnabled = true;
						break;
					}
				}
			}
			if (command.equals("ADD_LEAF")) {
				enableCreate = isEnabled;
			} else if (command.equals("ADD_FOLDER")) {
				enableGroup = isEnabled;
			} else if (command.equals("DUPLICATE")) {
				enableDuplicate = isEnabled;
			} else if (command.equals("ACTION_DELETE_ENTITY")) {
				enableDelete = isEnabled;
			}
		}
	}

	public boolean isButtonCreateEnabled() {
		return enableCreate;
	}

	public boolean isButtonGroupEnabled() {
		return enableGroup;
	}

	public boolean isButtonDuplicateEnabled() {
		return enableDuplicate;
	}

	public boolean isButtonDeleteEnabled() {
		return enableDelete;
	}

	public final void changedUpdate(DocumentEvent e) {}

	public final void clearSelection() {
		getTreeTable().clearSelection();
	}

	/**
	 * Cancelling the dialog leaves the data untouched. A failed copy is rolled back and reported,
	 * and result stays null, so the view is refreshed and the controls re-derived rather than
	 * selecting anything. On success the new copies are selected and trigger 7 is sent for the
	 * selection.
	 */
	private void copy() throws RemoteException {
		updateDb();
		final PanelCopyEntity panel = new PanelCopyEntity();
		if (!panel.showFixedDialog(this, get("window.CopyParticipant"))) { return; }
		List result = null;
		TransactionManager.getInstance().beginTransaction(getSelection().getList());
		try {
			result = getSelection().getList().copyEntities(panel.getCopyFlags());
			TransactionManager.getInstance().endTransaction();
		} catch (Throwable e) {
			TransactionManager.getInstance().cancelTransaction();
			doError(e);
		}
		updateView(true);
		if ((null == result) || result.isEmpty()) {
			updateControls();
		} else {
			getModel().select(result);
			TriggerAction.triggerAction(getProxy(), (byte) 7, true, getSelection().getListLockable());
		}
	}

	public final void create() throws RemoteException {
		create(false);
	}

	/**
	 * Creates one resource under each selected node, using that node's type and entity, in a
	 * single transaction. Any failure rolls back every creation and counts one error, which blocks
	 * the later selection step. If the created entities are not visible in the refreshed model,
	 * select returns false and the user is warned instead.
	 */
	private void create(boolean group) throws RemoteException {
		updateDb();
		int errors = 0;
		final List selection = new ArrayList();
		TransactionManager.getInstance().beginTransaction();
		try {
			for (Iterator i = getModel().getSelectedNodes().iterator(); i.hasNext();) {
				final Node node = (Node) i.next();
				selection.add(getProxy().createResource(node.getType(), node.getEntity(), group));
			}
			TransactionManager.getInstance().endTransaction();
		} catch (Throwable e) {
			TransactionManager.getInstance().cancelTransaction();
			++errors;
			doError(e);
		}
		// when created a new entity, the current filters of this type should be released
		final DFilter[][] globalFilters = FiltersManager.getInstance().getSelectedDFilters(getFilterType());
		// A non-null filter array means a global filter of this panel's filter type is active, and
		// it could hide what was just created.
		if (null != globalFilters) {
			showWarning(get("MsgResourceFiltered"), null);
			clearGlobalResourcesFilterSelection(globalFilters);
		}
		updateView(true);
		if ((0 == errors) && !selection.isEmpty()) {
			if (!getModel().select(selection)) {
				showWarning(get("MsgResourceNotShown"), null);
			} else {
				setFocus(getPanelData().getDefaultField());
				getTreeTable().showLastSelected();
			}
		}
	}

	/**
	 * The course is created and associated with the selected list in one transaction. After a
	 * rollback, course may still hold the created object, since it is assigned before associateTo
	 * runs.
	 */
	private void createCourse() throws RemoteException {
		updateDb();
		Course course = null;
		TransactionManager.getInstance().beginTransaction(getSelection().getList());
		try {
			course = getProxy().createActivity();
			getSelection().getList().associateTo(course);
			TransactionManager.getInstance().endTransaction();
		} catch (Throwable e) {
			TransactionManager.getInstance().cancelTransaction();
			doError(e);
		}
		if (null != course) {
			showWindow("PANEL_COURSES", course, 2);
		}
	}

	/**
	 * Each type in types indexes askIndexes directly, so only types 0 to 8 are valid. An option
	 * value of 0 or 1 asks for confirmation; for example, a teacher (type 2) set to 1 makes the
	 * whole deletion ask. Values 2 and 3 skip the question for that type.
	 */
	private boolean isAskDelete(final int[] types) {
		final int[] askIndexes = new int[9];
		askIndexes[1] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_STUDENT);
		askIndexes[2] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_TEACHER);
		askIndexes[3] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CLASSROOM);
		askIndexes[4] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_RESOURCE);
		askIndexes[5] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CATEGORY5);
		askIndexes[6] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CATEGORY6);
		askIndexes[7] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CATEGORY7);
		askIndexes[8] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CATEGORY8);
		for (int i = 0; i < types.length; i++) {
			final int pr = types[i];
			final int j = askIndexes[pr];
			if (0 == j || 1 == j) { return true; }
		}
		return false;
	}

	/**
	 * Reads the same per-type options as isAskDelete. A value of 1 or 3 means linked activities
	 * are deleted too. So 1 asks and deletes activities, 3 deletes them silently, 2 deletes
	 * neither silently, and 0 asks but keeps activities.
	 */
	private boolean isDeleteActivities(final int[] types) {
		final int[] delIndexes = new int[9];
		delIndexes[1] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_STUDENT);
		delIndexes[2] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_TEACHER);
		delIndexes[3] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CLASSROOM);
		delIndexes[4] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_RESOURCE);
		delIndexes[5] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CATEGORY5);
		delIndexes[6] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CATEGORY6);
		delIndexes[7] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CATEGORY7);
		delIndexes[8] = ClientProperties.getInstance().getInt(
				ClientProperty.OPTION_DELETE_PARTICIPANT_CATEGORY8);
		for (int i = 0; i < types.length; i++) {
			final int pr = types[i];
			final int j = delIndexes[pr];
			if (1 == j || 3 == j) { return true; }
		}
		return false;
	}

	/**
	 * Does nothing when the delete button is disabled or nothing is selected. When both questions
	 * apply, the three-label prompt lets a reply of 0 delete resources with activities and 1
	 * delete resources only; any other reply cancels. After a failure the whole panel is reloaded
	 * through update, instead of the lighter view refresh.
	 */
	public final void delete() throws RemoteException {
		updateDb();
		if (!getButtonDelete().isEnabled()) { return; }
		if ((null == getSelection()) || (0 == getSelection().size())) { return; }
		final int[] types = getSelection().getList().getTypes();
		final boolean askDelete = isAskDelete(types);
		boolean deleteActivity = isDeleteActivities(types);
		boolean ok = false;
		if (askDelete && deleteActivity) {
			final String[] lib = { get("MsgYes"), get("MsgNo"), get("MsgCancel") };
			final String tr = get("MsgDeleting");
			final int reponse = ask(3, get("MsgDeleteResourcesAndActivities"), tr, lib);
			if (1 == reponse) {
				ok = true;
				deleteActivity = false;
			} else if (0 == reponse) {
				ok = true;
			}
		} else if (askDelete) {
			final String[] lib = { get("MsgOk"), get("MsgCancel") };
			final String tr = get("MsgDeleting");
			if (0 == ask(3, get("MsgDeleteResources"), tr, lib)) {
				ok = true;
			}
		} else {
			ok = true;
		}
		if (ok) {
			int errors = 0;
			TransactionManager.getInstance().beginTransaction(getSelection().getList());
			try {
				getSelection().getList().deleteEntities(deleteActivity);
				// The lockable ids are stored before the transaction ends, so trigger 9 carries a
				// hash of what was deleted.
				long hash = getSelection().getListLockable().storeIds();
				TransactionManager.getInstance().endTransaction();
				TriggerAction.triggerAction(getProxy(), (byte) 9, true, hash);
			} catch (Throwable e) {
				TransactionManager.getInstance().cancelTransaction();
				++errors;
				doError(e);
			}
			if (errors > 0) {
				update();
			} else {
				updateView(true);
				updateControls();
			}
		}
	}

	/**
	 * Only the non-select drop path resolves a target; with select true the path stays null and
	 * the method returns after flushing edits. Dropping on a non-group entity node reparents onto
	 * that node's parent instead, while the type still comes from the node under the pointer.
	 */
	public final void doDrop(int x, int y, boolean select) {
		try {
			int errors = 0;
			updateDb();
			TreePath path = null;
			if (!select) {
				path = getTree().getClosestPathForLocation(x, y);
			}
			if (null == path) { return; }
			Node nodeTarget = (Node) path.getLastPathComponent();
			final int type = nodeTarget.getType();
			Entity target = nodeTarget.getEntity();
			if (nodeTarget instanceof NodeEntity &&  (!((NodeEntity) nodeTarget).getNode().isAGroup())) {
        target = ((Node) nodeTarget.getParent()).getEntity();
      }
			if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_MOVE_RESOURCES)
					|| ask(3, get("MsgSureMoveResources"), get("TitleSureMoveResources"))) {
				boolean isChanged = false;
				TransactionManager.getInstance().beginTransaction();
				try {
					for (Iterator i = getModel().getSelectedNodes().iterator(); i.hasNext();) {
						final Node node = (Node) i.next();
						final Entity entity = node.getEntity();
						if (null == entity) {
							continue;
						}
						// Skips a dragged entity that is the target itself or one of its
						// ancestors, which would otherwise create a cycle. If every entity is
						// skipped, no father changes and the user gets MsgDropNotDone.
						if ((entity != target) && !entity.isFatherOf(target)) {
							isChanged = true;
							entity.setFather(getId(), target, type);
						}
					}
					TransactionManager.getInstance().endTransaction();
					TriggerAction.triggerAction(getProxy(), (byte) 10, true, getSelection().getListLockable());
				} catch (Throwable e) {
					TransactionManager.getInstance().cancelTransaction();
					++errors;
					doError(e);
				}
				if (errors > 0) {
					update();
				} else {
					updateView(true);
					updateControls();
					if (!isChanged) {
						showWarning(get("MsgDropNotDone"), null);
					}
				}
			}
		} catch (Throwable e) {
			handleException(e);
		}
	}

	/**
	 * Clearing the pending set first means a later updateDb will not resend edits whose
	 * transaction has just been abandoned.
	 */
	public void doError(Exception e) {
		modifiedFields.clear();
		super.doError(e);
	}

	/**
	 * Only double clicks on the table open the courses window; other component sources are
	 * ignored.
	 */
	public final void doubleClick(javax.swing.JComponent source) {
		if (!(source instanceof javax.swing.JTable)) { return; }
		try {
			showWaitCursor();
			showWindow("PANEL_COURSES", getSelection());
		} catch (Exception e) {
			handleException(e);
		} finally {
			showDefaultCursor();
		}
	}

	/**
	 * Reloads the model completely and re-derives controls. Errors are only logged, because this
	 * runs as a callback with no caller to report to.
	 */
	public final void fullUpdate() {
		try {
			getModel().update(true);
			updateControls();
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	private JButton getButtonCopy() {
		if (null == buttonCopy) {
			buttonCopy = new ButtonFixed();
			buttonCopy.setActionCommand("ACTION_COPY_ENTITY");
			setIcon(buttonCopy, "duplicate.gif");
			setTip(buttonCopy, "CopyEntity");
		}
		return buttonCopy;
	}

	private JButton getButtonCreate() {
		if (null == buttonCreate) {
			buttonCreate = new ButtonFixed();
			buttonCreate.setActionCommand("ACTION_CREATE_ENTITY");
			setIcon(buttonCreate, "leaf.gif");
			setTip(buttonCreate, "CreateEntity");
		}
		return buttonCreate;
	}

	private JButton getButtonDelete() {
		if (null == buttonDelete) {
			buttonDelete = new ButtonFixed();
			buttonDelete.setActionCommand("ACTION_DELETE_ENTITY");
			setIcon(buttonDelete, "delete.gif");
			setTip(buttonDelete, "DeleteEntity");
		}
		return buttonDelete;
	}

	private JButton getButtonExpert() {
		if (null == buttonExpert) {
			buttonExpert = new javax.swing.JButton();
			buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
			buttonExpert.setBorderPainted(false);
			setTip(buttonExpert, "Expert");
			setIcon(buttonExpert, "columns.gif");
		}
		return buttonExpert;
	}

	private JButton getButtonGroup() {
		if (null == buttonGroup) {
			buttonGroup = new ButtonFixed();
			buttonGroup.setActionCommand("ACTION_CREATE_ENTITY_GROUP");
			setIcon(buttonGroup, "group.gif");
			setTip(buttonGroup, "CreateEntityGroup");
		}
		return buttonGroup;
	}

	public SelectionEntities getInfoSelection() {
		return infoSelection;
	}

	/**
	 * The tree's model is always the ModelTree built in getTreeTable, so the cast holds once the
	 * tree exists.
	 */
	private ModelTree getModel() {
		return (ModelTree) getTree().getModel();
	}

	private Box getPanelButtons() {
		final Box box = Box.createHorizontalBox();
		box.add(getButtonCreate());
		box.add(Box.createHorizontalStrut(2));
		box.add(getButtonGroup());
		box.add(Box.createHorizontalStrut(2));
		box.add(getButtonCopy());
		box.add(Box.createHorizontalStrut(2));
		box.add(getButtonDelete());
		box.add(Box.createHorizontalGlue());
		return box;
	}

	private JPanel getPanelLeft() {
		final JPanel left = new JPanel();
		left.setLayout(new BorderLayout(5, 5));
		left.setBorder(new EmptyBorder(12, 12, 11, 5));
		left.setPreferredSize(new Dimension(285, 0));
		left.add(getPanelButtons(), BorderLayout.NORTH);
		left.add(getTreeTable().getScroll(), BorderLayout.CENTER);
		return left;
	}

	/**
	 * Replaced on every updateFields run. When no leaves are selected it becomes an empty
	 * ListEntityInfo rather than null, so size and isEmpty checks work; before the first run it is
	 * still null.
	 */
	public ListEntityInfo getSelection() {
		return selection;
	}

	private final JSplitPane getSplit() {
		if (null == mainSplit) {
			mainSplit = GuiUtil.getNewHorizontalSplit(getPanelLeft(), getTab(), "PanelResource", -1, 0.7);
		}
		return mainSplit;
	}

	/**
	 * An empty selection, or any failure while reading it, yields DEFAULT_CATEGORY, so callers
	 * never get null or an empty array.
	 */
	public int[] getCategoryIds() {
		try {
			final int[] filters = getModel().getSelectedCategories();
			return (0 == filters.length) ? DEFAULT_CATEGORY : filters;
		} catch (Throwable t) {
			return DEFAULT_CATEGORY;
		}
	}

	/**
	 * Binds the model to the tree exactly once, on first access; later calls return the cached
	 * tree.
	 */
	public final JTree getTree() {
		if (null == tree) {
			tree = getTreeTable().getTree();
			getModel().setTree(tree);
		}
		return tree;
	}

	/**
	 * Lazily builds the model over all categories with folder type 7, then links the model and
	 * table in both directions. The column-editor button goes in the scroll pane's upper-right
	 * corner, which is why the vertical scrollbar is always shown. Column widths come from the
	 * COLUMNS_RESOURCES property.
	 */
	private JTreeTable getTreeTable() {
		if (treeTable == null) {
			final ModelTree model = new ModelTree(null, getProject(), false, CategoriesManager.getInstance().getAllCategories(),
					"");
			model.setFolderType(7);
			treeTable = new JTreeTable(model);
			model.setList(treeTable);
			treeTable.getScroll().setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, getButtonExpert());
			treeTable.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			model.showColumns(new FieldsManager().getFieldWidths(ClientProperty.COLUMNS_RESOURCES));
			treeTable.enableDoubleClick(this);
			treeTable.enableDragAndDrop(this);
			treeTable.enableColumnSorter();
		}
		return treeTable;
	}

	/**
	 * The split pane must exist before buildTabChain and makeConnections, because they reuse the
	 * lazily built buttons, tree and tabs. Any exception is routed to handleException, which can
	 * leave the panel partly built.
	 */
	private void initialize() {
		try {
			LOG.debug("Loading the entities panel...");
			setLayout(new BorderLayout());
			setPreferredSize(new Dimension(790, 550));
			setMinimumSize(new Dimension(790, 550));
			add(getSplit(), BorderLayout.CENTER);
			buildTabChain();
			makeConnections();
			LOG.debug("Completed");
		} catch (Exception e) {
			handleException(e);
		}
	}

	public static void main(String args[]) {
		Test.showTestFrame(new PanelResource());
	}

	private void makeConnections() {
		getButtonCreate().addActionListener(this);
		getButtonDelete().addActionListener(this);
		getButtonCopy().addActionListener(this);
		getButtonGroup().addActionListener(this);
		getButtonExpert().addActionListener(this);
		getTab().addChangeListener(this);
		getTree().getSelectionModel().addTreeSelectionListener(this);
	}

	public final void popupActivated(javax.swing.JComponent source, Point point) {
		if (!(source instanceof javax.swing.JTable)) { return; }
		try {
			popupTree(point);
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Needs infoSelection, so no menu appears until updateFields has found at least one selected
	 * leaf.
	 */
	private void popupTree(Point point) {
		if (null == infoSelection) { return; }
		final PopupSelection popupSelection = new PopupSelection(getProject(), getId(), getSelection());
		final MyPopup myPopup = new MyPopup(this, this);
		myPopup.parse("PopupResource", popupSelection);
		myPopup.show(getTreeTable(), point.x, point.y);
	}

	/**
	 * Accepts a List, a single Entity or a ListEntityInfo; any other object is silently ignored.
	 * An active filter condition forces a full reload first, so the entities can be found in the
	 * model. A panelType of -1 keeps the current tab.
	 */
	public final void select(Object object, int panelType) throws RemoteException {
		List toSelect = null;
		if (object instanceof List) {
			toSelect = (List) object;
		} else if (object instanceof Entity) {
			toSelect = new ArrayList(1);
			toSelect.add(object);
		} else if (object instanceof ListEntityInfo) {
			toSelect = ((ListEntityInfo) object).getSelection();
		}
		if (null != toSelect) {
			if (null != getModel().getCondition()) {
				updateView(true);
			}
			if (-1 != panelType) {
				getDynamicTab().selectTab(panelType);
			}
			getModel().select(toSelect);
		}
	}

	private final void setExpertMode() throws RemoteException, SQLException {
		updateDb();
		final Field[] resourceFields = new FieldsManager().getResourceFields();
		PanelColumns.setExpertMode(this, getModel(), resourceFields, ClientProperty.COLUMNS_RESOURCES);
	}

	/**
	 * The first edit opens a transaction over the selected list. If that fails or is refused, the
	 * panel reloads and the edit is rejected with false, so callers must not apply the value.
	 * Later edits only add to the pending set, and duplicates collapse in the set.
	 */
	public final boolean setModified(Field field) {
		if (modifiedFields.isEmpty()) {
			try {
				if (!TransactionManager.getInstance().beginTransaction(getSelection().getList())) {
					update();
					return false;
				}
			} catch (Exception e) {
				update();
				doError(e);
				return false;
			}
		}
		modifiedFields.add(field);
		return true;
	}

	/**
	 * The argument is only tested for null; the filters panel is cleared as a whole, not per
	 * filter.
	 */
	private void clearGlobalResourcesFilterSelection(final DFilter[][] resourcesFilterSelection) throws RemoteException {
		if (null != resourcesFilterSelection) {
			((PanelFiltersManager) getWindowManager().getWindow("PANEL_FILTERS_MANAGER").getContent()).clearResourcesFilter();
		}
	}

	public final void stateChanged(javax.swing.event.ChangeEvent e) {
		try {
			showWaitCursor();
			java.lang.Object eSource = e.getSource();
			// Tab changes that arrive while updateFields holds the semaphore are skipped, so a tab
			// switch made during a refresh does not start a nested refresh.
			if ((getTab() == eSource) && !semaphore.isLocked()) {
				stopCellEditing(false);
				updateControls();
			}
		} catch (Exception ex) {
			handleException(ex);
		} finally {
			showDefaultCursor();
		}
	}

	private void stopCellEditing(boolean cancel) {
		if (null != getPanelConstraint()) {
			getPanelConstraint().stopCellEditing(cancel);
		}
	}

	/**
	 * Uses the first selected path. Ordinary nodes start from their current colour; other nodes
	 * start from white. A null result from getColor leaves both the colour and the pending set
	 * untouched.
	 */
	public void updateColor() {
		Object selection = getTree().getSelectionPaths()[0].getLastPathComponent();
		Color couleur;
		if (selection instanceof NodeEntity) {
			couleur = getColor((Color) getModel().getField(Field.COLOR, (NodeEntity) selection));
		} else {
      couleur = getColor(Color.white);
    }
		if (null != couleur) {
			changedColor = couleur;
			updateField(Field.COLOR, changedColor);
		}
	}

	/**
	 * Pending edits are flushed before the selection is re-read, so the new selection info
	 * reflects them. If the semaphore is already held, the field refresh is skipped rather than
	 * nested.
	 */
	public final void updateControls() throws RemoteException {
		updateDb();
		if (getModel().refreshCache()) {
			getTreeTable().refresh();
		}
		if (semaphore.p()) {
			try {
				updateFields();
			} finally {
				semaphore.v();
			}
		}
	}

	/**
	 * Re-shows the tabs for the current categories while keeping the previous tab id selected. The
	 * tab actually selected afterwards decides which sub-panel is fed the selection. When reset is
	 * true, that sub-panel rebuilds its sub-panels and UI first.
	 */
	private void updateCurrentTab(final boolean reset) throws RemoteException {
		final int panelType = getDynamicTab().getSelectedTabId();
		getDynamicTab().showTabs(getCategoryIds());
		getDynamicTab().selectTab(panelType);
		final int id = getDynamicTab().getSelectedTabId();
		final boolean isSelectionNotEmpty = 0 != getSelection().size();
		switch (id) {
			case 4:
				if (reset) {
					getPanelCounters().updateSubPanels();
					getPanelCounters().updateUI();
				}
				getPanelCounters().select(getSelection(), getInfoSelection());
				break;
			case 2:
				if (reset) {
					getPanelConstraint().updateSubPanels();
					getPanelConstraint().updateUI();
				}
				getPanelConstraint().select(getSelection(), getInfoSelection());
				break;
			case 1:
				if (reset) {
					getPanelData().updateSubPanels();
					getPanelData().updateUI();
				}
				getPanelData().select(getSelection(), getInfoSelection());
				break;
			case 128:
				if (reset) {
					getPanelMoreData().updateSubPanels();
					getPanelMoreData().updateUI();
				}
				getPanelMoreData().select(getSelection(), getInfoSelection());
				break;
			case 1024:
				if (reset) {
					getPanelLogs().updateSubPanels();
					getPanelLogs().updateUI();
				}
				getPanelLogs().selectMulti(getSelection());
				getPanelLogs().setEnabled(isSelectionNotEmpty && getInfoSelection().isWideAccess());
				break;
			case 16:
				if (reset) {
					getPanelLunch().updateSubPanels();
					getPanelLunch().updateUI();
				}
				getPanelLunch().updateFields(getSelection(), null, new int[0]);
				break;
			case 32:
				if (reset) {
					getPanelSecurity().updateSubPanels();
					getPanelSecurity().updateUI();
				}
				getPanelSecurity().selectMulti(getSelection());
				getPanelSecurity().setEnabled(isSelectionNotEmpty && getInfoSelection().isWideAccess());
				break;
			case 256:
				if (reset) {
					getPanelSetMembers().updateSubPanels();
					getPanelSetMembers().updateUI();
				}
				getPanelSetMembers().select(getSelection(), getInfoSelection());
				break;
			case 512:
				if (reset) {
					getPanelSetMemberships().updateSubPanels();
					getPanelSetMemberships().updateUI();
				}
				getPanelSetMemberships().select(getSelection(), getInfoSelection());
				break;
			case 2048:
				if (reset) {
					getPanelResourceSites().updateSubPanels();
					getPanelResourceSites().updateUI();
				}
				getPanelResourceSites().select(getSelection(), getInfoSelection());
				break;
			case 8:
				if (reset) {
					getPanelTF().updateSubPanels();
					getPanelTF().updateUI();
				}
				// Pass the negated negative oids of the selection to PanelTF
				final IntArray indexes = new IntArray();
				for (int i = 0; i < selectedOids.length; i++) {
					if (0 > selectedOids[i]) {
            indexes.add(-selectedOids[i]);
          }
				}
				getPanelTF().updateFields(getSelection(), indexes.getValues(), new int[0]);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true only when the flush completed, even if no modification was built. The pending
	 * set is copied and cleared before anything is sent, so edits made while the flush runs start
	 * a new batch. A conflict refusal cancels the transaction and refreshes the cache; an
	 * exception also cancels, reports and refreshes, and then reloads the panel through update.
	 */
	public final boolean updateDb() {
		if (modifiedFields.isEmpty()) { return false; }
		final Set pending = new HashSet(modifiedFields);
		modifiedFields.clear();
		int errors = 0;
		if (semaphore.p()) {
			try {
				boolean modified = false;
				boolean shouldSendTrigger = false;
				final List modifs = new ArrayList();
				for (final Iterator i = pending.iterator(); i.hasNext();) {
					final Field field = (Field) i.next();
					final javax.swing.JComponent component = (javax.swing.JComponent) allTextFields.get(field);
					// A registered component wins: its current value is read directly by widget
					// kind, and the sub-panel getters below are skipped for that field.
					if (null != component) {
						if (component instanceof IntegerTextField) {
							modifs.add(new FieldModification(field, ((IntegerTextField) component).getIntegerValue()));
						} else if (component instanceof JTextComponent) {
							modifs.add(new FieldModification(field, ((JTextComponent) component).getText()));
						} else if (component instanceof JCheckBox) {
							modifs.add(new FieldModification(field, ((JCheckBox) component).isSelected()));
						} else {
							LOG.debug("Unknown component type : " + component.getClass().getName());
						}
						continue;
					} else {
						if (Field.COLOR.equals(field)) {
							modifs.add(new FieldModification(field, changedColor));
						} else if (Field.COUNTER_DAY.equals(field)) {
							modifs.add(new FieldModification(field, getPanelCounters().getMaxPerDay()));
						} else if (Field.COUNTER_WEEK.equals(field)) {
							modifs.add(new FieldModification(field, getPanelCounters().getMaxPerWeek()));
						} else if (Field.COUNTER_MONTH.equals(field)) {
							modifs.add(new FieldModification(field, getPanelCounters().getMaxPerMonth()));
						} else if (Field.COUNTER_YEAR.equals(field)) {
							modifs.add(new FieldModification(field, getPanelCounters().getMaxPerYear()));
						} else if (Field.COUNTERMOVING_DAY.equals(field)) {
							modifs.add(new FieldModification(field, getPanelCountersMoving().getMaxPerDay()));
						} else if (Field.COUNTERMOVING_WEEK.equals(field)) {
							modifs.add(new FieldModification(field, getPanelCountersMoving().getMaxPerWeek()));
						} else if (Field.COUNTERMOVING_MONTH.equals(field)) {
							modifs.add(new FieldModification(field, getPanelCountersMoving().getMaxPerMonth()));
						} else if (Field.COUNTERMOVING_YEAR.equals(field)) {
							modifs.add(new FieldModification(field, getPanelCountersMoving().getMaxPerYear()));
						} else if (Field.DISTRIBUTION.equals(field)) {
							modifs.add(new FieldModification(field, (byte) getPanelCounters().getSliderDistribution().getValue()));
						} else if (Field.QUALITY.equals(field)) {
							modifs.add(new FieldModification(field, (byte) getPanelCounters().getSliderQuality().getValue()));
						} else if (Field.PROFILE.equals(field)) {
							modifs.add(new FieldModification(field, getPanelSecurity().getProfile()));
						} else if (Field.OWNER.equals(field)) {
							modifs.add(new FieldModification(field, getPanelSecurity().getOwnerId()));
						} else if (Field.TF.equals(field)) {
							modifs.add(new FieldModification(field, getPanelTF().getValues()));
							shouldSendTrigger = true;
						} else if (Field.LT.equals(field)) {
							modifs.add(new FieldModification(field, getPanelLunch().getValues()));
						} else if (Field.SCHEDULE_SETMEMBERS.equals(field)) {
							modifs.add(new FieldModification(field, getPanelSetMembers().getScheduleMembers()));
						}
					}
				}
				if (!modifs.isEmpty()) {
					final FieldModification[] mod = new FieldModification[modifs.size()];
					modifs.toArray(mod);
					// The server's conflict result is shown to the user. If showConflicts returns
					// false, the transaction is abandoned and nothing is kept.
					if (!showConflicts(selection.getList().updateEntities(mod), true)) {
						TransactionManager.getInstance().cancelTransaction();
						getModel().refreshCache();
						return false;
					}
					modified = true;
				}
				TransactionManager.getInstance().endTransaction();
				if (modified) {
					if (shouldSendTrigger) {
						TriggerAction.triggerAction(getProxy(), (byte) 33, true,
								selection.getListLockable());
					} else {
						TriggerAction.triggerAction(getProxy(), (byte) 10, true, selection.getListLockable());
					}
				}
				return true;
			} catch (Throwable e) {
				try {
					TransactionManager.getInstance().cancelTransaction();
					++errors;
					doError(e);
					getModel().refreshCache();
					getTreeTable().refresh();
				} catch (Throwable t) {
					doError(e);
				}
			} finally {
				semaphore.v();
			}
		} else {
      return false;
    }
		if (errors > 0) {
			update();
		}
		return false;
	}

	/**
	 * Returns false when setModified refuses, and then nothing is displayed. When the field has a
	 * visible column, the value is written into each selected row so the table shows it before the
	 * flush.
	 */
	public final boolean updateField(Field field, Object value) {
		if (setModified(field)) {
			if (getModel().isDisplay(field)) {
				for (int i = 0; i < selectedOids.length; i++) {
					getModel().setField(field, value, selectedOids[i]);
				}
				getTreeTable().repaint();
			}
			return true;
		}
		return false;
	}

	/**
	 * updateControls flushes through updateDb, so the value is stored at once rather than waiting
	 * for the next flush.
	 */
	public final void updateImmediately(Field field, Object value) throws RemoteException {
		if (updateField(field, value)) {
			updateControls();
		}
	}

	/**
	 * The selected tab id picks what to fetch. Tabs 2, 4, 16, 256 and 2048 include hidden leaves;
	 * tabs 8 and 32 use the three-argument leaf query, and 32 also asks for wide security data. A
	 * second query with activities always included drives the access flags, and any negative oid
	 * in it marks the selection as not purely resources.
	 */
	private final void updateFields() throws RemoteException {
		final int panelType = getDynamicTab().getSelectedTabId();
		final boolean keepHidden = (2 == panelType) || (4 == panelType)
				|| (16 == panelType) || (256 == panelType) || (2048 == panelType);
		final boolean withConstraint = (2 == panelType);
		final boolean wideSite = (2048 == panelType);
		final boolean wideMovSite = (2048 == panelType);
		final boolean wideCounter = (4 == panelType);
		final boolean scheduleMembers = (256 == panelType);
		final boolean scheduleMemberships = (512 == panelType);
		boolean wideSecurity = false;
		if (8 == panelType) {
			selectedOids = getModel().getSelectedLeavesOids(keepHidden, true, false);
		} else if (32 == panelType) {
			selectedOids = getModel().getSelectedLeavesOids(keepHidden, true, false);
			wideSecurity = true;
		} else {
			selectedOids = getModel().getSelectedLeavesOids(keepHidden);
		}
		if (0 != selectedOids.length) {
			infoSelection = getProxy().getSelectionEntities(selectedOids, withConstraint, wideSite, wideCounter, wideMovSite,
					scheduleMembers, scheduleMemberships, wideSecurity);
			selection = infoSelection.list;
		} else {
			selection = new ListEntityInfo(null, 0);
			infoSelection = null;
		}
		final int[] oids = getModel().getSelectedLeavesOids(keepHidden, true, false);
		final SelectionEntities infoSelectionWithActivities = getProxy().getSelectionEntities(oids, withConstraint, wideSite,
				wideCounter, wideMovSite, scheduleMembers, scheduleMemberships, true);
		boolean isSelectResource = true;
		for (int i : oids) {
			if (i < 0) {
				isSelectResource = false;
			}
		}
		final boolean canCreateCategories = getProject().hasPermissionToCreateCategories(getId(), getModel().getSelectedTypes());
		final boolean hasSelection, canCreate;
		final boolean isWideAccess;
		final boolean isEditAccess;
		if (null == infoSelectionWithActivities) {
			isWideAccess = false;
			isEditAccess = false;
			hasSelection = false;
			canCreate = canCreateCategories;
		} else {
			hasSelection = true;
			canCreate = infoSelectionWithActivities.canCreateParticipant() && canCreateCategories;
			isWideAccess = infoSelectionWithActivities.isWideAccess();
			isEditAccess = infoSelectionWithActivities.isEditAccess();
		}
		final boolean isSelectionEmpty = getSelection().isEmpty();
		// Create and group need at least one tree node selected. Copy and delete also need a
		// non-empty resource-only selection, and delete requires wide access instead of edit
		// access.
		enable(getButtonCreate(), isButtonCreateEnabled() && isEditAccess && canCreate && 0 != getTree().getSelectionCount());
		enable(getButtonGroup(), isButtonGroupEnabled() && isEditAccess && canCreate && 0 != getTree().getSelectionCount());
		enable(getButtonCopy(), isButtonDuplicateEnabled() && isEditAccess && isSelectResource && canCreate && hasSelection && !isSelectionEmpty);
		enable(getButtonDelete(), isButtonDeleteEnabled() && isSelectResource && isWideAccess && hasSelection && !isSelectionEmpty);
		updateCurrentTab(redrawTab());
	}

	/**
	 * Returns true when the categories differ from those stored for this tab, and always on a
	 * tab's first visit. A first visit stores nothing beforehand, and Arrays.equals of null with a
	 * non-null array is false.
	 */
	private boolean redrawTab() {
		final int currentTabId = getDynamicTab().getSelectedTabId();
		final int[] oldCategoryIds = (int[]) oldSelectedCategoriesByTab.get(currentTabId);
		final int[] newCategoryIds = getCategoryIds();
		final boolean updateSubPanel = !(Arrays.equals(oldCategoryIds, newCategoryIds));
		oldSelectedCategoriesByTab.put(currentTabId, newCategoryIds);
		return updateSubPanel;
	}

	/**
	 * Marks the profile as pending and shows the profile name in the tree. The value actually
	 * saved is read from the security panel by updateDb.
	 */
	public final void updateRights() {
		if (setModified(Field.PROFILE)) {
			if (getModel().isDisplay(Field.PROFILE)) {
				final StringField field = new StringField(getPanelSecurity().getProfileName());
				for (int i = 0; i < selectedOids.length; i++) {
					getModel().setField(Field.PROFILE, field, selectedOids[i]);
				}
			}
			getTreeTable().repaint();
		}
	}

	/**
	 * Like updateRights, but for the owner: the displayed cell holds the owner name, while
	 * updateDb saves the owner id.
	 */
	public final void updateOwner() {
		if (setModified(Field.OWNER)) {
			if (getModel().isDisplay(Field.OWNER)) {
				final StringField field = new StringField(getPanelSecurity().getOwnerName());
				for (int i = 0; i < selectedOids.length; i++) {
					getModel().setField(Field.OWNER, field, selectedOids[i]);
				}
			}
			getTreeTable().repaint();
		}
	}

	/**
	 * Refreshes the table after every model update so the rows match the model.
	 */
	private void updateView(boolean full) {
		getModel().update(full);
		getTreeTable().refresh();
	}

	/**
	 * Selection events fired while the model is updating or expanding are ignored, so those
	 * internal changes do not trigger a refresh.
	 */
	public final void valueChanged(TreeSelectionEvent event) {
		if (getModel().isUpdating() || getModel().isExpanding()) { return; }
		try {
			showWaitCursor();
			stopCellEditing(false);
			updateControls();
		} catch (Exception e) {
			handleException(e);
		} finally {
			showDefaultCursor();
		}
	}

	/**
	 * Builds a bitmask with one bit per node type. For example, nodes of type 1 and type 3 give 2
	 * | 8 = 10, and duplicate types set the same bit once.
	 */
	public int getSelectionType() {
		int type = 0;
		for (Iterator i = getModel().getSelectedNodes().iterator(); i.hasNext();) {
			final Node node = (Node) i.next();
			type |= 1 << node.getType();
		}
		return type;
	}

	public int getFilterMode() {
		return -1;
	}

	@Override
	public Lockable getFilterEntity() {
		return null;
	}

	public DFilter[][] getCondition() {
		return getModel().getCondition();
	}

	/**
	 * A null or empty list clears the selection and reloads everything. Otherwise the listed
	 * entities are selected and the first one is scrolled into view.
	 */
	@Override
	public void updateList(ListLockableInfo list) {
		final boolean isListEmpty = (null == list) || list.isEmpty();
		if (isListEmpty) {
			getTreeTable().clearSelection();
			fullUpdate();
		} else {
			getModel().select(list);
			getTreeTable().showFirstSelected();
		}
	}

	public void setCondition(DFilter[][] condition) {}

	@Override
	public int getFilterEntityType() {
		return 0;
	}

	@Override
	public int getFilterType() {
		return 65;
	}

	@Override
	public int getSearchType() {
		return 129;
	}

	/**
	 * Whether to ask is controlled by CONFIRM_UNSCHEDULE_ACTIVITY. Controls are refreshed even
	 * after a failure, and group stays null then when passed to showConflicts.
	 */
	private void unschedule() throws RemoteException {
		if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_UNSCHEDULE_ACTIVITY)
				|| ask(3, get("MsgSureUnscheduleResources"), get("TitleSureUnscheduleResources"))) {
			InfoConflictGroup group = null;
			TransactionManager.getInstance().beginTransaction(getSelection().getList());
			try {
				group = getSelection().getList().unschedule();
				TransactionManager.getInstance().endTransaction();
				TriggerAction.triggerAction(getProxy(), (byte) 10, true, getSelection().getListLockable());
			} catch (Throwable e) {
				TransactionManager.getInstance().cancelTransaction();
				doError(e);
			}
			updateControls();
			showConflicts(group, false);
		}
	}

	private void showConfigurationsPanel(int type) throws RemoteException, SQLException {
		updateDb();
		final PanelConfigurations panel = new PanelConfigurations(type);
		panel.showPanel(this);
	}

	/**
	 * Values are requested with the selected oids in reverse order; for example, oids {4, 7, 9}
	 * are sent as {9, 7, 4}. Headers use the model's column names by index, matching the displayed
	 * fields one to one. Nothing opens when the server returns no rows.
	 */
	private void print() throws RemoteException, IOException {
		updateDb();
		if (getSelection().isEmpty()) {
			showWarning(get("MsgNoResourceSelectionPrint"), get("MsgTitleNoResourceSelectionPrint"));
		} else {
			final ModelColumns model = getModel();
			final Field[] fields = model.getDisplayedTypes();
			final int[] oids = new int[fields.length];
			for (int i = 0; i < fields.length; i++) {
				oids[i] = fields[i].getId();
			}
			String[] fieldNames = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				fieldNames[i] = model.getColumnName(i);
			}
			final int[] participantOids = getSelection().getList().getOids();
			final int[] inversedOids = new int[participantOids.length];
			// Reverse the order of the selected oids
			int i = participantOids.length - 1, j = 0;
			while (i >= 0) {
				inversedOids[j] = participantOids[i];
				i--;
				j++;
			}
			// The server is asked for one value per displayed field id for each reversed oid, and
			// the result array is handed to HtmlExport with the headers.
			Object[] values = (Object[]) RMICache.getInstance().getProject().getInfoEx(getId(), inversedOids, oids).getObject();
			if ((null != values) && (0 != values.length)) {
				new HtmlExport(values, fieldNames).openBrowser();
			}
		}
	}

	public Field getSortingField() {
		return getModel().getSortingField();
	}

	public boolean getSortingAscend() {
		return getModel().getSortingAscend();
	}

	public void registerField(javax.swing.JComponent component, Field field) {
		allTextFields.put(field, component);
	}

	private void collapseExpand(boolean collapse) {
		updateDb();
		getModel().collapseExpand(collapse);
	}

	public int nbSelected() {
		return getSelection().size();
	}

	public boolean hasPermission(Permission right) {
		try {
			return getProject().hasAccess(getId(), right);
		} catch (RemoteException e) {
			LOG.error(e);
			return false;
		}
	}

	/**
	 * Keeps the existing bookmarks first, skipping empty and non-numeric entries, then appends
	 * selected oids not yet present. The stored string is built while it stays under 1000
	 * characters, ignoring the comma in the length check. For example, at 995 characters the oid
	 * 1234 still fits (995 + 4 = 999), giving exactly 1000. Newly added oids are the first dropped
	 * when the limit is hit.
	 */
	private void addBookmarks(ListEntityInfo selection) throws RemoteException, SQLException {
		ArrayList<Integer> bookmarks = new ArrayList<Integer>();
		String oldBookmarksStr = ClientProperties.getInstance().get(ClientProperty.RESOURCE_SELECTION);
		if (null != oldBookmarksStr) {
			String[] bookmarksStr = oldBookmarksStr.split(",");
			for (String s : bookmarksStr) {
				// recovering the bookmarks which will be saved
				if (!"".equals(s)) {
					try {
						bookmarks.add(Integer.valueOf(Integer.parseInt(s)));
					} catch (NumberFormatException e) {
						// we don't do anything, the number is not a valid oid
					}
				}
			}
		}
		// we record the oid of the selected nodes
		Entity[] sel = selection.getObjects();
		for (int i = 0; i < sel.length; i++) {
			int oid = sel[i].getId();
			if (!bookmarks.contains(oid)) {
				// this oid is not recorded yet
				bookmarks.add(oid);
			}
		}
		// Each entry has a maximum of 1000 characters
		String bookmarksStr = "";
		for (int it : bookmarks) {
			if ((bookmarksStr.length() + ("" + it).length()) >= 1000) {
        break;
      }
			if (!bookmarksStr.equals("")) {
        bookmarksStr += ",";
      }
			bookmarksStr += (it);
		}
		ClientProperties.getInstance().set(ClientProperty.RESOURCE_SELECTION, bookmarksStr);
		ClientProperties.getInstance().save(getId(), getId().getUserId(), getId().getUserName(), getProject().getId());
	}

	/**
	 * Rebuilds the bookmark list without the selected oids, keeping the same parsing and the same
	 * 1000-character cut as addBookmarks. The result is saved to the user's client properties.
	 */
	private void removeBookmarks(ListEntityInfo selection) throws RemoteException, SQLException {
		// we create the list containing the oids of the selected nodes
		final List<Integer> areRemoved = new ArrayList<Integer>();
		final Entity[] selectedNodes = selection.getObjects();
		for (int j = 0; j < selectedNodes.length; j++) {
			areRemoved.add(selectedNodes[j].getId());
		}
		final List<Integer> bookmarks = new ArrayList<Integer>();
		String oldBookmarksStr = ClientProperties.getInstance().get(ClientProperty.RESOURCE_SELECTION);
		if (null != oldBookmarksStr) {
			String[] bookmarksStr = oldBookmarksStr.split(",");
			for (String s : bookmarksStr) {
				// recovering the bookmarks which will be saved
				if (!"".equals(s)) {
					try {
						int oid = Integer.parseInt(s);
						// deleting the selected nodes from the bookmarks
						if (!areRemoved.contains(oid)) {
              bookmarks.add(new Integer(oid));
            }
					} catch (NumberFormatException e) {
						// we don't do anything, the number is not a valid oid
					}
				}
			}
		}
		// Each entry has a maximum of 1000 characters
		String bookmarksStr = "";
		for (int it : bookmarks) {
			if ((bookmarksStr.length() + ("" + it).length()) >= 1000) {
        break;
      }
			if (!bookmarksStr.equals("")) {
        bookmarksStr += ",";
      }
			bookmarksStr += (it);
		}
		ClientProperties.getInstance().set(ClientProperty.RESOURCE_SELECTION, bookmarksStr);
		ClientProperties.getInstance().save(getId(), getId().getUserId(), getId().getUserName(), getProject().getId());
	}

	/**
	 * Overwrites the bookmarks with the selection's oids in selection order. An empty selection
	 * stores an empty string.
	 */
	private void replaceBookmarks(ListEntityInfo selection) throws RemoteException, SQLException {
		// The previously recorded bookmarks are replaced by the oids of the selected nodes
		String newBookmarksStr = "";
		Entity[] sel = selection.getObjects();
		for (int i = 0; i < sel.length; i++) {
			int oid = sel[i].getId();
			// Each entry has a maximum of 1000 characters
			if ((newBookmarksStr.length() + ("" + oid).length()) >= 1000) {
        break;
      }
			if (!newBookmarksStr.equals("")) {
        newBookmarksStr += ",";
      }
			newBookmarksStr += (oid);
		}
		ClientProperties.getInstance().set(ClientProperty.RESOURCE_SELECTION, newBookmarksStr);
		ClientProperties.getInstance().save(getId(), getId().getUserId(), getId().getUserName(), getProject().getId());
	}

	private PanelResourceConstraint getPanelConstraint() {
		return getDynamicTab().getPanelConstraint();
	}

	private PanelResourceSetMembers getPanelSetMembers() {
		return getDynamicTab().getPanelSetMembers();
	}

	private PanelResourceSetMemberships getPanelSetMemberships() {
		return getDynamicTab().getPanelSetMemberships();
	}

	private PanelResourceCounters getPanelCounters() {
		return getDynamicTab().getPanelCounters();
	}

	/**
	 * The moving-counter maxima are read from the same sites panel that getPanelResourceSites
	 * returns.
	 */
	private PanelResourceSites getPanelCountersMoving() {
		return getDynamicTab().getPanelSites();
	}

	private PanelResourceData getPanelData() {
		return getDynamicTab().getPanelData();
	}

	private PanelResourceInfo getPanelMoreData() {
		return getDynamicTab().getPanelMoreData();
	}

	private PanelLunch getPanelLunch() {
		return getDynamicTab().getPanelLunch();
	}

	private PanelSecurity getPanelSecurity() {
		return getDynamicTab().getPanelSecurity();
	}

	private PanelTF getPanelTF() {
		return getDynamicTab().getPanelTF();
	}

	private PanelLogs getPanelLogs() {
		return getDynamicTab().getPanelLogs();
	}

	private PanelResourceSites getPanelResourceSites() {
		return getDynamicTab().getPanelSites();
	}

	/**
	 * The dynamic tab is created on first use and owns every sub-panel returned by the getters
	 * above.
	 */
	private DynamicTab getDynamicTab() {
		if (null == dynamicTab) {
			dynamicTab = new DynamicTab(this);
		}
		return dynamicTab;
	}

	private JTabbedPane getTab() {
		return getDynamicTab().getTab();
	}
}
