package com.zalmelin.panels;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Empty DocumentListener that keeps a reference to the component passed at
 * construction, available to subclasses through <code>getComponent()</code>.
 */
public class DocumentPropertiesAdapter implements DocumentListener{

  /**
   * Set only by the constructor and never replaced. It holds whatever was passed, including null.
   */
  private JComponent _referralComponent;

  public DocumentPropertiesAdapter(JComponent referralComponent){
    _referralComponent = referralComponent;
  }

  public JComponent getComponent(){
    return _referralComponent;
  }

  /**
   * All three callbacks do nothing, so a subclass overrides only the ones it needs.
   */
  public void changedUpdate(DocumentEvent pce){
  }

  public void insertUpdate(DocumentEvent pce){
  }

  public void removeUpdate(DocumentEvent pce){
  }
}
