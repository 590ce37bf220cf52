package com.zalmelin.widgets;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * This class is the standard button we have to use in our graphical interface application.<br>
 * It is used to detect and manage the ctrl and shift keys activation.
 */
public final class MyButton extends JButton {

	private static final long serialVersionUID = 520L; //$NON-NLS-1$
	
	/**
	 * Holds the modifiers of the most recent mouse event and keeps them until the next one.
	 */
	private int modifiers;
	
	/**
	 * @return int
	 */
	public int getModifiers() {
		return this.modifiers;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isControl() {
		// Reflects the Ctrl state at the last mouse event, not the keyboard state at the time of
		// the call.
		return (0 != (this.modifiers & InputEvent.CTRL_MASK)); 
	}

	/**
	 * @return boolean
	 */
	public boolean isShift() {
		return (0 != (this.modifiers & InputEvent.SHIFT_MASK));
	}
	
	@Override
	protected void processMouseEvent(MouseEvent mouseEvent) {	
		
		// A null event leaves the previous modifiers in place.
		if(null != mouseEvent)
			this.modifiers = mouseEvent.getModifiers();
		
		super.processMouseEvent(mouseEvent);
	}
}
