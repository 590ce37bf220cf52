/*
 * A button that shows one icon chosen from a set. Pressing it opens a popup holding one row of
 * icon buttons. Clicking one of them selects it, copies its icon and tooltip onto this button, and
 * closes the popup. The first icon added becomes the starting selection. The popupIsVisible flag
 * is kept up to date by the popup listener callbacks, so a second press on the button closes the
 * popup instead of opening it again.
 */
package com.zalmelin.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class PhotoshopButton extends JButton implements ActionListener, PopupMenuListener {

	private static final long serialVersionUID = 520L; //$NON-NLS-1$
	
	/**
	 * Maps each popup button to the value passed to addIcon; select only accepts buttons that are
	 * keys here.
	 */
	private final Map buttons = new HashMap();
	private boolean popupIsVisible = false; //visible / invisible
	private JButton selection;
	private JPanel selector;
	private JPopupMenu menu;
	
	public PhotoshopButton() {	
		super();
		initialize();
	}
	
	public void actionPerformed(ActionEvent event) {
		
		Object object = event.getSource();
		
		if (object == this) {
			// The press that hid the popup left this flag true, so this press only clears it and
			// does not reopen the popup.
			if (this.popupIsVisible) this.popupIsVisible = false;
			else {
				Iterator iterator = this.buttons.keySet().iterator();
				while(iterator.hasNext()) {
					HighlightButton hb = (HighlightButton)iterator.next();
					hb.init();
					hb.setPreferredSize(new java.awt.Dimension(getWidth(), 0));
				}
				Dimension d = getPopup().getPreferredSize();
				// Keeps the popup's preferred width but gives it this button's height, then shows
				// it just to the right of the button.
				d = new Dimension(d.width, getHeight());
				getPopup().setPreferredSize(d);
				getPopup().show(this, getWidth(), 0);
			}
		} else
			if (object instanceof JButton) {
				select((JButton) object);
				getPopup().setVisible(false);
			}
	}
	
	public void addIcon(Object name, ImageIcon icon) {	
		addIcon(name, icon, null);
	}
	
	public void addIcon(Object name, ImageIcon icon, String tooltip) {
		
		JButton button = new HighlightButton(icon);
		button.setBorderPainted(false);
		button.setBorder(null);
		
		// The first icon added becomes the selection without firing an item event.
		if (null == this.selection) {
			this.selection = button;
			setIcon(icon);
			setToolTipText(tooltip);
		}
		
		this.buttons.put(button, name);
		getSelector().add(button);
		if (null != tooltip) button.setToolTipText(tooltip);
		button.addActionListener(this);
	}
	
	private JPopupMenu getPopup() {
		
		if(null == this.menu) {
			this.menu = new JPopupMenu();
			this.menu.add(getSelector());
		}

		return this.menu;
	}
	
	public Object getSelectedValue() {
		
		if(null != this.selection)
			return this.buttons.get(this.selection);
		else
			return null;
	}
	
	private JPanel getSelector() {
		
		if(null == this.selector) {
			this.selector = new JPanel();
			this.selector.setLayout(new GridLayout(1, 0));
		}

		return this.selector;
	}
		
	private void initialize() {

		this.selection = null;
		setMargin(ButtonFixed.MARGINS);
		setFocusPainted(false);
		makeConnections();
	}
	
	private void makeConnections() {
		addActionListener(this);
		getPopup().addPopupMenuListener(this);
	}
	
	public void paintComponent(Graphics g) {	
	
		super.paintComponent(g);
		int width = getWidth();
		int height = getHeight();
		
		g.setColor(isEnabled() ? Color.black : Color.gray);
		// The five lines draw pixel rows 1, 3, 4, 3 and 1 wide, forming a small right-pointing
		// triangle near the bottom-right corner.
		g.drawLine(width - 7, height - 8, width - 7, height - 8);
		g.drawLine(width - 7, height - 7, width - 5, height - 7);
		g.drawLine(width - 7, height - 6, width - 4, height - 6);
		g.drawLine(width - 7, height - 5, width - 5, height - 5);
		g.drawLine(width - 7, height - 4, width - 7, height - 4);
	}
	
	public void popupMenuCanceled(PopupMenuEvent event) {	}
	
	public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
		// If the popup hides while this button is pressed, the flag stays true so that the next
		// actionPerformed does not reopen it.
		if(!getModel().isPressed())
			this.popupIsVisible = false;
	}
	
	public void popupMenuWillBecomeVisible(PopupMenuEvent event) {	
		this.popupIsVisible = true;
	}
	
	public void select(JButton selection) {
		
		// Picking the current selection again, or a button that is not in the map, changes nothing
		// and fires no event.
		if (this.selection != selection && this.buttons.containsKey(selection)) {		
			this.selection = selection;
			setIcon(selection.getIcon());
			setToolTipText(selection.getToolTipText());
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.SELECTED));
		}
	}
}
