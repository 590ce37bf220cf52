/*
 * Exports itself as an RMI callback object and registers it with the server under the given
 * identifier. From then on it relays user connect, disconnect and log callbacks to the Spy panel.
 */
package com.zalmelin.spygui;

import com.zalmelin.errors.InvalidLogin;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Server;
import com.zalmelin.spy.Control;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ControlImpl implements Control
{
   private final Spy gui;
   private final Server server;
   private final Identifier id;   
   
   public ControlImpl(Identifier id, Server server, Spy gui) throws RemoteException, InvalidLogin
   {
      // Port 0 lets RMI pick any free port, and the object is exported before register so the
      // server receives a callable remote reference.
      UnicastRemoteObject.exportObject( this, 0 );
      this.id = id;
      this.server = server;
      this.gui = gui;
      this.server.register(this.id, this);
   }   
   
   public void connect(String name, int oid, InetAddress ip)
   {
      gui.connect(name, oid, ip);
   }
   
   public void disconnect(int oid)
   {
      gui.disConnect(oid);
   }

   public void log(String msg)
   {
      gui.log(msg);
   }
}
