/*
 * Opens a loopback ServerSocket on a free port and checks that establishSignallingChannel connects
 * while it listens. It then closes the socket and expects an IOException on the same port.
 */
package com.zalmelin.rmicallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class ClientTwoWaySocketFactoryTest
{
    @Test
    public void signallingChannelNeedsAServerThere() throws IOException
    {
        ClientTwoWaySocketFactory factory = new ClientTwoWaySocketFactory();
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = server.getLocalPort();
        try
        {
            factory.establishSignallingChannel("127.0.0.1", port);
        }
        finally
        {
            server.close();
        }
        try
        {
            // Once the socket is closed nothing accepts on the port, so reaching fail means the
            // call did not throw.
            factory.establishSignallingChannel("127.0.0.1", port);
            org.junit.Assert.fail("nothing listens any more on " + port);
        }
        catch (IOException expected)
        {
            // expected
        }
    }
}
