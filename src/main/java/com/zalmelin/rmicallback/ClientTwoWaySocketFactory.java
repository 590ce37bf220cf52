package com.zalmelin.rmicallback;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * The client's RMI socket factory: plain sockets to the server, and plain server sockets for the callbacks
 * the client exports.
 */
public final class ClientTwoWaySocketFactory extends RMISocketFactory
{
    public Socket createSocket(String host, int port) throws IOException
    {
        return new Socket(host, port);
    }

    public ServerSocket createServerSocket(int port) throws IOException
    {
        return new ServerSocket(port);
    }

    /**
     * Checks that the server answers at the address, by opening a connection and closing it.
     *
     * @throws IOException if nothing answers there
     */
    public void establishSignallingChannel(String host, int port) throws IOException
    {
        Socket socket = createSocket(host, port);
        socket.close();
    }
}
