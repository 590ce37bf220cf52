package com.zalmelin.wizard;

import java.awt.event.ActionListener;

/**
 * Interface for wizards.
 */
public interface Wizard
{

  /**
   * Add a listener.
   * 
   * @param listener
   *            the listener.
   */
  void addListener(ActionListener listener);

  /**
   * Add a panel.
   */
  void addPanel(String className);

  /**
   * Return the data
   * 
   * @return the data.
   */
  Object getData();

  /**
   * Enable or disable this wizard.
   * 
   * @param enabled
   *            the test.
   * @see #start()
   */
  void setEnabled(boolean enabled);

  /**
   * Start the wizard.
   * 
   * @see #setEnabled(boolean)
   */
  void start();

  /**
   * Test if this wizard was cancelled.
   * 
   * @return the test.
   */
  boolean wasCancelled();

}
