/*
 * Shows a day piano above a card panel that holds one week, month or year piano, with a combo box
 * that picks which of those three is visible. It also answers timetable-selection queries from the
 * pianos. The combo box, the card names and displayedPiano all use the same index: 0 week, 1
 * month, 2 year. display() switches the card and refreshes every piano's names from RMICache.
 * Piano clicks and combo changes are passed on to the PianosEventsInterface. The internalUpdate
 * flag stops the events that the pane fires itself from reaching that interface.
 */
package com.zalmelin.piano;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.timetable.BasicTimetableSelection;
import com.zalmelin.timetable.TimetableSelection;
import com.zalmelin.widgets.CardPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class PianosPane extends PanelAde implements KeyListener, PianoListener, ActionListener, TimetableSelection {
	private static final long serialVersionUID = 520L;
	/**
	 * Index of the visible period piano; -1 means none has been shown yet, so the first display()
	 * call always goes ahead.
	 */
	private int displayedPiano = -1;
	/**
	 * True while display() is changing the widgets, so that actionPerformed and pianoChanged
	 * ignore the events those changes fire.
	 */
	private boolean internalUpdate = false;

	private PianoPane pianoDay, pianoWeek, pianoMonth, pianoYear;
	private CardPanel periodsPanel;
	private JPanel southPanel;
	private JComboBox choices;
	private PianosEventsInterface pianosInterface;

	/**
	 * Opens on index 0, the week piano.
	 */
	public PianosPane(PianosEventsInterface pei) {
		this(0, pei);
	}

	/**
	 * With the month/year module, the combo box sits to the left of a column holding the day piano
	 * and the period cards. Without it, a two-row grid holds only the day piano and the cards, so
	 * the combo box is built but never added.
	 */
	private PianosPane(int initialPiano, PianosEventsInterface pianosInterface) {
		this.pianosInterface = pianosInterface;
		if (ConfigManager.getInstance().hasModule(Modules.MONTH_YEAR_VIEW)) {
			JPanel yearPanel = new JPanel();
			yearPanel.setLayout(new BoxLayout(yearPanel, BoxLayout.Y_AXIS));

			yearPanel.add(getPianoDay());
			yearPanel.add(Box.createVerticalStrut(1));
			yearPanel.add(getPeriodsPanel());

			JPanel choicePanel = new JPanel();
			choicePanel.setLayout(new BoxLayout(choicePanel, BoxLayout.Y_AXIS));
			choicePanel.add(getChoices());

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(choicePanel);
			add(Box.createHorizontalStrut(5));
			add(yearPanel);
		} else {
			setLayout(new GridLayout(2, 1));
			add(getPianoDay());
			add(getPeriodsPanel());
		}
		// Runs before makeConnections, so the listeners are not yet registered when the first card
		// is chosen.
		display(initialPiano, true, false);
		makeConnections();
	}

	/**
	 * Each call registers this pane again with the combo box and the panels, so it is meant to run
	 * once, from the constructor.
	 */
	public void makeConnections() {
		getPianoDay().addPianoListener(this);
		getPianoWeek().addPianoListener(this);
		getPianoMonth().addPianoListener(this);
		getPianoYear().addPianoListener(this);

		getChoices().addActionListener(this);

		getChoices().addKeyListener(this);
		getPeriodsPanel().addKeyListener(this);
	}

	/**
	 * @return piano interface
	 */
	private PianosEventsInterface getInterface() {
		return pianosInterface;
	}

	public JComboBox getChoices() {
		if (null == choices) {
			// Item order must match the card names "0", "1", "2" in getPeriodsPanel, because the
			// selected index is used directly as the card name.
			choices = new JComboBox(new String[] { get("periods.WEEK"), get("periods.MONTH"), get("periods.YEAR") });
		}
		return choices;
	}

	/**
	 * Built lazily as a strip fixed at 20 pixels high, with the combo box on the west side and the
	 * period cards in the centre.
	 */
	public JPanel getSouthPanel() {
		if (null == southPanel) {
			southPanel = new JPanel(new BorderLayout());
			southPanel.setPreferredSize(new Dimension(Integer.MAX_VALUE, 20));
			southPanel.setMinimumSize(new Dimension(0, 20));
			southPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			southPanel.add(getChoices(), "West");
			southPanel.add(getPeriodsPanel(), "Center");
		}
		return southPanel;
	}

	public CardPanel getPeriodsPanel() {
		if (null == periodsPanel) {
			periodsPanel = new CardPanel();
			// Cards are keyed by the string form of the period index, so display() can call
			// showCard(displayedPiano + "").
			periodsPanel.add("0", getPianoWeek());
			periodsPanel.add("1", getPianoMonth());
			periodsPanel.add("2", getPianoYear());
			periodsPanel.setPreferredSize(new Dimension(100, 20));
			periodsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			periodsPanel.setMinimumSize(new Dimension(0, 20));
		}
		return periodsPanel;
	}

	public int getSelectedPeriodType() {
		return displayedPiano;
	}

	public boolean isDisplayedPiano(int pianoType) {
		return pianoType == getSelectedPeriodType();
	}

	/**
	 * Does nothing when pianoType is already shown. setGcboxChoices syncs the combo box to the new
	 * index. updateAppliTab tells the interface that the selection changed and asks it to redraw.
	 */
	public void display(int pianoType, boolean setGcboxChoices, boolean updateAppliTab) {
		if (displayedPiano != pianoType) {
			displayedPiano = pianoType;
			// Set before setSelectedIndex and updatePianos fire their events, and cleared only at
			// the end.
			internalUpdate = true;

			if (setGcboxChoices) {
				getChoices().setSelectedIndex(displayedPiano);
			}
			updatePianos();

			getPeriodsPanel().showCard(displayedPiano + "");
			if (updateAppliTab) {
				getInterface().selectionChanged();
				getInterface().fullUpdateAndRepaint();
			}

			internalUpdate = false;
		}
	}

	/**
	 * Each entry holds year * 100 + month, where month is the zero-based Calendar.MONTH value. The
	 * result is the full month name followed by the year, formatted in UTC.
	 */
	private static String[] getMonthNames(final int[] months) {
		final SimpleDateFormat sdf = new SimpleDateFormat("MMMMMMMM yyyy");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		final Calendar cal = sdf.getCalendar();
		cal.setTime(new Date());
		final String[] tmp = new String[months.length];
		for (int i = 0; i < months.length; i++) {
			// Integer division gives the year and the remainder gives the month, so the encoding
			// has to keep the month below 100.
			cal.set(Calendar.YEAR, months[i] / 100);
			cal.set(Calendar.MONTH, (months[i] % 100));
			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
			tmp[i] = sdf.format(cal.getTime());
		}
		return tmp;
	}

	private static String[] getYearNames(final int[] years) {
		final String[] res = new String[years.length];
		for (int i = 0; i < years.length; i++) {
			res[i] = Integer.toString(years[i]);
		}
		return res;
	}

	/**
	 * Every piano is refreshed, because each setNames call sits in its own if statement. Returns
	 * true when at least one setNames call reports a change.
	 */
	public boolean updatePianos() {
		boolean somethingHasChanged = false;
		if (getPianoDay().setNames(RMICache.getInstance().getDayNames())) {
			somethingHasChanged = true;
		}
		if (getPianoWeek().setNames(RMICache.getInstance().getWeekNames())) {
			somethingHasChanged = true;
		}
		if (getPianoMonth().setNames(getMonthNames(RMICache.getInstance().getMonthYears()))) {
			somethingHasChanged = true;
		}
		if (getPianoYear().setNames(getYearNames(RMICache.getInstance().getYears()))) {
			somethingHasChanged = true;
		}

		return somethingHasChanged;

	}

	/**
	 * Created on first use at a fixed 20-pixel height. Full names are shown only while the
	 * SHOW_ALL_DAYS client property is false.
	 */
	public PianoPane getPianoDay() {
		if (null == pianoDay) {
			pianoDay = new PianoPane(1);
			pianoDay.setShowFullNames(!ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_ALL_DAYS));
			pianoDay.setPreferredSize(new Dimension(100, 20));
			pianoDay.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			pianoDay.setMinimumSize(new Dimension(0, 20));
			pianoDay.addKeyListener(this);
		}
		return pianoDay;
	}

	public PianoPane getPianoWeek() {
		if (null == pianoWeek) {
			pianoWeek = new PianoPane(1);
			pianoWeek.setShowFullNames(!ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_ALL_WEEKS));
			pianoWeek.setPreferredSize(new Dimension(100, 20));
			pianoWeek.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			pianoWeek.setMinimumSize(new Dimension(0, 20));
			pianoWeek.addKeyListener(this);
		}
		return pianoWeek;
	}

	public PianoPane getPianoMonth() {
		if (null == pianoMonth) {
			pianoMonth = new PianoPane(1);
			pianoMonth.setShowFullNames(true);
			pianoMonth.setPreferredSize(new Dimension(100, 20));
			pianoMonth.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			pianoMonth.setMinimumSize(new Dimension(0, 20));
			pianoMonth.addKeyListener(this);
		}
		return pianoMonth;
	}

	public PianoPane getPianoYear() {
		if (null == pianoYear) {
			pianoYear = new PianoPane(1);
			// Whether year names are shortened depends on the SHOW_ALL_WEEKS property, the same
			// one the week piano uses.
			pianoYear.setShowFullNames(!ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_ALL_WEEKS));
			pianoYear.setPreferredSize(new Dimension(100, 20));
			pianoYear.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			pianoYear.setMinimumSize(new Dimension(0, 20));
			pianoYear.addKeyListener(this);
		}
		return pianoYear;
	}

	// /////////////////////////////////////////////////////////////////////////
	// / KEY LISTENER
	// /////////////////////////////////////////////////////////////////////////

	public void keyTyped(KeyEvent evt) {}

	/**
	 * Only events from a PianoPane are passed back to that piano's own keyPressed. Key events from
	 * the combo box or the card panel are dropped.
	 */
	public void keyPressed(KeyEvent evt) {
		if (evt.getSource() instanceof PianoPane) {
			((PianoPane) evt.getSource()).keyPressed(evt);
		}
	}

	public void keyReleased(KeyEvent evt) {}

	// /////////////////////////////////////////////////////////////////////////
	// / ACTION LISTENER
	// /////////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent evt) {
		// Only reacts to the user's own combo choices; selections made by display() arrive while
		// internalUpdate is true.
		if (evt.getSource().equals(getChoices()) && !internalUpdate) {
			getInterface().setPeriodStyle(getChoices().getSelectedIndex());
			// Passes false for setGcboxChoices because the combo box already shows this index.
			display(getChoices().getSelectedIndex(), false, true);
		}
	}

	public void fullUpdate() {}

	/*
	 * TIMETABLE SELECTION
	 */

	public int[] getDays() {
		return getPianoDay().getSelectedIndices();
	}

	/**
	 * In year or month mode the weeks are not picked directly: the server settings work them out
	 * from the selected years or months plus the selected days. In week mode the week piano's
	 * selection is returned as is.
	 */
	public int[] getWeeks() {
		if (getSelectedPeriodType() == 2) {
			try {
				return RMICache.getInstance().getSettings().getWeeksForPeriod(2, getYears(),
						getDays());
			} catch (RemoteException exc) {
				// A remote failure is reported and then treated as an empty week selection.
				handleException(exc);
				return new int[] {};
			}
		} else
			if (getSelectedPeriodType() == 1) {
				try {
					return RMICache.getInstance().getSettings().getWeeksForPeriod(1,
							getMonths(), getDays());
				} catch (RemoteException exc) {
					handleException(exc);
					return new int[] {};
				}
			} else {
				return getPianoWeek().getSelectedIndices();
			}
	}

	public int[] getMonths() {
		return getPianoMonth().getSelectedIndices();
	}

	public int[] getYears() {
		return getPianoYear().getSelectedIndices();
	}

	public int[] getSelectedPeriods() {
		switch (getSelectedPeriodType()) {
		case 1:
			return getMonths();
		case 2:
			return getYears();
		// Covers week mode and the -1 "nothing displayed" state.
		default:
			return getWeeks();
		}
	}

	public TimetableSelection getCopy() {
		return new BasicTimetableSelection(this);
	}

	// /////////////////////////////////////////////////////////////////////////
	// / PIANO LISTENER
	// /////////////////////////////////////////////////////////////////////////

	public void pianoChanged(PianoEvent evt) {
		// The wait cursor is restored in finally, even when handling throws. Events are ignored
		// entirely during internalUpdate.
		try {
			showWaitCursor();
			Object source = evt.getSource();
			if (!internalUpdate) {
				if (getPianoWeek() == source) {
					// On the week and day pianos, a right click clears its flag and opens the
					// lock-weeks popup at the click point instead of changing the selection.
					if (getPianoWeek().isButtonRightSelected()) {
						getPianoWeek().setRselected(false);
						getInterface().popupLockWeeks(getPianoWeek().getClickCoordinate(), getPianoWeek());
					} else {
						getInterface().selectionChanged();
					}
					getPianoWeek().requestFocus();
				} else
					if (getPianoDay() == source) {
						if (getPianoDay().isButtonRightSelected()) {
							getPianoDay().setRselected(false);
							getInterface().popupLockWeeks(getPianoDay().getClickCoordinate(), getPianoDay());
						} else {
							getInterface().selectionChanged();
						}
						getPianoDay().requestFocus();
					} else
						if (getPianoMonth() == source) {
							// On the month and year pianos, a right click does nothing except
							// return focus.
							if (!getPianoMonth().isButtonRightSelected()) {
								getInterface().selectionChanged();
							}
							getPianoMonth().requestFocus();
						} else
							if (getPianoYear() == source) {
								if (!getPianoYear().isButtonRightSelected()) {
									getInterface().selectionChanged();
								}
								getPianoYear().requestFocus();
							}
				// Runs for every piano event outside internalUpdate, including right clicks and
				// unknown sources.
				getInterface().fullUpdateAndRepaint();
			}
		} catch (Exception exc) {
			handleException(exc);
		} finally {
			showDefaultCursor();
		}
	}

}
