/*
 * Stand-in for the ADE timetabling server (see StandInServer): the remote cache of the values of the fields of a
 * project's objects.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.Field;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.CRC32;

/**
 * The values the lists of the client show for the objects of a project, and a version that changes with them.
 */
public final class FieldCache {
    private final ProjectStore project;

    FieldCache(final ProjectStore project) {
        this.project = project;
    }

    /**
     * @return a checksum of all the objects of the project: it changes when one of them changes
     */
    public long getVersion() {
        synchronized (project) {
            try {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(project.data.items);
                out.close();
                final CRC32 crc = new CRC32();
                crc.update(bytes.toByteArray());
                return crc.getValue();
            }
            catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * @return for each oid the value of each field, null for an object or a field unknown
     */
    public Object[][] getValues(final int[] oids, final Field[] fields) {
        synchronized (project) {
            final Object[][] values = new Object[oids.length][fields.length];
            for (int i = 0; i < oids.length; i++) {
                final Item item = project.data.item(oids[i]);
                for (int j = 0; null != item && j < fields.length; j++) {
                    values[i][j] = Courses.value(project, item, fields[j]);
                }
            }
            return values;
        }
    }
}
