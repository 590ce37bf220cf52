/*
 * Builds a single-tab wizard panel that collects the settings for placing an activity: it either
 * moves an existing event, when one is passed in, or creates one for the selected entities. The
 * constructor turns an absolute slot index into week, day and slot, keeps only the entities the
 * user may associate, reads the wizard XML and then builds the widgets through lazy getters. Date
 * widgets, spins and participant checkboxes report back through actionPerformed, propertyChange,
 * update and spinsButtonsModified. These handlers query availabilities from the moved event or the
 * entity list, then enable or disable slots, participant checkboxes and the parent dialog's OK
 * button. Three date modes (punctual, consecutive and regular) are shown as cards and decide which
 * spins and availability arrays getSettings and getAbsoluteSlot read.
 */
package com.zalmelin.panels;

import com.zalmelin.beans.settings.ActivitySettings;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.CreateCourseInterface;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.ButtonDate;
import com.zalmelin.widgets.DatePicker;
import com.zalmelin.widgets.DynTab;
import com.zalmelin.widgets.DynTabHolder;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.wizard.SpinTime;
import com.zalmelin.wizard.SpinTimeBeginEnd;
import com.zalmelin.wizard.SpinTimeEventsInterface;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;
import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * Wizard to reserve a resource.
 */
public class PanelCreateCourse extends PanelAde implements ActionListener,
		DynTabHolder, PropertyChangeListener, SpinTimeEventsInterface {

	private static final long serialVersionUID = 520L;

	private static final Category LOG = Category
			.getInstance("com.zalmelin.panels.PanelCreateCourse");

	/**
	 * Id of the only tab; getTabForElement maps the "GENERAL_TAB" id attribute to it and
	 * getTabForId switches on it.
	 */
	private static final int GENERAL_TAB = 0;

	/**
	 * Root of the "ReservationWizard" configuration read in the constructor; its children are the
	 * activity types offered by the type combo, each filtered by its "visible" attribute.
	 */
	private Element wizard;
	private Project project;

	/**
	 * Calendar geometry from RMICache: days per week, slots per day, minutes per slot and a
	 * display name per slot. Every absolute slot index in this class is (week * nbDays + day) *
	 * nbSlots + slot.
	 */
	private int nbDays;
	private int nbSlots;
	private int granularity;
	private String[] slotNames;

	private JLabel labelWizard;
	private JComboBox comboWizardTypes;
	private PanelCreateCourseInfo panelInfo;
	private JTextArea fieldInfo;
	private JCheckBox checkAllParticipants;
	private JCheckBox checkMail;

	/**
	 * Card stack with one date selector per mode, keyed by PUNCTUAL, CONSECUTIVE and REGULAR;
	 * getDateSelecter assigns both fields and the mode combo listener switches the visible card.
	 */
	private JPanel cards;
	private CardLayout cardLayout;
	/**
	 * When moving, datePicker and todayButton serve the punctual selector; when creating,
	 * buttonDate does. spinBeginEnd holds the from/to slot pair in both cases.
	 */
	private JComboBox comboDateSelector;
	private DatePicker datePicker;
	private JButton todayButton;
	private ButtonDate buttonDate;
	private SpinTimeBeginEnd spinBeginEnd;

	/**
	 * Consecutive mode is a start date plus start slot and an end date plus end slot; one span
	 * runs from the first to the second.
	 */
	private SpinTime spinBeginConsecutive;
	private SpinTime spinEndConsecutive;
	private ButtonDate datePickerStartConsecutive;
	private ButtonDate datePickerEndConsecutive;

	/**
	 * Regular mode is one slot range chosen between a start date and an end date, repeated over
	 * the days in between.
	 */
	private SpinTime spinBeginRegular;
	private SpinTime spinEndRegular;
	private ButtonDate datePickerStartRegular;
	private ButtonDate datePickerEndRegular;

	private DynTab _JTabPane;
	private JPanel generalPanel;

	/**
	 * selectedEntities is the full selection, and its order is the row order of the participant
	 * table and checkboxes. selectedEntity holds the entities checked by default.
	 * accessibleEntities is the subset with the associate-course right; it is only built in create
	 * mode and stays null when moving.
	 */
	private ListEntityInfo selectedEntity;
	private ListEntityInfo selectedEntities;
	private ListEntityInfo accessibleEntities;

	/**
	 * Event being moved, or null in create mode; getEvent reads it to choose between the create
	 * and edit layouts.
	 */
	private EtEvent selectedEvent;

	// Affectation des participants.
	private MyTable tableParticipants;
	/**
	 * One checkbox per row of selectedEntities, in the same order. The renderer and editor hand
	 * out these same instances, and setEnabled indexes them in parallel with its flags.
	 */
	private List<JCheckBox> checkboxes;
	private ModelResources modelParticipants;
	private PanelCreateCourse.ParticipantCellEditor cellEditor;
	private PanelCreateCourse.ParticipantCellRenderer cellRenderer;

	/**
	 * True exactly when an event was passed to the constructor; final, so the mode cannot change
	 * later.
	 */
	private final boolean modifyEvent;

	/**
	 * Current calendar position. week and day become -1 when the active date widget holds no valid
	 * date; hour is only the starting slot decoded in the constructor.
	 */
	private int week;
	private int day;
	private int hour;
	/**
	 * Upper bound on the duration in slots from the counters check; 0 when there is no valid date
	 * or the query fails.
	 */
	private int maxDurationSlots;
	/**
	 * Per-slot availability of the moved event on the current day, passed to the begin/end spin.
	 */
	private boolean[] availabilitiesSlots;

	// Liste la disponibilite des activites par slots.
	private List<Integer>[] availableEntitiesBySlots;

	// Liste la disponibilite des activites pour une date de commencement/fin.
	private List<Integer>[][] availableEntitiesConsecutiveBySlots;
	/**
	 * The regular table has one row per position returned by the server, each row holding a list
	 * of ids per slot, and update intersects across all rows. In the consecutive table above, row
	 * 0 is for the start date and row 1 for the end date.
	 */
	private List<Integer>[][] availableEntitiesRegularBySlots;

	// Modes de selection de la date.
	public static final String PUNCTUAL = "punctual";
	public static final String CONSECUTIVE = "consecutive";
	public static final String REGULAR = "regular";
	/**
	 * Only the date mode combo changes this. Edit mode never shows that combo, so moving an event
	 * always stays punctual.
	 */
	private String currentDateSelector = PUNCTUAL;

	/**
	 * Move event wizard.
	 * 
	 * @param project
	 *            : Current project
	 * @param auxIndex
	 *            : 1rst slot of the selection (absolute index)
	 * @param virtualSlot
	 *            : Moved event virtual slot (can be equal to 0 on real events)
	 * @param selectedEntity
	 *            : Selected entity
	 * @param selectedEntities
	 *            : Selected entities
	 * @param event
	 *            : Moved event (null for select mode)
	 */
	public PanelCreateCourse(Project project, int auxIndex, int virtualSlot,
			ListEntityInfo selectedEntity, ListEntityInfo selectedEntities,
			EtEvent event) {
		this.project = project;
		this.selectedEntity = selectedEntity;
		this.selectedEntities = selectedEntities;
		this.selectedEvent = event;

		// Default absoluteSlot to auxIndex.
		// This absolute slot is used for weekly calendar.
		int absoluteSlot = auxIndex;

		// If not null, move event mode.
		if (null != this.selectedEvent) {
			// Move mode: the event's own start replaces auxIndex only when the event is virtual.
			modifyEvent = true;

			// Check if it is a virtual event.
			try {
				// A virtual event takes virtualSlot when it is non-zero. Otherwise it is placed at
				// slot 0 of the week and day closest to the current time.
				if (this.selectedEvent.isVirtual()) {
					if (0 != virtualSlot) {
						absoluteSlot = virtualSlot;
					} else {
						// Select current week/day.
						Date date = new Date();

						AdeDate adeDate;
						adeDate = RMICache.getInstance().getSettings()
								.getClosestWeekAndDay(date.getTime());

						// These locals shadow the week and day fields; only absoluteSlot carries
						// the result out. Example: nbDays 7, nbSlots 48, week 3 and day 2 give
						// 3*7*48 + 2*48 = 1104.
						int week = adeDate.getWeek();
						int day = adeDate.getDay();
						nbDays = RMICache.getInstance().getNDays();
						nbSlots = RMICache.getInstance().getNSlots();
						absoluteSlot = week * nbDays * nbSlots + day * nbSlots;
					}
				}
			} catch (RemoteException e) {
				handleException(e);
			}
		} else {
			modifyEvent = false;
		}

		try {
			// Create mode only: collect the oids of selected entities on which the current user
			// holds the associate-course right, then fetch them as one list. Its getList later
			// answers the per-slot availability queries.
			if (!modifyEvent) {
				List<Entity> objects = selectedEntities.getSelection();

				// Select only entities we have the right
				// 'associateCourse' permission on it.
				List<Integer> tmpSelection = new ArrayList<Integer>();
				for (Entity r : objects) {
					if (r.testAccess(getId(), Action.ENTITY_ASSOCIATECOURSE)) {
						tmpSelection.add(r.getOid());
					}
				}
				// The ids are copied into an int array for getEntities; the array is empty when no
				// entity qualifies.
				int length = tmpSelection.size();
				int[] tmp = new int[length];
				for (int i = 0; i < tmpSelection.size(); i++) {
					tmp[i] = tmpSelection.get(i);
				}
				accessibleEntities = getProxy().getEntities(tmp);
			}

			// Geometry is read for both modes here, since the virtual branch above is the only
			// other place that sets it.
			nbDays = RMICache.getInstance().getNDays();
			nbSlots = RMICache.getInstance().getNSlots();
			granularity = RMICache.getInstance().getGranularity();
			slotNames = RMICache.getInstance().getSlotNames();

			// Decompose the absolute slot. With nbDays 7 and nbSlots 48, slot 1104 gives week
			// 1104/336 = 3, day 1104/48 % 7 = 23 % 7 = 2, and hour 1104 % 48 = 0.
			week = absoluteSlot / (nbDays * nbSlots);
			day = absoluteSlot / nbSlots % nbDays;
			hour = absoluteSlot % nbSlots;

			// The wizard configuration is read before initialize, because building the tab reads
			// it in getComboWizardTypes and getPanelInfo.
			wizard = ConfigManager.getInstance().readXmlFile("ReservationWizard");

			initialize();
		} catch (Exception e) {
			handleException(e);
		}
	}

	//
	// Initialisation.
	//
	private void initialize() throws RemoteException {
		LOG.debug("Loading the move course wizard...");

		// Layout du DG.
		setLayout(new BorderLayout(5, 5));
		setBorder(GuiUtil.getNewBorder());
		setPreferredSize(new Dimension(670, 550));
		// The tab pane is given this panel as its DynTabHolder, so the tab content comes from
		// getTabForElement.
		add(getTab(), BorderLayout.CENTER);

		// The mail option is disabled when no SMTP server is available.
		initOptions();

		int from = 0;
		int to = 0;
		// Moving: the spin range is seeded from the event's start slot and current duration.
		// Example: hour 10 and duration 3 give from 10 to 13.
		if (null != getEvent()) {
			from = hour;
			to = hour + getEvent().getDuration();
			getSpinBeginEnd().update(from, to, -1);

			// From there, editing participants is not possible.
			getCheckAllParticipants().setSelected(false);
			getCheckAllParticipants().setEnabled(false);
		} else {
			// Creating: every mode starts with a one-slot range at the starting slot, so slot 10
			// gives from 10 to 11.
			from = hour;
			to = hour + 1;
			getSpinBeginEnd().update(from, to, -1);
			getSpinBeginConsecutive().update(from);
			getSpinEndConsecutive().update(to);
			getSpinBeginRegular().update(from);
			getSpinEndRegular().update(to);
		}
		// monthChanged reaches refreshSpins, which fills availableEntitiesBySlots in create mode;
		// refreshParticipantCheckboxes reads that array next, so this order matters.
		monthChanged();

		refreshParticipantCheckboxes();

		// Connect listeners.
		makeConnections();

		LOG.debug("Completed.");
	}

	//
	// Background (ActionListener).
	//
	public void actionPerformed(ActionEvent event) {
		try {
			// The wait cursor is always restored in finally, even when a remote call fails.
			showWaitCursor();
			Object source = event.getSource();
			String command = event.getActionCommand();
			// The model and the checkbox list hold the selection separately, so both are set
			// before the table repaints and the spins are recomputed.
			if (source == getCheckAllParticipants()) {
				modelParticipants.selectAll(getCheckAllParticipants()
						.isSelected());
				checkAll(getCheckAllParticipants().isSelected());
				getTableParticipants().refresh();
				refresh(true);
			} else if (source == getDatePicker()) {
				// When moving, a DATE action only recomputes the chosen day, while MONTH also
				// reloads which dates are enabled. In create mode every picker action goes through
				// monthChanged, which does both.
				if (modifyEvent) {
					if ("DATE" == command) {
						dateChanged();
					} else if ("MONTH" == command) {
						monthChanged();
					}
				} else {
					monthChanged();
				}
			} else if (source == getTodayButton()) {
				// Today jumps the picker to the current date and then reloads availabilities for
				// the shown month.
				getDatePicker().setDate(new java.util.Date());
				monthChanged();
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			showDefaultCursor();
		}
	}

	//
	// Background (PropertyChangeListener).
	//
	public void propertyChange(PropertyChangeEvent event) {
		try {
			Object source = event.getSource();
			// Each date button reports its choice as a DATE property change. The consecutive and
			// regular pairs recompute their availability tables, and the punctual button
			// recomputes week, day and spins.
			if (source == getDatePickerStartConsecutive()
					|| source == getDatePickerEndConsecutive()) {
				if ("DATE" == event.getPropertyName()) {
					consecutiveDateChanged();
				}
			} else if (source == getDatePickerStartRegular()
					|| source == getDatePickerEndRegular()) {
				if ("DATE" == event.getPropertyName()) {
					regularDateChanged();
				}
			} else if (source == getButtonDate()) {
				if ("DATE" == event.getPropertyName()) {
					dateChangedByButton();
				}
			}
		} catch (Exception e) {
			// Failures here are only logged, unlike actionPerformed, which routes them to
			// handleException.
			LOG.error(e);
		}
	}

	//
	// Private implementation.
	//

	private void monthChanged() throws RemoteException {
		// Asks the interface (the moved event or the checked participants) which of the picker's
		// visible dates are usable, enables only those, then recomputes the chosen day.
		Date[] dates = getDatePicker().getDates();
		boolean[] datesAvailabilities = getInterface().getDatesAvailabilities(
				getId(), dates);
		getDatePicker().setEnabled(datesAvailabilities);

		dateChanged();
	}

	/**
	 * If the end date is before the start, only OK is disabled and the table keeps its previous
	 * content. Otherwise both dates become week/day indexes and the server supplies, per slot, the
	 * available ids on the start date and on the end date.
	 */
	private void consecutiveDateChanged() throws RemoteException {
		Date date1 = getDatePickerStartConsecutive().getDate();
		Date date2 = getDatePickerEndConsecutive().getDate();

		if (date2.before(date1) && null != getParentDialog()) {
			getParentDialog().enableButtonOk(false);
		} else {
			AdeDate adeDate1 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date1.getTime());
			int week1 = adeDate1.getWeek();
			int day1 = adeDate1.getDay();

			AdeDate adeDate2 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date2.getTime());
			int week2 = adeDate2.getWeek();
			int day2 = adeDate2.getDay();

			availableEntitiesConsecutiveBySlots = accessibleEntities.getList()
					.getAvailableEntitiesConsecutiveBySlots(getId(), week1,
							day1, week2, day2);

			// All start slots 0..nbSlots-1 and all end boundaries 0..nbSlots stay enabled. The end
			// array is one longer because an end index marks the boundary after the last slot.
			// Filtering happens on the participants instead, in update.
			boolean[] slots1 = new boolean[nbSlots];
			Arrays.fill(slots1, true);
			getSpinBeginConsecutive().update(slots1);
			boolean[] slots2 = new boolean[nbSlots + 1];
			Arrays.fill(slots2, true);
			getSpinEndConsecutive().update(slots2);

			// update recomputes the enabled participants and the OK button from the new table.
			update(getSpinBeginConsecutive());
		}
	}

	/**
	 * Same flow as consecutiveDateChanged, but the server returns the per-slot table for the whole
	 * regular range.
	 */
	private void regularDateChanged() throws RemoteException {
		Date date1 = getDatePickerStartRegular().getDate();
		Date date2 = getDatePickerEndRegular().getDate();

		if (date2.before(date1) && null != getParentDialog()) {
			getParentDialog().enableButtonOk(false);
		} else {
			AdeDate adeDate1 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date1.getTime());
			int week1 = adeDate1.getWeek();
			int day1 = adeDate1.getDay();

			AdeDate adeDate2 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date2.getTime());
			int week2 = adeDate2.getWeek();
			int day2 = adeDate2.getDay();

			availableEntitiesRegularBySlots = accessibleEntities.getList()
					.getAvailableEntitiesRegularBySlots(getId(), week1, day1,
							week2, day2);

			boolean[] slots1 = new boolean[nbSlots];
			Arrays.fill(slots1, true);
			getSpinBeginRegular().update(slots1);
			boolean[] slots2 = new boolean[nbSlots + 1];
			Arrays.fill(slots2, true);
			getSpinEndRegular().update(slots2);

			update(getSpinBeginRegular());
		}
	}

	/**
	 * When the picker holds no valid date, week and day become -1, which getSelectedDate treats as
	 * no date. refreshSpins then sees no valid date either.
	 */
	private void dateChanged() throws RemoteException {
		if (getDatePicker().isValidDate()) {
			// Get Day and Week indexes.
			Date date = getDatePicker().getDate();
			AdeDate adeDate = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date.getTime());
			week = adeDate.getWeek();
			day = adeDate.getDay();
		} else {
			week = -1;
			day = -1;
		}
		refreshSpins();
	}

	/**
	 * Create-mode counterpart of dateChanged, driven by the punctual date button instead of the
	 * picker.
	 */
	private void dateChangedByButton() throws RemoteException {
		if (getButtonDate().isValidDate()) {
			// Get Day and Week indexes.
			Date date = getButtonDate().getDate();
			AdeDate adeDate = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date.getTime());
			week = adeDate.getWeek();
			day = adeDate.getDay();
		} else {
			week = -1;
			day = -1;
		}
		refreshSpins();
	}

	/**
	 * Pattern checks belong to the info panel for the chosen activity type.
	 */
	private boolean checkPatterns() {
		return getPanelInfoType().checkPatterns();
	}

	/**
	 * Validity depends on the mode. Punctual needs a valid slot pair and a valid date from the
	 * widget used in that mode. Consecutive and regular need both spins valid and a start date not
	 * after the end date, so equal dates pass.
	 */
	private boolean isValidIndexes() {
		if (isPunctual()) {
			if (null != getEvent())
				return getSpinBeginEnd().isValidIndexes()
						&& getDatePicker().isValidDate();
			else
				return getSpinBeginEnd().isValidIndexes()
						&& getButtonDate().isValidDate();
		} else if (isConsecutive()) {
			return getSpinBeginConsecutive().isValidIndex()
					&& getSpinEndConsecutive().isValidIndex()
					&& !getDatePickerStartConsecutive().getDate().after(
							getDatePickerEndConsecutive().getDate());
		} else if (isRegular()) {
			return getSpinBeginRegular().isValidIndex()
					&& getSpinEndRegular().isValidIndex()
					&& !getDatePickerStartRegular().getDate().after(
							getDatePickerEndRegular().getDate());
		} else {
			return false;
		}
	}

	/**
	 * Used whenever OK is re-evaluated: by refreshSpins, the type combo, update and paint.
	 */
	public boolean isValidParameters() {
		return checkPatterns() && isValidIndexes();
	}

	/**
	 * Moving: the event's slot availabilities for the current day limit the begin/end spin, and OK
	 * is re-evaluated. Creating: every slot stays selectable, and the per-slot entity table is
	 * loaded for the participant checkboxes. maxDurationSlots caps the duration in both cases.
	 */
	private void refreshSpins() throws RemoteException {
		maxDurationSlots = getMaxDurationBecauseCounters();
		if (null != getEvent()) {
			availabilitiesSlots = getSlotsAvailabilities();
			getSpinBeginEnd().update(availabilitiesSlots, maxDurationSlots);
			if (null != getParentDialog())
				getParentDialog().enableButtonOk(isValidParameters());
		} else {
			availableEntitiesBySlots = accessibleEntities.getList()
					.getAvailableEntitiesBySlots(getId(), week, day);
			boolean[] slots = new boolean[nbSlots];
			Arrays.fill(slots, true);
			getSpinBeginEnd().update(slots, maxDurationSlots);
		}
	}

	/**
	 * With spinsOnly true, date availability is not reloaded; only the current day's spins are
	 * recomputed.
	 */
	private void refresh(boolean spinsOnly) throws RemoteException {
		if (!spinsOnly) {
			monthChanged();
		} else {
			refreshSpins();
		}
	}

	/**
	 * Returns the participants checked in the model, which setEnabled keeps in step with disabled
	 * checkboxes.
	 */
	public List<Entity> getParticipants() throws RemoteException {
		return modelParticipants.getSelectedParticipants();
	}

	/**
	 * Builds the type combo from the wizard's children. A child whose visible attribute is "true"
	 * is always kept. Otherwise the attribute is a comma-separated list of permission names, and
	 * the child is kept when the project grants any one of them; unknown names are skipped.
	 * Example: "A, B" keeps the type if either trimmed name resolves to a granted permission.
	 */
	private JComboBox getComboWizardTypes() {
		if (null == comboWizardTypes) {
			try {
				Element[] fields = wizard.getChildrenArray();
				ArrayList<Element> array = new ArrayList<Element>();

				for (Element field : fields) {
					String attributes = field.getString("visible");

					if (!attributes.equals("true")) {
						StringTokenizer st = new StringTokenizer(attributes, ",");
						boolean keep = false;
						while (st.hasMoreTokens()) {
							Permission p = Permission.get(st.nextToken().trim());
							if (null != p && project.hasAccess(getId(), p)) {
								keep = true;
								break;
							}
						}
						if (keep) {
							array.add(field);
						}
					} else {
						array.add(field);
					}
				}

				// If one field or less, no choice to provide...
				if (array.size() <= 1) {
					return null;
				}

				comboWizardTypes = new JComboBox();
				comboWizardTypes.setPreferredSize(new Dimension(220, 32));
				comboWizardTypes.setMaximumSize(new Dimension(220, 32));
				comboWizardTypes.setMinimumSize(new Dimension(220, 32));
				for (Element field : array) {
					comboWizardTypes.addItem(new ElementTypeItem(field));
				}

				// Picking another type reloads the info panel for it and re-evaluates OK.
				comboWizardTypes.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent event) {
						Element field = ((ElementTypeItem) event.getItem())
								.getElement();
						getPanelInfoType().setTypeAndRefresh(field);

						getParentDialog().enableButtonOk(isValidParameters());
					}
				});
			} catch (RemoteException e) {
				doError(e);
			}
		}
		return comboWizardTypes;
	}

	private JCheckBox getCheckMail() {
		if (null == checkMail) {
			checkMail = new JCheckBox(get("checkMail"));
		}
		return checkMail;
	}

	private JLabel getLabelWizard() {
		if (null == labelWizard) {
			labelWizard = new JLabel(get("LabelWizard") + get("LabelFieldSep"));
		}
		return labelWizard;
	}

	/**
	 * Whether the user asked for a mail; the box is disabled without an SMTP server.
	 */
	public boolean getMail() {
		return getCheckMail().isSelected();
	}

	/**
	 * Built anew on each call, although the combo and the info panel inside it are cached. The
	 * initial type is the combo's selected item, which is the first kept type, or the "type" child
	 * when there is no combo.
	 */
	private JPanel getPanelInfo() {
		// Panneau wizard + info.
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10, 10));
		panel.setBorder(new CompoundBorder(new TitledBorder(
				get("PanelCourseInfo")), BorderFactory.createEmptyBorder(8, 12,
				11, 11)));

		// Panneau info.
		Element type;

		if (null != getComboWizardTypes()) {
			// Panneau wizard.
			JPanel panelVectorType = new JPanel(new ParagraphLayout());
			panelVectorType.add(getLabelWizard(),
					ParagraphLayout.NEW_PARAGRAPH);
			panelVectorType.add(getComboWizardTypes());
			type = ((ElementTypeItem) getComboWizardTypes().getSelectedItem())
					.getElement();
			panel.add(panelVectorType, BorderLayout.NORTH);
		} else {
			type = wizard.getChild("type");
		}

		panel.add(getPanelInfoType(), BorderLayout.CENTER);
		getPanelInfoType().setTypeAndRefresh(type);
		return panel;
	}

	/**
	 * The info panel receives the project, this wizard and the moved event, which is null when
	 * creating.
	 */
	private PanelCreateCourseInfo getPanelInfoType() {
		if (null == panelInfo) {
			panelInfo = new PanelCreateCourseInfo(project, this, getEvent());
		}
		return panelInfo;
	}

	/**
	 * The participant table and select-all box are added only when creating; the mail option comes
	 * after them.
	 */
	private JPanel getPanelParticipants() {
		JPanel panel = new JPanel();
		panel.setBorder(new CompoundBorder(new TitledBorder(
				get("PanelCourseParticipants")), BorderFactory.createEmptyBorder(
				8, 12, 11, 11)));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		if (null == getEvent()) {
			panel.add(Box.createVerticalStrut(5));
			panel.add(getTableParticipants().getScroll());
			panel.add(getCheckAllParticipants());
			panel.add(Box.createVerticalStrut(5));
		}
		panel.add(getCheckMail());
		return panel;
	}

	/**
	 * Creates the model and one checkbox per entity of selectedEntities, pre-checking those also
	 * found in selectedEntity. Column 1 is the check column; its renderer and editor share the
	 * checkbox list, so a row index maps straight to a checkbox. A RemoteException while reading
	 * the selection is ignored and keeps the checkboxes built so far.
	 */
	private MyTable getTableParticipants() {
		if (null == tableParticipants) {
			modelParticipants = new ModelResources(selectedEntity,
					selectedEntities, accessibleEntities);
			tableParticipants = new MyTable(modelParticipants);

			// Default selection.
			checkboxes = new ArrayList<JCheckBox>();
			try {
				int i = 0;
				List<Entity> objects = selectedEntities.getSelection();
				for (Entity r : objects) {
					JCheckBox check = getCheck(i);
					if (selectedEntity.getSelection().contains(r)) {
						check.setSelected(true);
					}
					checkboxes.add(check);
					i++;
				}
			} catch (RemoteException e) {
				// Ignored.
			}

			tableParticipants.getColumnModel().getColumn(0).setMinWidth(100);
			tableParticipants.getColumnModel().getColumn(1).setMaxWidth(80);

			cellRenderer = new ParticipantCellRenderer(checkboxes);
			tableParticipants.getColumnModel().getColumn(1).setCellRenderer(
					cellRenderer);
			cellEditor = new ParticipantCellEditor(checkboxes);
			tableParticipants.getColumnModel().getColumn(1).setCellEditor(
					cellEditor);
		}
		return tableParticipants;
	}

	/**
	 * rowIndex is fixed when the box is created, so the table rows have to stay in
	 * selectedEntities order. A click writes the state into model column 1, recomputes the spins
	 * and leaves OK enabled only while one participant is checked.
	 */
	private JCheckBox getCheck(final int rowIndex) {
		JCheckBox check = new JCheckBox();

		check.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modelParticipants.setCheckValueAt(check.isSelected(), rowIndex, 1);
				try {
					refresh(true);
				} catch (RemoteException ex) {
					LOG.error(ex);
				}
				getParentDialog().enableButtonOk(oneChecked());
			}
		});
		check.setHorizontalAlignment(JCheckBox.CENTER);
		return check;
	}

	/**
	 * Returns false for an empty list, which keeps OK disabled when nothing is checked.
	 */
	private boolean oneChecked() {
		for (JCheckBox check : checkboxes) {
			if (check.isSelected()) {
				return true;
			}
		}
		return false;
	}

	private void checkAll(boolean flag) {
		for (JCheckBox check : checkboxes) {
			check.setSelected(flag);
		}
	}

	/**
	 * flags run in parallel with the checkboxes, that is in selectedEntities order, and the
	 * model's unselect gets the same flags. An unavailable entity is unchecked and disabled; an
	 * available one is re-enabled but keeps its previous check state.
	 */
	private void setEnabled(boolean[] flags) {
		// Set resources checkBox enable, disable
		// and save selection on the model.
		int i = 0;
		modelParticipants.unselect(flags);
		for (JCheckBox checkBox : checkboxes) {
			if (flags[i++]) {
				checkBox.setEnabled(true);
			} else {
				checkBox.setSelected(false);
				checkBox.setEnabled(false);
			}
		}
		getTableParticipants().refresh();
	}

	private JTextArea getFieldInfo() {
		if (null == fieldInfo) {
			fieldInfo = GuiUtil.getNewTextArea();
		}
		return fieldInfo;
	}

	/**
	 * The note typed by the user; getSettings also copies this text into the settings.
	 */
	public String getEventNote() {
		return getFieldInfo().getText();
	}

	/**
	 * When moving, the text area is prefilled with the note stored on the event's course for its
	 * session and repetition. When creating it starts empty, and a remote failure is logged and
	 * also leaves it empty.
	 */
	private JPanel getPanelNotes() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(get("column.InfoResource")), BorderFactory
				.createEmptyBorder(8, 12, 11, 11)));
		panel.setLayout(new BorderLayout());

		String note = "";
		try {
			EtEvent event = getEvent();
			if (null != event) {
				note = event.getCourse().getEventNote(event.getSession(),
						event.getRepetition());
			}
		} catch (RemoteException e) {
			LOG.error(e);
		}

		JTextArea field = getFieldInfo();
		field.setText(note);

		panel.add(new JScrollPane(field), BorderLayout.CENTER);
		return panel;
	}

	private JCheckBox getCheckAllParticipants() {
		if (null == checkAllParticipants) {
			checkAllParticipants = new JCheckBox();
			setLabel(checkAllParticipants, "LabelCheckAllParticipant");
		}
		return checkAllParticipants;
	}

	/**
	 * Choosing a mode shows its card and records it. When creating, the consecutive or regular
	 * availability is recomputed so the participant checkboxes match; punctual needs no recompute
	 * here. Only SELECTED events are handled, since deselecting the previous item also fires.
	 */
	private JComboBox getComboDateSelector() {
		if (null == comboDateSelector) {
			comboDateSelector = new JComboBox();

			comboDateSelector.setMaximumSize(new Dimension(170, 32));
			comboDateSelector.setMinimumSize(new Dimension(170, 32));
			comboDateSelector.setPreferredSize(new Dimension(200, 32));
			comboDateSelector.addItem(new DateSelectorItem(PUNCTUAL,
					get("LabelPunctual")));
			comboDateSelector.addItem(new DateSelectorItem(CONSECUTIVE,
					get("LabelConsecutive")));
			comboDateSelector.addItem(new DateSelectorItem(REGULAR,
					get("LabelRegular")));

			comboDateSelector.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					if (event.getStateChange() == ItemEvent.SELECTED) {
						DateSelectorItem item = (DateSelectorItem) event.getItem();
						cardLayout.show(cards, item.getId());
						currentDateSelector = item.getId();

						// Update.
						try {
							if (null == getEvent()) {
								if (currentDateSelector.equals(CONSECUTIVE)) {
									consecutiveDateChanged();
								} else if (currentDateSelector.equals(REGULAR)) {
									regularDateChanged();
								}
							}
						} catch (RemoteException e) {
							LOG.error(e);
						}
					}
				}
			});
		}
		return comboDateSelector;
	}

	/**
	 * Duration as reported by the begin/end spin; it is also the punctual duration written by
	 * getSettings.
	 */
	public double getSpinBeginEndDuration() {
		return getSpinBeginEnd().getDuration();
	}

	/**
	 * Starts from the info panel's settings and adds the note, then fills duration and repetition
	 * by mode. Punctual uses the spin duration once. Consecutive writes one duration per day of
	 * the span, joined with "+". Regular writes one slot range repeated for every day of the
	 * range.
	 */
	public ActivitySettings getSettings() throws RemoteException {
		ActivitySettings settings = getPanelInfoType().getSettings();
		settings.setInfo(getFieldInfo().getText());

		double duration = getSpinBeginEnd().getDuration();

		if (isPunctual()) {
			settings.setDuration("" + duration);
			settings.setRepetition(1);
		} else if (isConsecutive()) {
			Date date1 = getDatePickerStartConsecutive().getDate();
			AdeDate adeDate1 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date1.getTime());
			int week1 = adeDate1.getWeek();
			int day1 = adeDate1.getDay();

			Date date2 = getDatePickerEndConsecutive().getDate();
			AdeDate adeDate2 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date2.getTime());
			int week2 = adeDate2.getWeek();
			int day2 = adeDate2.getDay();

			// n counts the days from start to end, both included. Example: nbDays 7, start week 2
			// day 5, end week 3 day 1 give (7-5) + (3-2-1)*7 + 1 + 1 = 4, covering days 5, 6, 0
			// and 1.
			int n = (nbDays - day1) + ((week2 - week1 - 1) * nbDays) + day2 + 1;

			if (n > 1) {
				// For a multi-day span, the first day runs from the start slot to the end of the
				// day, middle days are full, and the last day runs from slot 0 to the end slot.
				// Example: nbSlots 24, granularity 60, start slot 20, end slot 8 and n 3 give
				// "4.0+24.0+8.0".
				int duration1 = (nbSlots - getSlotFromConsecutive()) * granularity;
				int durationI = nbSlots * granularity;
				int duration2 = getSlotToConsecutive() * granularity;

				String durationS = "" + getDuration(duration1);
				if (n > 2) {
					for (int i = 0; i < n - 2; i++) {
						durationS += "+" + getDuration(durationI);
					}
				}
				durationS += "+" + getDuration(duration2);
				settings.setDuration(durationS);
			} else {
				// Single day: minutes for other granularities, hours for 30 or 60. Example:
				// granularity 15 and slots 4 to 10 give "90"; granularity 30 and the same slots
				// give "3.0".
				if (granularity != 30 && granularity != 60) {
					int durationInMin = (getSlotToConsecutive() - getSlotFromConsecutive())
							* granularity;
					settings.setDuration("" + durationInMin);
				} else {
					double durationInHour = ((getSlotToConsecutive() - getSlotFromConsecutive()) * granularity) / 60.0;
					settings.setDuration("" + durationInHour);
				}
			}
			settings.setRepetition(1);
		} else if (isRegular()) {
			Date date1 = getDatePickerStartRegular().getDate();
			AdeDate adeDate1 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date1.getTime());
			int week1 = adeDate1.getWeek();
			int day1 = adeDate1.getDay();

			Date date2 = getDatePickerEndRegular().getDate();
			AdeDate adeDate2 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date2.getTime());
			int week2 = adeDate2.getWeek();
			int day2 = adeDate2.getDay();

			// One occurrence's duration, with the same minutes-or-hours rule as a single
			// consecutive day.
			if (granularity != 30 && granularity != 60) {
				int durationInMin = (getSlotToRegular() - getSlotFromRegular())
						* granularity;
				settings.setDuration("" + durationInMin);
			} else {
				double durationInHour = ((getSlotToRegular() - getSlotFromRegular()) * granularity) / 60.0;
				settings.setDuration("" + durationInHour);
			}
			// The repetition count is the same inclusive day count as n above, so there is one
			// occurrence per day index from start to end.
			settings.setRepetition((nbDays - day1) + ((week2 - week1 - 1) * nbDays)
					+ day2 + 1);
		}
		// Every mode marks the activity active with size 1.
		settings.setActive(true);
		settings.setSize(1);

		return settings;
	}

	// Minutes, or hours when the granularity is 30 or 60 minutes.
	private String getDuration(int duration) {
		// Example: granularity 15 keeps 90 as "90", while granularity 60 turns 480 into "8.0".
		if (granularity != 30 && granularity != 60) {
			return "" + duration;
		} else {
			return "" + duration / 60.0;
		}
	}

	/**
	 * Built once. The left side holds the type info and notes; the right side holds the date
	 * selector and, when creating, the participants. Building it creates most widgets, including
	 * the participant table and its model.
	 */
	private JPanel getGeneralTab() {
		if (null == generalPanel) {
			generalPanel = new JPanel();
			SubstanceLookAndFeel.setDecorationType(generalPanel,
					DecorationAreaType.GENERAL);
			generalPanel.setBorder(GuiUtil.getNewBorder());
			generalPanel.setLayout(new BorderLayout(10, 10));

			// LeftPanel.
			JPanel leftPanel = new JPanel();
			leftPanel.setLayout(new BorderLayout(10, 10));
			leftPanel.add(getPanelInfo(), BorderLayout.NORTH);
			leftPanel.add(getPanelNotes(), BorderLayout.CENTER);

			// RightPanel.
			JPanel rightPanel = new JPanel();
			rightPanel.setLayout(new BorderLayout(10, 10));
			rightPanel.add(getDateSelecter(), BorderLayout.NORTH);
			if (null == getEvent()) {
				rightPanel.add(getPanelParticipants(), BorderLayout.CENTER);
			}

			generalPanel.add(leftPanel, BorderLayout.WEST);
			generalPanel.add(rightPanel, BorderLayout.CENTER);
		}
		return generalPanel;
	}

	/**
	 * This panel listens to the check-all box, the date picker and the today button as an
	 * ActionListener, and to every date button as a PropertyChangeListener. It is also registered
	 * with the consecutive and regular spins; the begin/end spin received this panel in its
	 * constructor.
	 */
	private void makeConnections() {
		getCheckAllParticipants().addActionListener(this);
		getDatePicker().addActionListener(this);
		getTodayButton().addActionListener(this);
		getButtonDate().addPropertyChangeListener(this);

		getDatePickerStartConsecutive().addPropertyChangeListener(this);
		getDatePickerEndConsecutive().addPropertyChangeListener(this);
		getSpinBeginConsecutive().linkExternal(this);
		getSpinEndConsecutive().linkExternal(this);

		getDatePickerStartRegular().addPropertyChangeListener(this);
		getDatePickerEndRegular().addPropertyChangeListener(this);
		getSpinBeginRegular().linkExternal(this);
		getSpinEndRegular().linkExternal(this);
	}

	/**
	 * The option is also disabled when no client is connected.
	 */
	private void initOptions() {
		// SMTP server is not defined.
		if (null == getClient() || !getClient().getConnectionInfo().hasSmtpServer()) {
			getCheckMail().setEnabled(false);
		}
	}

	/**
	 * Source of availability queries: the moved event itself, or a new list built from the
	 * participants checked in the model. In create mode the answers therefore change as boxes are
	 * checked.
	 */
	private CreateCourseInterface getInterface() throws RemoteException {
		if (null != getEvent()) {
			return getEvent();
		} else {
			List<Entity> entities = modelParticipants.getSelectedParticipants();
			int ids[] = new int[entities.size()];
			int i = 0;
			for (Entity e : entities) {
				ids[i++] = e.getOid();
			}
			return getProxy().getEntities(ids).getList();
		}
	}

	public EtEvent getEvent() {
		return selectedEvent;
	}

	/**
	 * Converts week and day into a date through the proxy to seed the date widgets. Returns null
	 * when both are negative, and the current time when the lookup throws.
	 */
	private java.util.Date getSelectedDate() {
		java.util.Date selectedDate = null;
		if (week >= 0 || day >= 0) {
			try {
				AdeDate adeDate = new AdeDate(week, day, 0);
				selectedDate = getProxy().getDate(adeDate);
			} catch (Throwable e) {
				LOG.error("Error while retrieving UTCDate : " + e);
				selectedDate = new java.util.Date();
			}
		}
		return selectedDate;
	}

	/**
	 * After its own handling of a click, the button asks getInterface which of its shown dates are
	 * usable and enables only those. A remote failure is printed and the enabled dates are not
	 * updated.
	 */
	private ButtonDate getButtonDate() {
		if (null == buttonDate) {
			buttonDate = new ButtonDate(getSelectedDate()) {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(final ActionEvent e) {
					super.actionPerformed(e);
					Date[] availiableDates = buttonDate.getDates();
					try {
						boolean[] datesAvailabilities = getInterface()
								.getDatesAvailabilities(PanelAde.getId(), availiableDates);
						buttonDate.setEnabled(datesAvailabilities);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
				}
			};
			buttonDate.setPreferredSize(new Dimension(120, 32));
			buttonDate.setMaximumSize(new Dimension(120, 32));
			buttonDate.setMinimumSize(new Dimension(120, 32));
		}
		return buttonDate;
	}

	/**
	 * Seeded with the current selected date; it appears only in the edit layout of the punctual
	 * card.
	 */
	private DatePicker getDatePicker() {
		if (null == datePicker) {
			datePicker = new DatePicker(getSelectedDate());
			datePicker.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(
					10, 10, 0, 10), BorderFactory.createEtchedBorder()));
		}
		return datePicker;
	}

	private JButton getTodayButton() {
		if (null == todayButton) {
			todayButton = new JButton(get("Today"));
		}
		return todayButton;
	}

	/**
	 * Same pattern as getButtonDate, for the consecutive start date.
	 */
	private ButtonDate getDatePickerStartConsecutive() {
		if (null == datePickerStartConsecutive) {
			datePickerStartConsecutive = new ButtonDate(getSelectedDate()) {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(final ActionEvent e) {
					super.actionPerformed(e);
					Date[] availiableDates = datePickerStartConsecutive.getDates();
					try {
						boolean[] datesAvailabilities = getInterface()
								.getDatesAvailabilities(PanelAde.getId(), availiableDates);
						datePickerStartConsecutive.setEnabled(datesAvailabilities);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
				}
			};
			datePickerStartConsecutive.setPreferredSize(new Dimension(120, 32));
			datePickerStartConsecutive.setMaximumSize(new Dimension(120, 32));
			datePickerStartConsecutive.setMinimumSize(new Dimension(120, 32));
		}
		return datePickerStartConsecutive;
	}

	/**
	 * Same pattern, for the consecutive end date.
	 */
	private ButtonDate getDatePickerEndConsecutive() {
		if (null == datePickerEndConsecutive) {
			datePickerEndConsecutive = new ButtonDate(getSelectedDate()) {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(final ActionEvent e) {
					super.actionPerformed(e);
					Date[] availiableDates = datePickerEndConsecutive.getDates();
					try {
						boolean[] datesAvailabilities = getInterface()
								.getDatesAvailabilities(PanelAde.getId(), availiableDates);
						datePickerEndConsecutive.setEnabled(datesAvailabilities);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
				}
			};
			datePickerEndConsecutive.setPreferredSize(new Dimension(120, 32));
			datePickerEndConsecutive.setMaximumSize(new Dimension(120, 32));
			datePickerEndConsecutive.setMinimumSize(new Dimension(120, 32));
		}
		return datePickerEndConsecutive;
	}

	/**
	 * Same pattern, for the regular start date.
	 */
	private ButtonDate getDatePickerStartRegular() {
		if (null == datePickerStartRegular) {
			datePickerStartRegular = new ButtonDate(getSelectedDate()) {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(final ActionEvent e) {
					super.actionPerformed(e);
					Date[] availiableDates = datePickerStartRegular.getDates();
					try {
						boolean[] datesAvailabilities = getInterface()
								.getDatesAvailabilities(PanelAde.getId(), availiableDates);
						datePickerStartRegular.setEnabled(datesAvailabilities);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
				}
			};
			datePickerStartRegular.setPreferredSize(new Dimension(120, 32));
			datePickerStartRegular.setMaximumSize(new Dimension(120, 32));
			datePickerStartRegular.setMinimumSize(new Dimension(120, 32));
		}
		return datePickerStartRegular;
	}

	/**
	 * Same pattern, for the regular end date.
	 */
	private ButtonDate getDatePickerEndRegular() {
		if (null == datePickerEndRegular) {
			datePickerEndRegular = new ButtonDate(getSelectedDate()) {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(final ActionEvent e) {
					super.actionPerformed(e);
					Date[] availiableDates = datePickerEndRegular.getDates();
					try {
						boolean[] datesAvailabilities = getInterface()
								.getDatesAvailabilities(PanelAde.getId(), availiableDates);
						datePickerEndRegular.setEnabled(datesAvailabilities);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
				}
			};
			datePickerEndRegular.setPreferredSize(new Dimension(120, 32));
			datePickerEndRegular.setMaximumSize(new Dimension(120, 32));
			datePickerEndRegular.setMinimumSize(new Dimension(120, 32));
		}
		return datePickerEndRegular;
	}

	/**
	 * Row of labels and the begin/end spin's own two spins, used by the edit layout.
	 */
	private JPanel getTimePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel(get("LabelTimeFrom")));
		panel.add(Box.createHorizontalStrut(5));
		panel.add(getTimeFrom());
		panel.add(Box.createHorizontalStrut(5));
		panel.add(new JLabel(get("LabelTimeTo")));
		panel.add(Box.createHorizontalStrut(5));
		panel.add(getTimeTo());
		return panel;
	}

	/**
	 * Shared by both punctual layouts. It takes the slot names, granularity and slot count read in
	 * the constructor, plus this panel as its event target.
	 */
	private SpinTimeBeginEnd getSpinBeginEnd() {
		if (null == spinBeginEnd) {
			spinBeginEnd = new SpinTimeBeginEnd(slotNames, granularity, nbSlots, 1,
					modifyEvent, this);
		}
		return spinBeginEnd;
	}

	private SpinTime getSpinBeginConsecutive() {
		if (null == spinBeginConsecutive) {
			spinBeginConsecutive = new SpinTime(slotNames);
		}
		return spinBeginConsecutive;
	}

	private SpinTime getSpinEndConsecutive() {
		if (null == spinEndConsecutive) {
			spinEndConsecutive = new SpinTime(slotNames);
		}
		return spinEndConsecutive;
	}

	private SpinTime getSpinBeginRegular() {
		if (null == spinBeginRegular) {
			spinBeginRegular = new SpinTime(slotNames);
			spinBeginRegular.setPreferredSize(new Dimension(80, 32));
			spinBeginRegular.setMaximumSize(new Dimension(80, 32));
			spinBeginRegular.setMinimumSize(new Dimension(80, 32));
		}
		return spinBeginRegular;
	}

	private SpinTime getSpinEndRegular() {
		if (null == spinEndRegular) {
			spinEndRegular = new SpinTime(slotNames);
			spinEndRegular.setPreferredSize(new Dimension(80, 32));
			spinEndRegular.setMaximumSize(new Dimension(80, 32));
			spinEndRegular.setMinimumSize(new Dimension(80, 32));
		}
		return spinEndRegular;
	}

	public int getSlotFrom() {
		return getSpinBeginEnd().getSlotFrom();
	}

	public int getSlotTo() {
		return getSpinBeginEnd().getSlotTo();
	}

	/**
	 * These return the spins held inside spinBeginEnd, so both layouts place the same instances.
	 */
	private SpinTime getTimeFrom() {
		return getSpinBeginEnd().getSpinBegin();
	}

	private SpinTime getTimeTo() {
		return getSpinBeginEnd().getSpinEnd();
	}

	/**
	 * The start index is a slot and the end index is a boundary, so a range covers slots from
	 * start to end minus one.
	 */
	public int getSlotFromConsecutive() {
		return getSpinBeginConsecutive().getCurrentIndex();
	}

	public int getSlotToConsecutive() {
		return getSpinEndConsecutive().getCurrentIndex();
	}

	public int getSlotFromRegular() {
		return getSpinBeginRegular().getCurrentIndex();
	}

	public int getSlotToRegular() {
		return getSpinEndRegular().getCurrentIndex();
	}

	/**
	 * Rebuilt on each call and replaces cards and cardLayout, which the mode listener reads;
	 * getGeneralTab calls it only once. All three cards are built in both modes, but only create
	 * mode adds the combo that switches between them.
	 */
	private JPanel getDateSelecter() {
		JPanel panel = new JPanel();
		panel.setBorder(new CompoundBorder(new TitledBorder(get("PanelDate")),
				BorderFactory.createEmptyBorder(8, 12, 11, 11)));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		if (null == getEvent()) {
			panel.add(getComboDateSelector());
			panel.add(Box.createVerticalStrut(5));
		}

		cardLayout = new CardLayout();
		cards = new JPanel(cardLayout);

		cards.add(getPunctualDateSelector(), PUNCTUAL);
		cards.add(getConsecutiveDateSelecter(), CONSECUTIVE);
		cards.add(getRegularDateSelecter(), REGULAR);

		panel.add(cards, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Create mode uses a date button with two spins; edit mode uses the full month picker.
	 */
	private JPanel getPunctualDateSelector() {
		if (null == getEvent()) {
			return getPunctualDateSelectorCreate();
		} else {
			return getPunctualDateSelectorEdit();
		}
	}

	private JPanel getPunctualDateSelectorCreate() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel panelDate = new JPanel();
		panelDate.setLayout(new ParagraphLayout());
		panelDate.add(new JLabel(get("LabelTimeAt")),
				ParagraphLayout.NEW_PARAGRAPH);
		panelDate.add(getButtonDate());
		panelDate.add(new JLabel(get("LabelTimeFrom")),
				ParagraphLayout.NEW_PARAGRAPH);
		panelDate.add(getTimeFrom());
		getTimeFrom().setPreferredSize(new Dimension(80, 32));
		getTimeFrom().setMaximumSize(new Dimension(80, 32));
		getTimeFrom().setMinimumSize(new Dimension(80, 32));
		panelDate.add(new JLabel(get("LabelTimeTo")));
		panelDate.add(getTimeTo());
		getTimeTo().setPreferredSize(new Dimension(80, 32));
		getTimeTo().setMaximumSize(new Dimension(80, 32));
		getTimeTo().setMinimumSize(new Dimension(80, 32));
		panel.add(panelDate, BorderLayout.NORTH);

		return panel;
	}

	private JPanel getPunctualDateSelectorEdit() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(getTimePanel(), BorderLayout.NORTH);
		panel.add(getDatePicker(), BorderLayout.CENTER);
		panel.add(getTodayButton(), BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Two rows: start date with start slot, and end date with end boundary.
	 */
	private JPanel getConsecutiveDateSelecter() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel panelIn1 = new JPanel();
		panelIn1.setLayout(new BoxLayout(panelIn1, BoxLayout.Y_AXIS));

		JPanel panel11 = new JPanel();
		panel11.setLayout(new BoxLayout(panel11, BoxLayout.X_AXIS));
		JLabel label1 = new JLabel(get("LabelDateFromMaj"), SwingConstants.RIGHT);
		label1.setPreferredSize(new Dimension(15, 32));
		label1.setMaximumSize(new Dimension(15, 32));
		label1.setMinimumSize(new Dimension(15, 32));
		panel11.add(label1);
		panel11.add(Box.createHorizontalStrut(5));
		panel11.add(getDatePickerStartConsecutive());
		panel11.add(Box.createHorizontalStrut(5));
		panel11.add(getSpinBeginConsecutive());

		JPanel panel12 = new JPanel();
		panel12.setLayout(new BoxLayout(panel12, BoxLayout.X_AXIS));
		JLabel label2 = new JLabel(get("LabelDateTo"), SwingConstants.RIGHT);
		label2.setPreferredSize(new Dimension(15, 32));
		label2.setMaximumSize(new Dimension(15, 32));
		label2.setMinimumSize(new Dimension(15, 32));
		panel12.add(label2);
		panel12.add(Box.createHorizontalStrut(5));
		panel12.add(getDatePickerEndConsecutive());
		panel12.add(Box.createHorizontalStrut(5));
		panel12.add(getSpinEndConsecutive());

		panelIn1.add(panel11);
		panelIn1.add(Box.createVerticalStrut(5));
		panelIn1.add(panel12);
		panel.add(panelIn1, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Start and end dates, then one slot range shared by every day.
	 */
	private JPanel getRegularDateSelecter() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel panelIn1 = new JPanel();
		panelIn1.setLayout(new ParagraphLayout());

		panelIn1.add(new JLabel(get("LabelDateFromMaj")),
				ParagraphLayout.NEW_PARAGRAPH);
		panelIn1.add(getDatePickerStartRegular());

		panelIn1.add(new JLabel(get("LabelDateTo")),
				ParagraphLayout.NEW_PARAGRAPH);
		panelIn1.add(getDatePickerEndRegular());

		panelIn1.add(new JLabel(get("LabelTimeFrom")),
				ParagraphLayout.NEW_PARAGRAPH);
		panelIn1.add(getSpinBeginRegular());

		panelIn1.add(new JLabel(get("LabelTimeTo")));
		panelIn1.add(getSpinEndRegular());

		panel.add(panelIn1, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * The only tab is described by a "tab" element with id GENERAL_TAB, which getTabForElement
	 * maps back to the general panel.
	 */
	private DynTab getTab() {
		if (null == _JTabPane) {
			_JTabPane = new DynTab(this);

			Element generalTab = new Element("tab");
			generalTab.addAttribute("id", "GENERAL_TAB");
			_JTabPane.addTab(get("TabGeneral"), generalTab);
		}
		return _JTabPane;
	}

	/**
	 * Returns a new Component for the tab (for DynTabHolder interface).
	 * 
	 * @param e
	 *            : a "tab" JDOM Element
	 */
	public Component getTabForElement(Element e) {
		// Any other id gives null.
		if (e.getString("id").equals("GENERAL_TAB")) {
			return getTabForId(GENERAL_TAB);

		} else
			return null;
	}

	/**
	 * Returns a Component for a given tab Id.
	 * 
	 * @param tabId
	 *            : an Integer representing a tab Id
	 */
	public Component getTabForId(int tabId) {
		// Errors while building the tab go to handleException, and the method returns null.
		try {
			JPanel currentTab = null;
			switch (tabId) {
				case GENERAL_TAB:
					currentTab = getGeneralTab();
					break;
				default:
					return null;
			}
			return currentTab;
		} catch (Exception e) {
			handleException(e);
			return null;
		}
	}

	/**
	 * Returns 0 when the mode's date widget (the picker when moving, the button when creating) has
	 * no valid date. Otherwise it asks the interface about the current week and day, and any
	 * throwable is logged and treated as 0.
	 */
	private int getMaxDurationBecauseCounters() {
		int value;
		if (null != getEvent() && !getDatePicker().isValidDate() || null == getEvent()
				&& !getButtonDate().isValidDate()) {
			value = 0;
		} else {
			try {
				value = getInterface().getMaxDurationBecauseCounters(getId(), week,
						day);
			} catch (Throwable e) {
				LOG.error(e);
				value = 0;
			}
		}
		return value;
	}

	/**
	 * Without a valid date every one of the nbSlots flags is false, so no slot can be chosen.
	 */
	private boolean[] getSlotsAvailabilities() throws RemoteException {
		boolean[] availabilities;
		if (null != getEvent() && getDatePicker().isValidDate() || null == getEvent()
				&& getButtonDate().isValidDate()) {
			availabilities = getInterface().getSlotsAvailabilities(getId(), week,
					day);
		} else {
			availabilities = new boolean[nbSlots];
			Arrays.fill(availabilities, false);
		}
		return availabilities;
	}

	/**
	 * Inverse of the constructor's decomposition. Example: nbDays 7, nbSlots 48, week 3, day 2 and
	 * slot 10 give (3*7+2)*48 + 10 = 1114. Consecutive and regular use their start date and start
	 * spin instead.
	 */
	public int getAbsoluteSlot() throws RemoteException {
		if (isPunctual()) {
			return ((getWeek() * nbDays + getDay()) * nbSlots) + getHour();
		} else if (isConsecutive()) {
			Date date1 = getDatePickerStartConsecutive().getDate();
			AdeDate adeDate1 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date1.getTime());
			int week1 = adeDate1.getWeek();
			int day1 = adeDate1.getDay();
			return ((week1 * nbDays + day1) * nbSlots) + getSlotFromConsecutive();
		} else {
			Date date1 = getDatePickerStartRegular().getDate();
			AdeDate adeDate1 = RMICache.getInstance().getSettings()
					.getClosestWeekAndDay(date1.getTime());
			int week1 = adeDate1.getWeek();
			int day1 = adeDate1.getDay();
			return ((week1 * nbDays + day1) * nbSlots) + getSlotFromRegular();
		}
	}

	/**
	 * The begin/end spin's start slot, not the hour field set in the constructor.
	 */
	public int getHour() {
		return getSlotFrom();
	}

	/**
	 * Slot index within the week: slot 10 on day 2 with 48 slots gives 106.
	 */
	public int getWeekHour() {
		return getSlotFrom() + getDay() * nbSlots;
	}

	public int getDay() {
		return day;
	}

	public int getWeek() {
		return week;
	}

	/**
	 * Called when the begin/end spin changes. Moving: the new slot duration is written to the
	 * event at once, then date and slot availabilities are reloaded for it. Creating: only the
	 * participant checkboxes are recomputed.
	 */
	public void spinsButtonsModified() {
		try {
			if (modifyEvent) {
				int newDuration = getSpinBeginEnd().getSlotDuration();
				getEvent().setDuration(getId(), newDuration);
				monthChanged();
			} else {
				refreshParticipantCheckboxes();
			}
		} catch (Throwable e) {
			doError(e);
		}
	}

	public JComponent getDefaultComponent() {
		return getPanelInfoType().getDefaultComponent();
	}

	public int getSlotDuration() {
		return getSpinBeginEnd().getSlotDuration();
	}

	public boolean isPunctual() {
		return currentDateSelector.equals(PUNCTUAL);
	}

	public boolean isConsecutive() {
		return currentDateSelector.equals(CONSECUTIVE);
	}

	public boolean isRegular() {
		return currentDateSelector.equals(REGULAR);
	}

	public String getCurrentDateSelector() {
		return currentDateSelector;
	}

	/**
	 * Create mode only. Starting from the ids free at the first slot, it keeps those present in
	 * every slot up to, but not including, the end, then enables each checkbox whose entity id
	 * survives. Example: slot 4 {1,2,3}, slot 5 {2,3}, range 4 to 6 leaves {2,3}.
	 */
	private void refreshParticipantCheckboxes() {
		if (!modifyEvent) {
			// Keep only the entities available on every selected slot.
			List<Integer> availableResources = new ArrayList<Integer>(
					availableEntitiesBySlots[getSlotFrom()]);
			for (int i = getSlotFrom(); i < getSlotTo(); i++) {
				List<Integer> otherAvailableResources = availableEntitiesBySlots[i];
				for (Iterator<Integer> iter = availableResources.iterator();
						iter.hasNext(); ) {
					if (otherAvailableResources.contains(iter.next())) {
						continue;
					}
					iter.remove();
				}
			}
			try {
				boolean[] availables = new boolean[selectedEntities.size()];
				int index = 0;
				List<Entity> objects = selectedEntities.getSelection();
				for (Entity r : objects) {
					availables[index++] = availableResources.contains(r.getId());
				}
				setEnabled(availables);
				getTableParticipants().refresh();
			} catch (RemoteException e) {
				LOG.error(e);
			}
			// OK stays enabled only while at least one participant box is still checked.
			if (null != getParentDialog()) {
				getParentDialog().enableButtonOk(oneChecked());
			}
		}
	}

	/**
	 * Runs from the consecutive and regular spins and date handlers. Consecutive uses row 0 of its
	 * table for the start date and row 1 for the end date. On a single date the ids are
	 * intersected from start to end. Across dates they are intersected from the start slot to the
	 * end of the start date, and from slot 0 to the end slot on the end date.
	 */
	public void update(Object spin) {
		if (spin == getSpinBeginConsecutive() || spin == getSpinEndConsecutive()) {
			Date date1 = getDatePickerStartConsecutive().getDate();
			Date date2 = getDatePickerEndConsecutive().getDate();

			List<Integer>[] availableResourcesBySlots = availableEntitiesConsecutiveBySlots[0];
			List<Integer>[] availableResourcesBySlotsEnd = availableEntitiesConsecutiveBySlots[1];
			List<Integer> availableResources1 = availableResourcesBySlots[getSlotFromConsecutive()];

			if (date1.equals(date2)) {
				int slotFrom = getSlotFromConsecutive();
				int slotTo = getSlotToConsecutive();
				// A collision on one date widens the range: from 5 to 5 becomes 5 to 6, and from
				// nbSlots to nbSlots becomes nbSlots-1 to nbSlots.
				if (slotFrom == slotTo) {
					if (slotFrom == nbSlots) {
						getSpinBeginConsecutive().update(nbSlots - 1);
						getSpinEndConsecutive().update(nbSlots);
					} else {
						getSpinEndConsecutive().update(slotFrom + 1);
					}
				}

				for (int i = getSlotFromConsecutive(); i < getSlotToConsecutive();
						i++) {
					availableResources1 = intersection(availableResources1,
							availableResourcesBySlots[i]);
				}
			} else {
				for (int i = getSlotFromConsecutive(); i < nbSlots; i++) {
					availableResources1 = intersection(availableResources1,
							availableResourcesBySlots[i]);
				}
				for (int i = 0; i < getSlotToConsecutive(); i++) {
					availableResources1 = intersection(availableResources1,
							availableResourcesBySlotsEnd[i]);
				}
			}

			// The flags follow selectedEntities order, as setEnabled expects.
			boolean[] availables = new boolean[selectedEntities.size()];
			int index = 0;
			try {
				List<Entity> objects = selectedEntities.getSelection();
				for (Entity r : objects) {
					availables[index++] = availableResources1.contains(r.getId());
				}
				setEnabled(availables);
			} catch (RemoteException e) {
				LOG.error(e);
			}
		} else if (spin == getSpinBeginRegular() || spin == getSpinEndRegular()) {
			// Moving the begin spin onto the end pushes the end one slot forward; moving the end
			// onto the begin pulls the begin one slot back. Boundaries clamp to the last range
			// (nbSlots-1 to nbSlots) or the first (0 to 1).
			int slotFrom = getSlotFromRegular();
			int slotTo = getSlotToRegular();

			if (spin == getSpinBeginRegular()) {
				if (slotFrom == slotTo) {
					if (slotFrom == nbSlots) {
						getSpinBeginRegular().update(nbSlots - 1);
						getSpinEndRegular().update(nbSlots);
					} else {
						getSpinEndRegular().update(slotFrom + 1);
					}
				}
			} else if (spin == getSpinEndRegular()) {
				if (slotFrom == slotTo) {
					if (slotTo == 0) {
						getSpinBeginRegular().update(0);
						getSpinEndRegular().update(1);
					} else {
						getSpinBeginRegular().update(slotFrom + (-1));
					}
				}
			}

			// The indexes are re-read after the adjustment. Ids start from row 0 at the start slot
			// and are intersected over every row for each slot in the range, so an entity must be
			// free in all of them.
			slotFrom = getSlotFromRegular();
			slotTo = getSlotToRegular();
			List<Integer>[][] availableResourcesBySlots = availableEntitiesRegularBySlots;
			List<Integer> availableResources2 = availableResourcesBySlots[0][slotFrom];
			for (int i = 0; i < availableResourcesBySlots.length; i++) {
				for (int j = slotFrom; j < slotTo; j++) {
					availableResources2 = intersection(availableResources2,
							availableResourcesBySlots[i][j]);
				}
			}

			boolean[] availables = new boolean[selectedEntities.size()];
			try {
				int index = 0;
				List<Entity> objects = selectedEntities.getSelection();
				for (Entity r : objects) {
					availables[index++] = availableResources2.contains(r.getId());
				}
				setEnabled(availables);
			} catch (RemoteException e) {
				LOG.error(e);
			}
		}
		// Any spin argument ends here; OK needs valid parameters and at least one checked
		// participant.
		if (null != getParentDialog()) {
			getParentDialog().enableButtonOk(isValidParameters() && oneChecked());
		}
	}

	/**
	 * Keeps the order of the first list, including its duplicates; each contains call scans the
	 * second list.
	 */
	private List<Integer> intersection(List<Integer> availableEntitiesBySlots1,
			List<Integer> availableResourcesBySlots2) {
		List<Integer> intersection = new ArrayList<Integer>();
		for (Integer id1 : availableEntitiesBySlots1) {
			if (availableResourcesBySlots2.contains(id1)) {
				intersection.add(id1);
			}
		}
		return intersection;
	}

	/**
	 * OK is re-evaluated on every repaint, in addition to the event handlers.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (null != getParentDialog()) {
			getParentDialog().enableButtonOk(isValidParameters());
		}
	}

	//
	// Table celule renderer.
	//
	/**
	 * Handles the check box column.
	 */
	private class ParticipantCellRenderer implements TableCellRenderer {
		/**
		 * The constructor replaces this empty default with the panel's own checkbox list.
		 */
		private List<JCheckBox> checkboxes = new ArrayList<JCheckBox>();

		public ParticipantCellRenderer(List<JCheckBox> checkboxes) {
			this.checkboxes = checkboxes;
		}

		/**
		 * Copies the model value into the row's checkbox and returns it, so value must be a
		 * Boolean and row must be within the list.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

			checkboxes.get(row).setSelected((Boolean) value);
			return checkboxes.get(row);
		}
	}

	//
	// Table cell editor.
	//
	/**
	 * Handles the check box column.
	 */
	private class ParticipantCellEditor extends AbstractCellEditor implements
			TableCellEditor {
		private static final long serialVersionUID = 600L;
		private List<JCheckBox> checkboxes = new ArrayList<JCheckBox>();

		public ParticipantCellEditor(List<JCheckBox> checkboxes) {
			this.checkboxes = checkboxes;
		}

		/**
		 * Always reports true; the real state reaches the model through the checkbox's listener in
		 * getCheck.
		 */
		public Object getCellEditorValue() {
			return new Boolean(true);
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {

			// Returns the same shared checkbox that the renderer uses for the row.
			checkboxes.get(row).setSelected((Boolean) value);
			return checkboxes.get(row);
		}

		/**
		 * Any event starts editing, so a single click reaches the checkbox.
		 */
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}
	}

	//
	// Utility inner Classes.
	//
	/**
	 * Utility inner class : element of the combo box that selects an event type.
	 */
	private class ElementTypeItem {

		private Element type;

		public ElementTypeItem(Element type) {
			this.type = type;
		}

		/**
		 * The combo shows each type by its "value" attribute.
		 */
		public String toString() {
			return type.getString("value");
		}

		public Element getElement() {
			return type;
		}
	}

	/**
	 * Utility inner class : element of the combo box that selects the date mode.
	 */
	private class DateSelectorItem {

		/**
		 * id is both the card key and the mode stored in currentDateSelector; label is only the
		 * displayed text.
		 */
		private String id;
		private String label;

		public DateSelectorItem(String id, String label) {
			this.id = id;
			this.label = label;
		}

		public String getId() {
			return id;
		}

		public String toString() {
			return label;
		}
	}
}
