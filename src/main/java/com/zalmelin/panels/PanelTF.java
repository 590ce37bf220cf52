/*
 * Provides a Swing tab that picks and edits the time frame (grid) used by the selected entities or
 * categories, or by one standard grid. The grid combo lists special entries with negative ids (-1
 * specific, -2 inherited, -4 opens a course picker, -10 minus a course id for the chosen macro
 * course), followed by the project's standard grids. Choosing an entry runs switchFrame, which
 * writes the choice inside a transaction and then refreshes the controls. updateButtons and
 * updateDates rebuild the controls while editMode is raised, so the changes they make are not
 * handled as user actions. A non-null macro locks the level and date controls and makes canEdit
 * false.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourse;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.struct.AdeDate;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.struct.selection.SelectionCourses;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.timeframes.StdTimeFrameInfo;
import com.zalmelin.triggers.TriggerAction;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.Test;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Grid tab shown inside a linked panel (courses, resources or other) or alone through doModal and
 * main.
 */
public class PanelTF extends PanelFrames implements TabCourses {
	private static final long serialVersionUID = 520L;

	private static final Category LOG = Category.getInstance(PanelTF.class.getName());

	/**
	 * Fixed size shared by every row label, so labels in the two rows of the top panel line up.
	 */
	private static final Dimension LABEL_DIM = new Dimension(67, 25);

	/**
	 * Course picker used by setMacroGrid, created on first use and then reused.
	 */
	PanelAddCourses panelAddCourses;

	/**
	 * Course whose grid the selection follows; set by select or setMacroGrid and cleared by
	 * switchFrame when another kind of grid is chosen.
	 */
	private Course macro = null;

	/**
	 * Builds the tab with no linked panel and passes false as init to the superclass.
	 */
	public PanelTF() {
		this(null, false);
	}

	public PanelTF(PanelCourses panel) {
		this(panel, true);
	}

	public PanelTF(PanelLinked panel) {
		this(panel, true);
	}

	public PanelTF(PanelLinked panel, boolean init) {
		super(panel, init);
		initialize();
	}

	public PanelTF(PanelCourses panel, boolean init) {
		super(panel, init);
		initialize();
	}

	/**
	 * Dispatches on the event source; the wait cursor is restored in finally even when the handler
	 * throws.
	 */
	public void actionPerformed(ActionEvent e) {
		// Ignore events fired while the controls are being updated
		if (editMode) {
			return;
		}

		try {
			showWaitCursor();
			Object src = e.getSource();
			if (getComboType() == src) {
				switchFrame(getSelectedTFId());
			} else if (getButtonCumul() == src) {
				updateCumul();
			} else if (getButtonLink() == src) {
				showMacro();
			}
		} catch (Exception e1) {
			handleException(e1);
		} finally {
			showDefaultCursor();
		}
	}

	/**
	 * Opens the courses window on the macro course; does nothing when no macro is set.
	 */
	private void showMacro() {
		if (null != macro) {
			showWindow("PANEL_COURSES", macro);
		}
	}

	@Override
	protected void begin() throws RemoteException {
		getComboType().setFont(DefaultFonts.plainDialogFont);
		if (null != getPanelLinked()) {
			getPanelLinked().setModified(Field.TF);
		}
	}

	/**
	 * Builds a right-aligned label whose preferred, minimum and maximum sizes are all LABEL_DIM,
	 * so BoxLayout neither stretches nor shrinks it.
	 */
	protected JLabel getLabel(String name) {
		JLabel label = new JLabel();
		label.setPreferredSize(LABEL_DIM);
		label.setMinimumSize(LABEL_DIM);
		label.setMaximumSize(LABEL_DIM);
		setLabel(label, name);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		return label;
	}

	/**
	 * Stacks two rows: the grid combo (only when it is displayed), the link button (with the MACRO
	 * module) and the priority level, then the start and end date buttons.
	 */
	protected JPanel getPanelTop() throws RemoteException {
		JPanel panelTop = new JPanel();
		panelTop.setLayout(new javax.swing.BoxLayout(panelTop, javax.swing.BoxLayout.Y_AXIS));
		panelTop.setBorder(new CompoundBorder(new TitledBorder(get("LabelDefinition")), new EmptyBorder(8, 12, 11, 11)));

		JPanel panel1 = new JPanel();
		panel1.setLayout(new javax.swing.BoxLayout(panel1, javax.swing.BoxLayout.X_AXIS));
		if (isDisplayComboType()) {
			panel1.add(getLabel("LabelUseGrid"));
			panel1.add(Box.createHorizontalStrut(5));
			panel1.add(getComboType());
			if (ConfigManager.getInstance().hasModule(Modules.MACRO)) {
				panel1.add(Box.createHorizontalStrut(5));
				panel1.add(getButtonLink());
			}
			panel1.add(Box.createHorizontalStrut(15));
		}
		panel1.add(getLabel("LabelPriorityLevel"));
		panel1.add(Box.createHorizontalStrut(5));
		panel1.add(getComboLevel());
		panel1.add(Box.createHorizontalGlue());

		JPanel panel2 = new JPanel();
		panel2.setLayout(new javax.swing.BoxLayout(panel2, javax.swing.BoxLayout.X_AXIS));
		panel2.add(getLabel("LabelStartDate"));
		panel2.add(Box.createHorizontalStrut(5));
		panel2.add(getButtonStartDate());
		// The wider gap is used under the same module check that adds the link button to the first
		// row.
		if (ConfigManager.getInstance().hasModule(Modules.MACRO)) {
			panel2.add(Box.createHorizontalStrut(45));
		} else {
			panel2.add(Box.createHorizontalStrut(15));
		}
		panel2.add(getLabel("LabelEndDate"));
		panel2.add(Box.createHorizontalStrut(5));
		panel2.add(getButtonEndDate());
		panel2.add(Box.createHorizontalGlue());

		panelTop.add(panel1);
		panelTop.add(Box.createVerticalStrut(5));
		panelTop.add(panel2);
		return panelTop;
	}

	/**
	 * The field is set before resetComboType runs, so the getComboType calls inside it return this
	 * combo instead of recursing.
	 */
	protected JComboBox getComboType() throws RemoteException {
		if (null == comboType) {
			comboType = new JComboBox();
			resetComboType(false);
		}
		return comboType;
	}

	/**
	 * Refills the combo; with categoriesOnly only the standard grids and the macro entry are
	 * added. Example: with STANDARD_GRIDS and a non-courses linked panel the list is -1, -2, then
	 * the grids; for a courses panel with MACRO and no macro course selected it is -1, -4, then
	 * the grids.
	 */
	private void resetComboType(boolean categoriesOnly) throws RemoteException {
		getComboType().removeAllItems();
		if (!categoriesOnly) {
			getComboType().addItem(new StdTimeFrameInfo(-1, get("radio.Specific")));
			// Add the inherited item only if it is not the courses panel...
			if (ConfigManager.getInstance().hasModule(Modules.STANDARD_GRIDS) && !(getPanelLinked() instanceof PanelCourses)) {
				getComboType().addItem(new StdTimeFrameInfo(-2, get("radio.Inherited")));
			}
			if (ConfigManager.getInstance().hasModule(Modules.MACRO) && (getPanelLinked() instanceof PanelCourses)) {
				// add Macro time frame if there is not any macros in selected
				// courses
				boolean toAdd = true;
				// One macro course among the selected courses is enough to leave out the -4 entry.
				for (Course course : ((PanelCourses) getPanelLinked()).getSelection().getObjects()) {
					if (course.isMacro()) {
						toAdd = false;
						break;
					}
				}
				if (toAdd) {
					getComboType().addItem(new StdTimeFrameInfo(-4, get("radio.Drift")));
				}
			}
		}

		StdTimeFrameInfo[] list = getProject().getStdTimeFramesManager().getAllStdTimeFrameInfo();
		for (int i = 0; i < list.length; i++) {
			getComboType().addItem(list[i]);
		}
		if (null != macro) {
			// The id is -10 minus the course id, e.g. course 7 gives -17; switchFrame ignores ids
			// below -10, so selecting this entry saves nothing.
			StdTimeFrameInfo stf = new StdTimeFrameInfo(-10 - macro.getId(), macro.getName() + " (" + get("Course") + ")");
			getComboType().addItem(stf);
			getComboType().setSelectedItem(stf);
		}
	}

	/**
	 * Initialise le panel
	 */
	protected void initialize() {
		try {
			LOG.debug("Retrieve the time frames panel configuration...");
			boolean editable = true;
			if (getPanelLinked() instanceof PanelResource) {
				PanelResource panel = (PanelResource) getPanelLinked();
				// Retrieve the categories from the polyvalent list :
				// The tab must be enabled for all the selected categories.
				int[] categories = panel.getCategoryIds();
				// Stops at the first category whose TAB_TF profile is disabled; an empty category
				// array keeps the panel editable.
				for (int i = 0; i < categories.length; i++) {
					CategoryProfileManager manager = new CategoryProfileManager();
					boolean enable = manager.getTabProfile(categories[i], "TAB_TF").isEnable(getId(), getProject());
					if (!enable) {
						editable = false;
						break;
					}
				}
				setEditable(editable);
			}

			LOG.debug("Loading the time frames panel...");
			setLayout(new BorderLayout(5, 5));
			this.setBorder(GuiUtil.getNewBorder());
			this.setPreferredSize(new Dimension(600, 500));

			add(getPanelTop(), BorderLayout.NORTH);
			add(getCh(), BorderLayout.CENTER);
			add(getPanelPianos(), BorderLayout.SOUTH);

			// Metttre en no modified
			getComboLevel().setSelectedIndex(0);
			// Mettre le bouton pour les semaines
			getButtonCumul().setSelected(!cumulWeeks);
			// Remplir la pianothèque.
			updatePiano();
			// On ne peut en sélectionner aucune
			getPianoWeeks().select(-1);
			getPianoDays().select(-1);
			// Construire le type (semaines, mois)
			setSelectedWeeks();
			// connections
			makeConnections();
			// On impose la taille des boutons
			setButtonSize();
			LOG.debug("Completed.");
		} catch (Exception e1) {
			handleException(e1);
		}
	}

	/**
	 * Gives the combo and both date buttons one common size: each dimension is the larger of the
	 * combo's preferred size and the size of a wide sample date. Example: combo 120x22 and sample
	 * 140x24 give 140x24 for all three.
	 */
	private void setButtonSize() {
		Dimension d = null;

		if (comboType != null)
			d = comboType.getUI().getPreferredSize(comboType);
		else
			d = new Dimension(0, 0);

		// Measure a wide sample date so that any real date fits
		Dimension d2 = GuiUtil.getPreferredSize(getButtonStartDate(), "99 september 99999");
		if (d2.width > d.width) {
			d.width = d2.width;
		}
		if (d2.height > d.height) {
			d.height = d2.height;
		}

		// Set the sizes
		if (comboType != null) {
			comboType.setPreferredSize(d);
			comboType.setMaximumSize(d);
		}

		getButtonStartDate().setPreferredSize(d);
		getButtonStartDate().setMaximumSize(d);
		getButtonEndDate().setPreferredSize(d);
		getButtonEndDate().setMaximumSize(d);
	}

	/**
	 * Saves the chosen grid id for the selected entities and categories and refreshes the
	 * controls. The linked panel's pending changes are written with updateDb before the
	 * transaction begins.
	 */
	protected void switchFrame(int idTf) throws RemoteException {
		boolean entitiesChanged = false;
		boolean categoriesChanged = false;
		// Ids below -10 are macro-course entries; choosing one changes nothing and does not
		// refresh.
		if (idTf < -10) {
			return;
		}
		if (null != getPanelLinked()) {
			getPanelLinked().updateDb();
		}
		// An id of -3 skips every change and only refreshes the controls.
		if (-3 != idTf) {
			switch (idTf) {
			case -2:
				setInherited();
				macro = null;
				break;
			case -1:
				setSpecific();
				macro = null;
				break;
			// The picker may leave macro null (cancel, empty pick or a course that is itself
			// selected); then only the buttons are refreshed and nothing is saved.
			case -4:
				setMacroGrid();
				if (null == macro) {
					updateButtons();
					return;
				}
				break;
			// A standard grid id drops any macro.
			default:
				macro = null;
				break;
			}

			try {
				boolean errors = false;
				int[] previousIdTfs = null;
				InfoConflictGroup info;
				// Beginning of the transaction
				TransactionManager.getInstance().beginTransaction(selectedEntities.getListLockable());

				if (hasSelectedEntities()) {
					info = null;
					if (null != macro) {
						// With a macro the stored id is the synthetic -10 minus the course id; the
						// second argument is true only for the specific grid (-1).
						info = selectedEntities.getListLockable().setDefaultTimeFrame(-10 - macro.getId(), -1 == idTf);
					} else {
						info = selectedEntities.getListLockable().setDefaultTimeFrame(idTf, -1 == idTf);
					}
					entitiesChanged = true;
					// A rejected conflict marks an error, which also skips the category step.
					if (!showConflicts(info, true)) {
						errors = true;
					}
				}

				if (!errors && hasSelectedCategories()) {
					// The previous grid ids, parallel to selectedCategories, are kept so they can
					// be restored on error.
					previousIdTfs = getProject().getCategoryTimeFrame(selectedCategories);
					for (int i = 0; i < selectedCategories.length && !errors; i++) {
						int idCategory = selectedCategories[i];
						// Negative category ids are skipped here, in the triggers and in the
						// restore.
						if (0 <= idCategory) {
							if (!showConflicts(getProject().setCategoryTimeFrame(getId(), idCategory, idTf), true)) {
								errors = true;
							}
						}
					}
					categoriesChanged = true;
				}

				// Commiting the trasnaction, if no errors occured
				if (!errors) {
					TransactionManager.getInstance().endTransaction();
					if (entitiesChanged) {
						if (selectedEntities.getListLockable() instanceof ListCourse) {
							TriggerAction.triggerAction(getProxy(), (byte) 6, true, selectedEntities.getListLockable());
						} else {
							TriggerAction.triggerAction(getProxy(), (byte) 33, true, selectedEntities.getListLockable());
						}
					}
					// Update information in TriggerAction
					if (categoriesChanged) {
						for (int i = 0; i < selectedCategories.length; i++) {
							if (0 <= selectedCategories[i]) {
								TriggerAction.triggerAction(getProxy(), (byte) 34, true, selectedCategories[i]);
							}
						}
					}
				} else {
					// If there were problems, restore modifications
					if (null != previousIdTfs) {
						for (int i = 0; i < selectedCategories.length; i++) {
							int idCategory = selectedCategories[i];
							if (0 <= idCategory) {
								getProject().setCategoryTimeFrame(getId(), idCategory, previousIdTfs[i]);
							}
						}
					}
					TransactionManager.getInstance().cancelTransaction();
				}
			} catch (Throwable t) {
				TransactionManager.getInstance().cancelTransaction();
				doError(t);
			}
		}

		// Reached on every path except the early returns for ids below -10 and the unresolved -4
		// case.
		updateControls(new int[] { idTf });
	}

	/**
	 * Shows the course picker and keeps only the first picked course as macro. The cast to
	 * PanelCourses holds because the -4 entry is added only for a courses panel.
	 */
	private void setMacroGrid() {
		CustomDialog dlg = new CustomDialog();
		PanelAddCourses panel = getPanelAddCourses();
		panel.updateList(true);

		if (!dlg.showDialog(this, panel, false, true, get("window.AddCourse"))) {
			return;
		}

		List courses = panel.getSelection();
		if (courses.size() > 0) {
			try {
				Course macroCourse = (Course) courses.get(0);
				Course[] selected = ((PanelCourses) getPanelLinked()).getSelection().getObjects();
				for (Course course : selected) {
					// A course cannot follow its own grid, so picking one of the courses being
					// edited is refused and macro stays unchanged.
					if (macroCourse.getId() == course.getId()) {
						showError(get("MsgNoSelfMacro"), get("MsgNoSelection"));
						return;
					}
				}
				macro = macroCourse;
			} catch (RemoteException e) {
				return;
			}
		}
	}

	private PanelAddCourses getPanelAddCourses() {
		if (null == panelAddCourses) {
			panelAddCourses = new PanelAddCourses(ClientProperty.COLUMNS_COURSES_LINKS);
		}
		return panelAddCourses;
	}

	@Override
	protected void updateButtons() throws RemoteException {
		editMode = true;

		try {

			updateSubPanels();

			boolean canEditDefaultGrid = false;
			// Without selectionInfo nothing may be edited; a selection that is not standard, all
			// specific or the single standard grid may edit the default grid.
			if (null != selectionInfo) {
				if (selectionInfo.isStandardSelected()) {
					canEditDefaultGrid = (null != selectionInfo && selectionInfo.canEditDefaultGrid());
				} else if (selectionInfo.isAllSpecific()) {
					canEditDefaultGrid = (null != selectionInfo && selectionInfo.canEditSpecificGrid());
				} else if (selectionInfo.isTHEStandardSelected()) {
					canEditDefaultGrid = (null != selectionInfo && selectionInfo.canEditTHEDefaultGrid());
				} else {
					canEditDefaultGrid = true;
				}
			}
			boolean hasSelectedCategories = hasSelectedCategories();
			boolean hasSelectedEntities = hasSelectedEntities();

			if (hasSelectedCategories) {
				resetComboType(true);
			} else {
				resetComboType(false);
			}
			// Skipped only when the entity list exists but is empty and no category is selected;
			// then every control is disabled and the combo shows the specific entry.
			if (null == selectedEntities || 0 != selectedEntities.size() || hasSelectedCategories) {
				if (null != selectionInfo) {
					// Selects the entry matching the first grid id; -4 and ids with no matching
					// entry leave the selection made by resetComboType (the first item, or the
					// macro entry).
					int gridId = selectionInfo.getFirstGridId();
					if (gridId == -2) {
						getComboType().setSelectedIndex(getInheritedIndex());
					} else if (gridId == -1) {
						getComboType().setSelectedIndex(getSpecificIndex());
					} else if (gridId != -4) {
						for (int i = 0; i < getComboType().getItemCount(); i++) {
							if (gridId == ((StdTimeFrameInfo) getComboType().getItemAt(i)).getId()) {
								getComboType().setSelectedIndex(i);
								break;
							}
						}
					}
				}

				// Font
				Font font = DefaultFonts.plainDialogFont;
				if (null != selectionInfo) {
					if (selectionInfo.isAllStandard()) {
						if (!selectionInfo.hasSameStandard()) {
							font = DefaultFonts.italicDialogFont;
						}
					} else if (!(selectionInfo.isAllSpecific() || selectionInfo.isAllInherited())) {
						font = DefaultFonts.italicDialogFont;
					}
				}

				// With entities, the dates need the specific-grid right and the level needs the
				// default-grid right, and both are locked while a macro is set; the combo stays
				// usable so the user can leave the macro.
				if (hasSelectedEntities) {
					boolean canEditSpecificGrid = selectionInfo.canEditSpecificGrid();
					getButtonStartDate().setEnabled(canEditSpecificGrid && isEditable() && (null == macro));
					getButtonEndDate().setEnabled(canEditSpecificGrid && isEditable() && (null == macro));
					getComboLevel().setEnabled(canEditDefaultGrid && isEditable() && (null == macro));
					getComboType().setEnabled(canEditSpecificGrid && isEditable());
				} else {// No entities selected
					// With no entities and the combo hidden, level and dates follow the
					// default-grid right; with the combo shown only the combo can be enabled.
					if (!isDisplayComboType()) {
						getComboLevel().setEnabled(canEditDefaultGrid && isEditable() && (null == macro));
						getButtonStartDate().setEnabled(canEditDefaultGrid && isEditable() && (null == macro));
						getButtonEndDate().setEnabled(canEditDefaultGrid && isEditable() && (null == macro));
					} else {
						if (null != selectionInfo) {
							getComboType().setEnabled(selectionInfo.canEditSpecificGrid() && isEditable());
						} else {
							getComboType().setEnabled(false);
						}
						getComboLevel().setEnabled(false);
						getButtonStartDate().setEnabled(false);
						getButtonEndDate().setEnabled(false);
					}
				}
				getComboType().setFont(font);
				getButtonLink().setEnabled(null != macro);
			} else {
				getComboLevel().setEnabled(false);
				getComboType().setEnabled(false);
				getComboType().setSelectedIndex(getSpecificIndex());
				getButtonStartDate().setEnabled(false);
				getButtonEndDate().setEnabled(false);
			}
		} finally {
			editMode = false;
		}

		// Runs after editMode is lowered; updateDates raises it again itself.
		updateDates();
	}

	/**
	 * Do a modal showing of the standard time frames dialog.
	 * 
	 * @param parent
	 *            The dialog parent.
	 */
	public void doModal(Container parent) throws Exception {
		CustomDialog dlg = new CustomDialog();
		StdTimeFrameInfo[] list = getProject().getStdTimeFramesManager().getAllStdTimeFrameInfo();
		int[] idGrids = new int[list.length];
		for (int i = 0; i < list.length; i++) {
			idGrids[i] = list[i].getId();
		}
		updateFields(null, null, idGrids);
		if (dlg.showDialog(parent, this, false, true, get("window.EditStandardGrid"))) {
			if (canEdit()) {
				TransactionManager.getInstance().beginTransaction();
				try {
					if (!showConflicts(getProject().setStandardTimeframe(getId(), getSelectedTFId(), getValues()), true)) {
						TransactionManager.getInstance().cancelTransaction();
					} else {
						TransactionManager.getInstance().endTransaction();
						TriggerAction.triggerAction(getProxy(), (byte) 31, true, getSelectedTFId());
					}
				} catch (Throwable t) {
					TransactionManager.getInstance().cancelTransaction();
					doError(t);
				}
			}
		}
	}

	/**
	 * Converts both button dates through the proxy (start with true, end with false), marks the
	 * tab modified, sets that range on the selection's frame values, switches to the specific grid
	 * and redisplays the dates. Any error, including a null selectionInfo, is reported through
	 * doError.
	 */
	private void updateRange() {
		try {
			Date sd = getButtonStartDate().getDate();
			Date ed = getButtonEndDate().getDate();
			AdeDate startDate = getProxy().getDate(sd, true);
			AdeDate endDate = getProxy().getDate(ed, false);
			FrameValues frameValues = selectionInfo.getFrameValues();
			begin();
			frameValues.setRange(startDate, endDate);
			setSpecific();
			updateDates();
			repaint();
		} catch (Throwable t2) {
			doError(t2);
		}
	}

	/**
	 * Start and end edits share updateRange, so both dates are always written together.
	 */
	@Override
	protected void updateStartDate() {
		updateRange();
	}

	@Override
	protected void updateEndDate() {
		updateRange();
	}

	@Override
	protected void updateDates() {
		// Shows the dates of the first and last used positions, in italic when that position is
		// shaded. Nothing changes when there is no selection info or frame values; editMode is
		// lowered in finally even after a remote error.
		editMode = true;
		try {
			if (null != selectionInfo && null != selectionInfo.getFrameValues()) {
				FrameValues frameValues = selectionInfo.getFrameValues();
				int sIndex = frameValues.getFirstUsedPosition();
				int eIndex = frameValues.getLastUsedPosition();
				AdeDate sd = frameValues.getDate(sIndex);
				AdeDate ed = frameValues.getDate(eIndex);
				java.util.Date startDate = getProxy().getDate(sd);
				java.util.Date endDate = getProxy().getDate(ed);
				getButtonStartDate().setDate(startDate);
				getButtonEndDate().setDate(endDate);
				getButtonStartDate().setItalic(frameValues.isShaded(sIndex));
				getButtonEndDate().setItalic(frameValues.isShaded(eIndex));
			}
		} catch (RemoteException e1) {
			doError(e1);
		} finally {
			editMode = false;
		}
	}

	@Override
	public void select(ListCourseInfo courses, List groups, SelectionCourses realCourses) throws RemoteException {
		macro = null;
		if (null != courses && 0 != courses.size()) {
			macro = courses.getObjects()[0].getMacro();
		}
		updateFields(courses, null, new int[0]);
	}

	public void saveColumnsIfNecessary(ClientProperty uisProperties) {
		throw new UnsupportedOperationException("There is no list in PanelTF");
	}

	@Override
	public Object getValue(Field field) {
		if (Field.TF == field) {
			return getValues();
		}
		throw new IllegalArgumentException("Field not supported : " + field.getName());
	}

	public JComponent getField(Field field) {
		throw new UnsupportedOperationException("Not yet supported");
	}

	public void select(Object entity) {
	}

	/**
	 * Returns null unless linked to a resource panel; otherwise one profile covering all the
	 * panel's category ids.
	 */
	private TabProfile getTabProfile() {
		TabProfile tabProfile = null;
		if (getPanelLinked() instanceof PanelResource) {
			PanelResource resourcePanel = (PanelResource) getPanelLinked();
			// Retrieve the categories from the polyvalent list :
			// The tab must be enabled for all the selected categories.
			tabProfile = new CategoryProfileManager().getTabProfile(resourcePanel.getCategoryIds(), "TAB_TF");
		}
		return tabProfile;
	}

	/**
	 * For resource panels, rebuilds the three areas and enables or disables the top-level children
	 * by the tab profile. Swing's setEnabled does not cascade, so nested controls keep their own
	 * state, which updateButtons sets afterwards.
	 */
	public void updateSubPanels() {
		try {
			if (getPanelLinked() instanceof PanelResource) {
				TabProfile tabProfile = getTabProfile();
				PanelResource resourcePanel = (PanelResource) getPanelLinked();
				removeAll();

				// Set the Layout
				add(getPanelTop(), BorderLayout.NORTH);
				add(getCh(), BorderLayout.CENTER);
				add(getPanelPianos(), BorderLayout.SOUTH);

				// Update the editability of the panel.
				boolean enable = tabProfile.isEnable(getId(), resourcePanel.getProject());
				Component[] components = getComponents();
				for (int i = 0; i < components.length; i++) {
					components[i].setEnabled(enable);
				}
			}
		} catch (Exception e1) {
			handleException(e1);
		}
	}

	/**
	 * Opens the tab alone in a test frame with no linked panel.
	 */
	public static void main(String[] args) {
		Test.showTestFrame(new PanelTF(null, true));
	}

	@Override
	public boolean canEdit() {
		return super.canEdit() && (null == macro);
	}
}
