package com.zalmelin.properties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A property of the server, read by the client through <code>ConfigManager.getProperty</code> (the server's
 * properties, by name, with the default value below when the server has none) and passed to the server to read
 * lists of values (<code>RMIProxy.getStringArrayOfServerProperty</code>, <code>getIntArrayOfServerProperty</code>).
 */
public final class ServerProperty implements Serializable {

    private static final long serialVersionUID = 520L;

    private static final Map BY_NAME = new HashMap();

    /** Milliseconds between two checks of the workflow messages. */
    public static final ServerProperty CHECK_WORKFLOW = new ServerProperty("CHECK_WORKFLOW", "60000");
    /** Number of client users the licence allows. */
    public static final ServerProperty CLIENTUSERS = new ServerProperty("CLIENTUSERS", "1");
    /** The heuristics of the schedule step of the engine (ids; keywords ENGINE_DARA_HEURISTIC.&lt;id&gt;). */
    public static final ServerProperty ENGINE_DARA_HEURISTIC = new ServerProperty("ENGINE_DARA_HEURISTIC", "");
    /** The optimisation heuristics of the engine (names, which are also their keywords). */
    public static final ServerProperty ENGINE_OPTIMIZATION_HEURISTICS =
        new ServerProperty("ENGINE_OPTIMIZATION_HEURISTICS", "");
    /** The resource allocation heuristics of the engine (ids; keywords ENGINE_REALLOCATION_HEURISTIC.&lt;id&gt;). */
    public static final ServerProperty ENGINE_REALLOCATION_HEURISTIC =
        new ServerProperty("ENGINE_REALLOCATION_HEURISTIC", "");
    /** The value of a filter that asks the user for the value when the filter is applied. */
    public static final ServerProperty FILTER_MARKER = new ServerProperty("FILTER_MARKER", "?");
    /** Number of resource categories in use (1 to 8). */
    public static final ServerProperty NB_CATEGORIES = new ServerProperty("NB_CATEGORIES", "8");
    public static final ServerProperty NT_AUTO_LOGON = new ServerProperty("NT_AUTO_LOGON", "false");
    /** "true": passwords are checked elsewhere, "try": elsewhere then by the server, "false": by the server. */
    public static final ServerProperty PASSWORD_DELEGATE = new ServerProperty("PASSWORD_DELEGATE", "false");
    public static final ServerProperty SKIP_COUNTERS = new ServerProperty("SKIP_COUNTERS", "false");
    public static final ServerProperty SKIP_COUNTERS_MOVING = new ServerProperty("SKIP_COUNTERS_MOVING", "false");
    /** Put before and after the address of a web page of an activity or a resource. */
    public static final ServerProperty URL_POSTFIX = new ServerProperty("URL_POSTFIX", "");
    public static final ServerProperty URL_PREFIX = new ServerProperty("URL_PREFIX", "");
    /** "true" when the projects are kept in a database (projects can then be copied). */
    public static final ServerProperty USEDATABASE = new ServerProperty("USEDATABASE", "false");
    /** The version of the server, checked against the <code>version</code> of the link definitions. */
    public static final ServerProperty VERSION = new ServerProperty("VERSION", "");
    /** The most resources the reservation wizard accepts at once. */
    public static final ServerProperty WEB_MAX_SELECTION_WIZARD = new ServerProperty("WEB_MAX_SELECTION_WIZARD", "100");
    /** Put before the relative addresses of the web actions. */
    public static final ServerProperty WEB_SERVER = new ServerProperty("WEB_SERVER", "");
    public static final ServerProperty WORKFLOW_COPY_BY_MAIL = new ServerProperty("WORKFLOW_COPY_BY_MAIL", "false");

    private final String name;
    private final String defaultValue;

    private ServerProperty(final String name, final String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /** The same constant on both sides of the connection. */
    private Object readResolve() {
        return BY_NAME.get(name);
    }
}
