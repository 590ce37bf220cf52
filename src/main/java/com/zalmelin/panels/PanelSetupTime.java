/*
 * Setup-time tab of a resource panel, built on PanelCrossedObject: it supplies the property keys,
 * fields, table model, action commands and popup that the base class drives. Adding, removing and
 * editing setup times act on the selected resources' entity list inside a TransactionManager
 * transaction, which is ended on success and cancelled on any Throwable.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.info.InfoCrossedObject;
import com.zalmelin.info.InfoSetupTime;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntity;
import com.zalmelin.struct.Field;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.List;

public final class PanelSetupTime extends PanelCrossedObject
{
  private static final long serialVersionUID = 520l;

  public PanelSetupTime(PanelResource panel)
  {
    super(panel);
  }

  public ClientProperty getConfirmDeleteProperty()
  {
    return ClientProperty.CONFIRM_DELETE_SETUP_TIME;
  }

  public String getDeleteMsg()
  {
    return get("MsgDeleteSetupTimes");
  }

  public void addEntities(List entities2add) throws RemoteException
  {
    // Begin, then end on success, or cancel and report on any Throwable; errors are handled here
    // and not rethrown to the caller.
    TransactionManager.getInstance().beginTransaction();
    
    try
    {
      getListEntity().addSetupTime(entities2add);
    
      TransactionManager.getInstance().endTransaction();
    }
    catch (final Throwable exc)
    {      
      TransactionManager.getInstance().cancelTransaction();
      handleException(exc);
    }
  }

  public void removeInfoCrossedObjects(List l) throws RemoteException
  {
    TransactionManager.getInstance().beginTransaction();
    
    try
    {
      getListEntity().removeSetupTime(l);
      
      TransactionManager.getInstance().endTransaction();
    }
    catch (final Throwable exc)
    {
      TransactionManager.getInstance().cancelTransaction();
      handleException(exc);
    }
  }

  public Field[] getSelectableFields()
  {
    return (new FieldsManager()).getSetupTimeFields();
  }

  public ClientProperty getColumnsProperty()
  {
    return ClientProperty.COLUMNS_SETUP_TIME;
  }

  public ModelCrossedObjects createModel()
  {
    return new ModelSetupTime();
  }

  public String getAddActionCommand()
  {
    return "ACTION_ADD_SETUP_TIME";
  }

  public String getDelActionCommand()
  {
    return "ACTION_REMOVE_SETUP_TIME";
  }

  public String getAddTipKeyword()
  {
    return "AddIntervenantToSetupTime";
  }

  public String getDelTipKeyword()
  {
    return "RemoveIntervenantToSetupTime";
  }

  public InfoCrossedObject[] getInfos(ListEntity list) throws RemoteException
  {
    return list.getInfoSetupTime();
  }

  public String getPanelLabel()
  {
    return get("PanelSetupTime");
  }

  public MyPopup getPopup()
  {
    MyPopup menu = new MyPopup(this);
    // The modify and remove items follow the delete button's enabled state; showing the resource
    // is always available.
    final boolean delIsEnabled = getButtonDel().isEnabled();
    menu.add(MyPopup.ITEM_MODIFY_SETUP_TIME, delIsEnabled, null);
    menu.add(MyPopup.ITEM_REMOVE_SETUP_TIME, delIsEnabled, null);
    menu.addSeparator();
    menu.add(MyPopup.ITEM_SHOW_RESOURCE, true , null);
    return menu;
  }

  void editParticular(InfoCrossedObject[] infos) throws RemoteException
  {
    // Only the first selected info seeds the dialog, but the new values are applied to every
    // selected entity.
    if ((infos == null) || (infos.length <= 0)) return;

    InfoSetupTime info = (InfoSetupTime)infos[0];

    if (info == null) return;

    PanelSetupTimeEdit pstd = new PanelSetupTimeEdit(info);
    boolean isOK = pstd.showDialog(this, false, true, get("window.ModifySetupTimeValues"), get("MsgOk"), get("MsgCancel"));
    if (!isOK) return;

    InfoSetupTime newInfo = pstd.getNewValues();
    List entities = getEntitiesSelected();
    if ((entities == null) || (entities.size() <= 0)) return;
    // Updates go through the resource panel's current selection list, not through getListEntity as
    // add and remove do.
    ListEntity listResources = getPanelResource().getSelection().getList();
    TransactionManager.getInstance().beginTransaction();
    try
    {
      listResources.updateSetups(entities, newInfo);
      TransactionManager.getInstance().endTransaction();
    }
    catch(Throwable t)
    {
      TransactionManager.getInstance().cancelTransaction();
      // Errors go to doError rather than handleException, and the view is still reloaded below.
      doError(t);
    }
    // Reloads the panel after both success and failure, so the table shows what the entity list
    // now holds.
    fullUpdate();
  }

  public void actionPerformed(ActionEvent evt)
  {
    String command = evt.getActionCommand();

    try
    {
      // The identity comparisons match because these literals equal the ones returned by
      // getAddActionCommand and getDelActionCommand, and Java interns equal literals; any other
      // command goes to the base class.
      if ("ACTION_ADD_SETUP_TIME" == command)
      {
        add();
      }
      else if ("ACTION_REMOVE_SETUP_TIME" == command)
      {
        remove();
      }
      else if ("ACTION_MODIFY_SETUP_TIME" == command)
      {
        edit();
      }
      else
      {
        super.actionPerformed(evt);
      }
    }
    catch(Throwable t)
	{
      handleException(t);
	}
  }

  public void keyPressed(KeyEvent e)
  {
    // Delete removes the selected setup times, just like the remove action, with a wait cursor
    // while it runs.
    if (KeyEvent.VK_DELETE == e.getKeyCode())
    {
      try
      {
        showWaitCursor();
        remove();
      }
      catch (Exception exc)
      {
        handleException(exc);
      }
      finally
      {
        showDefaultCursor();
      }
    }
  }
  
  /**
   * Both hooks are left empty, so this tab reacts to neither activation nor external selection.
   */
  protected void activate(boolean enabled){}
  public    void select(Object object, int enabled){}
}
