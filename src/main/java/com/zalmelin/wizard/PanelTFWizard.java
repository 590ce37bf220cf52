/*
 * Base for the time-frame wizard pages: supplies the shared background image and title, a zero
 * inset for buttons, and the wizard data cast to time-frame data.
 */
package com.zalmelin.wizard;

import com.zalmelin.struct.WizardTFData;

import java.awt.Insets;

/**
 * Base panel for the time frame wizard pages
 */
public abstract class PanelTFWizard extends WizardPanel
{
  protected static final Insets NOBORDER = new Insets(0, 0, 0, 0);
  protected String getImageName()
  {
    return "wizard.jpg";
  }
  public WizardTFData getTFData()
  {
    return (WizardTFData) getData();
  }
  public String getTitle()
  {
    return get("window.Wizard");
  }
}
