/*
 * Defines a fixed set of named action constants. Each constructor call records the new constant in
 * a name map. Deserialization swaps an incoming copy for the recorded constant of the same name,
 * so actions can be compared with ==.
 */
package com.zalmelin.struct;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An action whose access the server checks on objects (<code>testAccess</code>). The popups name them by
 * the name of their constant. They stay unique after a trip through RMI.
 */
public final class Action implements Serializable {
    private static final long serialVersionUID = 520L;

    /**
     * Filled by the constructors as the constants below are initialized. It must be declared
     * before them: static initializers run in text order, so if it came later each put would find
     * it still null.
     */
    private static final Map<String, Action> BY_NAME = new HashMap<String, Action>();

    public static final Action ACCESS = new Action("ACCESS");
    public static final Action USE = new Action("USE");
    public static final Action EDIT = new Action("EDIT");
    public static final Action COURSE_EDIT = new Action("COURSE_EDIT");
    public static final Action COURSE_ASSOCIATE = new Action("COURSE_ASSOCIATE");
    public static final Action COURSE_REMOVE_PARTICIPANT = new Action("COURSE_REMOVE_PARTICIPANT");
    public static final Action ENTITY_ASSOCIATECOURSE = new Action("ENTITY_ASSOCIATECOURSE");
    public static final Action ENTITY_REMOVECOURSE = new Action("ENTITY_REMOVECOURSE");
    public static final Action ENTITY_REMOVECOURSEWORKFLOW = new Action("ENTITY_REMOVECOURSEWORKFLOW");
    public static final Action ENTITY_ADDSETMEMBER = new Action("ENTITY_ADDSETMEMBER");
    public static final Action ENTITY_ADDSETMEMBERSHIP = new Action("ENTITY_ADDSETMEMBERSHIP");
    public static final Action DYNAMICLIST_ASSOCIATECOURSE = new Action("DYNAMICLIST_ASSOCIATECOURSE");
    public static final Action WORKFLOW_DYNAMIC_LIST_ENTITIES = new Action("WORKFLOW_DYNAMIC_LIST_ENTITIES");
    public static final Action FILTER_EDIT = new Action("FILTER_EDIT");
    public static final Action FILTER_RENAME = new Action("FILTER_RENAME");
    public static final Action FILTER_DELETE = new Action("FILTER_DELETE");
    public static final Action FILTER_SETSECURITYINFO = new Action("FILTER_SETSECURITYINFO");

    private final String name;

    private Action(final String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the recorded constant whose name was read, so an action that arrives over RMI is the
     * same instance as the local constant. A name that is not in the map gives null.
     */
    private Object readResolve() throws ObjectStreamException {
        return BY_NAME.get(name);
    }
}
