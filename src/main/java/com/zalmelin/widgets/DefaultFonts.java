/*
 * Shared fonts taken from the look-and-feel's Label and Button fonts when the interface is
 * initialised, each in a plain and an italic form.
 */
package com.zalmelin.widgets;

import java.awt.Font;

import javax.swing.UIManager;

public interface DefaultFonts
{
    Font italicFont = UIManager.getFont("Label.font").deriveFont(Font.ITALIC);
    Font plainFont = UIManager.getFont("Label.font");
    Font italicDialogFont = UIManager.getFont("Button.font").deriveFont(Font.ITALIC);
    Font plainDialogFont = UIManager.getFont("Button.font");
}
