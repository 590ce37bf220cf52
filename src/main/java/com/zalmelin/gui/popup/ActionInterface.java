/*
 * Gives an action's confirmation text and the optional questions asked before it runs.
 */
package com.zalmelin.gui.popup;

public interface ActionInterface {
	public String getConfirmMessage();
	public String[] getQuestions();
}
