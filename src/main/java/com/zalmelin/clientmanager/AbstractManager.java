/*
 * Base for managers that copies the transaction identifier, the current project and the RMI proxy
 * once at construction and sends errors and localized strings through the owning panel and the
 * context. Because these values are captured once, a manager built before a login or project
 * change keeps the earlier ones until a new manager is created.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.client.Client;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.proxy.RMIProxy;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.Context;

/**
 * 
 * Cette classe permet de factoriser du code concernant les Proxy
 * et l'Id en cache
 * 
 */
public class AbstractManager {

	private final Identifier _id;
	private final Project _project;
	private final RMIProxy _proxy;
	private final PanelAde _panel;
	
	protected AbstractManager(PanelAde panel) {
		_panel = panel;
		_id = TransactionManager.getInstance().getId();
		_project = RMICache.getInstance().getProject();
		_proxy = RMICache.getInstance().getProxy();
	}
	
	protected final Identifier getId() {
		return this._id;
	}

	protected final Project getProject() {
		return this._project;
	}

	protected final RMIProxy getProxy() {
		return this._proxy;
	}

	protected final PanelAde getPanel() {
		return this._panel;
	}

	/**
	 * Static lookup on PanelAde, not tied to the panel passed to the constructor.
	 */
	protected final Client getClient() {
		return PanelAde.getClient();
	}
	
	protected final static String get(String key) {
		return Context.getContext().get(key);
	}
	
	protected final void doError(Throwable t) {
		getPanel().doError(t);
	}

	protected final void doError(String title, String message) {
		getPanel().showError(title, message);
	}

}
