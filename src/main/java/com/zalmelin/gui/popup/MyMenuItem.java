/*
 * A Swing menu item that carries the selection, the subjects and the API, script, Java and web
 * actions it was built with, for listeners to read back after a click. It also keeps the modifier
 * keys of the last mouse event and sizes its height to its icon.
 */
package com.zalmelin.gui.popup;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;

public final class MyMenuItem
extends JMenuItem {
    private static final long        serialVersionUID = 520L; // don't forget to increment it
    private final        Object      selection;
    private final        List        subjects;
    private final        ApiAction   apiAction;
    private final        ScriptAction scriptAction;
    private final        JavaAction  javaAction;
    private final        WebAction   webAction;
    private              int         modifiers;

    public MyMenuItem(final Object _selection,
                      final List _subjects,
                      final ApiAction _apiAction,
                      final ScriptAction _scriptAction,
                      final JavaAction _javaAction,
                      final WebAction _webAction,
                      final String _name) {
        super(_name);
        selection   = _selection;
        subjects    = _subjects;
        apiAction   = _apiAction;
        scriptAction = _scriptAction;
        javaAction  = _javaAction;
        webAction   = _webAction;
    }
    /**
     * Keeps the width Swing computes but uses the icon's height, so a 16-pixel icon makes the item
     * 16 high whatever the text needs.
     */
    @Override
    public Dimension getPreferredSize() {
        final Dimension d = super.getPreferredSize();

        if (null != getIcon()) {
            d.height = getIcon().getIconHeight();
        }
        return d;
    }

    public Object      getSelection()  {
        return selection;
    }
    public List        getSubjects()   {
        return subjects;
    }
    public ApiAction   getApiAction()  {
        return apiAction;
    }
    public ScriptAction getScriptAction()  {
        return scriptAction;
    }
    public JavaAction  getJavaAction() {
        return javaAction;
    }
    public WebAction  getWebAction() {
        return webAction;
    }

    /** @return the modifiers of the last mouse event received by the item */
    public int getModifiers() {
        return modifiers;
    }

    /**
     * Modifiers are saved before the event is passed on, so any action the event fires can already
     * read them through getModifiers; a null event leaves the old value.
     */
    @Override
    protected void processMouseEvent(final MouseEvent e) {
        if(null != e) {
            modifiers = e.getModifiers();
        }
        super.processMouseEvent(e);
    }
}
