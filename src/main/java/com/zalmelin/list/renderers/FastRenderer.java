package com.zalmelin.list.renderers;

import javax.swing.JComponent;

/**
 * Light component for the renderers that paint their cell themselves.<br>
 * A renderer is only painted by a CellRendererPane: the layout and repaint requests are useless and ignored.
 */
public class FastRenderer extends JComponent
{
	private static final long serialVersionUID = 520;

	public FastRenderer()
	{
		super();
		setOpaque(true);
	}

	@Override
	public void invalidate()
	{
	}

	@Override
	public void validate()
	{
	}

	@Override
	public void revalidate()
	{
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height)
	{
	}

	@Override
	public void repaint()
	{
	}

	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
	}
}
