/*
 * A JMenu that fills itself by calling the subclass's load whenever its selection state changes
 * while it has no items. Failures are logged and the menu still opens; a load that adds nothing is
 * retried on the next change.
 */
package com.zalmelin.widgets;

import com.zalmelin.log.Category;

import javax.swing.Icon;
import javax.swing.JMenu;

public abstract class DynamicJMenu extends JMenu
{
	private final static Category LOG = Category.getInstance("com.zalmelin.widgets.DynamicJMenu");
	
	public DynamicJMenu(String label)
	{
		super(label);
	}

	public DynamicJMenu(String label, Icon icon)
	{
		super(label);
		this.setIcon(icon);
	}
	
	public abstract void load() throws Exception;
	
	public final void menuSelectionChanged(boolean isIncluded)
	{
		if(getItemCount() == 0)
		{
			try
			{
				load();
			}
			catch (Throwable e)
			{
				LOG.error(e);
			}
		}
		
		super.menuSelectionChanged(isIncluded);
	}
	
	protected void myDisable()
	{
		this.setEnabled(false);
	}
}
