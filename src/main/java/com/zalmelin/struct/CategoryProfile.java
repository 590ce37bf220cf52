package com.zalmelin.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * What the resources of a category may do, and the tabs they show. XML:
 * <code>&lt;category id="1" choosen="true" imposed="true" workflow="true" setMember="true"
 * setContainer="true" multipleSelection="true" continuity="false" maxMembers="-1" checkConstraints=""&gt;
 * &lt;tab .../&gt; ... &lt;/category&gt;</code>. <code>checkConstraints</code> is a comma list of the types
 * of resources whose set members may be scheduled together (empty: no check).
 */
public final class CategoryProfile implements Serializable {
    private static final long serialVersionUID = 520L;

    private final boolean choosenAvailable;
    private final boolean imposedAvailable;
    private final boolean workflowAvailable;
    private final boolean setMemberAvailable;
    private final boolean setContainerAvailable;
    private final boolean multipleSelection;
    private final boolean continuitySelected;
    private final int maxMembers;
    private final List<String> checkConstraints;
    private final List<TabProfile> tabs;

    private CategoryProfile(final boolean choosenAvailable, final boolean imposedAvailable,
            final boolean workflowAvailable, final boolean setMemberAvailable, final boolean setContainerAvailable,
            final boolean multipleSelection, final boolean continuitySelected, final int maxMembers,
            final List<String> checkConstraints, final List<TabProfile> tabs) {
        this.choosenAvailable = choosenAvailable;
        this.imposedAvailable = imposedAvailable;
        this.workflowAvailable = workflowAvailable;
        this.setMemberAvailable = setMemberAvailable;
        this.setContainerAvailable = setContainerAvailable;
        this.multipleSelection = multipleSelection;
        this.continuitySelected = continuitySelected;
        this.maxMembers = maxMembers;
        this.checkConstraints = checkConstraints;
        this.tabs = tabs;
    }

    CategoryProfile(final Element element) {
        this(is(element, "choosen"), is(element, "imposed"), is(element, "workflow"), is(element, "setMember"),
                is(element, "setContainer"), is(element, "multipleSelection"), is(element, "continuity"),
                readMaxMembers(element), readCheckConstraints(element), new ArrayList<TabProfile>());

        for (final Element child : element.getChildrenArray("tab")) {
            tabs.add(new TabProfile(child));
        }
    }

    private static boolean is(final Element element, final String attribute) {
        return "true".equals(element.getAttributeValue(attribute));
    }

    private static int readMaxMembers(final Element element) {
        final String value = element.getAttributeValue("maxMembers");
        return 0 == value.length() ? -1 : Integer.parseInt(value);
    }

    private static List<String> readCheckConstraints(final Element element) {
        final String value = element.getAttributeValue("checkConstraints");
        return 0 == value.length() ? null : Arrays.asList(value.split(","));
    }

    /**
     * The profile of a selection of resources of several categories: what all of them may do, and the
     * tabs all of them show (those of the first category).
     * @param profiles the CategoryProfile of each category
     */
    public static CategoryProfile merge(final ArrayList profiles) {
        final CategoryProfile first = (CategoryProfile) profiles.get(0);
        boolean choosen = true;
        boolean imposed = true;
        boolean workflow = true;
        boolean setMember = true;
        boolean setContainer = true;
        boolean multiple = true;
        boolean continuity = true;
        final List<TabProfile> tabs = new ArrayList<TabProfile>(first.tabs);

        for (final Object o : profiles) {
            final CategoryProfile profile = (CategoryProfile) o;
            choosen &= profile.choosenAvailable;
            imposed &= profile.imposedAvailable;
            workflow &= profile.workflowAvailable;
            setMember &= profile.setMemberAvailable;
            setContainer &= profile.setContainerAvailable;
            multiple &= profile.multipleSelection;
            continuity &= profile.continuitySelected;

            for (final Iterator<TabProfile> it = tabs.iterator(); it.hasNext();) {
                if (null == profile.getTab(it.next().getId())) {
                    it.remove();
                }
            }
        }

        return new CategoryProfile(choosen, imposed, workflow, setMember, setContainer, multiple, continuity,
                first.maxMembers, first.checkConstraints, tabs);
    }

    /**
     * @return the tab of this id, or null if the category does not show it
     */
    TabProfile getTab(final String id) {
        for (final TabProfile tab : tabs) {
            if (tab.getId().equals(id)) {
                return tab;
            }
        }

        return null;
    }

    /**
     * @return the tabs, as TabProfile, in their order
     */
    public Iterator iterTabs() {
        return tabs.iterator();
    }

    /**
     * @return true if the resources may be participants to choose
     */
    public boolean isChoosenAvailable() {
        return choosenAvailable;
    }

    /**
     * @return true if the resources may be imposed participants
     */
    public boolean isImposedAvailable() {
        return imposedAvailable;
    }

    /**
     * @return true if the resources may be requested through the workflow
     */
    public boolean isWorkflowAvailable() {
        return workflowAvailable;
    }

    public boolean isSetMemberAvailable() {
        return setMemberAvailable;
    }

    public boolean isSetContainerAvailable() {
        return setContainerAvailable;
    }

    /**
     * @return true if the set members of several resources may be edited at once
     */
    public boolean allowMultipleSelection() {
        return multipleSelection;
    }

    /**
     * @return true if the resources chosen are kept for all the events of an activity (continuity)
     */
    public boolean isContinuitySelected() {
        return continuitySelected;
    }

    /**
     * @return the largest number of sets a resource may belong to, -1 for no limit
     */
    public int getMaxMembers() {
        return maxMembers;
    }

    /**
     * @return the types of resources whose set members may be scheduled together, or null for no check
     */
    public List<String> getCheckConstraints() {
        return checkConstraints;
    }
}
