/*
 * Stand-in for the ADE timetabling server (see StandInServer): what every object of a project shares.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.Field;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An object of a project that the client names by its oid (a resource, an activity folder, an activity, an event,
 * a link): its plain fields, kept by field name, and its rights, a profile and an owner.
 */
abstract class Item implements Serializable {
    private static final long serialVersionUID = 1L;

    final int oid;

    /** the profile that gives users their access level, -1 for none */
    int profile = -1;

    /** the user who created it */
    int owner;

    /** field name -> value */
    final Map fields = new HashMap();

    Item(final int oid, final int owner) {
        this.oid = oid;
        this.owner = owner;
    }

    Object get(final Field field) {
        return fields.get(field.getName());
    }

    void set(final Field field, final Object value) {
        fields.put(field.getName(), value);
    }

    String name() {
        final Object name = get(Field.NAME);
        return null == name ? "" : name.toString();
    }
}
