/*
 * Stand-in for the ADE timetabling server (see StandInServer): the catalogue of costs and characteristics of a project.
 */
package com.zalmelin.standin;

import com.zalmelin.errors.AdeError;
import com.zalmelin.fields.DoubleField;
import com.zalmelin.info.InfoCost;
import com.zalmelin.info.InfoCosts;
import com.zalmelin.struct.Field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The costs and characteristics the project defines (menu <tt>costs</tt>, PanelCosts). Each has an id, unique in
 * the project, a name, whether it is a cost (else a characteristic) and, for a characteristic, the category of
 * resources it is for (0: every category). Each is also a dynamic Field (its id, the name COST_id, its name as
 * label, values of DoubleField), the column of its values. Other areas keep the values (a resource's ValueAndPeriods, an activity
 * participant's cost multiplier) by cost id, and ask here:
 * <ul>
 * <li>{@link #get(int)}: the cost or characteristic of an id, null once it is deleted (values of a deleted id are
 * ignored);</li>
 * <li>{@link #list(Boolean)}: all of them, the costs only or the characteristics only;</li>
 * <li>{@link #field(int)}, {@link #field(String)}: the Field of a cost or characteristic;</li>
 * <li>{@link #info()}: the costs as Project.getCostsInfo gives them (ids and fields).</li>
 * </ul>
 */
final class Costs implements Serializable {
    private static final long serialVersionUID = 1L;

    /** InfoCost, in the order of their creation */
    private final List entries = new ArrayList();

    /**
     * @return the cost or characteristic of the id, or null
     */
    InfoCost get(final int id) {
        for (final Object each : entries) {
            if (((InfoCost) each).getId() == id) {
                return (InfoCost) each;
            }
        }
        return null;
    }

    /**
     * @param costs true for the costs, false for the characteristics, null for both
     */
    InfoCost[] list(final Boolean costs) {
        final List list = new ArrayList();
        for (final Object each : entries) {
            if (null == costs || costs.booleanValue() == ((InfoCost) each).isCost()) {
                list.add(each);
            }
        }
        return (InfoCost[]) list.toArray(new InfoCost[list.size()]);
    }

    /**
     * @return the field of the cost or characteristic of the id, or null
     */
    Field field(final int id) {
        final InfoCost cost = get(id);
        return null == cost ? null : new Field(id, "COST_" + id, cost.getName(), DoubleField.class, 20);
    }

    /**
     * @return the field of the cost or characteristic of this name, or of this field name (COST_id, as the client
     *         reads it), in any case; or null
     */
    Field field(final String name) {
        for (final Object each : entries) {
            if (((InfoCost) each).getName().equalsIgnoreCase(name)
                    || ("COST_" + ((InfoCost) each).getId()).equalsIgnoreCase(name)) {
                return field(((InfoCost) each).getId());
            }
        }
        return null;
    }

    /**
     * @param costs true for the costs, false for the characteristics
     */
    Field[] fields(final boolean costs) {
        final InfoCost[] list = list(Boolean.valueOf(costs));
        final Field[] fields = new Field[list.length];
        for (int i = 0; i < list.length; i++) {
            fields[i] = field(list[i].getId());
        }
        return fields;
    }

    /**
     * @return the costs: their ids and fields
     */
    InfoCosts info() {
        final InfoCost[] list = list(Boolean.TRUE);
        final int[] ids = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            ids[i] = list[i].getId();
        }
        return new InfoCosts(ids, fields(true));
    }

    /**
     * Applies the changes of the costs panel: the created ones get an id of the project. A name must be given and
     * not used by another cost or characteristic; a cost is for every category.
     */
    void update(final ProjectData data, final InfoCost[] created, final InfoCost[] deleted,
            final InfoCost[] modified) {
        for (final InfoCost cost : deleted) {
            entries.remove(get(cost.getId()));
        }
        for (final InfoCost cost : modified) {
            if (null != get(cost.getId())) {
                entries.set(entries.indexOf(get(cost.getId())), kept(cost.getId(), cost));
            }
        }
        for (final InfoCost cost : created) {
            entries.add(kept(data.newOid(), cost));
        }
        for (final Object each : entries) {
            final String name = ((InfoCost) each).getName();
            if (0 == name.trim().length()) {
                throw new AdeError("MsgEmptyName", null);
            }
            if (field(name).getId() != ((InfoCost) each).getId()) {
                throw new AdeError("MsgNameUsed", name);
            }
        }
    }

    private static InfoCost kept(final int id, final InfoCost cost) {
        return new InfoCost(id, null == cost.getName() ? "" : cost.getName(), cost.isCost(),
                cost.isCost() ? 0 : cost.getEntityType());
    }
}
