/*
 * Cell renderer that shows a value's toString. It paints NodeConfiguration values red when their
 * project's configurations manager returns false from isRedResourcesInDynamicList for that
 * configuration.
 */
package com.zalmelin.list;

import com.zalmelin.log.Category;
import com.zalmelin.tree.NodeConfiguration;

import java.awt.Color;
import java.awt.Component;
import java.rmi.RemoteException;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class MyTableRenderer extends DefaultTableCellRenderer implements TableCellRenderer
{
	private static final long serialVersionUID = 520L;
	private static final Category LOG=Category.getInstance("com.zalmelin.list.MyTableRenderer");
	
	public Component getTableCellRendererComponent(JTable table, Object value,
								boolean isSelected,
								boolean hasFocus,
								int row,
								int column)
	{
		// Clears any red left from the previous cell; with a null foreground the superclass falls
		// back to the table's colour.
		setForeground(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if( value instanceof NodeConfiguration)
		{
			try
			{
				NodeConfiguration config=(NodeConfiguration)value;
	        	if( !config.getModel().getProject().getConfigurationsManager().
	        		isRedResourcesInDynamicList(null,
	        			config.getConfiguration()) )
				{
	        		setForeground(Color.red);
				}
	        }catch (RemoteException e)
	        {
	        	LOG.error(e);
	        }
		}
		// Replaces the text set by the superclass with the value's own toString.
		setText(value.toString());
		return this;
	}
}
