package com.zalmelin.config;

import com.zalmelin.log.Category;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.server.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The configuration of the client: its files, read from the class path under <tt>conf/</tt>, and the server it is
 * connected to, with the modules of the server's licence and the server's properties (asked once a connection).
 */
public final class ConfigManager {

    /** The name the server is bound to in the RMI registry. */
    public static final String SERVER_NAME = "AdeServer";

    private static final Category LOG = Category.getInstance(ConfigManager.class.getName());

    private static final String CONF = "conf/";

    private static ConfigManager instance;

    private Object server;
    private Set modules;
    private Map serverProperties;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (null == instance) {
            instance = new ConfigManager();
        }
        return instance;
    }

    // files

    private static InputStream open(final String path) {
        return ConfigManager.class.getClassLoader().getResourceAsStream(CONF + path);
    }

    /**
     * @return the root element of <tt>conf/&lt;name&gt;.xml</tt>
     */
    public Element readXmlFile(final String name) {
        final InputStream in = open(name + ".xml");
        if (null == in) {
            throw new RuntimeException("Missing configuration file " + CONF + name + ".xml");
        }
        try {
            return new SAXBuilder().build(in).getRootElement();
        } finally {
            close(in);
        }
    }

    /**
     * @return the text of <tt>conf/&lt;name&gt;</tt> (UTF-8), or null if there is no such file
     */
    public String readTextFile(final String name) {
        final InputStream in = open(name);
        if (null == in) {
            return null;
        }
        try {
            final Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            final StringWriter text = new StringWriter();
            final char[] buffer = new char[4096];
            for (int n = reader.read(buffer); -1 != n; n = reader.read(buffer)) {
                text.write(buffer, 0, n);
            }
            return text.toString();
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + CONF + name + ": " + e.getMessage());
        } finally {
            close(in);
        }
    }

    /**
     * @return the properties of <tt>conf/&lt;name&gt;.properties</tt>
     */
    public Map readProperties(final String name) {
        final Properties properties = new Properties();
        load(properties, name + ".properties", true);
        return properties;
    }

    /**
     * @return the keywords of <tt>conf/&lt;name&gt;.properties</tt>, overlaid by the ones of
     *         <tt>conf/&lt;name&gt;_&lt;language&gt;.properties</tt> if there is such a file
     */
    public TreeMap readKeywords(final String name, final Locale locale) {
        final Properties keywords = new Properties();
        load(keywords, name + ".properties", true);
        load(keywords, name + "_" + locale.getLanguage() + ".properties", false);
        return new TreeMap(keywords);
    }

    private static void load(final Properties properties, final String path, final boolean required) {
        final InputStream in = open(path);
        if (null == in) {
            if (required) {
                throw new RuntimeException("Missing configuration file " + CONF + path);
            }
            return;
        }
        try {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + CONF + path + ": " + e.getMessage());
        } finally {
            close(in);
        }
    }

    private static void close(final InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            LOG.error(e);
        }
    }

    // server

    /**
     * @return the server (a com.zalmelin.server.Server), looked up in the RMI registry at the ServerLocation
     */
    public synchronized Object getServer() {
        if (null == server) {
            final String host = ServerLocation.getInstance().getServerHost();
            final int port = ServerLocation.getInstance().getServerPort();
            try {
                server = LocateRegistry.getRegistry(host, port).lookup(SERVER_NAME);
            } catch (RemoteException e) {
                throw new RuntimeException("No server at " + host + ":" + port + " (" + e.getMessage() + ")");
            } catch (NotBoundException e) {
                throw new RuntimeException("No " + SERVER_NAME + " at " + host + ":" + port);
            }
        }
        return server;
    }

    /**
     * @return true if the server's licence has this module
     */
    public boolean hasModule(final String module) {
        return getModules().contains(module);
    }

    private synchronized Set getModules() {
        if (null == modules) {
            try {
                modules = new HashSet(Arrays.asList(((Server) getServer()).getModules()));
            } catch (RemoteException e) {
                LOG.error(e);
                return Collections.EMPTY_SET;
            }
        }
        return modules;
    }

    /**
     * @return the server's value of the property, or its default value if the server has none
     */
    public String getProperty(final ServerProperty property) {
        final Object value = getServerProperties().get(property.getName());
        return null != value ? (String) value : property.getDefaultValue();
    }

    public int getIntProperty(final ServerProperty property) {
        return Integer.parseInt(getProperty(property));
    }

    public boolean getBooleanProperty(final ServerProperty property) {
        return "true".equalsIgnoreCase(getProperty(property));
    }

    private synchronized Map getServerProperties() {
        if (null == serverProperties) {
            try {
                serverProperties = ((Server) getServer()).getServerProperties();
            } catch (RemoteException e) {
                LOG.error(e);
                return Collections.EMPTY_MAP;
            }
        }
        return serverProperties;
    }

    /**
     * Forgets the server, its modules and its properties (at log-off): they are asked again on the next use.
     */
    public synchronized void reset() {
        server = null;
        modules = null;
        serverProperties = null;
    }
}
