package com.zalmelin.gui.popup;

import com.zalmelin.widgets.Context;

import org.jdom.Element;

/**
 * Each web action gets its own id and command and is built from one element.
 */
public class WebAction
implements IWebAction {
    /**
     * The counter is separate from those in JavaAction and ScriptAction. Only the "WEB_ACTION_"
     * prefix keeps the commands distinct.
     */
    private static       int      nextId = 0;
    private final        int      id     = nextId();
    private final        String   javaClass;
    private final        String   url;
    private final        String   confirmMessage;
    private              boolean  fullUpdate;
    private              boolean openBrowser;
    private              String[] questions;

    private WebAction(final String javaClass,
                      final String url,
                      final String confirmMessage) {
        this.javaClass      = javaClass;
        this.url            = url;
        this.confirmMessage = confirmMessage;
    }

    /**
     * This reads the attributes class, url, confirmMessage, fullUpdate, openBrowser and
     * optionalQuestion1 to optionalQuestion5. Every one except class and url must be present, or
     * create throws. A value starting with "$" is a Context key. For example, "$msg" is replaced
     * by the entry for "msg". The URL is taken as written, with no "$" lookup.
     */
    public static WebAction create(final Element e) {
        String javaClass = e.getAttributeValue("class");
        String url = e.getAttributeValue("url");
        String confirmMessage = e.getAttributeValue("confirmMessage");
        if (confirmMessage.startsWith("$")) {
            confirmMessage = Context.getContext().get(confirmMessage.substring(1));
        }

        final WebAction result = new WebAction(javaClass,
                                               url,
                                               confirmMessage);

        // Both flags are parsed as JDOM booleans, so a value that is not a boolean makes create
        // throw.
        result.setFullUpdate(e.getAttribute("fullUpdate").getBooleanValue());
        result.setOpenBrowser(e.getAttribute("openBrowser").getBooleanValue());
        // Always five questions, filled in attribute order.
        final String[] questions = new String[5];
        questions[0] = e.getAttribute("optionalQuestion1").getValue();
        questions[1] = e.getAttribute("optionalQuestion2").getValue();
        questions[2] = e.getAttribute("optionalQuestion3").getValue();
        questions[3] = e.getAttribute("optionalQuestion4").getValue();
        questions[4] = e.getAttribute("optionalQuestion5").getValue();
        if (questions[0].startsWith("$")) {
            questions[0] = Context.getContext().get(questions[0].substring(1));
        }
        if (questions[1].startsWith("$")) {
            questions[1] = Context.getContext().get(questions[1].substring(1));
        }
        if (questions[2].startsWith("$")) {
            questions[2] = Context.getContext().get(questions[2].substring(1));
        }
        if (questions[3].startsWith("$")) {
            questions[3] = Context.getContext().get(questions[3].substring(1));
        }
        if (questions[4].startsWith("$")) {
            questions[4] = Context.getContext().get(questions[4].substring(1));
        }
        result.setQuestions(questions);
        return result;
    }

    /** @return the java class launched by the web action */
    public String getWebActionClass() {
        return javaClass;
    }

    /** @return the url that should be loaded */
    public String getUrl() {
        return url;
    }

    /** @return the message the user has to confirm before the action runs */
    public String getConfirmMessage() {
        return confirmMessage;
    }

    /**
     * Synchronized so that ids stay unique within this class when actions are created
     * concurrently.
     */
    private static final synchronized int nextId() {
        return nextId++;
    }

    /** @return the unique id of the action */
    public int getId() {
        return id;
    }

    /** @return the command associated to the WebAction */
    public String getActionCommand() {
        // For example, id 2 gives "WEB_ACTION_2".
        return "WEB_ACTION_" + getId();
    }

    /** @return should we update the application on this page */
    public boolean fullUpdate() {
        return fullUpdate;
    }

    /** @param fullUpdate should we update the application on this page */
    public void setFullUpdate(final boolean fullUpdate) {
        this.fullUpdate = fullUpdate;
    }

    /** @param questions questions associated to the web action */
    public void setQuestions(final String[] questions) {
        // The array is stored as given, so the caller's later changes are visible.
        this.questions = questions;
    }

    /** @return the questions associated to the web action */
    public String[] getQuestions() {
        return questions;
    }

    /**
     * Always null here, so nothing is added to the request.
     */
    public String getAdditionalParam() {
        return null;
    }

    /** @return true iff the browser should be loaded */
    public boolean openBrowser() {
        return openBrowser;
    }

    /** @param openBrowser true iff the browser should be loaded */
    public void setOpenBrowser(final boolean openBrowser) {
        this.openBrowser = openBrowser;
    }
}
