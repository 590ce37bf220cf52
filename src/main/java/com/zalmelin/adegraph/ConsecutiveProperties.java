/*
 * Sheet for consecutive links: the inherited common pane sits on top, with a specific panel below
 * holding a gap value, a unit, a counting mode and three counting options. updateFields loads a
 * SelectionLinks into both parts while editMode mutes the listeners. After that, each user edit
 * ORs one bit into the inherited modifiedFields mask through modify: mode 1, unit 2, gap 4,
 * vacation days 8, vacation slots 16, TransfertLag 32. The same bits are passed to isChanged on
 * the selection to choose italic fonts while loading. getInfoConsecutive builds a ConsecutiveInfo
 * from the current widget values, translating combo indices through the modes and units tables.
 */
package com.zalmelin.adegraph;

import com.zalmelin.layouts.TableLayout;
import com.zalmelin.struct.links.ConsecutiveInfo;
import com.zalmelin.struct.links.ConsecutiveInfoEdit;
import com.zalmelin.struct.selection.SelectionLinks;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.IntegerTextField;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class for consecutive link properties.
 */
public class ConsecutiveProperties extends LinkPropertiesSheet implements ActionListener, ItemListener, DocumentListener {

	private static final long serialVersionUID = 520L;
	private JPanel panel;
	private IntegerTextField fieldGap;
	private JComboBox comboUnit;
	private JComboBox comboMode;
	private JCheckBox checkCountDays;
	private JCheckBox checkCountSlots;
	private JCheckBox checkTransfertLag;
	
	/**
	 * Flag for edit mode.
	 */
	private boolean editMode;
	

	/**
	 * Code per combo index, filled by getComboMode and getComboUnit on their first call.
	 */
	private int[] modes;
	private int[] units;

	/**
	 * Creates Consecutive Properties sheet
	 */
	public ConsecutiveProperties() {
		super();
		// This is LinkPropertiesSheet's initialize: it builds the common pane and calls
		// getPanelSpecific, which creates the widgets of this class. makeConnections then
		// registers this object as their listener.
		initialize();
		makeConnections();
	}

	private void makeConnections() {
		getFieldGap().getDocument().addDocumentListener(this);
		getComboUnit().addActionListener(this);
		getComboMode().addActionListener(this);
		getCheckCountDays().addItemListener(this);
		getCheckCountSlots().addItemListener(this);
		getCheckTransfertLag().addItemListener(this);
	}

	/**
	 * Return the typed specific panel.
	 */
	public JPanel getPanelSpecific() {
		if (null == panel) {
			panel = new JPanel();
			double[][] ds = { { 12, -2, 5, -2, 5, -1 }, { 4, -2, 5, -2, 5, -2, 11, -2, 5, -2, 5, -2, 5, -1 } };
			panel.setLayout(new TableLayout(ds));
			// The description label and the three check boxes span columns 1 to 5; the gap and
			// unit share row 3, and the from label and mode combo share row 5.
			panel.add(getLabelDescribe(), "1, 1, 5, 1");
			panel.add(getFieldGap(), "1, 3");
			panel.add(getComboUnit(), "3, 3");
			panel.add(getLabelFrom(), "1, 5");
			panel.add(getComboMode(), "3, 5");
			panel.add(getCheckCountDays(), "1, 7, 5, 7");
			panel.add(getCheckCountSlots(), "1, 9, 5, 9");
			panel.add(getCheckTransfertLag(), "1, 11, 5, 11");
		}

		return panel;
	}

	private JLabel getLabelDescribe() {
		// Builds a new label on each call; getPanelSpecific calls it only once, when the panel is
		// first built.
		return new JLabel(get("LabelConsecutiveDescribe") + get("LabelFieldSep"));
	}

	private JLabel getLabelFrom() {
		return new JLabel(get("LabelCountFrom") + get("LabelFieldSep"));
	}

	private IntegerTextField getFieldGap() {
		if (null == fieldGap) {
			fieldGap = new IntegerTextField(0, 65535, 0);
			fieldGap.setPreferredSize(new Dimension(50, 25));
		}
		return fieldGap;
	}

	private JCheckBox getCheckCountDays() {
		if (null == checkCountDays) {
			checkCountDays = new JCheckBox();
			setLabel(checkCountDays, "CountVacationDays");
		}
		return checkCountDays;
	}

	private JCheckBox getCheckCountSlots() {
		if (null == checkCountSlots) {
			checkCountSlots = new JCheckBox();
			setLabel(checkCountSlots, "CountVacationSlots");
		}
		return checkCountSlots;
	}

	private JCheckBox getCheckTransfertLag() {
		if (null == checkTransfertLag) {
			checkTransfertLag = new JCheckBox();
			setLabel(checkTransfertLag, "TransfertLag");
		}
		return checkTransfertLag;
	}

	private JComboBox getComboUnit() {
		if (null == comboUnit) {
			comboUnit = new JComboBox();
			comboUnit.addItem(get("LabelUnitSlot"));
			comboUnit.addItem(get("LabelUnitMinute"));
			comboUnit.addItem(get("LabelUnitHour"));
			comboUnit.addItem(get("LabelUnitDay"));
			comboUnit.addItem(get("LabelUnitWeek"));
			// Unit code per index: slot 0, minute 3, hour 4, day 1, week 2. For example, selecting
			// hour (index 2) yields 4, and a stored unit of 1 is shown as index 3 (day).
			units = new int[5];
			units[0] = 0;
			units[1] = 3;
			units[2] = 4;
			units[3] = 1;
			units[4] = 2;
		}
		return comboUnit;
	}

	private JComboBox getComboMode() {
		if (null == comboMode) {
			comboMode = new JComboBox();
			comboMode.addItem(get("LabelStartFromBegin"));
			comboMode.addItem(get("LabelStartFromEnd"));
			// Identity mapping: begin is 0 and end is 1.
			modes = new int[2];
			modes[0] = 0;
			modes[1] = 1;
		}
		return comboMode;
	}

	/**
	 * An index of -1 (no selection) or one past the end throws ArrayIndexOutOfBoundsException.
	 */
	private int getModeForIndex(int index) {
		return modes[index];
	}

	private int getIndexForMode(int mode) {
		for (int i = 0; i < modes.length; i++) {
			if (modes[i] == mode) {
				return i;
			}
		}
		// A mode outside the table ends updateFields with this exception, after its finally block
		// clears editMode.
		throw new IllegalArgumentException("Wrong Consecutive mode : " + mode);
	}

	private int getUnitForIndex(int index) {
		return units[index];
	}

	private int getIndexForUnit(int unit) {
		for (int i = 0; i < units.length; i++) {
			if (units[i] == unit) {
				return i;
			}
		}
		// An unknown unit behaves the same way; for example, unit 7 throws here.
		throw new IllegalArgumentException("Wrong Consecutive unit : " + unit);
	}

	/**
	 * Update the fields with the new selection
	 * 
	 * @see com.zalmelin.adegraph.LinkPropertiesSheet#updateFields(com.zalmelin.struct.selection.SelectionLinks)
	 */
	public void updateFields(SelectionLinks links) {

		editMode = true;
		try {
			// A null or empty selection is rejected before any widget changes.
			if ((null == links) || (0 == links.list.size())) {
				throw new IllegalArgumentException("Wrong selection of links");
			}
			// Resets modifiedFields to 0 and fills the common panel from the same selection.
			updateCommonFields(links);
			// Must follow updateCommonFields, which enables the overridable box according to edit
			// access; for consecutive links the box stays unchecked and disabled.
			getCommonProperties().disableOverridable();
	
			ConsecutiveInfoEdit infoConsecutive = links.getInfoConsecutive();
	
			// Values come from the reference info; the isChanged bits match those passed to
			// modify.
			ConsecutiveInfo reference = infoConsecutive.getReference();
	
			updateField(getFieldGap(), infoConsecutive.isChanged(4),
					Integer.toString(reference.getGap()));
	
			updateField(getCheckCountDays(), infoConsecutive.isChanged(8), reference
					.isCountVacationDays() ? Boolean.TRUE : Boolean.FALSE);
	
			updateField(getCheckCountSlots(), infoConsecutive.isChanged(16),
					reference.isCountVacationSlots() ? Boolean.TRUE : Boolean.FALSE);
	
			updateField(getCheckTransfertLag(), infoConsecutive.isChanged(32),
					reference.isTransfertLag() ? Boolean.TRUE : Boolean.FALSE);
	
			// The mode and unit combos are set directly; each gets the italic dialog font when its
			// bit (1 for mode, 2 for unit) is set.
			getComboMode().setSelectedIndex(getIndexForMode(reference.getMode()));
			getComboMode().setFont(
					infoConsecutive.isChanged(1) ? DefaultFonts.italicDialogFont
							: DefaultFonts.plainDialogFont);

			getComboUnit().setSelectedIndex(getIndexForUnit(reference.getUnit()));
			getComboUnit().setFont(
					infoConsecutive.isChanged(2) ? DefaultFonts.italicDialogFont
							: DefaultFonts.plainDialogFont);
	
			// Only the specific widgets are switched here; the common ones were handled by
			// updateCommonFields, and the overridable box is not re-enabled.
			boolean editAccess = links.isEditAccess();
			enable(getFieldGap(), editAccess);
			enable(getCheckCountDays(), editAccess);
			enable(getCheckCountSlots(), editAccess);
			enable(getCheckTransfertLag(), editAccess);
			enable(getComboMode(), editAccess);
			enable(getComboUnit(), editAccess);

		} finally {
			editMode = false;
		}
	}

	public ConsecutiveInfo getInfoConsecutive() {
		// Each call creates a value from the widgets' current state; combo indices go through the
		// tables, so unit index 1 becomes code 3. Count slots is passed before count days.
		return ConsecutiveInfo.get(getModeForIndex(getComboMode().getSelectedIndex()), getFieldGap()
				.getIntegerValue(), getUnitForIndex(getComboUnit().getSelectedIndex()),
				getCheckCountSlots().isSelected(), getCheckCountDays().isSelected(), getCheckTransfertLag()
						.isSelected());
	}

	/**
	 * Process the combo box event.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		if (editMode) {
			return;
		}
		// Sets bit 1 or 2 and replaces the italic font that updateFields may have set with the
		// plain one.
		if (getComboMode() == event.getSource()) {
			modify(1);
			getComboMode().setFont(DefaultFonts.plainDialogFont);
		} else if (getComboUnit() == event.getSource()) {
			modify(2);
			getComboUnit().setFont(DefaultFonts.plainDialogFont);
		}
	}

	/**
	 * Process the check box event.
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent event) {
		if (editMode) {
			return;
		}
		// The three boxes use bits 8, 16 and 32; for example, ticking days and then TransfertLag
		// leaves 8|32 = 40 in modifiedFields.
		if (getCheckCountDays() == event.getSource()) {
			modify(8);
			getCheckCountDays().setFont(DefaultFonts.plainDialogFont);
		} else if (getCheckCountSlots() == event.getSource()) {
			modify(16);
			getCheckCountSlots().setFont(DefaultFonts.plainDialogFont);
		} else if (getCheckTransfertLag() == event.getSource()) {
			modify(32);
			getCheckTransfertLag().setFont(DefaultFonts.plainDialogFont);
		}
	}

	/**
	 * Process the field event.
	 * 
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent event) {
		// All three document callbacks act the same way: any edit of the gap text sets bit 4 and
		// restores the plain font.
		if (editMode) {
			return;
		}
		modify(4);
		getFieldGap().setFont(DefaultFonts.plainFont);
	}

	public void insertUpdate(DocumentEvent event) {
		if (editMode) {
			return;
		}
		modify(4);
		getFieldGap().setFont(DefaultFonts.plainFont);
	}

	public void removeUpdate(DocumentEvent event) {
		if (editMode) {
			return;
		}
		modify(4);
		getFieldGap().setFont(DefaultFonts.plainFont);
	}

	/**
	 * Returns the label of specific link type.
	 * 
	 * @see com.zalmelin.adegraph.LinkPropertiesSheet#getSpecificLabel()
	 */
	public String getSpecificLabel() {
		// Used by initialize as the title of the specific panel's border.
		return get("tip.ConsecutiveTitle");
	}
}
