package com.zalmelin.info;

import com.zalmelin.struct.Field;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A project backup file the server keeps: its name, its path on the server and its date.
 */
public class InfoProjectBackup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String path;

    /** Milliseconds since 1970. */
    private final long date;

    public InfoProjectBackup(final String name, final String path, final long date) {
        this.name = name;
        this.path = path;
        this.date = date;
    }

    /** Sorts backups on the value of one column. */
    public static Comparator getComparator(final Field field, final boolean ascend) {
        return new Comparator() {
            public int compare(final Object o1, final Object o2) {
                final int result = Values.compare(((InfoProjectBackup) o1).get(field),
                        ((InfoProjectBackup) o2).get(field));
                return ascend ? result : -result;
            }
        };
    }

    /** The value of a column: NAME and PATH Strings, DATE a Long (milliseconds); null for other fields. */
    public Object get(final Field field) {
        if (Field.NAME == field) {
            return name;
        }
        if (Field.PATH == field) {
            return path;
        }
        if (Field.DATE == field) {
            return Long.valueOf(date);
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
