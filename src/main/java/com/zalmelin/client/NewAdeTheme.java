/*
 * JGoodies ExperienceBlue theme that puts ToggleButton.select, set to the theme's primary 3
 * colour, into the global UIManager defaults on construction and returns a desktop colour that the
 * Color constructor can override.
 */
package com.zalmelin.client;

import com.jgoodies.looks.plastic.theme.ExperienceBlue;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public final class NewAdeTheme extends ExperienceBlue
{
    private ColorUIResource bgColor = new ColorUIResource ( Color.decode("#E2DDC7"));

    public NewAdeTheme()
    {
        addCustomEntriesToTable( UIManager.getDefaults());
    }

    public NewAdeTheme( Color bg)
    {
        // Runs the no-argument constructor first, so the UIManager entry is written before the
        // colour is replaced.
        this();

        bgColor = new ColorUIResource(bg);
    }

    public void addCustomEntriesToTable( UIDefaults table) {

        table.put("ToggleButton.select", getPrimary3());
    }

    public String getName()
    {
        return "Ade510";
    }

    public ColorUIResource getDesktopColor()
    {
        return bgColor;
    }

}
