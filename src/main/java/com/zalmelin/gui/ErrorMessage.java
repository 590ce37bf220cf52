/*
 * Holds an error text and, when run, passes it to the panel's showError with the Context text
 * under MsgError.
 */
package com.zalmelin.gui;

import com.zalmelin.widgets.Context;

public final class ErrorMessage implements Runnable {

	private final PanelAde source;
	private final String msg;
	
	public ErrorMessage(PanelAde source, String msg) {
		this.source = source;
		this.msg = msg;
	}
	
	public void run() {
		source.showError(msg, Context.getContext().get("MsgError"));
	}

}
