/*
 * Shows a sortable, single-selection table of log records for whatever the linked panel has
 * selected, with a read-only HTML pane below it that shows the details of the chosen record.
 * selectMulti stores the selection and calls refresh, which loads up to the number of lines typed
 * in the count field and pushes the records into the shared ModelLogs. A click or key release in
 * the table calls refreshDataField, which picks one of the model's formatting methods from the
 * linked panel's runtime type. Components are built lazily by their getters and get their
 * listeners once, in makeConnections, after the layout is built.
 */
package com.zalmelin.panels;

import com.zalmelin.adegraph.PanelLinkEdit;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.LogStruct;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.Test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handles its own events: actions from the expert and refresh buttons, plus mouse clicks and key
 * releases on the logs table; valueChanged and the other listener methods are empty.
 */
public class PanelLogs extends PanelAde implements ActionListener, ListSelectionListener, KeyListener, MouseListener {
	private static final long serialVersionUID = 520L;

	private static final Category LOG = Category.getInstance(PanelLogs.class.getName());

	private ArrayList<LogStruct> _logs;

	/**
	 * Its runtime type decides which logs refresh loads and how a record's details are formatted;
	 * the standalone main passes null, so no instanceof test matches.
	 */
	private PanelAde panelLinked;
	private JPanel panelButtons;
	private JTextField fieldNbLines;
	private JButton buttonRefresh;
	private JPanel panelLogs;
	private MyTable logsTable;
	private JEditorPane data;
	private JButton buttonExpert;
	private ModelLogs model;

	/**
	 * Null until selectMulti is first called; refresh and refreshDataField both treat null as
	 * "nothing selected".
	 */
	ListLockableInfo selection;

	/**
	 * Built on first use from the panel id and client, then reused for every detail request.
	 */
	private ClientLogDataParser parser;

	public PanelLogs(final PanelAde panelLinked) {
		this.panelLinked = panelLinked;
		initialize();
	}

	public void updateSubPanels() {
	}

	public void selectMulti(final ListLockableInfo selection) throws RemoteException {
		this.selection = selection;
		refresh();
	}

	public void actionPerformed(final ActionEvent actionEvent) {
		final String actionCommand = actionEvent.getActionCommand();

		try {
			// The command is compared by identity with the same string literals passed to
			// setActionCommand; both are interned, so the identity test matches.
			if ("ACTION_EDIT_COLUMNS" == actionCommand) {
				setExpertMode();
			}
			if ("ACTION_REFRESH_LOGS" == actionCommand) {
				refresh();
			}
		} catch (final Throwable e) {
			handleException(e);
		}
	}

	public void valueChanged(final ListSelectionEvent e) {
	}

	public void keyPressed(final KeyEvent e) {
	}

	public void keyReleased(final KeyEvent e) {
		// Runs on release because by then arrow-key navigation has already moved the table's
		// selected row.
		refreshDataField();
	}

	public void keyTyped(final KeyEvent e) {
	}

	public void mouseClicked(final MouseEvent e) {
		refreshDataField();
	}

	public void mousePressed(final MouseEvent e) {
	}

	public void mouseReleased(final MouseEvent e) {
	}

	public void mouseEntered(final MouseEvent e) {
	}

	public void mouseExited(final MouseEvent e) {
	}

	public static void main(final String[] args) {
		Test.showTestFrame(new PanelLogs(null));
	}

	private void initialize() {
		try {
			LOG.debug("Loading the course placed panel...");

			setLayout(new BorderLayout(10, 10));
			setBorder(GuiUtil.getNewBorder());
			add(GuiUtil.getNewVerticalSplit(getPanelLogs(), getPanelLogData(), "PanelLogs", -1, 0.5), BorderLayout.CENTER);

			LOG.debug("Completed.");
		} catch (final Exception e) {
			handleException(e);
		}

		// Runs outside the try, so the buttons and detail pane get their listeners even if the
		// layout step threw; the lazy getters create any component that is still missing.
		makeConnections();
	}

	private ListLockableInfo getSelection() {
		return selection;
	}

	private MyTable getTableLogs() {
		if (logsTable == null) {
			// The model is created before the table and then given a reference back to it through
			// setList.
			logsTable = new MyTable(getModel());
			getModel().setList(logsTable);
			// The vertical scrollbar is always shown so the upper-right corner, where the column
			// button sits, always has room to appear.
			logsTable.getScroll().setCorner(JScrollPane.UPPER_RIGHT_CORNER, getButtonExpert());
			logsTable.getScroll().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			// Single selection keeps getSelectedRow pointing at the one record whose details are
			// shown.
			logsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			logsTable.enableColumnSorter();
			logsTable.addMouseListener(this);
			logsTable.addKeyListener(this);
		}
		return logsTable;
	}

	private JButton getButtonExpert() {
		if (null == buttonExpert) {
			buttonExpert = new JButton();
      buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
			buttonExpert.setBorderPainted(false);
			setTip(buttonExpert, "Expert");
			setIcon(buttonExpert, "columns.gif");
		}
		return buttonExpert;
	}

	private JPanel getPanelLogs() {
		if (null == panelLogs) {
			panelLogs = new JPanel();
			panelLogs.setBorder(GuiUtil.getNewBorder());
			panelLogs.setLayout(new BorderLayout(5, 5));
			panelLogs.setPreferredSize(new Dimension(180, 400));
			panelLogs.add(getPanelButtons(), BorderLayout.NORTH);
			panelLogs.add(getTableLogs().getScroll(), BorderLayout.CENTER);
		}
		return panelLogs;
	}

	private JPanel getPanelButtons() {
		if (null == panelButtons) {
			panelButtons = new JPanel();
			panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.X_AXIS));
			panelButtons.add(new JLabel(""));
			panelButtons.add(Box.createHorizontalGlue());
			panelButtons.add(new JLabel(get("LabelLogsNbLines")));
			panelButtons.add(Box.createHorizontalStrut(10));
			panelButtons.add(getFieldNbLines());
			panelButtons.add(Box.createHorizontalStrut(10));
			panelButtons.add(getButtonRefresh());
		}
		return panelButtons;
	}

	private JTextField getFieldNbLines() {
		if (null == fieldNbLines) {
			fieldNbLines = new JTextField();
			fieldNbLines.setMaximumSize(new Dimension(50, 30));
			fieldNbLines.setPreferredSize(new Dimension(50, 30));
			// Starts from the client property; refresh parses this text with Integer.parseInt, so
			// non-numeric input throws inside refresh's try and goes to handleException.
			fieldNbLines.setText("" + ClientProperties.getInstance().getInt(ClientProperty.LOGS_NB_RECORDS));
		}
		return fieldNbLines;
	}

	private JButton getButtonRefresh() {
		if (null == buttonRefresh) {
			buttonRefresh = new ButtonFixed();
			buttonRefresh.setActionCommand("ACTION_REFRESH_LOGS");
			setIcon(buttonRefresh, "refresh.gif");
			setTip(buttonRefresh, "Refresh");
		}
		return buttonRefresh;
	}

	/**
	 * Unlike the other getters, this builds a new panel on every call; only initialize calls it.
	 */
	private JPanel getPanelLogData() throws RemoteException {
		final JPanel tempPanel = new JPanel();
		tempPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(get("column.InfoLogs")), BorderFactory.createEmptyBorder(8, 12, 11, 11)));
		tempPanel.setLayout(new BorderLayout());
		tempPanel.add(new JScrollPane(getFieldData()), BorderLayout.CENTER);
		return tempPanel;
	}

	private JEditorPane getFieldData() {
		if (null == data) {
			data = new JEditorPane();
			data.setBackground(Color.white);
			data.setForeground(Color.black);
			// HTML content lets the model's detail strings render as markup, and a non-editable
			// JEditorPane is what fires the hyperlink events sent to the client.
			data.setContentType("text/html");
			data.setEditable(false);
		}
		return data;
	}

	private ModelLogs getModel() {
		try {
			if (null == model) {
				// Event lockables go to the model only when a selection exists and the linked
				// panel is PanelEt or PanelCoursePlaced; the model is built only once, and later
				// selections reach it through update in refresh.
				if ((null != getSelection()) && ((panelLinked instanceof PanelEt) || (panelLinked instanceof PanelCoursePlaced))) {
					model = new ModelLogs(_logs, (EtEvent[]) getSelection().getListLockable().getLockables());
				} else {
					model = new ModelLogs(_logs, null);
				}
			}
			return model;
		} catch (final Throwable e) {
			// After reporting the failure, the method returns null.
			handleException(e);
		}
		return null;
	}

	private void refresh() {
		try {
			// With no usable selection, only PanelMessages and PanelCourses load logs by id from
			// the proxy; for example, a PanelResource with nothing selected leaves the table
			// contents unchanged but still clears its selection and the detail pane.
			if ((null == getSelection()) || (null == getSelection().getListLockable()) || (getSelection().size() == 0)) {
				if ((panelLinked instanceof PanelMessages) || (panelLinked instanceof PanelCourses)) {
					final ArrayList logs = getProxy().getLogs(getId(), Integer.parseInt(getFieldNbLines().getText()));
					getModel().update(logs, null);
				}
			} else {
				// The lockable array is cast to EtEvent[] only in the PanelEt and
				// PanelCoursePlaced case.
				final ArrayList logs = getSelection().getListLockable().getLogs(getId(), Integer.parseInt(getFieldNbLines().getText()));
				if ((panelLinked instanceof PanelEt) || (panelLinked instanceof PanelCoursePlaced)) {
					getModel().update(logs, (EtEvent[]) getSelection().getListLockable().getLockables());
				} else {
					getModel().update(logs, null);
				}
			}
			// Row indices refer to the list that was just replaced, so the selection is cleared
			// and the detail text emptied.
			getTableLogs().clearSelection();
			getTableLogs().refresh();
			getFieldData().setText("");
		} catch (final Throwable e) {
			handleException(e);
		}

	}

	private void setExpertMode() throws RemoteException, SQLException {
		// Passes the table's model cast to ModelColumns, the log field list from FieldsManager and
		// the logs-columns property key.
		PanelColumns.setExpertMode(this, (ModelColumns) getTableLogs().getModel(), new FieldsManager().getLogsFields(),
		    ClientProperty.COLUMNS_LOGS);
	}

	private void refreshDataField() {
		try {
			// A detail needs a selected row and a selection that has a lockable list; otherwise
			// the pane is blanked.
			if ((-1 != getTableLogs().getSelectedRow()) && (null != selection) && (null != selection.getListLockable())) {
				// The first matching type wins; only PanelCourses also passes the parser's visible
				// activity fields, and a linked panel of any other type leaves the text as it was.
				if (panelLinked instanceof PanelCourses) {
					getFieldData().setText(
					    getModel().getData(getId(), selection.getListLockable(), getTableLogs().getSelectedRow(), getParser(),
					        getParser().getActivityVisibleFields()));
				} else if (panelLinked instanceof PanelResource) {
					getFieldData().setText(
					    getModel().getDataCategories(getId(), selection.getListLockable(), getTableLogs().getSelectedRow(), getParser()));
				} else if (panelLinked instanceof PanelLinkEdit) {
					getFieldData().setText(getModel().getDataLink(selection.getListLockable(), getTableLogs().getSelectedRow(), getParser()));
				} else if ((panelLinked instanceof PanelEt) || (panelLinked instanceof PanelCoursePlaced)) {
					getFieldData().setText(getModel().getDataEvent(selection.getListLockable(), getTableLogs().getSelectedRow(), getParser()));
				} else if (panelLinked instanceof PanelMessages) {
					getFieldData().setText(
					    getModel().getDataWorkflow(selection.getListLockable(), getTableLogs().getSelectedRow(), getParser()));
				}
			} else {
				getFieldData().setText("");
			}
			// Moves the caret to the start so the scroll pane shows the top of the new text.
			getFieldData().setCaretPosition(0);
		} catch (final Exception e) {
			LOG.error(e);
			handleException(e);
		}
	}

	private void makeConnections() {
		getButtonExpert().addActionListener(this);
		getButtonRefresh().addActionListener(this);
		getFieldData().addHyperlinkListener(getClient());
	}

	private ClientLogDataParser getParser() {
		// Uses the value of getId at the time of the first detail request.
		if (null == parser) {
			parser = new ClientLogDataParser(getId(), getClient());
		}
		return parser;
	}

}
