/*
 * Property sheet for a sequence link selection, with a mode combo, at-least and at-most counts
 * each paired with a unit combo, and three checkboxes. updateFields copies a reference
 * SequenceInfo from the selection into the widgets. It shows in italics each control whose bit
 * isChanged reports, and enables the controls according to edit access. User edits arrive through
 * the three listener interfaces; each calls modify with that control's bit and resets the font to
 * plain, while editMode mutes them during updateFields. getInfoSequence reads the widgets back,
 * mapping combo indices through the modes and units arrays.
 */
package com.zalmelin.adegraph;

import com.zalmelin.layouts.TableLayout;
import com.zalmelin.struct.links.SequenceInfo;
import com.zalmelin.struct.links.SequenceInfoEdit;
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

public class SequenceProperties extends LinkPropertiesSheet implements ActionListener, ItemListener, DocumentListener {

	private static final long serialVersionUID = 520L;
    private JPanel panel = null;
    private JComboBox comboMode = null;
    private JComboBox comboAtLeastUnit = null;
    private JComboBox comboAtMostUnit = null;
    private JCheckBox checkCountDays = null;
    private JCheckBox checkCountSlots = null;
    private JCheckBox checkTimeline = null;
    private IntegerTextField fieldAtLeast = null;
    private IntegerTextField fieldAtMost = null;
    /**
     * True only while updateFields runs, so the listener callbacks fired by its own
     * setSelectedIndex and field updates do not call modify as if the user had edited.
     */
    private boolean editMode;

    // combo index -> mode / unit value
    private int[] modes;
    /**
     * Filled by getComboAtLeastUnit and read for both unit combos, since both list the same five
     * items in the same order.
     */
    private int[] units;

	public SequenceProperties() {
		super();
		initialize();
		// makeConnections builds every control through its getter, which also fills modes and
		// units, so both arrays exist before updateFields or getInfoSequence run.
		makeConnections();
	}

	private void makeConnections() {
		getComboMode().addActionListener(this);
		getFieldAtLeast().getDocument().addDocumentListener(this);
		getComboAtLeastUnit().addActionListener(this);
		getFieldAtMost().getDocument().addDocumentListener(this);
		getComboAtMostUnit().addActionListener(this);
		getCheckCountDays().addItemListener(this);
		getCheckCountSlots().addItemListener(this);
		getCheckTimeline().addItemListener(this);
	}

	@Override
    public JPanel getPanelSpecific() {
		if (null == panel) {
			panel = new JPanel();
            // Controls sit in odd columns 1, 3, 5 and 7, with even columns as 5-pixel gaps; column
            // 3 is 50 wide to match the count fields' preferred width. Rows 1, 3, 5, 7, 9 and 11
            // hold controls, separated by 5- or 11-pixel spacers.
            final double[][] ds = new double[][] {
                    // Columns:
                    { 12, TableLayout.PREFERRED, 5, 50, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                            TableLayout.PREFERRED, 12, TableLayout.FILL },
                    // Rows:
                    { 4, TableLayout.PREFERRED,
                            5, TableLayout.PREFERRED,
                            5, TableLayout.PREFERRED,
                            11, TableLayout.PREFERRED,
                            5, TableLayout.PREFERRED,
                            11, TableLayout.PREFERRED,
                            TableLayout.FILL } };
			panel.setLayout(new TableLayout(ds));
            panel.add(getLabelDescribe(), "1, 1");
            // The mode combo spans columns 3 to 5, across the field and unit columns below it.
            panel.add(getComboMode(), "3, 1, 5, 1");
            panel.add(getLabelOthers(), "7, 1");
            panel.add(getLabelAtLeast(), "1, 3");
            panel.add(getFieldAtLeast(), "3, 3");
            panel.add(getComboAtLeastUnit(), "5, 3");
            panel.add(getLabelAtMost(), "1, 5");
            panel.add(getFieldAtMost(), "3, 5");
            panel.add(getComboAtMostUnit(), "5, 5");
            // Each checkbox spans columns 1 to 5 on its own row.
            panel.add(getCheckCountDays(), "1, 7, 5, 7");
            panel.add(getCheckCountSlots(), "1, 9, 5, 9");
            panel.add(getCheckTimeline(), "1, 11, 5, 11");
		}
		return panel;
	}

	private javax.swing.JLabel getLabelDescribe() {
		return new JLabel(get("LabelSequenceDescribe"));
	}

	private javax.swing.JComboBox getComboMode() {
		if (null == comboMode) {
			comboMode = new JComboBox();
			comboMode.addItem(get("LabelPrecede"));
			comboMode.addItem(get("LabelFollow"));
			comboMode.addItem(get("LabelApart"));
			comboMode.addItem(get("LabelSequence"));

            // Identity mapping: combo index i is mode value i, so index 2 gives mode 2.
            modes = new int[4];
            modes[0] = 0;
            modes[1] = 1;
            modes[2] = 2;
            modes[3] = 3;
		}
		return comboMode;
	}

	private javax.swing.JLabel getLabelOthers() {
		return new JLabel(get("LabelOthers") + get("LabelFieldSep"));
	}

	private javax.swing.JLabel getLabelAtLeast() {
		JLabel label = new JLabel(get("LabelAtLeast") + get("LabelFieldSep"));
		label.setHorizontalAlignment(JLabel.RIGHT);
		return label;
	}

	private javax.swing.JLabel getLabelAtMost() {
		JLabel label = new JLabel(get("LabelAtMost") + get("LabelFieldSep"));
		label.setHorizontalAlignment(JLabel.RIGHT);
		return label;
	}

	private IntegerTextField getFieldAtLeast() {
		if (null == fieldAtLeast) {
			fieldAtLeast = new IntegerTextField(0, 65535, 0);
			fieldAtLeast.setPreferredSize(new Dimension(50, 25));
		}
		return fieldAtLeast;
	}

	private IntegerTextField getFieldAtMost() {
		if (null == fieldAtMost) {
			fieldAtMost = new IntegerTextField(0, 65535, 0);
			fieldAtMost.setPreferredSize(new Dimension(50, 25));
		}
		return fieldAtMost;
	}

	private javax.swing.JComboBox getComboAtLeastUnit() {
		if (null == comboAtLeastUnit) {
			comboAtLeastUnit = new JComboBox();
			comboAtLeastUnit.addItem(get("LabelUnitSlot"));
			comboAtLeastUnit.addItem(get("LabelUnitMinute"));
			comboAtLeastUnit.addItem(get("LabelUnitHour"));
			comboAtLeastUnit.addItem(get("LabelUnitDay"));
			comboAtLeastUnit.addItem(get("LabelUnitWeek"));

            // unit values in the order of the combo items
            units = new int[5];
            // Example: selecting the third item (index 2) yields unit value 4, and
            // getIndexForUnit(4) returns 2; values 1 and 2 sit at indices 3 and 4.
            units[0] = 0;
            units[1] = 3;
            units[2] = 4;
            units[3] = 1;
            units[4] = 2;
		}
		return comboAtLeastUnit;
	}

	private javax.swing.JComboBox getComboAtMostUnit() {
		if (null == comboAtMostUnit) {
			comboAtMostUnit = new JComboBox();
			// These items must keep getComboAtLeastUnit's list and order, because this combo is
			// translated through the units array built there.
			comboAtMostUnit.addItem(get("LabelUnitSlot"));
			comboAtMostUnit.addItem(get("LabelUnitMinute"));
			comboAtMostUnit.addItem(get("LabelUnitHour"));
			comboAtMostUnit.addItem(get("LabelUnitDay"));
			comboAtMostUnit.addItem(get("LabelUnitWeek"));
		}
		return comboAtMostUnit;
	}

    private JCheckBox getCheckTimeline() {
        if (null == checkTimeline) {
            checkTimeline = new JCheckBox();
            setLabel(checkTimeline, "Timeline");
        }
        return checkTimeline;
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

	@Override
	public void updateFields(SelectionLinks links) {
		// editMode is reset in finally, so a thrown IllegalArgumentException, including one from
		// getIndexForMode or getIndexForUnit, does not leave the listeners muted.
		editMode = true;
		try {
			// check of data
			if (null == links || 0 == links.list.size()) {
				throw new IllegalArgumentException("Wrong selection of links");
			}
			// base update
			updateCommonFields(links);
			// current update
			SequenceInfoEdit infoSequence = links.getInfoSequence();
			SequenceInfo reference = infoSequence.getReference();
			// Each control uses one bit: 1 mode, 2 at least, 4 at most, 8 at-least unit, 16
			// at-most unit, 32 timeline, 64 count days, 128 count slots. The same bits are passed
			// to modify in the listeners.
			updateField(getFieldAtLeast(), infoSequence.isChanged(2), Integer.toString(reference.getAtLeast()));
			updateField(getFieldAtMost(), infoSequence.isChanged(4), Integer.toString(reference.getAtMost()));
			updateField(getCheckCountDays(), infoSequence.isChanged(64), reference.isCountVacationDays());
			updateField(getCheckCountSlots(), infoSequence.isChanged(128), reference.isCountVacationSlots());
            // The timeline box is shown checked when the reference is not discrete, so it inverts
            // isDiscrete.
            updateField(getCheckTimeline(), infoSequence.isChanged(32), !reference.isDiscrete());
			getComboMode().setSelectedIndex(getIndexForMode(reference.getMode()));
			// Italic marks a combo whose bit isChanged reports; the listeners switch it back to
			// plain once the user edits it.
			getComboMode().setFont(infoSequence.isChanged(1) ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);
			getComboAtLeastUnit().setSelectedIndex(getIndexForUnit(reference.getAtLeastUnit()));
			getComboAtLeastUnit().setFont(infoSequence.isChanged(8) ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);
			getComboAtMostUnit().setSelectedIndex(getIndexForUnit(reference.getAtMostUnit()));
			getComboAtMostUnit().setFont(infoSequence.isChanged(16) ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);
			// enable the fields according to the edit access
			boolean editAccess = links.isEditAccess();
			enable(getFieldAtLeast(), editAccess);
			enable(getFieldAtMost(), editAccess);
			enable(getCheckCountDays(), editAccess);
			enable(getCheckCountSlots(), editAccess);
			enable(getCheckTimeline(), editAccess);
			enable(getComboMode(), editAccess);
			enable(getComboAtLeastUnit(), editAccess);
			enable(getComboAtMostUnit(), editAccess);
		}
		finally {
			editMode = false;
		}
	}

	/**
	 * Expects an index from 0 to 3, as given by the mode combo's selected index.
	 */
	private int getModeForIndex(int index) {
        return modes[index];
	}

	/**
	 * Linear search over the four entries; a mode value not in the array raises
	 * IllegalArgumentException instead of falling back to a default.
	 */
	private int getIndexForMode(int mode) {
		for (int i = 0; i < modes.length; i++) {
			if (modes[i] == mode) {
                return i;
            }
		}
		throw new IllegalArgumentException("Wrong Consecutive mode : " + mode);
	}

	private int getUnitForIndex(int index) {
        return units[index];
	}

	/**
	 * Reverse of getUnitForIndex: for unit 1 the loop stops at i = 3; an unknown unit throws.
	 */
	private int getIndexForUnit(int unit) {
		for (int i = 0; i < units.length; i++) {
			if (units[i] == unit) {
                return i;
            }
		}
		throw new IllegalArgumentException("Wrong Consecutive unit : " + unit);
	}

	/**
	 * Builds a new value from the current widget state rather than from the selection. The
	 * discrete flag is the negation of the timeline checkbox, mirroring updateFields.
	 */
	public SequenceInfo getInfoSequence() {
		return SequenceInfo.get(getModeForIndex(getComboMode().getSelectedIndex()), getFieldAtLeast().getIntegerValue(), getFieldAtMost().getIntegerValue(), getUnitForIndex(getComboAtLeastUnit().getSelectedIndex()),
				getUnitForIndex(getComboAtMostUnit().getSelectedIndex()), !getCheckTimeline().isSelected(), getCheckCountDays().isSelected(), getCheckCountSlots().isSelected());
	}

	/**
	 * Combo selection changes land here, including those from setSelectedIndex in updateFields,
	 * hence the editMode guard.
	 */
	public void actionPerformed(ActionEvent event) {
        if (editMode) {
            return;
        }
		if (getComboMode() == event.getSource()) {
			modify(1);
			getComboMode().setFont(DefaultFonts.plainDialogFont);
		} else if (getComboAtLeastUnit() == event.getSource()) {
			modify(8);
			getComboAtLeastUnit().setFont(DefaultFonts.plainDialogFont);
		} else if (getComboAtMostUnit() == event.getSource()) {
			modify(16);
			getComboAtMostUnit().setFont(DefaultFonts.plainDialogFont);
		}
	}

	/**
	 * Checkbox toggles; each marks its bit and drops the italic font that updateFields may have
	 * set.
	 */
	public void itemStateChanged(ItemEvent event) {
        if (editMode) {
            return;
        }
		if (getCheckCountDays() == event.getSource()) {
			modify(64);
			getCheckCountDays().setFont(DefaultFonts.plainDialogFont);
		} else if (getCheckCountSlots() == event.getSource()) {
			modify(128);
			getCheckCountSlots().setFont(DefaultFonts.plainDialogFont);
        } else if (getCheckTimeline() == event.getSource()) {
            modify(32);
            getCheckTimeline().setFont(DefaultFonts.plainDialogFont);
		}
	}

	/**
	 * The three document callbacks share the same body, so typing, deleting or attribute changes
	 * in either count field mark bit 2 or 4.
	 */
	public void changedUpdate(DocumentEvent event) {
        if (editMode) {
            return;
        }
		if (getFieldAtLeast().getDocument() == event.getDocument()) {
			modify(2);
			getFieldAtLeast().setFont(DefaultFonts.plainFont);
		} else if (getFieldAtMost().getDocument() == event.getDocument()) {
			modify(4);
			getFieldAtMost().setFont(DefaultFonts.plainFont);
		}
	}

	public void insertUpdate(DocumentEvent event) {
        if (editMode) {
            return;
        }
		if (getFieldAtLeast().getDocument() == event.getDocument()) {
			modify(2);
			getFieldAtLeast().setFont(DefaultFonts.plainFont);
		} else if (getFieldAtMost().getDocument() == event.getDocument()) {
			modify(4);
			getFieldAtMost().setFont(DefaultFonts.plainFont);
		}
	}

	public void removeUpdate(DocumentEvent event) {
        if (editMode) {
            return;
        }
		if (getFieldAtLeast().getDocument() == event.getDocument()) {
			modify(2);
			getFieldAtLeast().setFont(DefaultFonts.plainFont);
		} else if (getFieldAtMost().getDocument() == event.getDocument()) {
			modify(4);
			getFieldAtMost().setFont(DefaultFonts.plainFont);
		}
	}

	@Override
	public String getSpecificLabel() {
		return get("tip.SequenceTitle");
	}

}
