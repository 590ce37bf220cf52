package com.zalmelin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.server.Server;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The modules and the server properties are the server's, asked once a connection (until reset()); nothing is
 * granted locally, and a property the server has not set reads as its default.
 */
public class ConfigManagerTest {

    private static String[] modules = new String[0];
    private static Map properties = new HashMap();

    private static Registry registry;
    private static Server server;

    /** A server that only answers with its licence and its properties. */
    @BeforeClass
    public static void startServer() throws Exception {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        registry = LocateRegistry.createRegistry(port);
        server = (Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class[] { Server.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if ("getModules".equals(method.getName())) {
                        return modules.clone();
                    }
                    if ("getServerProperties".equals(method.getName())) {
                        return new HashMap(properties);
                    }
                    throw new UnsupportedOperationException(method.getName());
                }
            });
        registry.rebind(ConfigManager.SERVER_NAME, UnicastRemoteObject.exportObject(server, 0));
        ServerLocation.getInstance().parseCommandLine(new String[] { "-host", "127.0.0.1", "-port", "" + port });
    }

    @AfterClass
    public static void stopServer() throws Exception {
        UnicastRemoteObject.unexportObject(server, true);
        UnicastRemoteObject.unexportObject(registry, true);
        ConfigManager.getInstance().reset();
    }

    @Before
    public void newConnection() {
        modules = new String[0];
        properties = new HashMap();
        ConfigManager.getInstance().reset();
    }

    @Test
    public void noLicenceNoModule() throws Exception {
        int checked = 0;
        for (Field constant : Modules.class.getFields()) {
            assertFalse(constant.getName(), ConfigManager.getInstance().hasModule((String) constant.get(null)));
            checked++;
        }
        assertEquals(45, checked);
    }

    @Test
    public void modulesAreTheServersUntilReset() {
        modules = new String[] { Modules.LINKS };
        assertTrue(ConfigManager.getInstance().hasModule(Modules.LINKS));
        assertFalse(ConfigManager.getInstance().hasModule(Modules.RIGHTS));

        modules = new String[0];
        assertTrue(ConfigManager.getInstance().hasModule(Modules.LINKS));
        ConfigManager.getInstance().reset();
        assertFalse(ConfigManager.getInstance().hasModule(Modules.LINKS));
    }

    @Test
    public void propertiesAreTheServersOrTheDefault() {
        properties.put(ServerProperty.USEDATABASE.getName(), "true");
        properties.put(ServerProperty.NB_CATEGORIES.getName(), "4");

        assertEquals("true", ConfigManager.getInstance().getProperty(ServerProperty.USEDATABASE));
        assertEquals(4, ConfigManager.getInstance().getIntProperty(ServerProperty.NB_CATEGORIES));
        assertEquals(ServerProperty.CLIENTUSERS.getDefaultValue(),
            ConfigManager.getInstance().getProperty(ServerProperty.CLIENTUSERS));
        assertFalse(ConfigManager.getInstance().getBooleanProperty(ServerProperty.NT_AUTO_LOGON));
    }
}
