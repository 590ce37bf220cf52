/*
 * A tabbed pane whose tabs come from the child elements of an XML configuration file and whose
 * contents are built on first view. load reads the file, filters children by their module and
 * visible attributes, and addTab inserts an empty placeholder panel while recording the element
 * and a not-loaded flag at the same index. On every selection change the model listener asks the
 * DynTabHolder for the selected tab's real component once and marks it loaded. Tab ids are names
 * of static int fields on the holder's class, resolved by reflection both to validate entries and
 * to select tabs by tag.
 */
package com.zalmelin.widgets;

import com.zalmelin.arrays.BooleanArray;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.log.Category;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Project;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;
import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

public final class DynTab extends JTabbedPane
{
    private static final long serialVersionUID = 520L;
    private final static Category LOG = Category.getInstance("com.zalmelin.widgets.DynTab");
    private DynTabHolder tabHolder;
    /**
     * loaded and tabs grow together only in addTab, so index i in each refers to tab i.
     */
    private final BooleanArray loaded = new BooleanArray();
    private final ArrayList tabs = new ArrayList();

    public DynTab(DynTabHolder holder)
    {
        super();
        this.tabHolder = holder;

        SubstanceLookAndFeel.setDecorationType(this, DecorationAreaType.SECONDARY_TITLE_PANE);
    }

    public void addTab(String title, Element elt)
    {
        loaded.add(false);
        tabs.add(elt);

        // A placeholder panel; loadTab swaps in the real component when the tab is first selected.
        addTab(title, new JPanel());
    }

    /**
     * The pane registers the listener returned here on its selection model, so every selection
     * change goes through MyModelListener.
     */
    protected ChangeListener createChangeListener()
    {
        return new MyModelListener();
    }

    protected void fireStateChanged()
    {
        super.fireStateChanged();
    }

    private DynTabHolder getHolder()
    {
        return tabHolder;
    }

    public Element getSelectedTabElement()
    {
        int selectedIndex = getSelectedIndex();

        // Guards against no selection (-1) and against tabs that were not added through
        // addTab(String, Element).
        if ((selectedIndex >= 0) && (selectedIndex < tabs.size()))
        {
            return (Element) tabs.get(selectedIndex);
        }

        return null;
    }

    public int getTabIndexFromElement(Element element)
    {
        return tabs.indexOf(element);
    }

    private void loadTab()
    {
        loadTab(getSelectedIndex());
    }

    /**
     * Index -1 means nothing is selected. The loaded flag makes getTabForElement run at most once
     * per tab.
     */
    private void loadTab(int index)
    {
        if (-1 != index)
        {
            if (!loaded.get(index))
            {
                Element elt = (Element) tabs.get(index);
                setComponentAt(index, getHolder().getTabForElement(elt));
                loaded.set(index, true);
            }
        }
    }

    public void setSelectedTab(int tag)
    {
        try
        {
            for (int i = 0; i < tabs.size(); i++)
            {
                Element elt = (Element) tabs.get(i);
                // getInt(null) reads a static field of the holder's class named by the element's
                // id; the first tab whose value equals tag is selected. Any reflection failure is
                // logged and ends the search.
                int id = getHolder().getClass().getField(elt.getString("id")).getInt(null);
                if (id == tag)
                {
                    setSelectedIndex(i);

                    return;
                }
            }
        }
        catch (Throwable t)
        {
            LOG.error(t);
        }
    }

    public void setSelectedTab(Element elt1)
    {
        try
        {
            // Matches by resolved id value, not by element identity, so a different element
            // carrying the same id selects the same tab.
            int idElt1 = getHolder().getClass().getField(elt1.getString("id")).getInt(null);

            for (int i = 0; i < tabs.size(); i++)
            {
                Element elt = (Element) tabs.get(i);
                int id = getHolder().getClass().getField(elt.getString("id")).getInt(null);
                if (id == idElt1)
                {
                    setSelectedIndex(i);

                    return;
                }
            }
        }
        catch (Throwable t)
        {
            LOG.error(t);
        }
    }

    public void load(Identifier identifier, Project project, String file_name)
    {
        try
        {
            // Each child of the file's root element describes one tab, processed in document
            // order.
            List list = ConfigManager.getInstance().readXmlFile(file_name).getChildren();
            Iterator iteChild = list.iterator();

            while (iteChild.hasNext())
            {
                Element child = (Element) iteChild.next();

                String label_name = child.getAttributeValue("id");

                // throw an error if the id variable is unknown
                tabHolder.getClass().getField(label_name).getInt(null);

                // label
                String label = Context.getContext().get("Label." + label_name);

                // module
                boolean display = true;
                String moduleName = child.getAttributeValue("module");
                // A non-empty module attribute is a comma list: the tab is kept if the
                // configuration has any one of the listed modules.
                if (0 != moduleName.length())
                {
                    display = false;

                    StringTokenizer st = new StringTokenizer(moduleName, ",");
                    while (st.hasMoreTokens())
                    {
                        moduleName = st.nextToken().trim();

                        if (ConfigManager.getInstance().hasModule(moduleName))
                        {
                            display = true;
                        }
                    }
                }

                // visible
                String visibleValue = child.getAttributeValue("visible");
                // visible is checked only if the module test passed. "true" and "false" decide
                // directly; any other value is a comma list of permission names, untrimmed here,
                // and the tab shows if the project grants any known one to the identifier. Unknown
                // names are ignored.
                if (display && (0 != visibleValue.length()))
                {
                    if (visibleValue.equals("true"))
                    {
                        display = true;
                    }
                    else if (visibleValue.equals("false"))
                    {
                        display = false;
                    }
                    else
                    {
                        display = false;

                        StringTokenizer st = new StringTokenizer(visibleValue, ",");
                        while (st.hasMoreTokens())
                        {
                            String permissionName = st.nextToken();
                            Permission perm = Permission.get(permissionName);
                            if (null != perm)
                            {
                                if (project.hasAccess(identifier, perm))
                                {
                                    display = true;
                                }
                            }
                        }
                    }
                }

                if (display)
                {
                    addTab(label, child);
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure stops reading the remaining children and is logged with the file name.
            LOG.error("Unable to parse tabs configuration file [" + file_name + "] : " + e);
        }
    }

    public void forceSelectedIndex(int i)
    {
        // Loads before selecting; the listener then finds the tab already loaded and does not
        // rebuild it.
        loadTab(i);
        super.setSelectedIndex(i);
    }

    private class MyModelListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            loadTab();
            // Notifies the pane's own ChangeListeners only after the real component is in place.
            fireStateChanged();
        }
    }
}
