/*
 * Lets the user choose and order the columns shown in a table. Available fields are listed on the
 * left, split into standard and dynamic (cost) tabs when any dynamic field exists, and the chosen
 * ones sit in an ordered list on the right. The constructor turns fields into FieldLabel entries
 * and divides them between the columns and displayed lists. Every button, double-click or move
 * edits those two lists, and updateLists then rebuilds the three JList models from them, so the
 * lists rather than the widgets hold the state. A null Field stands for a separator entry, both on
 * input and in getDisplayed. setExpertMode wraps the panel in a dialog, then applies or persists
 * the result.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.renderers.RendererListObject;
import com.zalmelin.log.Category;
import com.zalmelin.piano.ButtonArrow;
import com.zalmelin.print.PanelOptions;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldLabel;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

public final class PanelColumns extends PanelAde implements ActionListener,ListSelectionListener,MouseListener,ChangeListener
{
	private static final long			serialVersionUID	= 520L;

	private static final Category		LOG					= Category.getInstance(PanelColumns.class.getName());

	private static final String			ACTION_UP			= "ACTION_UP";
	private static final String			ACTION_DOWN			= "ACTION_DOWN";

	private static final int			UP					= -1;
	private static final int			DOWN				= 1;

	private final boolean				displayTabs;
	/**
	 * Available entries that are not currently displayed. They are sorted once at construction;
	 * entries returned later are appended, so they show at the end of their list.
	 */
	private final List					columns;
	/**
	 * Ordered entries shown on the right, including separator labels whose field is null; this
	 * order is what getDisplayed returns.
	 */
	private final List					displayed;
	/**
	 * When true, each settled selection change pushes getDisplayed into panelOptions, so
	 * panelOptions must be non-null in that case.
	 */
	private final boolean				updatePanelOptions;
	/**
	 * When true, a separator entry heads the standard list, and each real field added to a
	 * non-empty displayed list is preceded by a separator.
	 */
	private final boolean				charReturn;
	/**
	 * Set by any add, remove or move and never cleared in this class; the Save button in
	 * setExpertMode passes it to the dialog.
	 */
	private boolean						hasChanged			= false;
	private boolean						save				= false;
	private JTabbedPane					tab;
	private final PanelOptions			panelOptions;
	private JList						listColumnsStandard;
	private JList						listColumnsCosts;
	private JList						listDisplayed;
	private JScrollPane					scrollColumnsStandard;
	private JScrollPane					scrollColumnsCosts;
	private JScrollPane					scrollDisplayed;
	private JButton						buttonAdd;
	private JButton						buttonRemove;
	private JButton						buttonUp;
	private JButton						buttonDown;

	public PanelColumns(Field[] allFields,Field[] currentFields)
	{
		this(allFields,currentFields,null,false);
	}

	public PanelColumns(Field[] allFields,Field[] currentFields,boolean charReturn)
	{
		this(allFields,currentFields,null,false,charReturn);
	}

	public PanelColumns(Field[] allFields,Field[] currentFields,PanelOptions options,boolean updateFromOptions)
	{
		this(allFields,currentFields,options,updateFromOptions,false);
	}

	/**
	 * Builds labels for all fields and sorts them, then moves each current field found among them
	 * to displayed in the given order. A current field absent from allFields is dropped, and a
	 * null one becomes a separator. Example: all {A,B,C} with current {B,null,D} gives displayed
	 * [B, sep] and columns [A,C].
	 */
	public PanelColumns(Field[] allFields,Field[] currentFields,PanelOptions options,boolean updateFromOptions,boolean charReturn)
	{
		FieldsManager cm = new FieldsManager();
		columns = new ArrayList();
		for (int i = 0; i < allFields.length; i++)
			columns.add(cm.getFieldLabel(allFields[i]));
		Collections.sort(columns);

		displayed = new ArrayList(currentFields.length);
		for (int i = 0; i < currentFields.length; i++)
		{
			if (null != currentFields[i])
			{
				FieldLabel fl = cm.getFieldLabel(currentFields[i]);
				if (columns.contains(fl))
				{
					displayed.add(fl);
					columns.remove(fl);
				}
			}
			else
			{
				FieldLabel fl = getSepFieldLabel();
				displayed.add(fl);
			}
		}

		displayTabs = hasCosts(allFields);

		panelOptions = options;
		updatePanelOptions = updateFromOptions;
		this.charReturn = charReturn;
		// Must run after every final field is set, because it reads displayTabs and charReturn and
		// fills the lists from columns and displayed.
		initialize();
	}

	private boolean isDisplayTabs()
	{
		return displayTabs;
	}

	/**
	 * True as soon as any field is dynamic, false for an empty array; every entry must be
	 * non-null.
	 */
	private static final boolean hasCosts(Field[] allFields)
	{
		for (int i = 0; i < allFields.length; i++)
		{
			if (allFields[i].isDynamic())
				return true;
		}
		return false;
	}

	/*========================================================================================================
	 * Implémentation de l'interface ActionListener pour la gestion des actions performed
	 *========================================================================================================*/

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			// The wait cursor is restored in finally even when the action throws, and exceptions
			// go to handleException instead of escaping the Swing listener.
			showWaitCursor();
			String action = ae.getActionCommand();

			if (ACTION_ADD == action)
				columnAdd();
			else if (ACTION_REMOVE == action)
				columnRemove();
			else if (ACTION_UP == action)
				columnsUp();
			else if (ACTION_DOWN == action)
				columnsDown();
		}
		catch (Exception e)
		{
			handleException(e);
		}
		finally
		{
			showDefaultCursor();
		}
	}

	/**
	 * Moves the selected entries of the left list on the visible tab to the end of displayed. The
	 * selection is walked from last to first, so entries at indices 1 and 3 are appended as 3 then
	 * 1. A separator (null field) is added without being taken out of columns, so it can be added
	 * repeatedly. A real field is added only if removing it from columns succeeds, which blocks
	 * duplicates.
	 */
	private void columnAdd()
	{
		Object[] selectedValues = getCurrentListColumns().getSelectedValues();
		if ((null == selectedValues) || (0 == selectedValues.length))
			return;

		for (int i = selectedValues.length - 1; i >= 0; --i)
		{
			if (null == ((FieldLabel) selectedValues[i]).getField() || columns.remove(selectedValues[i]))
			{
				// With charReturn, a separator goes before each real field unless displayed is
				// empty, so the list does not start with an automatic separator; an added
				// separator gets none in front of it.
				if (charReturn && displayed.size() > 0 && null != ((FieldLabel) selectedValues[i]).getField())
				{
					displayed.add(getSepFieldLabel());
				}
				displayed.add(selectedValues[i]);
			}
		}

		// The list models are rebuilt first, then all selections are cleared, and only then are
		// the buttons refreshed so they reflect the empty selection.
		updateLists();
		getListColumnsStandard().clearSelection();
		getListColumnsCosts().clearSelection();
		getListDisplayed().clearSelection();
		updateButtons();

		hasChanged = true;
	}

	/**
	 * Removes the selected displayed entries, highest index first so earlier removals do not shift
	 * indices still to be removed. Real fields go back to columns and separators are discarded.
	 * Without panelOptions the last remaining entry is kept: with three entries all selected,
	 * indices 2 and 1 go and index 0 stays.
	 */
	private void columnRemove()
	{
		int[] selectedIndices = getListDisplayed().getSelectedIndices();
		if ((null == selectedIndices) || (0 == selectedIndices.length))
			return;

		for (int i = selectedIndices.length - 1; i >= 0; --i)
		{
			if ((1 == displayed.size()) && (null == panelOptions))
				continue;
			FieldLabel fl = (FieldLabel) displayed.remove(selectedIndices[i]);
			if (null != fl.getField())
				columns.add(fl);
		}

		updateLists();
		getListColumnsStandard().clearSelection();
		getListColumnsCosts().clearSelection();
		getListDisplayed().clearSelection();
		updateButtons();

		hasChanged = true;
	}

	private void columnsUp()
	{
		// hasChanged is set even when moveDisplayed returns without moving anything.
		moveDisplayed(UP);
		hasChanged = true;
	}

	private void columnsDown()
	{
		moveDisplayed(DOWN);
		hasChanged = true;
	}

	/*========================================================================================================
	 * un bouton pur faire passer des colonnes de la liste de gauche dans celle de droite
	 *========================================================================================================*/

	private JButton getButtonAdd()
	{
		// Created lazily on first call so every getter returns the same button; its action command
		// is what routes its clicks in actionPerformed.
		if (null == buttonAdd)
		{
			buttonAdd = new ButtonArrow(32,32,3);
			buttonAdd.setActionCommand(ACTION_ADD);
			setIcon(buttonAdd,null);
			setTip(buttonAdd,"ColumnAdd");
		}
		return buttonAdd;
	}

	/*========================================================================================================
	 * un bouton pur faire passer des colonnes de la liste de droite dans celle de gauche
	 *========================================================================================================*/

	private JButton getButtonRemove()
	{
		if (null == buttonRemove)
		{
			buttonRemove = new ButtonArrow(32,32,7);
			buttonRemove.setActionCommand(ACTION_REMOVE);
			setIcon(buttonRemove,null);
			setTip(buttonRemove,"ColumnRemove");
		}
		return buttonRemove;
	}

	/*========================================================================================================
	 * un bouton pour faire remonter une colonne dans la liste de droite
	 *========================================================================================================*/

	private JButton getButtonUp()
	{
		if (null == buttonUp)
		{
			buttonUp = new ButtonArrow(32,32,1);
			buttonUp.setActionCommand(ACTION_UP);
			setIcon(buttonUp,null);
			setTip(buttonUp,"ColumnUp");
		}
		return buttonUp;
	}

	/*========================================================================================================
	 * un bouton pour faire descendre une colonne dans la liste de droite
	 *========================================================================================================*/

	private JButton getButtonDown()
	{
		if (null == buttonDown)
		{
			buttonDown = new ButtonArrow(32,32,5);
			buttonDown.setActionCommand(ACTION_DOWN);
			setIcon(buttonDown,null);
			setTip(buttonDown,"ColumnDown");
		}
		return buttonDown;
	}

	/**
	 * Maps displayed entries to their fields in order. Separators give null elements, the same
	 * form the constructor and setDisplayed accept, so the result can be passed back in.
	 */
	public Field[] getDisplayed()
	{
		Field[] array = new Field[displayed.size()];
		int i = 0;
		Iterator it = displayed.iterator();
		while (it.hasNext())
		{
			array[i] = ((FieldLabel) it.next()).getField();
			++i;
		}
		return array;
	}

	/**
	 * Returns every displayed entry to columns, then rebuilds displayed from currentFields using
	 * the same rules as the constructor. Unlike columnAdd, it neither refreshes the buttons nor
	 * sets hasChanged.
	 */
	public void setDisplayed(Field[] currentFields)
	{
		FieldsManager fm = new FieldsManager();

		resetDisplayed();
		for (int i = 0; i < currentFields.length; i++)
		{
			if (null != currentFields[i])
			{
				FieldLabel fl = fm.getFieldLabel(currentFields[i]);
				if (columns.contains(fl))
				{
					displayed.add(fl);
					columns.remove(fl);
				}
			}
			else
			{
				FieldLabel fl = getSepFieldLabel();
				displayed.add(fl);
			}
		}
		updateLists();
	}

	private void resetDisplayed()
	{
		// The contains check keeps an entry from appearing twice in columns. Separators that reach
		// columns here are never shown, because updateLists skips entries with no field.
		for (int i = 0; i < displayed.size(); i++)
		{
			FieldLabel fl = (FieldLabel) displayed.get(i);
			if (!columns.contains(fl))
				columns.add(fl);
		}
		displayed.clear();
	}

	/*========================================================================================================
	 * le tabbedpane pour afficher les colonnes statiuqes et les colonnes de coûts
	 *========================================================================================================*/
	private JTabbedPane getTab()
	{
		// Tab 0 holds standard fields and tab 1 holds cost fields; getCurrentListColumns relies on
		// this order.
		if (null == tab)
		{
			tab = new JTabbedPane();
			SubstanceLookAndFeel.setDecorationType(tab,DecorationAreaType.SECONDARY_TITLE_PANE);
			tab.add(get("LabelFieldsStandard"),getScrollColumnsStandard());
			tab.add(get("LabelFieldsCosts"),getScrollColumnsCosts());
		}
		return tab;
	}

	/*========================================================================================================
	 * labels des listes de colonnes
	 *========================================================================================================*/

	private JLabel getLabelColumns()
	{
		JLabel columns = new JLabel(get("LabelColumns"));
		columns.setMaximumSize(new Dimension(Integer.MAX_VALUE,25));
		columns.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		return columns;
	}

	private JLabel getLabelDisplayed()
	{
		JLabel displayed = new JLabel(get("LabelDisplayed"));
		displayed.setMaximumSize(new Dimension(Integer.MAX_VALUE,25));
		displayed.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		return displayed;
	}

	/*========================================================================================================
	 * les listes de colonnes
	 *========================================================================================================*/

	private JList getListColumnsStandard()
	{
		// The panel listens for mouse clicks on each list so that a double-click can add or remove
		// entries.
		if (null == listColumnsStandard)
		{
			listColumnsStandard = new JList();
			listColumnsStandard.setCellRenderer(new RendererListObject());
			listColumnsStandard.addMouseListener(this);
		}
		return listColumnsStandard;
	}

	private JList getListColumnsCosts()
	{
		if (null == listColumnsCosts)
		{
			listColumnsCosts = new JList();
			listColumnsCosts.setCellRenderer(new RendererListObject());
			listColumnsCosts.addMouseListener(this);
		}
		return listColumnsCosts;
	}

	private JList getListDisplayed()
	{
		if (null == listDisplayed)
		{
			listDisplayed = new JList();
			listDisplayed.setCellRenderer(new RendererListObject());
			listDisplayed.addMouseListener(this);
		}
		return listDisplayed;
	}

	/*========================================================================================================
	 * les panels de boutons
	 *========================================================================================================*/

	// les boutons Ajouter et retirer
	private JPanel getPanelButtonsAddRemove()
	{
		JPanel panelButtonsAddRemove = new JPanel();
		panelButtonsAddRemove.setLayout(new BoxLayout(panelButtonsAddRemove,BoxLayout.Y_AXIS));
		panelButtonsAddRemove.add(Box.createVerticalStrut(10));
		panelButtonsAddRemove.add(getButtonAdd());
		panelButtonsAddRemove.add(Box.createVerticalStrut(5));
		panelButtonsAddRemove.add(getButtonRemove());
		panelButtonsAddRemove.add(Box.createVerticalStrut(10));
		return panelButtonsAddRemove;
	}

	// le panel pour grouper les boutons Ajouter/retirer et Remonter/Descendre
	private JPanel getPanelButtons()
	{
		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new BoxLayout(panelButtons,BoxLayout.Y_AXIS));
		panelButtons.add(Box.createVerticalStrut(20));
		panelButtons.add(getPanelButtonsAddRemove());
		panelButtons.add(Box.createVerticalStrut(25));
		panelButtons.add(getPanelButtonsUpDown());
		return panelButtons;
	}

	// les boutons Remonter et Descendre
	private JPanel getPanelButtonsUpDown()
	{
		JPanel panelButtonsUpDown = new JPanel();
		panelButtonsUpDown.setLayout(new BoxLayout(panelButtonsUpDown,BoxLayout.Y_AXIS));
		panelButtonsUpDown.add(Box.createVerticalStrut(10));
		panelButtonsUpDown.add(getButtonUp());
		panelButtonsUpDown.add(Box.createVerticalStrut(5));
		panelButtonsUpDown.add(getButtonDown());
		panelButtonsUpDown.add(Box.createVerticalStrut(10));
		return panelButtonsUpDown;
	}

	/*========================================================================================================
	 * les panels de liste de colonnes
	 *========================================================================================================*/
	private JPanel getPanelColumns()
	{
		JPanel panelColumns = new JPanel();
		panelColumns.setLayout(new BoxLayout(panelColumns,BoxLayout.Y_AXIS));
		panelColumns.add(getLabelColumns());
		panelColumns.add(Box.createVerticalStrut(5));
		// Without dynamic fields the cost list is never placed on screen, and only the standard
		// list is shown.
		if (isDisplayTabs())
			panelColumns.add(getTab());
		else
			panelColumns.add(getScrollColumnsStandard());
		return panelColumns;
	}

	private JPanel getPanelDisplayed()
	{
		JPanel panelColumns = new JPanel();
		panelColumns.setLayout(new BoxLayout(panelColumns,BoxLayout.Y_AXIS));
		panelColumns.add(getLabelDisplayed());
		panelColumns.add(Box.createVerticalStrut(5));
		panelColumns.add(getScrollDisplayed());
		return panelColumns;
	}

	/*========================================================================================================
	 * les scrollpane des listes de colonnes
	 *========================================================================================================*/

	private JScrollPane getScrollColumnsStandard()
	{
		if (null == scrollColumnsStandard)
		{
			scrollColumnsStandard = new JScrollPane(getListColumnsStandard());
			SubstanceLookAndFeel.setDecorationType(scrollColumnsStandard,DecorationAreaType.GENERAL);
			scrollColumnsStandard.setPreferredSize(new Dimension(150,150));
			scrollColumnsStandard.setMinimumSize(new Dimension(150,150));
		}
		return scrollColumnsStandard;
	}

	private JScrollPane getScrollColumnsCosts()
	{
		if (null == scrollColumnsCosts)
		{
			scrollColumnsCosts = new JScrollPane(getListColumnsCosts());
			SubstanceLookAndFeel.setDecorationType(scrollColumnsCosts,DecorationAreaType.GENERAL);
			scrollColumnsCosts.setPreferredSize(new Dimension(150,150));
			scrollColumnsCosts.setMinimumSize(new Dimension(150,150));
		}
		return scrollColumnsCosts;
	}

	private JScrollPane getScrollDisplayed()
	{
		if (null == scrollDisplayed)
		{
			scrollDisplayed = new JScrollPane(getListDisplayed());
			scrollDisplayed.setPreferredSize(new Dimension(150,150));
			scrollDisplayed.setMinimumSize(new Dimension(150,150));
		}
		return scrollDisplayed;
	}

	private void initialize()
	{
		try
		{
			setPreferredSize(new Dimension(450,350));
			setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
			setBorder(GuiUtil.getNewBorder());
			add(getPanelColumns());
			add(Box.createHorizontalStrut(10));
			add(getPanelButtons());
			add(Box.createHorizontalStrut(10));
			add(getPanelDisplayed());

			// The lists are filled before the buttons are updated, because enablement reads list
			// selection and model size. Listeners are attached last, so filling the lists triggers
			// no selection or action handling.
			updateLists();
			initOptions();
			updateButtons();
			makeConnections();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}

	private void initOptions()
	{}

	private void makeConnections()
	{
		getButtonAdd().addActionListener(this);
		getButtonRemove().addActionListener(this);
		getButtonUp().addActionListener(this);
		getButtonDown().addActionListener(this);
		getListColumnsStandard().addListSelectionListener(this);
		getListColumnsCosts().addListSelectionListener(this);
		getListDisplayed().addListSelectionListener(this);

		if (isDisplayTabs())
			getTab().addChangeListener(this);
	}

	// Implémentation de l'interface MouseListener

	@Override
	public void mouseClicked(MouseEvent me)
	{
		// Only left-button clicks with an even click count act: a count of 2 acts, 3 is ignored
		// and 4 acts again. A double-click on a left list adds its selection, and one on the right
		// list removes it.
		if (!SwingUtilities.isLeftMouseButton(me))
			return;
		if (0 != me.getClickCount() % 2)
			return;
		Object source = me.getSource();
		if (getListColumnsStandard() == source)
			columnAdd();
		else if (getListColumnsCosts() == source)
			columnAdd();
		else if (getListDisplayed() == source)
			columnRemove();
	}

	@Override
	public void mouseEntered(MouseEvent me)
	{}

	@Override
	public void mouseExited(MouseEvent me)
	{}

	@Override
	public void mousePressed(MouseEvent me)
	{}

	@Override
	public void mouseReleased(MouseEvent me)
	{}

	private void updateButtons()
	{
		// Add needs a selection in the list on the visible tab, and remove needs one in the
		// displayed list. Up and down also need at least two displayed entries; for example, a
		// single displayed entry that is selected enables remove but not up or down.
		boolean add = (-1 != getCurrentListColumns().getSelectedIndex());
		boolean remove = (-1 != getListDisplayed().getSelectedIndex());
		boolean up = (getListDisplayed().getModel().getSize() > 1);

		getButtonAdd().setEnabled(add);
		getButtonRemove().setEnabled(remove);
		getButtonUp().setEnabled(remove && up);
		getButtonDown().setEnabled(remove && up);
	}

	private void updateLists()
	{
		// The left lists are rebuilt from scratch on each call, keeping the order of columns and
		// splitting by isDynamic. Entries without a field are skipped, so the only separator on
		// the left is the one prepended when charReturn is set.
		final List columnsStandard = new ArrayList();
		final List columnsCosts = new ArrayList();

		if (charReturn)
		{
			columnsStandard.add(getSepFieldLabel());
		}

		for (final Iterator it = columns.iterator(); it.hasNext();)
		{
			final FieldLabel element = (FieldLabel) it.next();
			if (null != element.getField())
			{
				if (element.getField().isDynamic())
				{
					columnsCosts.add(element);
				}
				else
				{
					columnsStandard.add(element);
				}
			}
		}

		FieldLabel[] dataStandard = new FieldLabel[columnsStandard.size()];
		columnsStandard.toArray(dataStandard);

		FieldLabel[] dataCosts = new FieldLabel[columnsCosts.size()];
		columnsCosts.toArray(dataCosts);

		FieldLabel[] dataDisplayed = new FieldLabel[displayed.size()];
		displayed.toArray(dataDisplayed);

		// setListData replaces each model, which drops the current selection, so callers restore
		// or clear the selection afterwards.
		getListColumnsStandard().setListData(dataStandard);
		getListColumnsCosts().setListData(dataCosts);
		getListDisplayed().setListData(dataDisplayed);
	}

	// Implémentation de l'interface ListSelectionListener

	@Override
	public void valueChanged(ListSelectionEvent lse)
	{
		// Events fired while a selection is still being adjusted are ignored; only settled
		// selections act.
		if (lse.getValueIsAdjusting())
			return;

		try
		{
			Object source = lse.getSource();
			// Selecting on one side clears the selection on the other, so after a change only one
			// side holds a selection.
			if (getListColumnsStandard() == source)
			{
				if (-1 != getListColumnsStandard().getSelectedIndex())
					getListDisplayed().clearSelection();
				updateButtons();
			}
			if (getListColumnsCosts() == source)
			{
				if (-1 != getListColumnsCosts().getSelectedIndex())
					getListDisplayed().clearSelection();
				updateButtons();
			}
			else if (getListDisplayed() == source)
			{
				if (-1 != getListDisplayed().getSelectedIndex())
				{
					getListColumnsStandard().clearSelection();
					getListColumnsCosts().clearSelection();
				}
				updateButtons();
			}
			// Runs for any list's selection change, including those caused by the clearSelection
			// calls inside add, remove and move.
			if (updatePanelOptions)
				panelOptions.setDisplayFields(getDisplayed());
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}

	/**
	 * Moves every selected displayed entry one step in the offset's direction as a block, or moves
	 * nothing if any entry would leave the list. getSelectedIndices is ascending, so up walks from
	 * first to last and down from last to first, each step swapping an entry with its neighbour.
	 * Example: moving up with {2,3} selected swaps 1/2 then 2/3, leaving the entries at 1 and 2.
	 */
	private void moveDisplayed(int offset)
	{
		int[] selected = getListDisplayed().getSelectedIndices();
		if (0 == selected.length)
			return;

		Object o1,o2;
		if (-1 == offset)
		{
			for (int i = 0; i < selected.length; ++i)
			{
				if (selected[i] <= 0)
					return;
			}
			for (int i = 0; i < selected.length; ++i)
			{
				// Post-decrement: iLine keeps the old index for the swap, while selected[i]
				// becomes the new index used to restore the selection.
				int iLine = selected[i]--;
				o1 = displayed.get(iLine - 1);
				o2 = displayed.get(iLine);
				displayed.set(iLine - 1,o2);
				displayed.set(iLine,o1);
			}
		}
		else
		{
			for (int i = selected.length - 1; i >= 0; --i)
			{
				// Example: moving down with five entries and {3,4} selected finds index 4 is last,
				// so nothing moves.
				if (selected[i] >= displayed.size() - 1)
					return;
			}
			for (int i = selected.length - 1; i >= 0; --i)
			{
				int iLine = selected[i]++;
				o1 = displayed.get(iLine);
				o2 = displayed.get(iLine + 1);
				displayed.set(iLine,o2);
				displayed.set(iLine + 1,o1);
			}
		}

		updateLists();
		// Reselects the moved entries at their new positions, since updateLists cleared the
		// selection.
		getListDisplayed().setSelectedIndices(selected);
	}

	/**
	 * Returns the left list the user is looking at: the cost list only when tabs exist and a tab
	 * other than 0 is selected.
	 */
	private JList getCurrentListColumns()
	{
		if (isDisplayTabs())
		{
			if (0 == getTab().getSelectedIndex())
				return getListColumnsStandard();
			else
				return getListColumnsCosts();
		}
		else
			return getListColumnsStandard();
	}

	// Implémentation de l'interface ChangeListener

	@Override
	public void stateChanged(ChangeEvent ce)
	{
		// Switching tabs changes which left list columnAdd and updateButtons read, so the buttons
		// are re-evaluated.
		try
		{
			showWaitCursor();
			updateButtons();
		}
		catch (Exception e)
		{
			handleException(e);
		}
		finally
		{
			showDefaultCursor();
		}
	}

	/**
	 * Returns a new label with no field on each call; the null field marks it as a separator
	 * throughout this class and becomes null in getDisplayed.
	 */
	private FieldLabel getSepFieldLabel()
	{
		return new FieldLabel(null,"---- " + get("JumpLine"));
	}

	public boolean hasChanged()
	{
		return this.hasChanged;
	}

	public boolean hasSaved()
	{
		return save;
	}

	public void setSave(boolean b)
	{
		save = b;
	}

	/**
	 * Shows the panel in a dialog seeded with the model's displayed types. When showDialog returns
	 * true, it applies the chosen fields to the model and returns true. The extra Save button
	 * records hasChanged into the dialog state and flags a save. After showDialog returns, a
	 * flagged save writes the model's current columns and widths even if showDialog returned
	 * false, and any error there is logged, not thrown.
	 */
	public static boolean setExpertMode(JPanel parent,final ModelColumns modelColumn,Field[] fields,ClientProperty prop) throws RemoteException,SQLException
	{
		boolean modelChange = false;
		final CustomDialog dialog = new CustomDialog();

		final PanelColumns panelColumns = new PanelColumns(fields,modelColumn.getDisplayedTypes());
		final JButton bSave = new ButtonFixed(0,0);
		bSave.setText(get("MsgSave"));
		bSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				dialog.setState(panelColumns.hasChanged());
				panelColumns.setSave(true);
			}
		});
		JButton[] buttons = new JButton[] { bSave };

		if (dialog.showDialog(parent,panelColumns,false,true,get("TitleColumns"),get("MsgOk"),get("MsgCancel"),buttons))
		{
			modelColumn.showColumns(panelColumns.getDisplayed());
			modelChange = true;
		}

		if (panelColumns.hasSaved())
		{
			try
			{
				saveColumns(modelColumn,prop);
			}
			catch (Exception e)
			{
				LOG.error(e);
			}
		}

		return modelChange;
	}

	private static void saveColumns(ModelColumns modelColumn,ClientProperty prop) throws RemoteException,SQLException
	{
		// Widths are read from the table's column model by position and paired with
		// displayedFields by the same index, so the table column order must match the model's
		// displayed columns.
		int length = modelColumn.getDisplayedColumns().size();
		Field[] displayedFields = modelColumn.getDisplayedColumns().getTypes();
		int[] columnSize = new int[length];
		for (int i = 0; i < length; ++i)
		{
			columnSize[i] = modelColumn.getTable().getColumnModel().getColumn(i).getWidth();
		}
		FieldsManager fm = new FieldsManager();
		fm.saveToProperties(displayedFields,columnSize,prop);
	}
}
