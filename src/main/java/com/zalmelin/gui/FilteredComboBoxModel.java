package com.zalmelin.gui;

import com.zalmelin.widgets.FilteredComboBoxDocument;

import java.util.ArrayList;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A filtered combo box model.
 */
public class FilteredComboBoxModel extends DefaultComboBoxModel
{
	/**
	 * Serial id.
	 */
	private static final long serialVersionUID = 9146913927281075997L;
	/**
	 * All items.
	 */
	private Object[] items;
	/**
	 * Filtered items.
	 */
	private Object[] filteredItems;
	/**
	 * Selected item, it may not be in filtered items.
	 */
	private Object selected;

	/**
	 * Combo box used for repaint
	 */
	private JComboBox box;

	/**
	 * Text Field where we can edit data.
	 */
	private JTextField textField;

	/**
	 * True if text in field has changed because of filter.
	 * We do not want to send events of change on the combo box in this case.
	 */
	private boolean forceTextChanged;

	/**
	 * Do we change selected item ?
	 */
	private boolean changeSelected;

	/**
	 * Constructor.
	 *
	 * @param box                    Combo box
	 * @param filteredComboDocument Filtered document
	 */
	public FilteredComboBoxModel(final JComboBox box,
								 final FilteredComboBoxDocument filteredComboDocument)
	{
		// Keeps the full list and the filtered view separately. The selection is stored on its
		// own, so it can hold a value that the current filter hides.
		this.box = box;

		// Must run before setModel(this), because it copies the items out of the box's current
		// model. Afterwards getModel would return this model.
		initItems();

		box.setModel(this);
		box.setEditable(true);

		textField = (JTextField) box.getEditor().getEditorComponent();
		textField.setDocument(filteredComboDocument);
		repaintPopup();

		// Set last, so setSelectedItem calls made while the box is being wired are ignored.
		changeSelected = true;
	}

	/**
	 * This creates the items list and then the filteredItems which is
	 * initially identical.
	 */
	private void initItems()
	{
		ComboBoxModel model = box.getModel();
		int size = model.getSize();
		Object[] array = new Object[size];

		for (int i = 0; i < size; ++i)
		{
			array[i] = model.getElementAt(i);
		}

		items = array;
		filteredItems = items;
	}

	/**
	 * This forces the popup to repaint.
	 * This will be called when the filter field has changed and we want to update popup display.
	 */
	public void repaintPopup()
	{
		int count = box.getUI().getAccessibleChildrenCount(box);

		for (int i = 0; i < count; ++i)
		{
			Accessible child = box.getUI().getAccessibleChild(box, i);

			// Relaying out the popup makes its list follow the new number of filtered items.
			if (child instanceof ComboPopup)
			{
				((BasicComboPopup) child).doLayout();
			}
		}
	}

	/**
	 * Return the element at the given position.
	 *
	 * @param i position
	 * @return element
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(final int i)
	{
		// Out-of-range indexes return null instead of throwing, since the size changes with each
		// filter.
		if ((i < 0) || (i >= filteredItems.length))
		{
			return null;
		}
		else
		{
			return filteredItems[i];
		}
	}

	/**
	 * Return the selected item, it may not be part of filtered items.
	 *
	 * @return selected item
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	public Object getSelectedItem()
	{
		return selected;
	}

	/**
	 * Select explicitly the given item even if not in filtered items.
	 *
	 * @param value item
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	public void setSelectedItem(Object value)
	{
		if (changeSelected)
		{
			selected = value;
		}
	}

	/**
	 * Activate or deactivate the change of the selected item.
	 *
	 * @param enable true to allow changing the selected item
	 */
	public void setChangeSelected(final boolean enable)
	{
		changeSelected = enable;
	}

	/**
	 * Return the selected item.
	 *
	 * @return selected
	 */
	public Object getSelected()
	{
		return selected;
	}

	/**
	 * Return the number of items.
	 *
	 * @return size
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize()
	{
		return filteredItems.length;
	}

	/**
	 * Update model with filtered items.
	 *
	 * @param filter Filter
	 */
	public void setFilter(String filter)
	{
		// A null filter restores the full list but leaves the popup as it is.
		if (filter == null)
		{
			filteredItems = items;

			return;
		}

		// Matching is a case-insensitive substring test. For example, "ab" matches "xAbc".
		filter = filter.toUpperCase();

		if (items == null)
		{
			return;
		}

		ArrayList list = new ArrayList();
		String test;

		for (int i = 0; i < items.length; ++i)
		{
			// Every item must be a String. Any other type throws ClassCastException here.
			test = (String) items[i];

			if (test.toUpperCase().indexOf(filter) != -1)
			{
				list.add(test);
			}
		}

		filteredItems = list.toArray(new Object[0]);
		changeSelected = true;
		// Hiding and re-showing the popup resizes it to the new item count.
		box.hidePopup();
		box.showPopup();
		repaintPopup();
	}

	/**
	 * Return the internal text field.
	 *
	 * @return text field
	 */
	public JTextField getTextField()
	{
		return textField;
	}

	/**
	 * Set the flag telling whether the text change is forced.
	 *
	 * @param v Value
	 */
	public void forceTextChanged(boolean v)
	{
		forceTextChanged = v;
	}

	/**
	 * The internal flag to know if we force text changed.
	 *
	 * @return text changed is forced.
	 */
	public boolean isTextChanged()
	{
		return forceTextChanged;
	}
}
