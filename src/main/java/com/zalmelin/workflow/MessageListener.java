package com.zalmelin.workflow;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Callback of the client: the server tells it the state of the user's messages.
 */
public interface MessageListener extends Remote {
    void messageReceived(MessageEvent event) throws RemoteException;
}
