/*
 * Web action read from an XML element: create takes the URL, extra parameter, confirmation
 * message, the fullUpdate and openBrowser flags and five optional questions from its attributes.
 * Values starting with "$" are treated as keys and replaced by the localized text from Context.
 * Each instance gets a distinct sequential id from a shared counter, and that id forms its action
 * command.
 */
package com.zalmelin.gui.popup;

import com.zalmelin.widgets.Context;

import org.jdom.Element;

public final class ApiAction implements IWebAction {
	/**
	 * Shared by all instances and changed only through the synchronized nextId, so concurrent
	 * creations get distinct ids.
	 */
	private static int nextId = 0;
	
	/**
	 * Assigned before the constructor body runs; the first instance gets 0, so its action command
	 * is API_ACTION_0.
	 */
	private final int id = nextId();
	
	private final String url;
	
	private final String additionalParam;
	
	private final String confirmMessage;

	private boolean fullUpdate;
	
	private boolean openBrowser;
	
	private String [] questions;
	
	private ApiAction(String url, String additionalParam, String confirmMessage) {
		this.url = url;
		this.additionalParam = additionalParam;
		this.confirmMessage = confirmMessage;
	}
	
	public static ApiAction create( Element e) {
		String url = e.getAttributeValue("url");
		String param = e.getAttributeValue("param");
		String confirmMessage = e.getAttributeValue("confirmMessage");
		if(confirmMessage.startsWith("$")){
			confirmMessage = Context.getContext().get(confirmMessage.substring(1));
		}
		ApiAction api = new ApiAction(url, param, confirmMessage);
		api.setFullUpdate(e.getAttribute("fullUpdate").getBooleanValue());
		api.setOpenBrowser(e.getAttribute("openBrowser").getBooleanValue());
		// Always five slots, one per optionalQuestionN attribute; askQuestions later skips any
		// that are empty.
		String [] questions = new String[5];
		questions[0] = e.getAttribute("optionalQuestion1").getValue();
		questions[1] = e.getAttribute("optionalQuestion2").getValue();
		questions[2] = e.getAttribute("optionalQuestion3").getValue();
		questions[3] = e.getAttribute("optionalQuestion4").getValue();
		questions[4] = e.getAttribute("optionalQuestion5").getValue();
		if(questions[0].startsWith("$")){
			questions[0] = Context.getContext().get(questions[0].substring(1));
		}
		if(questions[1].startsWith("$")){
			questions[1] = Context.getContext().get(questions[1].substring(1));
		}
		if(questions[2].startsWith("$")){
			questions[2] = Context.getContext().get(questions[2].substring(1));
		}
		if(questions[3].startsWith("$")){
			questions[3] = Context.getContext().get(questions[3].substring(1));
		}
		if(questions[4].startsWith("$")){
			questions[4] = Context.getContext().get(questions[4].substring(1));
		}
		api.setQuestions(questions);
		return api;
	}

	private static final synchronized int nextId() {
		return nextId++;
	}
	
	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getConfirmMessage() {
		return confirmMessage;
	}

	@Override
	public String getAdditionalParam() {
		return additionalParam;
	}

	public String getActionCommand() {
		return "API_ACTION_"+getId();
	}

	public int getId() {
		return id;
	}
	
	@Override
	public boolean fullUpdate() {
		return fullUpdate;
	}

	public void setFullUpdate(boolean fullUpdate) {
		this.fullUpdate = fullUpdate;
	}

	@Override
	public boolean openBrowser() {
		return openBrowser;
	}

	public void setOpenBrowser(boolean openBrowser) {
		this.openBrowser = openBrowser;
	}

	public void setQuestions(String [] questions) {
		this.questions = questions;
	}

	@Override
	public String[] getQuestions() {
		return questions;
	}

	/**
	 * No web action class, so openUrl adds no webActionClass parameter for this action.
	 */
	@Override
	public String getWebActionClass() {
		return null;
	}

	

}
