package com.zalmelin.struct.configurations;

import com.zalmelin.engine.EngineOptions;
import com.zalmelin.fastxml.XmlWriter;
import com.zalmelin.fields.SlotField;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.DFilterList;
import com.zalmelin.struct.Field;
import com.zalmelin.timetable.Preferences;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A configuration of a project: its content (<code>buffer</code>) is an XML text whose
 * format depends on the type.
 * <p>
 * Types: 0 engine, 8 display, 256 dynamic list; filters and searches add 64 (filter) or
 * 128 (search) to the kind of objects: 1 resources, 2 activities, 4 links, 8 users
 * (65, 66, 68, 72 filters; 129, 130, 132, 136 searches).
 * <p>
 * The content of a filter, a search or a dynamic list is one element per group of conditions
 * (the groups are joined by AND), holding one element per condition (joined by OR) with the
 * attributes <code>name</code> (field name), <code>family</code>, <code>op</code>,
 * <code>value</code> (the slot number for a slot field) and <code>group</code> (on fathers).
 */
public class Configuration implements Serializable {
    private static final long serialVersionUID = 520L;

    public static final int TYPE_ENGINE = 0;
    public static final int TYPE_DISPLAY = 8;
    public static final int FILTER = 64;
    public static final int SEARCH = 128;
    public static final int TYPE_DYNAMIC_LIST = 256;

    private final int id;
    private final String name;
    private final int type;
    private String buffer;
    private final boolean noFilter;
    private final String profileName;
    private final String ownerName;
    private final int dynamicListEntityType;

    /**
     * @param noFilter <code>true</code> for the "no filter" entry of the filter lists
     */
    public Configuration(int id, String name, int type, String buffer, boolean noFilter) {
        this(id, name, type, buffer, noFilter, "", "", -1);
    }

    /**
     * @param dynamicListEntityType the category of the resources of a dynamic list (1 to 8), -1 otherwise
     */
    public Configuration(int id, String name, int type, String buffer, boolean noFilter, String profileName,
            String ownerName, int dynamicListEntityType) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.buffer = buffer;
        this.noFilter = noFilter;
        this.profileName = profileName;
        this.ownerName = ownerName;
        this.dynamicListEntityType = dynamicListEntityType;
    }

    public static boolean isFilter(int type) {
        return 0 != (type & FILTER);
    }

    public static boolean isSearch(int type) {
        return 0 != (type & SEARCH);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getBuffer() {
        return buffer;
    }

    public void setBuffer(String buffer) {
        this.buffer = buffer;
    }

    public boolean isNoFilter() {
        return noFilter;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getDynamicListEntityType() {
        return dynamicListEntityType;
    }

    /**
     * Stores the engine options as the content.
     *
     * @return <code>true</code> if the content changed
     */
    public boolean update(EngineOptions options) {
        return updateBuffer(options.getBuffer());
    }

    /**
     * Stores the display preferences as the content.
     *
     * @return <code>true</code> if the content changed
     */
    public boolean update(Preferences preferences) {
        return updateBuffer(preferences.getBuffer());
    }

    /**
     * Stores the filter as the content ("" when it has no condition).
     *
     * @return <code>true</code> if the content changed
     */
    public boolean update(DFilterList filterList) {
        DFilter[][] filters = filterList.getFilters();
        if (null == filters || 0 == filters.length) {
            return updateBuffer("");
        }
        StringBuffer xml = new StringBuffer("<filter>");
        for (int i = 0; i < filters.length; i++) {
            xml.append("<and>");
            for (int j = 0; j < filters[i].length; j++) {
                DFilter filter = filters[i][j];
                String value = (SlotField.class == filter.getField().getType())
                        ? Integer.toString(filter.getIntValue()) : filter.getValue();
                xml.append("<or name=\"").append(XmlWriter.escape(filter.getField().getName()));
                xml.append("\" family=\"").append(filter.getOperatorFamily());
                xml.append("\" op=\"").append(filter.getOperator());
                xml.append("\" value=\"").append(XmlWriter.escape(null == value ? "" : value));
                xml.append("\" group=\"").append(filter.isOnFathers());
                xml.append("\"/>");
            }
            xml.append("</and>");
        }
        xml.append("</filter>");
        return updateBuffer(xml.toString());
    }

    private boolean updateBuffer(String newBuffer) {
        if (newBuffer.equals(buffer)) {
            return false;
        }
        buffer = newBuffer;
        return true;
    }

    /**
     * @param field Field.ID, NAME, PROFILE, OWNER or CATEGORY
     * @return a comparator on this field that keeps the "no filter" entry first, or
     *         <code>null</code> for another field
     */
    public static Comparator<Configuration> getComparator(final Field field, final boolean ascend) {
        if (Field.ID != field && Field.NAME != field && Field.PROFILE != field && Field.OWNER != field
                && Field.CATEGORY != field) {
            return null;
        }
        return new Comparator<Configuration>() {
            public int compare(Configuration c1, Configuration c2) {
                if (c1.isNoFilter() != c2.isNoFilter()) {
                    return c1.isNoFilter() ? -1 : 1;
                }
                int result;
                if (Field.ID == field) {
                    result = Integer.compare(c1.getId(), c2.getId());
                } else if (Field.CATEGORY == field) {
                    result = Integer.compare(c1.getDynamicListEntityType(), c2.getDynamicListEntityType());
                } else if (Field.PROFILE == field) {
                    result = compareText(c1.getProfileName(), c2.getProfileName());
                } else if (Field.OWNER == field) {
                    result = compareText(c1.getOwnerName(), c2.getOwnerName());
                } else {
                    result = compareText(c1.getName(), c2.getName());
                }
                return ascend ? result : -result;
            }
        };
    }

    private static int compareText(String s1, String s2) {
        return String.valueOf(s1).compareToIgnoreCase(String.valueOf(s2));
    }

    /**
     * Two configurations are equal when they have the same id.
     */
    public boolean equals(Object obj) {
        return (obj instanceof Configuration) && ((Configuration) obj).getId() == id;
    }

    public int hashCode() {
        return id;
    }

    public String toString() {
        return name;
    }
}
