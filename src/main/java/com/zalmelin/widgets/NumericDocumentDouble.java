package com.zalmelin.widgets;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class NumericDocumentDouble extends PlainDocument {

	private static final long serialVersionUID = 520L; //$NON-NLS-1$
	
	double min, max;
	/**
	 * Returned by getDoubleValue until the first accepted edit made while checking is enabled.
	 */
	double currentVal=-3.14;
	/**
	 * When false, edits go straight to the document and currentVal is not updated.
	 */
	boolean checkingEnabled=true;
	
	/**
	 * Creates a new NumericDocumentDouble with the given minimum and maximum values.
	 * 
	 * @param minDouble The minimum allowable value. 
	 * @param maxDouble The maximum allowable value. 
	 */
	public NumericDocumentDouble(double minDouble, double maxDouble) {	
		
		this.min=minDouble;
		this.max=maxDouble;
	}

	/**
	 * @return Returns the value of this numeric document as a double. 
	 */
	public double getDoubleValue() {	
		return this.currentVal;
	}
	
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		
		if(str == null) return;
		
		if(!checkingEnabled) {
			super.insertString(offs, str, a);
			return;
		}
		
		String resultString;
		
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
		catch(Throwable t) {
			Toolkit.getDefaultToolkit().beep();
		}
	}
	
	/**
	 * A method to parse the double represented by 'resultString' and return it. An empty or null string, or a lone sign or decimal point, gives 0.
	 * @param resultString The String to parse.
	 * @return the parsed double value.
	 * @throws NumberFormatException if the string is not a parsable double
	 */
	public double parse(String resultString) throws NumberFormatException {	
		
		double value=0.0;
		// Lone "-", "." and "-." count as 0 so partial input is accepted. min and max are not
		// checked here; Double.parseDouble also accepts forms such as "1e5", "2d", "NaN" and
		// surrounding whitespace.
		if(null!=resultString && 0!=resultString.length()
				&& !"-".equals(resultString) && !".".equals(resultString) && !"-.".equals(resultString))
			value = Double.parseDouble(resultString);
		
		return value;
	}
	
	@Override
	public void remove(int offs, int len) throws BadLocationException {
		
		if(!checkingEnabled) {
			super.remove(offs, len);
			return;
		}
		
		// current contents
		String currentContent = getText(0, getLength());
		
		// new value contents
		String beforeOffset = currentContent.substring(0, offs);
		String afterOffset = currentContent.substring(len + offs, currentContent.length());
		String resultValue = beforeOffset + afterOffset;
		
		try {
			// Emptying the text sets the value to min rather than 0, e.g. with min 0.5 a cleared
			// field yields 0.5.
			this.currentVal = 0==resultValue.length() ? this.min : parse(resultValue);
			super.remove(offs, len);
		}
		catch(Throwable t) {
			Toolkit.getDefaultToolkit().beep();
		} 
	}
	
	/**
	 * Affects only later removals that empty the text; the current value is not re-parsed.
	 */
	public void setMinimum(double minimum) {	
		this.min=minimum;
	}
}
