/*
 * Edits one filter condition from three inputs: a field chosen with the field button, an operator
 * from a combo whose list depends on the field's operator family, and a value. The value is typed,
 * picked from a slot combo, or filled in by an assist dialog. setField swaps the operator model
 * only when the family changes, then shows either the slot combo or the text field with its assist
 * button. update loads an existing filter through setField, selectOperator and selectValue, each
 * run only if the previous step returned true. getDFilter builds a new DFilter back from the
 * current widget state.
 */
package com.zalmelin.panel.filters;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.ProjectManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.fields.DateField;
import com.zalmelin.fields.DateHourField;
import com.zalmelin.fields.SlotField;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.Operators;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.log.Category;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.DatePicker;
import com.zalmelin.widgets.FocusManageable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class PanelFilterModify extends PanelAbstractFilterModify implements FilterConst, ActionListener, FocusManageable {
	private static final long serialVersionUID = 520L;
	private static final Category LOG = Category.getInstance("com.zalmelin.filters.PanelFilterModify");
	/**
	 * These three widgets stay null until their getter first runs, so every other member reaches
	 * them through the getters and never reads the fields directly.
	 */
	private JCheckBox checkFathers;
	private JButton _XAssist;
	private JComboBox _XComboBox;
	public PanelFilterModify(Field[] fields, int iRadio, PanelFilter panelFilter) {
		super(fields, iRadio, panelFilter, true);
	}
	/**
	 * The creation flag is ignored, so nothing in this panel changes between creating and
	 * modifying a filter.
	 */
	protected void setCreation(boolean creation) {
	}
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.
	 * ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// FIELD_SELECTOR opens the field chooser and TYPE_LIST, the assist button's command, opens
		// the assist box. Other commands routed here by makeConnections, such as CHECK_FATHER or
		// the operator combo's, fall through and do nothing.
		String sAction = event.getActionCommand();
		if ("FIELD_SELECTOR" == sAction) {
			chooseField();
		} else if ("TYPE_LIST" == sAction) {
			showAssistBox();
		}
	}
	/**
	 * The checkbox's state is only read by getDFilter and written by update. actionPerformed does
	 * not react to its CHECK_FATHER command.
	 */
	private JCheckBox getCheckFathers() {
		if (null == checkFathers) {
			checkFathers = new JCheckBox();
			checkFathers.setActionCommand("CHECK_FATHER");
			setLabel(checkFathers, "LabelOfFather");
		}
		return checkFathers;
	}
	/**
	 * setField later replaces this initial icon with wizard.gif for date fields, because for them
	 * the button opens a date picker instead of the type list.
	 */
	private JButton getAssistComponent() {
		if (null == _XAssist) {
			_XAssist = new ButtonFixed();
			_XAssist.setActionCommand("TYPE_LIST");
			setIcon(_XAssist, "type.gif");
			setTip(_XAssist, "MsgAssistResourceTip");
		}
		return _XAssist;
	}
	/**
	 * @see com.zalmelin.panel.filters.PanelAbstractFilterModify#getDFilter()
	 */
	public DFilter getDFilter() {
		// For operator family 2 the filter carries no value, only field, family, operator index
		// and the fathers flag. setField disables the value field for this family to match.
		if (2 == getOperatorFamily()) {
			return new DFilter(currentField, getOperatorFamily(), getOperatorComponent().getSelectedIndex(), getCheckFathers().isSelected());
		}
		// Slot fields store both the slot's display name and its numeric id, with zeros for the
		// two remaining numeric arguments. The id is what selectValue later matches on.
		if (SlotField.class == currentField.getType()) {
			SlotInfo slot = (SlotInfo) getComboBoxValueComponent().getSelectedItem();
			return new DFilter(currentField, getOperatorFamily(), getOperatorComponent().getSelectedIndex(), slot.toString(), slot.getId(), 0.0, 0L, getCheckFathers().isSelected());
		}
		// All other fields keep the raw text of the value field as the filter value.
		return new DFilter(currentField, getOperatorFamily(), getOperatorComponent().getSelectedIndex(), getValueComponent().getText(), getCheckFathers().isSelected());
	}
	protected JPanel getPanelEdit() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		CompoundBorder border = new CompoundBorder(new TitledBorder(get("searchOn")), new EmptyBorder(8, 12, 11, 11));
		panel.setBorder(border);
		panel.add(getButtonField());
		// The fathers checkbox is left out of the row for entity types 9 and 10. getDFilter still
		// reads the checkbox and update still sets it for these types.
		if (entityType != 9 && entityType != 10) {
			panel.add(Box.createHorizontalStrut(5));
			panel.add(getCheckFathers());
		}
		panel.add(Box.createHorizontalStrut(5));
		panel.add(getOperatorComponent());
		panel.add(Box.createHorizontalStrut(5));
		// Both the text field and the slot combo are always in the row. setField toggles their
		// visibility so that only one of them shows for the current field.
		panel.add(getValueComponent());
		panel.add(getComboBoxValueComponent());
		panel.add(getAssistComponent());
		panel.add(Box.createHorizontalStrut(10));
		return panel;
	}
	protected void makeConnections() {
		getButtonField().addActionListener(this);
		getOperatorComponent().addActionListener(this);
		getAssistComponent().addActionListener(this);
		getCheckFathers().addActionListener(this);
	}
	/**
	 * Wires every input to the parent PanelFilter. Text edits reach it through the document
	 * listener and slot choices through the combo's action events, along with the add AND, add OR
	 * and remove buttons.
	 */
	public void makeConnections(PanelFilter panelFilter) {
		getButtonField().addActionListener(panelFilter);
		getOperatorComponent().addActionListener(panelFilter);
		getAssistComponent().addActionListener(panelFilter);
		getValueComponent().getDocument().addDocumentListener(panelFilter);
		getComboBoxValueComponent().addActionListener(panelFilter);
		getCheckFathers().addActionListener(panelFilter);
		getButtonAddAnd().addActionListener(panelFilter);
		getButtonAddOr().addActionListener(panelFilter);
		getButtonRemove().addActionListener(panelFilter);
	}
	/**
	 * Always returns true, which lets update chain its steps on the result.
	 */
	protected boolean setField(Field field, boolean updateFilter) {
		// Set field currently used
		// Update gui
		// Update combo choice, value if necessary
		Field oldCurrentField = currentField;
		currentField = field;
		// Set button label
		for (int i = 0; i < _fields.length; i++) {
			if (_fields[i].getField() == field) {
				getButtonField().setText(_fields[i].getLabel());
				break;
			}
		}
		// The old family is -1 when no field was set before, so the first field with a valid
		// family always installs an operator model. Switching between two fields of the same
		// family keeps the operator combo and its selection. Switching to a different family
		// replaces the model.
		int iOldFamily = null != oldCurrentField ? Operators.getOperatorFamily(oldCurrentField) : -1;
		int iNewFamily = getOperatorFamily();
		if (-1 != iNewFamily) {
			if (iNewFamily != iOldFamily) {
				getOperatorComponent().setEnabled(isEditable());
				getOperatorComponent().setModel(new DefaultComboBoxModel(getOperatorList(iNewFamily)));
				getValueComponent().setEnabled(isEditable() && getOperatorFamily() != 2);
			}
			// update passes true here, so the parent's selected filter is refreshed before the
			// value widgets are switched.
			if (updateFilter) {
				getPanelFilter().updateSelectedFilter();
			}
			// Slot fields use a fixed operator, so the operator combo is disabled and only the
			// slot combo is shown for the value.
			if (SlotField.class == currentField.getType()) {
				// Accept slot
				getOperatorComponent().setEnabled(false);
				getValueComponent().setVisible(false);
				getComboBoxValueComponent().setVisible(true);
				getAssistComponent().setVisible(false);
			} else {
				getValueComponent().setVisible(true);
				getComboBoxValueComponent().setVisible(false);
				getAssistComponent().setVisible(true);
				// The assist button is enabled only for the activity-type and resource-type fields
				// and for date fields, which are exactly the cases showAssistBox handles.
				getAssistComponent().setEnabled(Field.TYPE_RESOURCE == currentField || Field.TYPE_ACTIVITY == currentField || currentField.getType() == DateField.class || currentField.getType() == DateHourField.class);
				setIcon(getAssistComponent(), (currentField.getType() != DateField.class && currentField.getType() != DateHourField.class) ? "type.gif" : "wizard.gif");
				// DateField values can only be set through the picker. DateHourField values remain
				// editable by hand.
				getValueComponent().setEnabled(isEditable() && currentField.getType() != DateField.class);
			}
		} else {
			getOperatorComponent().setEnabled(false);
			getValueComponent().setEnabled(false);
			getAssistComponent().setEnabled(false);
		}
		return true;
	}
	private void showAssistBox() {
		// The type fields get a list of project types for the current entity type. Every other
		// case reaching this method is a date field, since setField enables the button for nothing
		// else.
		if (getDFilter().getField() == Field.TYPE_ACTIVITY || getDFilter().getField() == Field.TYPE_RESOURCE) {
			ProjectManager pm = new ProjectManager();
			String[] vector = pm.getTypes(entityType);
			// The operator index is passed on so XAssist filters its list with the same operator
			// the condition uses.
			XAssist listBox = new XAssist(vector, getOperatorComponent().getSelectedIndex(), getValueComponent().getText());
			String title = get("TitleSearch") + " " + getButtonField().getText();
			if (listBox.showFixedDialog(PanelFilterModify.this, title)) {
				getValueComponent().setText(listBox.getValue());
			}
		} else {
			DateFormat format = DateFormat.getDateInstance();
			// The same UTC formatter both parses and formats, so a date picked and shown again
			// keeps the same calendar day.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			DatePicker dp = new DatePicker();
			// Empty or unparsable text leaves the picker on its default date. A parse failure is
			// only logged.
			if (0 != getValueComponent().getText().length()) {
				try {
					java.util.Date date = format.parse(getValueComponent().getText());
					dp.setDate(date);
				} catch (ParseException e) {
					LOG.error(e);
				}
			}
			// The text is replaced only when the dialog is confirmed.
			if (new CustomDialog().showDialog(this, dp, false, true, get("window.ChooseDate"))) {
				java.util.Date dateRet = dp.getDate();
				getValueComponent().setText(format.format(dateRet));
			}
		}
	}
	/**
	 * Method setFields.
	 */
	public void setFields(Field[] value) {
		// _fields holds the labels sorted by their natural order, which is the order setField
		// scans when it looks up a button label.
		_fields = new FieldsManager().getFieldLabels(value);
		Arrays.sort(_fields);
	}
	/**
	 * Each step runs only while the previous one succeeded, but the fathers checkbox is set from
	 * the filter in every case.
	 */
	public boolean update(DFilterInfo filter) {
		boolean ok = true;
		// Field
		if (ok) {
			ok = setField(filter.getDFilter().getField(), true);
		}
		// Operator
		if (ok) {
			ok = selectOperator(filter.getDFilter().getOperator());
		}
		// Value
		if (ok) {
			ok = selectValue(filter.getDFilter().getField(), filter.getDFilter().getValue(), filter.getDFilter().getIntValue());
		}
		getCheckFathers().setSelected(filter.getDFilter().isOnFathers());
		return ok;
	}
	/**
	 * @see com.zalmelin.panel.filters.PanelAbstractFilterModify#getDefaultComponent()
	 */
	public JComponent getDefaultComponent() {
		return getButtonField();
	}
	/**
	 * @see
	 * com.zalmelin.panel.filters.PanelAbstractFilterModify#updateButtons(boolean)
	 */
	public void updateButtons(boolean enabled) {
		// Only the remove and OR buttons follow the enabled flag. The AND button is left
		// untouched.
		getButtonRemove().setEnabled(isEditable() && enabled);
		getButtonAddOr().setEnabled(isEditable() && enabled);
	}
	/**
	 * This panel has no category filter and no valid category: getCategoryDFilter returns null and
	 * getFirstValidCategory returns -1.
	 */
	public DFilter getCategoryDFilter() {
		return null;
	}
	/**
	 * @see
	 * com.zalmelin.panel.filters.PanelAbstractFilterModify#getFirstValidCategory
	 * ()
	 */
	public int getFirstValidCategory() {
		return -1;
	}
	/**
	 * @see
	 * com.zalmelin.panel.filters.PanelAbstractFilterModify#changeComboCategoryIndex
	 * ()
	 */
	public void changeComboCategoryIndex() {
	}
	private boolean selectValue(Field field, String value, int slotID) {
		// A throwaway SlotInfo with an empty name selects the matching combo entry, because
		// SlotInfo equality compares ids only.
		if (SlotField.class == field.getType()) {
			getComboBoxValueComponent().setSelectedItem(new SlotInfo(slotID, ""));
		} else {
			if (null == value) {
				value = "";
			}
			// Setting identical text is skipped so that PanelFilter, listening to the document,
			// gets no change events for an unchanged value.
			if (!value.equals(getValueComponent().getText())) {
				getValueComponent().setText(value);
			}
		}
		return true;
	}
	/**
	 * The combo has a fixed 100 by 32 size and starts hidden until setField shows it for a slot
	 * field. Its first entry has id -1 and an empty name. Each slot name gets its array index as
	 * id, which becomes the filter's int value.
	 */
	private JComboBox getComboBoxValueComponent() {
		if (null == _XComboBox) {
			_XComboBox = new JComboBox();
			_XComboBox.setPreferredSize(new Dimension(100, 32));
			_XComboBox.setMinimumSize(new Dimension(100, 32));
			_XComboBox.setMaximumSize(new Dimension(100, 32));
			if (!isEditable()) {
				_XComboBox.setEnabled(false);
			}
			_XComboBox.setVisible(false);
			_XComboBox.addItem(new SlotInfo(-1, ""));
			String[] names = RMICache.getInstance().getSlotNames();
			for (int i = 0; i < (names.length - 1); i++) {
				String name = names[i];
				_XComboBox.addItem(new SlotInfo(i, name));
			}
		}
		return _XComboBox;
	}
	/**
	 * Slot entries are equal and ordered by id alone. The name only serves as the display text
	 * returned by toString.
	 */
	private class SlotInfo implements Comparable<SlotInfo> {
		private final int id;
		private final String name;
		public SlotInfo(int id, String name) {
			super();
			this.id = id;
			this.name = name;
		}
		public int getId() {
			return id;
		}
		public String toString() {
			return name;
		}
		public boolean equals(Object obj) {
			if (obj instanceof SlotInfo) {
				return getId() == ((SlotInfo) obj).getId();
			}
			return false;
		}
		public int compareTo(SlotInfo o1) {
			return getId() - o1.getId();
		}
	}
}
