/*
 * Table header whose tooltip is looked up by model column, so tips stay with their columns after
 * reordering.
 */
package com.zalmelin.list;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public final class ToolTipHeader extends JTableHeader
{
	private static final long serialVersionUID = 520L;

    public ToolTipHeader(TableColumnModel aModel)
    {
    	super(aModel);
	}
	public String getToolTipText(MouseEvent e)
	{
		if( null!=toolTips )
		{
			final int index=getTable().convertColumnIndexToModel(columnAtPoint(e.getPoint()));
			// Outside any column, columnAtPoint gives -1, which converts to -1 and yields an empty
			// tip; a column beyond the tips array does the same.
			if (index>=0&&index<toolTips.length)
			{
				return toolTips[index];
			}
		}
		return "";
	}
	private String[] toolTips;

	public void setTips(final String[] values)
	{
		toolTips=values;
	}
}
