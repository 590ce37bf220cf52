/*
 * Customizes the Metal theme. Each constructor writes selected-tab, toggle, label and
 * titled-border colours into UIManager's global defaults, and adds a desktop background only when
 * a colour is supplied.
 */
package com.zalmelin.client;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;

public final class AdeTheme extends DefaultMetalTheme
{
    private final Color bgColor;

    public AdeTheme()
    {
        super();
        this.bgColor=null;
        addCustomEntriesToTable(UIManager.getDefaults());
    }

    public AdeTheme(Color bgColor)
    {
        super();
        this.bgColor=bgColor;

        // Apply defaults
        addCustomEntriesToTable(UIManager.getDefaults());

    }

    public void addCustomEntriesToTable(UIDefaults table)
    {
        // Writes straight into the table it is given. Both constructors pass UIManager's defaults,
        // so these entries apply application-wide.
        table.put("ToggleButton.select",getDesktopColor());
        table.put("TabbedPane.selected",getDesktopColor());
        table.put("TabbedPane.background",getControl());
        table.put("Label.foreground",getPrimary1());
        table.put("TitledBorder.titleColor",getPrimary1());

        // With the no-argument constructor bgColor is null, and the desktop background default is
        // left untouched.
        if (null!=bgColor) 
        {
            table.put("Desktop.background",bgColor);
        }
    }

    public String getName()   
    { 
        return "Ade";
    }
}
