/*
 * Builds a two-column form of client property editors and writes the edited values back. load
 * keeps the properties whose expert flag matches its argument and that are not root-only, creates
 * one widget per property from its current value in the ClientProperties singleton, and records
 * each widget in fieldsByProperty. save walks that map and sets only the values that differ from
 * the stored ones. The widget kind that load picks for a property is the one save casts to, so
 * both methods must test choice, Integer and Boolean in the same order.
 */
package com.zalmelin.panels.properties;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.layouts.SpringUtilities;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public final class PanelProperties extends PanelAde
{
	/**
	 * Maps each shown ClientProperty to its editing widget; each load empties and refills it, and
	 * save reads it.
	 */
	private final Map fieldsByProperty = new HashMap();
	/**
	 * Localized labels for Boolean properties: in both load and save, index 0 stands for true and
	 * index 1 for false.
	 */
	private static final String[] booleans = new String[] { get("true"), get("false") };
	private static final long serialVersionUID = 520L;

	/**
	 * Tests choice first, then Integer, then Boolean, and uses a text field for anything else.
	 * Every widget gets a height of 32 for its minimum, preferred and maximum size, so rows stay
	 * the same height while widths may stretch.
	 */
	private JComponent getComponent(ClientProperty clientProperty)
	{
		JComponent component;
		if (clientProperty.isChoice())
		{
			String choice = ClientProperties.getInstance().get(clientProperty);
			JComboBox comboBox = new JComboBox(clientProperty.getChoices());
			comboBox.setSelectedItem(choice);
			component = comboBox;
		}
		else
		{
			if (Integer.class == clientProperty.getType())
			{
				int intValue = ClientProperties.getInstance().getInt(clientProperty);
				component = new IntegerTextField(Integer.MIN_VALUE, Integer.MAX_VALUE, intValue);
			}
			else
			{
				if (Boolean.class == clientProperty.getType())
				{
					boolean b = ClientProperties.getInstance().getBoolean(clientProperty);
					JComboBox comboBox = new JComboBox(booleans);
					comboBox.setSelectedIndex(b ? 0 : 1);
					component = comboBox;
				}
				else
				{
					String text = ClientProperties.getInstance().get(clientProperty);
					if (null != text)
					{
						// Backslashes are shown as slashes, so a stored "a\b" appears as "a/b".
						// save compares the text with the stored value, so such a value differs
						// and is written back in slash form.
						text = text.replaceAll("\\\\", "/");
					}
					component = new JTextField(text);
				}
			}
		}
		component.setMinimumSize(new Dimension(0, 32));
		component.setPreferredSize(new Dimension(100, 32));
		component.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));
		return component;
	}

	/**
	 * Rebuilds the form with either the expert or the general client properties.
	 */
	public void load(boolean expert)
	{
		// Clearing first means save never touches widgets left over from an earlier load.
		fieldsByProperty.clear();
		TreeSet properties = ClientProperty.getClientProperties();

		setBorder(GuiUtil.getNewBorder());
		setLayout(new SpringLayout());

		// Old rows are removed so a repeated load does not append a second set of label/widget
		// pairs.
		removeAll();
		int nb = 0;
		Iterator iterator = properties.iterator();
		while (iterator.hasNext())
		{
			ClientProperty clientProperty = (ClientProperty) iterator.next();
			if (expert != clientProperty.isExpert())
			{
				continue;
			}
			if (clientProperty.isRootOnly())
			{
				continue;
			}
			JComponent component = getComponent(clientProperty);
			fieldsByProperty.put(clientProperty, component);
			JLabel label = new JLabel(clientProperty.getName() + get("LabelFieldSep"));
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			add(label, ParagraphLayout.NEW_PARAGRAPH);
			add(component);
			nb++;
		}
		// Lays out nb rows of label and widget pairs with no starting offset, 10 pixels apart
		// across and 5 down.
		SpringUtilities.makeCompactGrid(this, nb, 2, 0, 0, 10, 5);
	}

	/**
	 * Writes a property only when its widget value differs from the stored one, so unchanged
	 * properties are not passed to set.
	 */
	public void save()
	{
		Iterator iterator = fieldsByProperty.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			ClientProperty property = (ClientProperty) entry.getKey();
			JComponent component = (JComponent) entry.getValue();
			if (property.isChoice())
			{
				String s = ClientProperties.getInstance().get(property);
				String choice = ((JComboBox) component).getSelectedItem().toString();
				if (null != choice)
				{
					// Choice values get the same slash normalization as text fields before they
					// are compared with the stored value.
					choice = choice.replaceAll("\\\\", "/");
					if (!choice.equals(s))
					{
						ClientProperties.getInstance().set(property, choice);
					}
				}
			}
			else
			{
				if (Integer.class == property.getType())
				{
					int sid = ClientProperties.getInstance().getInt(property);
					JTextField textField = (JTextField) component;
					int id = ((IntegerTextField) textField).getIntegerValue();
					if (sid != id)
					{
						ClientProperties.getInstance().set(property, Integer.toString(id));
					}
				}
				else
				{
					if (Boolean.class == property.getType())
					{
						boolean b = ClientProperties.getInstance().getBoolean(property);
						JComboBox comboBox = (JComboBox) component;
						// Index 0 is the true entry of booleans.
						boolean f = comboBox.getSelectedIndex() == 0;
						if (b != f)
						{
							ClientProperties.getInstance().set(property, f ? "true" : "false");
						}
					}
					else
					{
						String s = ClientProperties.getInstance().get(property);
						String text = ((JTextField) component).getText();
						if (!text.equals(s))
						{
							ClientProperties.getInstance().set(property, text);
						}
					}
				}
			}
		}
	}
}
