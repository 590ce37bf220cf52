/*
 * Builds a tabbed Swing options panel that edits a Preferences object for the timetable display
 * and pushes each change to an attached PanelEt. Construction runs initialize, which builds the
 * tabs lazily through getPane, then copies the stored Preferences into the widgets with
 * initOptions, and only then attaches most listeners in makeConnections. The panel is its own
 * listener, and item, action, slider, mouse and font-change events each write one setting to
 * Preferences. After that write, the handler calls refreshEt to reselect the entity or repaintEt
 * to redraw it. The isUpdating flag keeps changes made by the panel itself from being handled as
 * user edits, and ConfigManager module flags decide which tabs, checkboxes and sub-panels appear.
 */
package com.zalmelin.print;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.collections.Entry;
import com.zalmelin.collections.IntHashMap;
import com.zalmelin.collections.MyHashTable;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.info.InfoCost;
import com.zalmelin.layouts.SpringUtilities;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.PanelCommon;
import com.zalmelin.panels.PanelDisplayFields;
import com.zalmelin.panels.PanelEt;
import com.zalmelin.panels.timetable.EtCanvasEx;
import com.zalmelin.struct.Field;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.MyBorder;
import com.zalmelin.widgets.MySlider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * Every handler below works out which control fired by comparing the event source with the lazily
 * built fields, so a new control must be reached through its getter, not through a fresh instance.
 */
public final class PanelOptions extends PanelAde implements
		ItemListener, PropertyChangeListener, ChangeListener, MouseListener,
		ActionListener {
	private static final long serialVersionUID = 520L;
	private static final Category LOG = Category
			.getInstance("com.zalmelin.print.PanelOptions");

	/**
	 * The settings object the handlers write to; in the three-argument constructor it is the same
	 * object that PanelEt.getPreferences returned.
	 */
	private final Preferences preferences;
	/**
	 * Null when built from a Preferences object alone, which makes refreshEt and repaintEt do
	 * nothing.
	 */
	private final PanelEt panelEt;

	/**
	 * May be null; each use in itemStateChanged checks for null first.
	 */
	private final PanelDragDrop panelDragDrop;
	/**
	 * Maps each checkbox made by addCheck(int, String) to its display-option id, so
	 * itemStateChanged can turn a source box back into the id it passes to setDisplayMode.
	 */
	private final IntHashMap checks = new IntHashMap();
	/**
	 * The reverse index, from option id to checkbox, used by initOptions to tick boxes from
	 * isDisplay and by getCheck to enable or disable single options.
	 */
	private final MyHashTable checksByAction = new MyHashTable();

	/**
	 * True while the panel is changing its own widgets, in initOptions and inside
	 * itemStateChanged, so the item events fired by those setSelected calls are ignored;
	 * actionPerformed also returns early while it is set.
	 */
	private boolean isUpdating;
	/**
	 * Set between mousePressed and mouseReleased on the zoom slider so that stateChanged does not
	 * write the zoom while it is being dragged.
	 */
	private boolean isMouseZoomDown;
	/**
	 * Set between mousePressed and mouseReleased on the workload slider.
	 */
	private boolean isMouseWorkloadSlideDown;

	private JTabbedPane pane;
	private JRadioButton radioLeft;
	private JRadioButton radioCenter;
	private JRadioButton radioRight;
	private JRadioButton radioVertical;
	private JRadioButton radioHorizontal;
	private JRadioButton radioAuto;
	private PanelFont panelFontText;
	private PanelFont panelFontLegend;
	private PanelEventColor panelColor;
	private PanelLegend panelLegend;
	private PanelDisplayFields panelColumns;
	private JTextArea textTop;
	private JRadioButton radioTimetable;
	private JRadioButton radioLoad;
	private JRadioButton radioOccupation;
	private JRadioButton radioTable;
	
	private JTextField fieldFirst;
	private JTextField fieldLast;
	private JTextField fieldNbDays;
	private JButton buttonFirstUp;
	private JButton buttonFirstDown;
	private JButton buttonLastUp;
	private JButton buttonLastDown;
	private JButton buttonNbDaysUp;
	private JButton buttonNbDaysDown;
	
	private JPanel panelWorkloadZoom;
	private JPanel panelLimited;
	private JPanel panelLogs;
	/**
	 * Created inside getPanelTypes; holds the display checkboxes in its first cell and, after a
	 * swap, either the hours-and-logs panel or the workload zoom panel in the next one.
	 */
	private JPanel boxMiddleTypes;
	private JPanel panelHoursAndLogs;

	private JSlider workloadSlide;
	private JSlider sliderZoom;
	private JCheckBox checkWeightMoving;
	
	/**
	 * Maps each cost id returned by the proxy to its checkbox; updateTableCosts clears and refills
	 * it, and itemStateChanged reads it to rebuild the list of selected cost ids.
	 */
	private final MyHashTable costChecksById;
	private JCheckBox checkCellsDetailed;
	private JCheckBox checkCellsCumulative;
	private JCheckBox checkColsRowsDetailed;
	private JCheckBox checkColsRowsCumulative;
	private JPanel panelChecks;
	/**
	 * Created only in getCheckCosts, which runs when the COSTS tab is built; while it is null,
	 * updateTableCosts builds no cost checkboxes.
	 */
	private JPanel panelCostsChecks;
	
	/**
	 * Gère le changement de place des panels suivant le mode d'affichage
	 * 
	 */
	private void swapMiddleTypesPanel(final JPanel panel){
		// Passing getPanelWorkloadZoom shows the workload zoom panel, and any other panel, such as
		// the getPanelLimited passed by itemStateChanged, shows the hours-and-logs panel. Swing
		// ignores a remove of a component that is not a child, so the call can be repeated; the
		// re-added panel goes to the end, after the display checkboxes. Before getPanelTypes has
		// run, boxMiddleTypes is null and nothing happens.
		if (null != boxMiddleTypes) {
			if (panel == getPanelWorkloadZoom()){
				boxMiddleTypes.remove(getPanelHoursAndLogs());
				boxMiddleTypes.add(getPanelWorkloadZoom());
			}else{
				boxMiddleTypes.remove(getPanelWorkloadZoom());
				boxMiddleTypes.add(getPanelHoursAndLogs());		
			}
			repaint();
		}
	}

	/**
	 * Uses a fresh Preferences with no drag-and-drop panel and no PanelEt, so edits change only
	 * that object.
	 */
	public PanelOptions() {
		this(new Preferences(), null);
	}

	public PanelOptions(final PanelCommon common, final EtCanvasEx canvas,
			final PanelDragDrop panelDragDrop) {
		this.panelDragDrop = panelDragDrop;
		// The PanelCommon argument is cast to PanelEt, so passing any other subtype fails here
		// with a ClassCastException.
		panelEt = (PanelEt) common;
		preferences = panelEt.getPreferences();
		// Must be set before initialize, because building the costs tab and initOptions both call
		// updateTableCosts, which clears and fills this map.
		costChecksById = new MyHashTable();
		initialize();
	}

	public PanelOptions(final Preferences preferences,
			final PanelDragDrop panelDragDrop) {
		this.panelDragDrop = panelDragDrop;
		panelEt = null;
		this.preferences = preferences;
		// Assigned before initialize for the same reason as in the other constructor.
		costChecksById = new MyHashTable();
		initialize();
	}
	
	/**
	 * Each arrow button maps to one step method that changes a Preferences value and the matching
	 * read-only field. Errors are reported through handleException, and the finally block restores
	 * the default cursor even when a step fails.
	 */
	public void actionPerformed(final ActionEvent event) {
		if (isUpdating) {
			return;
		}
		try {
			showWaitCursor();
			if (event.getSource() == getButtonFirstUp()){
				upFirst();
			}
			if (event.getSource() == getButtonFirstDown()){
				downFirst();
			}
			if (event.getSource() == getButtonLastUp()){
				upLast();
			}
			if (event.getSource() == getButtonLastDown()){
				downLast();
			}
			if (event.getSource() == getButtonNbDaysUp()){
				upNbDays();
			}
			if (event.getSource() == getButtonNbDaysDown()){
				downNbDays();
			}
		} catch (final Exception e) {
			handleException(e);
		}finally {
			showDefaultCursor();
		}
	}

	/**
	 * Moves the first displayed slot one step later. From -1, meaning from the first slot, it
	 * jumps to index 1, because index 0 is what -1 already shows, and it turns an unbounded last
	 * slot into the explicit index n-1. Otherwise it advances while the first slot is below n-2.
	 * When that makes first reach last, last is pushed to first+1. Example with 10 slots, first 7
	 * and last 8: first becomes 8, 8 >= 8 and 8 < 9, so last becomes 9.
	 */
	private void upFirst() {
		final String[] slotNames = RMICache.getInstance().getSlotNames();
		final int firstSlot = getPreferences().getFirstSlot();
	
		if (firstSlot == -1) { // -1 means from the first slot
			getPreferences().setFirstSlot(1);
			getFieldFirst().setText(slotNames[1]);
			if (getPreferences().getLastSlot() == -1) { // -1 means up to the last slot
				getPreferences().setLastSlot(slotNames.length - 1);
			}
		} else if (firstSlot < (slotNames.length - 2)) {
			getPreferences().setFirstSlot(firstSlot + 1);	
			getFieldFirst().setText(slotNames[getPreferences().getFirstSlot()]);
	
			if ((getPreferences().getFirstSlot() >= getPreferences().getLastSlot())
					&& (getPreferences().getLastSlot() < (slotNames.length - 1))) {
				getPreferences().setLastSlot(getPreferences().getFirstSlot() + 1);
				getFieldLast().setText(slotNames[getPreferences().getLastSlot()]);
			}
		}
	}

	/**
	 * Steps back until index 0 and never returns to -1. Lowering the first slot cannot cross the
	 * last one, so the last slot is left alone.
	 */
	private void downFirst() {
		final String[] slotNames = RMICache.getInstance().getSlotNames();
		final int firstSlot = getPreferences().getFirstSlot();
	
		if (firstSlot > 0) {
			getPreferences().setFirstSlot(firstSlot - 1);	
			getFieldFirst().setText(slotNames[getPreferences().getFirstSlot()]);
		}
	}

	private void upLast() {
		final String[] slotNames = RMICache.getInstance().getSlotNames();
		final int lastSlot = getPreferences().getLastSlot();
		
		// A last slot of -1 already reaches the end, so it is left as is; an explicit index stops
		// at n-1.
		if ((lastSlot != -1) && (lastSlot < (slotNames.length - 1))) {	
			getPreferences().setLastSlot(lastSlot + 1);
			getFieldLast().setText(slotNames[getPreferences().getLastSlot()]);
		}
	}

	/**
	 * Moves the last displayed slot one step earlier. From -1, meaning up to the last slot, it
	 * jumps to n-2, since n-1 equals the unbounded range. Otherwise it steps down while above 1,
	 * and if first then reaches last it pulls first to last-1. Example with 10 slots, first 5 and
	 * last 6: last becomes 5, 5 >= 5, so first becomes 4.
	 */
	private void downLast() {
		final String[] slotNames = RMICache.getInstance().getSlotNames();
		final int lastSlot = getPreferences().getLastSlot();
		
		if (lastSlot == -1) { // -1 means up to the last slot
			getPreferences().setLastSlot(slotNames.length - 2);
			getFieldLast().setText(slotNames[slotNames.length - 2]);
		} else if (lastSlot > 1) {
			getPreferences().setLastSlot(lastSlot - 1);	
			getFieldLast().setText(slotNames[getPreferences().getLastSlot()]);
	
			if ((getPreferences().getFirstSlot() >= getPreferences().getLastSlot())
					&& (getPreferences().getFirstSlot() > 0)) {
				getPreferences().setFirstSlot(getPreferences().getLastSlot() - 1);	
				getFieldFirst().setText(slotNames[getPreferences().getFirstSlot()]);	
			}
		}
	}

	/**
	 * Reads the current count back from the field, which initOptions fills from getNbDaysLogs and
	 * which the user cannot edit, then writes count+1 to both the field and Preferences. No upper
	 * bound is applied.
	 */
	private void upNbDays() {
		final int parseInt = Integer.parseInt(getFieldNbDays().getText());
		getFieldNbDays().setText("" + (parseInt + 1));
		getPreferences().setNbDaysLogs(parseInt + 1);		
	}
	
	private void downNbDays() {
		final int parseInt = Integer.parseInt(getFieldNbDays().getText());
		// Zero is the floor; at 0 the button does nothing.
		if(parseInt > 0){
			getFieldNbDays().setText("" + (parseInt - 1));
			getPreferences().setNbDaysLogs(parseInt - 1);		
		}
	}
	
	/**
	 * Registers the box in both option maps under idOption. initOptions later ticks it from
	 * isDisplay(idOption), and itemStateChanged writes it back through setDisplayMode. The label
	 * argument is a resource key resolved by get.
	 */
	protected JCheckBox addCheck(final int idOption, final String label) {
		final JCheckBox check = new JCheckBox(get(label));
		check.addItemListener(this);
		checks.add(check, idOption);
		checksByAction.put(idOption, check);
		return check;
	}
	
	/**
	 * This overload puts the box in neither option map; its state comes from the argument at
	 * creation, and itemStateChanged has to recognise it by its label text.
	 */
	protected JCheckBox addCheck(final boolean isSelected, final String label) {
		final JCheckBox check = new JCheckBox(get(label));
		check.setSelected(isSelected);
		check.addItemListener(this);
		return check;
	}

	/**
	 * Returns null for an id that was not registered through addCheck(int, String). The ids 1024,
	 * 2048 and 16384 used elsewhere are registered unconditionally by getPanelDisplay.
	 */
	protected JCheckBox getCheck(final int action) {
		return (JCheckBox) checksByAction.get(action);
	}

	/**
	 * Building the tabs creates the components that later code relies on, including the display
	 * checkboxes, boxMiddleTypes and, with COSTS, the cost list panel. The first five tabs are
	 * always present, and the zoom, costs and colours tabs are added only when their module is
	 * enabled.
	 */
	private JTabbedPane getPane() {
		if (null == pane) {
			pane = new JTabbedPane();
			SubstanceLookAndFeel.setDecorationType(pane, DecorationAreaType.SECONDARY_TITLE_PANE);
			pane.add(get("PanelType"), getPanelTypes());
			pane.add(get("PanelEventsOptions"), getPanelColumns());
			pane.add(get("PanelLegend"), getPanelLegend());
			pane.add(get("PanelFont"), getPanelFontText());
			pane.add(get("PanelFontLegend"), getPanelFontLegend());
			if (ConfigManager.getInstance().hasModule(Modules.ZOOM)) {
				pane.add(get("PanelZoom"), getPanelZoom());
			}
			if (ConfigManager.getInstance().hasModule(Modules.COSTS)) {
				pane.add(get("PanelCostsWizard"), getPanelCosts());
			}
			if (ConfigManager.getInstance().hasModule(Modules.COLORS)) {
				pane.add(get("PanelColors"), getPanelColors());
			}
		}
		return pane;
	}

	private PanelLegend getPanelLegend() {
		if (null == panelLegend) {
			// The legend and colour panels receive this panel, which gives them access to its
			// public members such as getPreferences.
			panelLegend = new PanelLegend(this);
		}
		return panelLegend;
	}

	private PanelEventColor getPanelColors() {
		if (null == panelColor) {
			panelColor = new PanelEventColor(this);
		}
		return panelColor;
	}

	/**
	 * Builds a new bordered panel on each call, but the three radio buttons are shared instances
	 * grouped so that only one alignment is selected; the grid is 3 rows by 1 column with 5-pixel
	 * insets.
	 */
	private Container getPanelAlignement() {
		final JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());
		panel.setBorder(new TitledBorder(get("PanelAlignement")));

		panel.add(getRadioLeft());
		panel.add(getRadioCenter());
		panel.add(getRadioRight());

		SpringUtilities.makeCompactGrid(panel, 3, 1, 5, 5, 0, 0);

		final ButtonGroup group = new ButtonGroup();
		group.add(getRadioLeft());
		group.add(getRadioCenter());
		group.add(getRadioRight());

		return panel;
	}

	private PanelDragDrop getPanelDragDrop() {
		return panelDragDrop;
	}

	private PanelDisplayFields getPanelColumns() {
		if (null == panelColumns) {
			panelColumns = new PanelDisplayFields(preferences
					.getDisplayFields());
		}
		return panelColumns;
	}
	
	/**
	 * Builds a new panel on each call. Each add is paired with size++, so makeCompactGrid is given
	 * exactly one row per checkbox; with both the MEMBERS and WORKFLOW modules on, the size is 7,
	 * and with neither it is 5.
	 */
	private JPanel getPanelDisplay() {
		final JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());
		panel.setBorder(new TitledBorder(get("PanelFields")));

		int size = 0;

		panel.add(addCheck(256, "CheckBW")); 
		size ++;

		panel.add(addCheck(1024, "CheckIncompatibility")); 
		size ++;
		panel.add(addCheck(2048, "CheckCompatibility")); 			
		size ++;
		panel.add(addCheck(16384, "CheckSlotsGrid"));
		size ++;
		if (ConfigManager.getInstance().hasModule(Modules.MEMBERS)) {
			panel.add(addCheck(4194304, "CheckMembers"));
			size ++;
		}
		if (ConfigManager.getInstance().hasModule(Modules.WORKFLOW)){ 
			panel.add(addCheck(134217728, "CheckRequests"));
			size ++;
		}
		// The group-by-group box is not in the option maps; its initial state is read from
		// isGroupByGroup when the panel is built.
		panel.add(addCheck(getPreferences().isGroupByGroup(), "CheckGroupByGroup")); 
		size ++;

		SpringUtilities.makeCompactGrid(panel, size, 1, // rows, cols
				5, 5, // initX, initY
				0, 0); // xPad, yPad

		return panel;
	}

	/**
	 * Lays out the log day count as a row: label, read-only field, then a small column holding the
	 * up and down buttons, with glue pushing everything left.
	 */
	private JPanel getPanelLogs() {
		if (null == panelLogs) {
			panelLogs = new JPanel();
			panelLogs.setBorder(new TitledBorder(get("PanelLogs")));
			panelLogs.setLayout(new BoxLayout(panelLogs, BoxLayout.X_AXIS));
			panelLogs.add(Box.createHorizontalStrut(10));
			panelLogs.add(getLabelNbDays());
			panelLogs.add(Box.createHorizontalStrut(5));
			panelLogs.add(getFieldNbDays());
			
			final JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.add(getButtonNbDaysUp());
			panel.add(getButtonNbDaysDown());	
			panelLogs.add(panel);
			panelLogs.add(Box.createHorizontalGlue());
		}
		return panelLogs;
	}

	private JLabel getLabelNbDays(){
		return new JLabel(get("LabelLogsNbDays"));
	}
	
	/**
	 * The getMaximumSize override caps the field at its preferred size, so BoxLayout does not
	 * stretch it across the row; the field is read-only and changes only through the two buttons.
	 */
	private JTextField getFieldNbDays() {
		if (null == fieldNbDays) {
			fieldNbDays = new JTextField() {
				public Dimension getMaximumSize() {
					return super.getPreferredSize();
				}
			};
	
			fieldNbDays.setColumns(3);
			fieldNbDays.setEditable(false);
			fieldNbDays.setBackground(Color.white);
		}

		return fieldNbDays;

	}
	
	private JButton getButtonNbDaysUp() {
		if (null == buttonNbDaysUp) {
			buttonNbDaysUp = new JButton();
			setIcon(buttonNbDaysUp, "up.gif");
		}

		return buttonNbDaysUp;
	}


	private JButton getButtonNbDaysDown() {
		if (null == buttonNbDaysDown) {
			buttonNbDaysDown = new JButton();
			setIcon(buttonNbDaysDown, "down.gif");
		}

		return buttonNbDaysDown;
	}
	
	
	/**
	 * Builds two rows, one for the first slot and one for the last, each with a label, a read-only
	 * field and an up/down button pair; the result is cached, so the rows are built once.
	 */
	private JPanel getPanelLimited() {
		if (null == panelLimited) {
			panelLimited = new JPanel();
			panelLimited.setLayout(new BoxLayout(panelLimited,
					BoxLayout.Y_AXIS));
			panelLimited.setBorder(new TitledBorder(get("PanelLimited")));
			
			final JLabel labelFirst = getLabelFirst();
			final JLabel labelLast = getLabelLast();
			final Dimension dimFirst = labelFirst.getUI().getPreferredSize(labelFirst);
			final Dimension dimLast = labelLast.getUI().getPreferredSize(labelLast);
			// Both labels get the preferred size of the wider label, so the two fields start at
			// the same x position; if the first label is 60 pixels wide and the last 45, both
			// become 60.
			final Dimension maxSize = (dimFirst.width > dimLast.width) ? dimFirst : dimLast;
			
			labelFirst.setPreferredSize(maxSize);
			labelFirst.setMinimumSize(maxSize);
			labelFirst.setMaximumSize(maxSize);
			labelLast.setPreferredSize(maxSize);
			labelLast.setMinimumSize(maxSize);
			labelLast.setMaximumSize(maxSize);
			
			final JPanel panelFrom = new JPanel();
			panelFrom.setLayout(new BoxLayout(panelFrom, BoxLayout.X_AXIS));
			panelFrom.add(Box.createHorizontalStrut(10));
			panelFrom.add(labelFirst);
			panelFrom.add(Box.createHorizontalStrut(5));
			panelFrom.add(getFieldFirst());
			
			final JPanel panel1 = new JPanel();
			panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
			panel1.add(getButtonFirstUp());
			panel1.add(getButtonFirstDown());	
			panelFrom.add(panel1);
			panelFrom.add(Box.createHorizontalGlue());
			
			panelLimited.add(panelFrom);
			
			final JPanel panelTo = new JPanel();
			panelTo.setLayout(new BoxLayout(panelTo, BoxLayout.X_AXIS));
			panelTo.add(Box.createHorizontalStrut(10));
			panelTo.add(labelLast);
			panelTo.add(Box.createHorizontalStrut(5));
			panelTo.add(getFieldLast());
			
			final JPanel panel2 = new JPanel();
			panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
			panel2.add(getButtonLastUp());
			panel2.add(getButtonLastDown());	
			panelTo.add(panel2);
			panelTo.add(Box.createHorizontalGlue());

			panelLimited.add(panelTo);

			panelLimited.add(Box.createVerticalGlue());
		}
		return panelLimited;
	}

	private JLabel getLabelFirst(){
		return new JLabel(get("LabelHoursRangeFirst"));
	}

	private JLabel getLabelLast(){
		return new JLabel(get("LabelHoursRangeLast"));
	}
	
	/**
	 * Like the day-count field, capped at its preferred size and read-only; its text is set by the
	 * slot step methods, by initOptions and by the display-mode radios.
	 */
	private JTextField getFieldFirst() {
		if (null == fieldFirst) {
			fieldFirst = new JTextField() {
				public Dimension getMaximumSize() {
					return super.getPreferredSize();
				}
			};
			fieldFirst.setEditable(false);
			fieldFirst.setBackground(Color.white);
		}

		return fieldFirst;
	}

	private JTextField getFieldLast() {
		if (null == fieldLast) {
			fieldLast = new JTextField() {
				public Dimension getMaximumSize() {
					return super.getPreferredSize();
				}
			};
			
			fieldLast.setEditable(false);
			fieldLast.setBackground(Color.white);
		}

		return fieldLast;
	}
	
	private JButton getButtonFirstUp() {
		if (null == buttonFirstUp) {
			buttonFirstUp = new JButton();
			setIcon(buttonFirstUp, "up.gif");
		}

		return buttonFirstUp;
	}


	private JButton getButtonFirstDown() {
		if (null == buttonFirstDown) {
			buttonFirstDown = new JButton();
			setIcon(buttonFirstDown, "down.gif");
		}

		return buttonFirstDown;
	}

	private JButton getButtonLastUp() {
		if (null == buttonLastUp) {
			buttonLastUp = new JButton();
			setIcon(buttonLastUp, "up.gif");
		}

		return buttonLastUp;
	}

	private JButton getButtonLastDown() {
		if (null == buttonLastDown) {
			buttonLastDown = new JButton();
			setIcon(buttonLastDown, "down.gif");
		}

		return buttonLastDown;
	}

	/**
	 * Holds two option checkboxes, registered under ids 33554432 and 67108864, above the workload
	 * slider in a 3-row by 1-column grid; it is shown in place of the hours-and-logs panel in load
	 * mode.
	 */
	private JPanel getPanelWorkloadZoom() {
		if (null == panelWorkloadZoom) {
			panelWorkloadZoom = new JPanel();
			panelWorkloadZoom.setLayout(new SpringLayout());
			panelWorkloadZoom.setBorder(new TitledBorder(
					get("PanelWorkloadZoom")));
			panelWorkloadZoom.add(addCheck(33554432, "LabelWorkloadZoom"));
			panelWorkloadZoom.add(addCheck(67108864, "LabelWorkloadSlide"));
			panelWorkloadZoom.add(getWorkloadSlide());
			SpringUtilities.makeCompactGrid(panelWorkloadZoom, 3, 1, 5,
					5, 0, 0);
		}
		return panelWorkloadZoom;
	}

	/**
	 * A 0 to 100 slider that starts at the stored average and snaps to whole values because the
	 * tick spacing is 1. Labels are drawn only at the two ends, and the tooltip shows the value
	 * with a percent sign and is refreshed by setWorkloadSlide.
	 */
	private JSlider getWorkloadSlide() {
		if (null == workloadSlide) {
			final int average = getPreferences().getAverage();
			workloadSlide = new MySlider(JSlider.HORIZONTAL, 0, 100,
					average);
			workloadSlide.setMajorTickSpacing(1);
			workloadSlide.setPaintTrack(true);
			workloadSlide.setPaintLabels(true);

			workloadSlide.putClientProperty("JSlider.isFilled",
					Boolean.TRUE);
			workloadSlide.setSnapToTicks(true);
			workloadSlide.setToolTipText(average + "%");

			final Hashtable hashtable = new Hashtable();
			hashtable.put(new Integer(0), new JLabel("  0%"));
			hashtable.put(new Integer(100), new JLabel(" 100%"));

			workloadSlide.setLabelTable(hashtable);
		}
		return workloadSlide;
	}

	private PanelFont getPanelFontText() {
		if (null == panelFontText) {
			panelFontText = new PanelFont();
		}

		return panelFontText;
	}

	private PanelFont getPanelFontLegend() {
		if (null == panelFontLegend) {
			panelFontLegend = new PanelFont();
		}

		return panelFontLegend;
	}

	/**
	 * Same pattern as the alignment panel: a new bordered panel per call holding the three shared
	 * orientation radios in one group.
	 */
	private JPanel getPanelOrientation() {
		final JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());
		panel.setBorder(new TitledBorder(get("PanelOrientation")));

		panel.add(getRadioHorizontal());
		panel.add(getRadioVertical());
		panel.add(getRadioAuto());

		SpringUtilities.makeCompactGrid(panel, 3, 1, 5, 5, 0, 0);

		final ButtonGroup buttonGroup3 = new ButtonGroup();
		buttonGroup3.add(getRadioHorizontal());
		buttonGroup3.add(getRadioVertical());
		buttonGroup3.add(getRadioAuto());

		return panel;
	}
	
	/**
	 * Stacks the slot range panel above the log panel with a 5-pixel gap; cached, because
	 * swapMiddleTypesPanel removes and re-adds this exact instance.
	 */
	private JPanel getPanelHoursAndLogs(){
		if (null == panelHoursAndLogs){
			panelHoursAndLogs = new JPanel();
			panelHoursAndLogs.setLayout(new BoxLayout(panelHoursAndLogs, BoxLayout.Y_AXIS));
			panelHoursAndLogs.add(getPanelLimited());
			panelHoursAndLogs.add(Box.createVerticalStrut(5));
			panelHoursAndLogs.add(getPanelLogs());
		}
		return panelHoursAndLogs;
	}
	
	/**
	 * Lays out the display-mode radios in a row, with the occupation and load radios shown only
	 * when their modules are enabled; below it go the middle grid and the orientation and
	 * alignment panels. With WORKLOAD_ZOOM, boxMiddleTypes first holds both the hours-and-logs
	 * panel and the workload panel, and initOptions then swaps one of them out.
	 */
	private JPanel getPanelTypes() {
		final Box horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(getRadioTimetable());
		if (ConfigManager.getInstance().hasModule(Modules.OCCUPATION_MODE)) { 
			horizontalBox.add(Box.createHorizontalStrut(15));
			horizontalBox.add(getRadioOccupation());
		}
		
		if (ConfigManager.getInstance().hasModule(Modules.LOAD_MODE)) { 
			horizontalBox.add(Box.createHorizontalStrut(15));
			horizontalBox.add(getRadioLoad());
		} 
		
		horizontalBox.add(Box.createHorizontalStrut(15));
		horizontalBox.add(getRadioTable());

		boxMiddleTypes = new JPanel();
		boxMiddleTypes.setLayout(new GridLayout(1,2,10,10));
		boxMiddleTypes.add(getPanelDisplay());
		boxMiddleTypes.add(getPanelHoursAndLogs());
		if (ConfigManager.getInstance().hasModule(Modules.WORKLOAD_ZOOM)) {
			boxMiddleTypes.add(getPanelWorkloadZoom());
		}

		final JPanel panelOrientsAndAlignement = new JPanel();
		panelOrientsAndAlignement.setLayout(new GridLayout(1,2,10,10));
		panelOrientsAndAlignement.add(getPanelOrientation());
		panelOrientsAndAlignement.add(getPanelAlignement());
		
		final JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);

		panel.setBorder(GuiUtil.getNewBorder());
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(horizontalBox);
		panel.add(Box.createVerticalStrut(5));
		panel.add(boxMiddleTypes);
		panel.add(Box.createVerticalStrut(5));
		panel.add(panelOrientsAndAlignement);
		
		// The load and occupation radios join the group even when their modules keep them off
		// screen, so selecting one from stored preferences still clears the others.
		final ButtonGroup buttonGroup4 = new ButtonGroup();
		buttonGroup4.add(getRadioTimetable());
		buttonGroup4.add(getRadioLoad());
		buttonGroup4.add(getRadioOccupation());
		buttonGroup4.add(getRadioTable());

		return panel;
	}
	
	public Preferences getPreferences(){
		return preferences;
	}

	private JRadioButton getRadioAuto() {
		if (null == radioAuto) {
			radioAuto = new JRadioButton();
			setLabel(radioAuto, "Auto");
		}

		return radioAuto;
	}

	private JRadioButton getRadioCenter() {
		if (null == radioCenter) {
			radioCenter = new JRadioButton();
			setLabel(radioCenter, "Center");
		}

		return radioCenter;
	}

	private JRadioButton getRadioHorizontal() {
		if (null == radioHorizontal) {
			radioHorizontal = new JRadioButton();
			setLabel(radioHorizontal, "Horizontal");
		}

		return radioHorizontal;
	}

	private JRadioButton getRadioLeft() {
		if (null == radioLeft) {
			radioLeft = new JRadioButton();
			setLabel(radioLeft, "Left");
		}

		return radioLeft;
	}

	/**
	 * The four mode radios show an icon that switches to a second image when selected, with the
	 * text centred under it.
	 */
	private JRadioButton getRadioLoad() {
		if (null == radioLoad) {
			radioLoad = new JRadioButton();
			radioLoad.setIcon(ImageUtil.loadIcon("res/load.gif"));
			radioLoad.setSelectedIcon(ImageUtil
					.loadIcon("res/loadS.gif"));
			setLabel(radioLoad, "DisplayLoad");
			radioLoad.setHorizontalTextPosition(SwingConstants.CENTER);
			radioLoad.setVerticalTextPosition(SwingConstants.BOTTOM);
			radioLoad.setFocusPainted(false);
			radioLoad.setAlignmentX(JButton.CENTER_ALIGNMENT);
		}

		return radioLoad;
	}

	private JRadioButton getRadioOccupation() {
		if (null == radioOccupation) {
			radioOccupation = new JRadioButton();
			radioOccupation.setIcon(ImageUtil
					.loadIcon("res/occupation.gif"));
			radioOccupation.setSelectedIcon(ImageUtil
					.loadIcon("res/occupationS.gif"));
			setLabel(radioOccupation, "Occupation");
			radioOccupation.setHorizontalTextPosition(SwingConstants.CENTER);
			radioOccupation.setVerticalTextPosition(SwingConstants.BOTTOM);
			radioOccupation.setFocusPainted(false);
			radioOccupation.setAlignmentX(JButton.CENTER_ALIGNMENT);
		}

		return radioOccupation;
	}

	private JRadioButton getRadioRight() {
		if (null == radioRight) {
			radioRight = new JRadioButton();
			setLabel(radioRight, "Right");
		}

		return radioRight;
	}

	private JRadioButton getRadioTimetable() {
		if (null == radioTimetable) {
			radioTimetable = new JRadioButton();
			radioTimetable.setIcon(ImageUtil
					.loadIcon("res/timetable.gif"));
			radioTimetable.setSelectedIcon(ImageUtil
					.loadIcon("res/timetableS.gif"));
			setLabel(radioTimetable, "Timetable");
			radioTimetable.setHorizontalTextPosition(SwingConstants.CENTER);
			radioTimetable.setVerticalTextPosition(SwingConstants.BOTTOM);
			radioTimetable.setFocusPainted(false);
			radioTimetable.setAlignmentX(JButton.CENTER_ALIGNMENT);
		}

		return radioTimetable;
	}

	private JRadioButton getRadioTable() {
		if (null == radioTable) {
			radioTable = new JRadioButton();
			radioTable.setIcon(ImageUtil.loadIcon("res/timetablearray.gif"));
			radioTable.setSelectedIcon(ImageUtil.loadIcon("res/timetablearrayS.gif"));
			setLabel(radioTable, "Table");
			radioTable.setHorizontalTextPosition(SwingConstants.CENTER);
			radioTable.setVerticalTextPosition(SwingConstants.BOTTOM);
			radioTable.setFocusPainted(false);
			radioTable.setAlignmentX(JButton.CENTER_ALIGNMENT);
		}

		return radioTable;
	}

	
	
	private JRadioButton getRadioVertical() {
		if (null == radioVertical) {
			radioVertical = new JRadioButton();
			setLabel(radioVertical, "Vertical");
		}

		return radioVertical;
	}

	/**
	 * The order matters: getPane builds every widget, initOptions copies Preferences into them
	 * before makeConnections attaches the radio, slider, font and button listeners, and the
	 * preferred size is taken from the tabs once they are filled. Any failure goes to
	 * handleException, leaving a partly built panel.
	 */
	private void initialize() {
		try {
			LOG.debug("Loading the display wizard...");
			setLayout(new BorderLayout());
			add(getPane(), BorderLayout.CENTER);
			initOptions();
			makeConnections();
			setPreferredSize(getPane().getPreferredSize());
			LOG.debug("Completed.");
		} catch (final Exception e) {
			handleException(e);
		}
	}
	
	/**
	 * Initialise la gestion des Panel selon les paramètres sauvegardés
	 *
	 */
	public void initOptions() {
		// Checkboxes made by addCheck already listen to this panel, so the flag must be raised
		// before the setSelected calls below to keep them from being handled as user edits.
		isUpdating = true;
		final Preferences preferences = getPreferences();

		Entry e;
		// Ticks each registered option box from the matching display flag in Preferences.
		for (Iterator i = checksByAction.entries(); i.hasNext();) {
			e = (Entry) i.next();
			((JCheckBox) e.getValue()).setSelected(preferences.isDisplay(e
					.getKey()));
		}

		final boolean showLoad = preferences.showLoad();

		getRadioLoad().setSelected(showLoad);

		// In load mode these three options are disabled, matching what the load radio does in
		// itemStateChanged.
		getCheck(1024).setEnabled(!showLoad);
		getCheck(2048).setEnabled(!showLoad);
		getCheck(16384).setEnabled(!showLoad);

		getFieldNbDays().setEditable(false);		
		final String[] slotNames = RMICache.getInstance().getSlotNames();
		// display mode 128: occupation
		if (!getPreferences().isDisplay(128)
				&& (getPreferences().getFirstSlot() != -1)) {

			// The stored range is shown only outside occupation mode and only when the first slot
			// is not -1; otherwise the fields show the full range from slotNames[0] to
			// slotNames[n-1]. upFirst sets an explicit last slot whenever it leaves -1, so both
			// indexes are expected to be valid here.
			getFieldFirst().setText(slotNames[getPreferences().getFirstSlot()]);
			getFieldLast().setText(slotNames[getPreferences().getLastSlot()]);

		} else {
			getFieldFirst().setText(slotNames[0]);
			getFieldLast().setText(slotNames[slotNames.length - 1]);
		}
		getFieldNbDays().setText(""+getPreferences().getNbDaysLogs());


		// Load mode shows the workload zoom panel and the other modes show the hours-and-logs
		// panel; without the WORKLOAD_ZOOM module only the hours-and-logs panel was ever added.
		if (ConfigManager.getInstance().hasModule(Modules.WORKLOAD_ZOOM)) { //gestion de workloadZoom
			if (showLoad) { // Si load
				swapMiddleTypesPanel(getPanelWorkloadZoom());	
			} else { // sinon
				swapMiddleTypesPanel(getPanelHoursAndLogs());		
			}
		}

		// display modes 128: occupation, 268435456: table
		if (showLoad) {
			// Checked in this order, load takes precedence over the occupation flag, which takes
			// precedence over the table flag, and timetable is the fallback; if showLoad is true
			// and flag 128 is also set, load is selected.
			getRadioLoad().setSelected(true);
		} else if (preferences.isDisplay(128)) {
			getRadioOccupation().setSelected(true);
		} else if (preferences.isDisplay(268435456)) {
			getRadioTable().setSelected(true);
		} else {
			getRadioTimetable().setSelected(true);
		}

		// The colours panel is created here even when the COLORS tab is not shown, because the
		// getter is lazy.
		getPanelColors().updateValues();

		getPanelFontText().setFontColor(preferences.getFontTextColor());
		getPanelFontText().setFont(preferences.getFontText());
		
		getPanelFontLegend().setFontColor(preferences.getFontLegendColor());
		getPanelFontLegend().setFont(preferences.getFontLegend());

		
		// 0 selects horizontal and 1 vertical, and any other value selects auto, which
		// itemStateChanged stores as 2.
		switch (preferences.getOrientation()) {
		case 0:
			getRadioHorizontal().setSelected(true);
			break;
		case 1:
			getRadioVertical().setSelected(true);
			break;

		default:
			getRadioAuto().setSelected(true);
		}

		// 0 selects left and 2 right, and any other value, including the 1 that itemStateChanged
		// writes for center, selects center.
		switch (preferences.getAlignement()) {
			case 0:
				getRadioLeft().setSelected(true);
				break;
			case 2:
				getRadioRight().setSelected(true);
				break;
			default:
				getRadioCenter().setSelected(true);
				break;
		}

		getSliderZoom().setValue(preferences.getZoom());

		// Rebuilt while isUpdating is still true, so ticking the saved cost boxes and view boxes
		// does not write them back to Preferences.
		updateTableCosts();

		isUpdating = false;
	}

	public void itemStateChanged(final ItemEvent e) {
		if (isUpdating) {
			return;
		}
		try {
			// Raised for the whole handler, so the enable, text and selection changes made below
			// do not re-enter it.
			isUpdating = true;
			showWaitCursor();
			final Object source = e.getSource();
			if (source instanceof JCheckBox) {
				// The four cost view boxes pass view 1 for detailed and 2 for cumulative, together
				// with the new state; the column/row views refresh the entity, while the cell
				// views only repaint.
				if (getCheckColsRowsDetailed() == source) {
					setCostColsRowsView(1,
							getCheckColsRowsDetailed().isSelected());
				} else if (getCheckColsRowsCumulative() == source) {
					setCostColsRowsView(2,
							getCheckColsRowsCumulative().isSelected());
				} else if (getCheckCellsDetailed() == source) {
					setCostCellsView(1,
							getCheckCellsDetailed().isSelected());
				} else if (getCheckCellsCumulative() == source) {
					setCostCellsView(2,
							getCheckCellsCumulative().isSelected());
				}else if (checkWeightMoving != null && checkWeightMoving == source){
					setMovingSiteWeightView(checkWeightMoving.isSelected());
				}else if (costChecksById.containsValue(source)) {
					final IntArray newcosts = new IntArray();
					for (final Iterator iterator = costChecksById.entries(); iterator.hasNext();) {
						final Entry entry = (Entry) iterator.next();
						final JCheckBox checkBox = (JCheckBox) entry.getValue();
						if (checkBox.isSelected()) {
							newcosts.add(entry.getKey());
						}
					}
					getPreferences().setCostsIds(newcosts.getValues());
					refreshEt();
				} else if  (((JCheckBox) source).getText().equals(get("CheckGroupByGroup"))) {
					getPreferences().setGroupByGroup(((JCheckBox) source).isSelected());
				} else if  (((JCheckBox) source).getText().equals(get("CheckGroupByGroup"))) {
					getPreferences().setGroupByGroup(((JCheckBox) source).isSelected());
				} else {
					// Any other box is looked up in checks; only a positive option id is written,
					// and refreshEt runs in either case.
					final int option = checks.get(source);
					if (option > 0) {
						getPreferences().setDisplayMode(option,
								((JCheckBox) source).isSelected());
					}
					refreshEt();
				}
			} else if (source instanceof JRadioButton) {
				// Orientation radios store 0, 1 or 2, and alignment radios store 0, 1 or 2 for
				// left, center and right; both only repaint.
				if (getRadioHorizontal() == source) {
					setOrientation(0);
				} else if (getRadioVertical() == source) {
					setOrientation(1);
				} else if (getRadioAuto() == source) {
					setOrientation(2);
				} else if (getRadioLeft() == source) {
					setAlignement(0);
				} else if (getRadioCenter() == source) {
					setAlignement(1);
				} else if (getRadioRight() == source) {
					setAlignement(2);
				} else {
					// display modes 128: occupation, 8388608: timetable, 268435456: table
					if (getRadioTimetable() == source) {
						// Each mode radio sets all three mode flags and showLoad, so exactly one
						// mode is on afterwards. Timetable keeps drag-and-drop, the three options
						// and the slot range controls enabled. Occupation keeps drag-and-drop and
						// the options but locks the range; load locks all three and shows the
						// workload panel; table disables drag-and-drop, the options and the range.
						getPreferences().setDisplayMode(128, false);
						getPreferences().setDisplayMode(8388608,
								true);
						getPreferences().setDisplayMode(268435456,
								(false));
						getPreferences().setShowLoad(false);
						if (null != getPanelDragDrop()) {
							// The drag-and-drop panel reloads its own options before being enabled
							// or disabled for the new mode.
							getPanelDragDrop().initOptions();
							getPanelDragDrop().setEnable(true);
						}
						getCheck(1024).setEnabled(true);
						getCheck(2048).setEnabled(true);
						getCheck(16384).setEnabled(true);

						if (ConfigManager.getInstance().hasModule(Modules.WORKLOAD_ZOOM)) {
							swapMiddleTypesPanel(getPanelLimited());
						}
						getFieldFirst().setEnabled(true);
						getFieldLast().setEnabled(true);
						getButtonFirstDown().setEnabled(true);
						getButtonFirstUp().setEnabled(true);
						getButtonLastDown().setEnabled(true);
						getButtonLastUp().setEnabled(true);

						final String[] string = RMICache.getInstance()
								.getSlotNames();
						// Returning to timetable restores the saved range text, or the full range
						// when the first slot is -1.
						if (getPreferences().getFirstSlot() != -1) {
							getFieldFirst().setText(string[getPreferences().getFirstSlot()]);
							getFieldLast().setText(string[getPreferences().getLastSlot()]);
						} else {
							getFieldFirst().setText(string[0]);
							getFieldLast().setText(string[string.length - 1]);
						}
					} else if (getRadioOccupation() == source) {
						getPreferences()
								.setDisplayMode(128, true);
						getPreferences().setDisplayMode(8388608, false);
						getPreferences().setDisplayMode(268435456, false);
						getPreferences().setShowLoad(false);
						if (null != getPanelDragDrop()) {
							getPanelDragDrop().initOptions();
							getPanelDragDrop().setEnable(true);
						}
						getCheck(1024).setEnabled(true);
						getCheck(2048).setEnabled(true);
						getCheck(16384).setEnabled(true);
						
						if (ConfigManager.getInstance().hasModule(Modules.WORKLOAD_ZOOM)) {
							swapMiddleTypesPanel(getPanelLimited());
						}
						getFieldFirst().setEnabled(false);
						getFieldLast().setEnabled(false);
						getButtonFirstDown().setEnabled(false);
						getButtonFirstUp().setEnabled(false);
						getButtonLastDown().setEnabled(false);
						getButtonLastUp().setEnabled(false);

						final String[] string = RMICache.getInstance()
								.getSlotNames();
						// Only the field text shows the full range; the stored first and last
						// slots are kept, so switching back to timetable shows them again.
						getFieldFirst().setText(string[0]);
						getFieldLast().setText(string[string.length - 1]);
					} else if (getRadioLoad() == source) {
						getPreferences().setDisplayMode(128, false);
						getPreferences().setDisplayMode(8388608, false);
						getPreferences().setDisplayMode(268435456, false);
						getPreferences().setShowLoad(true);
						if (null != getPanelDragDrop()) {
							getPanelDragDrop().initOptions();
							getPanelDragDrop().setEnable(false);
						}
						getCheck(1024).setEnabled(false);
						getCheck(2048).setEnabled(false);
						getCheck(16384).setEnabled(false);

						if (ConfigManager.getInstance().hasModule(Modules.WORKLOAD_ZOOM)) {
							swapMiddleTypesPanel(getPanelWorkloadZoom());
						}
						
						getFieldFirst().setEnabled(false);
						getFieldLast().setEnabled(false);
						getButtonFirstDown().setEnabled(false);
						getButtonFirstUp().setEnabled(false);
						getButtonLastDown().setEnabled(false);
						getButtonLastUp().setEnabled(false);

						final String[] string = RMICache.getInstance()
								.getSlotNames();
						getFieldFirst().setText(string[0]);
						getFieldLast().setText(string[string.length - 1]);
					} else if (getRadioTable() == source) {
						getPreferences().setDisplayMode(128, false);
						getPreferences().setDisplayMode(8388608,	false);
						getPreferences().setDisplayMode(268435456,	true);
						getPreferences().setShowLoad(false);
						if (null != getPanelDragDrop()) {
							getPanelDragDrop().initOptions();
							getPanelDragDrop().setEnable(false);
						}
						getCheck(1024).setEnabled(false);
						getCheck(2048).setEnabled(false);
						getCheck(16384).setEnabled(false);

						if (ConfigManager.getInstance().hasModule(Modules.WORKLOAD_ZOOM)) {
							swapMiddleTypesPanel(getPanelLimited());
						}

						getFieldFirst().setEnabled(false);
						getFieldLast().setEnabled(false);
						getButtonFirstDown().setEnabled(false);
						getButtonFirstUp().setEnabled(false);
						getButtonLastDown().setEnabled(false);
						getButtonLastUp().setEnabled(false);

						final String[] string = RMICache.getInstance().getSlotNames();
						getFieldFirst().setText(string[0]);
						getFieldLast().setText(string[string.length - 1]);
					}

					// Every mode change ends with refreshEt, since the mode alters what is
					// displayed rather than just how it is drawn.
					refreshEt();
				}
			}
		} catch (final Throwable e1) {
			// Throwable is caught so that the finally block resets isUpdating and the cursor even
			// after an Error.
			handleException(e1);
		} finally {
			isUpdating = false;
			showDefaultCursor();
		}
	}

	/**
	 * Attaches the listeners not set at creation time: mode, orientation and alignment radios,
	 * both font panels, the zoom slider and, with WORKLOAD_ZOOM, the workload slider, the four
	 * cost view boxes and the six arrow buttons. Option boxes from addCheck and the cost boxes
	 * already listen.
	 */
	private void makeConnections() {
		getRadioTimetable().addItemListener(this);
		getRadioLoad().addItemListener(this);
		getRadioOccupation().addItemListener(this);
		getRadioTable().addItemListener(this); 
		getRadioVertical().addItemListener(this);
		getRadioHorizontal().addItemListener(this);
		getRadioAuto().addItemListener(this);
		getRadioLeft().addItemListener(this);
		getRadioCenter().addItemListener(this);
		getRadioRight().addItemListener(this);

		getPanelFontText().addPropertyChangeListener(this);
		getPanelFontLegend().addPropertyChangeListener(this);

		// Each slider gets both a change listener and a mouse listener, so a drag can be applied
		// once, on release.
		getSliderZoom().addChangeListener(this);
		getSliderZoom().addMouseListener(this);
		
		if (ConfigManager.getInstance().hasModule(Modules.WORKLOAD_ZOOM)) {
			getWorkloadSlide().addChangeListener(this);
			getWorkloadSlide().addMouseListener(this);
		}
		
		getCheckCellsDetailed().addItemListener(this);
		getCheckCellsCumulative().addItemListener(this);
		getCheckColsRowsDetailed().addItemListener(this);
		getCheckColsRowsCumulative().addItemListener(this);
		
		getButtonFirstDown().addActionListener(this);
		getButtonFirstUp().addActionListener(this);
		getButtonLastDown().addActionListener(this);
		getButtonLastUp().addActionListener(this);
		getButtonNbDaysDown().addActionListener(this);
		getButtonNbDaysUp().addActionListener(this);
	}

	/**
	 * Only FONT_CHANGED events are handled. Whichever font panel fired, both fonts and both
	 * colours are copied into Preferences, and then the entity is refreshed.
	 */
	public void propertyChange(final PropertyChangeEvent e) {
		if ("FONT_CHANGED" != e.getPropertyName()) {
			return;
		}
		try {
			getPreferences().setFontText(getPanelFontText().getCurrentFont());
			getPreferences().setFontTextColor(getPanelFontText().getCurrentColor());
			
			getPreferences().setFontLegend(getPanelFontLegend().getCurrentFont());
			getPreferences().setFontLegendColor(getPanelFontLegend().getCurrentColor());
			
			refreshEt();
		} catch (final Exception e1) {
			handleException(e1);
		}
	}

	/**
	 * Re-runs entitySelected on the PanelEt so the view is rebuilt with the new settings; errors
	 * are reported through handleException instead of reaching the caller. Without a PanelEt it
	 * does nothing.
	 */
	private void refreshEt() {
		try {
			if (null != panelEt) {
				panelEt.entitySelected();
			}
		} catch (final Throwable e) {
			handleException(e);
		}
	}

	/**
	 * A lighter update than refreshEt, used for settings that change only how the current content
	 * is drawn: alignment, orientation, workload average, cell cost views and the moving cost.
	 */
	private void repaintEt() {
		if (null != panelEt) {
			panelEt.repaintEt();
		}
	}

	public void setDisplayFields(final Field[] displayFields) {
	}

	/**
	 * Stores the field list in Preferences without a refresh.
	 */
	public void setDisplayFields(final ArrayList fields) {
		getPreferences().setDisplayFields(fields);
	}

	private void setAlignement(final int alignement) {
		getPreferences().setAlignement(alignement);
		repaintEt();
	}

	private void setOrientation(final int hauto) {
		getPreferences().setOrientation(hauto);
	
		repaintEt();
	}

	private void setZoom() {
		getPreferences().setZoom(getSliderZoom().getValue());
		refreshEt();
	}

	/**
	 * Stores the slider value as the average and shows it in the tooltip, so a value of 40 gives
	 * the tooltip 40%.
	 */
	private void setWorkloadSlide() {
		getPreferences().setAverage(getWorkloadSlide().getValue());
		getWorkloadSlide().setToolTipText(getWorkloadSlide().getValue() + "%");
		repaintEt();
	}
	
	private void setMovingSiteWeightView(final boolean value) {
		getPreferences().setMovingCost(value);
		repaintEt();		
	}
	
	private void setCostCellsView(final int view, final boolean onOff) {
		getPreferences().setCostsCellsView(view, onOff);
		repaintEt();
	}
	
	private void setCostColsRowsView(final int view, final boolean onOff) {
		getPreferences().setCostsColsRowsView(view, onOff);
		refreshEt();
	}
	
	/**
	 * Creates a new borderless button each call that serves as an icon beside the zoom slider; no
	 * listener is attached.
	 */
	private JButton getIconGroups() {
		final JButton labelGroup = new JButton();
		labelGroup.setBorderPainted(false);
		labelGroup.setIcon(ImageUtil.loadIcon("res/group.gif"));
		return labelGroup;
	}

	private JButton getIconEvents() {
		final JButton labelEvent = new JButton();
		labelEvent.setBorderPainted(false);
		labelEvent.setIcon(ImageUtil.loadIcon("res/leaf.gif"));
		return labelEvent;
	}

	/**
	 * Places a wrapped explanatory text across the top, with the events label and icon and the
	 * groups label and icon on either side of the vertical zoom slider, laid out by TableLayout
	 * using the size arrays and the cell strings below.
	 */
	private Container getPanelZoom() {

		final JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL); 
		final double[][] sizes = new double[][] {
				{ 12, -1, -2, 12, 50, 12, 32, -1, 12 },
				{ 12, -2, 11, 8, 24, -1, 25, 7, 12 } };
		panel.setLayout(new TableLayout(sizes));

		panel.add(getTextTop(), "1, 1, 7, 1");
		panel.add(new JLabel(get("LabelZoomEvents") + get("LabelFieldSep")), "2, 3, 2, 4");
		panel.add(new JLabel(get("LabelZoomGroups") + get("LabelFieldSep")), "2, 6, 2, 7");
		panel.add(getIconEvents(), "6, 3, 6, 4");
		panel.add(getIconGroups(), "6, 6, 6, 7");
		panel.add(getSliderZoom(), "4, 4, 4, 6");

		return panel;
	}

	/**
	 * A vertical slider from 0 to the maximum zoom stored in Preferences, starting at the stored
	 * zoom, with one label per whole value. Values under 10 get two leading spaces and larger ones
	 * one, so "  5" and " 12" take about the same width.
	 */
	private JSlider getSliderZoom() {
		if (null == sliderZoom) {
			final int maxZoom = getPreferences().getMaxZoom();
			sliderZoom = new MySlider(JSlider.VERTICAL, 0, maxZoom, getPreferences().getZoom());
			sliderZoom.setMajorTickSpacing(1);
			sliderZoom.setPaintTicks(true);
			sliderZoom.setPaintLabels(true);

			sliderZoom.putClientProperty("JSlider.isFilled", Boolean.TRUE);
			sliderZoom.setSnapToTicks(true);

			final Hashtable hashtable = new Hashtable();
			for (int i = 0; i <= maxZoom; i++) {
				if (i < 10) {
					hashtable.put(new Integer(i), new JLabel("  " + i));
				} else {
					hashtable.put(new Integer(i), new JLabel(" " + i));
				}
			}

			sliderZoom.setLabelTable(hashtable);
		}

		return sliderZoom;
	}

	private JTextArea getTextTop() {
		if (null == textTop) {
			textTop = new JTextArea(get("DisplayOptionsZoomText"));
			textTop.setRows(2);
			textTop.setBackground(this.getBackground());
			textTop.setEditable(false);
			textTop.setLineWrap(true);
			textTop.setWrapStyleWord(true);
		}

		return textTop;
	}

	public boolean isMouseZoomDown() {
		return isMouseZoomDown;
	}

	public void setMouseZoomDown(final boolean isMouseDown) {
		this.isMouseZoomDown = isMouseDown;
	}

	public boolean isMouseWorkloadSlideDown() {
		return isMouseWorkloadSlideDown;
	}

	public void setMouseWorkloadSlideDown(final boolean isMouseWorkloadSlide) {
		this.isMouseWorkloadSlideDown = isMouseWorkloadSlide;
	}
	
	public void stateChanged(final ChangeEvent e) {
		final Object source = e.getSource();
		// Changes made while the mouse holds the zoom slider are skipped here and applied once by
		// mouseReleased; changes made without the mouse, such as from the keyboard, are applied at
		// once.
		if (getSliderZoom() == source) { // ZoomSlider
			if (!isMouseZoomDown()) {
				setZoom();
			}
		} else if(getWorkloadSlide() == source){
			if (!isMouseZoomDown()) {
				setWorkloadSlide();
			}			
		}
	}

	/**
	 * Marks a slider as being dragged so that stateChanged defers writing its value.
	 */
	public void mousePressed(final MouseEvent e) {
		final Object source = e.getSource();
		if (getSliderZoom() == source) {
			setMouseZoomDown(true);
		} else if(getWorkloadSlide() == source){
			setMouseWorkloadSlideDown(true);
		}
	}

	/**
	 * Writes the final value first and then clears the flag, so a drag results in a single
	 * Preferences write and a single refresh or repaint.
	 */
	public void mouseReleased(final MouseEvent e) {
		final Object source = e.getSource();
		if (getSliderZoom() == source) {
			setZoom();
			setMouseZoomDown(false);
		} else if(getWorkloadSlide() == source){
			setWorkloadSlide();
			setMouseWorkloadSlideDown(false);
		}
	}

	public void mouseClicked(final MouseEvent e) {
	}

	public void mouseEntered(final MouseEvent e) {
	}

	public void mouseExited(final MouseEvent e) {
	}

    /**
     * Rebuilds the cost checkboxes from the proxy's cost list and ticks them from the stored cost
     * ids, then sets the four view boxes from the stored view bits. If the proxy call fails, the
     * error is logged and the list is treated as empty, so no cost boxes are built.
     */
    private void updateTableCosts() {
    	
		InfoCost[] infocosts;
		try {
			infocosts = getProxy().getCosts();
		} catch (final Throwable t) {
			LOG.error(t);
			infocosts = new InfoCost[0];
		}
	
		// The map is cleared even when there is no cost panel, so ids from an earlier build cannot
		// match.
		costChecksById.clear();
		if (null != getPanelCostsChecks()) {
			getPanelCostsChecks().removeAll();
			
			// With the SITES module, a moving-cost box is put first and ticked from isMovingCost.
			if (ConfigManager.getInstance().hasModule(Modules.SITES)){
				final String label = get("LabelMovingCost");
				checkWeightMoving =	new JCheckBox(label);
				checkWeightMoving.addItemListener(this);
				getPanelCostsChecks().add(checkWeightMoving);
				checkWeightMoving.setSelected(preferences.isMovingCost());
			}
			for (int i = 0; i < infocosts.length; i++) {
				final String t = infocosts[i].getName();
				final JCheckBox checkBox = new JCheckBox(t);
				checkBox.addItemListener(this);
				costChecksById.put(infocosts[i].getId(), checkBox);
				getPanelCostsChecks().add(checkBox);
			}
		}
		// Stored ids with no matching box, such as costs the proxy no longer returns, are skipped.
		final int[] costsIds = getPreferences().getCostsIds();
		for (int i = 0; i < costsIds.length; i++) {
			final int id = costsIds[i];
			final JCheckBox b = (JCheckBox) costChecksById.get(id);
			if (null != b) {
				b.setSelected(true);
			}
		}
		
		// view flags: 1 = detailed, 2 = cumulative
		final int cellsView = getPreferences().getCostsCellsView();
		// Both boxes are cleared first so that a view turned off in Preferences shows unchecked,
		// then bit 1 ticks detailed and bit 2 ticks cumulative; a cellsView of 3 ticks both, and 2
		// ticks cumulative only.
		getCheckCellsDetailed().setSelected(false);
		getCheckCellsCumulative().setSelected(false);
		if (1 == (1 & cellsView)) {
			getCheckCellsDetailed().setSelected(true);
		}
		if (2 == (2 & cellsView)) {
			getCheckCellsCumulative().setSelected(true);
		}
		
		// The column/row view uses the same two bits as the cell view.
		final int colsRowsView = getPreferences().getCostsColsRowsView();
		getCheckColsRowsDetailed().setSelected(false);
		getCheckColsRowsCumulative().setSelected(false);
		if (1 == (1 & colsRowsView)) {
			getCheckColsRowsDetailed().setSelected(true);
		}
		if (2 == (2 & colsRowsView)) {
			getCheckColsRowsCumulative().setSelected(true);
		}
	}

	/**
	 * Places the cell-view group and the column/row-view group side by side with a 10-pixel strut
	 * between them; a new panel is built on each call.
	 */
	private JPanel getPanelCostsOptions() {
		final JPanel panel = new JPanel();
		new BoxLayout(panel, BoxLayout.X_AXIS);
		panel.add(getPanelCostOptionsCells());
		panel.add(Box.createHorizontalStrut(10));
		panel.add(getPanelCostOptionsCols());
		return panel;
	}

	/**
	 * Creates a cost view checkbox with a fixed 120 by 15 preferred size and a label resolved from
	 * the given key.
	 */
	private static JCheckBox createCheckButton(final String label) {
		final JCheckBox button = new JCheckBox();
		button.setPreferredSize(new Dimension(120, 15));
		setLabel(button, label);
		return button;
	}
	
	private JCheckBox getCheckCellsDetailed() {
		if (null == checkCellsDetailed) {
			checkCellsDetailed = createCheckButton("check.cellsCostsDetailed");
		}
		return checkCellsDetailed;
	}

	private JCheckBox getCheckCellsCumulative() {
		if (null == checkCellsCumulative) {
			checkCellsCumulative = createCheckButton("check.cellsCostsCumulative");
		}
		return checkCellsCumulative;
	}

	private JCheckBox getCheckColsRowsDetailed() {
		if (null == checkColsRowsDetailed) {
			checkColsRowsDetailed = createCheckButton("check.colsRowsCostsDetailed");
		}
		return checkColsRowsDetailed;
	}

	private JCheckBox getCheckColsRowsCumulative() {
		if (null == checkColsRowsCumulative) {
			checkColsRowsCumulative = createCheckButton("check.colsRowsCostsCumulative");
		}
		return checkColsRowsCumulative;
	}
	
	/**
	 * Stacks the detailed and cumulative cell-view boxes with a 5-pixel gap under a titled border;
	 * the column/row group below follows the same layout.
	 */
	private JPanel getPanelCostOptionsCells() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getCheckCellsDetailed());
		panel.add(Box.createVerticalStrut(5));
		panel.add(getCheckCellsCumulative());
		panel.add(Box.createVerticalGlue());
		panel.setBorder(GuiUtil.getNewBorder(get("PanelCostCells")));
		return panel;
	}

	private JPanel getPanelCostOptionsCols() {
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(getCheckColsRowsDetailed());
		panel.add(Box.createVerticalStrut(5));
		panel.add(getCheckColsRowsCumulative());
		panel.add(Box.createVerticalGlue());
		panel.setBorder(GuiUtil.getNewBorder(get("PanelCostColsRows")));
		return panel;
	}

	private JPanel getPanelCostsChecks() {
		return panelCostsChecks;
	}

	/**
	 * panelCostsChecks must exist before updateTableCosts, which adds the cost boxes to it. The
	 * guard tests panelChecks, so the list is filled once and later refills happen through
	 * initOptions. The local pane here is the scroll pane around the list, not the tabbed pane
	 * field.
	 */
	private JPanel getCheckCosts() {
		if (null == panelChecks) {
			panelCostsChecks = new JPanel();
			panelCostsChecks
					.setLayout(new BoxLayout(panelCostsChecks, BoxLayout.Y_AXIS));

			updateTableCosts();

			panelChecks = new JPanel();
			panelChecks.setLayout(new BorderLayout());
			panelChecks.setBorder(GuiUtil.getNewBorder(get("PanelCostsList")));

			final JScrollPane pane = new JScrollPane(panelCostsChecks);
			pane.setBorder(null);
			pane.getVerticalScrollBar().setBorder(new MyBorder(8));
			panelChecks.add(pane, BorderLayout.CENTER);
		}
		return panelChecks;
	}

	/**
	 * Puts the scrolling cost list in the centre and the two view groups along the bottom, with a
	 * 5-pixel empty border.
	 */
	private Container getPanelCosts() {
		final JPanel panelNorth = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panelNorth, DecorationAreaType.GENERAL);
		panelNorth.setLayout(new BorderLayout(5, 5));
		panelNorth.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panelNorth.add(getCheckCosts(), BorderLayout.CENTER);
		panelNorth.add(getPanelCostsOptions(), BorderLayout.SOUTH);
		return panelNorth;
	}
}
