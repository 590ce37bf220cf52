/*
 * Shows the saved configurations of one numeric type for the current project in a table. The user
 * can create, delete, copy, rename, edit, set rights on and bookmark them, and the selection is
 * applied to a linked panel. The constructor stores the type and flags, then calls initalize,
 * which loads the list, lays out the panel, calls refresh and attaches listeners. Most actions end
 * in refresh, which reloads from the project's ConfigurationsManager, optionally narrows to
 * bookmarks, prepends a "no filter" row for filter types, fills the model and restores a
 * selection. Selection changes recompute the buttons and, unless triggerListSelectionChange is
 * false, call notifyListener. Bookmark mode lives in a static map keyed by type, so every panel of
 * the same type shares it.
 */
package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.ConfigurationParser;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.errors.AdeException;
import com.zalmelin.errors.NoAccesException;
import com.zalmelin.errors.PermissionException;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.DFilterList;
import com.zalmelin.filters.FilterCourses;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.panel.filters.FilterChangedListener;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.panel.filters.PanelFilter;
import com.zalmelin.panel.filters.PanelFilterValues;
import com.zalmelin.print.PanelWizard;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.configurations.ConfigurationsManager;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Subclasses supply the table and its model. Both getTable and getModel are already called from
 * this constructor through initalize, before any subclass field initializers have run, so their
 * implementations must not depend on subclass fields set in declarations or constructors.
 */
public abstract class PanelAllConfigurations extends PanelAde implements ListSelectionListener, MouseListener,
	ActionListener, KeyListener {

    /**
     * Used only by savePreferencies, to log failures while saving column layouts.
     */
    private static final Category LOG = Category
	    .getInstance("com.zalmelin.panels.PanelConfigurations");

    private static final long serialVersionUID = 520L;
    /**
     * Action command names. The button getters and actionPerformed use the same texts as literals.
     */
    private static final String CONFIGURATION_CREATE_ACTION = "CreateConfiguration";
    private static final String CONFIGURATION_REMOVE_ACTION = "RemoveConfiguration";
    private static final String CONFIGURATION_COPY_ACTION = "CopyConfiguration";
    private static final String CONFIGURATION_RENAME_ACTION = "RenameConfiguration";
    private static final String CONFIGURATION_EDIT_ACTION = "EditConfiguration";
    private static final String CONFIGURATION_ACCESS_ACTION = "AccessConfiguration";

    private JButton buttonCreate;
    private JButton buttonRemove;
    private JButton buttonCopy;
    private JButton buttonRename;
    private JButton buttonEdit;
    private JButton buttonAccess;
    private JToggleButton buttonBookmarks;

    /**
     * While false, fireFilterChanged does nothing. refresh sets it for the length of one call and
     * restores the previous value in its finally block.
     */
    private boolean triggerListSelectionChange = true;
    /**
     * Rows of the table in display order: index i is table row i, and getSelectedConfigurations
     * relies on that. For filter types, index 0 is the synthetic "no filter" entry with id -1.
     */
    protected Configuration[] _configurations;
    
    /**
     * Bookmark-filter mode per configuration type, shared by all instances. The constructor puts
     * false for its own type when no entry exists, so the later unboxing of get(configurationType)
     * always has a value for this panel's type.
     */
    private static HashMap<Integer, Boolean> isFilteredByBookmarks = new HashMap<Integer, Boolean>(); 

    private JButton buttonExpert;
    /**
     * Shared dialog used by showPanel. updateButtons enables its OK button only for exactly one
     * selected row, and a double click calls its setState(true).
     */
    protected final CustomDialog dialog;
    private final int configurationType;
    private final boolean showButtons;
    /**
     * When true, every list fetch passes Action.DYNAMICLIST_ASSOCIATECOURSE to the configurations
     * manager.
     */
    private final boolean dynamicListToAssociate;

    /**
     * Receives selection changes through notifyListener. A listener that is also a HasFilter gets
     * the selection applied to it first.
     */
    private FilterChangedListener listener;

    /**
     * Defaults to showing the buttons and to the plain, non-associating list.
     */
    public PanelAllConfigurations(int configurationType) throws RemoteException {
	this(configurationType, true, false);
    }

    public PanelAllConfigurations(int configurationType, boolean showButtons)
	    throws RemoteException {
	this(configurationType, showButtons, false);
    }

    /**
     * All three fields are assigned before initalize, because loadConfigurations, refresh and
     * makeConnections read them.
     */
    public PanelAllConfigurations(int configurationType, boolean showButtons,
	    boolean dynamicListToAssociate) throws RemoteException {
	this.configurationType = configurationType;
	this.showButtons = showButtons;
	this.dynamicListToAssociate = dynamicListToAssociate;

	this.dialog = new CustomDialog();
	
	// Creates the shared bookmark flag for this type on first use and leaves an existing value
	// alone. A second panel of the same type therefore opens in whatever bookmark mode the first
	// one left.
	if (null == isFilteredByBookmarks.get(configurationType)) {
		isFilteredByBookmarks.put(configurationType, false);
	}

	initalize();
    }

    protected abstract ModelColumns getModel();

    public int getConfigurationType() {
	return this.configurationType;
    }

    /**
     * Any exception is handed to handleException instead of being thrown. A failed load leaves
     * _configurations unchanged, which is null on the first call. refresh reloads the list itself
     * right after, and its errors do propagate.
     */
    private void loadConfigurations() {
	try {
	    if (this.dynamicListToAssociate)
		this._configurations = getProject().getConfigurationsManager()
			.getConfigurations(getId(), getConfigurationType(),
				Action.DYNAMICLIST_ASSOCIATECOURSE);
	    else
		this._configurations = getProject().getConfigurationsManager()
			.getConfigurations(getId(), getConfigurationType());
	} catch (Exception e) {
	    handleException(e);
	}
    }

    /**
     * The lazy getters build each button once and return the same instance afterwards.
     * getPanelButtons and makeConnections therefore lay out and wire the same objects.
     */
    private JButton getButtonCreate() {
	if (this.buttonCreate == null) {
	    this.buttonCreate = new ButtonFixed();
	    this.buttonCreate.setActionCommand("CreateConfiguration");
	    setTip(this.buttonCreate, "CreateConfiguration");
	    setIcon(this.buttonCreate, "add.gif");
	}
	return this.buttonCreate;
    }

    private JButton getButtonRemove() {
	if (this.buttonRemove == null) {
	    this.buttonRemove = new ButtonFixed();
	    this.buttonRemove.setActionCommand("RemoveConfiguration");
	    setTip(this.buttonRemove, "RemoveConfiguration");
	    setIcon(this.buttonRemove, "remove.gif");
	}
	return this.buttonRemove;
    }

    private JButton getButtonCopy() {
	if (this.buttonCopy == null) {
	    this.buttonCopy = new ButtonFixed();
	    this.buttonCopy.setActionCommand("CopyConfiguration");
	    setTip(this.buttonCopy, "CopyConfiguration");
	    setIcon(this.buttonCopy, "duplicate.gif");
	}
	return this.buttonCopy;
    }

    private JButton getButtonRename() {
	if (this.buttonRename == null) {
	    this.buttonRename = new ButtonFixed();
	    this.buttonRename.setActionCommand("RenameConfiguration");
	    setTip(this.buttonRename, "RenameConfiguration");
	    setIcon(this.buttonRename, "rename.gif");
	}
	return this.buttonRename;
    }

    private JButton getButtonEdit() {
	if (this.buttonEdit == null) {
	    this.buttonEdit = new ButtonFixed();
	    this.buttonEdit.setActionCommand("EditConfiguration");
	    setTip(this.buttonEdit, "EditConfiguration");
	    setIcon(this.buttonEdit, "properties.gif");
	}
	return this.buttonEdit;
    }

    private JButton getButtonAccess() {
	if (this.buttonAccess == null) {
	    this.buttonAccess = new ButtonFixed();
	    this.buttonAccess.setActionCommand("AccessConfiguration");
	    setTip(this.buttonAccess, "AccessConfiguration");
	    setIcon(this.buttonAccess, "key.gif");
	}
	return this.buttonAccess;
    }
    
    /**
     * The toggle's selected state is also set from code: refresh selects it when bookmark mode is
     * on, and copy deselects it.
     */
    private JToggleButton getButtonBookmarks() {
    	if (null == this.buttonBookmarks) {
    		this.buttonBookmarks = new JToggleButton();
    		this.buttonBookmarks.setMargin(new Insets(0, 0, 0, 0));
    		this.buttonBookmarks.setPreferredSize(new Dimension(32, 32));
    		this.buttonBookmarks.setActionCommand("ACTION_SEARCH_BOOKMARKS");
    		setIcon(this.buttonBookmarks, "star.png");
    		setTip(this.buttonBookmarks, "SearchBookmarks");
    	}
    	return this.buttonBookmarks;
    }

    protected abstract MyTable getTable() throws RemoteException;

    /**
     * Protected so subclasses can place it. getPanelButtons does not include it, yet
     * makeConnections always attaches the action listener, even when showButtons is false.
     */
    protected JButton getButtonExpert() {
	if (null == this.buttonExpert) {
	    this.buttonExpert = new JButton();
	    this.buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
	    this.buttonExpert.setBorderPainted(false);
	    setTip(this.buttonExpert, "Expert");
	    setIcon(this.buttonExpert, "columns.gif");
	}
	return this.buttonExpert;
    }

    /**
     * Maps each known type code to a localized title key. Any other code, such as 136 or 256, gets
     * an empty title.
     */
    public String getTitle() {
	switch (getConfigurationType()) {
	case 0:
	    return get("TitleConfigurationEngine");
	case 8:
	    return get("TitleConfigurationDisplay");
	case 65:
	    return get("TitleFilterResource");
	case 66:
	    return get("TitleFilterCourse");
	case 68:
	    return get("TitleFilterLink");
	case 129:
	    return get("TitleSearchResource");
	case 130:
	    return get("TitleSearchCourse");
	case 132:
	    return get("TitleSearchLink");
	}
	return "";
    }

    /**
     * BoxLayout axis 0 is X_AXIS, so the buttons form one row, centred by glue at both ends with
     * 5-pixel struts between them. Without the configurations-manager module the panel comes back
     * empty but is still added to the layout.
     */
    private JPanel getPanelButtons() {
	JPanel panelButtons = new JPanel();
	panelButtons.setLayout(new BoxLayout(panelButtons, 0));

	if (ConfigManager.getInstance().hasModule(
		Modules.CONFIGURATIONS_MANAGER)) {
	    panelButtons.add(Box.createHorizontalGlue());
	    panelButtons.add(getButtonCreate());
	    panelButtons.add(Box.createHorizontalStrut(5));
	    panelButtons.add(getButtonRemove());
	    panelButtons.add(Box.createHorizontalStrut(5));
	    panelButtons.add(getButtonCopy());
	    panelButtons.add(Box.createHorizontalStrut(5));
	    panelButtons.add(getButtonRename());
	    panelButtons.add(Box.createHorizontalStrut(5));
	    panelButtons.add(getButtonEdit());
	    panelButtons.add(Box.createHorizontalStrut(5));
	    panelButtons.add(getButtonAccess());
	    panelButtons.add(Box.createHorizontalStrut(5));
	    panelButtons.add(getButtonBookmarks());
	    panelButtons.add(Box.createHorizontalGlue());
	}
	return panelButtons;
    }

    /**
     * Order matters: the list is loaded and shown with refresh(null, false) before makeConnections
     * runs. That first selection therefore neither reaches valueChanged nor notifies the filter
     * listener.
     */
    protected void initalize() throws RemoteException {
	loadConfigurations();
	setLayout(new BorderLayout(5, 5));
	if (this.showButtons) {
	    add(getPanelButtons(), "North");
	}
	add(getTable().getScroll(), "Center");
	setPreferredSize(new Dimension(280, 350));

	refresh(null, false);

	makeConnections();
    }

    /**
     * Only the action listeners and the table's list-selection listener are attached here. The
     * mouse and key handlers below take effect only where this panel is registered for those
     * events.
     */
    private void makeConnections() throws RemoteException {
	if (this.showButtons) {
	    getButtonCreate().addActionListener(this);
	    getButtonRemove().addActionListener(this);
	    getButtonCopy().addActionListener(this);
	    getButtonRename().addActionListener(this);
	    getButtonEdit().addActionListener(this);
	    getButtonAccess().addActionListener(this);
	    getButtonBookmarks().addActionListener(this);
	}
	getButtonExpert().addActionListener(this);
	getTable().getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Rebuilds the table from the server and reselects any rows equal to the given configurations.
     * The second argument decides whether selection changes made during this call notify the
     * listener. The previous flag is saved in ooldTLSC and restored in finally, so nested calls
     * leave it as they found it, for example refresh inside delete inside rename.
     */
    public void refresh(Configuration[] selectedConfiguration,
	    boolean triggerListSelectionChange) throws RemoteException {
	boolean ooldTLSC = this.triggerListSelectionChange;
	try {
	    this.triggerListSelectionChange = triggerListSelectionChange;

	    // Always reloads instead of reusing _configurations, so creates, removals and renames made
	    // on the server show up.
	    if (this.dynamicListToAssociate)
		this._configurations = getProject().getConfigurationsManager()
			.getConfigurations(getId(), getConfigurationType(),
				Action.DYNAMICLIST_ASSOCIATECOURSE);
	    else {
		this._configurations = getProject().getConfigurationsManager()
			.getConfigurations(getId(), getConfigurationType());
	    }
	    // In bookmark mode the list is narrowed to the ids in the stored comma-separated property,
	    // in bookmark order, and ids not found are dropped. Example: property "12,5" with loaded
	    // ids 5, 7, 12 gives the rows 12, 5. A null or empty property leaves the full list. A
	    // non-numeric token makes parseInt throw out of refresh.
	    if (isFilteredByBookmarks.get(configurationType)) {
	    	ClientProperty clientPropertySelection = getClientPropertySelection();
	    	String selection = ClientProperties.getInstance() .get(clientPropertySelection);
	    	if (null == selection || "".equals(selection)) {
	    	} else {
	    		List<Configuration> configurations = new ArrayList<Configuration>();
	    		for (String s: selection.split(",")) {
	    			for (Configuration c: this._configurations) {
	    				if (c.getId() == Integer.parseInt(s)) {
	    					configurations.add(c);
	    					break;
	    				}
	    			}
	    		}
	    		this._configurations = configurations.toArray(new Configuration[configurations.size()]);
	    	}
	    	// Keeps the toggle's visual state in step with the shared mode, which another panel of
	    	// the same type may have set.
	    	getButtonBookmarks().setSelected(true);
	    }
	    
	    // filter types get a leading "no filter" entry
	    if (Configuration.isFilter(getConfigurationType())) {
		// Shifts every entry down one place behind a "no filter" entry with id -1. Example: 3
		// loaded filters become 4 rows, and row i maps to the old index i - 1.
		Configuration[] config = new Configuration[this._configurations.length + 1];
		config[0] = new Configuration(-1, get("NoFilter"),
			getConfigurationType(), null, true);
		for (int i = 1; i < config.length; i++) {
		    config[i] = this._configurations[(i - 1)];
		}
		this._configurations = config;
	    }
	    // Clearing the selection after loading the model makes the rows chosen below the only
	    // selected ones. Each change still reaches valueChanged, which recomputes the buttons.
	    setListData(this._configurations);
	    getTable().clearSelection();
	    
	    boolean ok = false;
	    
	    // Matching uses Configuration.equals. Every match is added as its own selected row, and ok
	    // records whether any matched.
	    if (null != selectedConfiguration
		    && 0 != selectedConfiguration.length) {
		for (int i = 0; i < this._configurations.length; i++) {
		    for (int j = 0; j < selectedConfiguration.length; j++) {
			if (this._configurations[i]
				.equals(selectedConfiguration[j])) {
			    ok = true;
			    getTable().addRowSelectionInterval(i, i);
			    break;
			}
		    }
		}
	    }
		// Because && binds tighter than ||, row 0 is selected in two cases: no requested row
		// matched while bookmark mode is on and the list is not empty, or a filter type was
		// refreshed with no requested selection. In the second case row 0 is the "no filter"
		// entry. Example: refresh(null, true) on a filter type selects "no filter" and notifies
		// the listener.
		if (!ok && isFilteredByBookmarks.get(configurationType) && 0 < this._configurations.length
			|| (Configuration.isFilter(getConfigurationType())
			&& (null == selectedConfiguration || 0 == selectedConfiguration.length))) {
	    	getTable().addRowSelectionInterval(0, 0);
	    }
	    
	    // Buttons are recomputed once the final selection is in place.
	    getTable().refresh();
	    updateButtons();
	} finally {
	    this.triggerListSelectionChange = ooldTLSC;
	}
    }

    /**
     * Passes the same array that _configurations holds, which keeps row indices aligned with the
     * array.
     */
    private void setListData(Configuration[] datas) throws RemoteException {
	getModel().update(getId(), datas);
    }

    /**
     * Builds an array four longer than the resource fields and fills the tail with the four free
     * date and hour fields. Example: 10 resource fields give 14 entries, with indices 10 to 13
     * holding the extra fields.
     */
    private void showParticipantFilterEditWindow() throws RemoteException,
	    SQLException, NoAccesException {

	Field[] datas = new FieldsManager().getResourceFields();
	Field[] datas2 = new Field[datas.length + 4];
	int i = 0;
	for (Field data : datas) {
	    datas2[i] = data;
	    i++;
	}
	datas2[datas.length] = Field.FIRST_DATE_FREE;
	datas2[(datas.length + 1)] = Field.LAST_DATE_FREE;
	datas2[(datas.length + 2)] = Field.FIRST_HOUR_FREE;
	datas2[(datas.length + 3)] = Field.LAST_HOUR_FREE;

	editCurrentFilter(datas2, 4, get("TitleSearchResource"), false, false);
    }

    private void showCourseFilterEditWindow() throws RemoteException,
	    SQLException, NoAccesException {
	Field[] datas = new FieldsManager().getActivityFields();
	editCurrentFilter(datas, 9, get("TitleSearchCourse"), false, false);
    }

    private void showLinkFilterEditWindow() throws RemoteException,
	    SQLException, NoAccesException {

	Field[] datas = new FieldsManager().getLinkFields();
	editCurrentFilter(datas, 10, get("TitleSearchLink"), false, false);
    }

    /**
     * With no characteristic fields it shows an error instead of opening an empty editor.
     * setModifyRights is passed on to the filter panel.
     */
    private void showDynListEditWindow(boolean setModifyRights)
	    throws RemoteException, SQLException, NoAccesException {

	Field[] datas = new FieldsManager().getCharacteristicsFields();

	if ((null == datas) || (0 == datas.length)) {
	    showError(get("MsgNoCharacteristics"), get("MsgNoDynList"));
	} else
	    editCurrentFilter(datas, 4, get("window.EditDynamicLists"), true,
		    setModifyRights);
    }

    /**
     * Uses the profile fields, but with the course search title.
     */
    private void showUserFilterEditWindow() throws RemoteException,
	    SQLException, NoAccesException {
	Field[] datas = new FieldsManager().getProfileFields();
	editCurrentFilter(datas, 9, get("TitleSearchCourse"), false, false);
    }

    /**
     * Does nothing when the buttons are hidden. For type 256 it refuses to start when there are no
     * characteristic fields, matching showDynListEditWindow. A cancelled or empty name creates
     * nothing, yet refresh(null, true) still runs. Otherwise the new configuration, with an empty
     * buffer, is selected with notification, and if AUTO_EDIT_CONFIGURATION is set its editor
     * opens with modify rights.
     */
    private void create() throws RemoteException, SQLException,
	    PermissionException, NoAccesException {
	if (!this.showButtons) {
	    return;
	}
	Field[] characteristicsFields = new FieldsManager()
		.getCharacteristicsFields();

	if ((256 == getConfigurationType())
		&& ((null == characteristicsFields) || (0 == characteristicsFields.length))) {
	    showError(get("MsgNoCharacteristics"), get("MsgNoDynList"));
	    return;
	}

	// The selection is cleared before the prompt, so the buttons are recomputed without a
	// selection while the name is being asked for.
	getTable().clearSelection();
	String msg = null;

	if (8 == getConfigurationType())
	    msg = get("MsgNewConfigurationVisualization");
	else if (0 == getConfigurationType())
	    msg = get("MsgNewConfigurationEngine");
	else if (256 == getConfigurationType())
	    msg = get("MsgNewDynList");
	else if (Configuration.isSearch(getConfigurationType())) {
	    msg = get("MsgNewConfigurationSearch");
	} else
	    msg = get("MsgNewConfigurationDefault");

	String name = input(get("MsgAskConfigName"), msg,
		get("MsgNewConfigurationName"));

	Configuration conf = null;
	if ((null != name) && (0 < name.length()))
	    conf = getProject().getConfigurationsManager().create(getId(),
		    name, getConfigurationType(), "");
	// Passing the new configuration to refresh makes it the selected row after the reload.
	Configuration[] sel = (null != conf) ? new Configuration[] { conf }
		: null;
	refresh(sel, true);
	
	if ((null != conf)
		&& ClientProperties.getInstance().getBoolean(
			ClientProperty.AUTO_EDIT_CONFIGURATION))
	    edit(true);
    }

    /**
     * testRight only decides whether confirmation may be asked. Example: rename(true) passes
     * false, so the new copies are removed without a prompt. The remove-button guard also keeps
     * the "no filter" row out, because updateButtons disables that button whenever the row is
     * selected.
     */
    private void delete(boolean testRight) throws NoAccesException,
	    RemoteException, SQLException, AdeException {
	if (!getButtonRemove().isEnabled() || !this.showButtons) {
	    return;
	}
	String title = null;

	if (8 == getConfigurationType())
	    title = get("TitleSureDeleteConfigurationVisualization");
	else if (0 == getConfigurationType())
	    title = get("TitleSureDeleteConfigurationEngine");
	else if (Configuration.isSearch(getConfigurationType())) {
	    title = get("TitleSureDeleteConfigurationSearch");
	} else if (Configuration.isFilter(getConfigurationType())) {
	    title = get("TitleSureDeleteConfigurationFilter");
	} else {
	    title = get("TitleSureDeleteConfiguration");
	}

	// When confirmation is on and the user declines, the empty branch is taken: nothing is
	// removed, but the list is still refreshed below.
	if (testRight
		&& ClientProperties.getInstance().getBoolean(
			ClientProperty.CONFIRM_DELETE_CONFIGURATION)
		&& !ask(3, get("MsgSureDeleteConfiguration"), title)) {
	}

	else {
	    Configuration[] confs = getSelectedConfigurations();
	    if (null != confs) {
		// Removal goes ahead only if there are no placed-event conflicts or showConflicts returns
		// true. Otherwise every selected configuration is kept.
		InfoConflictGroup conflicts = getProject()
			.getConfigurationsManager().checkPlacedEvents(confs,
				true);

		if ((null == conflicts) || (conflicts.isEmpty())
			|| (showConflicts(conflicts, true))) {
		    // Removes each selected configuration with its own server call. An exception partway
		    // through stops the loop and skips the final refresh.
		    for (int i = 0; i < confs.length; i++) {
			Configuration conf = confs[i];

			getProject().getConfigurationsManager().remove(
				getId(), conf.getId());
		    }
		}
	    }
	}
	// Refreshing with no requested selection clears the selection, or selects "no filter" for
	// filter types, and notifies the listener.
	refresh(null, true);
    }

    /**
     * Turns selected row indices into configurations through _configurations. With no selection it
     * returns an empty array, never null.
     */
    private Configuration[] getSelectedConfigurations() throws RemoteException {
	int[] sel = getTable().getSelectedRows();
	Configuration[] confs = new Configuration[sel.length];

	for (int i = 0; i < sel.length; i++) {
	    confs[i] = this._configurations[sel[i]];
	}
	return confs;
    }

    /**
     * Opens the editor that matches this panel's type. The filter types 65, 66 and 68 and the
     * search types 129, 130, 132 and 136 all go through editCurrentFilter with different field
     * sets. Types 8 and 0 open the wizards, and 256 opens the dynamic-list editor. Any other type
     * throws IllegalArgumentException, which the event handlers pass to handleException.
     */
    protected void edit(boolean setModifyRights) throws RemoteException,
	    SQLException, NoAccesException {
	if (!this.showButtons) {
	    return;
	}
	switch (this.configurationType) {
	case 65:
	    editFilterParticipant();
	    break;
	case 66:
	    editFilterCourse();
	    break;
	case 68:
	    editFilterLink();
	    break;
	case 8:
	    showVisualizationPanel();
	    break;
	case 0:
	    showWizardEnginePanel();
	    break;
	case 129:
	    showParticipantFilterEditWindow();
	    break;
	case 130:
	    showCourseFilterEditWindow();
	    break;
	case 132:
	    showLinkFilterEditWindow();
	    break;
	case 256:
	    showDynListEditWindow(setModifyRights);
	    break;
	case 136:
	    showUserFilterEditWindow();
	    break;
	default:
	    throw new IllegalArgumentException(
		    "Unknown configuration type for editing.");
	}
    }

    private void editFilterParticipant() throws RemoteException, SQLException,
	    NoAccesException {
	Field[] datas = new FieldsManager().getParticipantsFields();
	editCurrentFilter(datas, 4, get("TitleFilterResource"), false, false);
    }

    private void editFilterCourse() throws RemoteException, SQLException,
	    NoAccesException {
	Field[] datas = new FieldsManager().getActivityFields();
	editCurrentFilter(datas, 9, get("TitleFilterCourse"), false, false);
    }

    private void editFilterLink() throws RemoteException, SQLException,
	    NoAccesException {
	Field[] datas = new FieldsManager().getLinkFields();
	editCurrentFilter(datas, 10, get("TitleFilterLink"), false, false);
    }

    /**
     * Duplicates every selected configuration under its name plus " (2)" with the same buffer.
     * Example: "Week A" becomes "Week A (2)". A copy appears after the current list, so bookmark
     * mode is switched off with a warning, making the copies visible for reselection.
     */
    private void copy() throws RemoteException, SQLException,
	    PermissionException, NoAccesException, AdeException {
	if (!this.showButtons) {
	    return;
	}
	List<Configuration> data = new ArrayList<Configuration>();

	Configuration[] confs = getSelectedConfigurations();
	if (null != confs) {
	    for (int c = 0; c < confs.length; c++) {
		Configuration conf = confs[c];
		Configuration copyconf = getProject().getConfigurationsManager()
			.create(getId(), conf.getName() + " (2)",
				getConfigurationType(), conf.getBuffer());
		data.add(copyconf);
	    }
	}

	Configuration[] selection = new Configuration[data.size()];
	data.toArray(selection);

	if (isFilteredByBookmarks.get(configurationType)) {
	    showWarning(get("MsgWindowFiltered"), null);
	    isFilteredByBookmarks.put(configurationType, false);
	    getButtonBookmarks().setSelected(false);
	}

	// Selects the copies without notifying the listener.
	refresh(selection, true);

	// rename(true) prompts only when exactly one copy is selected, since refresh has just left the
	// rename button enabled only for a single selection. Clearing the name in that prompt deletes
	// the copy.
	rename(true);
    }

    /**
     * Works on the first selected row. The rename-button guard means exactly one row is selected
     * and the user holds FILTER_RENAME on it. The prompt offers the current name as its default.
     */
    private void rename(boolean testEmpty) throws NoAccesException,
	    RemoteException, SQLException, AdeException {
	if (!this.showButtons) {
	    return;
	}
	if (!getButtonRename().isEnabled()) {
	    return;
	}

	Configuration[] selections = getAllSelectedConfiguration();

	Configuration selected = getFirstSelectedConfiguration();

	String msgRename = get("MsgRename");
	String title = get("MsgAskNewFilterName");

	title = input(title, msgRename, selected.getName());

	// An unchanged name makes no server call.
	if ((null != title) && (0 < title.length())
		&& (!selected.getName().equals(title))) {
	    getProject().getConfigurationsManager().rename(getId(), selected,
		    title);
	} else if (testEmpty && ((null == title) || (0 == title.length()))) {
	    delete(false);
	}
	// Restores the selection held before the prompt, without notifying.
	refresh(selections, false);
    }

    /**
     * Edits the profile and owner of all selected configurations at once. The security panel is
     * still shown when the user lacks FILTER_SETSECURITYINFO, but it is disabled.
     */
    private void editProfile() throws NoAccesException, RemoteException,
	    SQLException {
	if (!this.showButtons) {
	    return;
	}
	Configuration[] confs = getAllSelectedConfiguration();

	if ((null == confs) || (0 == confs.length)) {
	    return;
	}
	IntArray arrayId = new IntArray();
	for (int i = 0; i < confs.length; i++) {
	    arrayId.add(confs[i].getId());
	}

	boolean refresh = true;

	boolean hasRight = getProject().getConfigurationsManager().testAccess(
		getId(), Action.FILTER_SETSECURITYINFO, arrayId.getValues());

	PanelSecurity panel = new PanelSecurity(
		"LabelProfileDescriptionConfiguration");
	panel.setEnabled(hasRight);

	panel.update(getProject().getConfigurationsManager()
		.getConfigurationSelectionRights(getId(), arrayId.getValues()));

	if (panel.showFixedDialog(this, get("window.Rights"))) {
	    if ((panel.isProfileModified()) || (panel.isOwnerModified())) {
		int newProfileId = panel.getProfile();
		int newOwnerId = panel.getOwnerId();

		ConfigurationsManager confMgr = getProject()
			.getConfigurationsManager();

		for (int i = 0; i < confs.length; i++) {
		    // The update call is the left operand of &&, so it runs for every configuration even
		    // after an earlier one returned false. refresh stays true only if all of them
		    // succeeded.
		    refresh = (confMgr.update(getId(), confs[i], newProfileId,
			    newOwnerId))
			    && (refresh);
		}
	    }
	}
	// If every update succeeded, or nothing was changed or the dialog was cancelled, the same rows
	// are reselected quietly. After any failure the selection is dropped and the listener is
	// notified.
	refresh(refresh ? confs : null, !refresh);
    }

    public Configuration[] getAllSelectedConfiguration() throws RemoteException {
	Configuration[] confs = getSelectedConfigurations();
	return confs;
    }

    /**
     * Returns null when nothing is selected.
     */
    public Configuration getFirstSelectedConfiguration() throws RemoteException {
	Configuration[] confs = getAllSelectedConfiguration();

	return (0 == confs.length) ? null : confs[0];
    }

    /**
     * Runs only for the search types 129, 130, 132 and 136. The configuration's buffer is parsed
     * into filter groups; with none, or if the user cancels the value prompt, the target panel's
     * list stays as it was. Otherwise the panel's entity, mode and sort settings are combined with
     * the filters, and the project's matching objects replace the panel's list.
     */
    private void applySearchConfiguration(HasFilter panelFilter)
	    throws RemoteException {
	Configuration configuration = getFirstSelectedConfiguration();
	if (null == configuration)
	    return;
	if (130 == configuration.getType()
		|| 132 == configuration.getType()
		|| 129 == configuration.getType()
		|| 136 == configuration.getType()) {
	    DFilterList filterList = new DFilterList();
	    ConfigurationParser.parse(filterList, configuration);
	    DFilter[][] dfilters = filterList.getFilters();

	    if ((null == dfilters) || (0 == dfilters.length)) {
		return;
	    }
	    if (!askForCustomValues(panelFilter, dfilters))
		return;
	    FilterCourses toFilter = new FilterCourses(
		    panelFilter.getFilterEntity(), panelFilter
			    .getFilterMode(), panelFilter.getSortingField(),
		    panelFilter.getSortingAscend(), dfilters);

	    panelFilter.updateList(getProject().getObjectsWithCondition(getId(),
		    toFilter, dfilters, panelFilter.getFilterEntityType()));
	}
    }

    /**
     * Runs only for type 8. The caller must pass a PanelEt, otherwise the cast throws
     * ClassCastException. The chosen id is stored as the visualization configuration and the
     * client properties are saved for this user and project.
     */
    private void applyVisualizationConfiguration(HasFilter panelFilter)
	    throws RemoteException, SQLException {
	Configuration configuration = getFirstSelectedConfiguration();
	if ((null == configuration)
		|| (8 != configuration.getType()))
	    return;
	((PanelEt) panelFilter).getPreferences().parseConfiguration(
		configuration);

	ClientProperties.getInstance().set(
		ClientProperty.VISUALIZATION_CONFIGURATION,
		Integer.toString(configuration.getId()));

	ClientProperties.getInstance().save(getId(), getId().getUserId(),
		getId().getUserName(), getProject().getId());
    }

    /**
     * Runs only for type 0. The panel must be a PanelEngine. The parsed weights are also pushed
     * into the WeightsManager singleton, and the id is saved as the engine configuration.
     */
    private void applyEngineConfiguration(HasFilter panel) throws RemoteException,
	    SQLException {
	Configuration configuration = getFirstSelectedConfiguration();

	if ((null == configuration)
		|| (0 != configuration.getType()))
	    return;
	EngineOptions options = ((PanelEngine) panel).getOptions();
	options.parseConfiguration(configuration);
	WeightsManager.getInstance().setWeights(options.getWeights());

	ClientProperties.getInstance().set(
		ClientProperty.ENGINE_CONFIGURATION,
		Integer.toString(configuration.getId()));
	ClientProperties.getInstance().save(getId(), getId().getUserId(),
		getId().getUserName(), getProject().getId());
    }

    /**
     * Returns true without showing anything when the filters need no user-supplied values. It
     * returns false only when the value dialog is cancelled. On OK, updateFilter runs before
     * returning true.
     */
    private boolean askForCustomValues(HasFilter panelFilter, DFilter[][] filters) {
	PanelFilterValues panel = new PanelFilterValues(filters);
	if (panel.askForValues()) {
	    CustomDialog dialog = new CustomDialog();
	    if (!dialog.showDialog((Container) panelFilter, panel, false, true,
		    get("PanelFilterTitle"))) {
		return false;
	    }
	    panel.updateFilter();
	}

	return true;
    }

    /**
     * Without the project permission it returns silently. On OK the wizard's values are copied
     * into options, and the configuration is saved only when update reports a change, with -2 in
     * the profile and owner positions of the manager's update.
     */
    private void showWizardEnginePanel() throws RemoteException, SQLException,
	    NoAccesException {
	if (!getProject().hasAccess(getId(),
		Permission.PROJECTS_MODIFY_OPTIMIZATION_PARAMETERS)) {
	    return;
	}
	Configuration configuration = getFirstSelectedConfiguration();
	EngineOptions options = new EngineOptions(configuration);

	WizardEngine panel = new WizardEngine(options);
	if (panel.showDialog(this, false, false,
		get("window.WizardEngine"))) {
	    panel.updateOptions();
	    if (configuration.update(options)) {
		getProject().getConfigurationsManager().update(getId(),
			configuration, -2, -2);
	    }
	}
    }

    /**
     * The wizard gets an extra Defaults button beside OK and Cancel. A saved change also calls
     * fireFilterChanged, which respects triggerListSelectionChange.
     */
    private void showVisualizationPanel() throws RemoteException,
	    SQLException, NoAccesException {
	Configuration configuration = getFirstSelectedConfiguration();
	Preferences preferences = new Preferences(configuration, RMICache
		.getInstance().getNSlots());

	PanelWizard panel = new PanelWizard(preferences);
	String btOK = get("MsgOk");
	String btCancel = get("MsgCancel");
	JButton[] buttons = new JButton[1];
	buttons[0] = panel.getButtonDefaults();

	if (panel.showDialog(this, false, false, get("window.WizardEt"), btOK,
		btCancel, buttons)) {

	    if (configuration.update(preferences)) {
		getProject().getConfigurationsManager().update(getId(),
			configuration, -2, -2);

		fireFilterChanged();
	    }
	}
    }

    /**
     * Ignores events while the selection is still adjusting, so a drag produces one update. Any
     * throwable goes to handleException, and the cursor is reset in finally.
     */
    public void valueChanged(ListSelectionEvent e) {
	try {
	    showWaitCursor();
	    if (!e.getValueIsAdjusting()) {
		updateButtons();
		fireFilterChanged();
	    }
	} catch (Throwable t) {
	    handleException(t);
	} finally {
	    showDefaultCursor();
	}
    }

    /**
     * Does nothing when the buttons are hidden, so the dialog's OK button is not managed then
     * either. The instanceof check skips null entries when collecting ids.
     */
    private void updateButtons() throws RemoteException {
	if (!this.showButtons) {
	    return;
	}
	Configuration[] selections = getSelectedConfigurations();
	IntArray sel = new IntArray();
	if (null != selections) {
	    for (int i = 0; i < selections.length; i++)
		if ((selections[i] instanceof Configuration)) {
		    sel.add(selections[i].getId());
		}
	}
	int selectionNumber = null == selections ? 0 : selections.length;
	
	// The && short-circuits, so each access check reaches the server only when the selection count
	// fits. Edit and rename need exactly one row, delete at least one. Example: with two rows
	// selected only FILTER_DELETE is tested.
	boolean testEdit = (selectionNumber == 1)
		&& (getProject().getConfigurationsManager().testAccess(getId(),
			Action.FILTER_EDIT, sel.getValues()));
	boolean testRename = (selectionNumber == 1)
		&& (getProject().getConfigurationsManager().testAccess(getId(),
			Action.FILTER_RENAME, sel.getValues()));
	boolean testDelete = (selectionNumber > 0)
		&& (getProject().getConfigurationsManager().testAccess(getId(),
			Action.FILTER_DELETE, sel.getValues()));

	boolean hasCreateRights = getProject().hasAccess(getId(),
		Permission.PROJECTS_CREATE_CONFIGURATION);

	// Create depends only on the project permission. Copy, rename, edit, remove and access are all
	// disabled while the "no filter" row is part of the selection.
	getButtonCreate().setEnabled(hasCreateRights);
	getButtonCopy().setEnabled(
		(!NoFilterSelected()) && (hasCreateRights)
			&& (selectionNumber > 0));
	getButtonRename().setEnabled((!NoFilterSelected()) && (testRename));
	getButtonEdit().setEnabled((!NoFilterSelected()) && (testEdit));
	getButtonRemove().setEnabled((!NoFilterSelected()) && (testDelete));
	getButtonAccess().setEnabled(
		(!NoFilterSelected()) && (selectionNumber > 0));

	this.dialog.enableButtonOk(selectionNumber == 1);
    }

    /**
     * True when any selected row is the synthetic "no filter" entry.
     */
    protected boolean NoFilterSelected() throws RemoteException {
	Configuration[] selections = getSelectedConfigurations();
	if (null != selections) {
	    for (int i = 0; i < selections.length; i++) {
		if (selections[i].isNoFilter()) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Dispatches on the command string. Every handler runs under a wait cursor, and any throwable
     * goes to handleException. An unknown command throws IllegalArgumentException, which ends up
     * there too.
     */
    public void actionPerformed(ActionEvent actionevent) {
	String cmd = actionevent.getActionCommand();
	try {
	    showWaitCursor();

	    // A new configuration is not bookmarked, so bookmark mode is switched off with a warning
	    // and the list reloaded first. This lets create select the new entry.
	    if (cmd == "CreateConfiguration") {
	    	if (isFilteredByBookmarks.get(configurationType)) {
	    		showWarning(get("MsgWindowFiltered"), null);
	    		isFilteredByBookmarks.put(configurationType, false);
	    		refresh(getAllSelectedConfiguration(), true);

	    	}
		create();
	    } else if (cmd == "RemoveConfiguration") {
		delete(true);
	    } else if (cmd == "CopyConfiguration") {
		copy();
	    } else if (cmd == "RenameConfiguration") {
		rename(false);
	    } else if (cmd == "EditConfiguration") {
		edit(false);
	    } else if (cmd == "AccessConfiguration") {
		editProfile();
	    } else if (cmd == "ACTION_EDIT_COLUMNS") {
		setExpertMode();
	    } else if (cmd == "ACTION_ADD_BOOKMARKS") {
		addBookmarks(getAllSelectedConfiguration());
	    } else if (cmd == "ACTION_REMOVE_BOOKMARKS") {
		removeBookmarks(getAllSelectedConfiguration());
	    } else if (cmd == "ACTION_REPLACE_BOOKMARKS") {
		replaceBookmarks(getAllSelectedConfiguration());
	    } else if (cmd == "ACTION_SEARCH_BOOKMARKS") {
	    	// Flips the shared mode for this type and reloads, keeping the current selection where
	    	// it still exists.
	    	isFilteredByBookmarks.put(configurationType, !isFilteredByBookmarks.get(configurationType));
    		refresh(getAllSelectedConfiguration(), true);
	    } else {
		throw new IllegalArgumentException("Unknown action : " + cmd);
	    }
	} catch (Throwable t) {
	    handleException(t);
	} finally {
	    showDefaultCursor();
	}
    }

    protected Project getProject() {
	return getClient().getProject();
    }

    public void setFilterListener(FilterChangedListener listener) {
	this.listener = listener;
    }

    /**
     * The single gate through which selection changes reach the listener.
     */
    public void fireFilterChanged() {
	if (this.triggerListSelectionChange) {
	    notifyListener();
	}
    }

    /**
     * Counts selected rows and leaves out the "no filter" row for filter types. Example: rows 0
     * and 2 selected gives 2 - 1 = 1, so true; only row 0 gives 0, so false.
     */
    public boolean isFilterEnabled() throws RemoteException {
	int nb = getTable().getSelectedRows().length;

	if ((Configuration.isFilter(getConfigurationType()))
		&& (NoFilterSelected())) {
	    nb--;
	}
	return 0 < nb;
    }

    /**
     * Opens the filter editor for the first selected configuration and returns at once for the "no
     * filter" row. If the configuration has placed-event conflicts, they are shown and the editor
     * opens with availablePermission false. The dialog title is the given title, the field
     * separator and the configuration's name.
     */
    protected void editCurrentFilter(Field[] templates, int width, String title,
	    boolean dynamicListTrait, boolean setModify) throws RemoteException,
	    SQLException, NoAccesException {

	Configuration selection = getFirstSelectedConfiguration();

	if (selection.isNoFilter()) {
	    return;
	}

	Configuration[] selections = { selection };
	InfoConflictGroup conflicts = getProject().getConfigurationsManager()
		.checkPlacedEvents(selections, false);
	boolean availablePermission = true;
	if ((null != conflicts) && (!conflicts.isEmpty())) {
	    showConflicts(conflicts, false);
	    availablePermission = false;
	}

	PanelFilter panel = new PanelFilter(templates, width, dynamicListTrait,
		setModify, availablePermission);

	DFilterList filterList = new DFilterList();
	ConfigurationParser.parse(filterList, selection);

	// When the panel has a category filter and the saved list is empty, the category filter
	// becomes the only group. Example: values has length 0, so the new array has length 1 and the
	// copy loop does nothing.
	if ((null != panel.getCategoryDFilter())
		&& (filterList.getFilters().length == 0)) {
	    DFilter[][] values = filterList.getFilters();
	    DFilter[][] valuesWithOtherFilter = new DFilter[values.length + 1][];

	    DFilter categoryFilter = panel.getCategoryDFilter();
	    valuesWithOtherFilter[0] = new DFilter[1];
	    valuesWithOtherFilter[0][0] = categoryFilter;
	    int i = 0;
	    for (i = 0; i < values.length; i++) {
		valuesWithOtherFilter[(i + 1)] = values[i];
	    }
	    panel.setFilters(valuesWithOtherFilter, true);
	} else {
	    panel.setFilters(filterList.getFilters(),
		    null != panel.getCategoryDFilter());
	}

	// The clear button is built with the same permission flag as the panel.
	JButton[] buttons = { panel.getButtonClear(availablePermission) };

	if (panel.showFixedDialog(this, title
		+ Context.getContext().get("LabelFieldSep")
		+ selection.getName(), buttons)) {
	    DFilter[][] filters = panel.getAllDFilters();

	    // The configuration is saved and the listener notified only when update reports a change.
	    // notifyListener is called directly, bypassing triggerListSelectionChange.
	    if (selection.update(new DFilterList(filters))) {
		getProject().getConfigurationsManager().update(getId(),
			selection, -2, -2);
		notifyListener();
	    }
	} else if (selection.getBuffer().equals("")) {
	    int categoryId = panel.getFirstValidCategory();

	    DFilter otherFilter = new DFilter(getCategoryField(categoryId),
		    2, 0, false);
	    DFilter[][] tabFilter = new DFilter[1][1];
	    tabFilter[0][0] = otherFilter;
	    if (selection.update(new DFilterList(tabFilter))) {
		getProject().getConfigurationsManager().update(getId(),
			selection, -2, -2);
		notifyListener();
	    }
	}
    }

    /**
     * Maps category indices 0 to 7 to their field. Any other index falls back to IS_STUDENT, the
     * same as 0.
     */
    private Field getCategoryField(int categoryId) {
	switch (categoryId) {
	case 0:
	    return Field.IS_STUDENT;
	case 1:
	    return Field.IS_TEACHER;
	case 2:
	    return Field.IS_CLASSROOM;
	case 3:
	    return Field.IS_RESOURCE;
	case 4:
	    return Field.IS_CATEGORY5;
	case 5:
	    return Field.IS_CATEGORY6;
	case 6:
	    return Field.IS_CATEGORY7;
	case 7:
	    return Field.IS_CATEGORY8;
	}

	return Field.IS_STUDENT;
    }

    /**
     * Acts only on a left double click (click count 2 or more) with a row selected and the
     * configurations-manager module present. A real filter row opens its editor. Any other type,
     * or the "no filter" row, calls the dialog's setState(true).
     */
    public void mouseClicked(MouseEvent e) {
	try {
	    if ((ConfigManager.getInstance().hasModule(
		    Modules.CONFIGURATIONS_MANAGER))
		    && (2 <= e.getClickCount())
		    && (SwingUtilities.isLeftMouseButton(e))
		    && (null != getFirstSelectedConfiguration())) {
		if ((Configuration.isFilter(getConfigurationType()))
			&& (!NoFilterSelected())) {
		    edit(false);
		} else {
		    this.dialog.setState(true);
		}
	    }
	} catch (Throwable t) {
	    handleException(t);
	}
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Delete runs delete(true), with confirmation depending on the client property, only while the
     * remove button is enabled. Errors go to handleException.
     */
    public void keyPressed(KeyEvent event) {
	switch (event.getKeyCode()) {
	case KeyEvent.VK_DELETE:
	    try {
		if (getButtonRemove().isEnabled()) {
		    showWaitCursor();
		    delete(true);
		}
	    } catch (Exception e) {
		handleException(e);
	    } finally {
		showDefaultCursor();
	    }
	}
    }

    public void keyReleased(KeyEvent arg0) {
    }

    public void keyTyped(KeyEvent arg0) {
    }

    /**
     * Loads the selections that FiltersManager remembers for this type and shows them without
     * notifying. The filter is applied only when the shared dialog's showDialog returns true.
     */
    public void showPanel(HasFilter panel) throws RemoteException, SQLException {

	if (null == panel) {
	    throw new IllegalArgumentException("Invalid panel in showPanel");
	}
	setBorder(GuiUtil.getNewBorder());

	Configuration[] selectsId = FiltersManager.getInstance()
		.getSelectedConfigurations(getId(), getProject(),
			getConfigurationType());

	refresh(selectsId, false);

	if (this.dialog.showDialog(getClient(), this, false, true, getTitle()))
	    apply(panel);
    }

    /**
     * First records the selection with FiltersManager. Filter types stop there. Search,
     * visualization and engine types are applied to the panel, and engine also refreshes the
     * current window. Any other type, such as 256, throws RuntimeException.
     */
    private void apply(HasFilter panel) throws RemoteException, SQLException {
	Configuration[] confs = getAllSelectedConfiguration();
	FiltersManager.getInstance().select(confs, true);
	if (Configuration.isFilter(getConfigurationType())) {
	    return;
	}
	if (Configuration.isSearch(getConfigurationType()))
	    applySearchConfiguration(panel);
	else if (8 == getConfigurationType())
	    applyVisualizationConfiguration(panel);
	else if (0 == getConfigurationType()) {
	    applyEngineConfiguration(panel);
	    getWindowManager().refreshCurrentWindow();
	} else {
	    throw new RuntimeException("Unknow configuration type (showPanel)");
	}
    }

    /**
     * A HasFilter listener gets the selection applied, then filterChanged only when at least one
     * row is selected. Any other listener gets filterChanged every time. Errors go to
     * handleException instead of reaching the selection event.
     */
    private void notifyListener() {
	try {
	    if (null != this.listener)
		if ((this.listener instanceof HasFilter)) {
		    HasFilter panel = (HasFilter) this.listener;
		    apply(panel);

		    if ((null != getSelectedConfigurations())
			    && (0 != getSelectedConfigurations().length)) {
			this.listener.filterChanged();
		    }
		} else {
		    this.listener.filterChanged();
		}

	} catch (Throwable t) {
	    handleException(t);
	}
    }

    /**
     * Type 256 edits columns from the dynamic-list fields and stores them under
     * COLUMNS_DYNAMIC_LIST. Every other type uses the configuration fields and
     * COLUMNS_CONFIGURATIONS.
     */
    private void setExpertMode() throws RemoteException, SQLException {

	ModelColumns model = (ModelColumns) getTable().getModel();
	FieldsManager fm = new FieldsManager();
	if (configurationType == 256) {
	    PanelColumns.setExpertMode(this, model, fm.getDynamicListFields(),
		    ClientProperty.COLUMNS_DYNAMIC_LIST);
	} else {
	    PanelColumns.setExpertMode(this, model, fm.getConfigurationFields(),
		    ClientProperty.COLUMNS_CONFIGURATIONS);
	}
    }

    /**
     * Saves the column layout under the same property that setExpertMode uses. Failures are only
     * logged.
     */
    public void savePreferencies() {
	try {
	    if (configurationType == 256) {
		getTable().saveColumnsIfNecessary(
			ClientProperty.COLUMNS_DYNAMIC_LIST);
	    } else {
		getTable().saveColumnsIfNecessary(
			ClientProperty.COLUMNS_CONFIGURATIONS);
	    }
	} catch (Throwable t) {
	    LOG.error(t);
	}
    }

    /**
     * Uses a fresh dialog rather than the shared one, always with the dynamic-lists title, and
     * ignores its result.
     */
    public void doModal(Container container) throws Exception {
	CustomDialog dialog = new CustomDialog();
	String title = get("window.EditDynamicLists");
	dialog.showDialog(container, this, false, true, title);
    }

    protected boolean isDynamicListToAssociate() {
	return this.dynamicListToAssociate;
    }
    
	/**
	 * Merges the selected ids into the stored bookmark list. Stored order is kept, new ids are
	 * appended, duplicates are skipped, and empty or non-numeric tokens are dropped.
	 */
	private void addBookmarks(Configuration[] selection) throws RemoteException,
			SQLException {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ClientProperty clientPropertySelection = getClientPropertySelection();
		String selected = ClientProperties.getInstance().get(
				clientPropertySelection);
		// A null property means no bookmarks yet, so only the selection is written.
		if (null != selected) {
			String[] selectedIds = selected.split(",");
			for (String id : selectedIds) {
				if (!"".equals(id))
					try {
						ids.add(Integer.parseInt(id));
					} catch (NumberFormatException nfe) {
						// invalid id, we skip it
					}
			}
		}
		for (Configuration c : selection) {
			int id = c.getId();
			if (!ids.contains(id))
				ids.add(id);
		}
		String s = "";
		// Stops before an id would bring the text plus that id to 1000 characters or more. The
		// comma is not counted. Example: at 995 characters a four-digit id gives 999 and is
		// appended with its comma, reaching 1000; at 996 the loop stops, and every later id is
		// left out.
		for (int i : ids) {
			if (s.length() + ("" + i).length() >= 1000)
				break;
			if (!s.equals(""))
				s += ",";
			s += i;
		}

		ClientProperties.getInstance().set(clientPropertySelection, s);
		ClientProperties.getInstance().save(getId(), getId().getUserId(),
				getId().getUserName(), getProject().getId());
	}

	/**
	 * Rewrites the stored list without the selected ids, keeping the order of the rest and
	 * dropping invalid tokens. The same 1000-character cut applies.
	 */
	private void removeBookmarks(Configuration[] selection) throws RemoteException,
			SQLException {
		List<Integer> toRemove = new ArrayList<Integer>();
		for (Configuration c : selection) {
			toRemove.add(c.getId());
		}

		ClientProperty clientPropertySelection = getClientPropertySelection();
		List<Integer> ids = new ArrayList<Integer>();
		String selected = ClientProperties.getInstance().get(
				clientPropertySelection);
		if (null != selected) {
			String[] selectedIds = selected.split(",");
			for (String id : selectedIds) {
				if (!"".equals(id))
					try {
						int candidate = Integer.parseInt(id);
						if (!toRemove.contains(candidate))
							ids.add(new Integer(candidate));
					} catch (NumberFormatException nfe) {
						// invalid id, we skip it
					}
			}
		}

		String s = "";
		for (int i : ids) {
			if (s.length() + ("" + i).length() >= 1000)
				break;
			if (!s.equals(""))
				s += ",";
			s += i;
		}

		ClientProperties.getInstance().set(clientPropertySelection, s);
		ClientProperties.getInstance().save(getId(), getId().getUserId(),
				getId().getUserName(), getProject().getId());
	}

	/**
	 * Overwrites the bookmarks with exactly the selected ids, in selection order. An empty
	 * selection writes "", which refresh treats as no bookmark filtering, so the full list is
	 * shown.
	 */
	private void replaceBookmarks(Configuration[] selection) throws RemoteException,
			SQLException {
		String s = "";
		for (Configuration c : selection) {
			int i = c.getId();
			if (s.length() + ("" + i).length() >= 1000)
				break;
			if (!s.equals(""))
				s += ",";
			s += i;
		}
		ClientProperties.getInstance().set(getClientPropertySelection(), s);
		ClientProperties.getInstance().save(getId(), getId().getUserId(),
				getId().getUserName(), getProject().getId());
	}
	
	/**
	 * Gives each type its own bookmark property. Unlisted codes return null.
	 */
	private ClientProperty getClientPropertySelection() {
		switch (getConfigurationType()) {
		case 129:
			return ClientProperty.RESOURCE_SEARCH_SELECTION;
		case 130:
			return ClientProperty.ACTIVITY_SEARCH_SELECTION;
		case 132:
			return ClientProperty.LINK_SEARCH_SELECTION;
		case 136:
			return ClientProperty.USER_SEARCH_SELECTION;
		case 65:
			return ClientProperty.RESOURCE_FILTER_SELECTION;
		case 66:
			return ClientProperty.ACTIVITY_FILTER_SELECTION;
		case 68:
			return ClientProperty.LINK_FILTER_SELECTION;
		case 256:
			return ClientProperty.DYNAMIC_LIST_SELECTION;
		case 8:
			return ClientProperty.DISPLAY_CONFIGURATION_SELECTION;
		case 0:
			return ClientProperty.ENGINE_SELECTION;	
		}
		return null;
	}
}
