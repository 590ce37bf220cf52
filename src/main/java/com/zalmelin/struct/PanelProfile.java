package com.zalmelin.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A panel of a resource tab, with its items. XML: <code>&lt;panel id="INFO" label="$PanelInformation"
 * module="" visible="" enable=""&gt; &lt;field .../&gt; ... &lt;/panel&gt;</code>.
 */
public final class PanelProfile extends AbstractProfile {
    private static final long serialVersionUID = 520L;

    private final List<FieldProfile> fields = new ArrayList<FieldProfile>();

    PanelProfile(final Element element) {
        super(element);

        for (final Element child : element.getChildrenArray("field")) {
            fields.add(new FieldProfile(child));
        }
    }

    /**
     * @return the items, as FieldProfile
     */
    public Iterator iterFields() {
        return fields.iterator();
    }
}
