// Stand-in for the JDOM API used by the ADE client; only the members the client calls, written for this project.
package org.jdom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An XML element: a name, attributes in document order and child elements (text content is not kept).
 * <p>
 * Attribute reading follows the variant the client was written for: {@link #getAttributeValue(String)}
 * and {@link #getString(String)} give "" for a missing attribute, {@link #getAttribute(String)} gives null.
 */
public class Element {

    private final String name;

    private final List attributes = new ArrayList();

    private final List children = new ArrayList();

    public Element(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // ------------------------------------------------------------------ attributes

    /**
     * Sets an attribute, replacing the value of an attribute of the same name.
     */
    public void addAttribute(String name, String value) {
        final Attribute attribute = getAttribute(name);
        if (null == attribute) {
            attributes.add(new Attribute(name, value));
        } else {
            attribute.setValue(value);
        }
    }

    /**
     * The attribute of this name, or null.
     */
    public Attribute getAttribute(String name) {
        for (int i = 0; i < attributes.size(); i++) {
            final Attribute attribute = (Attribute)attributes.get(i);
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The value of the attribute, or "" if it is missing.
     */
    public String getAttributeValue(String name) {
        return getAttributeValue(name, "");
    }

    /**
     * The value of the attribute, or <code>def</code> if it is missing.
     */
    public String getAttributeValue(String name, String def) {
        final Attribute attribute = getAttribute(name);
        return null == attribute ? def : attribute.getValue();
    }

    /**
     * Same as {@link #getAttributeValue(String)}: "" for a missing attribute.
     */
    public String getString(String attr) {
        return getAttributeValue(attr);
    }

    /**
     * The attribute parsed as an int (NumberFormatException if missing or not a number).
     */
    public int getInt(String attr) {
        return Integer.parseInt(getAttributeValue(attr));
    }

    /**
     * True if the attribute is "true" (any case); false otherwise, also when missing.
     */
    public boolean getBoolean(String attr) {
        return getBoolean(attr, false);
    }

    /**
     * True if the attribute is "true" (any case), <code>def</code> if it is missing.
     */
    public boolean getBoolean(String attr, boolean def) {
        final Attribute attribute = getAttribute(attr);
        return null == attribute ? def : "true".equalsIgnoreCase(attribute.getValue());
    }

    // ------------------------------------------------------------------ children

    /**
     * Appends a child element.
     */
    public Element addContent(Element child) {
        children.add(child);
        return this;
    }

    /**
     * The first child element of this name, or null.
     */
    public Element getChild(String name) {
        for (int i = 0; i < children.size(); i++) {
            final Element child = (Element)children.get(i);
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * The child elements (a List of Element), in document order.
     */
    public List getChildren() {
        return children;
    }

    /**
     * The child elements of this name (a List of Element), in document order.
     */
    public List getChildren(String name) {
        final List result = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            final Element child = (Element)children.get(i);
            if (child.getName().equals(name)) {
                result.add(child);
            }
        }
        return result;
    }

    public Element[] getChildrenArray() {
        return (Element[])children.toArray(new Element[children.size()]);
    }

    public Element[] getChildrenArray(String name) {
        final List list = getChildren(name);
        return (Element[])list.toArray(new Element[list.size()]);
    }

    /**
     * An iterator over the child elements.
     */
    public Iterator children() {
        return children.iterator();
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }
}
