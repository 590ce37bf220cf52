/*
 * Panel showing the properties shared by every link type in a selection: name, active, continuous,
 * overridable and the scope chosen in the between combo. updateFields fills the widgets from a
 * SelectionLinks while the editing flag is set, so the listener callbacks ignore those
 * programmatic changes. After that, each user change raises one of the updated flags and resets
 * that widget's font to plain. Callers read the current values through the is... accessors and
 * check the updated flags to learn which values the user touched. The between combo shows seven
 * labels, and the betweenValues table translates each combo index into a short code.
 */
package com.zalmelin.adegraph;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.struct.selection.SelectionLinks;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class displaying common properties of links.
 */
public final class CommonProperties extends PanelAde implements ItemListener, ActionListener, DocumentListener {
	
	private static final long serialVersionUID = 520L;
	/**
	 * Used by the item and document handlers to log any Throwable they catch.
	 */
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.links.CommonProperties");

	private JTextField fieldName;
	private JLabel labelName;
	private JCheckBox checkActive;
	private JCheckBox checkContinous;
	private JCheckBox checkOverridable;
	private JComboBox comboBetween;
	/**
	 * Between code for each combo index, filled in getComboBetween; combo index i maps to
	 * betweenValues[i].
	 */
	private short[] betweenValues;

	/**
	 * Each flag is set by a listener callback when the user changes the matching widget, and
	 * cleared at the start of each updateFields.
	 */
	private boolean isNameUpdated;
	private boolean isActiveUpdated;
	private boolean isContinuousUpdated;
	private boolean isOverridableUpdated;
	private boolean isBetweenUpdated;

	/**
	 * True only while updateFields writes the widgets, so the events this produces are not counted
	 * as user edits.
	 */
	private boolean editing;

	/**
	 * Creates the Panel
	 */
	public CommonProperties() {
		super();
		initialize();
		makeConnections();
	}

	private void initialize() {
		double[][] ds = { { 12, -2, 12, -1, 12 }, { 4, -2, 11, -2, 12, -2, 12, -1, } };
		setLayout(new TableLayout(ds));

		add(getLabelName(), "1, 1");
		add(getFieldName(), "3, 1");
		// The configured modules decide which boxes appear: both share one horizontal box, one
		// alone takes the cell, and with neither the row stays empty. Hidden boxes are still
		// created, listened to and filled by updateFields.
		if (ConfigManager.getInstance().hasModule(Modules.CONTINUITY)
				&& ConfigManager.getInstance().hasModule(Modules.OVERRIDABLE_LINKS)) {
			Box box = Box.createHorizontalBox();
			box.add(getCheckContinuous());
			box.add(getCheckOverridable());
			add(box, "3, 3");
		} else if (ConfigManager.getInstance().hasModule(Modules.CONTINUITY)) {
			add(getCheckContinuous(), "3, 3");
		} else if (ConfigManager.getInstance().hasModule(Modules.OVERRIDABLE_LINKS)) {
			add(getCheckOverridable(), "3, 3");
		}
		add(new JLabel(get("LabelApplyLink") + get("LabelFieldSep")), "1,5");
		add(getComboBetween(), "3, 5");
	}

	private void makeConnections() {
		// The active box is not placed in this panel; LinkPropertiesSheet puts it in the title of
		// the common pane, and its events still arrive here.
		getCheckContinuous().addItemListener(this);
		getCheckOverridable().addItemListener(this);
		getCheckActive().addItemListener(this);
		getComboBetween().addActionListener(this);
	}

	private JTextField getFieldName() {
		if (null == fieldName) {
			fieldName = GuiUtil.getNewField();
			fieldName.setEditable(false);
			fieldName.setBackground(Color.white);
		}
		return fieldName;
	}

	private JLabel getLabelName() {
		if (null == labelName) {
			labelName = new JLabel(get("LabelLinkName") + get("LabelFieldSep"));
		}
		return labelName;
	}

	/**
	 * Public so that LinkPropertiesSheet can use the box as the title component of the common
	 * pane.
	 */
	public JCheckBox getCheckActive() {
		if (null == checkActive) {
			checkActive = new JCheckBox();
			setLabel(checkActive, "LabelLinkActive");
		}
		return checkActive;
	}

	private JCheckBox getCheckContinuous() {
		if (null == checkContinous) {
			checkContinous = new JCheckBox();
			setLabel(checkContinous, "LabelLinkContinuous");
		}
		return checkContinous;
	}

	private JCheckBox getCheckOverridable() {
		if (null == checkOverridable) {
			checkOverridable = new JCheckBox();
			setLabel(checkOverridable, "LabelLinkOverridable");
		}
		return checkOverridable;
	}

	private JComboBox getComboBetween() {
		if (null == comboBetween) {
			comboBetween = new JComboBox();
			comboBetween.addItem(get("LabelLinkCourse"));
			comboBetween.addItem(get("LabelLinkRepPred"));
			comboBetween.addItem(get("LabelLinkRep"));
			comboBetween.addItem(get("LabelLinkRepNext"));
			comboBetween.addItem(get("LabelLinkSessPred"));
			comboBetween.addItem(get("LabelLinkSess"));
			comboBetween.addItem(get("LabelLinkSessNext"));
			// Codes in combo order; for example index 2 (LabelLinkRep) holds 1, which isBetweenRep
			// tests, and index 6 (LabelLinkSessNext) holds 5.
			betweenValues = new short[7];
			betweenValues[0] = 0;
			betweenValues[1] = 4;
			betweenValues[2] = 1;
			betweenValues[3] = 3;
			betweenValues[4] = 6;
			betweenValues[5] = 2;
			betweenValues[6] = 5;
		}
		return comboBetween;
	}

	/**
	 * An index outside 0..6, including -1 when the combo has no selection, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private short getBetweenForIndex(int index) {
		return betweenValues[index];
	}

	/**
	 * Linear search from code back to index; for example code 3 returns index 3 and code 6 returns
	 * index 4. A code missing from the table throws, and updateFields then exits through its
	 * finally block.
	 */
	private int getIndexForBetween(short between) {
		for (int i = 0; i < betweenValues.length; i++) {
			if (betweenValues[i] == between) {
				return i;
			}
		}
		throw new IllegalArgumentException("Wrong Between value : " + between);
	}

	public void updateFields(SelectionLinks links) {
		// Edition mode
		editing = true;
		// Clearing every flag means a new selection starts with no recorded user changes.
		isNameUpdated = false;
		isActiveUpdated = false;
		isContinuousUpdated = false;
		isOverridableUpdated = false;
		isBetweenUpdated = false;
		try {
			// Each widget receives its value together with the selection's italic flag for that
			// property.
			updateField(getFieldName(), links.isNameItalic(), links.getName());
			updateField(getCheckActive(), links.isActiveItalic(), links.isActive());
			updateField(getCheckContinuous(), links.isContinuousItalic(), links.isContinuous());
			updateField(getCheckOverridable(), links.isOverridableItalic(), links.isOverridable());
			// The stored code is converted to its combo index before it is shown.
			updateField(getComboBetween(), links.isBetweenItalic(), Integer.valueOf(getIndexForBetween(links
					.getBetween())));

			// All five widgets follow the selection's edit access.
			boolean editAccess = links.isEditAccess();
			enable(getFieldName(), editAccess);
			enable(getCheckActive(), editAccess);
			enable(getCheckContinuous(), editAccess);
			enable(getCheckOverridable(), editAccess);
			enable(getComboBetween(), editAccess);
		} finally {
			// Reset in finally so that a failed update does not leave the listeners muted.
			editing = false;
		}
	}

	/**
	 * Called by ConsecutiveProperties after updateCommonFields, whose enable step would otherwise
	 * leave the box on. Because editing is false by then, unchecking a selected box fires
	 * itemStateChanged and sets isOverridableUpdated.
	 */
	public void disableOverridable() {
		getCheckOverridable().setSelected(false);
		enable(getCheckOverridable(), false);
	}

	public void enableOverridable() {
		enable(getCheckOverridable(), true);
	}

	public boolean isContinuous() {
		return getCheckContinuous().isSelected();
	}

	public boolean isOverridable() {
		return getCheckOverridable().isSelected();
	}

	public boolean isActive() {
		return getCheckActive().isSelected();
	}

	// 4 Updated flags
	public boolean isNameUpdated() {
		return isNameUpdated;
	}

	public boolean isActiveUpdated() {
		return isActiveUpdated;
	}

	public boolean isContinuousUpdated() {
		return isContinuousUpdated;
	}

	public boolean isOverridableUpdated() {
		return isOverridableUpdated;
	}

	/**
	 * Each isBetween test compares the code of the selected index with one table entry; for
	 * example, selecting index 0 gives code 0, so isBetweenCourse is true.
	 */
	public boolean isBetweenCourse() {
		return getBetweenValue() == 0;
	}

	public boolean isBetweenSess() {
		return getBetweenValue() == 2;
	}

	public boolean isBetweenSessNext() {
		return getBetweenValue() == 5;
	}

	public boolean isBetweenSessPred() {
		return getBetweenValue() == 6;
	}

	public boolean isBetweenRep() {
		return getBetweenValue() == 1;
	}

	public boolean isBetweenRepNext() {
		return getBetweenValue() == 3;
	}

	public boolean isBetweenRepPred() {
		return getBetweenValue() == 4;
	}

	public boolean isBetweenUpdated() {
		return isBetweenUpdated;
	}

	private short getBetweenValue() {
		return getBetweenForIndex(getComboBetween().getSelectedIndex());
	}

	/**
	 * Process events from the Active, Continuous and Overridable CheckBoxes.
	 */
	public void itemStateChanged(ItemEvent event) {
		// Ignores events that updateFields causes.
		if (editing) {
			return;
		}
		try {
			// Only the box that is the event source is handled; a user change switches it back to
			// the plain dialog font.
			if (getCheckActive() == event.getSource()) {
				isActiveUpdated = true;
				getCheckActive().setFont(DefaultFonts.plainDialogFont);
			} else if (getCheckContinuous() == event.getSource()) {
				isContinuousUpdated = true;
				getCheckContinuous().setFont(DefaultFonts.plainDialogFont);
			} else if (getCheckOverridable() == event.getSource()) {
				isOverridableUpdated = true;
				getCheckOverridable().setFont(DefaultFonts.plainDialogFont);
			}
		} catch (Throwable e) {
			// Failures are logged instead of being thrown to the event dispatcher.
			LOG.error(e);
		}
	}

	/**
	 * Process event from Between ComboBox.
	 */
	public void actionPerformed(ActionEvent e) {
		if (editing) {
			return;
		}
		// Unlike the check box handler, this one has no catch.
		if (getComboBetween() == e.getSource()) {
			isBetweenUpdated = true;
			getComboBetween().setFont(DefaultFonts.plainDialogFont);
		}
	}

	/**
	 * Every kind of document change is routed to insertUpdate, so inserts, removals and attribute
	 * changes all mark the name as updated.
	 */
	public void changedUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

	public void insertUpdate(DocumentEvent event) {
		if (editing) {
			return;
		}
		try {
			isNameUpdated = true;
			getFieldName().setFont(DefaultFonts.plainFont);
		} catch (Throwable e) {
			LOG.error(e);
		}
	}

	public void removeUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

}
