package com.zalmelin.widgets;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Accepts only text that parses as an int. Values outside min..max are still accepted, but the
 * field is shown in red.
 */
final class NumericDocument extends PlainDocument {

	private static final long serialVersionUID = 520L; //$NON-NLS-1$
	
	private final int min;
	private final int max;
	/**
	 * Last successfully parsed value, updated before the document changes.
	 */
	protected int currentVal = 0;
	
	private final IntegerTextField field;
	
	/**
	 * Creates a new NumericDocument with the given minimum and maximum values.
	 * 
	 * @param field The text field whose foreground shows whether the value is in range.
	 * @param minValue The minimum allowable value. 
	 * @param maxValue The maximum allowable value.
	 */
	public NumericDocument(IntegerTextField field, int minValue, int maxValue) {	
		
		super();
		
		this.field = field;
		
		this.min = minValue;
		this.max = maxValue;
	}
	
	/**
	 * Gets the minimum value of this numeric field.
	 * @return The minimum allowable value.
	 */
	public int getMinimumValue() {	
		return this.min;
	}
	
	/**
	 * Gets the maximum value of this numeric field.
	 * @return The maximum allowable value.
	 */
	public int getMaximumValue() {	
		return this.max;
	}
	
	/**
	 * Generates a beep to signify an error
	 */
	private void beep() {	
		Toolkit.getDefaultToolkit().beep();
	}
	
	/**
	 * @return Returns the value of this numeric document as an integer, or the minimum if it is out of range. 
	 */
	public int getIntegerValue() {
		
		// Out-of-range values fall back to min, e.g. with min 1 and max 10 the text "25" gives 1.
		if(this.currentVal < this.min || this.currentVal > this.max)
			return this.min;
		else
			return this.currentVal;
	}
	
	/**
	 * Builds the text as it would be after insertion and parses it first. Only if parsing succeeds
	 * is the insertion applied; otherwise the document is left unchanged and a beep sounds.
	 */
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {		
		
		if(str == null) return;
		
		String resultString;
		
		// On an empty document, offs is not used.
		if(getLength() == 0) resultString = str;
		else {
			StringBuffer sb = new StringBuffer(getText(0, getLength()));
			sb.insert(offs, str);
			resultString = sb.toString();
		}
		
		try {
			this.currentVal = parse(resultString);
			super.insertString(offs, str, a);
		}
		catch(Throwable t)
		{ beep(); }
	}
	
	/**
	 * A method to parse the int represented by 'resultString' and return it. An empty or null string, or a lone sign, gives 0.
	 * The field is shown in red when the value is out of range.
	 * @param resultString The String to parse.
	 * @return the parsed int value.
	 * @throws NumberFormatException if the string is not a parsable int
	 */
	public int parse(String resultString) throws NumberFormatException {	
		
		int value = 0;
		
		// A lone "-" counts as 0, so a negative number can be typed one character at a time. Text
		// beyond int range, e.g. "3000000000", throws and is rejected.
		if(null != resultString && 0 != resultString.length() && !"-".equals(resultString))
			value = Integer.parseInt(resultString);
		
		// Red is the marker that isCorrectValue reads. Black is restored only when the colour is
		// currently red, so any other foreground set on the field survives in-range values.
		if(value<min || value>max) {
			this.field.setForeground(Color.red);
		} else
			if(this.field.getForeground().equals(Color.red)) 
				this.field.setForeground(Color.black);

		return value;
	}
	
	/**
	 * Reflects the last parse through the field's foreground. Any other code setting red makes
	 * this report false.
	 */
	public boolean isCorrectValue() {
		return !this.field.getForeground().equals(Color.red);
	}
	
	/**
	 * Same pattern as insertString. Removing all the text gives "" and therefore 0.
	 */
	@Override
	public void remove(int offs, int len) throws BadLocationException {	
		
		// current contents
		String currentContent = getText(0, getLength());
		
		// new value contents
		String beforeOffset = currentContent.substring(0, offs);
		String afterOffset = currentContent.substring(len + offs, currentContent.length());
		String resultValue = beforeOffset + afterOffset;
		
		try {
			this.currentVal = parse(resultValue);
			super.remove(offs, len);
		} catch(Exception e)
		{ beep(); }
	}
}
