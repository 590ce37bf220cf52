package com.zalmelin.spy;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The monitor of the server (<code>spygui.ControlImpl</code>), registered with <code>Server.register</code>: the
 * server tells it about the connections and sends it its log.
 */
public interface Control extends Remote {

    /** A user has connected. */
    void connect(String name, int oid, InetAddress ip) throws RemoteException;

    /** The user of this oid has disconnected. */
    void disconnect(int oid) throws RemoteException;

    /** A line of the log of the server. */
    void log(String msg) throws RemoteException;
}
