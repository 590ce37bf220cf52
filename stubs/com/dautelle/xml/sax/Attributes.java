// Stand-in for the dautelle (JADE) XML API used by the ADE client; only the members the client calls, written for this project.
package com.dautelle.xml.sax;

import java.util.HashMap;
import java.util.Map;

/**
 * The attributes of a start tag, read by qualified name with typed getters.
 * A missing attribute reads as null ({@link #getString}) or as the given default.
 */
public class Attributes {

    private final Map values = new HashMap();

    /**
     * Copies the attributes of a SAX start tag.
     */
    public Attributes(org.xml.sax.Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            values.put(attributes.getQName(i), attributes.getValue(i));
        }
    }

    /**
     * The value, or null if the attribute is missing.
     */
    public String getString(String name) {
        return (String)values.get(name);
    }

    /**
     * The value as an int (NumberFormatException if missing or not a number).
     */
    public int getInt(String name) {
        return Integer.parseInt(getString(name));
    }

    /**
     * The value as an int, or <code>def</code> if the attribute is missing.
     */
    public int getInt(String name, int def) {
        final String value = getString(name);
        return null == value ? def : Integer.parseInt(value);
    }

    /**
     * The value as a double (NumberFormatException or NullPointerException if missing or not a number).
     */
    public double getDouble(String name) {
        return Double.parseDouble(getString(name));
    }

    /**
     * The value as a double, or <code>def</code> if the attribute is missing.
     */
    public double getDouble(String name, double def) {
        final String value = getString(name);
        return null == value ? def : Double.parseDouble(value);
    }

    /**
     * True if the value is "true" (any case); false otherwise, also when missing.
     */
    public boolean getBoolean(String name) {
        return "true".equalsIgnoreCase(getString(name));
    }
}
