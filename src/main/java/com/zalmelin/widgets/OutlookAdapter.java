package com.zalmelin.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * With the outlook style, we have to let the user note which button is under the pointer!<br>
 * Thus we used this simple (and unique) adapter to notice him that this button is highlighted.<br>
 */
public final class OutlookAdapter extends MouseAdapter {

	/**
	 * One shared instance serves every modified button; it keeps no state and acts on the event
	 * source.
	 */
	private static OutlookAdapter instance;
	
	public static synchronized OutlookAdapter getInstance() {	
		
		if(null == instance)
			instance = new OutlookAdapter();
		
		return instance;
	}

	/**
	 * The event source must be an AbstractButton. The border is shown only while the pointer is
	 * over the button.
	 */
	@Override
	public void mouseEntered(MouseEvent mouseEvent) {	
		((AbstractButton)mouseEvent.getSource()).setBorderPainted(true);
	}

	@Override
	public void mouseExited(MouseEvent mouseEvent) {	
		((AbstractButton)mouseEvent.getSource()).setBorderPainted(false);
	}

	/**
	 * The button starts with no border, focus ring or filled content area; the shared listener
	 * then shows the border on hover.
	 */
	public static void modify(AbstractButton b) {
			
		b.setFocusPainted(false);
		b.setBorderPainted(false);
		b.addMouseListener(getInstance());
		b.setContentAreaFilled(false);
	}
}
