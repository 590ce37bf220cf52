/*
 * Resolves field names to `Field` objects and builds the field lists, labels, column widths and
 * filter tables that client views use. Name lookup checks the built-in non-dynamic fields first
 * and, when the costs or characteristics module is enabled, falls back to the current project's
 * own fields. Column lists go through a client property as comma-separated names, optionally with
 * ":width", and are persisted through `ClientProperties`. Other field lists are either fixed,
 * shaped by enabled modules and server properties, or fetched from the server proxy. The class
 * keeps no state of its own and reads session, project and configuration from shared singletons.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.ColorField;
import com.zalmelin.fields.DateField;
import com.zalmelin.fields.DateHourField;
import com.zalmelin.fields.DoubleField;
import com.zalmelin.fields.HourField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.fields.PositiveIntegerField;
import com.zalmelin.fields.StringArrayField;
import com.zalmelin.fields.StringField;
import com.zalmelin.filters.DFilter;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldLabel;
import com.zalmelin.struct.FieldWidth;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.Context;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

public final class FieldsManager {
    private static final Category LOG = Category.getInstance(FieldsManager.class.getName());

    /**
     * Session identifier of the current transaction, passed as credentials when saving properties
     * and used as the source of the user id and name.
     */
    private final Identifier getId() {
        return TransactionManager.getInstance().getId();
    }

    private final Project getProject() {
        return RMICache.getInstance().getProject();
    }

    /**
     * Splits on any of comma, semicolon, colon or space, so "ID, NAME;VERSION" yields three
     * lookups; names that don't resolve are dropped silently, so the result can be shorter than
     * the token count or empty, but never null.
     */
    public Field[] getFieldsByNames(final String fieldNames) {
        final List<Field> vectorFields = new ArrayList<Field>();

        for (final StringTokenizer st = new StringTokenizer(fieldNames, ",;: "); st.hasMoreTokens();) {
            final Field field = getFieldByName(st.nextToken());

            if (null != field) {
                vectorFields.add(field);
            }
        }

        final Field[] fields = new Field[vectorFields.size()];
        vectorFields.toArray(fields);
        return fields;
    }

    /**
     * Matching ignores case, and dynamic built-in fields are skipped in the first pass. Project
     * fields are only consulted when a project is loaded and one of the two modules is enabled; a
     * remote failure is logged and yields null, the same as an unknown name.
     */
    public Field getFieldByName(final String fieldName) {
        for (final Iterator<Field> fieldsIterator = Field.fields(); fieldsIterator.hasNext();) {
            final Field field = fieldsIterator.next();

            if (!field.isDynamic() && field.getName().equalsIgnoreCase(fieldName)) {
                return field;
            }
        }

        // project specific fields
        if (ConfigManager.getInstance().hasModule(Modules.COSTS)
                || ConfigManager.getInstance().hasModule(Modules.CHARACTERISTICS)) {
            if (null != getProject()) {
                try {
                    return getProject().getFieldByName(fieldName);
                } catch (final RemoteException remoteException) {
                    LOG.error(remoteException);
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when the property is unset or empty, otherwise an array, possibly empty. A
     * stored value such as "ID:40,NAME:120" yields the fields ID and NAME, because any ":width"
     * suffix is ignored here.
     */
    public Field[] getFields(final ClientProperty property) {
        final String xml = ClientProperties.getInstance().get(property);

        if (null == xml || 0 == xml.length()) {
            return null;
        }

        // parse
        final List<Field> vectorFields = new ArrayList<Field>();

        for (final StringTokenizer st = new StringTokenizer(xml, ","); st.hasMoreTokens();) {
            final String s = st.nextToken();
            final Field field;

            // Tokens are split only on commas, so the name is everything before the first colon
            // and any spaces stay part of it.
            if (-1 == s.indexOf(':')) {
                field = getFieldByName(s);

                if (null != field) {
                    vectorFields.add(field);
                }
            } else {
                field = getFieldByName(s.substring(0, s.indexOf(':')));

                if (null != field) {
                    vectorFields.add(field);
                }
            }
        }

        final Field[] fields = new Field[vectorFields.size()];
        vectorFields.toArray(fields);
        return fields;
    }

    /**
     * Same parsing as `getFields`, but it keeps the width: "ID,NAME:120" gives (ID, -1) and (NAME,
     * 120), where -1 means no width was stored.
     */
    public FieldWidth[] getFieldWidths(final ClientProperty property) {
        final String xml = ClientProperties.getInstance().get(property);

        if (null == xml || 0 == xml.length()) {
            return null;
        }

        // parse
        final List<FieldWidth> vectorFields = new ArrayList<FieldWidth>();

        for (final StringTokenizer st = new StringTokenizer(xml, ","); st.hasMoreTokens();) {
            final String s = st.nextToken();
            final Field field;

            if (-1 == s.indexOf(':')) {
                field = getFieldByName(s);

                if (null != field) {
                    vectorFields.add(new FieldWidth(field, -1));
                }
            } else {
                final String fieldName = s.substring(0, s.indexOf(':'));
                // A width that is not an integer, as in "NAME:abc", is logged and left at -1,
                // while the field is still added.
                int fieldWidth = -1;

                try {
                    fieldWidth = Integer.parseInt(s.substring(s.indexOf(':') + 1));
                } catch (final NumberFormatException nfe) {
                    LOG.error("width of column " + fieldName + "incorrect.");
                }

                field = getFieldByName(fieldName);

                if (null != field) {
                    vectorFields.add(new FieldWidth(field, fieldWidth));
                }
            }
        }

        final FieldWidth[] fieldWidths = new FieldWidth[vectorFields.size()];
        vectorFields.toArray(fieldWidths);
        return fieldWidths;
    }

    /**
     * Expects a root whose children are groups and whose grandchildren each carry the attributes
     * name, family, op, value and group. Returns null for a null root or one with no groups.
     */
    public DFilter[][] getFilters(final Element xml) {
        if (null == xml) {
            return null;
        }

        try {
            final List<Element> groups = xml.getChildren();

            if (groups.isEmpty()) {
                return null;
            }

            // One row per group element, in document order; each row has exactly as many slots as
            // that group has children.
            final DFilter[][] filters = new DFilter[groups.size()][];
            final Iterator<Element> groupsIterator = groups.iterator();

            for (int groupNb = 0; groupsIterator.hasNext();) {
                final Element group = groupsIterator.next();
                final List<Element> filterElements = group.getChildren();
                final DFilter[] groupFilters;

                groupFilters = new DFilter[filterElements.size()];
                filters[groupNb] = groupFilters;
                groupNb++;

                final Iterator<Element> filterElementsIterator = filterElements.iterator();

                for (int filterNb = 0; filterElementsIterator.hasNext();) {
                    final Element filter = filterElementsIterator.next();
                    final String fieldName = filter.getAttribute("name").getValue();
                    final int family = filter.getAttribute("family").getIntValue();
                    final int op = filter.getAttribute("op").getIntValue();
                    final String value = filter.getAttribute("value").getValue();
                    final boolean group1 = filter.getAttribute("group").getBooleanValue();
                    final Field field = getFieldByName(fieldName);

                    // When the named field can't be resolved, the slot stays null, but `filterNb`
                    // still advances so later filters keep their positions.
                    if (null != field) {
                        groupFilters[filterNb] = new DFilter(field, family, op, value, group1);
                    }

                    filterNb++;
                }
            }

            return filters;
        } catch (final Throwable t) {
            LOG.error(t);
            throw new RuntimeException("Invalid xml format : " + t);
        }
    }

    /**
     * Picks the project id that the property is stored under: the two project-column properties
     * always use -5, other properties use the loaded project's id, or -5 when no project is
     * loaded.
     */
    public void saveToProperties(final Field[] fields, final ClientProperty property) throws RemoteException,
            SQLException {
        // -5 : not saved for a specific project
        if ((property == ClientProperty.COLUMNS_PROJECTS) || (property == ClientProperty.COLUMNS_PROJECTS_BACKUP)) {
            saveToProperties(fields, property, getId().getUserId(), getId().getUserName(), -5);
        } else if (null != RMICache.getInstance().getProject()) {
            saveToProperties(fields, property, getId().getUserId(), getId().getUserName(), RMICache.getInstance()
                    .getProject().getId());
        } else {
            saveToProperties(fields, property, getId().getUserId(), getId().getUserName(), -5);
        }
    }

    /**
     * Same project-id choice as the overload above, for column lists that include widths; `widths`
     * is read in parallel with `fields` and needs at least as many entries.
     */
    public void saveToProperties(final Field[] fields, final int[] widths, final ClientProperty property)
            throws RemoteException, SQLException {
        // -5 : not saved for a specific project
        if ((property == ClientProperty.COLUMNS_PROJECTS) || (property == ClientProperty.COLUMNS_PROJECTS_BACKUP)) {
            saveToProperties(fields, widths, property, getId().getUserId(), getId().getUserName(), -5);
        } else if (null != RMICache.getInstance().getProject()) {
            saveToProperties(fields, widths, property, getId().getUserId(), getId().getUserName(), RMICache
                    .getInstance().getProject().getId());
        } else {
            saveToProperties(fields, widths, property, getId().getUserId(), getId().getUserName(), -5);
        }
    }

    /**
     * Joins the field names with commas, for example ID and NAME give "ID,NAME", which is the
     * format that `getFields` reads back.
     */
    private void saveToProperties(final Field[] fields, final ClientProperty property, final int sessionId,
            final String sessionName, final int projectId) throws RemoteException, SQLException {
        final StringBuffer sbXml = new StringBuffer();

        for (int i = 0; i < fields.length; i++) {
            if (0 != i) {
                sbXml.append(',');
            }

            sbXml.append(fields[i].getName());
        }

        final String xml = sbXml.toString();

        // The property is written and the properties are saved on the server only when the new
        // text differs from the stored text, ignoring case, so an unchanged column list causes no
        // remote save.
        if (!ClientProperties.getInstance().get(property).equalsIgnoreCase(xml)) {
            ClientProperties.getInstance().set(property, xml);
            ClientProperties.getInstance().save(getId(), sessionId, sessionName, projectId);
        }
    }

    /**
     * Writes each field as name:width, so ID and NAME with widths 40 and 120 give
     * "ID:40,NAME:120", which `getFieldWidths` parses back.
     */
    private void saveToProperties(final Field[] fields, final int[] widths, final ClientProperty property,
            final int sessionId, final String sessionName, final int projectId) throws RemoteException, SQLException {
        final StringBuffer sbXml = new StringBuffer();

        for (int i = 0; i < fields.length; i++) {
            if (0 != i) {
                sbXml.append(',');
            }

            sbXml.append(fields[i].getName());
            sbXml.append(':');
            sbXml.append(widths[i]);
        }

        final String xml = sbXml.toString();

        if (!ClientProperties.getInstance().get(property).equalsIgnoreCase(xml)) {
            ClientProperties.getInstance().set(property, xml);
            ClientProperties.getInstance().save(getId(), sessionId, sessionName, projectId);
        }
    }

    // labels

    public String getLabel(final Field field) {
        // A null field gets a placeholder. A dynamic field's label is returned as is, and any
        // other field's label is used as a key to look up the displayed text in the `Context`.
        if (null == field) {
            return "<UNKNOWN>";
        }

        if (field.isDynamic()) {
            return field.getLabel();
        }

        return Context.getContext().get(field.getLabel());
    }

    public String[] getLabels(final Field[] fields) {
        if (null == fields) {
            return null;
        }

        final String[] labels = new String[fields.length];

        // Filled from the end, but each index maps to the same index, so the labels keep the input
        // order.
        for (int i = fields.length - 1; 0 <= i; --i) {
            labels[i] = getLabel(fields[i]);
        }

        return labels;
    }

    public FieldLabel getFieldLabel(final Field field) {
        return new FieldLabel(field, getLabel(field));
    }

    /**
     * Returns null for a null input, otherwise one `FieldLabel` per field, in order, each pairing
     * the field with its resolved label text.
     */
    public FieldLabel[] getFieldLabels(final Field[] fields) {
        if (null == fields) {
            return null;
        }

        final FieldLabel[] fieldLabels = new FieldLabel[fields.length];

        for (int i = fields.length - 1; 0 <= i; --i) {
            fieldLabels[i] = getFieldLabel(fields[i]);
        }

        return fieldLabels;
    }

    // specific fields

    public Field[] getResourceFields() {
        // These proxy-backed getters log any failure, including runtime errors, and return an
        // empty array instead of throwing.
        try {
            return RMICache.getInstance().getProxy().getEntityFields();
        } catch (final Throwable t) {
            LOG.error(t);
            return new Field[0];
        }
    }

    public Field[] getUserFields() {
        try {
            return RMICache.getInstance().getProxy().getUserFields();
        } catch (final Throwable t) {
            LOG.error(t);
            return new Field[0];
        }
    }

    public Field[] getProfileFields() {
        try {
            return RMICache.getInstance().getProxy().getProfileFields();
        } catch (final Throwable t) {
            LOG.error(t);
            return new Field[0];
        }
    }

    public Field[] getActivityFields() {
        try {
            return RMICache.getInstance().getProxy().getCourseFields();
        } catch (final Throwable t) {
            LOG.error(t);
            return new Field[0];
        }
    }

    public Field[] getProcessFields() {
        try {
            return RMICache.getInstance().getProxy().getProcessFields();
        } catch (final Throwable t) {
            LOG.error(t);
            return new Field[0];
        }
    }

    /**
     * Appends to the resource fields: with five resource fields, the result has eight entries
     * (RECIPIENT, NECESSARY and LOADFACTOR added) when the workflow module is enabled, and six
     * (only LOADFACTOR) when it is not.
     */
    public Field[] getParticipantsFields() {
        final Field[] resourceFields = getResourceFields();
        int length = resourceFields.length;

        if (ConfigManager.getInstance().hasModule(Modules.WORKFLOW)) {
            final Field[] fields = new Field[length + 3];
            System.arraycopy(resourceFields, 0, fields, 0, length);
            fields[length++] = Field.RECIPIENT;
            fields[length++] = Field.NECESSARY;
            fields[length++] = Field.LOADFACTOR;
            return fields;
        }

        final Field[] fields = new Field[length + 1];
        System.arraycopy(resourceFields, 0, fields, 0, length);
        fields[length++] = Field.LOADFACTOR;
        return fields;
    }

    /**
     * Always starts with ID, NAME and VERSION, and adds further columns according to server
     * properties and enabled modules.
     */
    public Field[] getProjectFields() {
        final ArrayList<Field> vectorFields = new ArrayList<Field>();

        vectorFields.add(Field.ID);
        vectorFields.add(Field.NAME);
        vectorFields.add(Field.VERSION);

        // The connected-users column only appears when more than one client user is configured.
        if (ConfigManager.getInstance().getIntProperty(ServerProperty.CLIENTUSERS) > 1) {
            vectorFields.add(Field.NB_CONNECTED);
        }

        // LOADED is added unless the property is exactly "false"; any other value, such as
        // "FALSE", counts as using a database.
        if (!ConfigManager.getInstance().getProperty(ServerProperty.USEDATABASE).equals("false")) {
            vectorFields.add(Field.LOADED);
        }

        if (ConfigManager.getInstance().hasModule(Modules.RIGHTS)) {
            vectorFields.add(Field.PROFILE);
            vectorFields.add(Field.OWNER);
        }

        if (ConfigManager.getInstance().hasModule(Modules.BACKUP_MANAGER)) {
            vectorFields.add(Field.UID);
        }

        Field[] fields = new Field[vectorFields.size()];
        vectorFields.toArray(fields);
        return fields;
    }

    public Field[] getConfigurationFields() {
        final ArrayList<Field> vectorFields = new ArrayList<Field>();
        vectorFields.add(Field.ID);
        vectorFields.add(Field.NAME);
        vectorFields.add(Field.PROFILE);
        vectorFields.add(Field.OWNER);

        Field[] fields = new Field[vectorFields.size()];
        vectorFields.toArray(fields);
        return fields;
    }

    public Field[] getDynamicListFields() {
        final ArrayList<Field> vectorFields = new ArrayList<Field>();

        vectorFields.add(Field.ID);
        vectorFields.add(Field.NAME);
        vectorFields.add(Field.CATEGORY);
        vectorFields.add(Field.PROFILE);
        vectorFields.add(Field.OWNER);

        Field[] fields = new Field[vectorFields.size()];
        vectorFields.toArray(fields);
        return fields;
    }

    public Field[] getProjectBackupInfoFields() {
        final Field[] fields = new Field[4];
        fields[0] = Field.NAME;
        fields[1] = Field.DATE;
        fields[2] = Field.UID;
        fields[3] = Field.ACTIVE;
        return fields;
    }

    public Field[] getLogsFields() {
        final Field[] fields = new Field[7];
        fields[0] = Field.LOG_DATE;
        fields[1] = Field.LOG_ACTION;
        fields[2] = Field.LOG_OBJECT;
        fields[3] = Field.LOG_OBJECT_ID;
        fields[4] = Field.LOG_SESSION;
        fields[5] = Field.LOG_REPETITION;
        fields[6] = Field.LOG_USER;
        return fields;
    }

    public Field[] getEventFields() {
        try {
            return RMICache.getInstance().getProxy().getEventFields();
        } catch (final Throwable t) {
            LOG.error(t);
            return new Field[0];
        }
    }

    /**
     * Keeps only event fields whose type is string, integer, positive integer, double, string
     * array, date or date-hour, preserving their order.
     */
    public Field[] getScheduleFields() {
        final Field[] eventFields = getEventFields();
        final List<Field> vectorFields = new ArrayList<Field>();

        for (int i = 0; i < eventFields.length; i++) {
            final Field field = eventFields[i];

            if (field.getType() == StringField.class || field.getType() == IntegerField.class
                    || field.getType() == PositiveIntegerField.class || field.getType() == DoubleField.class
                    || field.getType() == StringArrayField.class || field.getType() == DateField.class
                    || field.getType() == DateHourField.class) {
                vectorFields.add(field);
            }
        }

        final Field[] fields = new Field[vectorFields.size()];
        vectorFields.toArray(fields);
        return fields;
    }

    /**
     * Takes the first N participant-category fields, where N is the configured category count,
     * followed by COURSENAME; with three categories, the result is CATEGORY1 to CATEGORY3 and then
     * COURSENAME.
     */
    public static Field[] getEventColorFields() {
        final Field[] participants = new Field[] { Field.PARTICIPANTS_CATEGORY1, Field.PARTICIPANTS_CATEGORY2,
                Field.PARTICIPANTS_CATEGORY3, Field.PARTICIPANTS_CATEGORY4, Field.PARTICIPANTS_CATEGORY5,
                Field.PARTICIPANTS_CATEGORY6, Field.PARTICIPANTS_CATEGORY7, Field.PARTICIPANTS_CATEGORY8 };
        final int nbCategories = CategoriesManager.getInstance().getNbCategories();
        final Field[] fields = new Field[nbCategories + 1];

        // Expects the category count to be at most eight, the size of the `participants` array.
        for (int i = 0; i < nbCategories; i++) {
            fields[i] = participants[i];
        }

        fields[nbCategories] = Field.COURSENAME;
        return fields;
    }

    /**
     * Resource fields minus those of boolean, date, hour or colour type, in their original order.
     */
    public Field[] getLegendFields() {
        final List<Field> vectorFields = new ArrayList<Field>();
        final Field[] resourceFields = getResourceFields();

        for (int i = 0; i < resourceFields.length; i++) {
            final Class type = resourceFields[i].getType();

            if (type != BooleanField.class && type != DateField.class && type != HourField.class
                    && type != ColorField.class) {
                vectorFields.add(resourceFields[i]);
            }
        }

        final Field[] fields = new Field[vectorFields.size()];
        vectorFields.toArray(fields);
        return fields;
    }

    public Field[] getSetupTimeFields() {
        final Field[] fields = new Field[4];
        int i = 0;
        fields[i++] = Field.NAME;
        fields[i++] = Field.AFTER;
        fields[i++] = Field.DURING;
        fields[i++] = Field.PATH;

        return fields;
    }

    /**
     * The resource fields followed by RESOURCES_ACTIVITY, COEF and LOADFACTOR, so the result is
     * always three longer than `getResourceFields()`.
     */
    public Field[] getResourceAssignedFields() {
        final Field[] resourceFields = getResourceFields();
        final int length = resourceFields.length;
        final Field[] fields = new Field[length + 3];

        System.arraycopy(resourceFields, 0, fields, 0, length);

        fields[length] = Field.RESOURCES_ACTIVITY;
        fields[length + 1] = Field.COEF;
        fields[length + 2] = Field.LOADFACTOR;
        return fields;
    }

    public Field[] getLinkFields() {
        try {
            return RMICache.getInstance().getProxy().getLinkFields();
        } catch (final Throwable t) {
            LOG.error(t);
            return new Field[0];
        }
    }

    public Field[] getCharacteristicsFields() {
        try {
            return RMICache.getInstance().getProxy().getCharacteristicsFields();
        } catch (final Throwable t) {
            LOG.error(t);
            return new Field[0];
        }
    }
}
