/*
 * Extended JTable used as a list: each constructor installs MyTableUI and last-column resizing,
 * and wraps the table in a scroll pane unless the third constructor is told not to. Renderers are
 * found lazily by walking a column class's superclass chain through RendererFactory, while one
 * MyDefaultCellEditor is registered for Object. Extra behaviours are switched on by calls: column
 * sorting, double click and popup handling, drag and drop. Column moves set a flag that
 * saveColumnsIfNecessary turns into a reordered field list written to client properties.
 */
package com.zalmelin.list;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.MyDialog;
import com.zalmelin.list.renderers.RendererFactory;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Field;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.treetable.TreeTableModel;
import com.zalmelin.treetable.TreeTableModelAdapter;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

public class MyTable extends JTable implements TableColumnModelListener
{
	private static final long serialVersionUID = 520L;
	private static final Category LOG=Category.getInstance("com.zalmelin.list.MyTable");
	/**
	 * Editor registered for Object.class in createDefaultEditors.
	 */
	private TableCellEditor editor;

	private JScrollPane					scroll;
	/**
	 * Set by an actual column move, and cleared once saveColumnsIfNecessary has saved the new
	 * order.
	 */
	private boolean						isColumnsModified	= false;
	/**
	 * When false, enableDoubleClick's listener ignores double clicks on non-leaf nodes of a
	 * JTreeTable.
	 */
	private boolean	nodeDoubleClickAllowed	= false;

    /**
     * Create a table with no model.
     */
    public MyTable()
    {
        super();
        setUI(new MyTableUI());
        this.autoResizeMode=JTable.AUTO_RESIZE_LAST_COLUMN;
        // Only this constructor forces single selection; the others keep JTable's default
        // selection mode.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        createScroll();
    }

    public MyTable(TableModel tableModel)
    {
        super(tableModel);
        setUI(new MyTableUI());
        this.autoResizeMode=JTable.AUTO_RESIZE_LAST_COLUMN;

        createScroll();
    }
    public MyTable(TableModel tableModel, TableColumnModel columnModel,
            boolean createScroll)
    {
        super(tableModel,columnModel);
        setUI(new MyTableUI());
        this.autoResizeMode=JTable.AUTO_RESIZE_LAST_COLUMN;

        // With createScroll false, scroll stays null, so getScroll returns null, and refresh and
        // scrollToEnd, which dereference it, depend on the pane.
        if (createScroll)
        {
        	createScroll();
        }
    }

    protected void createDefaultEditors()
    {
        // Replaces JTable's per-class editors with a single Object editor; JTable's editor lookup
        // falls back along the superclass chain, so columns of any class reach it unless another
        // editor is registered.
        defaultEditorsByColumnClass=new Hashtable();
        editor=new MyDefaultCellEditor();
        setDefaultEditor(Object.class,editor);
    }
    protected void createDefaultRenderers()
    {
        // Starts empty; getDefaultRenderer fills it on demand.
        defaultRenderersByColumnClass=new Hashtable();
    }
    protected JTableHeader createDefaultTableHeader()
    {
        return new ToolTipHeader(columnModel);
    }
    /**
     * Returns the cached renderer, or asks RendererFactory for the class, then its superclass, and
     * so on, caching the first hit under the original class. For an Integer column with no Integer
     * renderer, the factory is tried with Integer, then Number, then Object; if Object also yields
     * none, the result is null and nothing is cached.
     */
    public TableCellRenderer getDefaultRenderer(Class columnClass)
    {
        if (null!=columnClass)
        {
            Object value=defaultRenderersByColumnClass.get(columnClass);
            if (null!=value)
            {
                return (TableCellRenderer)value;
            }
            else
            {
                Class parent=columnClass;
                TableCellRenderer renderer=null;

                while (null==renderer)
                {
                    renderer=RendererFactory.createDefaultRenderer(parent);
                    parent=parent.getSuperclass();

                    if (null==parent&&null==renderer)
                    {
                        return null;
                    }
                }
                defaultRenderersByColumnClass.put(columnClass,renderer);
                return renderer;
            }
        }
        return null;
    }

    public void columnMoved(TableColumnModelEvent e)
    {
        super.columnMoved(e);

        // Events whose from and to indices are equal are ignored, so only a real reordering marks
        // the columns as modified.
        if (e.getFromIndex()!=e.getToIndex())
        {
            isColumnsModified=true;
        }
    }
    private void createScroll()
    {
        scroll=new JScrollPane(this);
        // Gives the viewport the table's background so the space below the last row matches it.
        scroll.getViewport().setBackground(this.getBackground());
    }
    public JScrollPane getScroll()
    {
        return scroll;
    }

    /**
     * Installs a ColumnSorter on the header for mouse and motion events; throws
     * UnsupportedOperationException when the model is null or not a SortableModel.
     */
    public void enableColumnSorter()
    {
        TableModel model=getModel();
    	if( null!=model && model instanceof SortableModel)
    	{
    		ColumnSorter sorter=new ColumnSorter(this,(SortableModel)model);

    		getTableHeader().addMouseListener(sorter);
    		getTableHeader().addMouseMotionListener(sorter);
    	}else
    	{
    		throw new UnsupportedOperationException();
    	}
    }

    /**
     * Allow double click on node.
     *
     * Default is false (not allowed). If setDoubleClickAllowedForNode(true),
     * double click on a node can be handled by DoubleClickListener
     *
     * @param allow Allow or not double click on node
     */
    public final void setDoubleClickAllowedForNode(boolean allow)
    {
        nodeDoubleClickAllowed=allow;
    }
    /**
     * Is double click allowed on node?
     *
     * @return Value
     */
    public final boolean isDoubleClickAllowedForNode()
    {
    	return nodeDoubleClickAllowed;
    }
    public final void enableDefaultDoubleClick()
    {
    	// On a double click with a selected row, sets to true the state of the dialog returned by
    	// getParentDialog; any error is logged and swallowed.
    	enableDoubleClick(new DoubleClickListener()
		{
    		public void doubleClick(JComponent component)
			{
		    	try
		    	{
		    		if (getSelectedRow()>=0)
		    		{
				    	CustomDialog parent=getParentDialog();
				    	if (null!=parent)
				    	{
				    		parent.setState(true);
				    	}
		    		}
		    	}
		    	catch (Throwable t)
		    	{
		    		LOG.error(t);
		    	}
			}
    		public void popupActivated(JComponent component, Point pt)
    		{}
		});
    }
    public final void enableDoubleClick(final DoubleClickListener aListener)
    {
    	if ( null!=aListener)
    	{
	    	addMouseListener(new MouseAdapter() {
	    		public void mouseClicked(final MouseEvent e)
		        {
		        	if( e.getClickCount()>=2 && SwingUtilities.isLeftMouseButton(e))
	                {
	    				// For a tree table, the tree path nearest the click decides: unless node
	    				// double click is allowed, a non-leaf node ends handling before the
	    				// listener is called.
	    				if( MyTable.this instanceof JTreeTable)
	    				{
	    					final JTreeTable treeTable=(JTreeTable)MyTable.this;
			            	final TreePath path=treeTable.getTree().getClosestPathForLocation(e.getX(),e.getY());

	                        if( null!=path && !isDoubleClickAllowedForNode() )
	                        {
	                        	if( !treeTable.getTree().getModel().isLeaf(path.getLastPathComponent()) )
			            		{
			            			LOG.debug("Ignore double click");
			            			return;
			            		}
				        	}
	    				}
		            	aListener.doubleClick(MyTable.this);
		            }
		        }
		        public void mousePressed(final MouseEvent e)
		        {
		        	// A right-button press reports the popup only when at least one row is
		        	// selected, passing the press point in table coordinates.
		        	if( SwingUtilities.isRightMouseButton(e) && 0!=MyTable.this.getSelectedRowCount() )
		        	{
		        		aListener.popupActivated(MyTable.this,e.getPoint());
		        	}
		        }
	    	});
    	}
    }
    public void enableDragAndDrop(DropListener aListener)
    {
    	final DropListenerAdapter adapter=new DropListenerAdapter(this,aListener);
    	addMouseListener(adapter);
    	addMouseMotionListener(adapter);
    }
    public boolean isCellEditable(int rowIndex, int vColIndex)
    {
    	// A disabled table refuses editing for every cell, whatever the model says.
    	return isEnabled() && super.isCellEditable(rowIndex,vColIndex);
    }
    public void refresh()
    {
    	// Revalidating and repainting the scroll pane lays out and redraws the table and its
    	// viewport again.
    	invalidate();
    	getScroll().revalidate();
    	getScroll().repaint();
    }
    public void scrollToEnd()
    {
    	final JScrollBar bar=getScroll().getVerticalScrollBar();
    	// Skips when all content already fits. The update is queued so it runs after pending
    	// layout, and the range model clamps Integer.MAX_VALUE to the last reachable position.
    	if( null!=bar && bar.getVisibleAmount()<bar.getMaximum() )
    	{
			SwingUtilities.invokeLater(new Runnable() {
    			public void run()
    			{
    				bar.setValue(Integer.MAX_VALUE);
    			}
    		});
    	}
    }
    public void showLastSelected()
    {
        int[] selections=getSelectedRows();

        if( null!=selections && 0!=selections.length )
        {
        	// Scrolls to the first column of the last entry in the selected-rows array.
        	Rectangle r=getCellRect(selections[selections.length-1],0,false);

        	if( null!=r )
        	{
        		scrollRectToVisible(r);
        	}
        }
    }
    public void saveColumnsIfNecessary(ClientProperty property)
    throws RemoteException, SQLException
    {
    	// Does nothing unless a column was moved, so an unchanged layout is not saved again.
    	if (isColumnsModified&&null!=getModel())
    	{
    		TableModel model=getModel();

    		// Tree tables wrap their model in an adapter; unwrapping it lets a tree model that
    		// implements ModelColumns be saved as well.
    		if (model instanceof TreeTableModelAdapter)
    		{
    			TreeTableModel treeModel=((TreeTableModelAdapter)model).getModel();

    			if (treeModel instanceof ModelColumns)
    			{
    				model=(ModelColumns)treeModel;
    			}
			}

    		if (model instanceof ModelColumns)
    		{
    			Field[] fieldsGUI=((ModelColumns)model).getDisplayedTypes();
    			Field[] fields=new Field[fieldsGUI.length];

    			// Rebuilds the field list in view order: view column i takes the field at its
    			// model index. With displayed fields [A,B,C] and C dragged to the front, the model
    			// indices read 2,0,1 and fields becomes [C,A,B].
    			for (int i=0;i<fieldsGUI.length;i++)
    			{
    				fields[i]=fieldsGUI[getColumnModel().getColumn(i)
    						.getModelIndex()];
    			}
    			((ModelColumns)model).showColumns(fields);

    			final FieldsManager manager=new FieldsManager();
    		 	manager.saveToProperties(fields,property);

    		 	// Reached only after saving returns normally; a RemoteException or SQLException
    		 	// leaves the flag set, so a later call tries again.
    		 	isColumnsModified=false;
    		}
    	}
    }
    public final CustomDialog getParentDialog()
    {
    	// Walks up the container chain to the first MyDialog and returns its getFather result;
    	// returns null when no MyDialog encloses the table.
    	Container parent=getParent();

    	while (null!=parent)
    	{
    		if (parent instanceof MyDialog)
    		{
		    	return ((MyDialog)parent).getFather();
    		}else
    		{
    			parent=parent.getParent();
    		}
    	}
    	return null;
    }
	public void processEvent(KeyEvent e)
	{
		// Routes the key event straight to JTable's key processing.
		super.processKeyEvent(e);
	}
	public JTree getTree()
	{
		// A plain table has no tree, so this returns null.
		return null;
	}
}
