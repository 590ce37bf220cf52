package com.zalmelin.struct;

import org.jdom.Element;

/**
 * An item of a panel of a resource tab: a <code>field</code> (id = the name of a Field), a
 * <code>button</code> (id = color, type or web) or a <code>checkbox</code> (id = consumer).
 * XML: <code>&lt;field type="field" id="NAME" label="$column.Name" size="200" newline="true" module=""
 * visible="" enable=""/&gt;</code>.
 */
public final class FieldProfile extends AbstractProfile {
    private static final long serialVersionUID = 520L;

    private final String type;
    private final int size;
    private final boolean newLine;

    FieldProfile(final Element element) {
        super(element);
        type = element.getAttributeValue("type");
        final String text = element.getAttributeValue("size");
        size = 0 == text.length() ? 0 : Integer.parseInt(text);
        newLine = "true".equals(element.getAttributeValue("newline"));
    }

    /**
     * @return field, button or checkbox
     */
    public String getType() {
        return type;
    }

    /**
     * @return the width of the component
     */
    public int getSize() {
        return size;
    }

    /**
     * @return true if the item starts a new line
     */
    public boolean isNewLine() {
        return newLine;
    }
}
