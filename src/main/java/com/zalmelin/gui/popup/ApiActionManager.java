/*
 * Runs the custom actions attached to popup menu items according to their kind. API and web
 * actions send an HTTP request or open a browser, script actions evaluate a BeanShell script, and
 * Java actions instantiate a named class reflectively and call its start method. Each kind may
 * first ask for confirmation and then for answers to optional questions; the last answers are kept
 * in user preferences and offered as defaults. Session data from RMICache (project, identifier,
 * connected id) and the menu item's selection are passed along, and after the action the panel
 * gets a full or partial refresh as the action requests.
 */
package com.zalmelin.gui.popup;

import com.zalmelin.beans.AdeApi;
import com.zalmelin.beans.CalendarBean;
import com.zalmelin.beans.ClientBean;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.log.Category;
import com.zalmelin.misc.HttpUrlParam;
import com.zalmelin.misc.HttpUtils;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.proxy.ListCourse;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.proxy.ListLockable;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.script.BeanShellScript;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.Context;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public final class ApiActionManager {
	private static final Category LOG = Category.getInstance("com.zalmelin.gui.popup.ApiActionManager");
	
	/**
	 * Returns the answer saved for this question text, or an empty string. The Preferences API
	 * rejects keys longer than MAX_KEY_LENGTH, so such questions simply get no default.
	 */
	private static synchronized String getQuestion(String question) {
		if (question.length() > Preferences.MAX_KEY_LENGTH) {
			return "";
		}
		final Preferences prefs = Preferences.userRoot().node("/com/zalmelin/questions");
		return prefs.get(question, "");
	}
	
	/**
	 * Stores the answer under the question text; over-long questions are not saved, which matches
	 * getQuestion.
	 */
	private static synchronized void saveQuestion(String question, String reponse) {
		if (question.length() > Preferences.MAX_KEY_LENGTH) {
			return;
		}
		final Preferences prefs = Preferences.userRoot().node("/com/zalmelin/questions");
		prefs.put(question, reponse);
	}
	
	/**
	 * Sources that are not a MyMenuItem are logged and ignored. Only the first non-null action
	 * kind runs, checked in the order API, script, Java, web; an item with none of them does
	 * nothing.
	 */
	public void executeCustomAction(ApiActionLister panel, final String actionCommand, final Object oMenuItem,String additionalParam)
			throws Exception {
		if(!(oMenuItem instanceof MyMenuItem)) {
			LOG.error("Wrong action : " + actionCommand);
			return;
		}

		final MyMenuItem menuItem = (MyMenuItem)oMenuItem;
		if( null != menuItem.getApiAction()){
			executeWebAction(panel,menuItem ,menuItem.getApiAction(),additionalParam);
		} else if( null != menuItem.getScriptAction()) {
			executeScriptAction(panel,menuItem,menuItem.getScriptAction(),additionalParam);
		}else if( null != menuItem.getJavaAction()){
			executeJavaAction(panel,menuItem,menuItem.getJavaAction(),additionalParam);
		} else if( null != menuItem.getWebAction()){
			executeWebAction(panel,menuItem,menuItem.getWebAction(),additionalParam);
		}
	}
	
	private void executeWebAction(ApiActionLister panel,MyMenuItem menuItem,IWebAction api, String additionalParam) throws Exception {
		final Project project = RMICache.getInstance().getProject();
		final String identifier = RMICache.getInstance().getProxy().getIdentifier();
		final int connectedId = RMICache.getInstance().getProxy().getConnectedOid();
		String params;
		// With no selection, only the project, identifier and connected id are sent.
		// additionalParam is appended verbatim, so it must carry its own leading '&'.
		if (null == menuItem.getSelection()) {
			params = "";
			if (null != project) {
				params += "projectId=" + project.getId();
			}
			params += "&identifier=" + URLEncoder.encode(identifier) + "&connectedId=" + connectedId+ additionalParam;
		} else {
			// The value -1 stays in the URL for ids that the selection kind cannot supply, e.g.
			// folderIds unless a course list has subjects.
			long storeIds = -1;
			long stofiIds = -1;			
			if (menuItem.getSelection() instanceof ListLockableInfo) {
				ListLockable list = ((ListLockableInfo)menuItem.getSelection()).getListLockable();
				storeIds = list.storeIds();
				if (list instanceof ListCourse && null != menuItem.getSubjects()) {
					stofiIds = ((ListCourse) list).storeFolderIds(menuItem.getSubjects());
				}
			} else if (menuItem.getSelection() instanceof Configuration[]) {
				Configuration [] confs = (Configuration[]) menuItem.getSelection();
				storeIds = project.getConfigurationsManager().storeIds(confs);
			}
			params = "projectId=" + project.getId() + "&ids=" + storeIds + "&folderIds=" + stofiIds +
			"&identifier=" + URLEncoder.encode(identifier) + "&connectedId=" + connectedId + additionalParam;
			// The loop keeps only the last event's values; course, session and repetition are
			// added only when the selection holds exactly one event whose id is -1.
			if(menuItem.getSelection() instanceof ListEtEventInfo) {
				ListLockable list = ((ListEtEventInfo) menuItem.getSelection()).getListLockable();			
				EtEvent [] events = (EtEvent[]) list.getLockables();
				int nbEvents = events.length;
				int courseId = -1;
				int session = -1;
				int repetition = -1;
				int eventId = -1;
				for(EtEvent ev : events){
					eventId = ev.getId();
					courseId = ev.getCourse().getId();
					session = ev.getSession();
					repetition = ev.getRepetition();
				}
				
				if(nbEvents==1 && eventId==-1){
					params+="&courseId="+courseId+"&session="+session+"&repetition="+repetition;
				}
			}
		}	
		openUrl(panel,api,params);
		
		// Runs after openUrl even when the user declined the confirmation or a question, so the
		// panel is refreshed in every case.
		if(api.fullUpdate()){
			panel.fullUpdate();
		}else{
			panel.updateControls();
		}
	}
	
	/**
	 * Returns true when there is no message. A "$"-prefixed message is looked up in Context first;
	 * otherwise the user's answer decides.
	 */
	private boolean confirm(ApiActionLister panel,ActionInterface script) {
		String confirmMsg = script.getConfirmMessage();
		
		if(null == confirmMsg || 0 == confirmMsg.length())
			return true;

		if(confirmMsg.startsWith("$")){
			confirmMsg = Context.getContext().get(confirmMsg.substring(1));
		}
		
		if(!panel.ask(JOptionPane.QUESTION_MESSAGE, confirmMsg, Context.getContext().get("MsgTitleConfirm")))
			return false;
		
		return true;
	}
	
	/**
	 * Returns null both when the action has no questions and when the user cancels any prompt;
	 * callers tell these apart by checking getQuestions. Empty questions are skipped, so the list
	 * can be shorter than the array.
	 */
	private ArrayList<String> askQuestions(ApiActionLister panel,ActionInterface script) {
		String [] questions = script.getQuestions();
		if(null == questions){
			return null;
		}
		
		ArrayList<String> reponses = new ArrayList<String>();
		for(int i=0 ; i<questions.length ; i++){
			String question = questions[i];
			if( null == question || 0 == question.length()) {
				continue;
			}	
			
			// The previous answer to the same question is offered as the default, and the new
			// answer is saved at once, before any later prompt.
			String reponse = panel.input(question, Context.getContext().get("MsgTitleQuestion"), getQuestion(question));
			if( null == reponse ){
				return null;
			}
			saveQuestion(question, reponse);
			reponses.add(reponse);
		}
		return reponses;
	}
	
	private void executeScriptAction(ApiActionLister panel, MyMenuItem menuItem,ScriptAction api, String additionalParam) throws Exception {
		if(!confirm(panel,api)) {
			return;
		}
		
		ArrayList<String> reponses = askQuestions(panel,api);
		if(null == reponses && null != api.getQuestions()){
			return;
		}
		
		final Project project = RMICache.getInstance().getProject();
		final String identifier = RMICache.getInstance().getProxy().getIdentifier();
		final int connectedId = RMICache.getInstance().getProxy().getConnectedOid();
		
		
		// If the script text is null, evaluation is skipped, but the panel is still refreshed
		// below.
		String script = ConfigManager.getInstance().readTextFile(api.getScript());
		if(null != script) {
			// Variables visible to the script: project, connectedId, id, panel, selection (only
			// for the two known selection kinds), additional, and question1, question2 and so on.
			final TreeMap<Object, Object> map = new TreeMap<Object, Object>();
			
			map.put("project", project);
			map.put("connectedId", connectedId);
			map.put("id", identifier);
			map.put("panel", panel);
	
			if(menuItem.getSelection() instanceof ListLockableInfo) {
				map.put("selection", (ListLockableInfo)menuItem.getSelection());
			} else if(menuItem.getSelection() instanceof Configuration[]) {
				map.put("selection", (Configuration[])menuItem.getSelection());
			}
			map.put("additional", additionalParam);

			if(null != reponses){
				// Numbering follows the answer list, so with questions {"", "Name?"} the single
				// answer becomes question1.
				for(int i=0 ; i<reponses.size() ; i++){
					if(null != reponses.get(i)){
						map.put("question"+(i+1), reponses.get(i));	
					}
				}
			}		
			BeanShellScript.getInstance().eval(script, map);
		}

		if(api.fullUpdate()){
			panel.fullUpdate();
		}else{
			panel.updateControls();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void executeJavaAction(ApiActionLister panel, MyMenuItem menuItem,JavaAction api, String additionalParam) throws Exception {
		if(!confirm(panel,api)) {
			return;
		}
		
		ArrayList<String> reponses= askQuestions(panel,api);
		if(null == reponses && null != api.getQuestions()){
			return;
		}

		final Project project = RMICache.getInstance().getProject();
		final String identifier = RMICache.getInstance().getProxy().getIdentifier();
		final int connectedId = RMICache.getInstance().getProxy().getConnectedOid();
		
		// Every bean gets the action command as its session id.
		AdeApi adeApi = new AdeApi();
		adeApi.setSessionId(api.getActionCommand());
		adeApi.setIdentifier(identifier);
		adeApi.setProjectId(project.getId());
		
		ClientBean clientBean = new ClientBean();
		clientBean.setSessionId(api.getActionCommand());
		
		CalendarBean calendarBean = new CalendarBean();
		calendarBean.setSessionId(api.getActionCommand());
		
		long storeIds = -1;
		if(menuItem.getSelection() instanceof ListLockableInfo) {
			ListLockableInfo list =((ListLockableInfo)menuItem.getSelection());
			if( null != list)
			{				
				storeIds = list.getListLockable().storeIds();
			}
			else
			{
				storeIds = -1;
			}
		} else if(menuItem.getSelection() instanceof Configuration[]) {			
			Configuration [] confs = (Configuration[]) menuItem.getSelection();
			if( null != confs)
			{				
				storeIds = project.getConfigurationsManager().storeIds(confs);
			}
			else
			{
				storeIds = -1;
			}			
		}
		// Must match types entry by entry; connectedId and storeIds are boxed here and unboxed by
		// Method.invoke for the int and long parameters. reponses is null when the action defines
		// no questions.
		final Object [] params =
			new Object [] {
				adeApi,
				clientBean,
				calendarBean,
				connectedId,
				storeIds,
				parseAdditionals(additionalParam),
				reponses
		};
		
		final Class [] types = 
			new Class[] {
				AdeApi.class,
				ClientBean.class,
				CalendarBean.class,
				int.class,
				long.class,
				HashMap.class,
				ArrayList.class
		};

		// The named class needs a public no-argument constructor and a public start method with
		// exactly these parameter types; otherwise getMethod or getConstructor throws.
		Class clazz = Class.forName(api.getJavaClass());
		Method method = clazz.getMethod("start", types);
		Constructor cons = clazz.getConstructor((Class[]) null);
		method.invoke(cons.newInstance((Object[])null), params);
		if(api.fullUpdate()){
			panel.fullUpdate();
		}else{
			panel.updateControls();
		}
	}

	/**
	 * Splits on '&' and keeps only pieces with exactly one '='; e.g. "&a=1&b&c=2=3" yields just
	 * {a=1}.
	 */
	private HashMap<String, String> parseAdditionals(String additionals) {
		final HashMap<String, String> res= new HashMap<String, String>();
		final String [] adds = additionals.split("&");
		for(String param : adds){
			final String [] keyValue = param.split("=");
			if(keyValue.length==2){
				res.put(keyValue[0], keyValue[1]);
			}
		}
		return res;
	}
	
	private final void openUrl(ApiActionLister panel,IWebAction api,String params) throws IOException {		
		if(!confirm(panel,api)) {
			return;
		}

		// The current time in milliseconds makes the parameters of each request differ.
		StringBuffer buffer = new StringBuffer();
		buffer.append(params);
		buffer.append("&time=");
		buffer.append(System.currentTimeMillis());
		
		if(null != api.getAdditionalParam() && 0 != api.getAdditionalParam().length()) {
			buffer.append("&");
			buffer.append(api.getAdditionalParam());
		}
		
		if(api.getWebActionClass() != null && !api.getWebActionClass().equals("")) {
			buffer.append("&");
			buffer.append("webActionClass");
			buffer.append("=");
			buffer.append(api.getWebActionClass());			
		}
			
		// Questions come after confirmation and before the request; cancelling a prompt sends
		// nothing.
		ArrayList<String> reponses = askQuestions(panel,api);
		if(null == reponses && null != api.getQuestions()){
			return;
		}
		
		if(null != reponses){
			for(int i=0 ; i<reponses.size() ; i++){
				String reponse = reponses.get(i);
				if(null != reponse){
					buffer.append("&question");
					buffer.append((i+1));
					buffer.append('=');
					// Only the answers are URL-encoded here; params and the action's additional
					// parameter are appended as given.
					buffer.append(URLEncoder.encode(reponse));
				}
			}
		}
		
		String urlStr = api.getUrl();
		// A URL that does not start with "http" is taken as relative to the configured web server
		// address.
		if (!urlStr.startsWith("http")){
			urlStr = ConfigManager.getInstance().getProperty(ServerProperty.WEB_SERVER) + urlStr;
		}
		HttpUrlParam url = new HttpUrlParam(urlStr, buffer.toString());
		
		// Browser mode opens url?parameters; otherwise the parameters are posted without a
		// browser.
		if( api.openBrowser()){
			StringBuffer sb = new StringBuffer();
			sb.append(url.getUrl());
			sb.append("?");
			sb.append(url.getParameters());
			
			UrlManager.getInstance().openBrowser(sb.toString());
		}else{
			HttpUtils.post(url);
		}
	}		
}
