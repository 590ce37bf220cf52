package com.zalmelin.panels;

import com.zalmelin.struct.Field;

import java.rmi.RemoteException;

import javax.swing.JComponent;

/**
 * Interface implemented by panels that edit the characteristics of links.
 */
public interface PanelLinked {
  /**
   * Clears the controls.
   */
  void clearSelection();

  /**
   * Marks the given field as modified.
   * @param flags the field that changed
   * @return <code>true</code> if this field has been processed, false otherwise
   * @throws RemoteException Exception while working through network
   */
  boolean setModified(Field flags) throws RemoteException;

  /**
   * If necessary the panels must update the DB.
   * @return true to continue process, false otherwise
   * @throws RemoteException Exception while working through network
   */
  boolean updateDb() throws RemoteException;

  /**
   * Registers a panel of controls with the field it is about.
   * @param panel the panel containing the controls
   * @param fields the field associated to the panel
   */
  void registerField(JComponent panel, Field fields);
}
