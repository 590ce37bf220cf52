/*
 * Builds the component DynTab shows for a tab's configuration element on first selection.
 */
package com.zalmelin.widgets;

import java.awt.Component;

import org.jdom.Element;

public interface DynTabHolder
{
    Component getTabForElement(Element elt);
}
