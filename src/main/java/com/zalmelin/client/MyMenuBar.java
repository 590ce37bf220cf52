/*
 * Builds a Swing menu bar from the ClientMenu XML configuration and keeps name-keyed lookups, so
 * callers can later enable, disable or hide single menus and items. load must run first, because
 * it fills the items and menus maps that enableMenu, enable and visible read. Those three methods
 * do nothing for an unknown name. Each created item reports to the Client as its action listener,
 * with its name as the action command.
 */
package com.zalmelin.client;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.popup.ApiAction;
import com.zalmelin.gui.popup.JavaAction;
import com.zalmelin.gui.popup.MyMenuItem;
import com.zalmelin.gui.popup.ScriptAction;
import com.zalmelin.gui.popup.WebAction;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.log.Category;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.MyToolbar;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.jdom.Element;

public final class MyMenuBar extends JMenuBar {

	private static final long serialVersionUID = 520L;

	private static final Category LOG = Category.getInstance("com.zalmelin.client.MyMenuBar");

	/**
	 * Item name to JMenuItem, filled by load; a repeated name replaces the earlier entry, so only
	 * the last item with that name can be reached.
	 */
	private final Map items = new HashMap();
    /**
     * Menu name to JMenu, holding only the menus that got at least one item.
     */
    private final Map menus = new HashMap();

    public void enableMenu(final String name, final boolean enable)
    {
		final JMenu menu = (JMenu) menus.get(name);

		if (null != menu)
		{
			menu.setEnabled(enable);
		}
    }

	public void enable(final String name, final boolean enable) 
	{
		final JMenuItem item = (JMenuItem) items.get(name);

		if(null != item)
		{
			item.setEnabled(enable);
		}
	}

	public void visible(final String name, final boolean visible)
	{
		final JMenuItem item = (JMenuItem) items.get(name);

		if (null != item)
		{
			item.setVisible(visible);
		}
	}

	/*
	 * TODO optimiser avec une map (voir bouton dans AdeMain)
	 */
	public Component getComponentByName(final String name)
	{
	    // Linear scan over the bar's direct children; components without a name are skipped, and
	    // null is returned when none matches.
	    final Component[] components = getComponents();

	    if (null != components)
	    {
	        for (int i=0; i<components.length; i++)
	        {
	            if (null != components[i].getName())
	            {
	                if (components[i].getName().equals(name))
	                {
	                    return components[i];
	                }
	            }
	        }
	    }
		return null;
	}

	/**
	 * Builds the menus described by the "ClientMenu" configuration file.
	 * The first menu stays enabled; the following ones are disabled except "help".
	 * 
	 * @param client
	 */
	public void load(final Client client)
	{
		final Element root = ConfigManager.getInstance().readXmlFile("ClientMenu");

		String str,label,name;
		boolean first = true;

		for(Element title : (List<Element>)root.getChildren("title"))
		{
			name = title.getAttributeValue("name");

            label = title.getAttributeValue("label");

            // A label starting with $ is a key looked up in the context rather than literal text,
            // e.g. $X looks up X.
            if( label.startsWith("$") )
            	label = Context.getContext().get(label.substring(1));

            final JMenu jmenu = new JMenu(label);
			jmenu.setName(name);

			boolean separator = false;
			boolean enabled = false;

            // empty decides whether the menu is kept; added stays true after the first item, so a
            // separator is never placed before the first item.
            boolean empty = true;
			boolean added = false;
			
			// A requested separator is deferred until the next shown item, so a separator flag on
			// the last entries never leaves a line at the bottom of the menu.
			boolean doSeparator = false;

			for (final Element item : (List<Element>)title.getChildren() )
			{
			    boolean show = true;

			    // module holds a comma-separated list: with "a, b" the item shows when module a or
			    // b is present; an absent or empty attribute always shows it.
			    str = item.getAttributeValue("module","");

			    if (0 != str.length())
			    {
			    	show = false;

			        final StringTokenizer stk = new StringTokenizer(str, ",");

			        while (stk.hasMoreTokens())
			        {
			        	if (ConfigManager.getInstance().hasModule(stk.nextToken().trim()))
			            {
			                show = true;
			            }
			        }
			    }

			    if (show)
			    {
				    final String itemName = item.getAttributeValue("name").intern();

					label = item.getAttributeValue("label");

                    if( label.startsWith("$") )
                    	label = Context.getContext().get(label.substring(1));


					// The element's tag name picks at most one action; any other tag gives an item
					// with all actions null.
					ApiAction apiAction = null;
                    if ("apimenu".equals(item.getName()))
                    	apiAction = ApiAction.create(item);

					ScriptAction scriptAction = null;
					if ("scriptmenu".equals(item.getName()))
						scriptAction = ScriptAction.create(item);
					
					JavaAction javaAction = null;
					if ("javamenu".equals(item.getName()))
						javaAction = JavaAction.create(item);

					WebAction webAction = null;
					if ("webmenu".equals(item.getName()))
						webAction = WebAction.create(item);

					final MyMenuItem mi =
						new MyMenuItem(null, null, apiAction, scriptAction, javaAction, webAction, label);
					mi.setName(itemName);
					mi.addActionListener(client);
					mi.setActionCommand(itemName);

					final KeyStroke key = MyToolbar.getKeyStroke(item.getAttributeValue("key"));
					if (null != key)
					{
						mi.setAccelerator(key);
					}

					label = item.getAttributeValue("icon");
					if (null != label && 0 != label.length())
					{
						mi.setIcon(ImageUtil.loadIcon(label));
					}

					if(doSeparator)
					{
						jmenu.addSeparator();
						doSeparator = false;
					}

				    items.put(itemName, mi);
					jmenu.add(mi);
					empty = false;
					added = true;
					separator = false;
			    }
				// Honoured even when this item itself is hidden, but armed only once some item has
				// already been added to this menu.
				if (!separator  && "true".equals(item.getAttributeValue("separator")))
				{
					if(added)
						doSeparator = true;
					separator = true;
				}
			}

			

			if (first)
			{
				first = false;
			}
			else
			{
				if (name.equals("help"))
				{
					enabled = true;
				}

				jmenu.setEnabled(enabled);
			}

			// Menus whose items were all filtered out by module are neither registered nor added
			// to the bar.
			if (!empty)
			{
				menus.put(name, jmenu);
				add(jmenu);
			}
		}

		// Boolean.getBoolean reads the JVM system property com.zalmelin.debug, so the debug menu
		// appears only when that property is true.
		if( Boolean.getBoolean("com.zalmelin.debug") )
			this.add(new DebugTests(client).createDebugMenu());
    }
	
}
