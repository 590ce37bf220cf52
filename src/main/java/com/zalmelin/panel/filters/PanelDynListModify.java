package com.zalmelin.panel.filters;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.fields.DateField;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.Operators;
import com.zalmelin.info.InfoCost;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.FocusManageable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Modify the selected filter for Dynamic Lists.
 */
public class PanelDynListModify extends PanelAbstractFilterModify implements FilterConst, ActionListener, FocusManageable
{
	private static final long serialVersionUID = 520L;

	/**
	 * Logger category for this class
	 */
	private static final Category LOG = Category.getInstance("com.zalmelin.panel.filters.PanelDynListModify");

	/**
	 * Category combo box
	 */
	private JComboBox _Category;

	/**
	 * This field has no initializer, so a value set through setCreation during the superclass
	 * constructor is kept. An initializer here would run after that call and overwrite it.
	 */
	private boolean isCreation;

	/**
	 * Previous selected/ valide category
	 */
	private int _precCategory = 1;

	/**
	 * Tell if it is in opening mode.
	 */
	private boolean _isOpening = false;

	/**
	 * constructor
	 * @param allField
	 * @param direction
	 * @param filter
	 * @param creation
	 * @param enabled
	 */
	public PanelDynListModify(Field[] allField, int direction, PanelFilter filter, boolean creation, boolean enabled)
	{
		super(allField, direction, filter, creation, enabled);
	}

	/**
	 * @see PanelAbstractFilterModify#setCreation(boolean)
	 */
	protected void setCreation(boolean state)
	{
		this.isCreation = state;
	}

	/**
	 * Get the PanelEdit component, with the category selector component.
	 */
	protected JPanel getPanelEdit()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(getPanelEditCategory());
		panel.add(Box.createHorizontalStrut(5));
		panel.add(getPanelEditSearch());

		return panel;
	}

	/**
	 * Get the PanelEditCategory
	 */
	protected JPanel getPanelEditCategory()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(new CompoundBorder(new TitledBorder(get("column.Category")), new EmptyBorder(8, 12, 11, 11)));
		panel.add(getCategoryComponent());

		return panel;
	}

	/**
	 * Get the PanelEditSearch
	 */
	protected JPanel getPanelEditSearch()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(new CompoundBorder(new TitledBorder(get("searchOn")), new EmptyBorder(8, 12, 11, 11)));
		panel.add(getButtonField());
		panel.add(Box.createHorizontalStrut(5));
		panel.add(getOperatorComponent());
		panel.add(Box.createHorizontalStrut(5));
		panel.add(getValueComponent());
		panel.add(Box.createHorizontalStrut(10));

		return panel;
	}

	/**
	 * Get the PanelEditCategory components
	 */
	private JComboBox getCategoryComponent()
	{
		if (null == _Category)
		{
			_Category = new JComboBox();
			_Category.setModel(new DefaultComboBoxModel(getCategories()));
			_Category.setActionCommand("CHOOSE_CATEGORY");

			// The category can be changed only while a filter is being created and the panel is
			// editable.
			if (!isCreation || !isEditable())
			{
				_Category.setEnabled(false);
			}
		}

		return _Category;
	}

	/**
	 * Change the selected index of the combobox
	 */
	public void changeComboCategoryIndex()
	{
		// This uses the _Category field directly, so getCategoryComponent must already have built
		// it.
		_isOpening = true;

		if (isCreation)
		{
			_Category.setSelectedIndex(getFirstValidCategory());
		}
		else
		{
			_Category.setSelectedIndex(getCategoryIndex());
		}
	}

	/**
	 * Treat by ActionListener the PanelEditCategory components
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		String cmd = actionEvent.getActionCommand();

		if ("FIELD_SELECTOR" == cmd)
		{
			chooseField();
		}

		if ("CHOOSE_CATEGORY" == cmd)
		{
			// The combo index is zero-based and _precCategory is one-based. Index 2 therefore
			// matches a stored value of 3, and reselecting the same category does nothing.
			if (getCategoryComponent().getSelectedIndex() + 1 != _precCategory)
			{
				changeCategoryDFilter();
				_isOpening = false;
			}
		}
	}

	/**
	 * Get the filter.
	 */
	public DFilter getDFilter()
	{
		return new DFilter(this.currentField, 1, getOperatorComponent().getSelectedIndex(), getValueComponent().getText(), false);
	}

	/**
	 * Add category filter
	 */
	public void changeCategoryDFilter()
	{
		// Prepare the Vector of data for the table
		changeFields();

		DFilter filter = getCategoryDFilter();

		// Row 0 of the vector data always holds the category filter. It is added when the data is
		// empty and replaced otherwise. getCategoryIndex reads it back from the same row.
		if (getPanelFilter().getVectorData().size() == 0)
		{
			getPanelFilter().getVectorData().add(
				new DFilterInfo(
					filter,
					getPanelFilter().getDescriptionFromFilter(filter),
					1,
					getPanelFilter().getStringType(1)));
		}
		else
		{
			getPanelFilter().getVectorData().set(
				0,
				new DFilterInfo(
					filter,
					getPanelFilter().getDescriptionFromFilter(filter),
					1,
					getPanelFilter().getStringType(1)));
		}
	}

	/**
	 * check if there is a characteristic for the category numberCategory
	 * @param numberCategory
	 * @return return true if there is a characteristic for this category
	 */
	private boolean hasAField(int numberCategory)
	{
		// An entity type of 0 matches every category. Any other entity type matches the combo
		// index one below it, so type 3 matches index 2. Each call makes one remote request, and a
		// RemoteException gives false.
		boolean found = false;

		try
		{
			Field[] allfield = getAllFields();

			// Get the characteristics from the server
			InfoCost[] infoCost = getProxy().getCaracteristics();

			// Look for a field represented by a characteristic of this category or a global one
			int fieldId = -1;

			for (int i = 0; i < allfield.length; i++)
			{
				String fieldName = allfield[i].getName();
				// The first five characters of the name are dropped and the rest is parsed as the
				// characteristic id. A shorter name or a non-numeric rest throws here.
				fieldId = Integer.parseInt(fieldName.substring(5));

				for (int pos_info = 0; pos_info < infoCost.length; pos_info++)
				{
					if (
						(infoCost[pos_info].getId() == fieldId) &&
							(
								(infoCost[pos_info].getEntityType() == 0) ||
									(infoCost[pos_info].getEntityType() - 1 == numberCategory)))
					{
						found = true;
						return found;
					}
				}
			}
		}
		catch (RemoteException exception)
		{
			LOG.error(exception);
		}

		return found;
	}

	/**
	 * return the first valid Category
	 * @return the first valid Category number
	 */
	public int getFirstValidCategory()
	{
		int nbCategories = ConfigManager.getInstance().getIntProperty(ServerProperty.NB_CATEGORIES);

		for (int i = 0; i < nbCategories; i++)
		{
			if (hasAField(i))
			{
				return i;
			}
		}

		// If no category has a field, this returns 0 even though category 0 has none either.
		return 0;
	}

	/**
	 * Change the list of the fields according to the category selected
	 */
	private void changeFields()
	{
		try
		{
			// Get the selected category
			int numberCategory = getCategoryComponent().getSelectedIndex();

			// Get the characteristics from the server
			InfoCost[] infoCost = getProxy().getCaracteristics();

			// Keep only the fields represented by characteristics
			int fieldId = -1;
			ArrayList vField = new ArrayList();
			Field[] allfield = getAllFields();

			for (int i = 0; i < allfield.length; i++)
			{
				String fieldName = allfield[i].getName();
				fieldId = Integer.parseInt(fieldName.substring(5));

				for (int pos_info = 0; pos_info < infoCost.length; pos_info++)
				{
					if (
						(infoCost[pos_info].getId() == fieldId) &&
							(
								(infoCost[pos_info].getEntityType() == 0) ||
									(infoCost[pos_info].getEntityType() - 1 == numberCategory)))
					{
						// A field that matches more than one characteristic is added once per
						// match.
						vField.add(allfield[i]);
					}
				}
			}

			Field[] allfieldExceptISProperty = new Field[vField.size()];
			vField.toArray(allfieldExceptISProperty);

			_fields = new FieldsManager().getFieldLabels(allfieldExceptISProperty);

			// Detect if it is a code creation or an opening
			boolean isFieldChoice = true;

			if (null != _fields && _fields.length != 0)
			{
				// When an existing filter is opened, the field is set without updating the
				// selected filter, so the loaded rows stay as they are.
				if (_isOpening && !isCreation)
				{
					isFieldChoice = false;
				}

				// Change the selected field
				setField(_fields[0].getField(), isFieldChoice);

				// Enable the components according to the editable state
				getButtonField().setEnabled(isEditable());
				getOperatorComponent().setEnabled(isEditable());
				getValueComponent().setEnabled(isEditable());
				getButtonAddOr().setEnabled(isEditable());
				getButtonAddAnd().setEnabled(isEditable());
				getButtonRemove().setEnabled(isEditable());

				checkFilters();
			}
			else
			{
				getButtonField().setText("");
				getButtonField().setEnabled(false);
				getOperatorComponent().setEnabled(false);
				getValueComponent().setEnabled(false);
				getButtonAddOr().setEnabled(false);
				getButtonAddAnd().setEnabled(false);
				getButtonRemove().setEnabled(false);

				checkFilters();
			}
		}
		catch (RemoteException exception)
		{
			LOG.error(exception);
		}
	}

	/**
	 * Check if the category selected can be displayed
	 */
	private void checkFilters() throws RemoteException
	{
		// Get the selected category
		int numberCategory = getCategoryComponent().getSelectedIndex();

		// If there is no characteristic for the selected category
		if (!hasAField(numberCategory))
		{
			ask(JOptionPane.WARNING_MESSAGE, get("MsgCategoryNoCharacteristics"), get("MsgCategoryInvalid"), null);

			// While opening, the panel moves to the first usable category. Otherwise it returns to
			// the last accepted one. changeFields then runs the check again for the restored
			// category.
			if (_isOpening)
			{
				getCategoryComponent().setSelectedIndex(getFirstValidCategory());
			}
			else
			{
				getCategoryComponent().setSelectedIndex(_precCategory - 1);
			}

			changeFields();
			getPanelFilter().updateSelectedFilter();
		}
		else
		{
			// Get the characteristics from the server
			InfoCost[] infoCost = getProxy().getCaracteristics();

			// Get the filters
			DFilter[][] selectedDFilter = getPanelFilter().getAllDFilters();
			int fieldId = -1;

			// Get every field of every column of the selected filter
			for (int i = 0; i < selectedDFilter.length; i++)
			{
				for (int j = 0; j < selectedDFilter[i].length; j++)
				{
					String fieldName = selectedDFilter[i][j].getField().getName();

					if (fieldName.startsWith("COST"))
					{
						// Convert this field to Id number
						fieldId = Integer.parseInt(fieldName.substring(5));

						// Get the characteristic of this field
						for (int pos_info = 0; pos_info < infoCost.length; pos_info++)
						{
							// A conflict is a cost field whose characteristic is tied to a
							// category other than the one selected. Global characteristics with
							// type 0 never conflict.
							if (
								(infoCost[pos_info].getId() == fieldId) &&
									(infoCost[pos_info].getEntityType() - 1 != numberCategory) &&
									(infoCost[pos_info].getEntityType() != 0))
							{
								if (ask(JOptionPane.WARNING_MESSAGE, get("MsgSureChangeCategory"), get("MsgCategoryNotCompatible")))
								{
									// Accepting clears the whole filter and records the new
									// category. Refusing restores the previous category and
									// rebuilds the fields.
									getPanelFilter().reset();
									_precCategory = getCategoryComponent().getSelectedIndex() + 1;
								}
								else
								{
									getCategoryComponent().setSelectedIndex(_precCategory - 1);
									changeFields();
									getPanelFilter().updateSelectedFilter();
								}

								// The loop stops at the first conflict, so the user is asked at
								// most once.
								return;
							}
						}
					}
				}
			}

			// The category is recorded only when no stored field conflicts with it.
			_precCategory = getCategoryComponent().getSelectedIndex() + 1;
		}
	}

	/**
	 * return an int regarding the category selected
	 * @return an int which is the number of the category
	 */
	public int getCategoryIndex()
	{
		// The order here must match getCategories. A field that is not a category marker falls
		// back to 0.
		Field field = getPanelFilter().getVectorData().get(0).getDFilter().getField();

		if (field == Field.IS_STUDENT)
		{
			return 0;
		}

		if (field == Field.IS_TEACHER)
		{
			return 1;
		}

		if (field == Field.IS_CLASSROOM)
		{
			return 2;
		}

		if (field == Field.IS_RESOURCE)
		{
			return 3;
		}

		if (field == Field.IS_CATEGORY5)
		{
			return 4;
		}

		if (field == Field.IS_CATEGORY6)
		{
			return 5;
		}

		if (field == Field.IS_CATEGORY7)
		{
			return 6;
		}

		if (field == Field.IS_CATEGORY8)
		{
			return 7;
		}

		return 0;
	}

	/**
	 * @return the category filter selected
	 */
	public DFilter getCategoryDFilter()
	{
		// The match is made on the displayed label, so the labels from get must differ from each
		// other. When nothing matches, the student filter is used.
		if (((String) getCategoryComponent().getSelectedItem()).equals(get("type.Students")))
		{
			return new DFilter(Field.IS_STUDENT, 2, 0, false);
		}

		if (((String) getCategoryComponent().getSelectedItem()).equals(get("type.Teacher")))
		{
			return new DFilter(Field.IS_TEACHER, 2, 0, false);
		}

		if (((String) getCategoryComponent().getSelectedItem()).equals(get("type.Classroom")))
		{
			return new DFilter(Field.IS_CLASSROOM, 2, 0, false);
		}

		if (((String) getCategoryComponent().getSelectedItem()).equals(get("type.Resource")))
		{
			return new DFilter(Field.IS_RESOURCE, 2, 0, false);
		}

		if (((String) getCategoryComponent().getSelectedItem()).equals(get("type.Category5")))
		{
			return new DFilter(Field.IS_CATEGORY5, 2, 0, false);
		}

		if (((String) getCategoryComponent().getSelectedItem()).equals(get("type.Category6")))
		{
			return new DFilter(Field.IS_CATEGORY6, 2, 0, false);
		}

		if (((String) getCategoryComponent().getSelectedItem()).equals(get("type.Category7")))
		{
			return new DFilter(Field.IS_CATEGORY7, 2, 0, false);
		}

		if (((String) getCategoryComponent().getSelectedItem()).equals(get("type.Category8")))
		{
			return new DFilter(Field.IS_CATEGORY8, 2, 0, false);
		}

		return new DFilter(Field.IS_STUDENT, 2, 0, false);
	}

	/**
	 * Make connection with listeners.
	 */
	protected void makeConnections()
	{
		getButtonField().addActionListener(this);
		getOperatorComponent().addActionListener(this);
	}

	/**
	 * @see PanelAbstractFilterModify#makeConnections(com.zalmelin.panel.filters.PanelFilter)
	 */
	public void makeConnections(PanelFilter action)
	{
		getButtonField().addActionListener(action);
		getOperatorComponent().addActionListener(action);
		getValueComponent().getDocument().addDocumentListener(action);

		getButtonAddAnd().addActionListener(action);
		getButtonAddOr().addActionListener(action);
		getButtonRemove().addActionListener(action);

		getCategoryComponent().addActionListener(this);
	}

	/**
	 * Change the current selected field
	 * @param field the field to put
	 * @param isSelected true if the field is selected otherwise false
	 */
	protected boolean setField(Field field, boolean isSelected)
	{
		Field oldField = currentField;
		currentField = field;

		for (int i = 0; i < _fields.length; i++)
		{
			if (_fields[i].getField() == field)
			{
				getButtonField().setText(_fields[i].getLabel());

				break;
			}
		}

		// With no previous field, the old family is -1, so the operator list is always rebuilt the
		// first time.
		int oldFamily = (null != oldField) ? Operators.getOperatorFamily(oldField) : -1;
		int newFamily = getOperatorFamily();

		if (-1 != newFamily)
		{
			// The operator model is rebuilt only when the family changes, so the chosen operator
			// is kept when switching between fields of the same family.
			if (newFamily != oldFamily)
			{
				getOperatorComponent().setEnabled(isEditable());
				getOperatorComponent().setModel(new DefaultComboBoxModel(getOperatorList(newFamily)));
				getValueComponent().setEnabled(isEditable() && (getOperatorFamily() != 2));
			}

			if (isSelected)
			{
				getPanelFilter().updateSelectedFilter();
			}

			// This overrides the state set at 930. Date fields always get a disabled value box,
			// but family 2 is no longer checked here.
			getValueComponent().setEnabled(isEditable() && (field.getType() != DateField.class));
		}
		else
		{
			getOperatorComponent().setEnabled(false);
			getValueComponent().setEnabled(false);
		}

		return true;
	}

	/**
	 * Update the panel.
	 */
	public boolean update(DFilterInfo filter)
	{
		boolean isUpdated = true;

		if (isUpdated)
		{
			// setField always returns true, so only selectOperator can stop selectValue from
			// running.
			isUpdated &= setField(filter.getDFilter().getField(), true);
		}

		if (isUpdated)
		{
			isUpdated &= selectOperator(filter.getDFilter().getOperator());
		}

		if (isUpdated)
		{
			isUpdated &= selectValue(filter.getDFilter().getValue());
		}

		return isUpdated;
	}

	/**
	 * get the categories based on the categories number of the server
	 * @return a String array of the categories
	 */
	private String[] getCategories()
	{
		int nbCategories = ConfigManager.getInstance().getIntProperty(ServerProperty.NB_CATEGORIES);
		// The array is sized from the server property. Entries at index 8 and above stay null.
		String[] categories = new String[nbCategories];

		for (int i = 0; i < nbCategories; i++)
		{
			if (i == 0)
			{
				categories[i] = get("type.Students");
			}

			if (i == 1)
			{
				categories[i] = get("type.Teacher");
			}

			if (i == 2)
			{
				categories[i] = get("type.Classroom");
			}

			if (i == 3)
			{
				categories[i] = get("type.Resource");
			}

			if (i == 4)
			{
				categories[i] = get("type.Category5");
			}

			if (i == 5)
			{
				categories[i] = get("type.Category6");
			}

			if (i == 6)
			{
				categories[i] = get("type.Category7");
			}

			if (i == 7)
			{
				categories[i] = get("type.Category8");
			}
		}

		return categories;
	}
}
