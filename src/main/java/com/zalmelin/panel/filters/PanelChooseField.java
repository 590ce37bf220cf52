/*
 * Lets the user pick one FieldLabel from a given set in a dialog. The constructor copies the
 * labels into a sorted set. It then classifies them into display mode 0, 1 or 2, and initialize
 * lays out either the standard list, the costs list, or a tab pane holding both. updateLists fills
 * both lists by splitting the sorted labels on whether their field is dynamic. A double click on
 * either list sets the dialog state to true, and doModal reads the selection from whichever list
 * is currently showing.
 */
package com.zalmelin.panel.filters;

import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.list.renderers.RendererListObject;
import com.zalmelin.struct.FieldLabel;
import com.zalmelin.widgets.FocusManageable;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * Field choice.
 */
public final class PanelChooseField extends PanelAde implements FocusManageable
{
	private static final long serialVersionUID = 520L;

	/**
	 * Display mode from hasCosts: 0 means no dynamic fields, 1 means a mix and 2 means only
	 * dynamic fields; it is fixed for the panel's lifetime.
	 */
	private final int displayTabs;
	/**
	 * A TreeSet without a comparator orders the labels by their natural ordering, so FieldLabel
	 * must be Comparable; labels that compare equal are kept once.
	 */
	private final TreeSet columns;
	private final CustomDialog dialog;

	private JTabbedPane tab;

	private JList listColumnsStandard;
	private JList listColumnsCosts;

	private JScrollPane scrollColumnsStandard;
	private JScrollPane scrollColumnsCosts;

	/**
	 * @param columns
	 */
	public PanelChooseField(FieldLabel[] columns)
	{
		this.dialog  = new CustomDialog();
		this.columns = new TreeSet();

		for (int i = 0; i < columns.length; i++)
		{
			this.columns.add(columns[i]);
		}

		// The mode is computed from the input array rather than the set, so a label dropped as a
		// duplicate still counts here.
		this.displayTabs = hasCosts(columns);
		initialize();
	}

	/**
	 * @return is display tabs
	 */
	private int isDisplayTabs()
	{
		return this.displayTabs;
	}

	/**
	 * @param columns
	 * @return if has costs
	 */
	private static final int hasCosts(FieldLabel[] columns)
	{
		// An empty array leaves hasCosts false and yields 0, so an empty standard list is shown.
		boolean hasCosts = false;
		boolean onlyHasCosts = true;

		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].getField().isDynamic())
			{
				hasCosts = true;
			}
			else
			{
				onlyHasCosts = false;
			}
		}

		// Example: one static and one dynamic field give hasCosts true and onlyHasCosts false, so
		// the result is 1 and tabs are shown.
		if (hasCosts)
		{
			if (onlyHasCosts)
			{
				return 2;
			}

			return 1;
		}

		return 0;
	}

	/**
	 * @return the JTabbedPane
	 */
	private JTabbedPane getTab()
	{
		if (null == tab)
		{
			tab = new JTabbedPane();
			SubstanceLookAndFeel.setDecorationType(tab, DecorationAreaType.SECONDARY_TITLE_PANE);
			// Tab order matters: getCurrentListColumns treats tab index 0 as the standard list and
			// any other index as the costs list.
			tab.add(get("LabelFieldsStandard"), getScrollColumnsStandard());
			tab.add(get("LabelFieldsCosts"), getScrollColumnsCosts());
		}

		return tab;
	}

	/**
	 * @return the JLabel LabelColumns
	 */
	private JLabel getLabelColumns()
	{
		JLabel labelColumns = new JLabel(get("LabelColumns"));

		// The height cap of 25 stops the vertical BoxLayout from stretching the label, while the
		// unlimited width lets it span the panel.
		labelColumns.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		labelColumns.setAlignmentX(0.5F);

		return labelColumns;
	}

	/**
	 * @return the JList listColumnsStandard
	 */
	private JList getListColumnsStandard()
	{
		if (null == this.listColumnsStandard)
		{
			this.listColumnsStandard = new JList();
			this.listColumnsStandard.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.listColumnsStandard.setCellRenderer(new RendererListObject());
			this.listColumnsStandard.addMouseListener(
				new MouseAdapter()
				{
					public void mouseClicked(MouseEvent event)
					{
						// A click count of two or more triggers this, so triple clicks also set
						// the dialog state.
						if (event.getClickCount() >= 2)
						{
							PanelChooseField.this.dialog.setState(true);
						}
					}
				}
			);
		}

		return this.listColumnsStandard;
	}

	/**
	 * @return the JList listColumnsCosts
	 */
	private JList getListColumnsCosts()
	{
		if (null == this.listColumnsCosts)
		{
			this.listColumnsCosts = new JList();
			this.listColumnsCosts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.listColumnsCosts.setCellRenderer(new RendererListObject());
			this.listColumnsCosts.addMouseListener(
				new MouseAdapter()
				{
					public void mouseClicked(MouseEvent event)
					{
						if (event.getClickCount() >= 2)
						{
							PanelChooseField.this.dialog.setState(true);
						}
					}
				}
			);
		}

		return this.listColumnsCosts;
	}

	/**
	 * @return the JScrollPane scrollColumnsStandard
	 */
	private JScrollPane getScrollColumnsStandard()
	{
		if (null == this.scrollColumnsStandard)
		{
			// Creates the standard list lazily through its getter if it does not exist yet.
			this.scrollColumnsStandard = new JScrollPane(getListColumnsStandard());
			SubstanceLookAndFeel.setDecorationType(scrollColumnsStandard, DecorationAreaType.GENERAL);
			this.scrollColumnsStandard.setPreferredSize(new Dimension(150, 150));
			this.scrollColumnsStandard.setMinimumSize(new Dimension(150, 150));
		}

		return this.scrollColumnsStandard;
	}

	/**
	 * @return the JScrollPane scrollColumnsCosts
	 */
	private JScrollPane getScrollColumnsCosts()
	{
		if (null == this.scrollColumnsCosts)
		{
			this.scrollColumnsCosts = new JScrollPane(getListColumnsCosts());
			SubstanceLookAndFeel.setDecorationType(scrollColumnsCosts, DecorationAreaType.GENERAL);
			this.scrollColumnsCosts.setPreferredSize(new Dimension(150, 150));
			this.scrollColumnsCosts.setMinimumSize(new Dimension(150, 150));
		}

		return this.scrollColumnsCosts;
	}

	/**
	 * initialisation
	 */
	private void initialize()
	{
		try
		{
			setPreferredSize(new Dimension(400, 550));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(GuiUtil.getNewBorder());

			add(getLabelColumns());
			add(Box.createVerticalStrut(5));

			// Mode 1 adds the tab pane, mode 2 adds only the costs scroll pane, and mode 0 adds
			// only the standard one.
			if (1 == isDisplayTabs())
			{
				add(getTab());
			}
			else if (2 == isDisplayTabs())
			{
				add(getScrollColumnsCosts());
			}
			else
			{
				add(getScrollColumnsStandard());
			}

			// Both lists are always filled, even when only one of them is added to the panel.
			updateLists();
			makeConnections();
		}
		catch (Exception exception)
		{
			handleException(exception);
		}
	}

	/**
	 * Connections methods
	 */
	private void makeConnections()
	{
	}

	/**
	 * update the lists
	 */
	private void updateLists()
	{
		List tmpListStandard = new ArrayList();
		List tmpListCosts = new ArrayList();
		// Iterating the TreeSet keeps each list in the set's sorted order.
		Iterator iterator = this.columns.iterator();
		FieldLabel fieldLabel = null;

		while (iterator.hasNext())
		{
			fieldLabel = (FieldLabel) iterator.next();

			// Dynamic fields go to the costs list, which is the same test hasCosts uses, so the
			// mode and the list contents agree.
			if (fieldLabel.getField().isDynamic())
			{
				tmpListCosts.add(fieldLabel);
			}
			else
			{
				tmpListStandard.add(fieldLabel);
			}
		}

		FieldLabel[] columnsStandard = new FieldLabel[tmpListStandard.size()];
		tmpListStandard.toArray(columnsStandard);
		FieldLabel[] columnsCosts = new FieldLabel[tmpListCosts.size()];
		tmpListCosts.toArray(columnsCosts);

		getListColumnsStandard().setListData(columnsStandard);
		getListColumnsCosts().setListData(columnsCosts);
	}

	/**
	 * Display the dialog
	 * @param parent
	 * @return return the FieldLabel
	 */
	public FieldLabel doModal(Frame parent)
	{
		// Returns null when showDialog returns false; it also returns null when the dialog returns
		// true but no row is selected, since JList.getSelectedValue gives null then.
		return (dialog.showDialog(parent, this, false, false, get("MsgChooseField")) ?
			(FieldLabel) getCurrentListColumns().getSelectedValue() : null);
	}

	/**
	 * @return current listColumns
	 */
	private JList getCurrentListColumns()
	{
		// In mode 1 the list follows the selected tab, in mode 2 it is the costs list, and in mode
		// 0 it is the standard list.
		return (1 == isDisplayTabs()) ?
			((0 == getTab().getSelectedIndex()) ? getListColumnsStandard() : getListColumnsCosts()) :
			((2 == isDisplayTabs()) ? getListColumnsCosts() : getListColumnsStandard());
	}

	/**
	 * return the default component
	 */
	public JComponent getDefaultComponent()
	{
		return getListColumnsStandard();
	}
}
