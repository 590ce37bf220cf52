/*
 * A Swing panel for arranging timetable axes: a swap button at top left, an X-axis DropPanel
 * across the top, a Y-axis DropPanel down the left side, and, when the axis-grouping module is
 * present, checkboxes that mark categories as grouped. It reads and edits one Preferences object,
 * either the owning PanelEt's or its own. initOptions loads the panels and checkboxes from it, the
 * swap button and checkbox listeners write changes back, and an attached PanelEt is told to
 * refresh through entitySelected.
 */
package com.zalmelin.print;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.modules.Modules;
import com.zalmelin.panels.PanelCommon;
import com.zalmelin.panels.PanelEt;
import com.zalmelin.panels.timetable.EtCanvasEx;
import com.zalmelin.timetable.Axis;
import com.zalmelin.timetable.AxisCategory;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class PanelDragDrop extends PanelAde implements ActionListener, ItemListener {
	private static final long serialVersionUID = 520L;

	private final Preferences preferences;
	/**
	 * Null when the panel is built from bare Preferences; then no refresh follows a change.
	 */
	private final PanelEt panelEt;

	private DropPanel panelRight;
	private DropPanel panelTop;
	private JPanel panelCenter;
	private JButton buttonSwap;
	private JLabel labelGroups;

	private JCheckBox checkHour;
	private JCheckBox checkDay;
	private JCheckBox checkWeek;
	private JCheckBox checkEntity;
	
	/**
	 * True right after initOptions loads the layout from preferences, false once the user swaps
	 * the axes.
	 */
	private boolean _bDefault;

	public PanelDragDrop() {
		this(new Preferences());
	}

	/**
	 * parent must be a PanelEt, whose preferences are shared and edited in place.
	 */
	public PanelDragDrop(PanelCommon parent, EtCanvasEx etMiniCanvasImpl) {
		panelEt = (PanelEt) parent;
		preferences = panelEt.getPreferences();
		initialize();
	}

	public PanelDragDrop(Preferences _preferences) {
		panelEt = null;
		preferences = _preferences;
		initialize();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// The wait cursor is restored in finally, also when the swap fails and the error goes
			// to handleException.
			showWaitCursor();

			Object src = event.getSource();
			if (getButtonSwap() == src) {
				swapAxis();
				// Cleared after swapAxis returns, because swapAxis calls initOptions, which sets
				// the flag back to true.
				_bDefault = false;
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			showDefaultCursor();
		}
	}

	private JButton getButtonSwap() {
		if (buttonSwap == null) {
			buttonSwap = new JButton();
			buttonSwap.setMargin(new java.awt.Insets(0, 0, 0, 0));
			buttonSwap.setFocusPainted(false);

			setIcon(buttonSwap, "invert.gif");
			setTip(buttonSwap, "InvertAxis");
		}

		return buttonSwap;
	}

	private static JCheckBox createCheckButton(AxisCategory ac) {
		JCheckBox checkButton = new JCheckBox();

		checkButton.setPreferredSize(new Dimension(120, 15));
		checkButton.setBackground(Color.white);
		setLabel(checkButton, ac.toString());

		return checkButton;
	}

	private JCheckBox getCheckHour() {
		if (null == checkHour) {
			checkHour = createCheckButton(AxisCategory.HOUR);
		}
		return checkHour;
	}

	private JCheckBox getCheckWeek() {
		if (null == checkWeek) {
			checkWeek = createCheckButton(AxisCategory.WEEK);
		}
		return checkWeek;
	}

	private JCheckBox getCheckDay() {
		if (null == checkDay) {
			checkDay = createCheckButton(AxisCategory.DAY);
		}
		return checkDay;
	}

	private JCheckBox getCheckEntity() {
		if (null == checkEntity) {
			checkEntity = createCheckButton(AxisCategory.ENTITY);
		}
		return checkEntity;
	}

	private JPanel getPanelCenter() {
		if (panelCenter == null) {
			panelCenter = new JPanel();

			panelCenter.setLayout(new BoxLayout(panelCenter, BoxLayout.Y_AXIS));
			panelCenter.setBackground(Color.white);
			panelCenter.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(), GuiUtil.getNewBorder()));

			// Without the module the center stays empty, but the label and checkboxes are still
			// created by their getters, so initOptions and setEnable can use them either way.
			if (ConfigManager.getInstance().hasModule(Modules.AXIS_GROUPING)) {
				panelCenter.add(getLabel());

				panelCenter.add(Box.createVerticalStrut(10));
				panelCenter.add(getCheckHour());
				panelCenter.add(Box.createVerticalStrut(5));
				panelCenter.add(getCheckWeek());
				panelCenter.add(Box.createVerticalStrut(5));
				panelCenter.add(getCheckDay());
				panelCenter.add(Box.createVerticalStrut(5));
				panelCenter.add(getCheckEntity());
				panelCenter.add(Box.createVerticalGlue());
			}
		}

		return panelCenter;
	}

	private JLabel getLabel() {
		if (labelGroups == null) {
			labelGroups = new JLabel();
			labelGroups.setText(getContext().get("MsgGroupCategoryOption"));
			labelGroups.setHorizontalAlignment(SwingConstants.LEFT);
		}

		return labelGroups;
	}

	private DropPanel getPanelRight() {
		if (panelRight == null) {
			panelRight = new DropPanel(this, Axis.Y);
		}

		return panelRight;
	}

	private DropPanel getPanelTop() {
		if (panelTop == null) {
			panelTop = new DropPanel(this, Axis.X);
		}

		return panelTop;
	}

	/**
	 * @return preferences
	 */
	private Preferences getPreferences() {
		return preferences;
	}

	private void initialize() {
		// Fixed 370 by 370 size in a 2x2 grid; the center cell's weight of 4.0 against 1.0 makes
		// the second column and the second row take four fifths of any extra space.
		Dimension dim = new Dimension(370, 370);

		setPreferredSize(dim);
		setMinimumSize(dim);
		setLayout(new GridBagLayout());

		Insets _is = new Insets(3, 3, 3, 3);

		add(
			getButtonSwap(),
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				_is,
				0,
				0));
		add(
			getPanelTop(),
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				_is,
				0,
				0));
		add(
			getPanelRight(),
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				_is,
				0,
				0));
		add(
			getPanelCenter(),
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				4.0,
				4.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				_is,
				0,
				0));

		// initOptions runs before makeConnections, so the first setSelected calls reach no
		// listener and write nothing back into the preferences.
		initOptions();
		makeConnections();
	}

	/**
	 * initialisation des options
	 */
	public void initOptions() {
		// Rebuilds the view from preferences: the checkbox states, then both drop panels cleared
		// and refilled in axis order, and finally the whole panel disabled when the preferences
		// show load. Once listeners are connected, a checkbox whose state changes here fires
		// itemStateChanged, which stores the value just read.
		getCheckDay().setSelected(
			getPreferences().isGroupedCategory(AxisCategory.DAY));

		getCheckHour().setSelected(
			getPreferences().isGroupedCategory(AxisCategory.HOUR));

		getCheckWeek().setSelected(
			getPreferences().isGroupedCategory(AxisCategory.WEEK));

		getCheckEntity().setSelected(
			getPreferences().isGroupedCategory(AxisCategory.ENTITY));
		
		_bDefault = true;
		
		// top
		getPanelTop().clear();

		AxisCategory[] xAxis = getPreferences().getXAxis();

		for (int i = 0, _xAxisLen = xAxis.length; i < _xAxisLen; i++) {
			AxisCategory category = xAxis[i];

			getPanelTop().add(category);
		}

		// right
		getPanelRight().clear();

		AxisCategory[] yAxis = getPreferences().getYAxis();

		for (int i = 0, _yAxisLen = yAxis.length; i < _yAxisLen; i++) {
			AxisCategory category = yAxis[i];

			getPanelRight().add(category);
		}

		setEnable(!getPreferences().showLoad());
	}

	public boolean isDefault() {
		return _bDefault;
	}
	
	/**
	 * make listeners connexion
	 */
	private void makeConnections() {
		getButtonSwap().addActionListener(this);
		getCheckHour().addItemListener(this);
		getCheckDay().addItemListener(this);
		getCheckWeek().addItemListener(this);
		getCheckEntity().addItemListener(this);
	}

	/**
	 * enable or disable dragdropPanel
	 * 
	 * @param status false for disable interface true for enable.
	 */
	public void setEnable(boolean status) {
		// Each child is switched on its own, because setEnabled on a Swing container does not
		// reach its children.
		getButtonSwap().setEnabled(status);
		getPanelCenter().setEnabled(status);
		getPanelRight().setEnabled(status);
		getPanelTop().setEnabled(status);
		getLabel().setEnabled(status);

		getCheckHour().setEnabled(status);
		getCheckWeek().setEnabled(status);
		getCheckDay().setEnabled(status);
		getCheckEntity().setEnabled(status);

		super.setEnabled(status);
	}

	/**
	 * Swap axis.
	 */
	private void swapAxis() {
		// Stores the top panel's categories as the Y axis and the right panel's as the X axis,
		// then rebuilds both panels from the swapped preferences. Without a panelEt the refresh
		// call throws, and the empty catch swallows it.
		getPreferences().setAxis(Axis.Y, getPanelTop().getCategories());
		getPreferences().setAxis(Axis.X, getPanelRight().getCategories());

		initOptions();
		repaint();

		try {
			panelEt.entitySelected();
		} catch (Exception e) {
			// pas de panelEt donc pas de rappel
		}
	}

	/**
	 * Copies the current panel contents into preferences, top to X and right to Y, then asks
	 * panelEt to redisplay when one is attached; refresh errors are ignored.
	 */
	public void updateAxis() {
		updatePreferences();
		if (panelEt != null) {
			try {
				panelEt.entitySelected();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * preference update (update preferences values for actual axis values).
	 */
	private void updatePreferences() {
		getPreferences().setAxis(Axis.X, getPanelTop().getCategories());
		getPreferences().setAxis(Axis.Y, getPanelRight().getCategories());
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source instanceof JCheckBox) {
			// Each checkbox sets the grouping flag of its own category; the hour checkbox also
			// sets display mode 262144 to match its selection.
			if (getCheckHour() == source) {
				getPreferences().setGroupedCategory(AxisCategory.HOUR, getCheckHour().isSelected());
				// display mode flag follows the hour grouping
				if (getCheckHour().isSelected()) {
					getPreferences().setDisplayMode(262144, true);
				} else {
					getPreferences().setDisplayMode(262144, false);
				}
			}  else if (getCheckDay() == source) {
				getPreferences().setGroupedCategory(AxisCategory.DAY, getCheckDay().isSelected());
			} else if (getCheckWeek() == source) {
				getPreferences().setGroupedCategory(AxisCategory.WEEK, getCheckWeek().isSelected());
			} else if (getCheckEntity() == source) {
				getPreferences().setGroupedCategory(AxisCategory.ENTITY, getCheckEntity().isSelected());
			}
		} 
	}

}
