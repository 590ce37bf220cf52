/*
 * Document for a combo box's editable text. After every non-empty insert, non-empty removal or
 * replace, it passes the whole current text to the box's FilteredComboBoxModel as the filter.
 * lastFilter skips setFilter when the text equals the last filter applied.
 */
package com.zalmelin.widgets;

import com.zalmelin.gui.FilteredComboBoxModel;

import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FilteredComboBoxDocument extends PlainDocument
{
	private static final long serialVersionUID = 6523266976532900131L;
	
	/**
	 * Its model must be a FilteredComboBoxModel, otherwise updateBox fails with a
	 * ClassCastException.
	 */
	private JComboBox box;
	private String lastFilter = "";
	
	public FilteredComboBoxDocument(JComboBox box)
	{
		super();
		this.box = box;
	}
	
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException
	{
		if ((str == null) || (str.length() == 0))
			return;
		// Attributes are dropped; the plain document stores text only.
		super.insertString(offs, str, null);
		updateBox();
	}
	
	public void updateBox() throws BadLocationException
	{
		String str = getText(0, getLength());
		if( ! lastFilter.equals(str) )
			((FilteredComboBoxModel) box.getModel()).setFilter(str);
		lastFilter = str;
	}
	
	public void remove(int offs, int len) throws BadLocationException
	{
		if (len == 0)
			return;
		super.remove(offs, len);
		updateBox();
	}
	
	public void replace(int offset, int length, String string,
			AttributeSet attributeset) throws BadLocationException
	{
		super.replace(offset, length, string, attributeset);
		updateBox();
	}
}
