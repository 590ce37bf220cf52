/*
 * Action listener that also reports whether a named action is enabled.
 */
package com.zalmelin.gui.popup;

import java.awt.event.ActionListener;

public interface ActionManager extends ActionListener {
	boolean isActionEnable(String action);
}
