/*
 * Shows configurations in a sortable, multi-selection table, and lets the user act on them by
 * double-click, by context menu or from the keyboard. getTable and getModel each build their
 * component once and cache it in a field. The table is built over the model and then handed back
 * to it, so the two stay paired. The configuration type chooses which stored column widths apply
 * and what a double-click does. selectFilters narrows the shown list to the given ids and passes
 * the result to refresh.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.popup.ActionManager;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.gui.popup.PopupSelection;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.configurations.Configuration;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionListener;

public class PanelConfigurations extends PanelAllConfigurations implements ListSelectionListener, MouseListener, ActionListener, KeyListener, ActionManager{

	private static final long serialVersionUID = 520L;
    private MyTable table;
    private ModelConfigurations aModel;

    //Constructors
    public PanelConfigurations(int id) throws RemoteException {
    	super(id);
    }
    
    public PanelConfigurations(int id, boolean showButtonAll) throws RemoteException {
    	super(id, showButtonAll);
    }
    
    public PanelConfigurations(int id, boolean showButtonAll, boolean showMaximumRights) throws RemoteException {
    	super(id, showButtonAll, showMaximumRights);
    }

    //-------------------------------------------------------------------------------------------
    //Graphical
    //-------------------------------------------------------------------------------------------
    
    @Override
	protected MyTable getTable() throws RemoteException {
    	// The table is built only once, so later calls return the cached table and its listeners
    	// are never attached twice.
    	if( null == table) {
    		table = new MyTable(getModel());
            // Links the model back to the table it feeds; getModel returns the same cached
            // instance on both calls.
            getModel().setList(table);
            table.setShowHorizontalLines(false);
            // The expert button fills the top-right corner, and that corner always has room
            // because the vertical scroll bar is always shown.
            table.getScroll().setCorner(JScrollPane.UPPER_RIGHT_CORNER,getButtonExpert());
            table.getScroll().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            
            //update columns width (256 is the dynamic list type)
            FieldsManager manager = new FieldsManager();
            // Column widths come from the stored field settings, using the dynamic list column set
            // for type 256 and the configurations set for any other type.
            if(getConfigurationType() == 256)
            	getModel().showColumns(manager.getFieldWidths(ClientProperty.COLUMNS_DYNAMIC_LIST));
            else
            	getModel().showColumns(manager.getFieldWidths(ClientProperty.COLUMNS_CONFIGURATIONS));
            
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            table.enableDoubleClick( new DoubleClickListener(){

                public void doubleClick(JComponent component) {
                    try {
    	                
                    	// Nothing happens when nothing is selected or when the first selected
                    	// configuration is the no-filter entry.
                    	if (null == getFirstSelectedConfiguration() ||
                                getFirstSelectedConfiguration().isNoFilter() ) {
                            return;
                        }
                        //Dynamic lists and filters are edited, unless no filter is selected
                        if( (256 == getConfigurationType() ||
                                Configuration.isFilter(getConfigurationType()))   &&
                                !NoFilterSelected()                                
                                ) {
                            edit(false);
                            return ;
                        }
                        dialog.setState(true);    
                    }catch(Throwable th  ) {
                        handleException( th );
                    }
                }

                public void popupActivated(JComponent component, Point point) {
                    // Context menus open only when the event comes from a JTable.
                    if (! (component instanceof JTable)) {return;}
                    try {
                        popupTree(point);
                    }catch(RemoteException ex) {
                        handleException(ex);
                    }
                }
            });
            table.enableColumnSorter();
            table.addKeyListener(this);
    	}
    	
    	return table;
	}
    
    protected ModelColumns getModel() {
    	 if ( null == aModel ) {
             try {
                 // If building the model throws a RemoteException, it is rebuilt with the
                 // dynamic-list flag off and no configurations manager, so the panel still gets a
                 // model.
                 aModel = new ModelConfigurations(getId(), _configurations, isDynamicListToAssociate() , getProject().getConfigurationsManager() ); 
             }catch( RemoteException rex) {
                 aModel = new ModelConfigurations(getId(), _configurations, false , null);
             }
         }

         return aModel;
    }
    
    /**
     * Keeps, in the order of _configurations, each configuration whose id appears in filters. An
     * id repeated in filters adds that configuration once per repeat, and ids with no match are
     * ignored. For example, filters [7, 3] over ids 3, 5, 7 gives [3, 7].
     */
    public void selectFilters(List<Integer> filters) throws RemoteException {
		List<Configuration> configurations = new ArrayList<Configuration>();
		for(Configuration configuration : _configurations) {
			Integer idx = configuration.getId(); 
			for(Integer lookup : filters) {
				if(idx.equals(lookup))
					configurations.add(configuration);
			}
		}
		refresh( configurations.toArray(new Configuration[0]) , true);
	}

    //-------------------------------------------------------------------------------------------
    //Actions
    //-------------------------------------------------------------------------------------------
    private void popupTree(Point point) throws  RemoteException {

        // With no selection there is nothing to act on, so no menu opens. Otherwise the menu is
        // built from the "PopupSearch" definition around the selection, with this panel as its
        // action handler.
        if(  null == getAllSelectedConfiguration() ) return;

        PopupSelection obj = new PopupSelection( getProject() , getId(), getAllSelectedConfiguration());

        MyPopup listMenu = new MyPopup(this,this);
        listMenu.parse("PopupSearch",obj);

        listMenu.show(getTable(),point.x ,point.y);

    }

    /**
     * Every popup action is enabled whatever its name.
     */
    public boolean isActionEnable(String name) {
        return true;
    }

}
