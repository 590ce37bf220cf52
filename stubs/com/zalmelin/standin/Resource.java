/*
 * Stand-in for the ADE timetabling server (see StandInServer): a resource (a participant) of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.struct.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A resource of a category (1 to 8), or a group of them, in the tree of its category. Its plain fields (name,
 * code, counters, ...) are kept by field name, as the client sends them.
 */
final class Resource extends Item {
    private static final long serialVersionUID = 1L;

    private static final Field[] IS_CATEGORY = {null, Field.IS_STUDENT, Field.IS_TEACHER, Field.IS_CLASSROOM,
            Field.IS_RESOURCE, Field.IS_CATEGORY5, Field.IS_CATEGORY6, Field.IS_CATEGORY7, Field.IS_CATEGORY8};

    /** 1 to 8 */
    final int category;

    /** the group that holds it, -1 at the top of its category */
    int father = -1;

    final boolean group;

    /** the members of the set it is: member oid (Integer) -> the quantity of it the set counts (Integer) */
    final Map members = new LinkedHashMap();

    /** the oids of its sites (Integer), 0 for the virtual "reachable" site */
    final List sites = new ArrayList();

    /** its values of the costs and characteristics: id (Integer) -> ValueAndPeriods */
    final Map costs = new HashMap();

    /** its setup times with other resources: oid (Integer) -> {before unit, before, after unit, after, during} */
    final Map setups = new LinkedHashMap();

    Resource(final int oid, final int owner, final int category, final boolean group) {
        super(oid, owner);
        this.category = category;
        this.group = group;
    }

    /**
     * @return the value of a field computed from the resource, else the stored one
     */
    Object value(final Field field, final Object stored, final ProjectData data) {
        if (Field.CATEGORY.equals(field)) {
            return String.valueOf(category);
        }
        if (Field.PATH.equals(field)) {
            final StringBuilder path = new StringBuilder();
            for (Resource each = data.item(father, Resource.class); null != each; each = data.item(each.father,
                    Resource.class)) {
                path.insert(0, each.name() + "/");
            }
            return path.toString();
        }
        for (int i = 1; i < IS_CATEGORY.length; i++) {
            if (IS_CATEGORY[i].equals(field)) {
                return Boolean.valueOf(i == category);
            }
        }
        return stored;
    }

    /**
     * @return the resources the group holds, at any depth (without the group)
     */
    List<Resource> descendants(final ProjectData data) {
        final List<Resource> result = new ArrayList<Resource>();
        for (final Resource each : data.items(Resource.class)) {
            if (each != this && each.isIn(oid, data)) {
                result.add(each);
            }
        }
        return result;
    }

    /**
     * @return whether the resource is the group of this oid or in it, at any depth
     */
    boolean isIn(final int groupOid, final ProjectData data) {
        for (Resource each = this; null != each; each = data.item(each.father, Resource.class)) {
            if (each.oid == groupOid) {
                return true;
            }
        }
        return false;
    }
}
