/*
 * A Swing panel for managing standard time frames: a list of every time frame, with create,
 * remove, copy, rename and import buttons, sits beside a PanelTF editor. Each settled list
 * selection runs commit, which saves the editor's pending values to the frames that were selected
 * before, then loads the new selection into the editor. Button commands go through
 * actionPerformed, which always rebuilds the list afterwards. The id stored by setSelectedTFId is
 * selected again when the list is rebuilt, and button states are recomputed from the selection and
 * the project permissions.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.ErrorMessage;
import com.zalmelin.list.renderers.RendererListObject;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.timeframes.StdTimeFrameInfo;
import com.zalmelin.struct.timeframes.StdTimeFramesManager;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is itself the listener for list selection, list mouse clicks and button actions, so
 * all user input ends up in the methods below; the key callbacks and most mouse callbacks do
 * nothing.
 */
public class PanelTFEx extends PanelCommon implements ListSelectionListener, MouseListener, ActionListener, KeyListener {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 520L;

	/**
	 * Each command string is used both as the button's action command and as the key for its
	 * tooltip.
	 */
	private static final String TIMEFRAME_CREATE_ACTION = "CreateTimeframe";
	private static final String TIMEFRAME_REMOVE_ACTION = "RemoveTimeframe";
	private static final String TIMEFRAME_COPY_ACTION = "CopyTimeframe";
	private static final String TIMEFRAME_RENAME_ACTION = "RenameTimeframe";
	private static final String TIMEFRAME_IMPORT_ACTION = "ImportTimeframe";

	/**
	 * Width and height in pixels of each square toolbar button.
	 */
	private static final int BUTTON_SIZE = 32;

	private JButton buttonCreate;
	private JButton buttonRemove;
	private JButton buttonCopy;
	private JButton buttonRename;
	private JButton buttonImport;

	private PanelTF panelTF;

	/**
	 * Ids of the frames whose values PanelTF currently shows; commit writes edits back to these
	 * ids before it loads a new selection. It starts as {0} until the first commit replaces it.
	 */
	private int[] previousTFId = new int[] { 0 };

	private JList list;
	private JScrollPane scrollPane;

	/**
	 * Id to select again on the next refresh; it stays 0 until create, copy or rename sets it.
	 */
	private int selectedTFId;

	/**
	 * Creates a new <code>PanelTFEx</code> instance.
	 * 
	 * @throws RemoteException
	 */
	public PanelTFEx() throws RemoteException {
		this(null);
	}

	/**
	 * Creates a new <code>PanelTFEx</code> instance.
	 * 
	 * @param panelLinked
	 * @throws RemoteException
	 */
	public PanelTFEx(final PanelLinked panelLinked) throws RemoteException {
		panelTF = new PanelTF(panelLinked, false);
		initialize();
	}

	/**
	 * Creates a new <code>PanelTFEx</code> instance.
	 * 
	 * @param panelCourses
	 * @throws RemoteException
	 */
	public PanelTFEx(final PanelCourses panelCourses) throws RemoteException {
		panelTF = new PanelTF(panelCourses, false);
		initialize();
	}

	/**
	 * Returns button import.
	 * 
	 * @return <code>JButton</code>
	 */
	private JButton getButtonImport() {
		// Created lazily and only once, so makeConnections registers a single listener on it; the
		// other button getters follow the same pattern.
		if (null == buttonImport) {
			buttonImport = new ButtonFixed(BUTTON_SIZE, BUTTON_SIZE);
			buttonImport.setActionCommand(TIMEFRAME_IMPORT_ACTION);
			setTip(buttonImport, TIMEFRAME_IMPORT_ACTION);
			setIcon(buttonImport, "import.gif");
		}
		return buttonImport;
	}

	/**
	 * Returns button create.
	 * 
	 * @return <code>JButton</code>
	 */
	private JButton getButtonCreate() {
		if (null == buttonCreate) {
			buttonCreate = new ButtonFixed(BUTTON_SIZE, BUTTON_SIZE);
			buttonCreate.setActionCommand(TIMEFRAME_CREATE_ACTION);
			setTip(buttonCreate, TIMEFRAME_CREATE_ACTION);
			setIcon(buttonCreate, "add.gif");
		}
		return buttonCreate;
	}

	/**
	 * Returns button remove.
	 * 
	 * @return <code>JButton</code>
	 */
	private JButton getButtonRemove() {
		if (null == buttonRemove) {
			buttonRemove = new ButtonFixed(BUTTON_SIZE, BUTTON_SIZE);
			buttonRemove.setActionCommand(TIMEFRAME_REMOVE_ACTION);
			setTip(buttonRemove, TIMEFRAME_REMOVE_ACTION);
			setIcon(buttonRemove, "remove.gif");
		}
		return buttonRemove;
	}

	/**
	 * Returns Button copy.
	 * 
	 * @return <code>JButton</code>
	 */
	private JButton getButtonCopy() {
		if (null == buttonCopy) {
			buttonCopy = new ButtonFixed(BUTTON_SIZE, BUTTON_SIZE);
			buttonCopy.setActionCommand(TIMEFRAME_COPY_ACTION);
			setTip(buttonCopy, TIMEFRAME_COPY_ACTION);
			setIcon(buttonCopy, "duplicate.gif");
		}
		return buttonCopy;
	}

	/**
	 * Returns button rename.
	 * 
	 * @return <code>JButton</code>
	 */
	private JButton getButtonRename() {
		if (buttonRename == null) {
			buttonRename = new ButtonFixed(BUTTON_SIZE, BUTTON_SIZE);
			buttonRename.setActionCommand(TIMEFRAME_RENAME_ACTION);
			setTip(buttonRename, TIMEFRAME_RENAME_ACTION);
			setIcon(buttonRename, "rename.gif");
		}
		return buttonRename;
	}

	/**
	 * Returns panel buttons.
	 * 
	 * @return <code>JPanel</code>
	 */
	private JPanel getPanelButtons() {
		// Builds a new panel on each call. The glue at both ends centres the buttons, and 5 pixel
		// struts separate them.
		final JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.X_AXIS));
		panelButtons.add(Box.createHorizontalGlue());
		panelButtons.add(getButtonCreate());
		panelButtons.add(Box.createHorizontalStrut(5));
		panelButtons.add(getButtonRemove());
		panelButtons.add(Box.createHorizontalStrut(5));
		panelButtons.add(getButtonCopy());
		panelButtons.add(Box.createHorizontalStrut(5));
		panelButtons.add(getButtonRename());
		panelButtons.add(Box.createHorizontalStrut(5));
		panelButtons.add(getButtonImport());
		panelButtons.add(Box.createHorizontalGlue());
		return panelButtons;
	}

	/**
	 * Returns panel time frames.
	 * 
	 * @return <code>JPanel</code>
	 */
	private JPanel getTimeFramesManagerPanel() {
		final JPanel panelTimeFrames = new JPanel();
		panelTimeFrames.setLayout(new BorderLayout(5, 5));
		panelTimeFrames.setBorder(GuiUtil.getNewBorder());
		panelTimeFrames.add(getPanelButtons(), BorderLayout.NORTH);
		panelTimeFrames.add(getScroll(), BorderLayout.CENTER);
		return panelTimeFrames;
	}

	/**
	 * Builds the layout, connects the buttons and selects the first default time frame.
	 * 
	 * @throws RemoteException
	 */
	protected void initialize() throws RemoteException {
		try {
			setLayout(new BorderLayout());
			// A horizontal split with the list and buttons on one side and the PanelTF editor on
			// the other, at a 0.5 ratio.
			add(GuiUtil.getNewHorizontalSplit(getTimeFramesManagerPanel(), panelTF, "PanelTFEx", -1, 0.5));
			// The editor's type combo and its "LabelUseGrid" label are hidden in this panel.
			panelTF.getComboType().setVisible(false);
			panelTF.getLabel("LabelUseGrid").setVisible(false);
		} catch (Exception exception) {
			// A layout failure is reported, but construction goes on, so the listeners and the
			// list data are still set up.
			handleException(exception);
		}

		makeConnections();

		refresh();

		// After the first refresh, which looks for id 0, the first default frame is selected; the
		// resulting selection event runs commit and loads that frame into the editor.
		int tfId = getProject().getStdTimeFramesManager().getFirstDefaultTFId();
		setSelectedTimeframeById(tfId);
	}

	/**
	 * @param tfId
	 * @throws RemoteException
	 */
	private void setSelectedTimeframeById(final int tfId) throws RemoteException {
		// The list index is found by position in a fresh getAllStdTimeFrameInfo array, which
		// assumes the same order that refresh gave the list. If the id is absent, the selection
		// stays as it is.
		StdTimeFrameInfo[] tfInfos = getProject().getStdTimeFramesManager().getAllStdTimeFrameInfo();

		for (int index = 0; index < tfInfos.length; index++) {
			if (tfInfos[index].getId() == tfId) {
				getList().setSelectedIndex(index);
				break;
			}
		}
	}

	/**
	 * refreshes the structure of the list
	 * 
	 * @throws RemoteException
	 */
	private void refresh() throws RemoteException {
		StdTimeFrameInfo[] tfInfos = getProject().getStdTimeFramesManager().getAllStdTimeFrameInfo();
		// Replacing the list data discards the selection, so the stored id is selected again right
		// after; this may fire valueChanged and so commit.
		getList().setListData(tfInfos);
		setSelectedTimeframeById(selectedTFId);
		refreshList();
		updateButtons();
	}

	/**
	 * Method makeConnections.
	 */
	private void makeConnections() {
		getButtonCreate().addActionListener(this);
		getButtonRemove().addActionListener(this);
		getButtonCopy().addActionListener(this);
		getButtonRename().addActionListener(this);
		getButtonImport().addActionListener(this);
	}

	/**
	 * repaints the list and the scrollPane
	 */
	private void refreshList() {
		// The list is invalidated and the scroll pane revalidated and repainted, so a list whose
		// size changed is laid out again.
		getList().invalidate();
		getScroll().revalidate();
		getScroll().repaint();
	}

	/**
	 * @throws RemoteException
	 */
	private void commit() throws RemoteException {
		// The order matters: edits are saved to previousTFId before updateControls loads the new
		// ids, and previousTFId is then set to the new ids. Reversing these steps would load the
		// new frames over unsaved edits, or save the edits to the wrong frames.
		updateButtons();
		updateTFUsingPanelTF(previousTFId);
		panelTF.updateControls(getSelectedTFIds());
		previousTFId = getSelectedTFIds();
	}

	/**
	 * @param e
	 */
	public void valueChanged(final ListSelectionEvent e) {
		try {
			// Intermediate events during a drag selection are skipped, so commit runs once the
			// selection settles.
			if (!e.getValueIsAdjusting()) {
				commit();
			}
		} catch (Throwable throwable) {
			handleException(throwable);
		}
	}

	/**
	 * Method updateButtons.
	 * 
	 * @throws RemoteException
	 */
	private void updateButtons() throws RemoteException {
		// s is the number of selected entries, and a null array counts as 0.
		Object[] array = getList().getSelectedValues();
		int s = (null == array) ? 0 : array.length;

		boolean selectedDef = false;
		if (s > 0) {
			int[] ids = getSelectedTFIds();
			for (int i = 0; i < ids.length; i++) {
				// Remove is disabled whenever any selected id equals 1.
				if (1 == ids[i]) {
					selectedDef = true;
				}
			}
		}

		// Rename and remove need the edit permission and at least one selection. Create and import
		// need only the create permission. Copy also needs exactly one selection, as copy uses
		// element 0. Example: with two frames selected and both permissions, create and import are
		// enabled, copy and rename are disabled, and remove is enabled unless one of the ids is 1.
		boolean enabled = (s > 0) && getProject().hasAccess(getId(), Permission.PROJECTS_EDIT_GRID);
		boolean create = getProject().hasAccess(getId(), Permission.PROJECTS_CREATE_TIMEFRAME);
		getButtonImport().setEnabled(create);
		getButtonCreate().setEnabled(create);

		getButtonCopy().setEnabled(create && (s == 1));
		getButtonRename().setEnabled(enabled && (s == 1));
		getButtonRemove().setEnabled(enabled && !selectedDef);
	}

	/**
	 * @param e
	 */
	public void mouseClicked(final MouseEvent e) {
		try {
			// A left double click calls edit, which does nothing.
			if ((e.getClickCount() >= 2) && (SwingUtilities.isLeftMouseButton(e))) {
				edit();
			}
		} catch (Throwable throwable) {
			handleException(throwable);
		}
	}

	/**
	 * @param e
	 */
	public void mousePressed(final MouseEvent e) {
		// UNIMPLEMENTED
	}

	/**
	 * @param e
	 */
	public void mouseReleased(final MouseEvent e) {
		// UNIMPLEMENTED
	}

	/**
	 * @param e
	 */
	public void mouseEntered(final MouseEvent e) {
		// UNIMPLEMENTED
	}

	/**
	 * @param e
	 */
	public void mouseExited(final MouseEvent e) {
		// UNIMPLEMENTED
	}

	/**
	 * @param e
	 */
	public void keyTyped(final KeyEvent e) {
		// UNIMPLEMENTED
	}

	/**
	 * @param e
	 */
	public void keyPressed(final KeyEvent e) {
		// SUPPR
		if (127 == e.getKeyCode()) {
			// 127 is the value of KeyEvent.VK_DELETE. The default cursor is restored in finally
			// even if delete throws.
			try {
				showWaitCursor();
				delete();
			} catch (Exception exception) {
				handleException(exception);
			} finally {
				showDefaultCursor();
			}
		}
	}

	/**
	 * @param e
	 */
	public void keyReleased(final KeyEvent e) {
		// UNIMPLEMENTED
	}

	/**
	 * Method actionPerformed.
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void actionPerformed(final ActionEvent e) {
		// The command identifies which button was pressed, since each button carries one of the
		// constants as its command.
		String action = e.getActionCommand();

		try {
			showWaitCursor();

			if (action == TIMEFRAME_CREATE_ACTION) {
				create();
			} else if (action == TIMEFRAME_REMOVE_ACTION) {
				delete();
			} else if (action == TIMEFRAME_COPY_ACTION) {
				copy();
			} else if (action == TIMEFRAME_RENAME_ACTION) {
				rename();
			} else if (action == TIMEFRAME_IMPORT_ACTION) {
				importGrid();
			}
		} catch (Throwable throwable) {
			handleException(throwable);
		} finally {
			try {
				// The list is rebuilt in finally even after a failed action, so it reflects the
				// server state and reselects any id set by create, copy or rename; a
				// RemoteException from refresh is handled on its own so the cursor is still reset.
				refresh();
			} catch (RemoteException exception) {
				handleException(exception);
			}
			showDefaultCursor();
		}
	}

	/** @return the selected time frame infos */
	private StdTimeFrameInfo[] getSelectedTFInfos() {
		final Object[] objects = getList().getSelectedValues();
		// The array has one slot per selected entry; an entry that is not a StdTimeFrameInfo
		// leaves its slot null.
		final StdTimeFrameInfo[] infos = new StdTimeFrameInfo[objects.length];
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof StdTimeFrameInfo) {
				infos[i] = (StdTimeFrameInfo) objects[i];
			}
		}
		return infos;
	}

	private int[] getSelectedTFIds() {
		final StdTimeFrameInfo[] infos = getSelectedTFInfos();
		final int[] ids = new int[infos.length];
		for (int i = 0; i < infos.length; i++) {
			StdTimeFrameInfo info = infos[i];
			// A null slot becomes -3. Example: a selection of a frame with id 5 followed by a
			// non-frame entry gives {5, -3}.
			ids[i] = (null == info) ? -3 : info.getId();
		}
		return ids;
	}

	/**
	 * Method create.
	 * 
	 * @throws PermissionException
	 * @throws RemoteException
	 * @throws SQLException
	 */
	private void create() throws PermissionException, RemoteException, SQLException {
		String str = input(get("MsgAskFilterName"), get("MsgNewTimeframeTitle"), get("MsgNewTimeframeName"));
		// A null result or an empty name makes nothing happen.
		if ((null != str) && (str.length() > 0)) {
			int id = getProject().getStdTimeFramesManager().create(getId(), str);
			// The new id is only stored here; the refresh that follows in actionPerformed selects
			// it.
			setSelectedTFId(id);
		}
	}

	/**
	 * Method delete.
	 * 
	 * @throws RemoteException
	 * @throws SQLException
	 */
	private void delete() throws RemoteException, SQLException {
		boolean ok = false;

		// With confirmation turned off, the delete goes ahead without a dialog; otherwise only the
		// first option, "MsgYes", at index 0, confirms.
		if (!ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_DELETE_STANDARD_TIMEFRAME)) {
			ok = true;
		} else {
			String[] params = { get("MsgYes"), get("MsgNo") };
			String str = get("MsgDeleting");
			if (0 == ask(3, get("MsgDeleteTimeFrame"), str, params)) {
				ok = true;
			}
		}
		if (ok) {
			StdTimeFramesManager stdTFManager = getProject().getStdTimeFramesManager();
			// remove returns one flag per id, in the same order. A false flag marks a frame that
			// was not removed, and its name goes into the error message.
			boolean[] rc = stdTFManager.remove(getId(), getSelectedTFIds());
			String strUsedGrid = "";
			int errors = 0;
			for (int i = 0; i < rc.length; i++) {
				if (!rc[i]) {
					if (0 < errors) {
						strUsedGrid += ", ";
					}
					errors++;
					// The selection is still the one from before removal, because refresh only
					// runs later, so index i matches rc[i].
					String tmpString = stdTFManager.getNameById(getSelectedTFIds()[i]);
					strUsedGrid += tmpString;
				}
			}

			if (0 < errors) {
				// Example: flags {true, false, false} for frames A, B and C give errors = 2 and
				// strUsedGrid "B, C", so the plural message is shown followed by " B, C.".
				String str = (1 < errors) ? get("MsgUsedStandardsTimeFrames") : get("MsgUsedStandardTimeFrame");
				// The message is shown later on the event thread rather than inside this handler.
				SwingUtilities.invokeLater(new ErrorMessage(this, str + " " + strUsedGrid + "."));
			}
		}
	}

	/**
	 * Method importGrid.
	 *
	 * @throws RemoteException
	 * @throws AdeException
	 * @throws SQLException
	 */
	private void importGrid() throws RemoteException, AdeException, SQLException {
		PanelTFImport panel = new PanelTFImport();
		// The import runs only if the dialog returns true.
		boolean res = panel.showFixedDialog(this, Context.getContext().get("MsgImportTimeframeTitle"));
		if (res) {
			panel.importSelectedGrids();
		}
	}

	/**
	 * Method copy.
	 * 
	 * @throws RemoteException
	 */
	private void copy() throws RemoteException {
		// Uses the first selected frame; the button is enabled only with exactly one selection.
		StdTimeFrameInfo info = getSelectedTFInfos()[0];
		TransactionManager.getInstance().beginTransaction();
		try {
			// The copy gets the original name plus " (2)", so "Week" becomes "Week (2)". The
			// transaction ends before the new id is stored for reselection; any failure cancels it
			// and is reported through doError instead of being thrown.
			int id = getProject().getStdTimeFramesManager().copy(getId(), info.getId(), info.getName() + " (2)");
			TransactionManager.getInstance().endTransaction();
			setSelectedTFId(id);
		} catch (Throwable exception) {
			TransactionManager.getInstance().cancelTransaction();
			doError(exception);
		}
	}

	/**
	 * Method rename.
	 * 
	 * @throws RemoteException
	 */
	private void rename() throws RemoteException {
		StdTimeFrameInfo info = getSelectedTFInfos()[0];

		// The current name prefills the input. Cancelling or entering an empty name returns before
		// a transaction starts.
		String str = input(get("MsgAskNewFilterName"), get("MsgRenameTimeframeTitle"), info.getName());
		if ((null == str) || (str.length() == 0)) {
			return;
		}
		TransactionManager.getInstance().beginTransaction();
		try {
			getProject().getStdTimeFramesManager().rename(getId(), info.getId(), str);
			TransactionManager.getInstance().endTransaction();
			// The trigger fires only after the rename transaction has ended, and the same id is
			// kept for reselection after refresh.
			TriggerAction.triggerAction(getProxy(), (byte) 31, true, info.getId());
			setSelectedTFId(info.getId());
		} catch (Throwable exception) {
			TransactionManager.getInstance().cancelTransaction();
			doError(exception);
		}
	}

	/**
	 * Method edit.
	 */
	private void edit() {
		// UNIMPLEMENTED
	}

	/**
	 * Sets the selectedTFId.
	 * 
	 * @param selectedTFId
	 *            The selectedTFId to set
	 */
	private void setSelectedTFId(final int selectedTFId) {
		// Only records the id; the selection changes when refresh next calls
		// setSelectedTimeframeById.
		this.selectedTFId = selectedTFId;
	}

	/**
	 * @param ids
	 * @throws RemoteException
	 */
	private void updateTFUsingPanelTF(final int[] ids) throws RemoteException {
		boolean atLeastOne = false;
		FrameValues frameValues = panelTF.getValues();

		// we have something to update
		if ((null != frameValues) && frameValues.isModified()) {
			boolean cancelTransaction = false;

			TransactionManager.getInstance().beginTransaction();
			try {
				for (int i = 0; i < ids.length; i++) {
					// Only ids that the manager reports as standard are written; others are
					// skipped.
					if (getProject().getStdTimeFramesManager().isStandard(ids[i])) {
						// If showConflicts returns false for any frame, the loop stops and the
						// whole transaction is cancelled, so frames written earlier in the loop
						// are rolled back too.
						if (!showConflicts(getProject().setStandardTimeframe(getId(), ids[i], frameValues), true)) {
							cancelTransaction = true;
							break;
						}
						atLeastOne = true;
					}
				}

				if (cancelTransaction) {
					TransactionManager.getInstance().cancelTransaction();
				} else {
					TransactionManager.getInstance().endTransaction();

					// After a successful end, the trigger fires for every id in ids, not only the
					// standard ones, provided at least one standard frame was written.
					if (atLeastOne) {
						for (int i = 0; i < ids.length; i++) {
							TriggerAction.triggerAction(getProxy(), (byte) 31, true, ids[i]);
						}
					}
				}
			} catch (Throwable exception) {
				// Any failure cancels the transaction and is reported rather than thrown, so the
				// selection change that called commit still goes through.
				TransactionManager.getInstance().cancelTransaction();
				doError(exception);
			}
		}
	}

	/**
	 * @see com.zalmelin.panels.PanelCommon#select(java.lang.Object, int)
	 */
	public void select(final Object value, final int mode) {
	}

	/** This method is called by the dialog container. */
	public void doModal(final Container parent) throws Exception {
		CustomDialog pane = new CustomDialog();
		// The editor is preloaded with the first default frame before the dialog opens.
		int firstId = getProject().getStdTimeFramesManager().getFirstDefaultTFId();
		int[] ids = new int[] { firstId };
		panelTF.updateFields(null, null, ids);

		// Edits are committed only when the dialog returns true and the editor allows editing.
		if (pane.showDialog(parent, this, false, true, get("window.EditStandardGridEx")) && panelTF.canEdit()) {
			commit();
		}
	}

	/**
	 * @see com.zalmelin.panels.PanelCommon#fullUpdate()
	 */
	@Override
	public void fullUpdate() {
	}

	/**
	 * Returns list.
	 * 
	 * @return list <code>JList</code>
	 */
	private JList getList() {
		// Created once, with this panel registered as its selection and mouse listener.
		if (null == list) {
			list = new JList();
			list.addListSelectionListener(this);
			list.addMouseListener(this);
			list.setCellRenderer(new RendererListObject());
		}
		return list;
	}

	/**
	 * Returns scroll.
	 * 
	 * @return scroll <code>JScrollPane</code>
	 */
	private JScrollPane getScroll() {
		if (null == scrollPane) {
			// The scroll pane wraps the same lazily created list, so both getters always refer to
			// one list.
			scrollPane = new JScrollPane(getList());
		}
		return scrollPane;
	}

	/**
	 * @see com.zalmelin.panels.PanelCommon#activate(boolean)
	 */
	@Override
	protected void activate(boolean activate) {
	}
}
