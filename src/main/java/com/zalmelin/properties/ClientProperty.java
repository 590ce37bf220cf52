/*
 * Defines a fixed set of named client settings, each built once as a public constant whose private
 * constructor records it in one name-sorted map. Factory methods set the value type, the default
 * text and the expert and root-only flags for the common cases. A few constants call the
 * constructor directly for Integer or Boolean values kept by the client. Lookup by name and the
 * sorted set of all settings both read that map, which is filled only while the class is
 * initialized.
 */
package com.zalmelin.properties;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A property of the client, kept per user (and per project) by the server's PropertiesManager under its name.
 * Values are Strings; {@link #getType()} tells how the client reads one (Integer: <code>Integer.parseInt</code>,
 * Boolean: <code>"true"</code> or <code>"false"</code>). The default value is used while the server holds none.
 * The properties editor shows the general ones and, on another tab, the expert ones; the "root only" ones are kept
 * by the client itself (selections, columns, filters, last choices) and are not shown there.
 */
public final class ClientProperty implements Comparable {

    /**
     * Must be declared before every constant: static fields are initialized in textual order, so a
     * constant built earlier would find this map null and class initialization would fail with a
     * NullPointerException. Only the private constructor writes it, so it never changes after
     * class initialization.
     */
    private static final Map BY_NAME = new TreeMap();

    /**
     * Shared by all eight OPTION_DELETE_PARTICIPANT_* constants as their choices and, through
     * element 0, their default. It must also come before them, or askDelete would index a null
     * array. getChoices hands out this same array, so writing into it changes all eight.
     */
    private static final String[] ASK_DELETE_CHOICES = { "0", "1", "2", "3" };

    // what the user sees and sets in the properties editor

    public static final ClientProperty AUTO_EDIT_CONFIGURATION = bool("AUTO_EDIT_CONFIGURATION", true, false);
    /**
     * Each CONFIRM_* flag comes from bool with default true, stored as the text "true", and expert
     * false, so it belongs with the general properties.
     */
    public static final ClientProperty CONFIRM_ACTIVATE_ACTIVITY = bool("CONFIRM_ACTIVATE_ACTIVITY", true, false);
    public static final ClientProperty CONFIRM_CHANGE_PROFILE = bool("CONFIRM_CHANGE_PROFILE", true, false);
    public static final ClientProperty CONFIRM_DELETE_ACTIVITY = bool("CONFIRM_DELETE_ACTIVITY", true, false);
    public static final ClientProperty CONFIRM_DELETE_ACTIVITY_PARTICIPANT =
        bool("CONFIRM_DELETE_ACTIVITY_PARTICIPANT", true, false);
    public static final ClientProperty CONFIRM_DELETE_CONFIGURATION = bool("CONFIRM_DELETE_CONFIGURATION", true, false);
    public static final ClientProperty CONFIRM_DELETE_COST = bool("CONFIRM_DELETE_COST", true, false);
    public static final ClientProperty CONFIRM_DELETE_LINK = bool("CONFIRM_DELETE_LINK", true, false);
    public static final ClientProperty CONFIRM_DELETE_PROJECT = bool("CONFIRM_DELETE_PROJECT", true, false);
    public static final ClientProperty CONFIRM_DELETE_SETUP_TIME = bool("CONFIRM_DELETE_SETUP_TIME", true, false);
    public static final ClientProperty CONFIRM_DELETE_STANDARD_TIMEFRAME =
        bool("CONFIRM_DELETE_STANDARD_TIMEFRAME", true, false);
    public static final ClientProperty CONFIRM_DESACTIVATE_ACTIVITIES =
        bool("CONFIRM_DESACTIVATE_ACTIVITIES", true, false);
    public static final ClientProperty CONFIRM_MOVE_ACTIVITIES = bool("CONFIRM_MOVE_ACTIVITIES", true, false);
    public static final ClientProperty CONFIRM_MOVE_ACTIVITY = bool("CONFIRM_MOVE_ACTIVITY", true, false);
    public static final ClientProperty CONFIRM_MOVE_ADMINS = bool("CONFIRM_MOVE_ADMINS", true, false);
    public static final ClientProperty CONFIRM_MOVE_RESOURCES = bool("CONFIRM_MOVE_RESOURCES", true, false);
    public static final ClientProperty CONFIRM_QUIT_CLIENT = bool("CONFIRM_QUIT_CLIENT", true, false);
    public static final ClientProperty CONFIRM_REMOVE_CHARACTERISTIC = bool("CONFIRM_REMOVE_CHARACTERISTIC", true, false);
    public static final ClientProperty CONFIRM_REMOVE_GRANT = bool("CONFIRM_REMOVE_GRANT", true, false);
    public static final ClientProperty CONFIRM_REMOVE_PARTIAL = bool("CONFIRM_REMOVE_PARTIAL", true, false);
    public static final ClientProperty CONFIRM_REMOVE_SET = bool("CONFIRM_REMOVE_SET", true, false);
    public static final ClientProperty CONFIRM_REMOVE_SITE = bool("CONFIRM_REMOVE_SITE", true, false);
    public static final ClientProperty CONFIRM_RESIZE_ACTIVITY = bool("CONFIRM_RESIZE_ACTIVITY", true, false);
    public static final ClientProperty CONFIRM_UNSCHEDULE_ACTIVITY = bool("CONFIRM_UNSCHEDULE_ACTIVITY", true, false);
    public static final ClientProperty CONFIRM_UNSCHEDULE_ACTIVITY_DRAG_DROP =
        bool("CONFIRM_UNSCHEDULE_ACTIVITY_DRAG_DROP", true, false);
    public static final ClientProperty COPY_MAIL_TO_SENDER = bool("COPY_MAIL_TO_SENDER", false, false);
    public static final ClientProperty ENABLE_TOOLBAR = bool("ENABLE_TOOLBAR", true, false);
    public static final ClientProperty ENGINE_SEND_MAIL = text("ENGINE_SEND_MAIL", "", false);
    /**
     * Taken from the JVM's user.home once, when this class is initialized, so a later
     * System.setProperty does not change it.
     */
    public static final ClientProperty HOME = text("HOME", System.getProperty("user.home"), false);
    public static final ClientProperty REMOVE_LOCK_BYCLICK = bool("REMOVE_LOCK_BYCLICK", false, false);
    public static final ClientProperty SEARCH_EVENT_OTHER_WEEKS = bool("SEARCH_EVENT_OTHER_WEEKS", true, false);
    public static final ClientProperty SHOW_ALL_DAYS = bool("SHOW_ALL_DAYS", false, false);
    public static final ClientProperty SHOW_ALL_WEEKS = bool("SHOW_ALL_WEEKS", false, false);
    public static final ClientProperty SHOW_CONFLICT_BOX = bool("SHOW_CONFLICT_BOX", true, false);
    public static final ClientProperty SHOW_COURSEPLACED_EXTENDED = bool("SHOW_COURSEPLACED_EXTENDED", false, false);
    public static final ClientProperty TRASH_SMART_FILTER = bool("TRASH_SMART_FILTER", false, false);
    public static final ClientProperty TRASH_UNION = bool("TRASH_UNION", false, false);
    public static final ClientProperty VISUAL_EFFECTS = bool("VISUAL_EFFECTS", false, false);

    /** 0: ask and keep the activities, 1: ask and delete them, 2: keep them, 3: delete them. */
    public static final ClientProperty OPTION_DELETE_PARTICIPANT_STUDENT = askDelete("OPTION_DELETE_PARTICIPANT_STUDENT");
    public static final ClientProperty OPTION_DELETE_PARTICIPANT_TEACHER = askDelete("OPTION_DELETE_PARTICIPANT_TEACHER");
    public static final ClientProperty OPTION_DELETE_PARTICIPANT_CLASSROOM =
        askDelete("OPTION_DELETE_PARTICIPANT_CLASSROOM");
    public static final ClientProperty OPTION_DELETE_PARTICIPANT_RESOURCE =
        askDelete("OPTION_DELETE_PARTICIPANT_RESOURCE");
    public static final ClientProperty OPTION_DELETE_PARTICIPANT_CATEGORY5 =
        askDelete("OPTION_DELETE_PARTICIPANT_CATEGORY5");
    public static final ClientProperty OPTION_DELETE_PARTICIPANT_CATEGORY6 =
        askDelete("OPTION_DELETE_PARTICIPANT_CATEGORY6");
    public static final ClientProperty OPTION_DELETE_PARTICIPANT_CATEGORY7 =
        askDelete("OPTION_DELETE_PARTICIPANT_CATEGORY7");
    public static final ClientProperty OPTION_DELETE_PARTICIPANT_CATEGORY8 =
        askDelete("OPTION_DELETE_PARTICIPANT_CATEGORY8");

    // expert

    /** Number of dynamic lists kept in memory by the configurations tree. */
    public static final ClientProperty CACHE_SIZE = number("CACHE_SIZE", 100, true);
    /** Milliseconds between two checks of the workflow messages. */
    public static final ClientProperty CHECK_WORKFLOW = number("CHECK_WORKFLOW", 60000, true);
    /** Milliseconds between two refreshes of the engine window. */
    public static final ClientProperty DISPLAY_RATE = number("DISPLAY_RATE", 1000, true);
    /** Number of rows of a tree read from the server at once. */
    public static final ClientProperty FEED_SIZE = number("FEED_SIZE", 50, true);
    /** 0: ask before a forced move, 1: always force, 2: never force. */
    public static final ClientProperty FORCE_MOVE_ASK = choice("FORCE_MOVE_ASK", new String[] { "0", "1", "2" });
    /** Seconds the server may spend on a forced move. */
    public static final ClientProperty FORCE_MOVE_DELAY_SERVER = number("FORCE_MOVE_DELAY_SERVER", 10, true);
    /**
     * number stores the int as text, so 100 becomes "100", with type Integer.class; true makes it
     * expert.
     */
    public static final ClientProperty LOGS_NB_RECORDS = number("LOGS_NB_RECORDS", 100, true);
    public static final ClientProperty MAX_ACTIVITY_SELECTION_SIZE = number("MAX_ACTIVITY_SELECTION_SIZE", 200, true);
    public static final ClientProperty MAX_SELECTION_SIZE = number("MAX_SELECTION_SIZE", 200, true);
    /** Milliseconds between two pings of the server. */
    public static final ClientProperty PING_INTERVAL = number("PING_INTERVAL", 30000, true);
    /**
     * Unlike choice, askDelete and kept, bool takes the expert flag from its caller; true puts
     * this flag among the expert ones.
     */
    public static final ClientProperty SHOW_CONFLICT_ID = bool("SHOW_CONFLICT_ID", false, true);
    public static final ClientProperty SHOW_ENGINE_ADVANCED_PANEL = bool("SHOW_ENGINE_ADVANCED_PANEL", false, true);
    /**
     * Read once from java.io.tmpdir when the class is initialized, as HOME is from user.home.
     */
    public static final ClientProperty TEMP = text("TEMP", System.getProperty("java.io.tmpdir"), true);
    public static final ClientProperty TRASH_SIZE = number("TRASH_SIZE", 100, true);

    // kept by the client itself: the "FIELD[:width],..." columns, the ","-separated ids of the selections,
    // the last choices

    public static final ClientProperty COLUMNS_ADD_PARTICIPANT = kept("COLUMNS_ADD_PARTICIPANT", "");
    /**
     * Root only, built by kept; its default "NAME" names one field with no width.
     */
    public static final ClientProperty COLUMNS_CONFIGURATIONS = kept("COLUMNS_CONFIGURATIONS", "NAME");
    public static final ClientProperty COLUMNS_COURSES = kept("COLUMNS_COURSES", "");
    public static final ClientProperty COLUMNS_COURSES_LINKS = kept("COLUMNS_COURSES_LINKS", "");
    public static final ClientProperty COLUMNS_COURSES_PARTICIPANTS = kept("COLUMNS_COURSES_PARTICIPANTS", "");
    public static final ClientProperty COLUMNS_COURSES_PLACED = kept("COLUMNS_COURSES_PLACED", "");
    public static final ClientProperty COLUMNS_DYNAMIC_LIST = kept("COLUMNS_DYNAMIC_LIST", "NAME,CATEGORY");
    public static final ClientProperty COLUMNS_LOGS = kept("COLUMNS_LOGS", "");
    public static final ClientProperty COLUMNS_PROJECTS = kept("COLUMNS_PROJECTS", "");
    public static final ClientProperty COLUMNS_PROJECTS_BACKUP = kept("COLUMNS_PROJECTS_BACKUP", "");
    public static final ClientProperty COLUMNS_RESOURCES = kept("COLUMNS_RESOURCES", "");
    public static final ClientProperty COLUMNS_RESOURCES_EDIT = kept("COLUMNS_RESOURCES_EDIT", "");
    public static final ClientProperty COLUMNS_SETUP_TIME = kept("COLUMNS_SETUP_TIME", "");
    public static final ClientProperty COLUMNS_TIMETABLE = kept("COLUMNS_TIMETABLE", "");
    public static final ClientProperty COLUMNS_WORKFLOW_USERS = kept("COLUMNS_WORKFLOW_USERS", "");

    /**
     * Filters and selections are built by kept, like the columns: String typed, not expert, root
     * only.
     */
    public static final ClientProperty ACTIVITIES_FILTERS = kept("ACTIVITIES_FILTERS", "");
    public static final ClientProperty LINKS_FILTERS = kept("LINKS_FILTERS", "");
    public static final ClientProperty RESOURCES_FILTERS = kept("RESOURCES_FILTERS", "");

    public static final ClientProperty ACTIVITY_FILTER_SELECTION = kept("ACTIVITY_FILTER_SELECTION", "");
    public static final ClientProperty ACTIVITY_SEARCH_SELECTION = kept("ACTIVITY_SEARCH_SELECTION", "");
    public static final ClientProperty DISPLAY_CONFIGURATION_SELECTION = kept("DISPLAY_CONFIGURATION_SELECTION", "");
    public static final ClientProperty DYNAMIC_LIST_SELECTION = kept("DYNAMIC_LIST_SELECTION", "");
    public static final ClientProperty ENGINE_SELECTION = kept("ENGINE_SELECTION", "");
    public static final ClientProperty LINK_FILTER_SELECTION = kept("LINK_FILTER_SELECTION", "");
    public static final ClientProperty LINK_SEARCH_SELECTION = kept("LINK_SEARCH_SELECTION", "");
    public static final ClientProperty RESOURCE_FILTER_SELECTION = kept("RESOURCE_FILTER_SELECTION", "");
    public static final ClientProperty RESOURCE_SEARCH_SELECTION = kept("RESOURCE_SEARCH_SELECTION", "");
    public static final ClientProperty RESOURCE_SELECTION = kept("RESOURCE_SELECTION", "");
    public static final ClientProperty USER_SEARCH_SELECTION = kept("USER_SEARCH_SELECTION", "");

    /** Codes of the day and week selections of the timetable popup (keywords DayConfig.&lt;code&gt;.*). */
    public static final ClientProperty DAY_CONFIGS = kept("DAY_CONFIGS", "all,workdays");
    public static final ClientProperty WEEK_CONFIGS = kept("WEEK_CONFIGS", "all");

    /** Id of the engine / display configuration in use, -1 for none yet. */
    public static final ClientProperty ENGINE_CONFIGURATION = new ClientProperty("ENGINE_CONFIGURATION", "-1",
        Integer.class, null, false, true);
    /**
     * Uses the constructor itself because no factory builds an Integer that is also root only; its
     * default "-1" matches ENGINE_CONFIGURATION.
     */
    public static final ClientProperty VISUALIZATION_CONFIGURATION = new ClientProperty("VISUALIZATION_CONFIGURATION",
        "-1", Integer.class, null, false, true);
    /** Id of the last project opened, -1 for none. */
    public static final ClientProperty LAST_PROJECT = new ClientProperty("LAST_PROJECT", "-1", Integer.class, null,
        false, true);
    /** The PanelSelQuantity flags (1: "and" shown, 2: linked, 4: selected events). */
    public static final ClientProperty RESOURCES_EDITOR_STATE = new ClientProperty("RESOURCES_EDITOR_STATE", "0",
        Integer.class, null, false, true);

    /** Print headers and footers ("$p" page, "$P" page count, "$d" date, "$e" resource, ...). */
    public static final ClientProperty PRINT_HEADER_ENABLED = new ClientProperty("PRINT_HEADER_ENABLED", "false",
        Boolean.class, null, false, true);
    /**
     * Left, center and right texts are plain root-only Strings from kept. Only the enabled flag
     * and the size call the constructor directly, for their Boolean and Integer types.
     */
    public static final ClientProperty PRINT_HEADER_LEFT = kept("PRINT_HEADER_LEFT", "");
    public static final ClientProperty PRINT_HEADER_CENTER = kept("PRINT_HEADER_CENTER", "");
    public static final ClientProperty PRINT_HEADER_RIGHT = kept("PRINT_HEADER_RIGHT", "");
    public static final ClientProperty PRINT_HEADER_SIZE = new ClientProperty("PRINT_HEADER_SIZE", "10", Integer.class,
        null, false, true);
    /**
     * Footer settings mirror the header ones: a Boolean flag defaulting to "false", three
     * root-only texts and an Integer size defaulting to "10".
     */
    public static final ClientProperty PRINT_FOOTER_ENABLED = new ClientProperty("PRINT_FOOTER_ENABLED", "false",
        Boolean.class, null, false, true);
    public static final ClientProperty PRINT_FOOTER_LEFT = kept("PRINT_FOOTER_LEFT", "");
    public static final ClientProperty PRINT_FOOTER_CENTER = kept("PRINT_FOOTER_CENTER", "");
    public static final ClientProperty PRINT_FOOTER_RIGHT = kept("PRINT_FOOTER_RIGHT", "");
    public static final ClientProperty PRINT_FOOTER_SIZE = new ClientProperty("PRINT_FOOTER_SIZE", "10", Integer.class,
        null, false, true);

    /**
     * The key under which the constructor registers this property in BY_NAME, and the only field
     * compareTo reads.
     */
    private final String name;
    /**
     * Always text, whatever the type: bool and number convert their primitive argument, and choice
     * and askDelete take element 0 of their array.
     */
    private final String defaultValue;
    /**
     * Integer.class, Boolean.class or String.class in every constant here; choice properties are
     * Integer.class.
     */
    private final Class type;
    /**
     * Null for every property except FORCE_MOVE_ASK and the eight OPTION_DELETE_PARTICIPANT_*
     * ones.
     */
    private final String[] choices;
    /**
     * Given by the callers of bool, number and text. choice always sets it true; askDelete, kept
     * and the direct constructor calls set it false.
     */
    private final boolean expert;
    /**
     * True only for kept and the direct constructor calls, so no expert property is root only.
     */
    private final boolean rootOnly;

    /**
     * Private, so the constants above are the only instances. Registering each one in BY_NAME as
     * its last step is why that map must exist before the first constant.
     */
    private ClientProperty(final String name, final String defaultValue, final Class type, final String[] choices,
            final boolean expert, final boolean rootOnly) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.type = type;
        this.choices = choices;
        this.expert = expert;
        this.rootOnly = rootOnly;
        // Runs after every field is set, so an entry read back from the map is complete; a name
        // already present would have its earlier entry replaced.
        BY_NAME.put(name, this);
    }

    /**
     * Example: bool("SHOW_ALL_DAYS", false, false) gives default "false", Boolean.class, no
     * choices, not expert, not root only.
     */
    private static ClientProperty bool(final String name, final boolean defaultValue, final boolean expert) {
        return new ClientProperty(name, String.valueOf(defaultValue), Boolean.class, null, expert, false);
    }

    /**
     * Example: number("PING_INTERVAL", 30000, true) gives default "30000", Integer.class, expert.
     */
    private static ClientProperty number(final String name, final int defaultValue, final boolean expert) {
        return new ClientProperty(name, Integer.toString(defaultValue), Integer.class, null, expert, false);
    }

    /**
     * Passes the default through unchanged; for HOME and TEMP it is whatever System.getProperty
     * returned at class initialization.
     */
    private static ClientProperty text(final String name, final String defaultValue, final boolean expert) {
        return new ClientProperty(name, defaultValue, String.class, null, expert, false);
    }

    /**
     * The default is the first choice, so FORCE_MOVE_ASK starts at "0"; an empty array would throw
     * ArrayIndexOutOfBoundsException during class initialization.
     */
    private static ClientProperty choice(final String name, final String[] choices) {
        return new ClientProperty(name, choices[0], Integer.class, choices, true, false);
    }

    /**
     * Shares ASK_DELETE_CHOICES instead of copying it, so all eight properties hold one array; the
     * default is its element 0, "0".
     */
    private static ClientProperty askDelete(final String name) {
        return new ClientProperty(name, ASK_DELETE_CHOICES[0], Integer.class, ASK_DELETE_CHOICES, false, false);
    }

    /**
     * For values the client stores itself: always String, never expert, always root only.
     */
    private static ClientProperty kept(final String name, final String defaultValue) {
        return new ClientProperty(name, defaultValue, String.class, null, false, true);
    }

    /**
     * @return the property of this name, or null if there is none
     */
    public static ClientProperty getClientPropertyByName(final String name) {
        // An exact, case-sensitive TreeMap lookup; a null name throws NullPointerException, since
        // a naturally ordered TreeMap rejects null keys.
        return (ClientProperty) BY_NAME.get(name);
    }

    /**
     * @return all the properties, sorted by name
     */
    public static TreeSet getClientProperties() {
        // Builds a new TreeSet on each call, ordered by name through compareTo, so changing it
        // leaves BY_NAME untouched; names are unique map keys, so no value is dropped.
        return new TreeSet(BY_NAME.values());
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * @return how the value is read: Integer.class, Boolean.class or String.class
     */
    public Class getType() {
        return type;
    }

    /**
     * @return true if the value is one of {@link #getChoices()}
     */
    public boolean isChoice() {
        // True for FORCE_MOVE_ASK and the OPTION_DELETE_PARTICIPANT_* properties, the only ones
        // built with a choices array.
        return null != choices;
    }

    public String[] getChoices() {
        // Returns the stored array itself, not a copy; for the delete options it is the one array
        // shared by all eight, and it is null when isChoice is false.
        return choices;
    }

    public boolean isExpert() {
        return expert;
    }

    public boolean isRootOnly() {
        return rootOnly;
    }

    /**
     * Orders by name alone, as getClientProperties relies on; another kind of object throws
     * ClassCastException, and null throws NullPointerException.
     */
    public int compareTo(final Object other) {
        return name.compareTo(((ClientProperty) other).name);
    }
}
