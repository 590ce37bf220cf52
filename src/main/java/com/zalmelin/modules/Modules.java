/*
 * Holds the names of the licence modules as string constants, and each value is spelled exactly
 * like its field name. Callers pass these constants instead of literal strings, so a name is
 * written in one place only. The class only groups constants and cannot be instantiated.
 */
package com.zalmelin.modules;

/**
 * The names of the modules of the server's licence (<code>ConfigManager.hasModule</code>). The XML files name
 * modules the same way in their <code>module</code> attributes.
 */
public final class Modules {

    /**
     * Constants are kept in alphabetical order. A new module needs a field whose value matches the
     * module attribute used in the XML files, since both sides must name the module the same way.
     */
    public static final String AXIS_GROUPING = "AXIS_GROUPING";
    public static final String BACKUP_MANAGER = "BACKUP_MANAGER";
    public static final String CHARACTERISTICS = "CHARACTERISTICS";
    public static final String COLORS = "COLORS";
    public static final String CONFIGURATIONS_MANAGER = "CONFIGURATIONS_MANAGER";
    public static final String CONSUMER = "CONSUMER";
    public static final String CONTINUITY = "CONTINUITY";
    public static final String COSTS = "COSTS";
    public static final String ENGINE = "ENGINE";
    public static final String ENGINE_DETAILS = "ENGINE_DETAILS";
    public static final String ENGINE_STATISTICS = "ENGINE_STATISTICS";
    public static final String FILTER_LEVELS = "FILTER_LEVELS";
    public static final String FOLDERS = "FOLDERS";
    public static final String FORCE_MOVE = "FORCE_MOVE";
    public static final String GRID_LEVELS = "GRID_LEVELS";
    public static final String INTERDAYS = "INTERDAYS";
    public static final String LINKS = "LINKS";
    public static final String LOAD_MODE = "LOAD_MODE";
    public static final String LOGS = "LOGS";
    public static final String LUNCH = "LUNCH";
    public static final String MACRO = "MACRO";
    public static final String MEMBERS = "MEMBERS";
    public static final String MONTH_YEAR_VIEW = "MONTH_YEAR_VIEW";
    public static final String MULTIPLE_OPTIMIZERS = "MULTIPLE_OPTIMIZERS";
    public static final String NOTIFY = "NOTIFY";
    public static final String OCCUPATION_MODE = "OCCUPATION_MODE";
    public static final String OPTIMIZER_ADVANCED_CONFIG = "OPTIMIZER_ADVANCED_CONFIG";
    public static final String OPTIMIZE_COSTS = "OPTIMIZE_COSTS";
    public static final String OPTIMIZE_QUALITY = "OPTIMIZE_QUALITY";
    public static final String OVERRIDABLE_LINKS = "OVERRIDABLE_LINKS";
    public static final String PAC = "PAC";
    public static final String PARTIAL = "PARTIAL";
    public static final String PRIORITIES = "PRIORITIES";
    public static final String REACHABLESITE = "REACHABLESITE";
    public static final String RIGHTS = "RIGHTS";
    public static final String SEARCH = "SEARCH";
    public static final String SESSIONS = "SESSIONS";
    public static final String SETUPTIME = "SETUPTIME";
    public static final String SITES = "SITES";
    public static final String SOFT_KEEP_RESOURCES = "SOFT_KEEP_RESOURCES";
    public static final String STANDARD_GRIDS = "STANDARD_GRIDS";
    public static final String VCALENDAR = "VCALENDAR";
    public static final String WORKFLOW = "WORKFLOW";
    public static final String WORKLOAD_ZOOM = "WORKLOAD_ZOOM";
    public static final String ZOOM = "ZOOM";

    /**
     * The private constructor blocks instances, because only the static constants are meant to be
     * used.
     */
    private Modules() {
    }
}
