/*
 * Immutable CurrentMax value holding a selected quantity, a maximum and a step, with a display
 * colour; toString shows only the quantity.
 */
package com.zalmelin.list;

import com.zalmelin.struct.CurrentMax;

import java.awt.Color;

public final class SpinCurrentMax implements CurrentMax
{
	private final int quantity,max,Step;
	private final Color color;
	private final boolean _isItalic;

	public SpinCurrentMax(int quantity, int max, int Step)
	{
		this(quantity,max,Step,null);
	}
	public SpinCurrentMax(int quantity, int max, int Step, final Color color)
	{
		// A null colour falls back to black, so getColor never returns null.
		if( null!=color)
		{
			this.color=color;
		}else
		{
			this.color=Color.black;
		}
		this.quantity=quantity; this.max=max; this.Step=Step;
		// Italic is always false for this type.
		_isItalic=false;
	}
	public int getMaxQuantity(){ return max;}
	public int getSelectedQuantity()
	{
	 	return quantity;
	}
	public int getStep()
	{
		return Step;
	}
	public boolean isItalic(){ return _isItalic;}
	public Color getColor(){ return color;}
	public String toString()
	{
		return Integer.toString(quantity);
	}
}
