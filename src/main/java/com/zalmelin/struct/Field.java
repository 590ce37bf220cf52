/*
 * Builds a registry of standard fields as class constants. Each call to create gives the new field
 * its position in declaration order as its id and a label made by camelCase, then records it in a
 * list and in a map keyed by its upper-case name. The public constructor makes dynamic fields,
 * which are never registered, so fields and getByName only ever see the constants. Equality looks
 * at the dynamic flag, the id and the name, while hashing looks at the name alone. After
 * deserialization, readResolve swaps a standard field for the local constant of the same name,
 * which keeps identity comparison working.
 */
package com.zalmelin.struct;

import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.ColorField;
import com.zalmelin.fields.DateField;
import com.zalmelin.fields.DateHourField;
import com.zalmelin.fields.DoubleField;
import com.zalmelin.fields.HourField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.fields.PositiveIntegerField;
import com.zalmelin.fields.SlotField;
import com.zalmelin.fields.StringArrayField;
import com.zalmelin.fields.StringField;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A field of the objects of a project (resources, activities, events, users, links, ...).
 * <p>
 * The standard fields are the constants of this class: they are compared with <code>==</code>, and stay
 * unique after a trip through RMI. Their label is a keyword key, <code>column.</code> followed by the
 * name in camel case (NAME: <code>column.Name</code>, CODE_ACTIVITY: <code>column.CodeActivity</code>).
 * The project specific fields (costs, characteristics) are dynamic: the server builds them, and their
 * label is the text to show.
 */
public final class Field implements Serializable {
    /**
     * Must be the same on both ends of RMI, or reading a Field sent by the other side fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 520L;

    /**
     * Default length limits passed to create: TEXT for most strings, NOTE for notes, paths and
     * participant lists, and NUMBER_SIZE for numbers, dates, hours, slots and colors. Boolean
     * fields pass 1 instead.
     */
    private static final int TEXT = 255;
    private static final int NOTE = 4000;
    private static final int NUMBER_SIZE = 10;

    /**
     * FIELDS and BY_NAME must be declared above the constants. Static initializers run in textual
     * order, so if these came later, create would find them null and throw NullPointerException
     * when the class loads.
     */
    private static final List<Field> FIELDS = new ArrayList<Field>();
    /**
     * Keyed by the name exactly as passed to create, and every constant name is upper case, which
     * lets getByName upper-case its argument before the lookup. A duplicate name would replace the
     * earlier entry here, while FIELDS would keep both.
     */
    private static final Map<String, Field> BY_NAME = new HashMap<String, Field>();

    /**
     * Ids follow declaration order from 0 (ID is 0, NAME 1, PASSWORD 2), so inserting or moving a
     * constant changes the id of every later one. Because equals compares ids, a standard field
     * read with another id would not match the local one, but readResolve maps it back by name
     * first.
     */
    public static final Field ID = create("ID", IntegerField.class, NUMBER_SIZE);
    public static final Field NAME = create("NAME", StringField.class, TEXT);
    public static final Field PASSWORD = create("PASSWORD", StringField.class, 50);
    public static final Field EMAIL = create("EMAIL", StringField.class, TEXT);
    public static final Field ACTIVE = create("ACTIVE", BooleanField.class, 1);
    public static final Field START_DATE = create("START_DATE", DateField.class, NUMBER_SIZE);
    public static final Field END_DATE = create("END_DATE", DateField.class, NUMBER_SIZE);
    public static final Field DATE = create("DATE", DateField.class, NUMBER_SIZE);
    public static final Field UID = create("UID", StringField.class, TEXT);
    public static final Field VERSION = create("VERSION", IntegerField.class, NUMBER_SIZE);
    public static final Field NB_CONNECTED = create("NB_CONNECTED", IntegerField.class, NUMBER_SIZE);
    public static final Field LOADED = create("LOADED", BooleanField.class, 1);
    public static final Field OWNER = create("OWNER", StringField.class, TEXT);
    public static final Field PROFILE = create("PROFILE", StringField.class, TEXT);
    public static final Field CATEGORY = create("CATEGORY", StringField.class, TEXT);
    public static final Field PATH = create("PATH", StringField.class, NOTE);
    public static final Field COLOR = create("COLOR", ColorField.class, NUMBER_SIZE);
    public static final Field WEIGHT = create("WEIGHT", IntegerField.class, NUMBER_SIZE);
    public static final Field STATE = create("STATE", StringField.class, TEXT);
    public static final Field TF = create("TF", StringField.class, TEXT);
    public static final Field LT = create("LT", StringField.class, TEXT);

    // resources
    public static final Field CODE_RESOURCE = create("CODE_RESOURCE", StringField.class, TEXT);
    /**
     * CODEX_RESOURCE gets the label column.CodexResource: camelCase keeps the first letter of each
     * underscore-separated word and lowers the rest.
     */
    public static final Field CODEX_RESOURCE = create("CODEX_RESOURCE", StringField.class, TEXT);
    public static final Field CODEY_RESOURCE = create("CODEY_RESOURCE", StringField.class, TEXT);
    public static final Field CODEZ_RESOURCE = create("CODEZ_RESOURCE", StringField.class, TEXT);
    public static final Field TYPE_RESOURCE = create("TYPE_RESOURCE", StringField.class, TEXT);
    public static final Field URL_RESOURCE = create("URL_RESOURCE", StringField.class, TEXT);
    public static final Field INFO_RESOURCE = create("INFO_RESOURCE", StringField.class, NOTE);
    public static final Field TIMEZONE_RESOURCE = create("TIMEZONE_RESOURCE", StringField.class, TEXT);
    public static final Field SIZE = create("SIZE", IntegerField.class, NUMBER_SIZE);
    public static final Field CAPACITY = create("CAPACITY", IntegerField.class, NUMBER_SIZE);
    public static final Field QUALITY = create("QUALITY", IntegerField.class, NUMBER_SIZE);
    public static final Field CONSUMER = create("CONSUMER", BooleanField.class, 1);
    public static final Field ADDRESS1 = create("ADDRESS1", StringField.class, TEXT);
    public static final Field ADDRESS2 = create("ADDRESS2", StringField.class, TEXT);
    public static final Field ZIPCODE = create("ZIPCODE", StringField.class, 20);
    public static final Field CITY = create("CITY", StringField.class, TEXT);
    public static final Field COUNTRY = create("COUNTRY", StringField.class, TEXT);
    public static final Field TELEPHONE = create("TELEPHONE", StringField.class, 50);
    public static final Field FAX = create("FAX", StringField.class, 50);
    public static final Field JOBCATEGORY = create("JOBCATEGORY", StringField.class, TEXT);
    public static final Field MANAGER = create("MANAGER", StringField.class, TEXT);
    public static final Field IS_STUDENT = create("IS_STUDENT", BooleanField.class, 1);
    public static final Field IS_TEACHER = create("IS_TEACHER", BooleanField.class, 1);
    public static final Field IS_CLASSROOM = create("IS_CLASSROOM", BooleanField.class, 1);
    public static final Field IS_RESOURCE = create("IS_RESOURCE", BooleanField.class, 1);
    public static final Field IS_CATEGORY5 = create("IS_CATEGORY5", BooleanField.class, 1);
    public static final Field IS_CATEGORY6 = create("IS_CATEGORY6", BooleanField.class, 1);
    public static final Field IS_CATEGORY7 = create("IS_CATEGORY7", BooleanField.class, 1);
    public static final Field IS_CATEGORY8 = create("IS_CATEGORY8", BooleanField.class, 1);
    public static final Field USE_COUNTERS = create("USE_COUNTERS", BooleanField.class, 1);
    /**
     * USE_COUNTERSMOVING gives column.UseCountersmoving, because only underscores split words.
     */
    public static final Field USE_COUNTERSMOVING = create("USE_COUNTERSMOVING", BooleanField.class, 1);
    public static final Field COUNTER_DAY = create("COUNTER_DAY", PositiveIntegerField.class, NUMBER_SIZE);
    public static final Field COUNTER_WEEK = create("COUNTER_WEEK", PositiveIntegerField.class, NUMBER_SIZE);
    public static final Field COUNTER_MONTH = create("COUNTER_MONTH", PositiveIntegerField.class, NUMBER_SIZE);
    public static final Field COUNTER_YEAR = create("COUNTER_YEAR", PositiveIntegerField.class, NUMBER_SIZE);
    public static final Field COUNTERMOVING_DAY = create("COUNTERMOVING_DAY", PositiveIntegerField.class, NUMBER_SIZE);
    public static final Field COUNTERMOVING_WEEK = create("COUNTERMOVING_WEEK", PositiveIntegerField.class, NUMBER_SIZE);
    public static final Field COUNTERMOVING_MONTH = create("COUNTERMOVING_MONTH", PositiveIntegerField.class, NUMBER_SIZE);
    public static final Field COUNTERMOVING_YEAR = create("COUNTERMOVING_YEAR", PositiveIntegerField.class, NUMBER_SIZE);
    public static final Field SCHEDULE_SETMEMBERS = create("SCHEDULE_SETMEMBERS", BooleanField.class, 1);
    public static final Field FIRST_DATE_FREE = create("FIRST_DATE_FREE", DateField.class, NUMBER_SIZE);
    public static final Field LAST_DATE_FREE = create("LAST_DATE_FREE", DateField.class, NUMBER_SIZE);
    public static final Field FIRST_HOUR_FREE = create("FIRST_HOUR_FREE", SlotField.class, NUMBER_SIZE);
    public static final Field LAST_HOUR_FREE = create("LAST_HOUR_FREE", SlotField.class, NUMBER_SIZE);
    public static final Field PROFILE_ACTIVITIES = create("PROFILE_ACTIVITIES", StringField.class, TEXT);
    public static final Field PROFILE_LINKS = create("PROFILE_LINKS", StringField.class, TEXT);
    public static final Field PROFILE_CONFIG = create("PROFILE_CONFIG", StringField.class, TEXT);
    /**
     * PROFILE_CATEGORY1 gives column.ProfileCategory1: the digit comes through toLowerCase
     * unchanged.
     */
    public static final Field PROFILE_CATEGORY1 = create("PROFILE_CATEGORY1", StringField.class, TEXT);
    public static final Field PROFILE_CATEGORY2 = create("PROFILE_CATEGORY2", StringField.class, TEXT);
    public static final Field PROFILE_CATEGORY3 = create("PROFILE_CATEGORY3", StringField.class, TEXT);
    public static final Field PROFILE_CATEGORY4 = create("PROFILE_CATEGORY4", StringField.class, TEXT);
    public static final Field PROFILE_CATEGORY5 = create("PROFILE_CATEGORY5", StringField.class, TEXT);
    public static final Field PROFILE_CATEGORY6 = create("PROFILE_CATEGORY6", StringField.class, TEXT);
    public static final Field PROFILE_CATEGORY7 = create("PROFILE_CATEGORY7", StringField.class, TEXT);
    public static final Field PROFILE_CATEGORY8 = create("PROFILE_CATEGORY8", StringField.class, TEXT);

    // activities
    public static final Field CODE_ACTIVITY = create("CODE_ACTIVITY", StringField.class, TEXT);
    public static final Field CODEX_ACTIVITY = create("CODEX_ACTIVITY", StringField.class, TEXT);
    public static final Field CODEY_ACTIVITY = create("CODEY_ACTIVITY", StringField.class, TEXT);
    public static final Field CODEZ_ACTIVITY = create("CODEZ_ACTIVITY", StringField.class, TEXT);
    public static final Field TYPE_ACTIVITY = create("TYPE_ACTIVITY", StringField.class, TEXT);
    public static final Field URL_ACTIVITY = create("URL_ACTIVITY", StringField.class, TEXT);
    public static final Field INFO_ACTIVITY = create("INFO_ACTIVITY", StringField.class, NOTE);
    public static final Field TIMEZONE_ACTIVITY = create("TIMEZONE_ACTIVITY", StringField.class, TEXT);
    public static final Field SUBJECT = create("SUBJECT", StringField.class, TEXT);
    public static final Field SUBJECT_CODE = create("SUBJECT_CODE", StringField.class, TEXT);
    public static final Field SUBJECT_WEIGHT = create("SUBJECT_WEIGHT", IntegerField.class, NUMBER_SIZE);
    public static final Field DURATION = create("DURATION", DoubleField.class, NUMBER_SIZE);
    public static final Field REPETITION = create("REPETITION", IntegerField.class, NUMBER_SIZE);
    public static final Field NUMBER = create("NUMBER", IntegerField.class, NUMBER_SIZE);
    public static final Field MAXSEATS = create("MAXSEATS", IntegerField.class, NUMBER_SIZE);
    public static final Field SEATSLEFT = create("SEATSLEFT", IntegerField.class, NUMBER_SIZE);
    public static final Field DISTRIBUTION = create("DISTRIBUTION", StringField.class, TEXT);
    /**
     * These two hold ColoredString values rather than a class of com.zalmelin.fields, so getType
     * returns ColoredString for them, the type of a table cell with its own color, italics or
     * bold.
     */
    public static final Field RESOURCES_ACTIVITY = create("RESOURCES_ACTIVITY", ColoredString.class, NOTE);
    public static final Field COURSE_PARTICIPANTS_TITLE = create("COURSE_PARTICIPANTS_TITLE", ColoredString.class,
            TEXT);
    public static final Field COEF = create("COEF", IntegerField.class, NUMBER_SIZE);
    public static final Field LOADFACTOR = create("LOADFACTOR", DoubleField.class, NUMBER_SIZE);
    public static final Field NECESSARY = create("NECESSARY", BooleanField.class, 1);
    public static final Field RECIPIENT = create("RECIPIENT", StringField.class, TEXT);
    /**
     * The eight participant fields are typed StringArrayField rather than StringField and take the
     * long NOTE limit. Their labels run from column.ParticipantsCategory1 to
     * column.ParticipantsCategory8.
     */
    public static final Field PARTICIPANTS_CATEGORY1 = create("PARTICIPANTS_CATEGORY1", StringArrayField.class, NOTE);
    public static final Field PARTICIPANTS_CATEGORY2 = create("PARTICIPANTS_CATEGORY2", StringArrayField.class, NOTE);
    public static final Field PARTICIPANTS_CATEGORY3 = create("PARTICIPANTS_CATEGORY3", StringArrayField.class, NOTE);
    public static final Field PARTICIPANTS_CATEGORY4 = create("PARTICIPANTS_CATEGORY4", StringArrayField.class, NOTE);
    public static final Field PARTICIPANTS_CATEGORY5 = create("PARTICIPANTS_CATEGORY5", StringArrayField.class, NOTE);
    public static final Field PARTICIPANTS_CATEGORY6 = create("PARTICIPANTS_CATEGORY6", StringArrayField.class, NOTE);
    public static final Field PARTICIPANTS_CATEGORY7 = create("PARTICIPANTS_CATEGORY7", StringArrayField.class, NOTE);
    public static final Field PARTICIPANTS_CATEGORY8 = create("PARTICIPANTS_CATEGORY8", StringArrayField.class, NOTE);

    // events
    public static final Field COURSENAME = create("COURSENAME", StringField.class, TEXT);
    public static final Field ABSOLUTE_SLOT = create("ABSOLUTE_SLOT", IntegerField.class, NUMBER_SIZE);
    public static final Field WEEK = create("WEEK", StringField.class, TEXT);
    public static final Field WEEK_ID = create("WEEK_ID", IntegerField.class, NUMBER_SIZE);
    public static final Field DAY = create("DAY", StringField.class, TEXT);
    public static final Field BEGIN = create("BEGIN", HourField.class, NUMBER_SIZE);
    public static final Field END = create("END", HourField.class, NUMBER_SIZE);
    public static final Field EVENT_DURATION = create("EVENT_DURATION", DoubleField.class, NUMBER_SIZE);
    /**
     * Gives column.TrashNameAndStatus: four words, each keeping its first letter upper case.
     */
    public static final Field TRASH_NAME_AND_STATUS = create("TRASH_NAME_AND_STATUS", StringField.class, TEXT);

    // setup times
    public static final Field BEFORE = create("BEFORE", StringField.class, TEXT);
    public static final Field AFTER = create("AFTER", StringField.class, TEXT);
    public static final Field DURING = create("DURING", StringField.class, TEXT);

    // links
    public static final Field CONTINUOUS = create("CONTINUOUS", BooleanField.class, 1);
    public static final Field OVERRIDABLE = create("OVERRIDABLE", BooleanField.class, 1);
    public static final Field BETWEENCOURSE = create("BETWEENCOURSE", BooleanField.class, 1);
    public static final Field BETWEENREP = create("BETWEENREP", BooleanField.class, 1);
    public static final Field BETWEENREPNEXT = create("BETWEENREPNEXT", BooleanField.class, 1);
    public static final Field BETWEENREPPRED = create("BETWEENREPPRED", BooleanField.class, 1);
    public static final Field BETWEENSESS = create("BETWEENSESS", BooleanField.class, 1);
    public static final Field BETWEENSESSNEXT = create("BETWEENSESSNEXT", BooleanField.class, 1);
    public static final Field BETWEENSESSPRED = create("BETWEENSESSPRED", BooleanField.class, 1);
    public static final Field NSD = create("NSD", StringField.class, TEXT);
    public static final Field SEQUENCE = create("SEQUENCE", StringField.class, TEXT);
    public static final Field CONSECUTIVE = create("CONSECUTIVE", StringField.class, TEXT);

    // workflow processes
    public static final Field PROCESS_ACTIVITY = create("PROCESS_ACTIVITY", StringField.class, TEXT);
    public static final Field PROCESS_CREATION = create("PROCESS_CREATION", DateHourField.class, NUMBER_SIZE);
    public static final Field PROCESS_FIRST_SESSION = create("PROCESS_FIRST_SESSION", DateHourField.class, NUMBER_SIZE);
    public static final Field PROCESS_MAIL = create("PROCESS_MAIL", BooleanField.class, 1);
    public static final Field PROCESS_SENDER = create("PROCESS_SENDER", StringField.class, TEXT);
    public static final Field PROCESS_STATE = create("PROCESS_STATE", StringField.class, TEXT);
    public static final Field PROCESS_SUBJECT = create("PROCESS_SUBJECT", StringField.class, TEXT);

    // logs
    public static final Field LOG_DATE = create("LOG_DATE", DateHourField.class, NUMBER_SIZE);
    public static final Field LOG_ACTION = create("LOG_ACTION", StringField.class, TEXT);
    public static final Field LOG_USER = create("LOG_USER", StringField.class, TEXT);
    public static final Field LOG_OBJECT = create("LOG_OBJECT", StringField.class, TEXT);
    public static final Field LOG_OBJECT_ID = create("LOG_OBJECT_ID", IntegerField.class, NUMBER_SIZE);
    public static final Field LOG_SESSION = create("LOG_SESSION", IntegerField.class, NUMBER_SIZE);
    public static final Field LOG_REPETITION = create("LOG_REPETITION", IntegerField.class, NUMBER_SIZE);

    /**
     * For a standard field, its index in FIELDS. For a dynamic field, whatever the server passes.
     * The two ranges can overlap, which is why equals also compares dynamic and name.
     */
    private final int id;
    private final String name;
    private final String label;
    /**
     * A raw Class. For most constants it is a class of com.zalmelin.fields; for two of them it is
     * ColoredString.
     */
    private final Class type;
    /**
     * The length limit for typed values, e.g. 1 for boolean fields, 10 for numeric ones and 4000
     * for notes.
     */
    private final int maxSize;
    /**
     * False for the constants made by create, true for fields made with the public constructor.
     * readResolve and equals both branch on it.
     */
    private final boolean dynamic;

    /**
     * Reached only from create, which passes false, and from the public constructor, which passes
     * true.
     */
    private Field(final int id, final String name, final String label, final Class type, final int maxSize,
            final boolean dynamic) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.type = type;
        this.maxSize = maxSize;
        this.dynamic = dynamic;
    }

    /**
     * A project specific field (a cost or a characteristic), built by the server.
     * @param id the id of the field, unique in the project
     * @param name its name
     * @param label the text shown for it
     * @param type the class of its values (a class of com.zalmelin.fields)
     * @param maxSize the maximum length of a value typed in
     */
    public Field(final int id, final String name, final String label, final Class type, final int maxSize) {
        // Always marks the field dynamic, so readResolve never replaces it with a constant, even
        // when its name matches a standard one.
        this(id, name, label, type, maxSize, true);
    }

    private static Field create(final String name, final Class type, final int maxSize) {
        // The id is taken from the size before add, so it equals the index this field gets in
        // FIELDS.
        final Field field = new Field(FIELDS.size(), name, "column." + camelCase(name), type, maxSize, false);
        FIELDS.add(field);
        // Put under the name as written. Every constant name here is already upper case, which
        // matches the upper-casing in getByName.
        BY_NAME.put(name, field);
        return field;
    }

    /** NAME_OF_FIELD gives NameOfField. */
    private static String camelCase(final String name) {
        final StringBuffer sb = new StringBuffer();

        // split drops trailing empty strings but keeps leading and inner ones: "_A__B" gives "",
        // "A", "", "B". The length check skips the empty words, so the result is "AB".
        for (final String word : name.split("_")) {
            if (0 != word.length()) {
                // The first letter is kept as given, upper case for every constant, and the rest
                // is lowered with the English locale, so the label does not change with the
                // default locale. With a Turkish default, "I" would lower to a dotless i.
                sb.append(word.charAt(0));
                sb.append(word.substring(1).toLowerCase(Locale.ENGLISH));
            }
        }

        return sb.toString();
    }

    /**
     * @return the standard fields, in their order of declaration
     */
    public static Iterator<Field> fields() {
        // Wrapping the list makes the iterator's remove throw UnsupportedOperationException, so
        // callers can't change the registry. Dynamic fields never appear here.
        return Collections.unmodifiableList(FIELDS).iterator();
    }

    /**
     * @param name the name of a standard field, in any case
     * @return the standard field, or null if none has this name
     */
    public static Field getByName(final String name) {
        // Null returns null at once instead of throwing in toUpperCase.
        if (null == name) {
            return null;
        }

        // Upper-cases with the English locale for the same reason as camelCase, so "id" finds ID
        // under any default locale. Only constants are in the map, so a dynamic field's name finds
        // nothing unless it equals a standard name.
        return BY_NAME.get(name.toUpperCase(Locale.ENGLISH));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return a keyword key for a standard field, the text itself for a dynamic one
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the class of the values of this field
     */
    public Class getType() {
        return type;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity settles the common case of two constants at once.
        if (this == o) {
            return true;
        }

        // Also handles null, since instanceof is false for null.
        if (!(o instanceof Field)) {
            return false;
        }

        final Field field = (Field) o;
        // A dynamic field never equals a standard one, even with the same id and name. Two dynamic
        // fields with the same id and name are equal even when their label, type or size differ.
        return dynamic == field.dynamic && id == field.id && name.equals(field.name);
    }

    @Override
    public int hashCode() {
        // Using the name alone keeps the hashCode contract, since equal fields always share a
        // name. Fields with the same name but a different id or flag only share a hash bucket.
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Returns the name, not the label, so it shows NAME rather than column.Name.
        return name;
    }

    /** Keeps the standard fields unique when they come back from the server. */
    private Object readResolve() throws ObjectStreamException {
        // A dynamic field is kept as read, since no constant stands for it.
        if (!dynamic) {
            // Looked up by name only, so the local constant is returned even if the sender gave it
            // another id, type or size.
            final Field field = BY_NAME.get(name);

            // A name not in BY_NAME keeps the object as read, and that object is then distinct
            // from every constant.
            if (null != field) {
                return field;
            }
        }

        return this;
    }
}
