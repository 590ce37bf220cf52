/*
 * Edits a resource's usage counters and scheduling preferences in a Swing panel that is one tab of
 * a larger resource panel. The panel can show up to three sub-panels: four maximum-per-period
 * fields with a "use counters" check box, two percentage sliders for distribution and quality, and
 * a setup-time panel. The "TAB_COUNTERS" tab profile decides which sub-panels appear and whether
 * each is enabled. `select` fills every widget from a selection while `editMode` is set, so the
 * listeners ignore these programmatic changes. Once `editMode` is cleared, user edits pass through
 * the document, change and item listeners to `updateField` on the owning panel.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoCounters;
import com.zalmelin.log.Category;
import com.zalmelin.misc.Util;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.PanelProfile;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.struct.selection.SelectionEntitiesCounters;
import com.zalmelin.widgets.CompTitledPane;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.DoubleTextField;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public final class PanelResourceCounters extends PanelAde
        implements DocumentListener, ChangeListener, ItemListener {
	private static final long serialVersionUID = 520L;

	/**
	 * Uses the fully qualified class name as the log category, so this panel's debug and error
	 * messages can be filtered on their own.
	 */
	private static final Category LOG = Category
			.getInstance("com.zalmelin.panels.PanelResourceCounters");

	/** The project. */
	private final Project project;

	/** The main panel. */
	private final PanelResource panelResource;

	/** The selection. */
	public ListEntityInfo selection;
	/** The info selection. */
	public SelectionEntities infoSelection;
	/** The array of counters. */
	private SelectionEntitiesCounters counters[];

	/** True if the edition mode is on. */
	private boolean editMode = true;

	/** The enable states of the panels. */
	private final Map<JPanel, String> enableStates;

	private JSlider sliderDistribution;
	private JSlider sliderQuality;

	private DoubleTextField maxDay;
	private DoubleTextField maxWeek;
	private DoubleTextField maxMonth;
	private DoubleTextField maxYear;

	private JLabel percentDistribution;
	private JLabel percentQuality;

	private JLabel labelMaxDay;
	private JLabel labelMaxWeek;
	private JLabel labelMaxMonth;
	private JLabel labelMaxYear;

	private JLabel labelUnitMaxDay;
	private JLabel labelUnitMaxWeek;
	private JLabel labelUnitMaxMonth;
	private JLabel labelUnitMaxYear;

	private JCheckBox checkCounters;

	/**
	 * The setup time panel.
	 */
	private PanelSetupTime panelSetupTime;

	/**
	 * Constructeur.
	 */
	public PanelResourceCounters(PanelResource panelResource) {
		this.project = RMICache.getInstance().getProject();
		enableStates = new HashMap<JPanel, String>();
		this.panelResource = panelResource;
		initialize();
	}

	/**
	 * Document events for attribute changes do not alter the text, so only insertions and removals
	 * trigger an update.
	 */
	public void changedUpdate(DocumentEvent e) {
		// nothing
	}

	/**
	 * Picks the font for one period's field. Italic is used when that counter reports
	 * `isItalic()`, and plain when no counters are loaded yet. `period` must be 0 to 3, the same
	 * index used by `counters`.
	 */
	private Font fontType(int period) {
		Font tit = DefaultFonts.plainFont;

		if (counters != null) {
			if (counters[period].isItalic()) {
				tit = DefaultFonts.italicFont;
			} else {
				tit = DefaultFonts.plainFont;
			}
		}

		return tit;
	}

	private JCheckBox getCheckCounters() {
		if (null == checkCounters) {
			checkCounters = new JCheckBox();
			checkCounters.addItemListener(this);
			// Copies the foreground of a fresh `JLabel` so the check box, which serves as the
			// sub-panel's title, is coloured like the other labels.
			checkCounters.setForeground((new JLabel()).getForeground());
			checkCounters.setText(get("PanelCounters"));
			// Registers the check box with the main panel under `Field.USE_COUNTERS`, the same
			// field key that `updateUseCounters` later updates.
			getMainPanel().registerField(checkCounters, Field.USE_COUNTERS);
		}
		return checkCounters;
	}

	/**
	 * Creates the distribution label.
	 * 
	 * @return a new distribution label.
	 */
	private JLabel getLabelDistribution() {
		// Unlike the lazily cached labels, this builds a new label on every call. It is used once
		// per `getPanelSliders` call. Its fixed 75x16 size keeps the quality label and its row
		// aligned.
		JLabel labelDistribution = new JLabel();
		Dimension dim = new Dimension(75, 16);
		labelDistribution.setMinimumSize(dim);
		labelDistribution.setMaximumSize(dim);
		labelDistribution.setPreferredSize(dim);
		labelDistribution.setHorizontalAlignment(JLabel.RIGHT);
		labelDistribution.setText(get("LabelDistribution")
				+ get("LabelFieldSep"));
		return labelDistribution;
	}

	/**
	 * Getter of the labelMaxDay property.
	 * 
	 * @return the labelMaxDay property.
	 * @see #labelMaxDay
	 */
	private JLabel getLabelMaxDay() {
		if (labelMaxDay == null) {
			labelMaxDay = new JLabel();
			labelMaxDay.setHorizontalAlignment(JLabel.RIGHT);
			labelMaxDay.setText(get("LabelMaxPerDay") + get("LabelFieldSep"));
		}
		return labelMaxDay;
	}

	/**
	 * Getter of the labelMaxMonth property.
	 * 
	 * @return the labelMaxMonth property.
	 * @see #labelMaxMonth
	 */
	private JLabel getLabelMaxMonth() {
		if (labelMaxMonth == null) {
			labelMaxMonth = new JLabel();
			labelMaxMonth.setHorizontalAlignment(JLabel.RIGHT);
			labelMaxMonth.setText(get("LabelMaxPerMonth")
					+ get("LabelFieldSep"));
		}
		return labelMaxMonth;
	}

	/**
	 * Getter of the labelMaxWeek property.
	 * 
	 * @return the labelMaxWeek property.
	 * @see #labelMaxWeek
	 */
	private JLabel getLabelMaxWeek() {
		if (labelMaxWeek == null) {
			labelMaxWeek = new JLabel();
			labelMaxWeek.setHorizontalAlignment(JLabel.RIGHT);
			labelMaxWeek.setText(get("LabelMaxPerWeek") + get("LabelFieldSep"));
		}
		return labelMaxWeek;
	}

	/**
	 * Getter of the labelMaxYear property.
	 * 
	 * @return the labelMaxYear property.
	 * @see #labelMaxYear
	 */
	private JLabel getLabelMaxYear() {
		if (labelMaxYear == null) {
			labelMaxYear = new JLabel();
			labelMaxYear.setHorizontalAlignment(JLabel.RIGHT);
			labelMaxYear.setText(get("LabelMaxPerYear") + get("LabelFieldSep"));
		}
		return labelMaxYear;
	}

	/**
	 * Creates the quality label.
	 * 
	 * @return a new quality label.
	 */
	private JLabel getLabelQuality() {
		JLabel labelQuality = new JLabel();
		Dimension dim = new Dimension(75, 16);
		labelQuality.setMinimumSize(dim);
		labelQuality.setMaximumSize(dim);
		labelQuality.setPreferredSize(dim);
		labelQuality.setHorizontalAlignment(JLabel.RIGHT);
		labelQuality.setText(get("LabelQuality") + get("LabelFieldSep"));
		return labelQuality;
	}

	/**
	 * getLabelUnitMaxDay.
	 * 
	 * @return l'UnitLabelMaxDay
	 */
	private JLabel getLabelUnitMaxDay() {
		if (null == labelUnitMaxDay) {
			labelUnitMaxDay = new JLabel();
			// The day, week, month and year unit labels all use the same "LabelHourUnit" text,
			// which matches the division by 60 applied to counter values before they are shown.
			setLabel(labelUnitMaxDay, "LabelHourUnit");
		}
		return labelUnitMaxDay;
	}

	/**
	 * getLabelUnitMaxMonth.
	 * 
	 * @return l'UnitLabelMaxMonth
	 */
	private JLabel getLabelUnitMaxMonth() {
		if (null == labelUnitMaxMonth) {
			labelUnitMaxMonth = new JLabel();
			setLabel(labelUnitMaxMonth, "LabelHourUnit");
		}
		return labelUnitMaxMonth;
	}

	/**
	 * getLabelUnitMaxWeek.
	 * 
	 * @return l'UnitLabelMaxWeek
	 */
	private JLabel getLabelUnitMaxWeek() {
		if (null == labelUnitMaxWeek) {
			labelUnitMaxWeek = new JLabel();
			setLabel(labelUnitMaxWeek, "LabelHourUnit");
		}
		return this.labelUnitMaxWeek;
	}

	/**
	 * getLabelUnitMaxYear.
	 * 
	 * @return l'UnitLabelMaxYear
	 */
	private JLabel getLabelUnitMaxYear() {
		if (null == labelUnitMaxYear) {
			labelUnitMaxYear = new JLabel();
			setLabel(labelUnitMaxYear, "LabelHourUnit");
		}
		return labelUnitMaxYear;
	}

	/**
	 * getMaxPerDay.
	 * 
	 * @return La valeur max du compteur par jour
	 */
	public int getMaxPerDay() {
		// Converts the text in hours to an int count of minutes, truncated toward zero. A comma is
		// accepted as the decimal separator. For example "1,5" becomes "1.5", then 90.0, then 90,
		// and "0.01" gives 0.6, which truncates to 0. Empty or unparsable text gives 0. A value so
		// large that multiplying by 60 overflows to infinity is cast to `Integer.MAX_VALUE`.
		String sMaxHour = getTheMaxDayValue().getText().replace(',', '.');
		if (null == sMaxHour || 0 == sMaxHour.length()) {
			return 0;
		}
		int iMaxHour = 0;
		try {
			double dMaxHour = Double.parseDouble(sMaxHour);
			dMaxHour = dMaxHour * 60.;
			iMaxHour = (int) dMaxHour;
		} catch (NumberFormatException e) {
			return 0;
		}
		return iMaxHour;
	}

	/**
	 * getMaxPerMonth.
	 * 
	 * @return La valeur max du compteur par mois
	 */
	public int getMaxPerMonth() {
		// Same conversion as `getMaxPerDay`, applied to the month field. For example "2" gives
		// 120.
		String sMaxHour = getTheMaxMonthValue().getText().replace(',', '.');
		if (null == sMaxHour || 0 == sMaxHour.length()) {
			return 0;
		}
		int iMaxHour = 0;
		try {
			double dMaxHour = Double.parseDouble(sMaxHour);
			dMaxHour = dMaxHour * 60.;
			iMaxHour = (int) dMaxHour;
		} catch (NumberFormatException e) {
			return 0;
		}
		return iMaxHour;
	}

	/**
	 * getMaxPerWeek.
	 * 
	 * @return La valeur max du compteur par semaine
	 */
	public int getMaxPerWeek() {
		// Same conversion as `getMaxPerDay`, applied to the week field.
		String sMaxHour = getTheMaxWeekValue().getText().replace(',', '.');
		if (null == sMaxHour || 0 == sMaxHour.length()) {
			return 0;
		}

		int iMaxHour = 0;
		try {
			double dMaxHour = Double.parseDouble(sMaxHour);
			dMaxHour = dMaxHour * 60.;
			iMaxHour = (int) dMaxHour;

		} catch (NumberFormatException e) {
			return 0;
		}
		return iMaxHour;
	}

	/**
	 * getMaxPerYear.
	 * 
	 * @return La valeur max du compteur par an
	 */
	public int getMaxPerYear() {
		// Same conversion as `getMaxPerDay`, applied to the year field.
		String sMaxHour = getTheMaxYearValue().getText().replace(',', '.');
		if (null == sMaxHour || 0 == sMaxHour.length()) {
			return 0;
		}
		int iMaxHour = 0;
		try {
			double dMaxHour = Double.parseDouble(sMaxHour);
			dMaxHour = dMaxHour * 60.;
			iMaxHour = (int) dMaxHour;
		} catch (NumberFormatException e) {
			return 0;
		}
		return iMaxHour;
	}

	/**
	 * getPanelCounters.
	 * 
	 * @return un CompTitledPane
	 */
	private CompTitledPane getPanelCounters() {

		// Builds a new titled pane on each call, using the cached check box as its title. The
		// cached labels and fields are added again, so after `updateSubPanels` the same widgets
		// move into the new pane.
		CompTitledPane panelCounters = new CompTitledPane(getCheckCounters());

		// Retrieve the size of the border
		final Border border = panelCounters.getBorder();
		// The border's top and bottom insets are the starting height. Each row's field height is
		// added to it below.
		final Insets borderInsets = border.getBorderInsets(panelCounters);

		// Compute the size of the insets
		int maxDim = borderInsets.bottom + borderInsets.top;

		JPanel pane = panelCounters.getContentPane();
		pane.setLayout(new GridBagLayout());

		// 0: Day 1: Week 2: Month 3: Year
		final JLabel[] labels = new JLabel[4];
		final JLabel[] unitLabels = new JLabel[4];
		final DoubleTextField[] fields = new DoubleTextField[4];

		// `setLabelFor` links each label to its field, so the label's mnemonic and its
		// accessibility relation point at that field.
		getLabelMaxDay().setLabelFor(getTheMaxDayValue());
		labels[0] = getLabelMaxDay();
		unitLabels[0] = getLabelUnitMaxDay();
		fields[0] = getTheMaxDayValue();

		getLabelMaxWeek().setLabelFor(getTheMaxWeekValue());
		labels[1] = getLabelMaxWeek();
		unitLabels[1] = getLabelUnitMaxWeek();
		fields[1] = getTheMaxWeekValue();

		getLabelMaxMonth().setLabelFor(getTheMaxMonthValue());
		labels[2] = getLabelMaxMonth();
		unitLabels[2] = getLabelUnitMaxMonth();
		fields[2] = getTheMaxMonthValue();

		getLabelMaxYear().setLabelFor(getTheMaxYearValue());
		labels[3] = getLabelMaxYear();
		unitLabels[3] = getLabelUnitMaxYear();
		fields[3] = getTheMaxYearValue();

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;

		for (int i = 0, n = labels.length; i < n; ++i) {
			// The label gets a width of 17 cells and the field takes RELATIVE, the next-to-last
			// cell. The unit label takes REMAINDER, which ends the row and absorbs all extra width
			// through `weightx` 1.0. The result is one row per period.
			c.gridwidth = 17;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			c.insets = new Insets(0, 5, 0, 0);
			pane.add(labels[i], c);

			c.gridwidth = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0;
			c.insets = new Insets(0, 0, 0, 0);
			pane.add(fields[i], c);

			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.insets = new Insets(0, 5, 0, 0);
			pane.add(unitLabels[i], c);

			// Asks the UI delegate for the field's preferred height, so the panel's total height
			// follows the font and look and feel in use.
			maxDim += fields[i].getUI().getPreferredSize(fields[i]).height;
		}

		// Sets a floor of 160 pixels. For example, insets of 20 plus four fields of 20 pixels each
		// gives 100, which is raised to 160. Taller fonts can push the height above the floor.
		if (maxDim < 160) {
			maxDim = 160;
		}

		// The height is fixed at `maxDim`. The width can grow without limit but is never smaller
		// than 180, so a vertical `BoxLayout` stretches the panel only sideways.
		final Dimension dim = new Dimension(180, maxDim);
		panelCounters.setPreferredSize(dim);
		panelCounters.setMaximumSize(new Dimension(Integer.MAX_VALUE, maxDim));
		panelCounters.setMinimumSize(dim);
		return panelCounters;
	}

	/**
	 * getJPanelSliders.
	 * 
	 * @return un JPanel contenant les sliders
	 */
	private JPanel getPanelSliders() {

		// Panel sliders
		JPanel panelSlider = new JPanel();
		// The height is pinned at 120 so the parent `BoxLayout` only stretches this panel
		// horizontally.
		panelSlider.setPreferredSize(new Dimension(300, 120));
		panelSlider.setMaximumSize(new Dimension(Integer.MAX_VALUE, 120));
		panelSlider.setMinimumSize(new Dimension(300, 120));
		panelSlider.setLayout(new BoxLayout(panelSlider, BoxLayout.Y_AXIS));
		panelSlider.setBorder(GuiUtil.getNewBorder(get("LabelPreferences")));

		Box boxSliders1 = Box.createHorizontalBox();
		boxSliders1.add(Box.createHorizontalStrut(10));
		boxSliders1.add(getLabelDistribution());
		boxSliders1.add(Box.createHorizontalStrut(5));
		boxSliders1.add(getPercentDistribution());
		boxSliders1.add(Box.createHorizontalStrut(5));
		boxSliders1.add(getSliderDistribution());
		boxSliders1.add(Box.createHorizontalStrut(10));

		Box boxSliders2 = Box.createHorizontalBox();
		boxSliders2.add(Box.createHorizontalStrut(10));
		boxSliders2.add(getLabelQuality());
		boxSliders2.add(Box.createHorizontalStrut(5));
		boxSliders2.add(getPercentQuality());
		boxSliders2.add(Box.createHorizontalStrut(5));
		boxSliders2.add(getSliderQuality());
		boxSliders2.add(Box.createHorizontalStrut(10));

		// Vertical struts of 5 pixels surround the two slider rows. Within each row, struts of 10
		// and 5 pixels separate label, percentage and slider.
		panelSlider.add(Box.createVerticalStrut(5));
		panelSlider.add(boxSliders1);
		panelSlider.add(Box.createVerticalStrut(5));
		panelSlider.add(boxSliders2);
		panelSlider.add(Box.createVerticalStrut(5));

		return panelSlider;
	}

	/**
	 * getPanelSetupTime.
	 * 
	 * @return La panel setup time
	 */
	public PanelSetupTime getPanelSetupTime() {
		// Built lazily and kept afterwards, so `updateSetupTimes` and each rebuild of the
		// sub-panels share a single setup-time panel.
		if (null == panelSetupTime) {
			panelSetupTime = new PanelSetupTime(getMainPanel());
		}

		return panelSetupTime;
	}

	/**
	 * getter.
	 * 
	 * @return the main panel
	 */
	private PanelResource getMainPanel() {
		return panelResource;
	}

	/**
	 * getPercent.
	 * 
	 * @param value
	 *            Pourcentage
	 * @return Le pourcentage avec un signe %
	 */
	private static String getPercent(int value) {
		// For example, a value of 75 gives "75%".
		return Integer.toString(value) + '%';
	}

	/**
	 * getPercentDistribution.
	 * 
	 * @return le label contenant le pourcentage de répartition
	 */
	private JLabel getPercentDistribution() {
		if (percentDistribution == null) {
			percentDistribution = new JLabel();
			Dimension dim = new Dimension(32, 16);
			percentDistribution.setMinimumSize(dim);
			percentDistribution.setMaximumSize(dim);
			percentDistribution.setPreferredSize(dim);
			percentDistribution.setHorizontalAlignment(JLabel.RIGHT);
			// Creating this label also creates the slider, so the label starts out matching the
			// slider's current value (100 when new).
			percentDistribution
					.setText(getPercent(getSliderDistribution().getValue()));
			percentDistribution.setFont(DefaultFonts.plainFont);
		}
		return percentDistribution;
	}

	/**
	 * getPercentQuality.
	 * 
	 * @return le label contenant le pourcentage de qualité
	 */
	private JLabel getPercentQuality() {
		if (percentQuality == null) {
			percentQuality = new JLabel();
			Dimension dim = new Dimension(32, 16);
			percentQuality.setMinimumSize(dim);
			percentQuality.setMaximumSize(dim);
			percentQuality.setPreferredSize(dim);
			percentQuality.setHorizontalAlignment(JLabel.RIGHT);
			percentQuality.setText(getPercent(getSliderQuality().getValue()));
			percentQuality.setFont(DefaultFonts.plainFont);
		}

		return percentQuality;
	}

	/**
	 * getProject.
	 * 
	 * @return Le projet
	 */
	private Project getProject() {
		return project;
	}

	/**
	 * getSliderDistribution.
	 * 
	 * @return un JSlider de répartition
	 */
	public JSlider getSliderDistribution() {
		if (sliderDistribution == null) {
			// Makes a horizontal slider (orientation 0) that runs from 0 to 100 and starts at 100,
			// with ticks every 50. "JSlider.isFilled" asks the Metal look and feel to fill the
			// track up to the thumb.
			sliderDistribution = new JSlider(0, 0, 100, 100);
			sliderDistribution.setMajorTickSpacing(50);
			sliderDistribution.setPaintTicks(true);
			sliderDistribution.putClientProperty("JSlider.isFilled", Boolean
					.valueOf(true));
		}
		return sliderDistribution;
	}

	/**
	 * getSliderQuality.
	 * 
	 * @return un JSlider de qualité
	 */
	public JSlider getSliderQuality() {
		if (sliderQuality == null) {
			// Same layout as the distribution slider: horizontal, 0 to 100, starting at 100, with
			// ticks every 50.
			sliderQuality = new JSlider(0, 0, 100, 100);
			sliderQuality.setMajorTickSpacing(50);
			sliderQuality.setPaintTicks(true);
			sliderQuality.putClientProperty("JSlider.isFilled", Boolean
					.valueOf(true));
		}
		return sliderQuality;
	}

	/**
	 * getTheMaxDayValue.
	 * 
	 * @return DoubleTextField la nouvelle valeur du compteur.
	 */
	private DoubleTextField getTheMaxDayValue() {
		if (null == maxDay) {
			// The arguments are minimum 0, maximum `Double.MAX_VALUE` and initial value 0.
			// `updateCounter` later raises the minimum to the amount already used. Three columns
			// keep the field narrow.
			maxDay = new DoubleTextField(0., Double.MAX_VALUE, 0.);
			maxDay.setColumns(3);
		}
		return maxDay;
	}

	/**
	 * getTheMaxMonthValue.
	 * 
	 * @return the field holding the new counter's value.
	 */
	private DoubleTextField getTheMaxMonthValue() {
		if (null == maxMonth) {
			maxMonth = new DoubleTextField(0., Double.MAX_VALUE, 0.);
			maxMonth.setColumns(3);
		}
		return maxMonth;
	}

	/**
	 * getTheMaxWeekValue.
	 * 
	 * @return the field holding the new counter's value.
	 */
	private DoubleTextField getTheMaxWeekValue() {
		if (null == maxWeek) {
			maxWeek = new DoubleTextField(0., Double.MAX_VALUE, 0.);
			maxWeek.setColumns(3);
		}
		return maxWeek;
	}

	/**
	 * getTheMaxYearValue.
	 * 
	 * @return the field holding the new counter's value.
	 */
	private DoubleTextField getTheMaxYearValue() {
		if (null == maxYear) {
			maxYear = new DoubleTextField(0., Double.MAX_VALUE, 0.);
			maxYear.setColumns(3);
		}
		return maxYear;
	}

	/**
	 * getUseCounter.
	 * 
	 * @return boolean Retourne si les compteurs sont pris en compte
	 */
	public boolean getUseCounters() {
		return getCheckCounters().isSelected();
	}

	/**
	 * Initialization of the panel.
	 */
	private void initialize() {
		try {
			LOG.debug("Retrieve the entities counters panel configuration...");
			// A failure anywhere in building the panel goes to `handleException`, and the panel is
			// left partly built.
			final TabProfile tabProfile = getTabProfile();

			LOG.debug("Loading the entities counters panel...");
			setBorder(BorderFactory.createEmptyBorder(4, 12, 11, 11));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			add(getSubPanels(tabProfile));

			// Check that the project counters are available
			if (null != getProject()) {
				final InfoCounters infoCounters = getProject()
						.getCountersInfo();
				// Fewer than four counters is only logged here. `updateCounter` handles that case
				// again for each selection by resetting the fields.
				if (null == infoCounters || infoCounters.getCount() < 4) {
					LOG.error("Impossible to get the counters");
				}
			}

			// The text is set before `makeConnections` adds the document listeners, so these
			// initial values never reach the listeners.
			getTheMaxDayValue().setText("0");
			getTheMaxWeekValue().setText("0");
			getTheMaxMonthValue().setText("0");
			getTheMaxYearValue().setText("0");

			makeConnections();
			LOG.debug("Completed.");
		} catch (Exception ex) {
			handleException(ex);
		}
	}

	/**
	 * @param tabProfile
	 * @return la sous panel
	 */
	private JPanel getSubPanels(TabProfile tabProfile) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// A sub-panel is enabled only when the whole tab and its own profile entry are both
		// enabled for this panel's id and the main panel's project.
		final boolean bAll = tabProfile.isEnable(getId(), getMainPanel()
				.getProject());
		JPanel subPanel = null;
		PanelProfile panelProfile = null;
		for (final Iterator<?> panels = tabProfile.iterPanels(); panels
				.hasNext();) {
			panelProfile = (PanelProfile) panels.next();
			if (panelProfile.isVisible(getId(), getMainPanel().getProject())) {
				subPanel = null;
				// The counters sub-panel is left out when the server property `SKIP_COUNTERS` is
				// true. Panel ids are compared ignoring case, and unknown ids add nothing.
				if ("COUNTERS".equalsIgnoreCase(panelProfile.getId())
						&& !ConfigManager.getInstance()
								.getBooleanProperty(
										ServerProperty.SKIP_COUNTERS)) {
					subPanel = getPanelCounters();
				} else if ("OPTIMIZE_QUALITY".equalsIgnoreCase(panelProfile
						.getId())) {
					subPanel = getPanelSliders();
				} else if ("SETUPTIME".equalsIgnoreCase(panelProfile.getId())) {
					subPanel = getPanelSetupTime();
				}

				if (null != subPanel) {
					boolean enabled = bAll
							&& panelProfile.isEnable(getId(), getMainPanel()
									.getProject());
					subPanel.setEnabled(enabled);
					// The computed state is recorded as the string "true" or "false" next to the
					// sub-panel. A 5-pixel strut follows each added sub-panel.
					enableStates
							.put(subPanel, String.valueOf(enabled));
					panel.add(subPanel);
					panel.add(Box.createVerticalStrut(5));
				}
			}
		}

		return panel;
	}

	/**
	 * Finds the field that was edited by comparing documents by identity, then pushes the new
	 * maximum for that period. Every keystroke, insertion or deletion, sends an update.
	 */
	public void insertUpdate(DocumentEvent e) {
		if (editMode)
			return;
		try {
			final Document d = e.getDocument();
			if (d == getTheMaxDayValue().getDocument()) {
				updateMaxDayValue();
			} else if (d == getTheMaxWeekValue().getDocument()) {
				updateMaxWeekValue();
			} else if (d == getTheMaxMonthValue().getDocument()) {
				updateMaxMonthValue();
			} else if (d == getTheMaxYearValue().getDocument()) {
				updateMaxYearValue();
			}
		} catch (Exception ex) {
			handleException(ex);
		}
	}

	public void itemStateChanged(ItemEvent ie) {
		if (editMode)
			return;
		try {
			showWaitCursor();
			// Only the counters check box is handled. The wait cursor is restored in `finally`,
			// even when the update throws.
			if (getCheckCounters() == ie.getSource()) {
				updateUseCounters();
			}
		} catch (Exception ex) {
			handleException(ex);
		} finally {
			showDefaultCursor();
		}
	}

	/**
	 * Connects the listeners only for the text fields and sliders. The check box registers its
	 * item listener when it is created.
	 */
	private void makeConnections() {
		getTheMaxDayValue().getDocument().addDocumentListener(this);
		getTheMaxWeekValue().getDocument().addDocumentListener(this);
		getTheMaxMonthValue().getDocument().addDocumentListener(this);
		getTheMaxYearValue().getDocument().addDocumentListener(this);
		getSliderDistribution().addChangeListener(this);
		getSliderQuality().addChangeListener(this);
	}

	public void removeUpdate(DocumentEvent e) {
		// Treats a deletion like an insertion, so clearing a field sends a maximum of 0, because
		// empty text parses to 0.
		insertUpdate(e);
	}

	/**
	 * Replaces the selection and refreshes every widget while `editMode` is true. The `finally`
	 * block re-enables the listeners even if the refresh throws. A null `aInfoSelection` resets
	 * the widgets to their defaults.
	 */
	public void select(ListEntityInfo resourceSelection,
			SelectionEntities aInfoSelection) {
		editMode = true;
		try {
			selection = resourceSelection;
			infoSelection = aInfoSelection;
			updateFields();
		} finally {
			editMode = false;
		}
	}

	public void stateChanged(ChangeEvent ce) {
		if (editMode)
			return;

		try {
			final Object source = ce.getSource();
			if (getSliderQuality() == source) {
				// While the thumb is being dragged `getValueIsAdjusting` is true. Only the value
				// at release is sent, so a drag produces one update rather than one for each
				// intermediate value.
				if (!getSliderQuality().getValueIsAdjusting())
					updateQuality();
			} else if (getSliderDistribution() == source) {
				if (!getSliderDistribution().getValueIsAdjusting())
					updateDistribution();
			}
		} catch (Throwable t) {
			handleException(t);
		}
	}

	/**
	 * updateCounter.
	 */
	private void updateCounter() {
		// Nothing is refreshed when counters are skipped on the server, which matches the counters
		// sub-panel not being built in that case.
		if (!ConfigManager.getInstance().getBooleanProperty(
				ServerProperty.SKIP_COUNTERS)) {
			// `b` records whether usable counter values were loaded. It becomes false when there
			// is no selection and when fewer than four counters come back.
			boolean b = true;
			if (null == infoSelection) {
				b = false;
				getTheMaxDayValue().setMinimum(0.);
				getTheMaxWeekValue().setMinimum(0.);
				getTheMaxMonthValue().setMinimum(0.);
				getTheMaxYearValue().setMinimum(0.);
				getTheMaxDayValue().setText("0");
				getTheMaxWeekValue().setText("0");
				getTheMaxMonthValue().setText("0");
				getTheMaxYearValue().setText("0");
				getCheckCounters().setSelected(false);
				getCheckCounters().setFont(DefaultFonts.plainDialogFont);
			} else {
				counters = infoSelection.getCounters();
				// The counters hold minutes and are shown divided by 60, in hours. Each field's
				// minimum is set to the amount already used. For example, a current day value of
				// 90 gives a minimum of 1.5, and a maximum of 480 is shown as "8.0".
				if (null != counters && counters.length >= 4) {
					getTheMaxDayValue().setMinimum(
							counters[0].getCurrentValue() / 60.);
					getTheMaxWeekValue().setMinimum(
							counters[1].getCurrentValue() / 60.);
					getTheMaxMonthValue().setMinimum(
							counters[2].getCurrentValue() / 60.);
					getTheMaxYearValue().setMinimum(
							counters[3].getCurrentValue() / 60.);

					getTheMaxDayValue().setFont(fontType(0));
					getTheMaxDayValue().setText(
							Double.toString(counters[0].getMaxValue() / 60.));

					getTheMaxWeekValue().setFont(fontType(1));
					getTheMaxWeekValue().setText(
							Double.toString(counters[1].getMaxValue() / 60.));

					getTheMaxMonthValue().setFont(fontType(2));
					getTheMaxMonthValue().setText(
							Double.toString(counters[2].getMaxValue() / 60.));

					getTheMaxYearValue().setFont(fontType(3));
					getTheMaxYearValue().setText(
							Double.toString(counters[3].getMaxValue() / 60.));

					// The tooltip shows the same minimum as the field's lower bound, so the user
					// can see why a lower value is refused.
					final String minimum = get("LabelMinimum")
							+ get("LabelFieldSep");
					getTheMaxDayValue().setToolTipText(
							minimum + counters[0].getCurrentValue() / 60.);
					getTheMaxWeekValue().setToolTipText(
							minimum + counters[1].getCurrentValue() / 60.);
					getTheMaxMonthValue().setToolTipText(
							minimum + counters[2].getCurrentValue() / 60.);
					getTheMaxYearValue().setToolTipText(
							minimum + counters[3].getCurrentValue() / 60.);

				} else {
					LOG.error("Impossible to retrieve the counters");
					b = false;

					getTheMaxDayValue().setMinimum(0.);
					getTheMaxWeekValue().setMinimum(0.);
					getTheMaxMonthValue().setMinimum(0.);
					getTheMaxYearValue().setMinimum(0.);

					getTheMaxDayValue().setText("0");
					getTheMaxWeekValue().setText("0");
					getTheMaxMonthValue().setText("0");
					getTheMaxYearValue().setText("0");

					getTheMaxDayValue().setToolTipText(null);
					getTheMaxWeekValue().setToolTipText(null);
					getTheMaxMonthValue().setToolTipText(null);
					getTheMaxYearValue().setToolTipText(null);
				}
				// The check box follows the selection. An italic font is used when
				// `isUseCountersItalic` is true and plain otherwise, and the same pattern applies
				// to the fields.
				getCheckCounters().setSelected(infoSelection.isUseCounters());

				getCheckCounters()
						.setFont(
								infoSelection.isUseCountersItalic() ? DefaultFonts.italicDialogFont
										: DefaultFonts.plainDialogFont);
			}

			// Clears any red warning colour left by an earlier edit, because the values just
			// loaded come from the server.
			getTheMaxDayValue().setForeground(Color.black);
			getTheMaxWeekValue().setForeground(Color.black);
			getTheMaxMonthValue().setForeground(Color.black);
			getTheMaxYearValue().setForeground(Color.black);

			// The fields and the check box are enabled only when values loaded, the selection
			// grants edit access, and the container of the day field is enabled. That container
			// holds all four fields, so it carries the sub-panel enable state set in
			// `getSubPanels` to every field.
			b = b & (null != infoSelection && infoSelection.isEditAccess());
			enable(getTheMaxDayValue(), b
					&& getTheMaxDayValue().getParent().isEnabled());
			enable(getTheMaxWeekValue(), b
					&& getTheMaxDayValue().getParent().isEnabled());
			enable(getTheMaxMonthValue(), b
					&& getTheMaxDayValue().getParent().isEnabled());
			enable(getTheMaxYearValue(), b
					&& getTheMaxDayValue().getParent().isEnabled());
			enable(getCheckCounters(), b
					&& getTheMaxDayValue().getParent().isEnabled());

			// Moves each caret to the start so the beginning of a long value such as "1234.5"
			// stays visible in the three-column field.
			getTheMaxDayValue().setCaretPosition(0);
			getTheMaxWeekValue().setCaretPosition(0);
			getTheMaxMonthValue().setCaretPosition(0);
			getTheMaxYearValue().setCaretPosition(0);
		}
	}

	/**
	 * updateDistribution.
	 */
	private void updateDistribution() {
		// Shows the plain font again, dropping the italic that `updateSliders` may have set,
		// because the value now comes from the user.
		final Integer value = Integer.valueOf(getSliderDistribution()
				.getValue());
		getPercentDistribution().setFont(DefaultFonts.plainFont);
		getPercentDistribution().setText(getPercent(value.intValue()));
		getMainPanel().updateField(Field.DISTRIBUTION, value);
	}

	/**
	 * Update the fields when a new selection arrives. WARNING, if new fields
	 * are edited they have to be added in there
	 */
	private void updateFields() {
		// The counters are refreshed first, then the sliders, then the setup times. Each step
		// reads `infoSelection` on its own.
		updateCounter();
		updateSliders();

		updateSetupTimes();
	}

	/**
	 * Update the setup time panel.
	 */
	private void updateSetupTimes() {
		getPanelSetupTime().fullUpdate();
	}

	/**
	 * updateMaxDayValue.
	 */
	private void updateMaxDayValue() {

		// Needs a non-null `infoSelection` whose counters hold the day entry at index 0.
		// `counters` is reloaded so the comparison uses fresh current values.
		getTheMaxDayValue().setFont(DefaultFonts.plainFont);
		counters = infoSelection.getCounters();
		final double dcur = counters[0].getCurrentValue();

		// Compares two minute values. Text "1" gives 60, so with 90 minutes already used the field
		// turns red while the value is still sent.
		if (getMaxPerDay() < dcur) {
			getTheMaxDayValue().setForeground(Color.red);
		} else {
			getTheMaxDayValue().setForeground(Color.black);
		}

		// The maximum is sent as a duration string built by `Util.getDuration` from the minute
		// count, not as the raw number.
		final String sMaxPerDay = Util.getDuration(getMaxPerDay());
		getMainPanel().updateField(Field.COUNTER_DAY, sMaxPerDay);
	}

	/**
	 * updateMaxMonthValue.
	 */
	private void updateMaxMonthValue() {
		getTheMaxMonthValue().setFont(DefaultFonts.plainFont);
		counters = infoSelection.getCounters();
		// Index 2 is the month counter, as in `getPanelCounters`. The red warning follows the same
		// rule as the day field.
		final double dcur = counters[2].getCurrentValue();
		if (getMaxPerMonth() < dcur) {
			getTheMaxMonthValue().setForeground(Color.red);
		} else {
			getTheMaxMonthValue().setForeground(Color.black);
		}
		final String sMaxPerMonth = Util.getDuration(getMaxPerMonth());
		getMainPanel().updateField(Field.COUNTER_MONTH, sMaxPerMonth);
	}

	/**
	 * updateMaxWeekValue.
	 */
	private void updateMaxWeekValue() {
		getTheMaxWeekValue().setFont(DefaultFonts.plainFont);
		counters = infoSelection.getCounters();
		// Index 1 is the week counter.
		final double dcur = counters[1].getCurrentValue();
		if (getMaxPerWeek() < dcur) {
			getTheMaxWeekValue().setForeground(Color.red);
		} else {
			getTheMaxWeekValue().setForeground(Color.black);
		}
		final String sMaxPerWeek = Util.getDuration(getMaxPerWeek());
		getMainPanel().updateField(Field.COUNTER_WEEK, sMaxPerWeek);
	}

	/**
	 * updateMaxYearValue.
	 */
	private void updateMaxYearValue() {
		getTheMaxYearValue().setFont(DefaultFonts.plainFont);
		counters = infoSelection.getCounters();
		// Index 3 is the year counter.
		final double dcur = counters[3].getCurrentValue();
		if (getMaxPerYear() < dcur) {
			getTheMaxYearValue().setForeground(Color.red);
		} else {
			getTheMaxYearValue().setForeground(Color.black);
		}
		final String sMaxPerYear = Util.getDuration(getMaxPerYear());
		getMainPanel().updateField(Field.COUNTER_YEAR, sMaxPerYear);
	}

	/**
	 * updateQuality.
	 */
	private void updateQuality() {
		// Updates the percentage label and sends the slider value, 0 to 100, as an Integer under
		// `Field.QUALITY`.
		final Integer value = Integer.valueOf(getSliderQuality().getValue());
		getPercentQuality().setFont(DefaultFonts.plainFont);
		getPercentQuality().setText(getPercent(value.intValue()));
		getMainPanel().updateField(Field.QUALITY, value);
	}

	/**
	 * updateSliders.
	 */
	private void updateSliders() {
		boolean groupSelected = false, enable = false;

		// With no selection, both sliders return to their maximum of 100 and are disabled.
		if (null == infoSelection) {
			groupSelected = false;
			enable = false;

			getSliderQuality().setValue(getSliderQuality().getMaximum());
			getSliderDistribution().setValue(
					getSliderDistribution().getMaximum());

			getPercentQuality().setFont(DefaultFonts.plainFont);
			getPercentDistribution().setFont(DefaultFonts.plainFont);
		} else {
			groupSelected = infoSelection.isThereAGroup();
			enable = infoSelection.isEditAccess();

			getPercentQuality().setFont(
					infoSelection.isQualityItalic() ? DefaultFonts.italicFont
							: DefaultFonts.plainFont);
			getPercentDistribution().setFont(
					infoSelection.isDistributionItalic() ? DefaultFonts.italicFont
							: DefaultFonts.plainFont);

			// `setValue` fires change events, but `select` has set `editMode`, so `stateChanged`
			// ignores them.
			getSliderQuality().setValue(infoSelection.getQuality());
			getSliderDistribution().setValue(infoSelection.getDistribution());
		}
		getPercentQuality().setText(getPercent(getSliderQuality().getValue()));
		getPercentDistribution().setText(
				getPercent(getSliderDistribution().getValue()));

		// The sliders are disabled whenever the selection contains a group, even with edit access.
		enable = enable && !groupSelected;
		enable(getSliderDistribution(), enable);
		enable(getSliderQuality(), enable);

		getPercentDistribution().repaint();
		getPercentQuality().repaint();
	}

	/**
	 * updateUseCounters.
	 * 
	 * @throws RemoteException
	 *             the remote exception
	 */
	private void updateUseCounters() throws RemoteException {
		// Sends the check box state as a `BooleanField` and then asks the main panel to refresh
		// its controls, which can depend on whether counters are used.
		final boolean bUse = getCheckCounters().isSelected();
		getCheckCounters().setFont(DefaultFonts.plainDialogFont);
		getMainPanel().updateField(Field.USE_COUNTERS,
				BooleanField.get(bUse));
		getMainPanel().updateControls();
	}

	/**
	 * @return le TabProfile du panel
	 */
	private TabProfile getTabProfile() {
		// Looks up the "TAB_COUNTERS" profile for the main panel's category ids. That profile
		// lists the sub-panels to show and their visibility and enable rules.
		final CategoryProfileManager manager = new CategoryProfileManager();
		return manager.getTabProfile(
				getMainPanel().getCategoryIds(), "TAB_COUNTERS");
	}

	/**
	 * updateSubPanels.
	 */
	public void updateSubPanels() {
		try {
			// Rebuilds the sub-panels from a freshly read tab profile. Cached widgets are moved
			// into the new containers and keep their values.
			removeAll();
			add(getSubPanels(getTabProfile()));
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Permet de tester le composant.
	 * 
	 * @param args
	 *            Le test.
	 */
	public static void main(final String args[]) {
		// Builds the panel with no owning resource panel and shows it in a test frame.
		Test.showTestFrame(new PanelResourceCounters(null));
	}
}
