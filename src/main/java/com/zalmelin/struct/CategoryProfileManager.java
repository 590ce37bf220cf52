package com.zalmelin.struct;

import com.zalmelin.config.ConfigManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * The profiles of the categories of resources, read from the configuration file
 * <code>CategoryProfiles</code>: its root holds <code>category</code> elements, whose <code>id</code> is a
 * category (1 to 8) or <code>default</code> for the categories not listed. See CategoryProfile,
 * TabProfile, PanelProfile and FieldProfile for the elements below.
 */
public final class CategoryProfileManager implements Serializable {
    private static final long serialVersionUID = 520L;

    /** The categories of resources. */
    private static final int FIRST_CATEGORY = 1;
    private static final int LAST_CATEGORY = 8;

    private final Map<String, CategoryProfile> profiles = new HashMap<String, CategoryProfile>();

    public CategoryProfileManager() {
        final Element root = ConfigManager.getInstance().readXmlFile("CategoryProfiles");

        for (final Element element : root.getChildrenArray("category")) {
            profiles.put(element.getAttributeValue("id"), new CategoryProfile(element));
        }
    }

    /**
     * @param category a category of resources
     * @return its profile, or the default profile
     */
    public CategoryProfile getCategoryProfile(final int category) {
        final CategoryProfile profile = profiles.get(Integer.toString(category));
        return null != profile ? profile : profiles.get("default");
    }

    /**
     * @param category a category of resources
     * @param tabId the name of a TAB_ constant of DynamicTab
     * @return the tab of the category, or null if it does not show it
     */
    public TabProfile getTabProfile(final int category, final String tabId) {
        return getCategoryProfile(category).getTab(tabId);
    }

    /**
     * @param categories the categories of the selected resources
     * @return the tab they all show, or null
     */
    public TabProfile getTabProfile(final int[] categories, final String tabId) {
        final ArrayList list = new ArrayList();

        for (final int category : categories) {
            list.add(getCategoryProfile(category));
        }

        return CategoryProfile.merge(list).getTab(tabId);
    }

    /**
     * @return for each category, the largest number of sets a resource may belong to (-1 for no limit)
     */
    public HashMap<Integer, Integer> getMaxMembersLimitByCategoryMap() {
        final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

        for (int category = FIRST_CATEGORY; category <= LAST_CATEGORY; category++) {
            map.put(category, getCategoryProfile(category).getMaxMembers());
        }

        return map;
    }
}
