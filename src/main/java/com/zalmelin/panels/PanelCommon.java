/*
 * Serves as the base for panels driven by the window manager. It keeps an activation flag and
 * calls the subclass activate only when that flag changes or a change is forced. It reports errors
 * through doError followed by a deferred refresh, and it can select the window manager's current
 * object for the panel. It also decides whether the partial-calculation actions are enabled.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.gui.popup.ActionManager;
import com.zalmelin.log.Category;
import com.zalmelin.struct.Project;
import com.zalmelin.windowmanager.PanelGUI;
import com.zalmelin.workflow.WorkflowCenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.SwingUtilities;

public abstract class PanelCommon extends PanelAde implements ActionListener,PanelGUI,ActionManager
{
	private static final Category	LOG	= Category.getInstance(PanelCommon.class.getName());

	private boolean					isActivated;

	@Override
	public abstract void actionPerformed(ActionEvent ea);

	@Override
	public abstract void fullUpdate();

	protected abstract void activate(boolean p) throws RemoteException;

	public abstract void select(Object value,int index) throws RemoteException;

	/**
	 * Returns true only when a window manager exists and has a selected object for this panel,
	 * after passing that object and the selected tab to select; exceptions from select propagate.
	 */
	protected final boolean autoSelect() throws RemoteException
	{
		if (null != getWindowManager())
		{
			final Object value = getWindowManager().getSelectedObject(this);
			if (null != value)
			{
				select(value,getWindowManager().getSelectedTab(this));
				return true;
			}
		}
		return false;
	}

	protected final Project getProject()
	{
		return RMICache.getInstance().getProject();
	}

	protected WorkflowCenter getWorkflowCenter()
	{
		return getClient().getWorkflowCenter();
	}

	/**
	 * The refresh is queued on the Swing event thread with invokeLater, so it runs after the
	 * current event finishes.
	 */
	@Override
	protected final void handleException(Throwable e)
	{
		doError(e);
		update();
	}

	@Override
	public final boolean isActive()
	{
		return isActivated;
	}

	@Override
	public final void setActive(boolean p)
	{
		setActive(p,false);
	}

	/**
	 * The flag is stored before activate runs, so if activate throws, the panel still reports the
	 * new state and the error is only logged. Repeated calls with the same value do nothing unless
	 * force is true.
	 */
	@Override
	public final void setActive(boolean p,final boolean force)
	{
		if (force || (isActivated != p))
		{
			isActivated = p;
			try
			{
				activate(p);
			}
			catch (Throwable e)
			{
				LOG.error(e);
			}
		}
	}

	protected final boolean showRightsDialog(final PanelAde panel)
	{
		return panel.showFixedDialog(this,get("PanelRights"));
	}

	protected final void update()
	{
		SwingUtilities.invokeLater(new ErrorUpdate(this));
	}

	@Override
	public void close()
	{

	}

	/**
	 * Only the four partial-calculation commands depend on whether the selected filter
	 * configuration is editable; every other command is enabled.
	 */
	@Override
	public boolean isActionEnable(final String command)
	{
		if (ACTION_ADD_TO_PARTIAL_CALCULATION.equals(command) || ACTION_REPLACE_PARTIAL_CALCULATION.equals(command) ||
			ACTION_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH.equals(command) ||
			ACTION_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH.equals(command))
		{
			return FiltersManager.getInstance().isSelectedConfEditable(getId(),getProject(),0);
		}
		// Le cas par défaut est "n'importe où c'est éditable"
		return true;
	}
}
