/*
 * Shows a read-only HTML history of conflicts in a fixed-size scroll area, with a Clear button
 * below it. Clear empties both the shown text and the ConflictsGlobalList instance, and links
 * clicked in the history go to the client. Components are created lazily and wired once from the
 * constructor; activate, select and fullUpdate do nothing.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.ConflictsGlobalList;
import com.zalmelin.log.Category;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;

public final class PanelConflicts extends PanelCommon {

	private static final long serialVersionUID = 520L;
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelConflicts");
    
    private JEditorPane _conflictsHistoryField;
    private JPanel _bottomPanel;
    private JButton _clearButton;
	private JScrollPane scroll;
	
	public PanelConflicts() {
		initialize();
	}
	
	/**
	 * Only the Clear button is handled. The global list is cleared even when removing the text
	 * fails, because that failure is only logged at debug level.
	 */
	public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (getClearButton() == o) {
        	try {
        		getConflictsField().getDocument().remove(0, getConflictsField().getDocument().getLength());
        	}
        	catch(BadLocationException ble) {
        		LOG.debug(ble);
        	}
        	ConflictsGlobalList.getInstance().clear();
        }
    }
	
	protected void activate(boolean enable) {}
    public void select(Object obj, int idx) {}
    public JEditorPane getConflictsField() {
    	if ( null == _conflictsHistoryField ) {
    		_conflictsHistoryField = new JEditorPane();
    		// The HTML content type allows the history to hold links, which reach the client
    		// through the hyperlink listener added in makeConnections.
    		_conflictsHistoryField.setContentType("text/html");
    		_conflictsHistoryField.setEditable(false);
    	}
    	return _conflictsHistoryField;
	}
    public void fullUpdate() {}
    
	private JPanel getBottomPanel() {
		if ( null == _bottomPanel ) {
			_bottomPanel = new JPanel();
			
			Box b = Box.createHorizontalBox();
			b.add(Box.createHorizontalStrut(5));
			
			b.add(getClearButton());
			b.add(Box.createHorizontalStrut(5));
	        _bottomPanel.add(b);
		}
		return _bottomPanel;
	}
	
	private JButton getClearButton() {
        if (null == _clearButton) {
        	_clearButton = new JButton();
            setLabel(_clearButton, "Clear");
        }
        return _clearButton;
    }
    
    private JScrollPane getScroll() {
    	if ( null == scroll ) {
    		scroll = new JScrollPane(getConflictsField());
    		// Setting equal minimum, maximum and preferred sizes pins the history view at 400 by
    		// 300 pixels in layouts that honour them.
    		scroll.setMaximumSize(new Dimension(400, 300));
    		scroll.setMinimumSize(new Dimension(400, 300));
    		scroll.setPreferredSize(new Dimension(400, 300));
    	}
    	return scroll;
    }

	private void initialize() {
    	setLayout(new BorderLayout(5, 5));
    	add(getScroll(),BorderLayout.CENTER);
    	add(getBottomPanel(), BorderLayout.SOUTH);

    	// Listeners are attached only after the components they use exist.
    	makeConnections();
    }
	
	public void makeConnections() {
        getClearButton().addActionListener(this);
        getConflictsField().addHyperlinkListener(getClient());
    }
}
