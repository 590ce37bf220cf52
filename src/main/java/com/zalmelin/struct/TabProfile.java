package com.zalmelin.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A tab of the resources window, with its panels. Its id is the name of a TAB_ constant of DynamicTab.
 * XML: <code>&lt;tab id="TAB_DATA" label="$Label.TAB_DATA" module="" visible="" enable=""&gt;
 * &lt;panel .../&gt; ... &lt;/tab&gt;</code>.
 */
public final class TabProfile extends AbstractProfile {
    private static final long serialVersionUID = 520L;

    private final List<PanelProfile> panels = new ArrayList<PanelProfile>();

    TabProfile(final Element element) {
        super(element);

        for (final Element child : element.getChildrenArray("panel")) {
            panels.add(new PanelProfile(child));
        }
    }

    /**
     * @return the panels, as PanelProfile
     */
    public Iterator iterPanels() {
        return panels.iterator();
    }
}
