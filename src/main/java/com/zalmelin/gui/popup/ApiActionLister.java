/*
 * Callbacks that action execution uses to refresh the caller and to prompt the user.
 */
package com.zalmelin.gui.popup;

import java.rmi.RemoteException;

public interface ApiActionLister {
	public void fullUpdate();
	
	public void updateControls() throws RemoteException;
	
	public boolean ask(int icon, String question, String title);
	
	public String input(String question, String title, String defaultValue);

}
