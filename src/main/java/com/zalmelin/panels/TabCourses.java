/*
 * Contract for a courses tab: selecting a course list along with a selection, saving the column
 * layout under a client property, and giving a value or an editing component for each field.
 */
package com.zalmelin.panels;

import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.selection.SelectionCourses;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JComponent;

public abstract interface TabCourses {
  public abstract void select(ListCourseInfo courseInfo, List list, SelectionCourses selection)
          throws RemoteException;

  public abstract void saveColumnsIfNecessary(ClientProperty property)
          throws RemoteException, SQLException;

  public abstract Object getValue(Field field);

  public abstract JComponent getField(Field field);

  /**
   * This overload selects a single object rather than a course list.
   */
  public abstract void select(Object object);
}
