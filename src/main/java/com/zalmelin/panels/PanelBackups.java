/*
 * Lists the project backups that a BackupManager reports for one Identifier, in a single-selection
 * table whose columns the user can configure. The constructor fetches the backups, builds the
 * model from that array and the table over the model, and then wires the expert button to the
 * column editor. fullUpdate fetches again and hands the new array to the existing model.
 * getSelected maps the selected row to its backup, and savePreferencies stores the column layout.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoProjectBackup;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.server.BackupManager;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldWidth;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class PanelBackups extends PanelAde implements ActionListener
{
	 /** Serialisation */
	 private static final long serialVersionUID = 520L;
	
	/** Log */
	private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelBackups");
	
    /** My manager */
    private final BackupManager manager;
    
    /** Current identifier */
    private final Identifier id;
    
    /** My list */
    private InfoProjectBackup[] infos;
    
    /** My model */
    private ModelProjectsBackupInfo model;
    
    /** My scrolling list */
    private MyTable table;
    
	/** My personalization properties button */
	private JButton buttonExpert;
    	  
    /**
     * Constructor
     */
    public PanelBackups(Identifier id, BackupManager manager) {
        super();
        this.manager = manager;
        this.id = id;
        initialize();
        // Listeners are added once the GUI exists; getButtonExpert returns the same button already
        // placed in the table's corner.
        makeConnections();
    }
    
    
    public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		try {
			// Only the column-editing command is handled, and errors go to handleException.
			if("ACTION_EDIT_COLUMNS" == command) {
			    setExpertMode();
			}
			
		} catch (Throwable ex) {
		    handleException(ex);
		}
	}
	
	/**
     * @return My manager
     */
    private BackupManager getManager() {
        return manager;
    }
    
    /** Make listeners connections */
    private void makeConnections(){
    	getButtonExpert().addActionListener(this);
    }
    
    private void retrieveInfos() {
		 try {
		 	// On any failure, infos is replaced by an empty array, so no entries from an earlier
		 	// fetch are kept, and the error is reported.
		 	infos = getManager().getProjectsBackupInfo(id);
		 } catch (Throwable e){
		 	infos = new InfoProjectBackup[0];
			 
		 	handleException(e);
		 }
	}
    
    /**
     * Initialize GUI
     */
    private void initialize() {
    	// The backups are fetched before the table is built, because the model is created from
    	// infos on its first use.
    	retrieveInfos();
    	
		 setPreferredSize(new Dimension(500, 485));
		 setLayout(new BorderLayout(10,0));
		 setBorder(GuiUtil.getNewBorder());
	    
		 add(getTable().getScroll(), BorderLayout.CENTER);
    }
    
    public void fullUpdate(){
        retrieveInfos();
        
    	// The existing model is reused and given the new array; the table itself is not rebuilt.
    	getModel().update(infos);
    }
    
    private ModelProjectsBackupInfo getModel(){
    	// The model is created from whatever infos holds at the first call, so retrieveInfos must
    	// have run by then.
    	if(null == model) model = new ModelProjectsBackupInfo(infos);
    	return model;
    }
    
    private MyTable getTable(){
		 if(null == table) {
			 table = new MyTable(getModel());
			 table.setShowHorizontalLines(false);
			 getModel().setList(table);
													
			 table.getScroll().setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, getButtonExpert());
			 table.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			 table.getScroll().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
				
			 // Column widths come from the saved COLUMNS_PROJECTS_BACKUP settings, the same key
			 // that setExpertMode and savePreferencies use.
			 FieldWidth[] widths = new FieldsManager().getFieldWidths(ClientProperty.COLUMNS_PROJECTS_BACKUP);

			 getModel().showColumns(widths);

			 // Single selection matches getSelected, which returns at most one backup.
			 table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			 table.enableDefaultDoubleClick();
			 table.enableColumnSorter(); 
		 }
		 
		 return table;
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
   	 
   	private void setExpertMode() throws RemoteException, SQLException {
		 Field[] fields = new FieldsManager().getProjectBackupInfoFields();
		
		 PanelColumns.setExpertMode(this, (ModelColumns) getTable().getModel(), fields, ClientProperty.COLUMNS_PROJECTS_BACKUP);
	}	
   	
   	
   	public InfoProjectBackup getSelected(){
		 InfoProjectBackup info = null;
		 int index = getTable().getSelectedRow();

		 // getSelectedRow returns -1 when no row is selected, and the result is then null.
		 if(-1 < index) 
			 info = getModel().getProjectBackupInfoAt(index);

		 return info;
	}
   	
   	/**
	 * Save preferencies in cache properties
	 */
	public void savePreferencies() {
		try {
			getTable().saveColumnsIfNecessary(ClientProperty.COLUMNS_PROJECTS_BACKUP);
		} catch (Throwable e) {
			// Failures while saving are only logged, so callers never receive an exception from
			// this method.
			LOG.error(e);
		}
	}
	
}
