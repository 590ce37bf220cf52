/*
 * Shows a link-wizard entry in a list as its label and an icon, loading each icon at most once per
 * renderer and reusing it from a map keyed by icon name.
 */
package com.zalmelin.list.renderers;

import com.zalmelin.adegraph.wizard.LinkType;
import com.zalmelin.img.ImageUtil;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Renders a type of link of the link wizard: its icon and its label.
 */
public final class RendererLinkType extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 520;

	/** icons already loaded, by name */
	private final Map icons = new HashMap();

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
	{
		// The superclass gets an empty text so it resets colors, border and icon for this row
		// before the LinkType sets its own.
		super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);

		if (value instanceof LinkType)
		{
			final LinkType type = (LinkType) value;
			final String icon = type.getIcon();

			setText(type.getLabel());
			if (null != icon && 0 != icon.length())
			{
				if (!icons.containsKey(icon))
				{
					// A name without "res/" is prefixed with it, so "arrow.png" becomes
					// "res/arrow.png". The map key stays the name as given, and a null result is
					// cached too.
					icons.put(icon, ImageUtil.loadIcon(-1 == icon.indexOf("res/") ? "res/" + icon : icon));
				}
				setIcon((Icon) icons.get(icon));
			}
		}
		else if (null != value)
		{
			setText(value.toString());
		}
		return this;
	}
}
