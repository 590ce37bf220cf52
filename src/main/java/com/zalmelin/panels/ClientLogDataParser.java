/*
 * Gives a LogDataParser its client-side answers: localized text, resource log checks and date
 * conversion through the shared RMI cache, permission tests, and HTML links. The project is
 * fetched from the cache on first use and then kept.
 */
package com.zalmelin.panels;

import com.zalmelin.client.Client;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.LogDataParser;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.Context;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Classe permettant de reecrire la methode de LogDataParser
 * 
 */
public class ClientLogDataParser extends LogDataParser {
   private final Identifier id;
   private final Client client;
   private Project project;
   
   public ClientLogDataParser(Identifier id, Client client) {
      this.id = id;
      this.client = client;
   }
   
   private Identifier getId() {
      return id;
   }
   
   private Project getProject() {
      // Once fetched, the same project is returned for the life of this parser, even if the cache
      // later holds another.
      if(null == project) {
         project = RMICache.getInstance().getProject();
      }
      return project;
   }
   
   private Client getClient() {
      return client;
   }
   
   public int[] checkLoggedResource(int resource, Date day) throws RemoteException {
      return getProject().checkLoggedResource(getId(), resource, day);
   }
   
   public String get(String s) {
      return Context.getContext().get(s);
   }
   
   public Date getDate(int year, int month, int day) throws RemoteException {
      return new Date(RMICache.getInstance().getSettings().getUTCDate(year, month, day));
   }
   
   public boolean hasPermission(String permission) {
      try {
         final Permission perm = Permission.get(permission);
         // A name that maps to no Permission is treated as granted.
         if( null == perm ) return true;
         final Permission[] permissions = new Permission[]{ perm };
         if(     RMICache.getInstance().getProxy().hasGlobalAccess(perm)
             || RMICache.getInstance().getProxy().hasOneAccess(permissions, getClient().getProject()) ) { 
            return true;
         }
         else return false;
      } catch(RemoteException ex) {
         // A remote failure denies the permission.
         return false;
      }
   }
   
   public String getLink(int id, String text) {
      // An id of -1 means no target, so the text is returned without an anchor; id 7 with text x
      // gives <a href="7">x</a>.
      if(id == -1) return text;
      return "<a href=\"" + id + "\">" + text + "</a>";
   }
   
}
