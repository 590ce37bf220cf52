package com.zalmelin.gui;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * This class extends JDialog to add a link the the object that create it.
 */
public final class MyDialog extends JDialog
{
	/**
	 * Serial Id.
	 */
	private static final long serialVersionUID = 520L;

	/**
	 * Father of all.
	 */
	private final CustomDialog father;

	/**
	 * Construct a new Dialog.
	 *
	 * @param father Father
	 * @param owner  Owner
	 * @param title  Title
	 * @param modal  Is the dialog modal ?
	 */
	public MyDialog(final CustomDialog father,
								final Frame owner,
								final String title,
								final boolean modal)
	{
		super(owner, title, modal);
		// Kept so code that receives only the JDialog can reach the CustomDialog that built it.
		this.father = father;
	}

	/**
	 * Get the father.
	 *
	 * @return father of this dialog
	 */
	public CustomDialog getFather()
	{
		return father;
	}
}
