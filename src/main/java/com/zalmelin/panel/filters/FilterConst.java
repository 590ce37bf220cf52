package com.zalmelin.panel.filters;

/**
 * PanelAbstractFilterModify compares commands with ==, so components must use these exact
 * constants as action commands, not equal strings.
 */
public interface FilterConst
{
	/**
	 * ActionCommand of the button 'ADD'.
	 */
	public static final String ADD = "ADD";

	/**
	 * ActionCommand of the button 'ADD-OR' (adds a DFilter and an operator -or-
	 * at the end of the structure).
	 */
	public static final String ADD_OR = "ADD_OR";

	/**
	 * ActionCommand of the button 'ADD-AND' (add a DFilter and an operator -and-
	 * at the end of the structure).
	 */
	public static final String ADD_AND = "ADD_AND";

	/**
	 * ActionCommand of the button 'DELETE'.
	 */
	public static final String DELETE = "DELETE";

	/**
	 * ActionCommand for deleting an AND from an OR.
	 */
	public static final String DELETE_AND = "DELETE_AND_FROM_OR";

	/**
	 * ActionCommand of the button 'CLEAR'.
	 */
	public static final String CLEAR = "CLEAR";

	/**
	 * ActionCommand of the combo 'TypeList'.
	 */
	public static final String TYPE_LIST = "TYPE_LIST";

	/**
	 * ActionCommand of the button 'FieldList'.
	 */
	public static final String FIELD_SELECTOR = "FIELD_SELECTOR";

	/**
	 * ActionCommand of the combo 'Operator'.
	 */
	public static final String OPERATOR_SELECTOR = "OPERATOR_SELECTOR";

	/**
	 * Checkbox to specify the selection of the whole subtree.
	 */
	public static final String CHECK_FATHER = "CHECK_FATHER";

	/**
	 * Action command for choosing a category.
	 */
	public static final String CHOOSE_CATEGORY = "CHOOSE_CATEGORY";
}
