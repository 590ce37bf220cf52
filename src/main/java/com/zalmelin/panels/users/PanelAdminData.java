/*
 * Interface with two methods: updateDb, which returns a boolean and may throw any Exception, and
 * select, which takes a SelectionAdmin.
 */
package com.zalmelin.panels.users;

import com.zalmelin.tree.admin.SelectionAdmin;

import java.rmi.RemoteException;

/**
 * Interface associé au composant PanelAdmin.
 */
public interface PanelAdminData
   {
    public boolean updateDb()
       throws Exception;
    
    public void select(SelectionAdmin selectionAdmin)
       throws RemoteException;
   }
