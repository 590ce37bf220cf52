package com.zalmelin.adegraph.wizard;

/**
 * A kind of link the user may create, from a <code>LinkDef</code> of the <code>LinkWizard</code> configuration.
 * Two link types of the same name are the same (the last one chosen is selected again in a new list).
 */
public class LinkType {

    private final String name;

    private final String label;

    private final String icon;

    /**
     * @param name the name of the link definition
     * @param label the text shown
     * @param icon the image shown (a path of <code>ImageUtil.loadIcon</code>)
     */
    public LinkType(String name, String label, String icon) {
        this.name = name;
        this.label = label;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof LinkType) && name.equals(((LinkType) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
