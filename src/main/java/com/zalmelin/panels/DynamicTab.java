/*
 * Builds the tabbed pane of a resource panel and fills it with the tabs named in the profiles of
 * the currently selected categories. showTabs merges those profiles, keeps the tabs visible to the
 * current transaction id and project, and resolves each tab id by reflection to one of the public
 * TAB_ constants. getTabForId turns that constant into a panel, and getIdForTab maps a panel back
 * to its constant. Panels are built lazily by their getters and cached in fields, so the same
 * instances are reused each time the tabs are rebuilt.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.log.Category;
import com.zalmelin.struct.CategoryProfile;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.widgets.Context;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * Shows the tabs of a resource panel according to the profiles of the
 * selected categories.
 */
public final class DynamicTab
{
  /**
   * Used only to log failures while rebuilding the tabs in showTabs.
   */
  private static final Category LOG=Category.getInstance(DynamicTab.class.getName());

  /**
   * No tab
   */
  public static final int TAB_NONE=-1;

  /**
   * The small data tab
   */
  public static final int TAB_DATA=1;

  /**
   * Data constraints on a resource.
   */
  public static final int TAB_CONSTRAINTS=2;

  /**
   * Counters data.
   */
  public static final int TAB_COUNTERS=4;

  /**
   * TF of a resource
   */
  public static final int TAB_TF=8;

  /**
   * Lunch time for a resource.
   */
  public static final int TAB_LT=16;

  /**
   * Profile list for a resource.
   */
  public static final int TAB_SECURITY=32;

  public static final int TAB_WEB=64;

  /**
   * More data on a resource.
   */
  public static final int TAB_MOREDATA=128;

  /**
   * SetMembers
   */
  public static final int TAB_SETMEMBERS=256;

  /**
   * SetMemberships
   */
  public static final int TAB_SETMEMBERSHIPS=512;

  /**
   * Logs
   */
  public static final int TAB_LOGS=1<<10;

  /**
   * Sites
   */
  public static final int TAB_SITES=1<<11;

  /**
   * Holds 1, the same value as TAB_DATA; being public, it can also be named as a tab id in a
   * profile and then yields the data panel.
   */
  public static final int TAB_DEFAULT=TAB_DATA;
  /**
   * Panel fields stay null until their getter is first called; removeAll in showTabs detaches them
   * from the pane but keeps them here for reuse.
   */
  private final JTabbedPane tab;
  private PanelResourceConstraint panelResourceConstraint;
  private PanelResourceSetMembers panelResourceSetMembers;
  private PanelResourceSetMemberships panelResourceSetMemberships;
  private PanelResourceCounters panelResourceCounters;
  private PanelResourceData panelResourceData;
  private PanelResourceInfo panelResourceInfo;
  private PanelLunch panelLunch;
  private PanelSecurity panelSecurity;
  private PanelTF panelTF;
  private PanelLogs panelLogs;
  private PanelResourceSites panelResourceSites;

  private final PanelResource panelResource;
  /**
   * Starts empty, so a first call to showTabs with an empty array rebuilds nothing and leaves the
   * pane without tabs.
   */
  private int[] selectedCategories;

  public DynamicTab(final PanelResource panelResource)
  {
    this.panelResource=panelResource;
    tab=new JTabbedPane();
    SubstanceLookAndFeel.setDecorationType(tab,DecorationAreaType.SECONDARY_TITLE_PANE);

    // Minimum and preferred size are both fixed at 580 by 200; the border insets are 12 top, 5
    // left, 11 bottom and 11 right.
    tab.setMinimumSize(new Dimension(580,200));
    tab.setPreferredSize(new Dimension(580,200));
    tab.setBorder(new EmptyBorder(12,5,11,11));
    selectedCategories=new int[0];
  }

  public JTabbedPane getTab()
  {
    return tab;
  }

  /**
   * Any failure to select the requested panel, such as an id with no panel, falls back to the
   * first tab.
   */
  public void selectTab(final int id)
  {
    try
    {
      tab.setSelectedComponent(getTabForId(id));
    }
    catch (final Throwable t)
    {
      tab.setSelectedIndex(0);
    }
  }

  /**
   * Yields TAB_NONE when no tab is selected, because no cached panel equals null.
   */
  public int getSelectedTabId()
  {
    return getIdForTab(tab.getSelectedComponent());
  }

  public void showTabs(final int[] categories)
  {
    // Compares contents, not references, so passing an equal array again leaves the current tabs
    // and their selection untouched.
    if (!Arrays.equals(selectedCategories,categories))
    {
      // Stored before the rebuild, so if the rebuild fails and is logged, a later call with the
      // same categories does not retry it.
      selectedCategories=categories;

      try
      {
        final CategoryProfileManager manager=new CategoryProfileManager();
        final ArrayList list=new ArrayList();

        for (int c=0;c<categories.length;c++)
        {
          list.add(manager.getCategoryProfile(categories[c]));
        }

        // Tabs are added in the order the merged profile's iterator yields them.
        final CategoryProfile profile=CategoryProfile.merge(list);
        tab.removeAll();

        for (Iterator iter=profile.iterTabs();iter.hasNext();)
        {
          final TabProfile element=(TabProfile)iter.next();

          // A tab whose profile hides it for the current transaction id or project is skipped and
          // its panel is not created.
          if (element.isVisible(
            TransactionManager.getInstance().getId(),panelResource.getProject()))
          {
            final String longLabel=element.getLabel();
            String label=longLabel;

            // Labels starting with '$' are keys into the context
            if (label.startsWith("$"))
            {
              label=Context.getContext().get(label.substring(1));
            }

            // For example, an id of "TAB_LOGS" reads the static value 1<<10, which is 1024, and
            // getTabForId then returns the logs panel.
            String tabName=element.getId();

            try
            {
              // The tab id names one of the TAB_ constants of this class
              final Field field=DynamicTab.class.getField(tabName);
              // getField finds only public fields, so the private LOG field is never matched; an
              // id naming no public field throws NoSuchFieldException and that tab is silently
              // left out.
              final int id=field.getInt(null);
              tab.addTab(label,getTabForId(id));
            }
            catch (NoSuchFieldException ex)
            {
            }
          }
        }
      }
      catch (Throwable t)
      {
        LOG.error(t);
      }
    }
  }

  /**
   * Expects exactly one constant; a combination of bits such as 3, or TAB_NONE, reaches the
   * default branch and gives null. The matching panel is created on first request.
   */
  public Component getTabForId(final int id)
  {
    switch (id)
    {
      case TAB_DATA:
        return getPanelData();

      case TAB_CONSTRAINTS:
        return getPanelConstraint();

      case TAB_COUNTERS:
        return getPanelCounters();

      case TAB_TF:
        return getPanelTF();

      case TAB_LT:
        return getPanelLunch();

      case TAB_SECURITY:
        return getPanelSecurity();

      case TAB_MOREDATA:
        return getPanelMoreData();

      case TAB_SETMEMBERS:
        return getPanelSetMembers();

      case TAB_SETMEMBERSHIPS:
        return getPanelSetMemberships();

      case TAB_LOGS:
        return getPanelLogs();

      case TAB_SITES:
        return getPanelSites();

      default:
        return null;
    }
  }

  /**
   * Compares by identity against each panel in turn, and each getter creates its panel if it is
   * missing, so a component that matches none causes every panel to be built before TAB_NONE is
   * returned.
   */
  public int getIdForTab(final Component comp)
  {
    if (comp == getPanelData())
    {
      return TAB_DATA;
    }
    else if (comp == getPanelMoreData())
    {
      return TAB_MOREDATA;
    }
    else if (comp == getPanelConstraint())
    {
      return TAB_CONSTRAINTS;
    }
    else if (comp == getPanelCounters())
    {
      return TAB_COUNTERS;
    }
    else if (comp == getPanelTF())
    {
      return TAB_TF;
    }
    else if (comp == getPanelLunch())
    {
      return TAB_LT;
    }
    else if (comp == getPanelSecurity())
    {
      return TAB_SECURITY;
    }
    else if (comp == getPanelSetMembers())
    {
      return TAB_SETMEMBERS;
    }
    else if (comp == getPanelSetMemberships())
    {
      return TAB_SETMEMBERSHIPS;
    }
    else if (comp == getPanelLogs())
    {
      return TAB_LOGS;
    }
    else if (comp == getPanelSites())
    {
    	return TAB_SITES;
    }
    return TAB_NONE;
  }

  /**
   * Each getter follows the same pattern: it creates its panel for this resource panel on first
   * call and returns that cached instance afterwards.
   */
  public PanelResourceConstraint getPanelConstraint()
  {
    if (null == panelResourceConstraint)
    {
      panelResourceConstraint=new PanelResourceConstraint(panelResource);
    }

    return panelResourceConstraint;
  }

  public PanelResourceSetMembers getPanelSetMembers()
  {
    if (null == panelResourceSetMembers)
    {
      panelResourceSetMembers=new PanelResourceSetMembers(panelResource);
    }

    return panelResourceSetMembers;
  }

  public PanelResourceSetMemberships getPanelSetMemberships()
  {
    if (null == panelResourceSetMemberships)
    {
      panelResourceSetMemberships=new PanelResourceSetMemberships(panelResource);
    }

    return panelResourceSetMemberships;
  }

  /**
   * @see #getPanelData()
   */
  public PanelResourceCounters getPanelCounters()
  {
    if (null == panelResourceCounters)
    {
      panelResourceCounters=new PanelResourceCounters(panelResource);
    }

    return panelResourceCounters;
  }

  /**
   * Getter for <code>panelResourceData</code> field.
   *
   * @return The panel.
   */
  public PanelResourceData getPanelData()
  {
    if (null == panelResourceData)
    {
      panelResourceData=new PanelResourceData(panelResource);
    }

    return panelResourceData;
  }

  public PanelResourceInfo getPanelMoreData()
  {
    if (null == panelResourceInfo)
    {
      panelResourceInfo=new PanelResourceInfo(panelResource);
    }

    return panelResourceInfo;
  }

  public PanelLunch getPanelLunch()
  {
    if (null == panelLunch)
    {
      // The panel is built with a fixed boolean argument of true; panelTF below is built the same
      // way.
      panelLunch=new PanelLunch(panelResource,true);
    }

    return panelLunch;
  }

  public PanelSecurity getPanelSecurity()
  {
    if (null == panelSecurity)
    {
      panelSecurity=new PanelSecurity(panelResource,"LabelProfileDescriptionResource");
    }

    return panelSecurity;
  }

  public PanelTF getPanelTF()
  {
    if (null == panelTF)
    {
      panelTF=new PanelTF(panelResource,true);
    }

    return panelTF;
  }

  public PanelLogs getPanelLogs()
  {
    if (null == panelLogs)
    {
      panelLogs=new PanelLogs(panelResource);
    }

    return panelLogs;
  }

  public PanelResourceSites getPanelSites()
  {
    // Same lazy creation as the other getters, checked with the null on the right.
    if (panelResourceSites==null)
    {
      panelResourceSites=new PanelResourceSites(panelResource);
    }
    return panelResourceSites;
  }
}
