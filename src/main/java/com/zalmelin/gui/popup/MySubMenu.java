/*
 * A Swing submenu whose preferred height is its icon's height when it has an icon, the width being
 * left as Swing computes it.
 */
package com.zalmelin.gui.popup;

import java.awt.Dimension;

import javax.swing.JMenu;

public final class MySubMenu
extends JMenu {
    private static final long serialVersionUID = 520L; // don't forget to increment it
    public MySubMenu(final String _name) {
        super(_name);
    }
    @Override
    public Dimension getPreferredSize() {
        final Dimension d = super.getPreferredSize();

        if (null != getIcon()) {
            d.height = getIcon().getIconHeight();
        }
        return d;
    }
}
