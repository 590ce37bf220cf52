/*
 * Builds a tabbed Swing panel for editing an EngineOptions object and writes the edited values
 * back into that same object. The constructor lays out the tabs, initOptions then copies the
 * options into the controls, and makeConnections then attaches this panel as an item listener.
 * Each control is created lazily by its getter, and the slider, spinner and combo getters seed
 * themselves from the options the first time they are called. Which tabs and controls appear
 * depends on the modules enabled in ConfigManager and on one client property, but updateOptions
 * reaches the other controls through the same lazy getters whether they are shown or not.
 * Heuristic choices and optimization heuristic names are fetched from the server through getProxy,
 * and a failed fetch leaves those lists empty.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.widgets.CompTitledPane;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;
import com.zalmelin.widgets.SliderValue;
import com.zalmelin.wizard.SpinTimeBeginEnd;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * Listens only to the three "use default parameters" checkboxes, whose state enables or disables
 * the matching parameter tab content (see itemStateChanged).
 */
public final class WizardEngine extends PanelAde implements ItemListener {

	/**
	 * Serializable constant.
	 */
	private static final long serialVersionUID = 520;

	/**
	 * Logger.
	 */
	private static final Category LOG = Category.getInstance(WizardEngine.class
			.getName());
	/**
	 * Fixed width and height applied as minimum, maximum and preferred size of the engine port
	 * field, so layouts cannot stretch or shrink it.
	 */
	private final static Dimension DIM_FIELD = new Dimension(80, 25);
	/**
	 * Width handed to GuiUtil.getLabel for every row label in the parameter tabs, so the value
	 * columns line up.
	 */
	private final static int WIDTH_LABEL = 190;
	/**
	 * Scale between the stored temperature and the integer slider position: a temperature of 2.5
	 * becomes position 25.
	 */
	private final static int SLIDER_DIVIDER = 10;

	/**
	 * The options object given to the constructor. This panel keeps no copy: the lazy getters read
	 * their start values from it, and updateOptions writes straight into it.
	 */
	private final EngineOptions pref;

	/**
	 * Built once by getTab; the set of tabs is fixed by the modules enabled at that moment.
	 */
	private JTabbedPane pane;
	/**
	 * These four start radios share one ButtonGroup. initOptions selects one from three flags, and
	 * updateOptions turns the selection back into those flags.
	 */
	private JRadioButton radioStartFromZero;
	private JRadioButton radioStartFromCurrent;
	private JRadioButton radioLockCurrentDate;
	private JRadioButton radioLockCurrentResources;

	/**
	 * Engine mode radios (Dara, costs, quality), grouped so that only one can be selected.
	 */
	private JRadioButton radioDara;
	/**
	 * The three info-size radios are put in a ButtonGroup only when getPanelOptions builds the
	 * ENGINE_DETAILS row; otherwise they are separate buttons, each holding its own flag.
	 */
	private JRadioButton radioInfoSmall;
	private JRadioButton radioInfoMedium;
	private JRadioButton radioInfoLarge;
	private JRadioButton radioOptimCosts;
	private JRadioButton radioOptimQuality;
	private JTextField fieldEngineHost;
	private JTextField fieldEnginePort;
	private JTextArea fieldMore;
	private JCheckBox checkDefaultSchedule;
	private JCheckBox checkDefaultOptim;
	private JCheckBox checkDefaultQuality;
	private JCheckBox checkUseCosts;
	private JCheckBox checkUseEntityTF;
	private JCheckBox checkUseCourseTF;
	private JCheckBox sendLunch;
	private IntegerTextField lookAhead;

	private IntegerTextField maxStats;

	private SliderValue slideValueQualityWeight;
	private SliderValue slideValueQualityIterations;
	private SpinTimeBeginEnd spinBeginEndQualityGap;

	private SliderValue slideValueScheduleSearchSpeed;
	private JComboBox comboScheduleScheduleHeuristic;
	private JComboBox comboScheduleResourceAllocationHeuristic;

	/**
	 * Index-aligned with namesAssociatedOptimizationHeuristics: slider i holds the value of the
	 * heuristic named at index i. Both stay null until getPanelOptimHeuristics runs.
	 */
	private SliderValue[] sliderValueOptimizationHeuristics;
	private String[] namesAssociatedOptimizationHeuristics;
	private SliderValue slideValueOptimStageMax;
	private SliderValue slideValueOptimIterationMax;
	private SliderValue slideValueOptimTemperature;
	private SliderValue slideValueOptimImprovementIteration;

	/**
	 * The whole panel is built and filled here. A null pref makes initOptions throw, and
	 * initialize passes that exception to handleException.
	 */
	public WizardEngine(final EngineOptions pref) {
		this.pref = pref;
		initialize();
	}

	public EngineOptions getEngineOptions() {
		return pref;
	}

	/**
	 * Lazily created on first call and reused afterwards, like the other control getters. setLabel
	 * applies the text for the given key.
	 */
	private JCheckBox getCheckUseCosts() {
		if (null == checkUseCosts) {
			checkUseCosts = new JCheckBox();
			setLabel(checkUseCosts, "CheckUseCosts");
		}
		return checkUseCosts;
	}

	private JCheckBox getCheckUseEntityTF() {
		if (null == checkUseEntityTF) {
			checkUseEntityTF = new JCheckBox();
			setLabel(checkUseEntityTF, "CheckUseEntityTF");
		}
		return checkUseEntityTF;
	}

	private JCheckBox getCheckUseCourseTF() {
		if (null == checkUseCourseTF) {
			checkUseCourseTF = new JCheckBox();
			setLabel(checkUseCourseTF, "CheckUseCourseTF");
		}
		return checkUseCourseTF;
	}

	private JCheckBox getCheckSendLunch() {
		if (null == sendLunch) {
			sendLunch = new JCheckBox();
			setLabel(sendLunch, "CheckSendLunch");
		}
		return sendLunch;
	}

	private JCheckBox getCheckDefaultSchedule() {
		if (null == checkDefaultSchedule) {
			checkDefaultSchedule = new JCheckBox();
			setLabel(checkDefaultSchedule, "CheckDefaultSchedule");
		}
		return checkDefaultSchedule;
	}

	private JCheckBox getCheckDefaultOptim() {
		if (null == checkDefaultOptim) {
			checkDefaultOptim = new JCheckBox();
			setLabel(checkDefaultOptim, "CheckDefaultOptim");
		}
		return checkDefaultOptim;
	}

	private JCheckBox getCheckDefaultQuality() {
		if (null == checkDefaultQuality) {
			checkDefaultQuality = new JCheckBox();
			setLabel(checkDefaultQuality, "CheckDefaultQuality");
		}
		return checkDefaultQuality;
	}

	private IntegerTextField getFieldLookAhead() {
		if (null == lookAhead) {
			// Look-ahead in weeks, made by GuiUtil with the arguments 0, 999 and 0, and held to a
			// fixed 50x25 size.
			lookAhead = GuiUtil.getNewIntegerField(0, 999, 0);
			lookAhead.setMinimumSize(new Dimension(50, 25));
			lookAhead.setMaximumSize(new Dimension(50, 25));
			lookAhead.setPreferredSize(new Dimension(50, 25));
		}
		return lookAhead;
	}

	private IntegerTextField getFieldMaxStats() {
		if (null == maxStats) {
			maxStats = GuiUtil.getNewIntegerField(0, 999, 0);
			maxStats.setMinimumSize(new Dimension(50, 25));
			maxStats.setMaximumSize(new Dimension(50, 25));
			maxStats.setPreferredSize(new Dimension(50, 25));
		}
		return maxStats;
	}

	private JTextField getFieldEngineHost() {
		if (null == fieldEngineHost) {
			// Host field held to a fixed 200x25 size so that the ParagraphLayout row stays stable.
			fieldEngineHost = GuiUtil.getNewField();
			fieldEngineHost.setMinimumSize(new Dimension(200, 25));
			fieldEngineHost.setMaximumSize(new Dimension(200, 25));
			fieldEngineHost.setPreferredSize(new Dimension(200, 25));
		}
		return fieldEngineHost;
	}

	private JTextField getFieldEnginePort() {
		if (null == fieldEnginePort) {
			fieldEnginePort = GuiUtil.getNewField();
			fieldEnginePort.setMinimumSize(DIM_FIELD);
			fieldEnginePort.setMaximumSize(DIM_FIELD);
			fieldEnginePort.setPreferredSize(DIM_FIELD);
		}
		return fieldEnginePort;
	}

	/**
	 * @return the LabelEngineHost related component.
	 */
	private JLabel getLabelEngineHost() {
		// Returns a new label on each call rather than a cached one. Its height is capped at 25
		// while its width may grow.
		final JLabel label = new JLabel(get("LabelEngineHost"));
		label.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		label.setAlignmentX(LEFT_ALIGNMENT);
		return label;
	}

	/**
	 * @return the LabelEnginePort related component.
	 */
	private JLabel getLabelEnginePort() {
		final JLabel label = new JLabel(get("LabelEnginePort"));
		label.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		label.setAlignmentX(LEFT_ALIGNMENT);
		return label;
	}

	private JPanel getPanelEngineMainOptions() {
		final JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
		panel.setBorder(GuiUtil.getNewBorder());
		panel.setLayout(new BorderLayout(10, 10));

		// The mode radios are grouped even when some are not added to panel1. The group therefore
		// keeps them exclusive for initOptions and updateOptions, whatever is visible.
		final ButtonGroup group = new ButtonGroup();
		group.add(getRadioDara());
		group.add(getRadioOptimCosts());
		group.add(getRadioOptimQuality());

		final ButtonGroup group2 = new ButtonGroup();
		group2.add(getRadioStartFromZero());
		group2.add(getRadioStartFromCurrent());
		group2.add(getRadioLockCurrentDate());
		group2.add(getRadioLockCurrentResources());

		final JPanel panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(get("PanelEngineMode")),
				BorderFactory.createEmptyBorder(8, 12, 11, 11)));
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		panel1.add(getRadioDara());
		// Dara is always offered; the costs and quality modes appear only when their modules are
		// enabled.
		if (ConfigManager.getInstance().hasModule(Modules.OPTIMIZE_COSTS)) {
			panel1.add(getRadioOptimCosts());
		}

		if (ConfigManager.getInstance().hasModule(Modules.OPTIMIZE_QUALITY)) {
			panel1.add(getRadioOptimQuality());
		}

		final JPanel panel2 = new JPanel();
		panel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(get("PanelEngineStart")),
				BorderFactory.createEmptyBorder(8, 12, 11, 11)));
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		panel2.add(getRadioStartFromZero());
		panel2.add(getRadioStartFromCurrent());
		panel2.add(getRadioLockCurrentDate());
		panel2.add(getRadioLockCurrentResources());

		final JPanel panelTop = new JPanel();
		panelTop.setLayout(new BorderLayout(10, 10));
		panelTop.add(panel1, BorderLayout.WEST);
		panelTop.add(panel2, BorderLayout.CENTER);

		final JPanel panel3 = new JPanel();
		panel3.setLayout(new ParagraphLayout());
		panel3.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(get("PanelEngineLocation")),
				BorderFactory.createEmptyBorder(8, 12, 11, 11)));
		panel3.add(getLabelEngineHost(), ParagraphLayout.NEW_PARAGRAPH);
		panel3.add(getFieldEngineHost());
		panel3.add(getLabelEnginePort(), ParagraphLayout.NEW_PARAGRAPH);
		panel3.add(getFieldEnginePort());

		// The host and port rows are shown only with MULTIPLE_OPTIMIZERS. Without it the fields
		// are still filled by initOptions and read by updateOptions, so the stored host and port
		// pass through unchanged.
		if (ConfigManager.getInstance()
				.hasModule(Modules.MULTIPLE_OPTIMIZERS)) {

			panel.add(panelTop, BorderLayout.NORTH);
			panel.add(panel3, BorderLayout.CENTER);
		} else {

			panel.add(panelTop, BorderLayout.CENTER);
		}
		return panel;
	}

	private JPanel getPanelExpert() {
		final JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
		panel.setBorder(GuiUtil.getNewBorder());
		panel.setLayout(new BorderLayout());
		// The free-text expert field sits in a scroll pane because its own size is fixed at
		// 300x120.
		panel.add(new JScrollPane(getFieldMore()));
		return panel;
	}

	private JRadioButton getRadioDara() {
		if (null == radioDara) {
			radioDara = new JRadioButton();
			setLabel(radioDara, "Dara");
		}
		return radioDara;
	}

	private JRadioButton getRadioInfoSmall() {
		if (null == radioInfoSmall) {
			radioInfoSmall = new JRadioButton();
			setLabel(radioInfoSmall, "Small");
		}
		return radioInfoSmall;
	}

	private JRadioButton getRadioInfoMedium() {
		if (null == radioInfoMedium) {
			radioInfoMedium = new JRadioButton();
			setLabel(radioInfoMedium, "Medium");
		}
		return radioInfoMedium;
	}

	private JRadioButton getRadioInfoLarge() {
		if (null == radioInfoLarge) {
			radioInfoLarge = new JRadioButton();
			setLabel(radioInfoLarge, "Large");
		}
		return radioInfoLarge;
	}

	private JRadioButton getRadioLockCurrentDate() {
		if (null == radioLockCurrentDate) {
			radioLockCurrentDate = new JRadioButton();
			setLabel(radioLockCurrentDate, "LockCurrentDate");
		}
		return radioLockCurrentDate;
	}

	private JRadioButton getRadioLockCurrentResources() {
		if (null == radioLockCurrentResources) {
			radioLockCurrentResources = new JRadioButton();
			setLabel(radioLockCurrentResources, "LockCurrentResources");
		}
		return radioLockCurrentResources;
	}

	private JRadioButton getRadioOptimCosts() {
		if (null == radioOptimCosts) {
			radioOptimCosts = new JRadioButton();
			setLabel(radioOptimCosts, "OptimCosts");
		}
		return radioOptimCosts;
	}

	private JRadioButton getRadioOptimQuality() {
		if (null == radioOptimQuality) {
			radioOptimQuality = new JRadioButton();
			setLabel(radioOptimQuality, "OptimQuality");
		}
		return radioOptimQuality;
	}

	private JRadioButton getRadioStartFromCurrent() {
		if (null == radioStartFromCurrent) {
			radioStartFromCurrent = new JRadioButton();
			setLabel(radioStartFromCurrent, "StartFromCurrent");
		}
		return radioStartFromCurrent;
	}

	private JRadioButton getRadioStartFromZero() {
		if (null == radioStartFromZero) {
			radioStartFromZero = new JRadioButton();
			setLabel(radioStartFromZero, "StartFromZero");
		}
		return radioStartFromZero;
	}

	private JTabbedPane getTab() {
		// The first tab is always present. Every later tab depends on a module, or for the expert
		// tab on a client property, read only while the pane is first built.
		if (null == pane) {
			pane = new JTabbedPane();
			SubstanceLookAndFeel.setDecorationType(pane, DecorationAreaType.SECONDARY_TITLE_PANE);
			pane.addTab(get("TabEngineMode"), getPanelEngineMainOptions());

			// The options tab is added if any of its three modules is enabled. getPanelOptions
			// then shows only the rows whose modules are enabled.
			if ((ConfigManager.getInstance().hasModule(Modules.GRID_LEVELS))
					|| (ConfigManager.getInstance().hasModule(Modules.LUNCH))
					|| (ConfigManager.getInstance().hasModule(Modules.COSTS))) {
				pane.addTab(get("TabEngineOptions"), getPanelOptions());
			}

			if (ConfigManager.getInstance().hasModule(
					Modules.OPTIMIZER_ADVANCED_CONFIG)) {
				pane.addTab(get("TabParamSchedule"), getPanelParamSchedule());
			}

			// Costs optimization brings two tabs: the numeric parameters and the per-heuristic
			// sliders fetched from the server.
			if (ConfigManager.getInstance().hasModule(
					Modules.OPTIMIZE_COSTS)) {
				pane.addTab(get("TabParamOptimization"),
						getPanelParamOptimization());
				pane.addTab(get("TabParamHeuristics"),
						getPanelParamHeuristics());
			}

			if (ConfigManager.getInstance().hasModule(Modules.OPTIMIZE_QUALITY)) {
				pane.addTab(get("TabParamQuality"), getPanelParamQuality());
			}

			if (ClientProperties.getInstance().getBoolean(
					ClientProperty.SHOW_ENGINE_ADVANCED_PANEL)) {
				pane.addTab(get("TabExpert"), getPanelExpert());
			}

		}
		return pane;
	}

	/**
	 * Order matters. getTab must run before initOptions, because enablePanel only acts once each
	 * default checkbox sits inside its CompTitledPane. makeConnections comes last so that setting
	 * values does not run itemStateChanged.
	 */
	private void initialize() {
		try {
			LOG.debug("Loading the engine wizard panel...");
			this.setPreferredSize(new Dimension(600, 350));
			this.setLayout(new BorderLayout());
			this.setBorder(GuiUtil.getNewBorder());
			this.add(getTab(), BorderLayout.CENTER);
			initOptions();
			makeConnections();
			LOG.debug("Completed");
		} catch (final Exception e) {
			// Any failure during construction, including a server call made while tabs are built,
			// goes to handleException, and the panel may be left partly filled.
			handleException(e);
		}
	}

	/**
	 * Sets the start radio by priority: lockResources first, then lockDates, then clearSchedule,
	 * else start-from-current. With lockResources and lockDates both true, for example,
	 * lock-resources is selected.
	 */
	private void initOptions() {
		final EngineOptions pref = getEngineOptions();
		if (pref.isLockResources()) {
			getRadioLockCurrentResources().setSelected(true);
		} else {
			if (pref.isLockDates()) {
				getRadioLockCurrentDate().setSelected(true);
			} else {
				if (pref.isClearSchedule()) {
					getRadioStartFromZero().setSelected(true);
				} else {
					getRadioStartFromCurrent().setSelected(true);
				}
			}
		}
		// Sets the mode radio by priority: Dara, then costs, then quality. If all three flags are
		// false, no mode radio is selected.
		if (pref.isRunDara()) {
			getRadioDara().setSelected(true);
		} else {
			if (pref.isRunOptimCosts()) {
				getRadioOptimCosts().setSelected(true);
			} else {
				if (pref.isRunOptimQuality()) {
					getRadioOptimQuality().setSelected(true);
				}
			}

		}
		getCheckUseCourseTF().setSelected(pref.isUseCourseTF());
		getCheckUseEntityTF().setSelected(pref.isUseEntityTF());
		getCheckUseCosts().setSelected(pref.isUseEntityCosts());
		getCheckSendLunch().setSelected(pref.isSendLunch());
		// The int week count is shown as text, so 4 becomes "4".
		getFieldLookAhead().setText((pref.getWeekLookAhead()) + "");
		getRadioInfoLarge().setSelected(pref.isUseInfoLarge());
		getRadioInfoMedium().setSelected(pref.isUseInfoMedium());
		getRadioInfoSmall().setSelected(pref.isUseInfoSmall());
		getFieldMaxStats().setText((pref.getMaxStats()) + "");
		getFieldEngineHost().setText(pref.getEngineHost());
		getFieldEnginePort().setText(pref.getEnginePort());
		getFieldMore().setText(pref.getMoreField());
		getCheckDefaultSchedule().setSelected(pref.isDefaultDaraParam());
		getCheckDefaultOptim().setSelected(pref.isDefaultOptimParam());
		getCheckDefaultQuality().setSelected(pref.isDefaultQualityParam());
		// The listener is not attached yet, so the enabled state of each parameter pane is set by
		// hand: a checked default box disables its content.
		enablePanel(getCheckDefaultOptim(), !getCheckDefaultOptim()
				.isSelected());
		enablePanel(getCheckDefaultQuality(), !getCheckDefaultQuality()
				.isSelected());
		enablePanel(getCheckDefaultSchedule(), !getCheckDefaultSchedule()
				.isSelected());
	}

	/**
	 * Only the default-parameter checkboxes notify this panel; no other control reports changes
	 * before updateOptions is called.
	 */
	private void makeConnections() {
		getCheckDefaultSchedule().addItemListener(this);
		getCheckDefaultOptim().addItemListener(this);
		getCheckDefaultQuality().addItemListener(this);
	}

	/**
	 * Copies every control's value into pref. Lazily created controls that were never shown return
	 * the values they were seeded with, so those settings come back unchanged. The same getters
	 * run here, so a combo first created here makes a server call.
	 */
	public void updateOptions() {
		final EngineOptions pref = getEngineOptions();
		if (getRadioStartFromZero().isSelected()) {
			pref.setClearSchedule(true);
			pref.setLockDates(false);
			pref.setLockResources(false);
		} else if (getRadioLockCurrentDate().isSelected()) {
			pref.setClearSchedule(false);
			pref.setLockDates(true);
			pref.setLockResources(false);
		} else if (getRadioLockCurrentResources().isSelected()) {
			pref.setClearSchedule(false);
			pref.setLockDates(true);
			pref.setLockResources(true);
		} else {
			pref.setClearSchedule(false);
			pref.setLockDates(false);
			pref.setLockResources(false);
		}
		if (getRadioDara().isSelected()) {
			pref.setRunDara(true);
			pref.setRunOptimCosts(false);
			pref.setRunOptimQuality(false);
		} else if (getRadioOptimCosts().isSelected()) {
			pref.setRunDara(false);
			pref.setRunOptimCosts(true);
			pref.setRunOptimQuality(false);
		} else {
			pref.setRunDara(false);
			pref.setRunOptimCosts(false);
			pref.setRunOptimQuality(true);
		}
		pref.setEngineHost(getFieldEngineHost().getText());
		pref.setEnginePort(getFieldEnginePort().getText());
		pref.setMoreField(getFieldMore().getText());
		pref.setUseInfoLarge(getRadioInfoLarge().isSelected());
		pref.setUseInfoMedium(getRadioInfoMedium().isSelected());
		pref.setUseInfoSmall(getRadioInfoSmall().isSelected());
		pref.setMaxStats(getFieldMaxStats().getIntegerValue());

		pref.setQualityWeight(getSlideValueQualityWeight()
				.getPercentValueAsFloat());
		pref.setQualityIterations(getSlideValueQualityIterations()
				.getValueAsInt());

		// Spinner indices start at 0, while the stored gaps count slots from 1. Index 2 (label
		// "3") is stored as 3; getSpinBeginEndQualityGap subtracts the 1 again.
		pref.setQualityMinGap(getSpinBeginEndQualityGap().getSpinBegin()
				.getCurrentIndex() + 1);
		pref.setQualityMaxGap(getSpinBeginEndQualityGap().getSpinEnd()
				.getCurrentIndex() + 1);

		// Stores each combo's selected id, or 0 when the combo is empty or has no selection.
		pref.setScheduleDaraHeuristic(getScheduleDaraHeuristic());
		pref.setScheduleAllocationHeuristic(getScheduleResourceAllocationHeuristic());
		pref.setScheduleSearchSpeed(getSlideValueScheduleSearchSpeed().getValueAsInt());

		// The heuristic values are cleared before they are rewritten. If the heuristics tab was
		// never built, the arrays are null, so every stored heuristic value is dropped and none is
		// written back.
		pref.clearOptimHeuristics();
		final SliderValue[] sliderValueOptimizationHeuristics = getSlidesValueOptimizationHeuristics();
		final String[] namesAssociatedOptimizationHeuristics = getNamesAssociatedOptimizationHeuristics();
		if ((null != sliderValueOptimizationHeuristics)
				&& (sliderValueOptimizationHeuristics.length > 0)) {
			// Names and sliders have the same length because getPanelOptimHeuristics allocates
			// both arrays with heuristics.length.
			for (int i = 0; i < sliderValueOptimizationHeuristics.length; i++) {
				pref.setOptimValueOf(namesAssociatedOptimizationHeuristics[i],
						sliderValueOptimizationHeuristics[i].getValueAsInt());
			}
		}
		pref.setStageMax(getSlideValueOptimStageMax().getValueAsInt());
		pref.setIterationMax(getSlideValueOptimIterationMax().getValueAsInt());
		pref.setTemperature(getSlideValueOptimTemperature()
				.getValueAsFloat());
		pref.setImprovementIteration(getSlideValueOptimImprovementIteration()
				.getValueAsInt());

		pref.setDefaultDaraParam(getCheckDefaultSchedule().isSelected());
		pref.setDefaultOptimParam(getCheckDefaultOptim().isSelected());
		pref.setDefaultQualityParam(getCheckDefaultQuality().isSelected());

		pref.setUseCourseTF(getCheckUseCourseTF().isSelected());
		pref.setUseEntityTF(getCheckUseEntityTF().isSelected());
		pref.setUseEntityCosts(getCheckUseCosts().isSelected());
		pref.setSendLunch(getCheckSendLunch().isSelected());
		pref.setWeekLookAhead(getFieldLookAhead().getIntegerValue());
		// The weights do not come from this panel. They are copied from the WeightsManager
		// singleton each time options are saved.
		pref.setWeights(WeightsManager.getInstance().getWeights());
	}

	/**
	 * Fixed 300x120 size with word wrapping, so long text wraps inside the field instead of
	 * widening it.
	 */
	private JTextArea getFieldMore() {
		if (null == fieldMore) {
			fieldMore = new JTextArea();
			fieldMore.setMinimumSize(new Dimension(300, 120));
			fieldMore.setMaximumSize(new Dimension(300, 120));
			fieldMore.setPreferredSize(new Dimension(300, 120));
			fieldMore.setLineWrap(true);
			fieldMore.setWrapStyleWord(true);
		}
		return fieldMore;
	}

	// Quality

	private SliderValue getSlideValueQualityWeight() {
		// The start position is the weight times 100, truncated toward zero: a weight of 0.456
		// starts at 45.
		if (null == slideValueQualityWeight) {
			slideValueQualityWeight = SliderValue.createSliderValue(0, 100,
					(int) (100 * getEngineOptions().getQualityWeight()), true);
		}
		return slideValueQualityWeight;
	}

	private SliderValue getSlideValueQualityIterations() {
		if (null == slideValueQualityIterations) {
			slideValueQualityIterations = SliderValue.createSliderValue(0, 100,
					getEngineOptions().getQualityIterations(), false);
		}
		return slideValueQualityIterations;
	}

	private SpinTimeBeginEnd getSpinBeginEndQualityGap() {
		if (null == spinBeginEndQualityGap) {
			// One spinner entry per slot, labelled "1" to nSlots. The slot count comes from
			// RMICache when the spinner is first built.
			final int nSlots = RMICache.getInstance().getNSlots();
			final String labels[] = new String[nSlots];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = (i + 1) + "";
			}
			final boolean activeSlot[] = new boolean[nSlots];
			Arrays.fill(activeSlot, true);

			spinBeginEndQualityGap = new SpinTimeBeginEnd(labels, 0, labels.length, 0);
			spinBeginEndQualityGap.update(activeSlot, (Integer.MAX_VALUE - nSlots - 10));
			// update value
			int min = getEngineOptions().getQualityMinGap() - 1;
			if (min < 0) {
				min = 0;
			}
			int max = getEngineOptions().getQualityMaxGap() - 1;
			// A stored maximum of 0 or less maps to index 1 (label "2"), not to 0.
			if (max < 0) {
				max = 1;
			}
			spinBeginEndQualityGap.getSpinBegin().update(min);
			spinBeginEndQualityGap.getSpinEnd().update(max);
		}
		return spinBeginEndQualityGap;
	}

	private JPanel getPanelParamQuality() {
		final JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
		panel.setBorder(BorderFactory.createEmptyBorder(7, 12, 11, 11));
		panel.setLayout(new BorderLayout());

		// The default-quality checkbox heads this pane. enablePanel later enables or disables the
		// pane's content through it.
		final CompTitledPane optimTitled = new CompTitledPane(getCheckDefaultQuality());
		final JPanel panelOptimTitled = optimTitled.getContentPane();
		panelOptimTitled.setLayout(new ParagraphLayout(0, 0, 10, 10, 10, 4));
		panelOptimTitled.setBorder(GuiUtil.getNewBorder());

		panelOptimTitled.add(getLabel(get("engine.qualityGapMin"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelOptimTitled
				.add(getSpinBeginEndQualityGap().getSpinBegin());
		panelOptimTitled.add(new JLabel(get("LabelSlots")));

		panelOptimTitled.add(getLabel(get("engine.qualityGapMax"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelOptimTitled.add(getSpinBeginEndQualityGap().getSpinEnd());
		panelOptimTitled.add(new JLabel(get("LabelSlots")));

		panelOptimTitled.add(getLabel(get("engine.qualityWeight"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelOptimTitled.add(getSlideValueQualityWeight().getPanel());
		panelOptimTitled.add(GuiUtil.getLabel(
				get("engine.qualityIterations"), WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelOptimTitled.add(getSlideValueQualityIterations()
				.getPanel());

		panel.add(optimTitled);
		return panel;
	}

	// Schedule

	private static IdName[] getIdNameOf(final ServerProperty property) {
		// Returns one IdName for each id the server reports for the property. Each label is looked
		// up under the property name, a dot and the id, so id 2 uses the key ending ".2". A
		// RemoteException or any other Throwable is only logged at debug level and gives an empty
		// array.
		IdName[] idNames = new IdName[0];
		int[] idValue;
		try {
			idValue = getProxy().getIntArrayOfServerProperty(property);
		} catch (final RemoteException re) {
			LOG.debug(re);
			idValue = null;
		} catch (final Throwable t) {
			LOG.debug(t);
			idValue = null;
		}
		if ((null != idValue) && (idValue.length > 0)) {
			final List list = new ArrayList();
			for (int i = 0; i < idValue.length; i++) {
				list.add(new IdName(idValue[i],
						get(property.getName() + "." + idValue[i])));
			}
			if (list.size() > 0) {
				idNames = new IdName[list.size()];
				list.toArray(idNames);
			}
		}
		return idNames;
	}

	/**
	 * Returns 0 for a null combo or a combo with nothing selected, so an empty server list is
	 * saved as id 0.
	 */
	private static int getIdOfCombo(final JComboBox combo) {
		int id = 0;
		if (null != combo) {
			final IdName idName = (IdName) combo.getSelectedItem();
			if (null != idName) {
				id = idName.getId();
			}
		}
		return id;
	}

	/**
	 * Preselects the entry whose id equals the stored heuristic; with duplicate ids the last match
	 * wins. With no match, the combo keeps the first entry that a JComboBox built from a non-empty
	 * array selects, and that id is what updateOptions saves.
	 */
	private JComboBox getComboScheduleScheduleHeuristic() {
		if (null == comboScheduleScheduleHeuristic) {
			final IdName[] values = getIdNameOf(ServerProperty.ENGINE_DARA_HEURISTIC);
			comboScheduleScheduleHeuristic = new JComboBox(values);
			final int value = getEngineOptions().getScheduleDaraHeuristic();
			IdName currentId = null;
			for (int i = 0; i < values.length; i++) {
				if (values[i].getId() == value) {
					currentId = values[i];
				}
			}
			if (null != currentId) {
				comboScheduleScheduleHeuristic.setSelectedItem(currentId);
			}
		}
		return comboScheduleScheduleHeuristic;
	}

	private int getScheduleDaraHeuristic() {
		return getIdOfCombo(getComboScheduleScheduleHeuristic());
	}

	/**
	 * Same lookup and preselection as the schedule heuristic combo, for the reallocation heuristic
	 * property.
	 */
	private JComboBox getComboScheduleResourceAllocationHeuristic() {
		if (null == comboScheduleResourceAllocationHeuristic) {
			final IdName[] values = getIdNameOf(ServerProperty.ENGINE_REALLOCATION_HEURISTIC);
			comboScheduleResourceAllocationHeuristic = new JComboBox(values);
			final int value = getEngineOptions().getScheduleAllocationHeuristic();
			IdName currentId = null;
			for (int i = 0; i < values.length; i++) {
				if (values[i].getId() == value) {
					currentId = values[i];
				}
			}
			if (null != currentId) {
				comboScheduleResourceAllocationHeuristic
						.setSelectedItem(currentId);
			}
		}
		return comboScheduleResourceAllocationHeuristic;
	}

	private int getScheduleResourceAllocationHeuristic() {
		return getIdOfCombo(getComboScheduleResourceAllocationHeuristic());
	}

	private SliderValue getSlideValueScheduleSearchSpeed() {
		if (null == slideValueScheduleSearchSpeed) {
			slideValueScheduleSearchSpeed = SliderValue
					.createSliderValue(getEngineOptions()
							.getScheduleSearchSpeed());
		}
		return slideValueScheduleSearchSpeed;
	}

	/**
	 * The default-schedule checkbox heads this pane, and enablePanel uses it to enable or disable
	 * the two combos and the speed slider.
	 */
	private JPanel getPanelParamSchedule() {
		final JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
		panel.setBorder(BorderFactory.createEmptyBorder(7, 12, 11, 11));
		panel.setLayout(new BorderLayout());

		final CompTitledPane daraTitled = new CompTitledPane(getCheckDefaultSchedule());
		final JPanel panelDaraTitled = daraTitled.getContentPane();
		panelDaraTitled.setLayout(new ParagraphLayout());
		panelDaraTitled.setBorder(GuiUtil.getNewBorder());

		panelDaraTitled.add(getLabel(get("engine.scheduleScheduleHeuristic"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelDaraTitled.add(getComboScheduleScheduleHeuristic());
		panelDaraTitled.add(getLabel(
				get("engine.scheduleResourceAllocationHeuristic"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelDaraTitled.add(getComboScheduleResourceAllocationHeuristic());
		panelDaraTitled.add(getLabel(get("engine.scheduleSearchSpeed"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelDaraTitled.add(getSlideValueScheduleSearchSpeed()
				.getPanel());

		panel.add(daraTitled);
		return panel;
	}

	// Heuristics

	private SliderValue[] getSlidesValueOptimizationHeuristics() {
		return sliderValueOptimizationHeuristics;
	}

	private String[] getNamesAssociatedOptimizationHeuristics() {
		return namesAssociatedOptimizationHeuristics;
	}

	/**
	 * Rows depend on modules. GRID_LEVELS adds the two TF boxes and the look-ahead field, COSTS
	 * the costs box and LUNCH the lunch box, and the tracking section is built from
	 * ENGINE_STATISTICS and ENGINE_DETAILS.
	 */
	private JPanel getPanelOptions() {
		final JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
		panel.setBorder(GuiUtil.getNewBorder());
		panel.setLayout(new BorderLayout(5, 5));

		final JPanel base = new JPanel();
		base.setBorder(GuiUtil.getNewBorder(get("PanelEngineSoftConst")));
		base.setLayout(new BoxLayout(base, BoxLayout.Y_AXIS));

		if ((ConfigManager.getInstance().hasModule(Modules.GRID_LEVELS))) {
			base.add(getCheckUseCourseTF());
			base.add(getCheckUseEntityTF());
			final Box box = Box.createHorizontalBox();
			box.add(new JLabel(get("LabelWeekLookAhead") + get("LabelFieldSep")));
			box.add(Box.createHorizontalStrut(10));
			box.add(getFieldLookAhead());
			box.setAlignmentX(LEFT_ALIGNMENT);
			base.add(box);
		}
		if (ConfigManager.getInstance().hasModule(Modules.COSTS)) {
			base.add(getCheckUseCosts());
		}
		if ((ConfigManager.getInstance().hasModule(Modules.LUNCH))) {
			base.add(getCheckSendLunch());
		}

		final JPanel trackPanel = new JPanel();
		trackPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(get("PanelEngineTracking")),
				BorderFactory.createEmptyBorder(0, 12, 11, 11)));
		trackPanel.setLayout(new BoxLayout(trackPanel, BoxLayout.Y_AXIS));
		trackPanel.setAlignmentX(LEFT_ALIGNMENT);
		if ((ConfigManager.getInstance().hasModule(Modules.ENGINE_STATISTICS))) {
			final Box boxStat = Box.createHorizontalBox();
			boxStat.add(new JLabel(get("LabelMaxStats") + get("LabelFieldSep")));
			boxStat.add(Box.createHorizontalStrut(10));
			boxStat.add(getFieldMaxStats());
			boxStat.setAlignmentX(LEFT_ALIGNMENT);
			trackPanel.add(boxStat);
		}
		if ((ConfigManager.getInstance().hasModule(Modules.ENGINE_DETAILS))) {
			// The info radios get their exclusive group only here, so without ENGINE_DETAILS they
			// stay separate buttons.
			final ButtonGroup group3 = new ButtonGroup();
			group3.add(getRadioInfoSmall());
			group3.add(getRadioInfoMedium());
			group3.add(getRadioInfoLarge());
			final Box box2 = Box.createHorizontalBox();
			box2.add(new JLabel(get("LabelInfoMode") + get("LabelFieldSep")));
			box2.add(getRadioInfoSmall());
			box2.add(getRadioInfoMedium());
			box2.add(getRadioInfoLarge());
			box2.setAlignmentX(LEFT_ALIGNMENT);
			trackPanel.add(box2);
		}
		// The soft-constraint box moves to the top only when the tracking section has content;
		// otherwise it fills the center alone.
		if (ConfigManager.getInstance().hasModule(Modules.ENGINE_DETAILS)
				|| ConfigManager.getInstance().hasModule(
						Modules.ENGINE_STATISTICS)) {
			panel.add(base, BorderLayout.NORTH);
			panel.add(trackPanel, BorderLayout.CENTER);
		} else {
			panel.add(base, BorderLayout.CENTER);
		}
		return panel;
	}

	/**
	 * Resets both arrays to empty before fetching, so a failed fetch leaves updateOptions nothing
	 * to write. Each call replaces the arrays, so only the sliders from the latest call are read
	 * back; getTab calls this once, through getPanelParamHeuristics.
	 */
	private JPanel getPanelOptimHeuristics() {
		final JPanel panel = new JPanel();
		sliderValueOptimizationHeuristics = new SliderValue[0];
		namesAssociatedOptimizationHeuristics = new String[0];
		String[] heuristics = null;

		try {
			heuristics = getProxy().getStringArrayOfServerProperty(ServerProperty.ENGINE_OPTIMIZATION_HEURISTICS);
		} catch (final RemoteException re) {
			LOG.debug(re);
			heuristics = new String[0];
		} catch (final Throwable t) {
			LOG.debug(t);
			heuristics = new String[0];
		}

		if ((null != heuristics) && (heuristics.length > 0)) {
			sliderValueOptimizationHeuristics = new SliderValue[heuristics.length];
			namesAssociatedOptimizationHeuristics = new String[heuristics.length];
			final Component[] components = new Component[heuristics.length];
			for (int i = 0; i < heuristics.length; i++) {
				final Component[] line = new Component[2];
				// Each row labels the heuristic by its name's text and seeds its slider from the
				// stored value under that same name, which is also the key updateOptions writes
				// back to.
				line[0] = getLabel(get(heuristics[i]), WIDTH_LABEL);
				sliderValueOptimizationHeuristics[i] = SliderValue
						.createSliderValue(getEngineOptions()
								.getOptimValueOf(heuristics[i]));
				namesAssociatedOptimizationHeuristics[i] = heuristics[i];
				line[1] = sliderValueOptimizationHeuristics[i].getPanel();
				components[i] = GuiUtil.getCustomPanelXOrientation(5, 10, 5,
						line);
			}
			final JPanel container = GuiUtil
					.getCustomPanelYOrientation(3, 3, 3,
							components);

			panel.add(container);
		}
		return panel;
	}

	/**
	 * Wraps the heuristic rows in a scroll pane with a vertical bar always shown and no horizontal
	 * bar, so a long server list scrolls instead of growing the dialog.
	 */
	private JPanel getPanelParamHeuristics() {
		final JPanel panelContainer = new JPanel(new BorderLayout());
		SubstanceLookAndFeel.setDecorationType(panelContainer, DecorationAreaType.GENERAL);
		panelContainer.setBorder(GuiUtil.getNewBorder());
		final Component[] panelsInPanel = new Component[1];
		panelsInPanel[0] = getPanelOptimHeuristics();
		final JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panelContainer.add(scroll, BorderLayout.CENTER);
		scroll.getViewport().add(
				GuiUtil.getCustomPanelYOrientation(3, 3, 3, panelsInPanel));
		return panelContainer;
	}

	// Optimization

	private SliderValue getSlideValueOptimStageMax() {
		// Built with range arguments 1 and 1000 and seeded with the stored stage maximum.
		if (null == slideValueOptimStageMax) {
			slideValueOptimStageMax = SliderValue.createSliderValue(1, 1000,
					getEngineOptions().getStageMax(), false);
		}
		return slideValueOptimStageMax;
	}

	private SliderValue getSlideValueOptimIterationMax() {
		if (null == slideValueOptimIterationMax) {
			slideValueOptimIterationMax = SliderValue.createSliderValue(1,
					1000, getEngineOptions().getIterationMax(), false);
		}
		return slideValueOptimIterationMax;
	}

	private SliderValue getSlideValueOptimTemperature() {
		if (null == slideValueOptimTemperature) {
			// The slider works in integers, so the stored temperature is multiplied by
			// SLIDER_DIVIDER and rounded: 2.54 becomes 25. The same divider is passed so the
			// slider has that scale, and updateOptions reads it back with getValueAsFloat.
			slideValueOptimTemperature = SliderValue
					.createSliderValue(
							1,
							1000,
							(int) Math.round(getEngineOptions()
									.getTemperature() * (double) SLIDER_DIVIDER),
							SLIDER_DIVIDER);
		}
		return slideValueOptimTemperature;
	}

	private SliderValue getSlideValueOptimImprovementIteration() {
		if (null == slideValueOptimImprovementIteration) {
			slideValueOptimImprovementIteration = SliderValue
					.createSliderValue(0, 100, getEngineOptions()
							.getImprovementIteration(), false);
		}
		return slideValueOptimImprovementIteration;
	}

	/**
	 * The default-optimization checkbox heads this pane, and enablePanel uses it to enable or
	 * disable the four optimization sliders.
	 */
	private JPanel getPanelParamOptimization() {
		final JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
		panel.setBorder(BorderFactory.createEmptyBorder(7, 12, 11, 11));
		panel.setLayout(new BorderLayout());

		final CompTitledPane optimTitled = new CompTitledPane(getCheckDefaultOptim());
		final JPanel panelOptimTitled = optimTitled.getContentPane();
		panelOptimTitled.setLayout(new ParagraphLayout());
		panelOptimTitled.setBorder(GuiUtil.getNewBorder());

		panelOptimTitled.add(getLabel(get("engine.OptimStageMax"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelOptimTitled.add(getSlideValueOptimStageMax().getPanel());

		panelOptimTitled.add(getLabel(get("engine.OptimIterationMax"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelOptimTitled.add(getSlideValueOptimIterationMax().getPanel());

		panelOptimTitled.add(getLabel(get("engine.OptimTemperature"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelOptimTitled.add(getSlideValueOptimTemperature().getPanel());

		panelOptimTitled.add(getLabel(get("engine.OptimImprovementIteration"),
				WIDTH_LABEL),
				ParagraphLayout.NEW_PARAGRAPH);
		panelOptimTitled.add(getSlideValueOptimImprovementIteration()
				.getPanel());

		panel.add(optimTitled);
		return panel;
	}

	// Common

	private JLabel getLabel(final String label, final int width) {
		final JLabel JLabel = GuiUtil.getLabel(label, width);
		JLabel.setHorizontalAlignment(SwingConstants.LEFT);
		return JLabel;
	}

	/**
	 * Acts only when the checkbox's direct parent is a CompTitledPane. Before that pane exists, or
	 * when its tab was not built because a module is off, the call does nothing.
	 */
	private void enablePanel(final JCheckBox box, final boolean enable) {
		if (box.getParent() instanceof CompTitledPane) {
			((CompTitledPane) (box.getParent())).enableContent(enable);
		}
	}

	/**
	 * Each branch re-applies the rule that a checked default box disables its pane. The wait
	 * cursor is reset in the finally block even when handleException runs.
	 */
	public void itemStateChanged(final ItemEvent itemE) {
		try {
			showWaitCursor();
			final Object source = itemE.getSource();
			if (getCheckDefaultOptim() == source) {
				enablePanel(getCheckDefaultOptim(), !getCheckDefaultOptim()
						.isSelected());
			} else if (getCheckDefaultQuality() == source) {
				enablePanel(getCheckDefaultQuality(), !getCheckDefaultQuality()
						.isSelected());
				// When the quality parameters become editable, the gap spinners are refreshed
				// before the user edits them.
				if (!getCheckDefaultQuality().isSelected()) {
					getSpinBeginEndQualityGap().refreshSpins();
				}
			} else if (getCheckDefaultSchedule() == source) {
				enablePanel(getCheckDefaultSchedule(),
						!getCheckDefaultSchedule().isSelected());
			}
		} catch (final Throwable t) {
			handleException(t);
		} finally {
			showDefaultCursor();
		}
	}
}
