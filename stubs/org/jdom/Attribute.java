// Stand-in for the JDOM API used by the ADE client; only the members the client calls, written for this project.
package org.jdom;

/**
 * An attribute of an element: a name and a string value.
 */
public class Attribute {

    private final String name;

    private String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }

    /**
     * The value as an int (unchecked NumberFormatException if it is not one).
     */
    public int getIntValue() {
        return Integer.parseInt(value.trim());
    }

    /**
     * The value as a boolean: "true", "on", "yes", "1" or "false", "off", "no", "0" (any case).
     */
    public boolean getBooleanValue() {
        final String v = value.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("yes") || v.equals("1")) {
            return true;
        }
        if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("off") || v.equalsIgnoreCase("no") || v.equals("0")) {
            return false;
        }
        throw new JDOMException("Attribute " + name + " is not a boolean: " + value, null);
    }
}
