/*
 * Shows the project's activities as a sortable tree table inside a single tab, and lets the user
 * narrow the list to one entity picked from a project tree. The top bar holds the entity button.
 * It also holds a filter-mode button when the FILTER_LEVELS module is present, and a search button
 * when the SEARCH module is present. Choosing an entity, or changing the mode while one is chosen,
 * goes through updateList(boolean). That method reads the selected filters from FiltersManager,
 * loads the entity, mode and filters into the model's FilterCourses, and asks the model to update.
 * The tree table, its tree, the buttons and the model are created lazily on first access and then
 * shared by every path.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.coursetree.ModelCourseTree;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.FilterCourses;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.configurations.ConfigurationChangedInterface;
import com.zalmelin.tree.ModelTree;
import com.zalmelin.tree.SimpleTreeRenderer;
import com.zalmelin.tree.TreeUtil;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.treetable.TreeTableModelAdapter;
import com.zalmelin.widgets.ButtonArrow;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.PanelFixed;
import com.zalmelin.widgets.PhotoshopButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

public class PanelAddCourses extends PanelAde implements ActionListener, ItemListener, TreeSelectionListener, HasFilter, ConfigurationChangedInterface {
	 /** Serialisation */
	private static final long serialVersionUID = 520L;
	
	/** Log */
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelAddCourses");
	
	/** My property */
	private final ClientProperty propertyManagingColumns;
    /** My selection */
    private Entity selection;
    /** My filter mode */
    private int filterMode;
	/** My filters */
	private DFilter[][] _filters;
	
	/** Selection mode button */
	private PhotoshopButton buttonFilterMode;
	
	/**
	 * Its text shows the chosen entity's name, or the "type.All" label when none is chosen;
	 * pressing it opens the entity chooser.
	 */
	private JButton buttonSelection;
	
	/**
	 * Created on first call to getList; the course model and the tree are both reached through it.
	 */
	private JTreeTable treeTable;
	
	/** My course tree */
	private JTree tree;
	
	/**
	 * Sits in the table's upper-right scroll corner and opens the column editor.
	 */
	private JButton buttonExpert;
	
	/**
	 * Added to the top bar only when the SEARCH module is present; it opens the configuration
	 * panel for getSearchType.
	 */
	private JButton buttonConfigurations;
	
	public PanelAddCourses(ClientProperty property) {
		propertyManagingColumns = property;
		// The property is assigned first because initalize builds the tree table, which reads
		// column widths for that property.
		initalize();
	}
	
	/**
	 * Dispatches on the action command set on each button. Any failure is logged at debug level
	 * and passed to handleException, and the finally block restores the cursor in every case.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		try {
			showWaitCursor();
			
			if("ACTION_SEARCH" == command) {
				showConfigurationPanel(getSearchType());
			
			} else if("ACTION_EDIT_COLUMNS" == command) {
			    setExpertMode();
			
			} else if ("ACTION_SELECTION_COURSE_FILTER" == command) {
			    chooseSelection();
			}
			
		} catch (Throwable ex) {
			LOG.debug(ex);
			handleException(ex);
			
		} finally {
			showDefaultCursor();
		}
	}
	
	public void itemStateChanged(ItemEvent e) {
		try {
			showWaitCursor();

			Object source = e.getSource();
			
			// Only the filter-mode button is registered as an item source, so events from anything
			// else are ignored.
			if (getButtonFilterMode() == source) {
				updateFilterMode();
			}
			
		} catch (Throwable ex) {
			handleException(ex);
		} finally {
			showDefaultCursor();
		}
	}
	
	
	/**
	 * Calling getTree and getButtonFilterMode here also creates them when the top bar skipped
	 * them, so filterMode is set to 3 during construction whether or not FILTER_LEVELS is present.
	 */
	private void makeConnections() {
		getTree().getSelectionModel().addTreeSelectionListener(this);
		
		getButtonConfigurations().addActionListener(this);
		
		getButtonExpert().addActionListener(this);
		getButtonFilterMode().addItemListener(this);
		
		
		getButtonSelection().addActionListener(this);
	}
	
	private void initalize() {
		try {
			this.setPreferredSize(new java.awt.Dimension(488, 505));
			this.setBorder(GuiUtil.getNewBorder());
			
			this.setLayout(new BorderLayout());
			
			// getTab builds the whole content, including the tree table, before makeConnections
			// attaches listeners to the components it created.
			this.add(getTab(), BorderLayout.CENTER);
			
			makeConnections();

		} catch (Exception e) {
			handleException(e);
		}
	}

	private JTabbedPane getTab(){
		JTabbedPane tabbedPane = new JTabbedPane();
		SubstanceLookAndFeel.setDecorationType(tabbedPane, DecorationAreaType.SECONDARY_TITLE_PANE);
		
		tabbedPane.add(get("TabActivities"), getPanelList());
		
		return tabbedPane;
	}

	private JPanel getPanelTop(){
		JPanel panel = new PanelFixed(200, 48);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(getButtonSelection());
		
		panel.add(Box.createHorizontalStrut(5));

		if (ConfigManager.getInstance().hasModule(Modules.FILTER_LEVELS)) {
			panel.add(getButtonFilterMode());
			panel.add(Box.createHorizontalStrut(15));
			panel.add(Box.createHorizontalGlue());
		}
		
		if (ConfigManager.getInstance().hasModule(Modules.SEARCH)) {
		    panel.add(getButtonConfigurations());
		}

		
		return panel;
	}

	public JPanel getPanelList() {
		JPanel panel = new JPanel();
		SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
		
		panel.setBorder(GuiUtil.getNewBorder());
		panel.setLayout(new BorderLayout(10, 10));
		
		panel.add(getPanelTop(), BorderLayout.NORTH);
		
		panel.add(getList().getScroll(), BorderLayout.CENTER);

		return panel;
	}

	public JTreeTable getList() {
		if (null == treeTable){
			// The model gets null as its first argument and the current project; folder type,
			// table link and columns are set before the table is used.
			ModelCourseTree m = new ModelCourseTree(null, getClient().getProject()); 
			m.setFolderType(3);
			treeTable = new JTreeTable(m);
			m.setList(treeTable);

			// The visible columns and their widths come from the saved settings of the property
			// passed to the constructor.
			m.showColumns(new FieldsManager().getFieldWidths(propertyManagingColumns));

			treeTable.enableColumnSorter();
			
			// The expert button fills the scroll pane's upper-right corner, next to the vertical
			// scroll bar that is always shown.
			treeTable.getScroll().setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, getButtonExpert());
			treeTable.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			
			m.setTree(treeTable.getTree());
		}
		return treeTable;
	}
	
	public void setCondition(DFilter[][] filters)  {
		_filters = filters;
	}
	
	public DFilter[][] getCondition()  {
		return _filters;
	}
	
	/**
	 * A null or empty list reloads the model from scratch; otherwise the model is updated without
	 * reload and the given items are then selected. For example, an empty list gives reset true,
	 * so updateList(true) runs and select is skipped.
	 */
	public void updateList(ListLockableInfo list) {
		try {
			boolean reset = null == list || list.isEmpty();
			
			updateList(reset);
			
			if (!reset) {
				getModel().select(list);
			}
			getList().refresh();
		} catch (Exception ex) {
			handleException(ex);
		}
	}
	
	public DFilter[][] getDFilters(){
		return _filters;
	}

	/**
	 * L'arbre doit etre le model original lie a la liste
	 * @return My tree model
	 */
	private ModelCourseTree getModel(){
		// Throws ClassCastException if the tree holds a model other than a ModelCourseTree.
		return (ModelCourseTree)getTree().getModel();
	}
	
	/**
	 * L'arbre doit etre le model original lie a la liste
	 * @return My tree
	 */
	private JTree getTree(){
		if (null == tree) {
			// The tree is assigned before getModel is called, because getModel goes back through
			// getTree and would otherwise recurse without end.
			tree = getList().getTree();
			
			getModel().setTree(tree);
			
			// Without the FOLDERS module, the tree is given a SimpleTreeRenderer in place of the
			// renderer it came with.
			if (!ConfigManager.getInstance().hasModule(Modules.FOLDERS)) {
				tree.setCellRenderer(new SimpleTreeRenderer());
			}
		}
		return tree;
	}
	
	public void updateList(boolean reload){
		// The filters are read fresh from FiltersManager on every call, keyed by client id,
		// project and getFilterType, so the array stored by setCondition plays no part here.
		DFilter[][] fs = FiltersManager.getInstance().getSelectedDFilters(getClient().getId(), getClient().getProject(), getFilterType());
		
		FilterCourses filter = getModel().getFilter();
		
		// A null entity, meaning no choice has been made, is passed on as is, together with the
		// current filterMode.
		filter.setEntity(getCurrentEntity());

		filter.setEntityMode(filterMode);
		
		filter.setFilter(fs);
		
		// The filter is filled first so that the update sees the new entity, mode and filters;
		// reload is passed through unchanged.
		getModel().update(reload);
		
		getList().refresh();
	}

	/**
	 * List of selected activities
	 * @return My selection
	 */
	public List getSelection() {
		// Reached through the table's TreeTableModelAdapter; the casts fail if the table's model
		// is not such an adapter over a ModelCourseTree.
		return ((ModelCourseTree)((TreeTableModelAdapter)getList().getModel()).getModel()).getSelection();
	}
	
	/**
	 * Oids of selected activities
	 * @return My selected oids
	 */
	public int[] getSelectedOids() {
		return ((ModelCourseTree)((TreeTableModelAdapter) getList().getModel()).getModel()).getSelectedOids();
	}
	
	private void setExpertMode() throws RemoteException, SQLException {
		Field[] fields = new FieldsManager().getActivityFields();
		
		// Offers every activity field to the column editor, which works on the table's model under
		// the column property given to the constructor.
		PanelColumns.setExpertMode(this, (ModelColumns) getList().getModel(), fields, propertyManagingColumns);
	}	
	
	private JButton getButtonExpert() {
		if(null == buttonExpert) {
			buttonExpert = new JButton();
			
			buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
			buttonExpert.setBorderPainted(false);
			
			setTip(buttonExpert, "Expert");
			setIcon(buttonExpert, "columns.gif");
		}
		
		return buttonExpert;
	}

	private JButton getButtonConfigurations() {
	    if(null == buttonConfigurations) {
	    	buttonConfigurations = new ButtonFixed();
	    	
	    	buttonConfigurations.setActionCommand("ACTION_SEARCH");
	    	setIcon(buttonConfigurations, "search.gif");
	    	
	    	setTip(buttonConfigurations, "FilterAndFind");
	    }
	    
	    return buttonConfigurations;
	}
	
	public Lockable getFilterEntity() {
		// Same value as getCurrentEntity; null while no entity is chosen.
		return selection;
	}
	
	public int getFilterEntityType() {
	    return 9;
	}
	
	private JButton getButtonSelection() {
        if (buttonSelection == null) {
           buttonSelection = new ButtonArrow();
           
           // Unbounded width lets the BoxLayout stretch the button across the top bar, while its
           // height is capped at 40.
           buttonSelection.setMaximumSize(new Dimension(Integer.MAX_VALUE, 40));
           
           buttonSelection.setActionCommand("ACTION_SELECTION_COURSE_FILTER");
           
           buttonSelection.setText(get("type.All"));
           
           setTip(buttonSelection, "FilterCourses");
        }
        
        return buttonSelection;
    }
	
	private PhotoshopButton getButtonFilterMode() {
		if (null == buttonFilterMode) {
			buttonFilterMode = new PhotoshopButton();

			// Preferred, minimum and maximum sizes are all 48 by 40, so the BoxLayout never
			// resizes the button.
			buttonFilterMode.setPreferredSize(new Dimension(48, 40));
			buttonFilterMode.setMaximumSize(new Dimension(48, 40));
			buttonFilterMode.setMinimumSize(new Dimension(48, 40));
			
			Integer icon2 = new Integer(2);
			Integer icon3 = new Integer(3);
			Integer icon6 = new Integer(6);
			Integer icon7 = new Integer(7);
			
			// Each icon is registered under an Integer key; updateFilterMode copies the button's
			// selected value into filterMode when that value is an Integer.
			buttonFilterMode.addIcon(icon3, ImageUtil.loadIcon("res/exploreDH.gif"));
			buttonFilterMode.addIcon(icon2, ImageUtil.loadIcon("res/exploreD.gif"));
			buttonFilterMode.addIcon(icon6, ImageUtil.loadIcon("res/exploreDB.gif"));
			buttonFilterMode.addIcon(icon7, ImageUtil.loadIcon("res/exploreDBH.gif"));

			
			// Starts disabled because no entity is chosen yet; setSelection enables it once one
			// is.
			enable(buttonFilterMode, false);

			// Initial mode 3 is one of the keys registered above; it is set only when the button
			// is first created.
			filterMode = 3;
			
			setTip(buttonFilterMode, "CourseFilter");
		}
		
		return buttonFilterMode;
	}
		
	
	/**
	 * Selection Course on tree
	 * @throws RemoteException
	 */
	private void chooseSelection() throws RemoteException {
		// A fresh single-selection tree of the project, rooted at a "type.All" node, is built on
		// each call, so the chooser shares no state with the main tree.
		final JTree treeSelection = TreeUtil.getNewTree(2);
	 
		final ModelTree modelSelection = new ModelTree(treeSelection, getClient().getProject(), true, get("type.All"));
		
		
		// Entities are filtered by Action.USE, and those without access are drawn in red.
		modelSelection.setFilter(Action.USE);
		modelSelection.setShowNoAccessInRed(true);
		
		treeSelection.setModel(modelSelection);
		treeSelection.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		

		final CustomDialog dialog = new CustomDialog();


		treeSelection.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double left click with a node selected sets the dialog's state to true.
				if ((2 <= e.getClickCount()) && (SwingUtilities.isLeftMouseButton(e))) {
					TreePath[] tps = treeSelection.getSelectionPaths();

					if ((null != tps) && (0 != tps.length)) {
						dialog.setState(true);
					}

				}
			}
		});
		

		// Nothing changes unless showDialog returns true. Then the first selected entity becomes
		// the filter, or, when nothing is selected but the standard root is, the filter is
		// cleared; both cases reload the list. Any other outcome leaves the current choice in
		// place.
		if (dialog.showDialog(this, treeSelection, get("window.FilterIntervenant"))){
			List selection = modelSelection.getSelection();

			if(!selection.isEmpty()){
				this.setSelection((Entity) selection.get(0));
				this.updateList(true);
				
			} else {
				if(modelSelection.isStandardRootSelected()) {
					this.setSelection(null);
					
					this.updateList(true);
				}
			}
		}
	}
	
	private void updateFilterMode() {
		Object mode = getButtonFilterMode().getSelectedValue();
		
		// A value that is not an Integer leaves filterMode unchanged.
		if (mode instanceof Integer)
			filterMode = ((Integer) mode).intValue();
		
		// The list is reloaded only while an entity is chosen; otherwise the new mode is simply
		// kept for the next updateList.
		if (null != selection)
			updateList(true);
	}
	
	public void fullUpdate() {
		updateList(true);
	}
	
	public void valueChanged(TreeSelectionEvent e) {
		// Selection changes raised while the model is updating are ignored.
		if(getModel().isUpdating()) return;
		
		try {
			showWaitCursor();
			
			
		} catch (Exception ex) {
			handleException(ex);
		} finally {
			showDefaultCursor();
		}
	}
	
	private void setSelection(Entity c) throws RemoteException {
		// Choosing the same entity again, compared by reference, changes nothing, so the button
		// text and the filter-mode state stay as they are.
		if (c != selection) {
			selection = c;
			
			if (null != selection) {
				String name = selection.getName();
				
				// A null or empty name is shown as a single space instead of a blank label.
				if (null == name || 0 == name.length())
					name = " ";

				getButtonSelection().setText(name);
				
			} else {
				getButtonSelection().setText(get("type.All"));
			}

			// The filter-mode button is usable only while an entity is chosen.
			enable(getButtonFilterMode(), null != selection);
		}
	}
	
	
	public int getFilterMode(){
		return filterMode;
	}
	
	public Entity getCurrentEntity() {
		return selection;
	}
	
	public int getFilterType() {
	    return 66;
	}
	
	public int getSearchType() {
	    return 130;
	}
	
	/**
	 * Open the config fields edition panel
	 * 
	 * @param searchType type of search to configure
	 * 
	 * @throws RemoteException
	 * @throws SQLException 
	 */
	private void showConfigurationPanel(int searchType) throws RemoteException, SQLException {
	    // A new PanelConfigurations is built on each call for the given search type and shown over
	    // this panel.
	    new PanelConfigurations(searchType).showPanel(this);
	}
	
	public Field getSortingField() {
		return getModel().getSortingField();
	}
	
	public boolean getSortingAscend() {
		return getModel().getSortingAscend();
	}
	
}
