/*
 * Shows one row per event color category, each with a read-only summary of the fields that the
 * owning PanelOptions preferences assign to that category and a button that edits them. Rows run
 * from index 1 up to one less than the number of event color fields, and the component arrays use
 * the same indices, so slot 0 stays empty. initialize builds the components, fills the summaries,
 * then wires the buttons. A format button opens a column chooser, writes the chosen field names
 * back to the preferences and refreshes every summary.
 */
package com.zalmelin.print;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.SpringUtilities;
import com.zalmelin.panels.PanelColumns;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public final class PanelEventColor extends PanelAde implements ActionListener {
	private static final long serialVersionUID = 520;

	private static final Dimension TEXT_FIELD_DIM = new Dimension(80, 25);

	private static final String ACTION_FORMAT = "ACTION_FORMAT";

	private final PanelOptions father;
	/**
	 * Sized 9 and indexed from 1, so these arrays hold at most 8 categories; getMainPanel,
	 * updateValues and makeConnections all index them up to the event color field count minus one.
	 */
	private JTextField[] categoriesTextField = new JTextField[9];
	private JButton[] buttonFormat = new JButton[9];

	/**
	 *
	 * @param _father
	 *            PanelOptions
	 */
	public PanelEventColor(final PanelOptions _father) {
		super();
		father = _father;

		initialize();
	}

	private void initialize() {
		setPreferredSize(new Dimension(400, 350));
		setLayout(new BorderLayout(5, 10));
		setBorder(GuiUtil.getNewBorder());

		add(GuiUtil.getDescriptionField("MsgDescriptionColors"), BorderLayout.NORTH);

		add(getMainPanel(), BorderLayout.CENTER);

		// Must follow getMainPanel, which creates the text fields this writes into;
		// makeConnections likewise needs the buttons to exist.
		updateValues();

		makeConnections();
	}

	private JPanel getMainPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		final JPanel panelColumns = new JPanel();
		panelColumns.setLayout(new SpringLayout());

		int row = 0;
		for (int i = 1; i < FieldsManager.getEventColorFields().length; i++) {
			row++;
			panelColumns.add(getCategoryLabel(i));
			panelColumns.add(getCategoryTextField(i));
			panelColumns.add(getFormatButton(i));
		}

		SpringUtilities.makeCompactGrid(panelColumns, row, 3, 0, 0, 5, 5);

		panel.add(panelColumns, BorderLayout.NORTH);
		panel.add(new JPanel(), BorderLayout.SOUTH);

		return panel;
	}

	private JLabel getCategoryLabel(final int index) {
		final JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setText(get("type.Category" + index) + get("LabelFieldSep"));
		return label;
	}

	private JTextField getCategoryTextField(final int index) {
		if (null == categoriesTextField[index]) {
			categoriesTextField[index] = GuiUtil.getNewField();
			categoriesTextField[index].setSize(TEXT_FIELD_DIM);
			categoriesTextField[index].setHorizontalAlignment(SwingConstants.CENTER);
			categoriesTextField[index].setEditable(false);
		}
		return categoriesTextField[index];
	}

	private JButton getFormatButton(final int index) {

		if (null == buttonFormat[index]) {
			buttonFormat[index] = new JButton();
			buttonFormat[index].setActionCommand(ACTION_FORMAT);
			buttonFormat[index].setBorderPainted(false);

			setTip(buttonFormat[index], "ColorOrder");

			setIcon(buttonFormat[index], "columns.gif");
		}
		return buttonFormat[index];
	}

	/**
	 * Rebuilds every summary from its category's preference string: tokens split on commas,
	 * semicolons, colons or spaces are looked up as field names, and their localized labels are
	 * joined with ", ". A stored "a;b" whose fields resolve to labels A and B shows as "A, B"; an
	 * empty string leaves the summary empty.
	 */
	protected void updateValues() {
		final FieldsManager manager = new FieldsManager();

		final String[] values = father.getPreferences().getEventColorsTypes();
		for (int i = 1; i < FieldsManager.getEventColorFields().length; i++) {
			final StringBuffer sb = new StringBuffer();

			for (final StringTokenizer strTok = new StringTokenizer(values[i], ",;: "); strTok.hasMoreTokens();) {
				final Field field = manager.getFieldByName(strTok.nextToken());

				if (0 < sb.length()) {
					sb.append(", ");
				}

				sb.append(getContext().get(field.getLabel()));
			}
			categoriesTextField[i].setText(sb.toString());
		}

	}

	private void makeConnections() {
		for (int i = 1; i < FieldsManager.getEventColorFields().length; i++) {
			buttonFormat[i].addActionListener(this);
		}
	}

	/**
	 * The chooser starts with every event color field available and the fields currently stored
	 * for this category selected.
	 */
	private void formatEventColor(final int entity) {
		final FieldsManager manager = new FieldsManager();

		final Field[] all = FieldsManager.getEventColorFields();

		final String fields = father.getPreferences().getEventColorsTypes(entity);

		final PanelColumns columns = new PanelColumns(all, manager.getFieldsByNames(fields), father, false);
		final CustomDialog dialog = new CustomDialog();

		if (!dialog.showDialog(this, columns, false, true, get("PanelFormatEventColorTitle"), get("MsgOk"),
				get("MsgCancel"))) {
			return;
		}

		final Field[] displayed = columns.getDisplayed();

		// Names are joined with ';', one of the separators updateValues splits on, so the stored
		// value reads back the same way; an empty selection stores an empty string.
		final StringBuffer buf = new StringBuffer();
		for (int i = 0; i < displayed.length; i++) {
			if (0 < buf.length()) {
				buf.append(';');
			}
			buf.append(displayed[i].getName());
		}

		father.getPreferences().setEventColorsTypes(entity, buf.toString());

		updateValues();
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		final String sAction = e.getActionCommand();

		// Compares by reference against the constant given to the format buttons; the index of the
		// button that raised the event is the category passed on.
		if (ACTION_FORMAT == sAction) {
			int entity = -1;
			for (int i = 1; i < FieldsManager.getEventColorFields().length; i++) {
				if (buttonFormat[i] == e.getSource()) {
					entity = i;
					break;
				}
			}

			// A source that is none of the format buttons raises an exception instead of editing
			// some other category.
			if (-1 == entity) {
				throw new RuntimeException("PanelEventColor.class : Unknow entity type!!!");
			}

			formatEventColor(entity);
		}
	}
}
