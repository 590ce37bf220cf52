/*
 * Table look-and-feel whose mouse handler changes how presses edit and select cells. A press
 * starts editing when the table allows it, forwards the press to the component inside the editor,
 * and then selects the cell. A plain press on an already selected cell defers selection to the
 * release, where a single click on the only selected row deselects it. Expanding or collapsing a
 * JTreeTable node leaves the selection alone, and a drag of more than five pixels cancels the
 * deferred selection. updateSelection scrolls the cell into view and updates the column selection
 * model, then the row selection model.
 */
package com.zalmelin.list;

import com.zalmelin.treetable.JTreeTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.tree.TreePath;

final class MyTableUI extends BasicTableUI
{
    /**
     * Own reference to the installed table, shadowing BasicTableUI's field; it is set in installUI
     * before the superclass installs its listeners.
     */
    protected JTable table;

    protected MouseInputListener createMouseInputListener()
    {
        return new MouseInputHandlerEx();
    }

    public void installUI(JComponent c)
    {
        table=(JTable)c;

        super.installUI(c);
    }
    private void updateSelection(int rowIndex, int columnIndex, boolean toggle,
            boolean extend)
    {
        // Scrolls the target cell into view before the selection changes.
        Rectangle cellRect=table.getCellRect(rowIndex,columnIndex,false);
        if (cellRect!=null)
        {
            table.scrollRectToVisible(cellRect);
        }

        ListSelectionModel rsm=table.getSelectionModel();
        ListSelectionModel csm=table.getColumnModel().getSelectionModel();
        updateSelectionModel(csm,columnIndex,toggle,extend);
        updateSelectionModel(rsm,rowIndex,toggle,extend);
    }
    /**
     * A plain click selects only index; toggle (Control) flips index in or out; extend (Shift)
     * moves the lead so the selection model spans from its anchor to index. Extend wins when both
     * flags are set.
     */
    private void updateSelectionModel(ListSelectionModel selectionModel,
            int index, boolean toggle, boolean extend)
    {
        if (!extend)
        {
            if (!toggle)
            {
                selectionModel.setSelectionInterval(index,index);
            }
            else
            {
                if (selectionModel.isSelectedIndex(index))
                {
                    selectionModel.removeSelectionInterval(index,index);
                }
                else
                {
                    selectionModel.addSelectionInterval(index,index);
                }
            }    
        }
        else
        {
            selectionModel.setLeadSelectionIndex(index);
        }
    }

    public class MouseInputHandlerEx implements MouseInputListener
    {
        /**
         * Component inside the active editor that receives reposted presses; cleared on release,
         * move, enter, exit and long drags.
         */
        private Component dispatchComponent;
        /**
         * Cell whose selection is deferred from press to release; -1 when there is none.
         */
        private int       lastColumn=-1;
        private int       lastRow=-1;
        /**
         * Press location, which mouseDragged uses to tell a small jitter from a real drag.
         */
        private Point 	  clickPoint=null;

        public void mouseClicked(MouseEvent e)
        {}
        /**
         * Converts the event into the dispatch component's coordinates and delivers it there;
         * returns false when there is no such component.
         */
        private boolean repostEvent(MouseEvent e)
        {
            if (dispatchComponent==null)
            {
                return false;
            }
            MouseEvent e2=SwingUtilities.convertMouseEvent(table,e,
                    dispatchComponent);
            dispatchComponent.dispatchEvent(e2);
            return true;
        }
        /**
         * Ends adjusting on both selection models so the coming change fires as a final event.
         */
        private void setValueIsAdjusting(boolean value)
        {
            table.getSelectionModel().setValueIsAdjusting(value); // for row
            // selection
            table.getColumnModel().getSelectionModel()
                    .setValueIsAdjusting(value); // for columns selection
        }
        public void mousePressed(MouseEvent e)
        {
            Point p=e.getPoint();
            clickPoint=p;
            int x=p.x;
			int y=p.y;
            int row=table.rowAtPoint(p);
            int column=table.columnAtPoint(p);

            // The autoscroller can generate drag events outside the Table's
            // range.
            if ((column==-1)||(row==-1))
            {
                return;
            }
            // A click with another button than the left one on a selected row
            // keeps the current selection
            if ( !SwingUtilities.isLeftMouseButton(e)&& table.isRowSelected(row))
            {
                return;
            }
            
            // For a tree table, remembers whether the node nearest the press is expanded, so a
            // toggle caused by editCellAt can be detected below.
            boolean oldExpanded = false;
    		TreePath oldExpandedPath = null;
    		if( e.getSource() instanceof JTreeTable)
    		{
    			oldExpandedPath = ((JTreeTable)e.getSource()).getTree().getClosestPathForLocation(x,y);
    			oldExpanded = ((JTreeTable)e.getSource()).getTree().isExpanded(oldExpandedPath);
    		}

            boolean editingCell=table.editCellAt(row,column,e);
            // editing is true only when the table accepted the edit and is now editing.
            boolean editing=table.isEditing()&&editingCell;

            if (editing)
            {
                Component editorComponent=table.getEditorComponent();

                Point pt=SwingUtilities.convertPoint(table,p,
                        editorComponent);

                // The press is forwarded to the deepest component under the point, so the editor's
                // inner component reacts to the same click.
                dispatchComponent=SwingUtilities.getDeepestComponentAt(
                        editorComponent,pt.x,pt.y);
                repostEvent(e);
            }
            // The click expanded or collapsed a tree node: keep the selection
            if( e.getSource() instanceof JTreeTable && oldExpanded != ((JTreeTable)e.getSource()).getTree().isExpanded(oldExpandedPath))
			{
		    	return;
			}
            // On select (automatic) ou sur cellule acceptant le click
            if( !editing || 
            		null!=table.getCellEditor() && table.getCellEditor().shouldSelectCell(e) )
            {	
                table.requestFocus();
    
                // An unselected cell, or any press with Control or Shift, updates the selection
                // now; a plain press on a selected cell waits for mouseReleased, and a drag may
                // cancel it.
                if (!table.isCellSelected(row,column)
                        ||e.isControlDown()||e.isShiftDown())
                {
                    setValueIsAdjusting(false);
                    updateSelection(row,column,e.isControlDown(),e
                            .isShiftDown());
                }
                else
                {
                    lastColumn=column;
                    lastRow=row;
                }
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            clickPoint=null;
            dispatchComponent=null;
            if ((lastColumn!=-1||lastRow!=-1))
            {
                // A single click on a cell of the only selected row is applied as a toggle, which
                // removes it: with one row selected, pressing and releasing on it again leaves the
                // row unselected. Otherwise the deferred cell is selected using the release's
                // modifiers.
                if (table.isCellSelected(lastRow,lastColumn)
                        &&e.getClickCount()==1
                        &&table.getSelectedRowCount()==1)
                {
                    setValueIsAdjusting(false);
                    updateSelection(lastRow,lastColumn,true,e.isShiftDown());
                }
                else
                {
                    setValueIsAdjusting(false);
                    updateSelection(lastRow,lastColumn,e.isControlDown(),e
                            .isShiftDown());
                }
                lastRow=-1;
                lastColumn=-1;
            }
        }
        public void mouseEntered(MouseEvent e)
        {
            dispatchComponent=null;
        }
        public void mouseExited(MouseEvent e)
        {
            dispatchComponent=null;
        }
        public void mouseMoved(MouseEvent e)
        {
            dispatchComponent=null;
        }
        public void mouseDragged(MouseEvent e)
        {
        	// Moving more than 5 pixels from the press, or dragging with no recorded press, drops
        	// the deferred selection and the reposting target.
        	if( null==clickPoint || e.getPoint().distance(clickPoint)>5 )
        	{
        		// No next drag drop
        		dispatchComponent=null;
        		lastRow=-1;
        		lastColumn=-1;
        	}
        }
    }
}
