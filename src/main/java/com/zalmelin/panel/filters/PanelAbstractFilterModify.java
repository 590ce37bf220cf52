package com.zalmelin.panel.filters;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.ProjectManager;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.Operators;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.log.Category;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldLabel;
import com.zalmelin.widgets.ButtonArrow;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.DatePicker;
import com.zalmelin.widgets.FocusManageable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * PanelAbstractFilterModify is the abstract class top for All PanelFilterModify
 * classes. You don't need to instantiate it, as it's abstract, but the default
 * implementation will allow you to use a combo box for operators, a text field
 * for comparison values and the usual buttons.
 * 
 */
public abstract class PanelAbstractFilterModify extends PanelAde implements
		FilterConst, ActionListener, FocusManageable
{
	private static final long serialVersionUID = 520;

	private static final Category LOG = Category
			.getInstance("com.zalmelin.filters.PanelFilterModify");

	/**
	 * Button allowing to change the selected field.
	 * 
	 * @see #getButtonField()
	 */
	private JButton buttonField;

	/**
	 * Combo giving the different operators for a field.
	 * 
	 * @see #getOperatorComponent()
	 */
	private JComboBox _XOperator;

	/**
	 * Field usable to enter a value.
	 * 
	 * @see #getValueComponent()
	 */
	private JTextField _XValue;

	/**
	 * Button allowing to add something by means of an AND.
	 * 
	 * @see #getButtonAddAnd()
	 */
	private JButton _XAndMore;

	/**
	 * Button allowing to add something by means of an OR.
	 * 
	 * @see #getButtonAddOr()
	 */
	private JButton _XOrMore;

	/**
	 * Button allowing to delete this filter.
	 * 
	 * @see #getButtonRemove()
	 */
	private JButton _XGoToTrash;

	/**
	 * Main panel of the filter modification component.
	 */
	private final PanelFilter panelFilter;

	/**
	 * Array of fields allowed, used to build {@link #_fields}.
	 */
	protected Field[] allFields;

	/**
	 * Fields to be displayed, as a sorted array of labels.
	 */
	protected FieldLabel[] _fields;

	/**
	 * List of operators, as provided by {@link OperatorNames}.
	 * 
	 * @see #getMyHash()
	 */
	protected MyHashTable _hash;

	/**
	 * Current field.
	 */
	protected Field currentField;

	/**
	 * Type of entity for this modification panel.
	 */
	protected final int entityType;

	/**
	 * Indication about the panel editability.
	 */
	private boolean isEditable;

	// constants to use consistently

	/** Static size for Glue operation */
	public static final int SPACE_STRUT = 5;

	/** Static size for Entity Type Label */
	public static final int ET_WIDTH = 25;

	/** Static size for Entity Type Space */
	public static final int ET_SPACE_WIDTH = 25;

	/** Static size for Type list */
	public static final int TYPE_WIDTH = 150;

	/** Static size for Operator list */
	public static final int OPERATOR_WIDTH = 150;

	/** Static size for Value for the requested field */
	public static final int VALUE_WIDTH = 100;

	/** Static size for the Add or button */
	public static final int OR_MORE_WIDTH = 32;

	/** Static size for the Delete button */
	public static final int DELETE_WIDTH = 32;

	/** Static size for the Assist button */
	public static final int ASSIST_WIDTH = 32;

	/** global filter height */
	public static final int GLOBAL_HEIGHT = 32;

	/**
	 * Creates a new PanelFilterModify for the specified fields.
	 * 
	 * @param allFields
	 *            List of fields usable in the panel.
	 * @param type
	 *            type of requested fields
	 * @param panelFilter
	 *            Main panel.
	 * @param isEditable
	 *            editability of the panel
	 */
	public PanelAbstractFilterModify(Field[] allFields, int type,
			PanelFilter panelFilter, boolean isEditable)
	{
		// Field labels, entity type and panel must be set before initialize, because initialize
		// calls the subclass's getPanelEdit and setField. Subclass field initializers have not run
		// yet at that point.
		super();

		// get the labels
		this.allFields = allFields;
		_fields = new FieldsManager().getFieldLabels(allFields);
		// Sorting uses the labels' natural order; initialize then selects the first label.
		Arrays.sort(_fields);

		// indicate editability
		this.isEditable = isEditable;

		// structure containing operator values
		_hash = OperatorNames.getInstance().getHash();
		entityType = type;
		this.panelFilter = panelFilter;

		// graphic initialization
		initialize();

		// connecting all the stuff together
		makeConnections();
	}

	/**
	 * Creates a new PanelFilterModify for the specified fields.
	 * 
	 * @param allFields
	 *            List of fields usable in the panel.
	 * @param type
	 *            type of requested fields
	 * @param panelFilter
	 *            Main panel.
	 * @param newFlag
	 *            if we create a new DFilter or look for an existing object
	 * @param isEditable
	 *            editability of the panel
	 */
	public PanelAbstractFilterModify(Field[] allFields, int type,
			PanelFilter panelFilter, boolean newFlag, boolean isEditable)
	{
		// Same as the other constructor, except the creation flag is set before initialize so
		// getPanelEdit and setField can read it.
		super();

		// get the labels
		this.allFields = allFields;
		_fields = new FieldsManager().getFieldLabels(allFields);
		Arrays.sort(_fields);

		// indicate editability
		this.isEditable = isEditable;

		// structure containing operator values
		_hash = OperatorNames.getInstance().getHash();
		entityType = type;
		this.panelFilter = panelFilter;

		// creation flag
		setCreation(newFlag);

		// graphic initialization
		initialize();

		// connecting all the stuff together
		makeConnections();
	}

	/**
	 * Called from the constructor before initialize, while subclass fields still hold their
	 * default values.
	 */
	protected abstract void setCreation(boolean newFlag);

	protected Field[] getAllFields()
	{
		return allFields;
	}

	protected PanelFilter getPanelFilter()
	{
		return panelFilter;
	}

	/**
	 * Returns how the panel is set for the editability.
	 * 
	 * @return <code>true</code> if the components of this panel are editable, <code>false</code>
	 *         otherwise.
	 */
	public boolean isEditable()
	{
		return isEditable;
	}

	/**
	 * Action listener to be used to listen to the buttons.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();
		// Matches only when the event carries the same String instance as the constant, as
		// getButtonField sets.
		if (FIELD_SELECTOR == command)
		{
			chooseField();
		}
		else if (TYPE_LIST == command)
		{
			// Reached through the TYPE_LIST command, which opens either the type chooser or the
			// date picker.
			showAssistBox();
		}
	}

	// METHODS
	// Buttons

	/**
	 * Returns the {@link #_XOrMore} button, initializating it if necessary before. This method is
	 * called to set up the button 'XAddOr' (add something by means of an OR).
	 * 
	 * @return {@link #_XOrMore}.
	 * @see #ADD_OR
	 * @see #getPanelButtons()
	 */
	protected JButton getButtonAddOr()
	{
		if (null == _XOrMore)
		{
			_XOrMore = new ButtonFixed();
			_XOrMore.setBorder(null);
			_XOrMore.setActionCommand(ADD_OR);
			_XOrMore.setText(get("type.or"));
			setTip(_XOrMore, "MsgAddOrTip");
			// Buttons are created once, so editability is applied only at creation; updateButtons
			// can re-enable them later.
			if (!isEditable())
			{
				_XOrMore.setEnabled(false);
			}
		}
		return _XOrMore;
	}

	/**
	 * Returns the {@link #_XAndMore} button, initializating it if necessary before. This method is
	 * called to set up the button 'XAddAnd' (add something by means of an AND).
	 * 
	 * @return {@link #_XAndMore}.
	 * @see #ADD_AND
	 * @see #getPanelButtons()
	 */
	protected JButton getButtonAddAnd()
	{
		if (null == _XAndMore)
		{
			_XAndMore = new ButtonFixed();
			_XAndMore.setBorder(null);
			_XAndMore.setActionCommand(ADD_AND);
			_XAndMore.setText(get("type.and"));
			setTip(_XAndMore, "MsgAddAndTip");
			if (!isEditable())
			{
				_XAndMore.setEnabled(false);
			}
		}

		return _XAndMore;
	}

	/**
	 * Returns the {@link #_XGoToTrash} button, initializating it if necessary before. This method
	 * is called to set up the button 'XDelete' (delete the filter described by this panel).
	 * 
	 * @return {@link #_XGoToTrash}.
	 * @see #DELETE
	 */
	protected JButton getButtonRemove()
	{
		if (null == _XGoToTrash)
		{
			_XGoToTrash = new ButtonFixed();
			_XGoToTrash.setActionCommand(DELETE);
			setIcon(_XGoToTrash, "remove.gif");
			setTip(_XGoToTrash, "MsgDeleteTip");
			if (!isEditable())
			{
				_XGoToTrash.setEnabled(false);
			}
		}

		return _XGoToTrash;
	}

	// Utils

	/**
	 * This method should create and return the {@link DFilter} suitable for the filter described by
	 * this panel.
	 * 
	 * @return DFilter requested.
	 */
	public abstract DFilter getDFilter();

	/**
	 * Returns {@link #_hash} for access from the outside.
	 * 
	 * @return {@link #_hash}.
	 */
	protected MyHashTable getMyHash()
	{
		// This is the OperatorNames singleton's own table, shared by every panel, so changes to it
		// affect them all.
		return _hash;
	}

	/**
	 * Returns the {@link #_XOperator} combo, so it exists and can be modified.
	 * 
	 * @return {@link #_XOperator}
	 */
	protected JComboBox getOperatorComponent()
	{
		if (_XOperator == null)
		{
			_XOperator = new JComboBox();
			_XOperator.setActionCommand(OPERATOR_SELECTOR);
			// Preferred, minimum and maximum sizes are equal so BoxLayout keeps the combo at a
			// fixed size.
			_XOperator.setPreferredSize(new Dimension(OPERATOR_WIDTH,
					GLOBAL_HEIGHT));
			_XOperator.setMinimumSize(new Dimension(OPERATOR_WIDTH,
					GLOBAL_HEIGHT));
			_XOperator.setMaximumSize(new Dimension(OPERATOR_WIDTH,
					GLOBAL_HEIGHT));

			if (!isEditable())
			{
				_XOperator.setEnabled(false);
			}
		}

		return _XOperator;
	}

	/**
	 * Returns the family for the operator.
	 * 
	 * @return Family of operators.
	 */
	protected int getOperatorFamily()
	{
		return Operators.getOperatorFamily(currentField);
	}

	/**
	 * Returns the list of the operators.
	 * 
	 * @param family
	 *            the family of operators you want
	 * @return String list of the operators for this family.
	 */
	protected String[] getOperatorList(int family)
	{
		// The key is an operator family code, as used in OperatorNames.
		return (String[]) getMyHash().get(family);
	}

	/**
	 * Returns the {@link #buttonField} button, initializating it if necessary before. This method
	 * is called to set up the button 'XFieldList' (select the filter field).
	 * 
	 * @return {@link #buttonField}.
	 * @see #FIELD_SELECTOR
	 */
	protected JButton getButtonField()
	{
		if (null == buttonField)
		{
			buttonField = new ButtonArrow();
			buttonField.setActionCommand(FIELD_SELECTOR);
			buttonField.setHorizontalAlignment(SwingConstants.LEFT);
			// A fixed size keeps the field button as wide as TYPE_WIDTH whatever label it shows.
			buttonField.setPreferredSize(new Dimension(TYPE_WIDTH,
					GLOBAL_HEIGHT));
			buttonField.setMinimumSize(new Dimension(TYPE_WIDTH, GLOBAL_HEIGHT));
			buttonField.setMaximumSize(new Dimension(TYPE_WIDTH, GLOBAL_HEIGHT));

			if (!isEditable())
			{
				buttonField.setEnabled(false);
			}
		}

		return buttonField;
	}

	/**
	 * Returns the {@link #_XValue} field, initializating it if necessary before.
	 * 
	 * @return {@link #_XValue}.
	 */
	protected JTextField getValueComponent()
	{
		if (null == _XValue)
		{
			_XValue = new JTextField();
			// Fixed at VALUE_WIDTH so the value field does not stretch with the panel.
			_XValue.setPreferredSize(new Dimension(VALUE_WIDTH, GLOBAL_HEIGHT));
			_XValue.setMinimumSize(new Dimension(VALUE_WIDTH, GLOBAL_HEIGHT));
			_XValue.setMaximumSize(new Dimension(VALUE_WIDTH, GLOBAL_HEIGHT));

			if (!isEditable())
			{
				_XValue.setEnabled(false);
			}
		}

		return _XValue;
	}

	/**
	 * Creates and returns the edition panel, the one which actually contains the controls necessary
	 * to application user:
	 * <ul>
	 * <li>field button</li>
	 * <li>operator</li>
	 * <li>release value
	 * </ul>
	 * 
	 * @return The edit panel of the filter
	 */
	protected abstract JPanel getPanelEdit();

	/**
	 * Create and return the panel containing the three buttons.
	 * 
	 * @return JPanel containing the buttons.
	 * @see #getButtonAddAnd()
	 * @see #getButtonAddOr()
	 * @see #getButtonRemove()
	 */
	private JPanel getPanelButtons()
	{
		JPanel toolbar = new JPanel();

		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));

		toolbar.add(Box.createHorizontalGlue()); // place les 3 boutons a
													// droite
		toolbar.add(getButtonAddAnd());
		toolbar.add(Box.createHorizontalStrut(SPACE_STRUT));
		toolbar.add(getButtonAddOr());
		toolbar.add(Box.createHorizontalStrut(SPACE_STRUT));
		// Order left to right: AND, OR, then remove, separated by SPACE_STRUT pixels.
		toolbar.add(getButtonRemove());

		return toolbar;
	}

	/**
	 * Initializes all the graphical components of the panel and selects the first field.
	 */
	private void initialize()
	{
		// The edit controls fill the centre and the button row sits below them.
		setLayout(new BorderLayout(10, 10));

		add(getPanelEdit(), BorderLayout.CENTER);
		add(getPanelButtons(), BorderLayout.SOUTH);

		// With no usable fields it falls back to Field.NAME. The false flag marks this as an
		// initial selection, not a user choice.
		if (null == _fields || 0 == _fields.length)
		{
			setField(Field.NAME, false);
		}
		else
		{
			setField(_fields[0].getField(), false);
		}
	}

	/**
	 * Connects together the components (action listeners).
	 */
	protected abstract void makeConnections();

	/**
	 * Connects together components and the listeners (most of times, focus change listeners).
	 * 
	 * @param xmainApp
	 *            PanelFilter for current filter.
	 */
	protected abstract void makeConnections(PanelFilter xmainApp);

	/**
	 * Method called to select a field <b>field</b>, may it be <code>null</code> or not.
	 * 
	 * @param field
	 *            Field to select (a pointer to allFields).
	 * @param firstCall
	 *            indicates that the value has to be checked if already done.
	 * @return <code>true</code> if everything is ok and <code>false</code> otherwise.
	 */
	protected abstract boolean setField(Field field, boolean firstCall);

	/**
	 * Shows a dialog box to obtain helped affectation of the value field.
	 */
	private void showAssistBox()
	{
		// getDFilter builds a filter from the current controls, so the branch follows the field
		// now selected. Activity and resource types get a list chooser; every other field gets a
		// date picker.
		if (getDFilter().getField() == Field.TYPE_ACTIVITY
				|| getDFilter().getField() == Field.TYPE_RESOURCE)
		{
			String[] types = new ProjectManager().getTypes(entityType);
			// The chooser starts from the current operator index and value text.
			XAssist tmpXAssist = new XAssist(types, getOperatorComponent()
					.getSelectedIndex(), getValueComponent().getText());
			if (tmpXAssist.showFixedDialog(this, get("TitleSearch") + " "
					+ getButtonField().getText()))
			{
				getValueComponent().setText(tmpXAssist.getValue());
			}
		}
		else
		{
			DateFormat format = DateFormat.getDateInstance();
			// UTC on both parse and format, so a date typed or picked comes back as the same text.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			DatePicker picker = new DatePicker();
			if (0 != getValueComponent().getText().length())
			{
				try
				{
					picker.setDate(format.parse(getValueComponent().getText()));
				}
				catch (ParseException e)
				{
					// Text that does not parse is only logged; the picker opens on its default
					// date.
					LOG.error(e);
				}
			}
			if (new CustomDialog().showDialog(this, picker, false, true,
					get("window.ChooseDate")))
			{
				// Runs only if the dialog was confirmed; cancelling keeps the typed text.
				getValueComponent().setText(format.format(picker.getDate()));
			}
		}
	}

	public void setFields(Field[] allFields)
	{
		// Only the chooser labels are replaced; allFields and the current field stay as they were.
		_fields = new FieldsManager().getFieldLabels(allFields);
		Arrays.sort(_fields);
	}

	/**
	 * Updates the modification panel from a given {@link DFilter}, which is a construct valid for
	 * the communication with the server.
	 * 
	 * @param dFilterInfo
	 *            DFilterInfo to update from.
	 * @return <code>true</code> it everything went fine and <code>false</code> otherwise (when a
	 *         problem occured during the field update).
	 */
	public abstract boolean update(DFilterInfo dFilterInfo);

	/**
	 * Tests if the selected index to apply is different from the one we want to select to avoid the
	 * ItemStateChanged events if the index has already the good value.
	 * 
	 * @param i
	 *            Index of the selected item.
	 * @return <code>true</code> if everything is ok with the index in argument and <code>false</code>
	 *         otherwise.
	 */
	protected boolean selectOperator(int i)
	{
		// Returning early avoids firing item events when the index is already selected.
		if (getOperatorComponent().getSelectedIndex() == i)
		{
			return true;
		}

		// An index past the end returns false without changing the selection. -1 reaches
		// setSelectedIndex and clears the selection; lower values make JComboBox throw.
		if (getOperatorComponent().getItemCount() <= i)
		{
			return false;
		}

		getOperatorComponent().setSelectedIndex(i);
		return true;
	}

	/**
	 * Tries to change the value <b>s</b> in the text field usable by the user, but does nothing
	 * (and returns <code>true</code>) if the value specified and the text of the field are
	 * identical.
	 * 
	 * @param s
	 *            s new value of the text field.
	 * @return <code>true</code> if s is <code>null</code> or not...
	 */
	protected boolean selectValue(String s)
	{
		// Null counts as empty text, so selecting null clears the field.
		if (null == s)
		{
			s = "";
		}

		// Setting text only when it differs avoids needless document events.
		if (!s.equals(getValueComponent().getText()))
		{
			getValueComponent().setText(s);
		}

		// Always true; callers can chain it with selectOperator.
		return true;
	}

	/**
	 * Gets the {@link #buttonField} button.
	 */
	public JComponent getDefaultComponent()
	{
		// Focus starts on the field button.
		return getButtonField();
	}

	/**
	 * Enables the remove and add-or buttons when <b>b</b> is <code>true</code> and the panel is
	 * editable, disables them otherwise.
	 * 
	 * @see #getButtonRemove()
	 * @see #getButtonAddOr()
	 */
	public void updateButtons(boolean b)
	{
		// Only remove and add-or follow the flag; add-and keeps its state. Neither button turns on
		// in a read-only panel.
		getButtonRemove().setEnabled(isEditable() && b);
		getButtonAddOr().setEnabled(isEditable() && b);
	}

	protected void chooseField()
	{
		// A null result means the dialog closed without a choice, so the current field is kept.
		FieldLabel l = new PanelChooseField(_fields).doModal(getClient());

		// if a field has been chosen
		if (null != l)
		{
			// true marks a user choice, unlike the initial selection made in initialize.
			setField(l.getField(), true);
		}
	}

	public abstract DFilter getCategoryDFilter();

	public abstract void changeComboCategoryIndex();
	
	public abstract int getFirstValidCategory();
}
