package com.zalmelin.gui.popup;

import com.zalmelin.widgets.Context;

import org.jdom.Element;

public final class ScriptAction
implements ActionInterface {
    /**
     * This class has its own counter, so ids can match those of JavaAction or WebAction. The
     * command prefix tells them apart.
     */
    private static       int             nextId = 0;
    private final        int             id = nextId();
    private final        String        script;
    private final        String        confirmMessage;
    private              boolean         fullUpdate;
    private              String[] questions;

    private ScriptAction(final String _script,
                         final String _confirmMessage) {
        this.script      = _script;
        this.confirmMessage = _confirmMessage;
    }

    /**
     * This reads the attributes script, confirmMessage, fullUpdate and optionalQuestion1 to
     * optionalQuestion5. Apart from script, each one must be present, or create throws. A leading
     * "$" marks a key whose value comes from Context. For example, "$ask" becomes the Context
     * entry for "ask".
     */
    public static ScriptAction create(final Element e) {
        String script = e.getAttributeValue("script");
        String confirmMessage = e.getAttributeValue("confirmMessage");
        if (confirmMessage.startsWith("$")) {
            confirmMessage = Context.getContext().get(confirmMessage.substring(1));
        }
        final ScriptAction result = new ScriptAction(script,
                                                 confirmMessage);
        result.setFullUpdate(e.getAttribute("fullUpdate").getBooleanValue());
        // Exactly five slots, in attribute order. A value without "$" is kept as written.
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

    /**
     * Synchronized so that concurrent creation never hands out the same id twice.
     */
    private static final synchronized int nextId() {
        return nextId++;
    }

    /** @return the script run by the action */
    public String getScript() {
        return script;
    }

    /** @return the message the user has to confirm before the action runs */
    public String getConfirmMessage() {
        return confirmMessage;
    }

    /** @return the command associated to the ScriptAction */
    public String getActionCommand() {
        // For example, id 0 gives "SCRIPT_ACTION_0".
        return "SCRIPT_ACTION_" + getId();
    }

    /** @return the unique id of the action */
    public int getId() {
        return id;
    }

    /** @return should we update the application on this page */
    public boolean fullUpdate() {
        return fullUpdate;
    }

    /** @param fullUpdate should we update the application on this page */
    public void setFullUpdate(final boolean fullUpdate) {
        this.fullUpdate = fullUpdate;
    }

    /** @param questions questions associated to the script action */
    public void setQuestions(final String[] questions) {
        this.questions = questions;
    }

    /** @return the questions associated to the script action */
    public String[] getQuestions() {
        return questions;
    }
}
