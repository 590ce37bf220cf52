/*
 * Panel with a component-titled border that holds the title component and an inner content panel,
 * both placed by hand because the layout manager is null. doLayout asks the border for the title's
 * rectangle and gives the content panel all the space inside the border insets. enableContent
 * toggles the nested components but skips the title.
 */
package com.zalmelin.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class CompTitledPane extends JPanel {
	private static final long serialVersionUID = 520L;
	private CompTitledBorder border;
	private JComponent component;
	private JPanel panel;

	public CompTitledPane() {
		this(new JLabel("Title"));
	}

	public CompTitledPane(final JComponent comp) {
		super();

		component = comp;
		component.setOpaque(false);
		border = new CompTitledBorder(component);
		setBorder(border);
		panel = new JPanel();
		setLayout(null);
		add(comp);
		add(panel);
	}

	public void doLayout() {
		Insets insets = getInsets();
		// The origin is reset because the insets and the title rectangle are in the panel's own
		// coordinates.
		Rectangle panelRect = getBounds();
		panelRect.x = 0;
		panelRect.y = 0;
		Rectangle compRect = border.getComponentRect(panelRect, insets);
		component.setBounds(compRect);
		panelRect.x += insets.left;
		panelRect.y += insets.top;
		panelRect.width -= insets.left + insets.right;
		panelRect.height -= insets.top + insets.bottom;
		panel.setBounds(panelRect);
	}

	public JPanel getContentPane() {
		return panel;
	}

	public JComponent getTitleComponent() {
		return component;
	}

	public void setTitleComponent(final JComponent comp) {
		remove(component);
		add(comp);
		border.setTitleComponent(comp);
		component = comp;
	}

	private void recursiveSetEnabled(final Container c, final boolean enable) {
		for (int i = c.getComponentCount() - 1; i >= 0; i--) {
			Component comp = c.getComponent(i);
			// The title component is skipped together with its own children, because the recursion
			// happens only inside this check.
			if (comp != component) {
				comp.setEnabled(enable);
				if (comp instanceof Container) {
					recursiveSetEnabled((Container) comp, enable);
				}
			}
		}
	}

	public void enableContent(final boolean enable) {
		recursiveSetEnabled(this, enable);
	}
}
