/*
 * Stand-in for the ADE timetabling server (see StandInServer): the values of the fields of a project's objects,
 * as the client's lists show them.
 */
package com.zalmelin.standin;

import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.ColorField;
import com.zalmelin.fields.DoubleField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.fields.PositiveIntegerField;
import com.zalmelin.fields.StringField;
import com.zalmelin.struct.Field;

import java.awt.Color;

/**
 * The RemoteCache of a project (Project.getCache): its version changes with each ended or cancelled transaction; a value is the stored value of the field, or the one computed from the object, in the class of the field.
 */
final class ValueCache {
    private final ProjectStore project;

    /** the identity of the project's data last seen: a cancelled transaction puts back another copy */
    private int seen;

    /** how many times the project's data was put back */
    private long restored;

    ValueCache(final ProjectStore project) {
        this.project = project;
    }

    /**
     * @return the version of the project, and how many times a cancelled transaction put its data back (the
     *         client's values, changed while it lasted, are then outdated)
     */
    public long getVersion() {
        synchronized (project) {
            if (System.identityHashCode(project.data) != seen) {
                seen = System.identityHashCode(project.data);
                restored++;
            }
            return ((long) project.data.version << 32) + restored;
        }
    }

    public Object[][] getValues(final int[] oids, final Field[] fields) {
        synchronized (project) {
            final Object[][] values = new Object[oids.length][fields.length];
            for (int i = 0; i < oids.length; i++) {
                final Item item = project.data.item(oids[i]);
                for (int j = 0; null != item && j < fields.length; j++) {
                    values[i][j] = value(project, item, fields[j]);
                }
            }
            return values;
        }
    }

    /**
     * @return the value of the field of the object, in the class of the field (null for none)
     */
    static Object value(final ProjectStore project, final Item item, final Field field) {
        Object value = item.get(field);
        if (Field.ID.equals(field)) {
            value = Integer.valueOf(item.oid);
        }
        else if (Field.OWNER.equals(field)) {
            value = project.getServer().directory().userName(item.owner);
        }
        else if (Field.PROFILE.equals(field)) {
            final Directory.Profile profile = project.getServer().directory().node(item.profile,
                    Directory.Profile.class);
            value = null == profile ? "" : profile.name;
        }
        else if (item instanceof Resource) {
            value = ((Resource) item).value(field, value, project.data);
        }
        else if (item instanceof Activity || item instanceof Folder || item instanceof Event) {
            return Courses.value(project, item, field);
        }
        return show(field, value);
    }

    /**
     * @return the value in the class of the field; a missing text is empty, another missing value null
     */
    static Object show(final Field field, final Object value) {
        final Class type = field.getType();
        if (type == StringField.class) {
            return new StringField(null == value ? "" : value.toString());
        }
        if (null == value || type.isInstance(value)) {
            return value;
        }
        if (type == BooleanField.class) {
            return BooleanField.get(Boolean.TRUE.equals(value));
        }
        if (type == ColorField.class) {
            return new ColorField(((Color) value).getRGB());
        }
        if (type == IntegerField.class && value instanceof Number) {
            return new IntegerField(((Number) value).intValue());
        }
        if (type == PositiveIntegerField.class && value instanceof Number) {
            return new PositiveIntegerField(((Number) value).intValue());
        }
        if (type == DoubleField.class && value instanceof Number) {
            return new DoubleField(((Number) value).doubleValue());
        }
        return value;
    }
}
