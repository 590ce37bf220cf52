package com.zalmelin.config;

import com.zalmelin.misc.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the server is: read from the client's command line (<tt>-host 127.0.0.1 -port 1099</tt>). An empty host
 * is the local host, with the server kept across log-offs (local mode).
 */
public final class ServerLocation {

    public static final String HOST_OPTION = "host";
    public static final String PORT_OPTION = "port";

    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 1099;

    private static ServerLocation instance;

    private String serverHost = DEFAULT_HOST;
    private int serverPort = DEFAULT_PORT;

    private ServerLocation() {
    }

    public static synchronized ServerLocation getInstance() {
        if (null == instance) {
            instance = new ServerLocation();
        }
        return instance;
    }

    /**
     * Reads the host and the port of the server; the ones not given keep their value.
     */
    public void parseCommandLine(final String[] args) {
        final Map options = new HashMap();
        Util.parseCommandLine(args, options);

        if (options.containsKey(HOST_OPTION)) {
            serverHost = (String) options.get(HOST_OPTION);
        }
        if (options.containsKey(PORT_OPTION)) {
            serverPort = Integer.parseInt((String) options.get(PORT_OPTION));
        }
    }

    public String getServerHost() {
        return serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }
}
