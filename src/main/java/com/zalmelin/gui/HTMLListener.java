package com.zalmelin.gui;

import javax.swing.JDialog;
import javax.swing.event.HyperlinkEvent;

/**
 * Interface used on message dialogs with HTML display.
 */
public interface HTMLListener
{
	/**
	 * Call when link is clicked in message dialog.
	 *
	 * @param dialog    Dialog
	 * @param hyperlink Link
	 */
	void handleClick(final JDialog dialog,
					 final HyperlinkEvent hyperlink);
}
